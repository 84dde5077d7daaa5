/*
 * Native MySQL queries over sys_login_log: a filtered page newest first, all rows, and rows by id
 * list. The filter text is shared between the page query and its count query, so the totals match
 * the page.
 */
package com.dorvonia.repository;

import com.dorvonia.domain.LoginLog;

import java.util.List;
import java.util.Map;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;

/**
 * 登录日志。模糊条件（账号、ip、状态）由调用方带上 %，为 null 时不过滤；
 * 时间条件按日期比较（2022-05-31），为 null 或空时不过滤。
 */
public interface LoginLogRepository extends JpaRepository<LoginLog, String> {

    /**
     * Each row comes back as a map keyed by these names, with create_time renamed createTime.
     */
    String LOGIN_LOG_COLUMNS = "select id, username, ip, status, description, create_time as createTime from sys_login_log ";

    /**
     * Placeholders bind by position in initLoginLog. ?1 is username, ?2 is the argument det
     * matched against ip, and ?3 is the argument account matched against status. startTime and
     * endTime are then compared by date only.
     */
    String LOGIN_LOG_WHERE = "where if(?1 is null,1=1,username like ?1) " +
            "and if(?2 is null,1=1,ip like ?2) " +
            "and if(?3 is null,1=1,status like ?3) " +
            "and if(?4 is null or ?4 = '',1=1,date(create_time) >= date(?4)) " +
            "and if(?5 is null or ?5 = '',1=1,date(create_time) <= date(?5)) ";

    /**
     * 登录日志 分页搜索
     */
    @Query(nativeQuery = true, value = LOGIN_LOG_COLUMNS + LOGIN_LOG_WHERE + "order by create_time desc",
            countQuery = "select count(1) from sys_login_log " + LOGIN_LOG_WHERE)
    Page<Map<String, Object>> initLoginLog(String username, String det, String account, String startTime, String endTime, Pageable pageable);

    /**
     * 全部登录日志（导出）
     */
    @Query(nativeQuery = true, value = LOGIN_LOG_COLUMNS + "order by create_time desc")
    List<Map<String, Object>> initLoginLog();

    /**
     * 按id查询登录日志（导出）
     */
    @Query(nativeQuery = true, value = LOGIN_LOG_COLUMNS + "where id in ?1 order by create_time desc")
    List<Map<String, Object>> initLoginLog(List<String> ids);
}
