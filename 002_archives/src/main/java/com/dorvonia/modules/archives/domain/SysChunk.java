/*
 * JPA entity for table sys_chunk that records one piece of a file uploaded in parts. It holds the
 * piece's position and size, the whole file's part count and size, and a string identifier shared
 * by the pieces of one file. It does not extend BaseEntity. Apart from the id its fields carry no
 * @Column, so their column names come from the persistence provider's naming strategy. The
 * accessors only store and return values, with no checks.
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
@Table(name = "sys_chunk")
public class SysChunk implements Serializable {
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

  /**
   * Nothing here checks that the number lies within totalChunks, or whether counting starts at 0
   * or 1.
   */
  private Integer chunkNumber;

  private Long chunkSize;

  private Long currentChunkSize;

  private String filename;

  private String identifier;

  private String relativePath;

  private Integer totalChunks;

  private Long totalSize;

  public Long getId() {
    return this.id;
  }

  public Integer getChunkNumber() {
    return this.chunkNumber;
  }

  public Long getChunkSize() {
    return this.chunkSize;
  }

  public Long getCurrentChunkSize() {
    return this.currentChunkSize;
  }

  public String getFilename() {
    return this.filename;
  }

  public String getIdentifier() {
    return this.identifier;
  }

  public String getRelativePath() {
    return this.relativePath;
  }

  public Integer getTotalChunks() {
    return this.totalChunks;
  }

  public Long getTotalSize() {
    return this.totalSize;
  }

  public void setId(final Long id) {
    this.id = id;
  }

  public void setChunkNumber(final Integer chunkNumber) {
    this.chunkNumber = chunkNumber;
  }

  public void setChunkSize(final Long chunkSize) {
    this.chunkSize = chunkSize;
  }

  public void setCurrentChunkSize(final Long currentChunkSize) {
    this.currentChunkSize = currentChunkSize;
  }

  public void setFilename(final String filename) {
    this.filename = filename;
  }

  public void setIdentifier(final String identifier) {
    this.identifier = identifier;
  }

  public void setRelativePath(final String relativePath) {
    this.relativePath = relativePath;
  }

  public void setTotalChunks(final Integer totalChunks) {
    this.totalChunks = totalChunks;
  }

  public void setTotalSize(final Long totalSize) {
    this.totalSize = totalSize;
  }

}
