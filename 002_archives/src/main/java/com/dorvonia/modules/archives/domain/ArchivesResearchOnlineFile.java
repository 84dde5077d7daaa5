/*
 * JPA entity for archives_research_online_file, describing one file attached to an online
 * compilation document: its name, format, size and stored path. The parent document is identified
 * only by the online_id string, with no mapped association. Removing the parent therefore does not
 * remove these rows through JPA, and orphaned rows must be cleaned up by other code.
 */
package com.dorvonia.modules.archives.domain;

import com.dorvonia.base.BaseEntity;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;

/**
 * @Description: 在线编研文件表
 */
@Entity
@Table(name = "archives_research_online_file")
public class ArchivesResearchOnlineFile extends BaseEntity implements Serializable {

    /**
     * Hibernate's uuid generator fills the id on persist with a 32-character hexadecimal string;
     * callers leave it null for new rows.
     */
    @Id
    @Column(name = "id")
    @GeneratedValue(generator = "idGenerator")
    @GenericGenerator(name = "idGenerator", strategy = "uuid")
    private String id;

    // 所属在线编研id
    @ApiModelProperty("在线编研id")
    @Column(name = "online_id")
    private String onlineId;

    // 文件名
    @ApiModelProperty("文件名")
    @Column(name = "file_name")
    private String fileName;

    // 文件格式
    @ApiModelProperty("文件格式")
    @Column(name = "file_type")
    private String fileType;

    //文件大小
    @ApiModelProperty("文件大小")
    @Column(name = "file_size")
    private Integer fileSize;

    //文件路径
    @ApiModelProperty("文件路径")
    @Column(name = "file_path")
    private String filePath;

    public String getId() {
        return this.id;
    }

    public String getOnlineId() {
        return this.onlineId;
    }

    public String getFileName() {
        return this.fileName;
    }

    public String getFileType() {
        return this.fileType;
    }

    /**
     * The size is an Integer, so a value above 2,147,483,647 cannot be held and must be checked
     * before it is set. The unit is not stated in this class.
     */
    public Integer getFileSize() {
        return this.fileSize;
    }

    /**
     * The path is stored as given text. This entity neither checks that the path exists nor
     * resolves it against any base directory.
     */
    public String getFilePath() {
        return this.filePath;
    }

    public void setId(final String id) {
        this.id = id;
    }

    public void setOnlineId(final String onlineId) {
        this.onlineId = onlineId;
    }

    public void setFileName(final String fileName) {
        this.fileName = fileName;
    }

    public void setFileType(final String fileType) {
        this.fileType = fileType;
    }

    public void setFileSize(final Integer fileSize) {
        this.fileSize = fileSize;
    }

    public void setFilePath(final String filePath) {
        this.filePath = filePath;
    }
}
