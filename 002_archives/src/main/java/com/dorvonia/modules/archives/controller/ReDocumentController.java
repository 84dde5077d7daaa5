/*
 * REST endpoints for the pre-archive document library, mounted under /api/re-document. Almost
 * every handler passes its request parameters straight to ReDocumentService and wraps the result
 * in ApiResponse. A few handlers do work of their own. mergeToFile first asks CollectService
 * whether the archive number is already taken. uploadFile builds a storage path from the category
 * ancestry and writes the upload under the configured prefixPath. download turns the service's
 * three-part result into an XLSX workbook streamed to the response.
 */
package com.dorvonia.modules.archives.controller;

import com.dorvonia.annotaion.rest.AnonymousGetMapping;
import com.dorvonia.annotaion.rest.AnonymousPostMapping;
import com.dorvonia.annotation.Log;
import com.dorvonia.modules.archives.domain.vo.FileChunkRequest;
import com.dorvonia.modules.archives.service.CollectService;
import com.dorvonia.modules.archives.service.ReDocumentService;
import com.dorvonia.modules.archives.service.dto.BatchToFileDTO;
import com.dorvonia.modules.archives.service.dto.MergeToFileDTO;
import com.dorvonia.modules.archives.service.dto.ReDocumentDTO;
import com.dorvonia.utils.ApiResponse;
import com.dorvonia.utils.ExcelUtil;
import com.dorvonia.utils.SecurityUtils;
import com.dorvonia.utils.enums.ResponseStatus;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.servlet.http.HttpServletResponse;

import lombok.SneakyThrows;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.domain.Pageable;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

/**
 * @Description : 预归档库 controller
 */
@RestController
@Api(tags = "预归档库管理")
@RequestMapping("/api/re-document")
public class ReDocumentController {

    /**
     * Root directory on the server's disk, read from file.windows.path. Upload paths are appended
     * directly to it, so it needs its own trailing separator.
     */
    @Value("${file.windows.path}")
    private String prefixPath;

    /**
     * Both services are final and set only through the constructor at the end of the class.
     */
    private final ReDocumentService documentService;
    private final CollectService collectService;

    @ApiOperation("预归档库列表列")
    @AnonymousGetMapping("/initDocumentsViewTable")
    public ApiResponse<Object> initDocumentsViewTable(String documentId) {
        return ApiResponse.success(documentService.initDocumentsViewTable(documentId));
    }

    @ApiOperation("档案判断值是否重复")
    @GetMapping("/doeditIsRepeat")
    public ApiResponse<Object> doeditIsRepeat(String documentId,String archivesId,String fieldName, String value) {
        return ApiResponse.success(documentService.doeditIsRepeat(documentId,archivesId,fieldName,value));
    }

    @ApiOperation("初始化预归档库")
    @AnonymousGetMapping("initPreDocument")
    public ApiResponse<Object> initPreDocument(String documentId, String search, Integer fondsAffiliation, Pageable page) {
        return ApiResponse.success(documentService.initPreDocument(documentId, search, fondsAffiliation, page));
    }
    @ApiOperation("预归档库预字段")
    @AnonymousGetMapping("doeditDocument")
    public ApiResponse<Object> doeditDocument(String documentId,String archivesId) {
        return ApiResponse.success(documentService.doedit(documentId,archivesId));
    }

    @ApiOperation("编辑预归档库")
    @PostMapping("editDocument")
    public ApiResponse<Object> editDocument(@Validated @RequestBody ReDocumentDTO dto) {
        return ApiResponse.success(documentService.editDocument(dto));
    }

    @ApiOperation("删除预归档库")
    @PostMapping("/deleteDocument")
    @Log(value = "删除预归档库", apiAddress = "/api/re-document/deleteDocument")
    public ApiResponse<Object> delete(@Validated @RequestBody ReDocumentDTO dto) {
        // The deleting user is taken from the security context, not from the request body, so any
        // delMan value sent by the client is overwritten.
        dto.setDelMan(SecurityUtils.getCurrentUsername());
        return ApiResponse.success(documentService.delete(dto));
    }

    @ApiOperation("批量成件")
    @PostMapping(value = "/batchToFile")
    public ApiResponse<Object> batchToFile(@Validated @RequestBody BatchToFileDTO dto) {
            // The service returns nothing here, so success is reported whenever batchToFile does
            // not throw.
            documentService.batchToFile(dto);
            return ApiResponse.success(ResponseStatus.SUCCESS);
    }

    @ApiOperation("合并成件")
    @PostMapping(value = "/mergeToFile")
    public ApiResponse<Object> mergeToFile(@Validated @RequestBody MergeToFileDTO dto) {

        // The duplicate check runs before any merge work, so a taken archive number leaves the
        // data untouched. Any count above zero blocks the merge with code 500.
        Integer count = collectService.isRepeatByArchivesNo(null, dto.getArchivesNo());
        if(count > 0){
            return ApiResponse.error(500,"档号重复，无法合并成件");
        }
        // Unlike most handlers, the service builds the ApiResponse itself, so its success or error
        // content passes through as is.
        return documentService.mergeToFile(dto);
    }

    @ApiOperation("移动")
    @PostMapping(value = "/move")
    public ApiResponse<Object> move(@Validated @RequestBody MergeToFileDTO dto) {
        return documentService.move(dto);
    }

