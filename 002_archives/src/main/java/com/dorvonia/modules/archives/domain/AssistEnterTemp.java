/*
 * Maps assist_enter_temp rows, each describing one file taken from a folder being processed: its
 * path, thumbnail, name, size, position in sequence, text timestamps, digest and key strings. Its
 * columns largely overlap those of ArchivesSummaryFile, but it adds fileThumbnail and sequence and
 * lacks the archive, category and flag columns. No column here refers to an AssistEnter folder. It
 * implements Serializable but extends no base class, so only these columns are mapped.
 */
package com.dorvonia.modules.archives.domain;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;

/**
 * 整理处理文件夹子件信息对象
 */
@Entity
@Table(name = "assist_enter_temp")
public class AssistEnterTemp implements Serializable {

    /**
     * Hibernate's uuid generator assigns this id on first persist, so the field is null on a new
     * object until it is saved.
     */
    @Id
    @Column(name = "id")
    @GeneratedValue(generator = "idGenerator")
    @GenericGenerator(name = "idGenerator", strategy = "uuid")
    private String id;

    @Column(name = "file_type")
    @ApiModelProperty("标题")
    private String fileType;

    @Column(name = "file_dpi")
    @ApiModelProperty("")
    private String fileDpi;

    @Column(name = "file_path")
    @ApiModelProperty("文件相对路径")
    private String filePath;

    /**
     * Holds the thumbnail location as free text, and nothing here checks that it matches filePath.
     */
    @Column(name = "file_thumbnail")
    @ApiModelProperty("")
    private String fileThumbnail;

    @Column(name = "file_name")
    @ApiModelProperty("文件名称")
    private String fileName;

    /**
     * createTime is a String here, whereas ArchivesSummaryFile types the same column name as
     * Timestamp, so moving the value between the two needs a conversion.
     */
    @Column(name = "create_time")
    @ApiModelProperty("创建时间")
    private String createTime;

    /**
     * Nothing in this mapping keeps sequence values unique or contiguous, and an unset value stays
     * null.
     */
    @Column(name = "sequence")
    @ApiModelProperty("文件顺序")
    private Integer sequence;

    /**
     * As an Integer, the size is capped at 2147483647 and is null when unset.
     */
    @Column(name = "file_size")
    @ApiModelProperty("文件大小")
    private Integer fileSize;

    @Column(name = "last_modified")
    @ApiModelProperty("最后修改时间")
    private String lastModified;

    /**
     * The digest and both key strings are stored exactly as given; this class neither computes nor
     * verifies them.
     */
    @Column(name = "digital_summary")
    @ApiModelProperty("数字摘要")
    private String digitalSummary;

    @Column(name = "public_key")
    @ApiModelProperty("文件公钥")
    private String publicKey;

    @Column(name = "private_key")
    @ApiModelProperty("文件私钥")
    private String privateKey;

    public String getId() {
        return id;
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

    public String getFileThumbnail() {
        return fileThumbnail;
    }

    public String getFileName() {
        return fileName;
    }

    public String getCreateTime() {
        return createTime;
    }

    /**
     * Returns null for a row whose sequence was never set, so any code that orders files by this
     * value has to handle null.
     */
    public Integer getSequence() {
        return sequence;
    }

    public Integer getFileSize() {
        return fileSize;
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

    public void setId(String id) {
        this.id = id;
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

    public void setFileThumbnail(String fileThumbnail) {
        this.fileThumbnail = fileThumbnail;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * Stores the text unparsed, so any date format can be written.
     */
    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setSequence(Integer sequence) {
        this.sequence = sequence;
    }

    public void setFileSize(Integer fileSize) {
        this.fileSize = fileSize;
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
}
