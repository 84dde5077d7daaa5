/*
 * Declares the archives collection contract. It covers category trees, single-item add, edit,
 * delete, restore and permanent delete, attachment handling and text analysis, and batch import
 * from an Apache POI Sheet. It also covers adjustments such as disband, merge and move, chunked
 * file upload through FileChunkRequest and FileChunkCheckResponse, and conversion to formal
 * archives with four-check review. Mounting and external reception complete it. Results mix
 * Object, ApiResponse<Object>, typed entities and hutool JSONObject, and only upload declares the
 * checked IOException.
 */
package com.dorvonia.modules.archives.service;

import cn.hutool.json.JSONObject;

import com.dorvonia.modules.archives.domain.ExternalReception;
import com.dorvonia.modules.archives.domain.MountFile;
import com.dorvonia.modules.archives.domain.vo.FileChunkCheckResponse;
import com.dorvonia.modules.archives.domain.vo.FileChunkRequest;
import com.dorvonia.modules.archives.service.dto.ArchivesAdjustDTO;
import com.dorvonia.modules.archives.service.dto.ArchivesFileDTO;
import com.dorvonia.modules.archives.service.dto.ArchivesMoveDTO;
import com.dorvonia.modules.archives.service.dto.BatchUpdateDTO;
import com.dorvonia.modules.archives.service.dto.BecomeDocumentDTO;
import com.dorvonia.modules.archives.service.dto.DelArchivesFileDTO;
import com.dorvonia.modules.archives.service.dto.FourCheckDTO;
import com.dorvonia.modules.archives.service.dto.MarkDTO;
import com.dorvonia.modules.archives.service.dto.SingleDTO;
import com.dorvonia.modules.archives.service.dto.TransferConfirmDTO;
import com.dorvonia.utils.ApiResponse;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.poi.ss.usermodel.Sheet;
import org.springframework.data.domain.Pageable;

/**
 * 档案信息采集接口
 */
public interface CollectService {

    /**
     * 公共接口：获取档案门类树结构（表格式）
     */
    Object initCategoryViewTable(String str, Integer parentId);

    /**
     * 公共接口：根据图标名称获取档案门类树结构（树结构）
     */
    Object initCategoryView(String fondsId, Integer categoryLevel, String categoryName, String categoryCode, String type,
            String keyword, String keyword1, String keyword2, String keyword3, String keyword4,
            String keyword5, String  keyword6, boolean metadataLeaf, Integer categoryId, boolean inSystem, Pageable pageable);
    /**
     * 文件管理树结构
     */
    Object initFileCategoryView(String fondsId, String type, Pageable page);

    /**
     * Takes the same fondsId, type and Pageable parameters as initFileCategoryView.
     */
    Object initFileMarkCategoryView(String fondsId, String type, Pageable page);

    /**
     * getcategoryAllParentsId is overloaded: this form takes one condition String, the next an
     * archivesId String and an Integer fondsId, and both return a String.
     */
    String getcategoryAllParentsId(String condition);

    /**
     * 获取当前登录用户的根级门类的既有数据和待分类门类的title
     */
    String getcategoryAllParentsId(String archivesId, Integer fondsId);
    /**
     * 添加档案附件
     */
    void addArchivesFile(ArchivesFileDTO param);

    /**
     * Overload of addArchivesFile taking a receiveCode and a hutool JSONObject instead of
     * ArchivesFileDTO; the forms differ in arity, so calls never clash.
     */
    void addArchivesFile(String receiveCode, JSONObject jsonObject);

    /**
     * Shares ArchivesFileDTO with addArchivesFile and returns void, so no result comes back to the
     * caller.
     */
    void isAnalysisOk(ArchivesFileDTO param);

    /**
     * Takes an id and a hutool JSONObject; AIService.addAssistEnterFiles has a different
     * signature, a list of JSONObject returning AssistEnter.
     */
    void addAssistEnterFiles(String id, JSONObject jsonObject);

    /**
     * 删除档案附件
     */
    void deleteArchivesFile(List<DelArchivesFileDTO> param);

    /**
     * Adding returns ApiResponse<Object>, as do editArchives and delArchives, while
     * removeArchivesSingle, restoreArchives and completeDelArchives take the same SingleDTO but
     * return plain Object.
     */
    ApiResponse<Object> addArchives(SingleDTO singleDTO);

