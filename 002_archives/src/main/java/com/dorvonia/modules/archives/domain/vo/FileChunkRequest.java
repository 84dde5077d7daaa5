package com.dorvonia.modules.archives.domain.vo;

import lombok.Data;

import org.springframework.web.multipart.MultipartFile;

/**
 * 分片上传请求：分片参数（simple-uploader 风格）及挂接目标（门类、条目、文档）
 */
@Data
public class FileChunkRequest {

    /**
     * 当前分片序号（从 1 开始）
     */
    private Integer chunkNumber;

    /**
     * 分片大小
     */
    private Long chunkSize;

    /**
     * 当前分片实际大小
     */
    private Long currentChunkSize;

    /**
     * 文件总大小
     */
    private Long totalSize;

    /**
     * 文件标识（MD5）
     */
    private String identifier;

    /**
     * 文件名
     */
    private String filename;

    /**
     * 分片总数
     */
    private Integer totalChunks;

    /**
     * 分片文件
     */
    private MultipartFile file;

    /**
     * 门类id
     */
    private String categoryId;

    /**
     * 条目id
     */
    private String archivesId;

    /**
     * 文档id
     */
    private String documentId;

    /**
     * 文件附加信息（JSON）
     */
    private String fileJsonString;
}
