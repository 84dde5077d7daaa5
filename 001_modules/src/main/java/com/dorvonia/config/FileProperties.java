/*
 * Binds the file.* settings: the avatar size limit in megabytes and the avatar directory, which is
 * nested under file.path.
 */
package com.dorvonia.config;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

/**
 * 文件配置，取自配置 file.*
 */
@Data
@Component
@ConfigurationProperties(prefix = "file")
public class FileProperties {

    /** 头像大小限制，单位 MB（file.avatarMaxSize） */
    private Long avatarMaxSize;

    /** 存放目录（file.path.*） */
    private ElPath path;

    /**
     * Nested holder bound from file.path.*, so any new directory keys belong here as fields.
     */
    @Data
    public static class ElPath {

        /** 头像目录（file.path.avatar） */
        private String avatar;
    }
}
