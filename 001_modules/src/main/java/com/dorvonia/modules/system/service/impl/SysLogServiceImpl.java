/*
 * Provides a query layer over the login-log and operation-log repositories. Text filters are
 * wrapped in % to form LIKE patterns, and empty filters are passed as null instead of as an empty
 * pattern. The id-list overloads return every row when the list is null or empty and only the
 * listed rows otherwise. getErrorLogDetail decodes stored exception bytes, and the clear methods
 * delete in bulk.
 */
package com.dorvonia.modules.system.service.impl;

import cn.hutool.core.lang.Dict;
import cn.hutool.core.util.ObjectUtil;

import com.dorvonia.domain.Log;
import com.dorvonia.modules.system.service.LogService;
import com.dorvonia.repository.LogRepository;
import com.dorvonia.repository.LoginLogRepository;
import com.dorvonia.utils.StringUtils;
import com.dorvonia.utils.ValidationUtil;

import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;

import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@AllArgsConstructor
public class SysLogServiceImpl implements LogService {

    private final LoginLogRepository loginLogRepository;

    private final LogRepository logRepository;

    @Override
    public Object initLoginLog(String username, String det, String account, String startTime, String endTime, Pageable pageable) {
        // For example, "ad" becomes "%ad%", while null or "" becomes null. startTime and endTime
        // are passed through unchanged.
        username = StringUtils.isEmpty(username) ? null : "%" + username + "%";
        det = StringUtils.isEmpty(det) ? null : "%" + det + "%";
        account = StringUtils.isEmpty(account)?null: "%"+account+"%";
        return loginLogRepository.initLoginLog(username, det, account, startTime, endTime, pageable);
    }

    @Override
    public List<Map<String, Object>> initLoginLog(List<String> ids) {
        // A null or empty id list selects the no-argument query over all rows rather than
        // returning nothing.
        if (null == ids || ids.size() == 0) {
            return loginLogRepository.initLoginLog();
        } else {
            return loginLogRepository.initLoginLog(ids);
        }
    }

    @Override
    @Transactional
    public void clearLoginLog() {
        // Removes every login-log row.
        loginLogRepository.deleteAll();
    }

    @Override
    public Object initLog(String username, String det, String startTime, String endTime, Pageable pageable) {
        username = StringUtils.isEmpty(username) ? null : "%" + username + "%";
        det = StringUtils.isEmpty(det) ? null : "%" + det + "%";
        return logRepository.initLog(username, det, startTime, endTime, pageable);
    }

    @Override
    public List<Map<String, Object>> initLog(List<Long> ids) {
        if (null == ids || ids.size() == 0) {
            return logRepository.initLog();
        } else {
            return logRepository.initLog(ids);
        }
    }

    @Override
    public Object initErrorLog(String username, String det, String method, String params, String startTime, String endTime, Pageable pageable) {
        username = StringUtils.isEmpty(username) ? null : "%" + username + "%";
        det = StringUtils.isEmpty(det) ? null : "%" + det + "%";
        method = StringUtils.isEmpty(method) ? null : "%" + method + "%";
        params = StringUtils.isEmpty(params) ? null : "%" + params + "%";
        return logRepository.initErrorLog(username, det, method, params, startTime, endTime, pageable);
    }

    @Override
    public List<Map<String, Object>> initErrorLog(List<Long> ids) {
        if (null == ids || ids.size() == 0) {
            return logRepository.initErrorLog();
        } else {
            return logRepository.initErrorLog(ids);
        }
    }

    @Override
    public Object getErrorLogDetail(Long id) {
        // A missing id yields a new Log with a null id, so the absent case reaches
        // ValidationUtil.isNull as a null id rather than as an empty Optional.
        Log log = logRepository.findById(id).orElseGet(Log::new);
        ValidationUtil.isNull(log.getId(), "Log", "id", id);
        byte[] details = log.getExceptionDetail();
        // Null detail bytes become an empty string, and the bytes are decoded with the platform
        // default charset. The result is a map with the single key "exception".
        return Dict.create().set("exception", new String(ObjectUtil.isNotNull(details) ? details : "".getBytes()));
    }

    @Override
    @Transactional
    public void clearLog(String logType) {
        // Deletes only the rows whose logType equals the argument.
        logRepository.deleteByLogType(logType);
    }

}
