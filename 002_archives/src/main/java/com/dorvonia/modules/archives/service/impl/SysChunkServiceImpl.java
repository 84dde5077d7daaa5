/*
 * Keeps the upload chunk records of one file together by their shared identifier: chunks are
 * stored one at a time, read back as a list, and all deleted together in one transaction.
 */
package com.dorvonia.modules.archives.service.impl;

import com.dorvonia.modules.archives.domain.SysChunk;
import com.dorvonia.modules.archives.repository.SysChunkRepository;
import com.dorvonia.modules.archives.service.SysChunkService;

import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 文件上传分片管理：一个文件的所有分片记录共用同一个 identifier（文件标识）
 */
@Service
@RequiredArgsConstructor
public class SysChunkServiceImpl implements SysChunkService {

    private final SysChunkRepository sysChunkRepository;

    @Override
    public List<SysChunk> getChunkList(String identifier) {
        // 根据标识查询当前文件已上传的所有分片
        return sysChunkRepository.findAllByIdentifier(identifier);
    }

    /**
     * Deletes every chunk row carrying the identifier within a single transaction, so either all
     * of that file's chunks go or none do.
     */
    @Override
    @Transactional
    public void removeByFileIdentifier(String identifier) {
        // 合并完成后删除该文件的全部分片记录
        sysChunkRepository.deleteByIdentifier(identifier);
    }

    /**
     * Stores one chunk per call; getChunkList later sees it only because it carries the same
     * identifier as its siblings.
     */
    @Override
    @Transactional
    public void save(SysChunk sysChunk) {
        sysChunkRepository.save(sysChunk);
    }
}
