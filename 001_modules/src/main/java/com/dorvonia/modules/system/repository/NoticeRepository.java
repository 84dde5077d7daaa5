package com.dorvonia.modules.system.repository;

import com.dorvonia.modules.system.domain.Notice;

import java.util.Map;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;

/**
 * 系统通知

 */
public interface NoticeRepository extends JpaRepository<Notice,String>, JpaSpecificationExecutor<Notice> {

    /**
     * 分页查询
     * @param keyword
     * @param create_time_start
     * @param create_time_end
     * @param pageable
     * @return
     */
    @Query(nativeQuery = true,countQuery = "select count(1) from sys_notice notice " +
            "where if(?1 is null,1=1,concat_ws(',',notice.notice_title,notice.notice_context) like ?1) " +
            "and if(?2 is null,1=1,notice.create_time >= ?2) " +
            "and if(?3 is null,1=1,notice.create_time <= ?3)" +
            "and if(?4 is null,1=1,notice.notice_type = ?4) ",value = "select notice.id as id," +
            "notice.notice_type as noticeType," +
            "notice.notice_title as noticeTitle," +
            "notice.create_by as createBy," +
            "notice.business_id as businessId," +
            "notice.notice_context as noticeContext," +
            "notice.create_time as createTime," +
            "notice.update_time as updateTime," +
            "(select GROUP_CONCAT(u.username) from sys_notice_users nu inner join sys_user u on nu.user_id = u.user_id where nu.notice_id = notice.id) as noticeUsers from sys_notice notice " +
            "where if(?1 is null,1=1,concat_ws(',',notice.notice_title,notice.notice_context) like ?1) " +
            "and if(?2 is null,1=1,notice.create_time >= ?2) " +
            "and if(?3 is null,1=1,notice.create_time <= ?3) " +
            "and if(?4 is null,1=1,notice.notice_type = ?4)" +
            "order by notice.create_time desc ")
    Page<Map<String,Object>> initNotice(String keyword, String create_time_start, String create_time_end,Integer notice_type, Pageable pageable);


    /**
     * 我的系统通知
     *
     * @param userId
     * @param keyword
     * @param create_time_start
     * @param create_time_end
     * @param pageable
     * @return
     */
    @Query(nativeQuery = true,countQuery = "select count(1) from sys_notice notice " +
            "inner join sys_notice_users noticeuser on notice.id = noticeuser.notice_id " +
            "where noticeuser.user_id = ?1 and noticeuser.is_delete_time is null and if(?2 is null,1=1,concat_ws(',',notice.notice_title,notice.notice_context) like ?2) " +
            "and if(?3 is null,1=1,notice.create_time >= ?3) " +
            "and if(?4 is null,1=1,notice.create_time <= ?4) " +
            "and if(?5 is null,1=1,noticeuser.is_read = ?5) " +
            "and if(?6 is null,1=1,notice.notice_type = ?6)",value = "select notice.notice_type as noticeType," +
            "notice.notice_title as noticeTitle," +
            "notice.create_by as createBy," +
            "notice.business_id as businessId," +
            "notice.notice_context as noticeContext," +
            "notice.create_time as createTime," +
            "notice.id as noticeId," +
            "noticeuser.is_read as isRead from sys_notice notice " +
            "inner join sys_notice_users noticeuser on notice.id = noticeuser.notice_id " +
            "where noticeuser.user_id = ?1 and noticeuser.is_delete_time is null and if(?2 is null,1=1,concat_ws(',',notice.notice_title,notice.notice_context) like ?2) " +
            "and if(?3 is null,1=1,notice.create_time >= ?3) " +
            "and if(?4 is null,1=1,notice.create_time <= ?4) " +
            "and if(?5 is null,1=1,noticeuser.is_read = ?5) " +
            "and if(?6 is null,1=1,notice.notice_type = ?6) order by notice.create_time desc "
    )
    Page<Map<String,Object>> mySystemNotice(Long userId, String keyword, String create_time_start, String create_time_end, Integer isRead, Integer noticeType, Pageable pageable);
}
