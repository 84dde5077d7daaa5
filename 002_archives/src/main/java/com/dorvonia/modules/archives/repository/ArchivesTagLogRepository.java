/*
 * Stores tag operation log entries and lists them through one native filter query, offered in a
 * paged and an unpaged form, on top of the inherited CRUD and Specification queries.
 */
package com.dorvonia.modules.archives.repository;

import com.dorvonia.modules.archives.domain.ArchivesTagLog;

import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;

/**
 * 标签日志
 */
public interface ArchivesTagLogRepository extends JpaRepository<ArchivesTagLog, String>,
JpaSpecificationExecutor<ArchivesTagLog> {

    /**
     * Each filter is skipped when its argument is null. tid and title use like, so the caller
     * supplies any % wildcards, and the fourth argument is compared with binding_type. The SQL
     * sets no order.
     */
    @Query(nativeQuery = true, value = "select * from archives_tag_log where if(?1 is null,1=1,tid like ?1) and if(?2 is null,1=1,title like ?2) and if(?3 is null,1=1,oper_type = ?3) and if(?4 is null,1=1,binding_type = ?4) ")
    Page<ArchivesTagLog> initTagLogList(String tid, String title, Integer operType, Integer bingingType, Pageable pageable);

    /**
     * Applies the same filter as initTagLogList but returns every matching row in one list.
     */
    @Query(nativeQuery = true, value = "select * from archives_tag_log where if(?1 is null,1=1,tid like ?1) and if(?2 is null,1=1,title like ?2) and if(?3 is null,1=1,oper_type = ?3) and if(?4 is null,1=1,binding_type = ?4) ")
    List<ArchivesTagLog> initTagLogListAll(String tid, String title, Integer operType, Integer bingingType);
}
