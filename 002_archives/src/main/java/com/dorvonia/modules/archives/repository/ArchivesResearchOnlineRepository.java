/*
 * Manages the online items of a research project: it pages and lists them by research id, changes
 * their status, and exports chosen items as display-ready maps.
 */
package com.dorvonia.modules.archives.repository;

import com.dorvonia.modules.archives.domain.ArchivesResearchOnline;

import java.util.List;
import java.util.Map;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;

public interface ArchivesResearchOnlineRepository extends JpaRepository<ArchivesResearchOnline, String>, JpaSpecificationExecutor<ArchivesResearchOnline> {

    /**
     * The argument named condition is the research id and is matched exactly; items come newest
     * first.
     */
    @Query(nativeQuery = true, value = "select * from archives_research_online where research_id = ?1 order by create_time desc")
    public Page<ArchivesResearchOnline> initResearchOnlineList(String condition, Pageable pageable);

    @Query(nativeQuery = true, value = "select * from archives_research_online where research_id = ?1")
    public List<ArchivesResearchOnline> findAllByResearchId(String condition);

    /**
     * The first argument, named tid, is the item's own id, and the status value is written as
     * given.
     */
    @Modifying
    @Query(nativeQuery = true, value = "update archives_research_online set status = ?2 where id = ?1")
    public void changeResearchOnlineState(String tid, Integer status);

    /**
     * Returns only items that belong to the research and whose ids are in the list. The create
     * time is formatted as text, and status 0 is shown as '草稿' while any other value is shown as
     * '发布中'.
     */
    @Query(nativeQuery = true, value = "select title,create_by as createBy,DATE_FORMAT(create_time,'%Y-%m-%d %H:%i:%s') as createTime,if(status=0,'草稿','发布中') as status from archives_research_online where research_id = ?1 and id in ?2")
    public List<Map<String, Object>> exportResearchOnline(String researchId, List<String> ids);
}