    /**
     * 编辑时获取明细信息
     */
    Object getDetailsById(String searchStr, Integer type, String itemNo);

    /**
     * 添加、编辑单件档案
     */
    ApiResponse<Object> editArchives(SingleDTO singleDTO);

    /**
     * 同卷盒内单件删除、移动
     */
    Object removeArchivesSingle(SingleDTO singleDTO);

    /**
     * 档案删除
     */
    ApiResponse<Object> delArchives(SingleDTO singleDTO);
    /**
     * 档案恢复
     */
    Object restoreArchives(SingleDTO singleDTO);
    /**
     * 验证档号是否重复
     */
    Integer isRepeatByArchivesNo(String keyword, String keyword1);

    /**
     * Unlike isRepeatByArchivesNo, which returns Integer, this variant takes a type first and
     * returns Object.
     */
    Object isRepeatAllByArchivesNo(String type, String keyword);
    /**
     * 永久删除档案
     */
    Object completeDelArchives(SingleDTO singleDTO);
    /**
     * 根据CategoryId获取档案门类信息
     */
    Map<String, Object> findCategoryById(String categoryId);
    /**
     * 根据父级和门类等级重新获取档案门类信息
     */
    Map<String, Object> findCategoryByPidAndLevel(String parentNo, Integer level);

    /**
     * 获取既有档案门类著录信息
     */
    List<String> getCategoryInput(String fondsId);

    /**
     * 获取管理类待分类档案门类著录信息
     */
    List<String> getCategoryInputMark(String fondsId);

    /**
     * 批量导入档案信息
     */
    String batchImport(String fondsId, Integer categoryId, Integer type, String systemCategoryList, Sheet sheet, String fileName);

    /**
     * 批量修改
     */
    Object batchUpdate(BatchUpdateDTO batchUpdateDTO);

    /**
     * 获取单件档案卷首页
     */
    StringBuffer archivesMetadata(String itemId, Integer archivesContentId, String id);

    /**
     * 获取单件档案调整日志
     */
    Object doArchivesAdjust(ArchivesAdjustDTO param);

    /**
     * 查询调整日志
     */
    Object archivesAdjust(ArchivesAdjustDTO param);

    /**
     * Takes the archives record as a Map<String, Object> and a list of parent ids, and reports the
     * outcome in ApiResponse<Object>.
     */
    ApiResponse<Object> archivesNoUpdate(Map<String, Object> archives, List<String> parentIds);

    /**
     * 调整---案卷拆件
     */
    void disbandArchives(String itemId, List<String> subItemNos);

    /**
     * 合并拆件
     */
    void mergeArchives(String itemId, List<String> subItemNos, String selectItemId);

    /**
     * 调整--案卷移动--单案（插入）
     */
    void insertSingle(String oldItemId, String newItemId, List<String> subItemNos);
    /**
     * 调整---案卷移动--单案（移动）
     */
    void moveSingle(ArchivesMoveDTO param);

    /**
     * 档案调整：案卷内挂接/拆件
     */
    void arrangePatentChild(Map<String, Object> oldParent, Map<String, Object> belongToCase, String parentId);

    /**
     * Takes a list of parent ids, named parentId, and returns a list of String ids.
     */
    List<String> findSonArchivesListByPids(List<String> parentId);

    /**
     * 获取图片二维码打印数据
     */
    Object getPrintData(String fondsId, Integer fondsIdInt, List<String> ids, String type);

    /**
     * 退单返回重分类档案ID分类
     */
    Integer returnReDocument(SingleDTO singleDTO);
    /**
     * 根据挂接编号获取门类名
     */
    List<Map<String, Object>> findDate(Map<String, Object> case_, List<String> sonId, List<String> parentId);

    /**
     * 下载样表
     */
    String catalogDownload(String id, Integer type, String categoryName, String categoryCode, List<String> keyword);

    /**
     * CatalogUpload
     */
    String saveFileToCatalogUpload(Integer fondsId, String fileId, String categoryId, String parentId, String username, String identifier, long totalSize, String filename,
                                   Map<String, Object> insert, String categoryCode);

