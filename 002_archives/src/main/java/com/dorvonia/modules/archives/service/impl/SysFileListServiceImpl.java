/*
 * Reads and stores merged-file records, with getByMd5 matching an md5 against the identifier
 * column and save persisting one record in a transaction.
 */
package com.dorvonia.modules.archives.service.impl;

import com.dorvonia.modules.archives.domain.SysFileList;
import com.dorvonia.modules.archives.repository.SysFileListRepository;
import com.dorvonia.modules.archives.service.SysFileListService;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 分片合并后的文件信息管理：identifier 保存文件的 md5 标识
 */
@Service
@RequiredArgsConstructor
public class SysFileListServiceImpl implements SysFileListService {

    private final SysFileListRepository sysFileListRepository;

    /**
     * Returns whatever findFirstByIdentifier yields, so a caller holds at most one record even
     * when several share the digest.
     */
    @Override
    public SysFileList getByMd5(String md5) {
        // 文件标识即文件 md5，存在多条时取第一条
        return sysFileListRepository.findFirstByIdentifier(md5);
    }

    /**
     * Writes one record; nothing here looks for an existing record with the same identifier first.
     */
    @Override
    @Transactional
    public void save(SysFileList fileList) {
        sysFileListRepository.save(fileList);
    }
}
