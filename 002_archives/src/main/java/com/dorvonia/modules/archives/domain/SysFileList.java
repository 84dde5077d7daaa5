/*
 * JPA entity for table sys_file_list that records a stored file by name, string identifier, url,
 * location and total size. Like SysChunk, it uses a database identity id that is required only
 * under the BaseEntity.Update validation group, and its other fields rely on default column
 * naming.
 */
package com.dorvonia.modules.archives.domain;

import com.dorvonia.base.BaseEntity;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;

@Entity
@Table(name = "sys_file_list")
public class SysFileList implements Serializable {
  private static final long serialVersionUID = 1L;

  @Id
  @Column(name = "id")
  @NotNull(
      groups = BaseEntity.Update.class
  )
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  @ApiModelProperty(
      value = "ID",
      hidden = true
  )
  private Long id;

  private String filename;

  /**
   * No unique constraint is declared here, so several rows may share one identifier and a lookup
   * by it can return more than one row.
   */
  private String identifier;

  private String url;

  private String location;

  /**
   * Boxed Long, so it stays null until set.
   */
  private Long totalSize;

  public Long getId() {
    return this.id;
  }

  public String getFilename() {
    return this.filename;
  }

  public String getIdentifier() {
    return this.identifier;
  }

  public String getUrl() {
    return this.url;
  }

  public String getLocation() {
    return this.location;
  }

  public Long getTotalSize() {
    return this.totalSize;
  }

  public void setId(final Long id) {
    this.id = id;
  }

  public void setFilename(final String filename) {
    this.filename = filename;
  }

  public void setIdentifier(final String identifier) {
    this.identifier = identifier;
  }

  public void setUrl(final String url) {
    this.url = url;
  }

  public void setLocation(final String location) {
    this.location = location;
  }

  public void setTotalSize(final Long totalSize) {
    this.totalSize = totalSize;
  }

}
