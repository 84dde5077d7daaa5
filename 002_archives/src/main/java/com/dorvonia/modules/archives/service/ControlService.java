/*
 * Declares the process-control contract. It covers category views and print data, submission into
 * business flows, and approval of return, opening, destruction, transfer, utilisation and offline
 * transfer. It also covers flow history and details, dashboard counters and annex access checks.
 * Every approval method takes a boolean named keyword and answers with ApiResponse<Object>. The
 * counters take lists of usernames, user ids or fonds ids and return boxed Integer.
 */
package com.dorvonia.modules.archives.service;

import cn.hutool.json.JSONObject;

import com.dorvonia.modules.archives.domain.BusinessFlow;
import com.dorvonia.modules.archives.service.dto.BecomeDocumentDTO;
import com.dorvonia.utils.ApiResponse;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.springframework.data.domain.Pageable;

/**
 * 档案流程控制接口
 */
public interface ControlService {

    /**
     * Like CollectService.initCategoryView, but with only two keyword filters and no categoryId or
     * inSystem flag.
     */
    Object initCategoryView(String fondsId, Integer categoryLevel, String categoryName, String categoryCode, String type, String keyword, String keyword1, boolean metadataLeaf, Pageable page);

    List<String> getCategoryInput(String fondsId, Integer type);

    List<String> getCategoryInputMark(String fondsId, Integer type);

    Object getPrintData(String fondsId,Integer type, List<String> tid, String keyword);

    Integer findInFlowCount(List<String> tid);

    /**
     * Takes BecomeDocumentDTO, the type CollectService.becomeDocument and checkFourCheck also
     * take; intoFlowBusinessByUtilize has the identical signature.
     */
    Object intoFlowBusiness(BecomeDocumentDTO becomeDocumentDTO);

    Object intoFlowBusinessByUtilize(BecomeDocumentDTO becomeDocumentDTO);

    /**
     * 审核流程
     */
    ApiResponse<Object> archivesReturnConfirm(String flowId, String remark, boolean keyword);

    ApiResponse<Object> archivesOpenConfirm(String flowId, String remark, boolean keyword);

    /**
     * Destruction and transfer take the target id as mvoveToId plus a fondsId String; destruction
     * also takes phoneNum.
     */
    ApiResponse<Object> archivesDestructionConfirm(String mvoveToId, String fondsId, String phoneNum, boolean keyword);

    ApiResponse<Object> transferConfirm(String mvoveToId, String fondsId, boolean keyword);

    /**
     * fileIds maps String keys to Integer values.
     */
    ApiResponse<Object> utilizeConfirm(String archivesId, String username, boolean keyword, Map<String, Integer> fileIds);

    /**
     * The only approval method that receives the HttpServletResponse and declares the checked
     * IOException, which callers must catch or rethrow.
     */
    ApiResponse<Object> offlineTransferConfirm(HttpServletResponse response, String mvoveToId, String fondsId, boolean keyword) throws IOException;
    /**
     * 流程信息历史列表
     */
    Object getBusinessFlowHistory(String username, Integer source, Integer fondsId, Pageable page);

    boolean isApprovalAuth(String username);
    /**
     * 流程信息明细列表
     */
    Object getBusinessFlowDetails(String searchStr, Pageable page);

    List<Map<String, Object>> exportBusinessFlow(List<String> fondId);

    Integer getArchivesNum(List<String> username);

    Integer getArchivesTotalNum(List<String> username);

    Integer getCaseNum(List<String> username);

    Integer getDocumentNum(List<String> username);

    Integer getFileNum(List<String> username);

    /**
     * Returns typed BusinessFlow entities for one username, unlike the paged flow listings that
     * return Object.
     */
    List<BusinessFlow> getDoBusinessFlow(String username);

    Integer getArchivesTagNum(List<String> fondsId);

    Integer getInstallNum(List<String> username);

    Integer getStorageNum(List<String> username);

    Integer getOpenNum(List<String> username);

    Integer getEntityNum(List<String> userId);

    Integer getApproveNum(List<String> fondsId);

    /**
     * Returns a hutool JSONObject, the same JSON type isAuthByLookAnnex returns.
     */
    JSONObject getStatisBd(List<String> fondId);

    /**
     * Returns a Map<String, Integer> for the given fonds ids.
     */
    Map<String, Integer> getTypeGroupBy(List<String> fondsId);

    JSONObject isAuthByLookAnnex(String pId, String username);

    /**
     * Declared to return a byte array for one fileId.
     */
    byte[] getBase64ByFileId(String fileId);

    /**
     * archivesId is an Integer here while parentId is a String.
     */
    Object getArchivesOperateLog(String parentId, Integer archivesId, String keyword, String keyword1, Pageable page);

}