    /**
     * Takes the upload identifier and filename, the same identifier parameter that
     * saveFileToCatalogUpload receives.
     */
    List<String> preFastToArchives(String identifier, String filename);

    /**
     * 检查文件整体上传状态
     */
    FileChunkCheckResponse checkFileChunk(FileChunkRequest param);

    /**
     * 上传分片
     */
    FileChunkCheckResponse upload(FileChunkRequest param) throws IOException;

    /**
     * 文件合并
     */
    String merge(FileChunkRequest param);

    /**
     * 判断是否已转正式档案或已入库
     */
    Integer countCollectFormal(List<String> parenId, Integer isFormal);
    /**
     * 转为档案流程四性检测
     */
    List<String> checkFourCheck(BecomeDocumentDTO param);

    /**
     * 转为档案
     */
    JSONObject becomeDocument(BecomeDocumentDTO param);

    /**
     * 四性检测记录转为档案确认
     */
    void becomeDocumentConfirm(FourCheckDTO param);
    /**
     * 转为档案流程审批
     */
    ApiResponse<Object> becomeDocumentConfirm(TransferConfirmDTO param);

    /**
     * 保存装具装填
     */
    MountFile editMountFile(MountFile param);

    /**
     * 批量装具装填
     */
    MountFile batchMount(Integer fondsId, String categoryName, Integer categoryCode, Integer categoryId, Integer total, List<String> id, List<String> parentNo);

    /**
     * Takes an Integer named anInt as the first filter, then three String keywords and a Pageable.
     */
    Object initMountList(Integer anInt, String keyword, String keyword1, String keyword2, Pageable page);

    /**
     * Pages the entries of one mount by mountId.
     */
    Object initMountDetailsList(String mountId, Pageable page);

    /**
     * Exports with fonds ids passed as Strings; exportExternalReception has the same shape.
     */
    List<Map<String, Object>> exportMount(List<String> fondsId);

    /**
     * Takes no arguments and returns an ExternalReception, the type that editExternalReception and
     * externalReception accept.
     */
    ExternalReception addExternalReception();

    void editExternalReception(ExternalReception param);

    /**
     * Takes the reception plus fonds ids as Strings and returns void.
     */
    void externalReception(ExternalReception param, List<String> fondsId);

    Object initExternalReceptionList(String keyword, String keyword1, Pageable page);

    /**
     * Details are looked up by sid.
     */
    Object initExternalReceptionDetailsList(String sid);

    List<Map<String, Object>> exportExternalReception(List<String> fondsId);

    /**
     * Eleven positional parameters: fondsId, fondsBoxNo, fondsCode, fondsBoxCode and total are
     * Integer, while fondsName, year, keyword, remark and keyword1 are String, so swapping two of
     * the Integer arguments still compiles.
     */
    ApiResponse<Object> remoteMount(Integer fondsId, String fondsName, Integer fondsBoxNo, List<String> ids, Integer fondsCode, Integer fondsBoxCode,
            String year, String keyword, Integer total, String remark, String keyword1);

    /**
     * 根据id查询文件标题
     */
    String findTopTitleById(String itemId);
    /**
     * 根据Username查询全宗code
     */
    String findFondsCodeByUsername(String parentNo);

    /**
     * 根据Username查询全宗id
     */
    Integer findFondsIdseByUsername(String parentNo);
    /**
     * 手动触发文件解析
     */
    Object manualAnalysis(ArchivesFileDTO param);

    /**
     * 获取文件解析文本
     */
    Object getAnalysisedText(String keyword);
    /**
     * 设置文件解析文本
     */
    void setAnalysisedText(ArchivesFileDTO param);
    /**
     * 根据档案id获取附件文本id列表
     */
    Set<String> getMarkByFileId(String itemId);

    /**
     * 编辑档案附件图谱
     */
    Object editMarkByFileId(MarkDTO param);
    /**
     * 获取案件卷内最大序号
     */
    String getMaxItemNoByParentId(String searchStr);

    /**
     * 判断该用户是否有档案
     */
    boolean isPowerByFondsIdAndCategoryId(Integer archivesContentId, String id);

    /**
     * Takes one text String and returns void.
     */
    void lingshi(String text);
}
