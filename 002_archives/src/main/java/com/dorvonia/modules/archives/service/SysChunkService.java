/*
 * Declares chunk storage keyed by upload identifier: list the SysChunk records for an identifier,
 * remove them by that identifier, and save one.
 */
package com.dorvonia.modules.archives.service;

import com.dorvonia.modules.archives.domain.SysChunk;

import java.util.List;

/**
 * 文件上传分片管理接口
 */
public interface SysChunkService {

    /**
     * 获取分片列表
     */
    List<SysChunk> getChunkList(String identifier);

    /**
     * 删除分片文件
     */
    void removeByFileIdentifier(String identifier);

    void save(SysChunk sysChunk);

}
