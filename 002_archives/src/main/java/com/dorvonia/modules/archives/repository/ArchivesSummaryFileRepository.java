/*
 * Counts summary files that belong to qualifying archives and deletes all files of an archive.
 */
package com.dorvonia.modules.archives.repository;

import com.dorvonia.modules.archives.domain.ArchivesSummaryFile;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;

public interface ArchivesSummaryFileRepository extends JpaRepository<ArchivesSummaryFile, String>,
                                    JpaSpecificationExecutor<ArchivesSummaryFile> {

    /**
     * A file is counted only if its archive has collect_formal = 3, category_level = 3 and no
     * is_delete_time. A null fonds list skips the fonds_affiliation filter, so files of every
     * fonds are counted.
     */
    @Query(nativeQuery = true, value = "select count(1) from archives_summary_file asf where EXISTS " +
            "(select 1 from archives_summary asy where asy.archives_id = asf.archive_id and  asy.collect_formal = 3 and asy.category_level = 3 and asy.is_delete_time is null and if(coalesce(?1) is null,1=1,fonds_affiliation in (?1)))")
    Integer getFileNum(List<String> fondsList);

    /**
     * This removes every file row of the archive in one statement, runs only inside a transaction,
     * and does not touch the archives_summary_file_mark rows of those files.
     */
    @Modifying
    @Query(nativeQuery = true, value = "delete from archives_summary_file where archive_id = ?1")
    void deleteByArchiveid(String archiveid);
}
