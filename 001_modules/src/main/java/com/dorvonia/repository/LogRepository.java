/*
 * Native MySQL queries over sys_log for rows of two kinds, told apart by log_type INFO and ERROR.
 * Each kind has a filtered page, an export of all rows and an export by id list, all newest first.
 * The column list and WHERE fragments are shared constants, so each page query and its count query
 * apply the same filters and the totals match the pages.
 */
package com.dorvonia.repository;

import com.dorvonia.domain.Log;

import java.util.List;
import java.util.Map;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;

/**
 * 操作日志（INFO）与报错日志（ERROR）。模糊条件由调用方带上 %，为 null 时不过滤；
 * 时间条件按日期比较（2022-05-31），为 null 或空时不过滤。
 */
public interface LogRepository extends JpaRepository<Log, Long> {

    /**
     * Aliases turn column names into the camelCase keys of each returned map, such as apiAddress,
     * requestIp and createTime.
     */
    String LOG_COLUMNS = "select log_id as id, username, description, api_address as apiAddress, method, params, " +
            "request_ip as requestIp, log_type as logType, create_time as createTime from sys_log ";

    /**
     * Placeholders bind by position to the method arguments. For initLog, ?1 is username, ?2 is
     * det matched against description, ?3 is startTime and ?4 is endTime. MySQL if(c, 1=1, expr)
     * makes a null argument drop its condition.
     */
    String INFO_WHERE = "where log_type = 'INFO' " +
            "and if(?1 is null,1=1,username like ?1) " +
            "and if(?2 is null,1=1,description like ?2) " +
            "and if(?3 is null or ?3 = '',1=1,date(create_time) >= date(?3)) " +
            "and if(?4 is null or ?4 = '',1=1,date(create_time) <= date(?4)) ";

    /**
     * For initErrorLog the six placeholders map in order to username, det, method, params,
     * startTime and endTime; method and params are LIKE patterns as well.
     */
    String ERROR_WHERE = "where log_type = 'ERROR' " +
            "and if(?1 is null,1=1,username like ?1) " +
            "and if(?2 is null,1=1,description like ?2) " +
            "and if(?3 is null,1=1,method like ?3) " +
            "and if(?4 is null,1=1,params like ?4) " +
            "and if(?5 is null or ?5 = '',1=1,date(create_time) >= date(?5)) " +
            "and if(?6 is null or ?6 = '',1=1,date(create_time) <= date(?6)) ";

    /**
     * 操作日志 分页搜索
     */
    @Query(nativeQuery = true, value = LOG_COLUMNS + INFO_WHERE + "order by create_time desc",
            countQuery = "select count(1) from sys_log " + INFO_WHERE)
    Page<Map<String, Object>> initLog(String username, String det, String startTime, String endTime, Pageable pageable);

    /**
     * 全部操作日志（导出）
     */
    @Query(nativeQuery = true, value = LOG_COLUMNS + "where log_type = 'INFO' order by create_time desc")
    List<Map<String, Object>> initLog();

    /**
     * 按id查询操作日志（导出）
     */
    @Query(nativeQuery = true, value = LOG_COLUMNS + "where log_type = 'INFO' and log_id in ?1 order by create_time desc")
    List<Map<String, Object>> initLog(List<Long> ids);

    /**
     * 报错日志 分页搜索
     */
    @Query(nativeQuery = true, value = LOG_COLUMNS + ERROR_WHERE + "order by create_time desc",
            countQuery = "select count(1) from sys_log " + ERROR_WHERE)
    Page<Map<String, Object>> initErrorLog(String username, String det, String method, String params, String startTime, String endTime, Pageable pageable);

    /**
     * 全部报错日志（导出）
     */
    @Query(nativeQuery = true, value = LOG_COLUMNS + "where log_type = 'ERROR' order by create_time desc")
    List<Map<String, Object>> initErrorLog();

    /**
     * 按id查询报错日志（导出）
     */
    @Query(nativeQuery = true, value = LOG_COLUMNS + "where log_type = 'ERROR' and log_id in ?1 order by create_time desc")
    List<Map<String, Object>> initErrorLog(List<Long> ids);

    /**
     * 按类型清空日志
     */
    void deleteByLogType(String logType);
}
