/*
 * Lists and deletes the research AI records that belong to one user.
 */
package com.dorvonia.modules.archives.repository;

import com.dorvonia.modules.archives.domain.ArchivesResearchAI;

import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;

public interface ArchivesResearchAIRepository extends JpaRepository<ArchivesResearchAI, String>, JpaSpecificationExecutor<ArchivesResearchAI> {

    /**
     * create_by is compared without a null check, so a null userId matches no rows. A null
     * condition skips the title LIKE filter. Results start with the most recently updated.
     */
    @Query(nativeQuery = true, value = "select * from archives_research_ai where if(?1 is null,1=1,research_title like ?1) and create_by = ?2 order by update_time desc ")
    Page<ArchivesResearchAI> initResearchAI(String condition, String userId, Pageable pageable);

    /**
     * Deletes every record whose id is in the list; the caller supplies the transaction.
     */
    @Modifying
    @Query(nativeQuery = true, value = "delete from archives_research_ai where id in ?1")
    void deleteByIds(List<String> ids);
}
