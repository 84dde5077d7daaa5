/*
 * Plain data holder for one case: its id, name, numeric type, tid, barcode, folder location,
 * deposit count and the archives it holds. The archives appear twice, as ArchivesSummary entities
 * and as generic maps in archives_o, next to the two string lists field_o and cnField_o. It has no
 * constructor logic or checks, and each setter keeps the caller's object itself.
 */
package com.dorvonia.modules.archives.domain.vo;

import com.dorvonia.modules.archives.domain.ArchivesSummary;

import java.util.List;
import java.util.Map;

public class ArchivesCaseVO {
  private String id;
  private String caseName;

  private Integer caseType;

  private String tid;

  private String barcode;

  private String folderLocation;

  private String folderLocationDetails;

  /**
   * Boxed Integer, null until set.
   */
  private Integer depositNum;

  /**
   * The setters store list references without copying, so changing a list after setting it, or one
   * obtained from a getter, changes what this object holds.
   */
  private List<ArchivesSummary> archives;

  private List<String> field_o;

  private List<String> cnField_o;

  /**
   * Each entry is a string-keyed map with untyped Object values, so readers must check and cast
   * what they take out.
   */
  private List<Map<String, Object>> archives_o;

  public String getId() {
    return this.id;
  }

  public String getCaseName() {
    return this.caseName;
  }

  public Integer getCaseType() {
    return this.caseType;
  }

  public String getTid() {
    return this.tid;
  }

  public String getBarcode() {
    return this.barcode;
  }

  public String getFolderLocation() {
    return this.folderLocation;
  }

  public String getFolderLocationDetails() {
    return this.folderLocationDetails;
  }

  public Integer getDepositNum() {
    return this.depositNum;
  }

  public List<ArchivesSummary> getArchives() {
    return this.archives;
  }

  public List<String> getField_o() {
    return this.field_o;
  }

  public List<String> getCnField_o() {
    return this.cnField_o;
  }

  public List<Map<String, Object>> getArchives_o() {
    return this.archives_o;
  }

  public void setId(final String id) {
    this.id = id;
  }

  public void setCaseName(final String caseName) {
    this.caseName = caseName;
  }

  public void setCaseType(final Integer caseType) {
    this.caseType = caseType;
  }

  public void setTid(final String tid) {
    this.tid = tid;
  }

  public void setBarcode(final String barcode) {
    this.barcode = barcode;
  }

  public void setFolderLocation(final String folderLocation) {
    this.folderLocation = folderLocation;
  }

  public void setFolderLocationDetails(final String folderLocationDetails) {
    this.folderLocationDetails = folderLocationDetails;
  }

  public void setDepositNum(final Integer depositNum) {
    this.depositNum = depositNum;
  }

  public void setArchives(final List<ArchivesSummary> archives) {
    this.archives = archives;
  }

  public void setField_o(final List<String> field_o) {
    this.field_o = field_o;
  }

  public void setCnField_o(final List<String> cnField_o) {
    this.cnField_o = cnField_o;
  }

  public void setArchives_o(final List<Map<String, Object>> archives_o) {
    this.archives_o = archives_o;
  }

}
