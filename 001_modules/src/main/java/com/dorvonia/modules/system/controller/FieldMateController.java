/*
 * Exposes REST endpoints under /api/fieldMate for field-correspondence rules between a category
 * and a document library, each delegating to FieldMateService and wrapping the result in
 * ApiResponse. The check, edit and list handlers first pass the incoming categoryId and documentId
 * through CategoryService and DocumentService to get son IDs, and only those resolved IDs reach
 * FieldMateService. All other endpoints hand their IDs over unchanged. The download handler
 * fetches the chosen rules as maps, turns them into an XSSF workbook via ExcelUtil and streams it
 * on the servlet response.
 */
package com.dorvonia.modules.system.controller;

import com.dorvonia.annotaion.rest.AnonymousDeleteMapping;
import com.dorvonia.annotaion.rest.AnonymousGetMapping;
import com.dorvonia.annotaion.rest.AnonymousPostMapping;
import com.dorvonia.annotation.Log;
import com.dorvonia.modules.security.common.ExcelUtil;
import com.dorvonia.modules.system.dto.FieldMateDTO;
import com.dorvonia.modules.system.service.CategoryService;
import com.dorvonia.modules.system.service.DocumentService;
import com.dorvonia.modules.system.service.FieldMateService;
import com.dorvonia.utils.ApiResponse;
import com.dorvonia.utils.enums.ResponseStatus;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import lombok.RequiredArgsConstructor;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.springframework.data.domain.Pageable;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
@Api(tags = "系统：字段对应设置")
@RequestMapping("/api/fieldMate")
@RequiredArgsConstructor
public class FieldMateController {

    private final FieldMateService fieldMateService;

    private final CategoryService categoryService;

    private final DocumentService documentService;

    @ApiOperation("检测源分类是否与门类关联")
    @AnonymousGetMapping("checkRepeat")
    public ApiResponse<Object> checkRepeat(String categoryId, String documentId) {
        //  获取子分类ID
        String sonCategoryId = categoryService.findSonIdByCategoryId(categoryId, 3);
        // The document ID is resolved the same way, but findSonIdByDocumentId takes no second
        // argument, unlike the category lookup with its fixed 3.
        String sonDocumentId = documentService.findSonIdByDocumentId(documentId);
        // Only the resolved IDs reach checkRepeat, and the service's map is returned as the
        // payload unchanged.
        Map<String, Object> map = fieldMateService.checkRepeat(sonCategoryId, sonDocumentId);
        return ApiResponse.success(map);
    }

    @Log("字段对应编辑")
    @ApiOperation("字段对应编辑")
    @PostMapping("editFieldMate")
    public ApiResponse<Object> editFieldMate(@Validated @RequestBody FieldMateDTO dto) {
        //  获取子分类ID
        String sonCategoryId = categoryService.findSonIdByCategoryId(dto.getCategoryId(), 3);
        String sonDocumentId = documentService.findSonIdByDocumentId(dto.getDocumentId());
        // The DTO's own ID fields are overwritten in place before the edit, so FieldMateService
        // works with the resolved IDs rather than those the client sent.
        dto.setCategoryId(sonCategoryId);
        dto.setDocumentId(sonDocumentId);
        String code = fieldMateService.editFieldMate(dto);
        // The service returns null on success; any non-null string is sent back as the message of
        // ApiResponse.error with code 500.
        if (code == null) {
            return ApiResponse.success(ResponseStatus.SUCCESS);
        } else {
            return ApiResponse.error(500, code);
        }
    }

    @ApiOperation("删除字段对应")
    @DeleteMapping("delete")
    public ApiResponse<Object> delete(@Validated @RequestBody List<String> ids) {
        // IDs go through with no son-ID resolution, and success is reported whenever delete
        // returns without throwing.
        fieldMateService.delete(ids);
        return ApiResponse.success(ResponseStatus.SUCCESS);
    }

    @ApiOperation("初始化字段对应列表")
    @AnonymousGetMapping("initFieldMateList")
    public ApiResponse<Object> initFieldMateList(String ruleName, String categoryId, String documentId, Pageable page) {
        // Same resolution as checkRepeat and editFieldMate; ruleName and the Pageable that Spring
        // Data builds from the page, size and sort parameters pass through as received.
        String sonCategoryId = categoryService.findSonIdByCategoryId(categoryId, 3);
        String sonDocumentId = documentService.findSonIdByDocumentId(documentId);
        return ApiResponse.success(fieldMateService.initFieldMateList(ruleName, sonCategoryId, sonDocumentId, page));
    }

    @ApiOperation("查看字段对应详情")
    @AnonymousGetMapping("initFieldMate")
    public ApiResponse<Object> initFieldMate(String id){
        return ApiResponse.success(fieldMateService.initFieldMate(id));
    }


    @ApiOperation(value = "根据预归档库获取对应规则")
    @AnonymousGetMapping(value = "getMateByDocumentId")
    public ApiResponse<Object> getMateByDocumentId(String documentId) {
        // Unlike the list endpoint, documentId is handed over unresolved.
        return ApiResponse.success(fieldMateService.getMateByDocumentId(documentId));
    }

    @ApiOperation(value = "根据预归档库获取对应规则2")
    @AnonymousGetMapping(value = "getMateByDocumentIdShow")
    public ApiResponse<Object> getMateByDocumentIdShow(String documentId,Integer fondsId) {
        return ApiResponse.success(fieldMateService.getMateByDocumentIdShow(documentId,fondsId));
    }

    @ApiOperation(value = "根据预归档库和门类获取详情")
    @AnonymousGetMapping(value = "getDetailsByDocumentIdAndCategoryId")
    public ApiResponse<Object> getDetailsByDocumentIdAndCategoryId(String categoryId,String documentId) {
        return ApiResponse.success(fieldMateService.getDetailsByDocumentIdAndCategoryId(categoryId,documentId));
    }

    @ApiOperation("导出字段对应设置")
    @AnonymousGetMapping("/download")
    @ResponseBody
    public void download(HttpServletResponse response, @RequestParam("fieldMates") List<String> fieldMates) {
        //  设置输出编码
        response.setContentType("text/html;charset=UTF-8");
        // UTF-8 is set before the output stream is opened and anything is written, because a
        // committed servlet response ignores later encoding changes.
        response.setCharacterEncoding("UTF-8");
        //  查询所选字段对应设置
        List<Map<String, Object>> fieldMatesAll = fieldMateService.findAllByIds(fieldMates);
        //  生成Excel文件
        XSSFWorkbook wb = ExcelUtil.createFieldMatesExcel("字段对应设置", fieldMatesAll);
        try {
            // The file name is the title followed by the current time as year-month-day
            // hours:minutes:seconds; headers must be set before the body is written.
            ExcelUtil.setResponseHeader(response, "字段对应设置" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            OutputStream os = response.getOutputStream();
            // The whole workbook goes out in one write; flush and close then push any buffered
            // bytes to the client.
            wb.write(os);
            os.flush();
            os.close();
        } catch (Exception e) {
            // Any exception from header setup or writing is only printed, and the method returns
            // normally.
            e.printStackTrace();
        }
    }
}
