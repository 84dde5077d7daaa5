/*
 * Stores the archives attached to a research record and reads them back for paged listing,
 * duplicate checks and export, all with native SQL keyed on research_id.
 */
package com.dorvonia.modules.archives.repository;

import com.dorvonia.modules.archives.domain.ArchivesResearchSource;

import java.util.List;
import java.util.Map;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;

public interface ArchivesResearchSourceRepository extends JpaRepository<ArchivesResearchSource, String>,JpaSpecificationExecutor<ArchivesResearchSource> {

    /**
     * Pageable supplies the page window, while the SQL fixes the order to newest create_time
     * first.
     */
    @Query(nativeQuery = true, value = "select * from archives_research_source where research_id = ?1 order by create_time desc")
    Page<ArchivesResearchSource> initResearchSourceList(String researchId, Pageable pageable);

    /**
     * A result above zero means this archive is already linked to the research, so callers can use
     * it to avoid adding the same archive twice.
     */
    @Query(nativeQuery = true, value = "select count(1) from archives_research_source where research_id = ?1 and archives_id = ?2")
    Integer countByResearchIdAndArchivesId(String id, String archivesId);

    /**
     * Only rows that are both in the research and in checkIds are returned, one map per row keyed
     * by the aliases archiveNo, maintitle, createBy and createTime, with createTime formatted by
     * MySQL DATE_FORMAT as a "year-month-day hour:minute:second" string.
     */
    @Query(nativeQuery = true, value = "select archive_no as archiveNo,maintitle,create_by as createBy,DATE_FORMAT(create_time,'%Y-%m-%d %H:%i:%s') as createTime from archives_research_source where research_id = ?1 and id in ?2 order by create_time desc")
    List<Map<String, Object>> exportResearchSource(String id, List<String> checkIds);

    /**
     * This runs a delete statement, so the call needs an active transaction.
     */
    @Modifying
    @Query(nativeQuery = true, value = "delete from archives_research_source where research_id in ?1")
    void deleteByResearchIds(List<String> ids);
}
