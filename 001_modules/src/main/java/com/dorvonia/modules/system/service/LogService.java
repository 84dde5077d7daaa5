package com.dorvonia.modules.system.service;

import java.util.List;
import java.util.Map;

import org.springframework.data.domain.Pageable;

/**
 * Time bounds are text in the form shown in the docs. The by-id overloads differ in key type:
 * login log ids are String, while operation and system log ids are Long. Clearing system logs
 * takes a code, whereas clearing login logs takes nothing.
 */
public interface LogService {

    /**
     * 登录日志  搜索
     *
     * @param operator 操作者
     * @param ip       ip
     * @param status   状态
     * @param start    开始时间 2022-05-31
     * @param end      结束时间
     * @param pageable 分页
     * @return object
     */
    Object initLoginLog(String operator, String ip, String status, String start, String end, Pageable pageable);

    /**
     * 根据id 查询 登录日志 excel
     *
     * @param ids 登陆日志id
     * @return List <Map<String, Object>>
     */
    List<Map<String, Object>> initLoginLog(List<String> ids);

    /**
     * 登录日志 清空
     */
    void clearLoginLog();


    /**
     * 操作日志  搜索
     *
     * @param operator 操作者
     * @param module   模块
     * @param start    开始时间 2022-05-31
     * @param end      结束时间
     * @param pageable 分页
     * @return object
     */
    Object initLog(String operator, String module, String start, String end, Pageable pageable);

    /**
     * 根据id 查询 操作日志 excel
     *
     * @param ids 操作日志id
     * @return List <Map<String, Object>>
     */
    List<Map<String, Object>> initLog(List<Long> ids);

    /**
     *  系统日志
     * @param operator   操作者
     * @param module     模块
     * @param ip         ip
     * @param method     方法
     * @param start      开始时间 2022-05-31
     * @param end        结束时间
     * @param pageable   分页
     * @return
     */
    Object initErrorLog(String operator, String module, String ip, String method, String start, String end, Pageable pageable);


    /**
     * 根据id 查询 系统日志 excel
     * @param id 系统日志id
     * @return List <Map<String, Object>>
     */
    List<Map<String, Object>>  initErrorLog(List<Long>  id);

    /**
     * 系统日志 详情
     *
     * @param id 系统日志id
     * @return /
     */
    Object getErrorLogDetail(Long id);

    /**
     * 系统日志 清空
     */
    void clearLog(String code);

}
