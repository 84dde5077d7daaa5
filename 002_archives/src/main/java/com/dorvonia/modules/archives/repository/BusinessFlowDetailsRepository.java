/*
 * Reads and updates the per-archive detail rows of business flows with native MySQL queries,
 * joining business_flow_details to archives_summary, business_flow, sys_user, sys_category,
 * sys_fonds and sys_param. Several queries share the same selection: flows with business_type 5
 * and status 3, a give_start_time to give_end_time window compared with now(), and counts of
 * details whose utilize_type contains the character 4. Each paged query has its own countQuery,
 * whose WHERE clause must match the main query or page totals will disagree with the rows.
 * Optional filters use if(?n is null,1=1,...), so a null argument turns that condition off.
 */
package com.dorvonia.modules.archives.repository;

import com.dorvonia.modules.archives.domain.BusinessFlowDetails;

import java.util.List;
import java.util.Map;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;

public interface BusinessFlowDetailsRepository extends JpaRepository<BusinessFlowDetails, String>,
        JpaSpecificationExecutor<BusinessFlowDetails> {

    /**
     * Spring Data builds this query from the method name; it returns every detail entity of the
     * flow, or an empty list.
     */
    List<BusinessFlowDetails> findAllByBusinessFlowId(String businessFlowId);

    /**
     * Returns all details of a flow as maps keyed by the column aliases. The inner join drops any
     * detail whose archives_id has no archives_summary row. categoryName comes from the parent
     * category (category_pid), and fondsName comes from the summary's fonds_affiliation.
     */
    @Query(value = "select t1.category_id as categoryId,t1.category_pid as categoryPid,t1.id,t2.category_level as categoryLevel,(select c.cn_name from sys_category c where c.id = t1.category_pid) as categoryName,t2.is_entity as isEntity,t1.archives_id as archivesId,t2.archive_no as archiveNo,t2.maintitle,t1.utilize_type as utilizeType,t1.utilize_state as utilizeState,(select fonds_name from sys_fonds where fonds_id = t2.fonds_affiliation) as fondsName from business_flow_details t1 inner join archives_summary t2 on t1.archives_id = t2.archives_id where t1.business_flow_id = ?1",
            countQuery = "select count(1) from business_flow_details t1 inner join archives_summary t2 on t1.archives_id = t2.archives_id where business_flow_id = ?1 ",
            nativeQuery = true)
    List<Map<String, Object>> findDetailsByBusinessFlowId(String id);

    /**
     * Paged version of the query above with the same SQL; Spring Data runs the countQuery to fill
     * the page total.
     */
    @Query(value = "select t1.category_id as categoryId,t1.category_pid as categoryPid,t1.id,t2.category_level as categoryLevel,(select c.cn_name from sys_category c where c.id = t1.category_pid) as categoryName,t2.is_entity as isEntity,t1.archives_id as archivesId,t2.archive_no as archiveNo,t2.maintitle,t1.utilize_type as utilizeType,t1.utilize_state as utilizeState,(select fonds_name from sys_fonds where fonds_id = t2.fonds_affiliation) as fondsName from business_flow_details t1 inner join archives_summary t2 on t1.archives_id = t2.archives_id where t1.business_flow_id = ?1",
            countQuery = "select count(1) from business_flow_details t1 inner join archives_summary t2 on t1.archives_id = t2.archives_id where business_flow_id = ?1 ",
            nativeQuery = true)
    Page<Map<String, Object>> findDetailsByBusinessFlowId(String id, Pageable pageable);

    /**
     * Counts other flows that hold the same archive in the given utilize_state. Excluding
     * businessFlowId keeps the current flow from counting itself, so 0 means no other flow holds
     * the archive in that state.
     */
    @Query(value = "select count(1) from business_flow_details where archives_id = ?1 and utilize_state = ?2 and business_flow_id != ?3",nativeQuery = true)
    Integer countArchivesIdAndUtilizeState(String archivesId,Integer utilizeState,String businessFlowId);


    /**
     * Pages business_type 5, status 3 flows for the given fonds. borrowType is chosen in order:
     * the end time has passed; otherwise fewer hours remain than the code in sys_param
     * 'using_reminders'; otherwise the in-use label. With the parameter at 24 and 10 hours left,
     * 10 < 24 selects the middle label. applicant is matched against create_by, and both applicant
     * and borrowReason are LIKE patterns. isOver 1 keeps ended flows; any other value, including
     * null (null = 1 is not true), keeps flows that have not ended. The start-time bounds are
     * inclusive.
     */
    @Query(value = "select bf.id as businessFlowId,bf.borrow_reason as borrowReason,"+
            "(select u.nick_name from sys_user u where u.username = bf.applicant) as nickName," +
            "DATE_FORMAT(bf.give_start_time,'%Y-%m-%d %H:%i:%s') as giveStartTime," +
            "DATE_FORMAT(bf.give_end_time,'%Y-%m-%d %H:%i:%s') as giveEndTime," +
             "(select count(1) from business_flow_details d where d.business_flow_id = bf.id " +
            "and d.utilize_type like '%4%') as isEntityBorrow," +
            "(select count(1) from business_flow_details d where d.business_flow_id = bf.id " +
            "and d.utilize_type like '%4%' and d.utilize_state = 1) as isLend," +
            "if(bf.give_end_time<=now()," +
            "'已到期'," +
            "if(TIMESTAMPDIFF(HOUR,now(),bf.give_end_time)<(select code from sys_param where id = 'using_reminders' limit 0,1),'即将到期','利用中')" +
            ") as borrowType from business_flow bf " +
            "where bf.business_type = 5 and bf.status = 3 and bf.fonds_no in ?1 " +
             "and if(?2 is null,1=1,bf.create_by like ?2) " +
             "and if(?3 is null,1=1,bf.borrow_reason like ?3) " +
             "and if(?4 = 1,bf.give_end_time < now(),bf.give_end_time >= now()) " +
             "and if(?5 is null,1=1,?5 <= bf.give_start_time) " +
             "and if(?6 is null,1=1,?6 >= bf.give_start_time) ",
            countQuery = "select count(1) from business_flow bf " +
                    "where bf.business_type = 5 and bf.status = 3 and bf.fonds_no in ?1 " +
                    "and if(?2 is null,1=1,bf.create_by like ?2) " +
                    "and if(?3 is null,1=1,bf.borrow_reason like ?3) " +
                    "and if(?4 = 1,bf.give_end_time < now(),bf.give_end_time >= now()) " +
                    "and if(?5 is null,1=1,?5 <= bf.give_start_time) " +
                    "and if(?6 is null,1=1,?6 >= bf.give_start_time) ",nativeQuery = true)
    Page<Map<String,Object>> initborrowLog(List<String> fondsNo, String applicant,String borrowReason,Integer isOver,String lendStartTime,String lendEndTime,Pageable pageable);


    /**
     * Counts the applicant's business_type 5, status 3 flows that include the archive, whose give
     * window contains now(), and whose detail utilize_state is not 2. utilizeType is used as a
     * LIKE pattern as given, so any result above 0 means a matching grant is active.
     */
    @Query(value = "select count(1) from business_flow bf inner join business_flow_details bfd on bf.id = bfd.business_flow_id "+
            "where bf.business_type = 5 and bf.status = 3 and bf.applicant = ?1 " +
             "and bfd.archives_id = ?2 and bf.give_start_time <= now() and bf.give_end_time >= now() "+
             "and bfd.utilize_type like ?3 and utilize_state != 2 ",
            nativeQuery = true)
    Integer isAuthByLookAnnex(String applicant, String archivesId,String utilizeType);

    /**
     * Returns the give window of one of the applicant's business_type 5, status 3 flows that hold
     * the archive with utilize_state not 2. It does not check now(), and because there is no ORDER
     * BY, the row picked when several match is whichever the database yields first.
     */
    @Query(value = "select bf.give_start_time as giveStartTime,bf.give_end_time as giveEndTime from business_flow bf inner join business_flow_details bfd on bf.id = bfd.business_flow_id "+
            "where bf.business_type = 5 and bf.status = 3 and bf.applicant = ?1 " +
            "and bfd.archives_id = ?2 and utilize_state != 2 limit 0,1 ",
            nativeQuery = true)
    Map<String, Object> findAuthTerm(String applicant,String archivesId);


    /**
     * Pages the applicant's business_type 5, status 3 flows, latest start first, inside a derived
     * table so the computed counts can be filtered. borrowType is 3 once a flow has ended, 2 when
     * fewer hours remain than 'using_reminders', and 1 otherwise. status 1 keeps unexpired flows
     * and also needs isLend > 0 when every detail matches '%4%'. status 2 keeps borrowType 2, and
     * status 3 keeps ended flows with isLend > 0. Other values keep flows with isLend 0, which
     * must also have ended unless every detail matches; flows with no matching detail need only to
     * have ended. hasEntity true needs isEntityBorrow > 0, and false needs 0.
     */
    @Query(value = "select * from (select bf.id as businessFlowId,bf.borrow_reason as borrowReason,bf.title,"+
            "DATE_FORMAT(bf.give_start_time,'%Y-%m-%d %H:%i:%s') as giveStartTime," +
            "DATE_FORMAT(bf.give_end_time,'%Y-%m-%d %H:%i:%s') as giveEndTime," +
            "(select count(1) from business_flow_details d where d.business_flow_id = bf.id) as borrowCount," +
            "(select count(1) from business_flow_details d where d.business_flow_id = bf.id " +
            "and d.utilize_type like '%4%') as isEntityBorrow," +
            "(select count(1) from business_flow_details d where d.business_flow_id = bf.id " +
            "and d.utilize_type like '%4%' and d.utilize_state = 1) as isLend," +
            "if(bf.give_end_time<=now()," +
            "3,if(TIMESTAMPDIFF(HOUR,now(),bf.give_end_time)<(select code from sys_param where id = 'using_reminders' limit 0,1),2,1)" +
            ") as borrowType from business_flow bf " +
            "where bf.business_type = 5 and bf.status = 3 and bf.applicant = ?1 " +
             "and if(?2 is null,1=1,bf.title like ?2) " +
             "and if(?3 is null,1=1,?3 <= bf.give_start_time) " +
             "and if(?4 is null,1=1,?4 >= bf.give_start_time)"+
            ") as a where if(?5 is null,1=1,if(?5 = 1,if(a.borrowCount = a.isEntityBorrow,a.giveEndTime>now() and isLend > 0,a.giveEndTime>now()),if(?5 = 2,a.borrowType = 2,if(?5 = 3,a.borrowType = 3 and a.isLend>0,if(a.isEntityBorrow=0,a.giveEndTime<=now(),if(a.borrowCount = a.isEntityBorrow,a.isLend=0,a.isLend=0 and a.giveEndTime<=now())))))) " +
             "and if(?6 is null,1=1,if(?6,a.isEntityBorrow>0,a.isEntityBorrow=0)) order by a.giveStartTime desc ",
            countQuery = "select count(1) from (select bf.id as businessFlowId,bf.borrow_reason as borrowReason,"+
                    "DATE_FORMAT(bf.give_start_time,'%Y-%m-%d %H:%i:%s') as giveStartTime," +
                    "DATE_FORMAT(bf.give_end_time,'%Y-%m-%d %H:%i:%s') as giveEndTime," +
                    "(select count(1) from business_flow_details d where d.business_flow_id = bf.id) as borrowCount," +
                    "(select count(1) from business_flow_details d where d.business_flow_id = bf.id " +
                    "and d.utilize_type like '%4%') as isEntityBorrow," +
                    "(select count(1) from business_flow_details d where d.business_flow_id = bf.id " +
                    "and d.utilize_type like '%4%' and d.utilize_state = 1) as isLend," +
                    "if(bf.give_end_time<=now()," +
                    "3,if(TIMESTAMPDIFF(HOUR,now(),bf.give_end_time)<(select code from sys_param where id = 'using_reminders' limit 0,1),2,1)" +
                    ") as borrowType from business_flow bf " +
                    "where bf.business_type = 5 and bf.status = 3 and bf.applicant = ?1 " +
                     "and if(?2 is null,1=1,bf.title like ?2) " +
                     "and if(?3 is null,1=1,?3 <= bf.give_start_time) " +
                     "and if(?4 is null,1=1,?4 >= bf.give_start_time)"+
                    ") as a where if(?5 is null,1=1,if(?5 = 1,if(a.borrowCount = a.isEntityBorrow,a.giveEndTime>now() and isLend > 0,a.giveEndTime>now()),if(?5 = 2,a.borrowType = 2,if(?5 = 3,a.borrowType = 3 and a.isLend>0,if(a.isEntityBorrow=0,a.giveEndTime<=now(),if(a.borrowCount = a.isEntityBorrow,a.isLend=0,a.isLend=0 and a.giveEndTime<=now())))))) " +
                     "and if(?6 is null,1=1,if(?6,a.isEntityBorrow>0,a.isEntityBorrow=0)) order by a.giveStartTime desc ",
            nativeQuery = true)
    Page<Map<String,Object>> myUtilize(String applicant, String title,String lendStartTime,String lendEndTime,Integer status,Boolean hasEntity,Pageable pageable);

    @Modifying
    @Query(value = "update business_flow_details set utilize_state = 3,return_time = now() where archives_id in ?1 and utilize_state = 1",nativeQuery = true)
    Integer archivesReturn(List<String> ids);
}
