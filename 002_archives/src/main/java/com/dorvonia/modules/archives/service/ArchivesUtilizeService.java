/*
 * Declares the search and utilisation contract. It covers keyword and advanced searches over fonds
 * and category filters, and per-user history and authorisation lookups. It also covers a borrow
 * cart, borrowing and return records, research projects with their sources, and online research
 * with uploaded files and exports. Most listings take a Spring Data Pageable and return Object;
 * research edits and deletions return ApiResponse<Object>; exports return List<Map<String,
 * Object>>.
 */
package com.dorvonia.modules.archives.service;

import com.dorvonia.modules.archives.domain.ArchivesResearchOnline;
import com.dorvonia.modules.archives.service.dto.DelResearchSourceDTO;
import com.dorvonia.modules.archives.service.dto.ResearchDTO;
import com.dorvonia.modules.archives.service.dto.ResearchOnlineDTO;
import com.dorvonia.modules.archives.service.dto.ResearchSourceDTO;
import com.dorvonia.utils.ApiResponse;

import java.util.List;
import java.util.Map;

import org.springframework.data.domain.Pageable;
import org.springframework.web.multipart.MultipartFile;

/**
 * 检索利用接口
 */
public interface ArchivesUtilizeService {

    /**
     * 档案资源等典型检索
     */
    Object search(String keyword, List<Integer> fondsIds, String isExactQuery, List<Integer> ctgListAll, List<String> typeList, List<String> isOverdueAllOrTenYear, Pageable page);

    /**
     * 高级检索
     */
    Object seniorSearch(String paramLike, List<Integer> fondsIdList, List<Integer> ctgListAll, List<String> timeList, List<String> isOverdueAllOrTenYear, Pageable page);

    /**
     * 历史检索词汇
     */
    List<String> searchHistory(String username, Integer limitNum);
    /**
     * 当前登录人所属全宗名
     */
    List<Integer> findCheckFondsIds(String username);
    /**
     * 当前登录人授权全宗名
     */
    List<Map<String, Object>> findAuthFondsAll(String username, String  source);
    /**
     * 当前登录人所属门类名
     */
    List<String> findCheckCategoryIds(String username);
    /**
     * 当前登录人授权门类名
     */
    List<Map<String, Object>> findAuthCategoryAll(String username, String source);
    /**
     * 当前登录人所属档号专区名
     */
    List<String> findCheckArchiveCtgNos(List<String> fondsCodeList);
    /**
     * 当前登录人授权档号专区名
     */
    List<Map<String, Object>> findAuthArchiveCtgNoAll(List<String> fondsCodeList, String source);
    /**
     * 查看待借车中档案信息
     */
    Object initborrowCar(String username, String keyword, Pageable page);
    /**
     * 添加待借车中档案信息
     */
    boolean addBorrowCar(String accessionNo);
    /**
     * 删除待借车中档案信息
     */
    boolean delBorrowCar(List<String> ids);
    /**
     * 档案归还系统中我的利用
     */
    Object myUtilize(String username, String keyword, String keyword1, String keyword2, Integer keyword3, Boolean overdue, Pageable page);
    /**
     * 档案归还系统中的档案归还
     */
    Integer archivesReturn(List<String> ids);

    /**
     * Borrow log listing: keyword2 is an Integer while keyword and keyword1 are Strings, and
     * startDate and endDate also arrive as Strings, so their format is agreed between caller and
     * implementation.
     */
    Object initborrowLog(String username, String keyword, String keyword1, Integer keyword2, String startDate, String endDate, Pageable page);

    /**
     * Takes a username and three String keywords with a Pageable.
     */
    Object initResearchList(String username, String keyword, String keyword1, String keyword2, Pageable page);

    /**
     * Research edits report their outcome through ApiResponse<Object> rather than the plain Object
     * used by the listings.
     */
    ApiResponse<Object> editResearch(ResearchDTO param);

    /**
     * Looks up one research by its rid String.
     */
    Object initResearchDetails(String rid);

    /**
     * Pages the sources attached to one researchId.
     */
    Object initResearchSourceList(String researchId, Pageable page);

    /**
     * Adding takes ResearchSourceDTO, but deletion takes DelResearchSourceDTO, the same type that
     * deleteResearchOnlineFile, deleteResearchOnline and deleteResearch accept.
     */
    ApiResponse<Object> addResearchSource(ResearchSourceDTO param);

    ApiResponse<Object> deleteResearchSource(DelResearchSourceDTO param);

    /**
     * Exports for one researchId as a list of maps, with fonds ids passed as Strings.
     */
    List<Map<String, Object>> exportResearchSource(String researchId, List<String> fondsId);

    /**
     * Unlike initResearchList, takes no username, only a keyword and a Pageable.
     */
    Object initResearchOnlineList(String keyword, Pageable page);

    /**
     * Returns the typed ArchivesResearchOnline entity for sid.
     */
    ArchivesResearchOnline initResearchOnlineDetails(String sid);

    ApiResponse<Object> editResearchOnline(ResearchOnlineDTO param);

    /**
     * State changes reuse ResearchOnlineDTO, the same type editResearchOnline takes.
     */
    ApiResponse<Object> changeResearchOnlineState(ResearchOnlineDTO param);

    /**
     * Takes a Spring MultipartFile with itemNo, researchId and type Strings, and wraps the result
     * in ApiResponse<Object>.
     */
    ApiResponse<Object> uploadFile(MultipartFile file, String itemNo, String researchId, String type);

    Object initResearchOnlineFileList(String researchId, Pageable page);

    /**
     * Takes DelResearchSourceDTO, like the other deletions.
     */
    ApiResponse<Object> deleteResearchOnlineFile(DelResearchSourceDTO param);

    ApiResponse<Object> deleteResearchOnline(DelResearchSourceDTO param);

    /**
     * Same shape as exportResearchSource, for online research.
     */
    List<Map<String, Object>> exportResearchOnline(String researchId, List<String> fondsId);

    /**
     * Whole-research deletion shares DelResearchSourceDTO with the source and online deletions.
     */
    ApiResponse<Object> deleteResearch(DelResearchSourceDTO param);
}
