/*
 * Data holder for a research record: id, title, two editors, a type, remarks and a start and end
 * time, all kept as strings.
 */
package com.dorvonia.modules.archives.domain.vo;

public class ArchivesResearchVO {
  private String id;

  private String title;

  private String editor1;

  private String editor2;

  /**
   * A free string rather than an enum, so any value is accepted.
   */
  private String researchType;

  private String remarks;

  /**
   * Times are plain strings; nothing here parses them or checks that the start comes before the
   * end, so their format is whatever the producer supplies.
   */
  private String startTime;

  private String endTime;

  public String getId() {
    return this.id;
  }

  public String getTitle() {
    return this.title;
  }

  public String getEditor1() {
    return this.editor1;
  }

  public String getEditor2() {
    return this.editor2;
  }

  public String getResearchType() {
    return this.researchType;
  }

  public String getRemarks() {
    return this.remarks;
  }

  public String getStartTime() {
    return this.startTime;
  }

  public String getEndTime() {
    return this.endTime;
  }

  public void setId(final String id) {
    this.id = id;
  }

  public void setTitle(final String title) {
    this.title = title;
  }

  public void setEditor1(final String editor1) {
    this.editor1 = editor1;
  }

  public void setEditor2(final String editor2) {
    this.editor2 = editor2;
  }

  public void setResearchType(final String researchType) {
    this.researchType = researchType;
  }

  public void setRemarks(final String remarks) {
    this.remarks = remarks;
  }

  public void setStartTime(final String startTime) {
    this.startTime = startTime;
  }

  public void setEndTime(final String endTime) {
    this.endTime = endTime;
  }

}
