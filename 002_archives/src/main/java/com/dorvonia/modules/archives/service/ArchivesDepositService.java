/*
 * Declares the contract for case records. It covers paged listing, duplicate checks and new code
 * generation, packing and unpacking, operation logs, electronic tag binding and unbinding, and EAS
 * printing. Every paged listing takes a Spring Data Pageable and returns Object, while a few
 * lookups return typed entities or lists.
 */
package com.dorvonia.modules.archives.service;

import com.dorvonia.modules.archives.domain.ArchivesCase;
import com.dorvonia.modules.archives.domain.ArchivesCaseLog;
import com.dorvonia.modules.archives.domain.ArchivesTagLog;
import com.dorvonia.modules.archives.service.dto.ArchivesCaseCartoningDTO;
import com.dorvonia.modules.archives.service.dto.CaseDTO;

import java.util.List;

import org.springframework.data.domain.Pageable;

public interface ArchivesDepositService {

    /**
     * 初始化案件信息列表
     */
    Object initCaseList(Integer fondsId, String type, String keyword, String keyword1,  String status, Pageable page);

    /**
     * Returns a boxed Integer; if an implementation yields null, unboxing it into an int throws
     * NullPointerException.
     */
    Integer getCaseNum();

    /**
     * Takes the candidate name plus the cid of the record being edited; the result is declared as
     * Object, so its meaning comes from the implementation.
     */
    Object caseNameIsRepeat(String caseName, String cid);

    /**
     * Same shape as caseNameIsRepeat, for barcodes, with sid as the second argument.
     */
    Object barcodeIsRepeat(String barcode, String sid);

    /**
     * Takes no input, so each new code must come from state outside the call.
     */
    String getNewCaseCode();

    /**
     * Like getNewCaseCode, takes no argument and returns a String.
     */
    String getNewBarcode();

    /**
     * 新增、编辑案件
     */
    Object editCase(CaseDTO param);

    /**
     * findInCase is overloaded by arity: one keyword here, a searchStr plus itemNo in the next
     * form, so calls never clash.
     */
    Object findInCase(String keyword);

    Object findInCase(String searchStr, String itemNo);

    /**
     * Takes an archivesId String and returns Object.
     */
    Object findAllInCase(String archivesId);

    /**
     * Returns the typed ArchivesCase entity rather than Object.
     */
    ArchivesCase findCaseById(String aId);

    /**
     * 初始化装卸盒信息列表
     */
    Object initCartoningList(String caseName, String caseCode, String barcode, String caseStatus,
                             Integer fondsId, String archivesNo, String title, Integer isPrintEas, Pageable page);
    /**
     * 装盒
     */
    Object cartoning(List<ArchivesCaseCartoningDTO> param);
    /**
     * 卸盒
     */
    Object unpacking(List<String> param, boolean isSurePrint);

    /**
     * 初始化盒操作记录信息列表
     */
    Object initCaseLog(Integer fondsId, String caseName, String caseCode, String barcode, String operator,
                       String startDate, String endDate, Pageable page);

    /**
     * 盒操作记录信息列表
     */
    List<ArchivesCaseLog> initCaseLogList(List<Integer> ids);

    /**
     * 删除案件及案件内容
     */
    void batchDelCase(List<ArchivesCase> cases);

    /**
     * 查询是否绑定电子标签
     */
    Integer findIsBingdingLabel(String tagUUID);
    /**
     * 绑定标签
     */
    Object addTag(String caseId, String tagId, Integer fondsId, Integer tagOrigin);

    /**
     * 解绑标签
     */
    Object unbindTag(List<CaseDTO> param);

    /**
     * 案卷印制EAS
     */
    Object updateEasByTid(List<CaseDTO> param);
    /**
     * Single-item overload of updateEasByTid: the list form takes CaseDTO entries, this one takes
     * one tid and an operater String.
     */
    Object updateEasByTid(String tid, String operater);

    /**
     * 初始化标签信息列表
     */
    Object initTagList(String caseName, String caseCode, Integer fondsId, Pageable page);

    /**
     * 初始化标签操作日志信息表
     */
    Object initTagLogList(String caseName, String caseCode, Integer tagStatus, Integer fondsId, Pageable page);

    /**
     * Same filters as initTagLogList but without a Pageable, returning the full typed
     * ArchivesTagLog list instead of a page.
     */
    List<ArchivesTagLog> initTagLogListAll(String caseName, String caseCode, Integer tagStatus, Integer fondsId);

}
