/*
 * Declares the four-property check contract: run a check for a type, archives id and collection
 * codes, page earlier check records by keyword, and read one report as a hutool JSONObject tree by
 * reportId.
 */
package com.dorvonia.modules.archives.service;

import cn.hutool.json.JSONObject;

import java.util.List;

import org.springframework.data.domain.Pageable;

/**
 * 四性检测接口
 */
public interface FourPerformCheckServce {

    /**
     * 四性检测
     */
    JSONObject check(String type, Integer archivesId, List<String> collectCode);

    Object getFourCheckRecord(String keyword, Pageable page);

    JSONObject getFourCheckRecordTreeByReportId(String reportId);
}
