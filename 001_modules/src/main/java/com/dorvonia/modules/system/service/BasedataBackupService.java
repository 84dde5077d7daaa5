package com.dorvonia.modules.system.service;

import com.dorvonia.modules.system.domain.BasedataBackup;

import java.util.List;

import org.springframework.data.domain.Pageable;

public interface BasedataBackupService {

    /**
     * Gives a count rather than a boolean, so callers test for zero to check a name.
     */
    Integer countByFileName(String filename);

    BasedataBackup save(BasedataBackup basedataBackup);

    BasedataBackup findById(String id);

    /**
     * 数据库备份列表，按名称，开始时间，结束时间查询
     *
     * @param filename 名称
     * @param start    开始时间
     * @param end      结束时间
     * @param pageable 分页
     * @return Object
     */
    Object databaseList(String filename, String start, String end, Pageable pageable);

    /**
     * 删除备份列表信息
     *
     * @param backId   备份列表id
     * @param filename 备份名称
     * @return /
     */
    Integer deleteDatabaseBackup(List<String> backId, String filename);

}
