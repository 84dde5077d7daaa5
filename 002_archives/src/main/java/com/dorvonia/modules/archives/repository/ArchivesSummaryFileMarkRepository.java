/*
 * Keeps the mark titles attached to summary files and reads them either for one file or for every
 * file of an archive.
 */
package com.dorvonia.modules.archives.repository;

import com.dorvonia.modules.archives.domain.ArchivesSummaryFileMark;

import java.util.Set;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;

public interface ArchivesSummaryFileMarkRepository extends JpaRepository<ArchivesSummaryFileMark, String>,
                                 JpaSpecificationExecutor<ArchivesSummaryFileMark> {
    /**
     * The result is a Set, so repeated titles on one file appear once.
     */
    @Query(nativeQuery = true, value = "select title from archives_summary_file_mark where file_id = ?1")
    Set<String> findAllByFileId(String fileId);

    /**
     * The join goes from the archive to its files and collects the marks of all those files.
     * DISTINCT keeps a title used on several files to one entry.
     */
    @Query(nativeQuery = true, value = "select DISTINCT m.title from archives_summary_file f inner join archives_summary_file_mark m on f.file_id = m.file_id where f.archive_id = ?1 ")
    Set<String> findAllByArchives(String archivesId);

    /**
     * Only the listed titles of that file are removed, and the delete needs an active transaction.
     */
    @Modifying
    @Query(nativeQuery = true, value = "delete from archives_summary_file_mark where file_id = ?1 and title in ?2")
    void deleteByFileIdAndMarks(String id, Set<String> marks);
}