    @ApiOperation("预归档档案详情")
    @GetMapping("/archivesDetails")
    public ApiResponse<Object> archivesDetails(String documentId,String archivesId) {
        return ApiResponse.success(documentService.archiveDetails(documentId,archivesId));
    }

    @ApiOperation("根据电子原文id返回base64格式")
    @GetMapping("/getBase64ByFileId")
    public ApiResponse<Object> getBase64ByFileId(String documentId,String fileId) {
        return ApiResponse.success(documentService.getBase64ByFileId(documentId,fileId));
    }

    @ApiOperation("根据预归档档案获取电子原文列表")
    @GetMapping("/getFileListByDocumentId")
    public ApiResponse<Object> getFileListByDocumentId(String documentId,String archivesId) {
        return ApiResponse.success(documentService.getFileListByDocumentId(documentId,archivesId));
    }

    @SneakyThrows
    @ApiOperation(value = "上传档案附件")
    @PostMapping(value = "/uploadFile", consumes = "multipart/*", headers = {
            "content-type=multipart/form-data"})
    public ApiResponse<Object> uploadFile(
            @ApiParam(value = "文件流", required = true, allowMultiple = true) @RequestParam("file") MultipartFile file,
            @ApiParam(value = "门类id，必填") @RequestParam(required = false) @Validated String documentId) {
        // Expects a comma-separated chain of category ids for documentId.
        String categoryIdAs = documentService.getdocumentAllParentsId(documentId);

        String[] categoryIds = categoryIdAs.split(",");
        String path = "document/";
        // Walks the ids from last to first. For example, "a,b,c" yields the directory
        // document/c/b/a/.
        for (int i = categoryIds.length - 1; i >= 0; i--) {
            path += categoryIds[i]+"/";
        }
        String originalFilename = file.getOriginalFilename();
        int dotIndex = originalFilename.lastIndexOf(".");
        // The extension keeps its dot. "report.pdf" gives ".pdf", and a name with no dot gives an
        // empty suffix.
        String fileType = dotIndex >= 0 ? originalFilename.substring(dotIndex, originalFilename.length()) : "";
        // A random UUID replaces the original name, so two uploads with the same name never
        // collide on disk.
        path += UUID.randomUUID()+fileType;
        File dest = new File(prefixPath + path);
        // Creates any missing category directories before transferTo, which needs the parent
        // directory to exist.
        if (!dest.getParentFile().exists()) {
            dest.getParentFile().mkdirs();
        }
        file.transferTo(dest);
        // Returns the path relative to prefixPath with a leading slash, not the absolute disk
        // path.
        return ApiResponse.success("/"+path);
    }


    @ApiOperation("合并分片")
    @PostMapping("/merge")
    public ApiResponse<Object> mergeChunk(@RequestBody List<FileChunkRequest> fileChunkRequests) throws IOException {
        List<String> paths = new ArrayList<>();
        // Each chunk request is merged in turn by the service, and the resulting paths keep the
        // request order. An exception on one request aborts the rest and discards the paths
        // already collected.
        for(FileChunkRequest fr: fileChunkRequests){
            paths.add(documentService.merge(fr));
        }
        return ApiResponse.success(paths);
    }


    @ApiOperation("预归档档案元数据")
    @GetMapping(value = "/archivesMetadata")
    public ApiResponse<Object> archivesMetadata(String documentId,String archivesId) {
        return ApiResponse.success(documentService.archivesMetadata(documentId,archivesId));
    }

    @ApiOperation("导出预归档库信息")
    @AnonymousGetMapping(value = "/download")
    @ResponseBody
    public void download(HttpServletResponse response, @RequestParam("documentId") String documentId,@RequestParam("ids") List<String> ids){

        response.setContentType("text/html;charset=UTF-8");
        response.setCharacterEncoding("UTF-8");

        // The service result is read positionally. Index 0 holds comma-separated column marks,
        // index 1 holds comma-separated header names, and index 2 holds the rows. A list shorter
        // than three entries fails here.
        List<Object> list = documentService.downloadReDocuments(documentId,ids);
        // 获取表头
        String mark = list.get(0)+"";
        // Prepends a serial-number column to the headers. For example, "题名,年度" becomes ["序号",
        // "题名", "年度"], one more entry than the mark list.
        String titles = "序号,"+list.get(1);
        String[] title = titles.split(",");

        @SuppressWarnings("unchecked")
        List<Map<String,Object>> listMap = (List<Map<String,Object>>)list.get(2);

        XSSFWorkbook wb = ExcelUtil.createUnifyExcel("预归档库" ,mark.split(",") ,title, listMap);
        try
        {
            // The download name ends with the current time formatted as yyyy-MM-dd HH:mm:ss.
            ExcelUtil.setResponseHeader(response,"预归档库" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            OutputStream os = response.getOutputStream();
            wb.write(os);
            os.flush();
            os.close();
        }
        catch (Exception e)
        {
            // Write failures are only printed. The request still ends normally, and the client
            // receives whatever bytes were already sent.
            e.printStackTrace();
        }
    }

    /**
     * Constructor injection supplies the two final service fields.
     */
    public ReDocumentController(ReDocumentService documentService, CollectService collectService) {
        this.documentService = documentService;
        this.collectService = collectService;
    }
}
