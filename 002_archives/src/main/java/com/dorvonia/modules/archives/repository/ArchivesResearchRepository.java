/*
 * Queries research projects for list and detail views and returns plain maps rather than entities.
 * Both queries format start and end times as text. Both gather usernames per project from
 * archives_research_person joined to sys_user, reporting user type 1 as editor1 and type 2 as
 * editor2.
 */
package com.dorvonia.modules.archives.repository;

import com.dorvonia.modules.archives.domain.ArchivesResearch;

import java.util.Map;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;

public interface ArchivesResearchRepository extends JpaRepository<ArchivesResearch, String>, JpaSpecificationExecutor<ArchivesResearch> {

    /**
     * Each null argument drops its filter. title is a LIKE pattern, and creater must equal the
     * username of any person on the project, whatever their type. startTime and endTime bound
     * start_time inclusively. Usernames in editor1 and editor2 are joined by commas, and a project
     * with no person of that type gets null. The count query repeats the filters so page totals
     * match.
     */
    @SuppressWarnings("unchecked")
	@Query(value = "select t.id as id,t.title as title,t.research_type as researchType,t.remarks,DATE_FORMAT(t.start_time,'%Y-%m-%d %H:%i:%s') as startTime,DATE_FORMAT(t.end_time,'%Y-%m-%d %H:%i:%s') as endTime,"
            + "(select group_concat(username) from sys_user su1 where su1.user_id in (select user_id from archives_research_person ps1 where ps1.research_id = t.id and ps1.user_type = 1)) as editor1,"
            + "(select group_concat(username) from sys_user su1 where su1.user_id in (select user_id from archives_research_person ps1 where ps1.research_id = t.id and ps1.user_type = 2)) as editor2 "
            + "from archives_research t where 1=1 and if(?1 is null,1=1,t.title like ?1) and if(?2 is null,1=1,?2 in (select username from sys_user su where su.user_id in (select user_id from archives_research_person ps where ps.research_id = t.id))) and if(?3 is null,1=1,t.start_time >= ?3) and if(?4 is null,1=1,t.start_time <= ?4) order by t.create_time desc ",
            countQuery = "select count(1) from archives_research t where 1=1 and if(?1 is null,1=1,t.title like ?1) and if(?2 is null,1=1,?2 in (select username from sys_user su where su.user_id in (select user_id from archives_research_person ps where ps.research_id = t.id))) and if(?3 is null,1=1,t.start_time >= ?3) and if(?4 is null,1=1,t.start_time <= ?4) ",nativeQuery = true)
    public Page<Map<String, Object>> initResearchList(String title, String creater, String startTime, String endTime, Pageable pageable);

    /**
     * Adds per-project counts: materialNum from archives_research_source, draftNum for online
     * items with status 0, and releaseNum for items with any other status. The showeditor columns
     * list nick names instead of usernames for the same two user types.
     */
    @Query(value = "select t.id as id,t.title as title,t.research_type as researchType,t.remarks,DATE_FORMAT(t.start_time,'%Y-%m-%d %H:%i:%s') as startTime,DATE_FORMAT(t.end_time,'%Y-%m-%d %H:%i:%s') as endTime,"
            + "(select count(1) from archives_research_source ars where ars.research_id = t.id) as materialNum,"
            + "(select count(1) from archives_research_online aro where aro.research_id = t.id and status = 0) as draftNum,"
            + "(select count(1) from archives_research_online aro where aro.research_id = t.id and status != 0) as releaseNum,"
            + "(select group_concat(username) from sys_user su1 where su1.user_id in (select user_id from archives_research_person ps1 where ps1.research_id = t.id and ps1.user_type = 1)) as editor1,"
            + "(select group_concat(username) from sys_user su1 where su1.user_id in (select user_id from archives_research_person ps1 where ps1.research_id = t.id and ps1.user_type = 2)) as editor2, "
            + "(select group_concat(nick_name) from sys_user su1 where su1.user_id in (select user_id from archives_research_person ps1 where ps1.research_id = t.id and ps1.user_type = 1)) as showeditor1,"
            + "(select group_concat(nick_name) from sys_user su1 where su1.user_id in (select user_id from archives_research_person ps1 where ps1.research_id = t.id and ps1.user_type = 2)) as showeditor2 "
            + "from archives_research t where t.id = ?1 ",nativeQuery = true)
    public Map<String, Object> initResearchDetails(String id);
}
