/*
 * Reads the files attached to one online research item, either as a sorted page or as a full list.
 */
package com.dorvonia.modules.archives.repository;

import com.dorvonia.modules.archives.domain.ArchivesResearchOnlineFile;

import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;

public interface ArchivesResearchOnlineFileRepository extends JpaRepository<ArchivesResearchOnlineFile, String>, JpaSpecificationExecutor<ArchivesResearchOnlineFile> {

    /**
     * The argument named condition is matched exactly against online_id rather than used as a
     * pattern. Files come newest first.
     */
    @Query(nativeQuery = true, value = "select * from archives_research_online_file where online_id = ?1 order by create_time desc")
    Page<ArchivesResearchOnlineFile> initResearchOnlineFileList(String condition, Pageable pageable);

    /**
     * Returns the same rows unpaged and unsorted, for when every file of the item is needed at
     * once.
     */
    @Query(nativeQuery = true, value = "select * from archives_research_online_file where online_id = ?1")
    List<ArchivesResearchOnlineFile> findAllByOnlineId(String id);
}
