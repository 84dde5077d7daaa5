/*
 * Declares the contract for assisted-entry file records and intelligent research topics.
 * Implementations take hutool JSONObject file lists, ids, DTOs and Spring Data Pageable requests.
 * They return AssistEnter entities, hutool JSONObject, ApiResponse wrappers or plain Object, so
 * callers of the list and edit methods depend on the implementation for the concrete result type.
 */
package com.dorvonia.modules.archives.service;

import cn.hutool.json.JSONObject;

import com.dorvonia.modules.archives.domain.AssistEnter;
import com.dorvonia.modules.archives.service.dto.ResearchAIDTO;
import com.dorvonia.modules.archives.service.dto.SingleDTO;
import com.dorvonia.utils.ApiResponse;

import java.util.List;

import org.springframework.data.domain.Pageable;

/**
 * The two deleteAssistEnter overloads differ only in taking a String or a List<String>, so a bare
 * null argument is ambiguous and does not compile without a cast.
 */
public interface AIService {

    /**
     * 新增辅助录入文件记录
     */
    AssistEnter addAssistEnterFiles(List<JSONObject> files);

    /**
     * 删除辅助录入文件
     */
    void deleteAssistEnter(String id);
    /**
     * 删除辅助录入文件
     */
    void deleteAssistEnter(List<String> ids);

    /**
     * 辅助录入详情中的文件解析
     */
    AssistEnter assistEnterAnalysis(String id);
    /**
     * 初始化辅助录入列表
     */
    Object initAssistEnter(String type, String keyword, String keyword1, Boolean fondsId, Boolean enabled, Pageable page);
    /**
     * 初始化辅助录入通道临时文件列表
     */
    Object initAssistEnterTemp(String congtent);
    /**
     * 辅助录入通道处理
     */
    JSONObject doHandleEnterAnalysis(String congtent, String string);
    /**
     * 辅助录入通道处理
     */
    ApiResponse<Object> handleEnterAnalysis(SingleDTO param);
    /**
     * 初始化智能研究列表
     */
    Object initResearchAI(String keyword, Pageable page);

    /**
     * 添加编辑智能课题
     */
    Object editResearchAI(ResearchAIDTO param);

    /**
     * Batch removal by a list of ids; it returns void, so callers get no count or status back.
     */
    void delResearchAI(List<String> ids);
}
