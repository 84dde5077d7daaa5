/*
 * Declares the pre-compilation contract for draft archives. It covers category tables, duplicate
 * checks, draft listing and editing, deletion and download, validation, merging and moving into
 * files, folder details, cover images, image bytes and file merging. Unlike the other archives
 * services it returns com.alibaba.fastjson.JSONObject, which is a different type from the hutool
 * JSONObject used elsewhere.
 */
package com.dorvonia.modules.archives.service;

import com.alibaba.fastjson.JSONObject;
import com.dorvonia.modules.archives.domain.vo.ArchivesDetailsVO;
import com.dorvonia.modules.archives.domain.vo.FileChunkRequest;
import com.dorvonia.modules.archives.service.dto.BatchToFileDTO;
import com.dorvonia.modules.archives.service.dto.MergeToFileDTO;
import com.dorvonia.modules.archives.service.dto.ReDocumentDTO;
import com.dorvonia.utils.ApiResponse;

import java.util.List;

import org.springframework.data.domain.Pageable;

/**
 * 前期编辑档案接口
 */
public interface ReDocumentService {

    /**
     * 公共接口：获取档案著录档案门类树结构
     */
    Object initDocumentsViewTable(String type);
    /**
     * 公共接口：验证卷/件名和卷/件号是否重复
     */
    Object doeditIsRepeat(String keyword, String keyword1, String keyword2, String type);
    /**
     * 预编研管理预编内容列表
     */
    Object initPreDocument(String reSearchDocumentTitle, String searchStr, Integer searchStr1, Pageable page);
    /**
     * 预编研管理预编目录列表
     */
    Object doedit(String reSearchDocumentTitle, String searchStr);

    /**
     * Edits report through ApiResponse<Object>, while delete returns plain Object for the same
     * ReDocumentDTO.
     */
    ApiResponse<Object> editDocument(ReDocumentDTO param);

    Object delete(ReDocumentDTO param);


    /**
     * Raw List return type: its elements are typed Object, and assigning it to a parameterised
     * list is an unchecked conversion.
     */
    List downloadReDocuments(String reSearchDocumentTitle, List<String> ids);
    /**
     * 预编档案验证
     */
    void batchToFile(BatchToFileDTO param);
    /**
     * 预编档案IP构建
     */
    ApiResponse<Object> mergeToFile(MergeToFileDTO param);
    /**
     * 移动预编档案
     */
    ApiResponse<Object> move(MergeToFileDTO param);
    /**
     * 预编内容档案案卷目录信息
     */
    List<ArchivesDetailsVO> archiveDetails(String type, String searchStr);
    /**
     * 预编内容档案案卷目录整理
     */
    JSONObject getFileListByDocumentId(String id, String archiveCtgNo);
    /**
     * 案卷档案整理后获取档案目录信息
     */
    String getdocumentAllParentsId(String archivesContentId);
    /**
     * 查看档案卷首页图
     */
    StringBuffer archivesMetadata(String itemId, String ids);
    /**
     * 获取查看图片的base64值
     */
    byte[] getBase64ByFileId(String fileId, String identifier);
    /**
     * 整理预编案卷档案合并文件
     */
    String merge(FileChunkRequest fileChunkRequest);
}
