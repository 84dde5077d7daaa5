/*
 * Queries and updates business_flow rows and decides who may act on them, joining users, posts,
 * role fonds, category_flow settings and the process history tables act_hi_procinst and
 * act_hi_taskinst. findDoAllByApplicant and isApprovalAuth share one eligibility rule. The user's
 * fonds must be among the fonds of their roles or the applicant's fonds. One of the user's posts
 * must also be configured in category_flow_details for a process task under the flow's
 * category_flow. Results other than entity lists are maps keyed by column aliases, with times
 * formatted as text.
 */
package com.dorvonia.modules.archives.repository;

import com.dorvonia.modules.archives.domain.BusinessFlow;

import java.util.List;
import java.util.Map;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;

public interface BusinessFlowRepository extends JpaRepository<BusinessFlow, String>, JpaSpecificationExecutor<BusinessFlow> {

    /**
     * 根据主题计数
     * @param title 主题
     * @return 重复的数量
     */
    Integer countByTitle(String title);

    @Modifying
    @Query(value = "update business_flow set status = ?2 where id = ?1", nativeQuery = true)
    void updateStatusById(String id,Integer status);

    /**
     * Pages flows of one business type and status, newest created first. A null title turns off
     * the title filter; otherwise title is a LIKE pattern. deptsName is the creator's department,
     * looked up through sys_user.
     */
    @Query(value = "select t.id,t.business_type as businessType,t.title,t.fonds_no as fondsNo,t.applicant,t.remarks,t.proc_inst_id as procInstId,t.proc_def_id as procDefId,t.reason,t.target_fonds_no as targetFondsNo,t.start_position as startPosition,t.target_position as targetPosition,t.borrow_reason as borrowReason,t.give_start_time as giveStartTime,t.give_end_time as giveEndTime,t.status,t.create_by as createBy,t.update_by as updateBy,t.opinion,t.zip_path,DATE_FORMAT(t.create_time,'%Y-%m-%d %H:%i:%s') as createTime,DATE_FORMAT(t.update_time,'%Y-%m-%d %H:%i:%s') as updateTime,DATE_FORMAT(t.complete_time,'%Y-%m-%d %H:%i:%s') as completeTime," +
            "(select depts_name from sys_depts where depts_id = (select dept_id from sys_user where username = t.create_by)) as deptsName from business_flow t where t.business_type = ?2 and t.status = ?3 and if(?1 is null,1=1,t.title like ?1) order by t.create_time desc",
            countQuery = "select count(1) from business_flow where business_type = ?2 and status = ?3 and if(?1 is null,1=1,title like ?1) ",
            nativeQuery = true)
    Page<Map<String, Object>> getBusinessFlowHistory(String title,Integer businessType,Integer status,Pageable pageable);

    /**
     * Loads one flow by id as a map with the same columns and deptsName lookup as
     * getBusinessFlowHistory, but without opinion and zip_path.
     */
    @Query(value = "select t.id,t.business_type as businessType,t.title,t.fonds_no as fondsNo,t.applicant,t.remarks,t.proc_inst_id as procInstId,t.proc_def_id as procDefId,t.reason,t.target_fonds_no as targetFondsNo,t.start_position as startPosition,t.target_position as targetPosition,t.borrow_reason as borrowReason,t.give_start_time as giveStartTime,DATE_FORMAT(t.complete_time,'%Y-%m-%d %H:%i:%s') as completeTime,t.give_end_time as giveEndTime,t.status,t.create_by as createBy,t.update_by as updateBy,DATE_FORMAT(t.create_time,'%Y-%m-%d %H:%i:%s') as createTime,DATE_FORMAT(t.update_time,'%Y-%m-%d %H:%i:%s') as updateTime," +
            "(select depts_name from sys_depts where depts_id = (select dept_id from sys_user where username = t.create_by)) as deptsName from business_flow t where t.id = ?1 order by t.create_time desc",
            nativeQuery = true)
    Map<String, Object> findByBusinessFlowDetails(String id);


