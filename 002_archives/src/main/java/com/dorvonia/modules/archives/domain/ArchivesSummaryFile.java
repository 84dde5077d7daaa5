/*
 * Maps one row of the archives_summary_file table to a JPA entity that holds a stored file's path,
 * name, type, size, category links, digest and key strings, plus two integer flags. Each field is
 * a column with a plain getter and setter, so the class only carries data and checks nothing. It
 * neither extends a base class nor implements Serializable, so only the columns declared here are
 * mapped.
 */
package com.dorvonia.modules.archives.domain;

import io.swagger.annotations.ApiModelProperty;

import java.sql.Timestamp;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 数字文件摘要对象
 */
@Entity
@Table(name = "archives_summary_file")
public class ArchivesSummaryFile{

    /**
     * No generator is declared, so the caller has to assign the file id before saving; Hibernate
     * rejects persisting this entity with a null id.
     */
    @Id
    @Column(name = "file_id")
    private String fileId;

    /**
     * This is a plain string rather than a JPA association, so loading the row never loads the
     * archive, and this mapping does not check that the id exists.
     */
    @Column(name = "archive_id")
    @ApiModelProperty("档案id")
    private String archiveId;

    @Column(name = "file_type")
    private String fileType;

    @Column(name = "file_dpi")
    private String fileDpi;

    @Column(name = "file_path")
    private String filePath;

    @Column(name = "file_name")
    private String fileName;

    /**
     * Integer rather than int, so an unset size stays null instead of becoming 0, and the largest
     * storable value is 2147483647.
     */
    @Column(name = "file_size")
    private Integer fileSize;

    /**
     * Both category ids are independent strings, and nothing here keeps categoryPid consistent
     * with categoryId.
     */
    @Column(name = "category_id")
    private String categoryId;

    @Column(name = "category_pid")
    private String categoryPid;

    /**
     * createTime is typed Timestamp while lastModified is a String, so only createTime gets date
     * mapping from JPA and lastModified keeps whatever text the caller set.
     */
    @Column(name = "create_time")
    private Timestamp createTime;

    @Column(name = "last_modified")
    private String lastModified;

    @Column(name = "digital_summary")
    private String digitalSummary;

    @Column(name = "public_key")
    private String publicKey;

    @Column(name = "private_key")
    private String privateKey;

    /**
     * These are Integer flags rather than booleans, so null or any integer can be stored, and this
     * class enforces no value range.
     */
    @Column(name = "is_analysis")
    private Integer isAnalysis;

    @Column(name = "is_mark")
    private Integer isMark;

    public String getFileId() {
        return fileId;
    }

    public String getArchiveId() {
        return archiveId;
    }

    public String getFileType() {
        return fileType;
    }

    public String getFileDpi() {
        return fileDpi;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getFileName() {
        return fileName;
    }

    public Integer getFileSize() {
        return fileSize;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getCategoryPid() {
        return categoryPid;
    }

    /**
     * Returns the mutable Timestamp itself, so changing the returned object also changes this
     * entity's state.
     */
    public Timestamp getCreateTime() {
        return createTime;
    }

    public String getLastModified() {
        return lastModified;
    }

    public String getDigitalSummary() {
        return digitalSummary;
    }

    public String getPublicKey() {
        return publicKey;
    }

    public String getPrivateKey() {
        return privateKey;
    }

    public Integer getIsAnalysis() {
        return isAnalysis;
    }

    public Integer getIsMark() {
        return isMark;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public void setArchiveId(String archiveId) {
        this.archiveId = archiveId;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public void setFileDpi(String fileDpi) {
        this.fileDpi = fileDpi;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFileSize(Integer fileSize) {
        this.fileSize = fileSize;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public void setCategoryPid(String categoryPid) {
        this.categoryPid = categoryPid;
    }

    public void setCreateTime(Timestamp createTime) {
        this.createTime = createTime;
    }

    public void setLastModified(String lastModified) {
        this.lastModified = lastModified;
    }

    public void setDigitalSummary(String digitalSummary) {
        this.digitalSummary = digitalSummary;
    }

    public void setPublicKey(String publicKey) {
        this.publicKey = publicKey;
    }

    public void setPrivateKey(String privateKey) {
        this.privateKey = privateKey;
    }

    public void setIsAnalysis(Integer isAnalysis) {
        this.isAnalysis = isAnalysis;
    }

    public void setIsMark(Integer isMark) {
        this.isMark = isMark;
    }
}
