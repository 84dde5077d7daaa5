/*
 * Keeps the mark titles attached directly to an archive summary, supporting reads per archive,
 * removal of chosen titles and counting how often a title is used.
 */
package com.dorvonia.modules.archives.repository;

import com.dorvonia.modules.archives.domain.ArchivesSummaryMark;

import java.util.Set;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;

public interface ArchivesSummaryMarkRepository extends JpaRepository<ArchivesSummaryMark, String>,
                                   JpaSpecificationExecutor<ArchivesSummaryMark> {
    /**
     * Repeated titles collapse into one entry in the returned Set.
     */
    @Query(nativeQuery = true, value = "select title from archives_summary_mark where archives_id = ?1")
    Set<String> findAllByArchivesId(String archiveid);

    /**
     * Only the given titles of this archive are deleted, and the call needs a transaction.
     */
    @Modifying
    @Query(nativeQuery = true, value = "delete from archives_summary_mark where archives_id = ?1 and title in ?2")
    void deleteByArchivesIdAndMarks(String archiveid, Set<String> marks);

    /**
     * The count covers every archive, so a result of zero means no archive uses the title.
     */
    @Query(nativeQuery = true, value = "select count(1) from archives_summary_mark where title = ?1")
    Integer countByMark(String markName);
}