    /**
     * Builds export rows for the listed ids and replaces a null reason with an empty string. Ids
     * that are not found are simply absent.
     */
    @Query(value = "select t.title,t.applicant,if(t.reason is null,'',t.reason) as reason,DATE_FORMAT(t.create_time,'%Y-%m-%d %H:%i:%s') as createTime,(select depts_name from sys_depts where depts_id = (select dept_id from sys_user where username = t.create_by)) as deptsName from business_flow t where t.id in ?1",
            nativeQuery = true)
    List<Map<String, Object>> exportBusinessFlow(List<String> ids);

    /**
     * Lists status 1 flows that the user applied for or may act on, newest created first. The
     * second branch keeps a flow when one of the user's posts is listed for any task in the flow's
     * task history. That task must sit under a category_flow with the flow's flow_key, whose
     * category is null for business_type 5 and otherwise one of the flow's detail category_pid
     * values. UNION removes duplicates, so a flow that matches both branches appears once.
     */
    @Query(value = "select * from (select * from business_flow where applicant = ?1 and status = 1 union " +
            "select * from business_flow bf where status = 1 and ?1 in " +
            "(SELECT su.username FROM sys_user su INNER JOIN sys_users_post sup ON su.user_id = sup.user_id " +
            "WHERE su.fonds_id in (select srf2.fonds_id from sys_users_roles sur2 inner join sys_roles_fonds srf2 on sur2.role_id = srf2.role_id where sur2.user_id = su.user_id union all select myu.fonds_id from sys_user myu where myu.fonds_id in (select myu1.fonds_id from sys_user myu1 where myu1.username = bf.applicant)) and sup.post_id IN " +
            "(SELECT cfd.post_id FROM category_flow_details cfd WHERE cfd.task_id in (select aht1.TASK_DEF_KEY_ from act_hi_taskinst aht1 where aht1.PROC_INST_ID_ = bf.proc_inst_id) and cfd.cf_id IN " +
            "(SELECT cf.id FROM category_flow cf WHERE cf.flow_key = bf.flow_key AND if(bf.business_type = 5,cf.category_id is null,cf.category_id IN " +
            "(SELECT bfd.category_pid FROM business_flow_details bfd WHERE bfd.business_flow_id = bf.id )))))) t order by t.create_time desc",nativeQuery = true)
    List<BusinessFlow> findDoAllByApplicant(String applicant);


    /**
     * A nonzero count means the history row for that process instance has an END_TIME_. 0 means
     * the instance is still running or the id is unknown.
     */
    @Query(value = "select count(1) from act_hi_procinst where PROC_INST_ID_ = ?1 and END_TIME_ is not null",
            nativeQuery = true)
    Integer isFlowEnd(String procInstId);

    /**
     * Checks whether account may approve the current step. Only the newest task of the instance by
     * START_TIME_ is checked, and only while its DURATION_ is null. Once that task has a duration,
     * the subquery yields null, cfd.task_id = null matches nothing, and the result is 0. applicant
     * supplies the fonds used in the fonds check.
     */
    @Query(value = "SELECT count(1) FROM sys_user su INNER JOIN sys_users_post sup ON su.user_id = sup.user_id " +
            "WHERE su.username = ?1 and su.fonds_id in (select srf2.fonds_id from sys_users_roles sur2 inner join sys_roles_fonds srf2 on sur2.role_id = srf2.role_id where sur2.user_id = su.user_id union all select myu.fonds_id from sys_user myu where myu.fonds_id in (select myu1.fonds_id from sys_user myu1 where myu1.username = ?6)) and sup.post_id IN " +
            "(SELECT cfd.post_id FROM category_flow_details cfd WHERE cfd.task_id = (SELECT if(aht1.DURATION_ is null,aht1.TASK_DEF_KEY_,null) FROM act_hi_taskinst aht1 WHERE aht1.PROC_INST_ID_ = ?2 order by aht1.START_TIME_ DESC limit 0,1) and cfd.cf_id IN " +
            "(SELECT cf.id FROM category_flow cf WHERE cf.flow_key = ?3 AND if(?4 = 5,cf.category_id is null,cf.category_id IN " +
            "(SELECT bfd.category_pid FROM business_flow_details bfd WHERE bfd.business_flow_id = ?5 ))))",
            nativeQuery = true)
    Integer isApprovalAuth(String account,String procInstId,String flowKey,Integer businessType,String businessFlowId,String applicant);
}
