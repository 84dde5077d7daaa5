/*
 * Exposes archive filing-scope endpoints under /api/archivesScope, and every handler delegates to
 * ArchivesScopeService. Results are wrapped in ApiResponse.success: paged lists, a tree and child
 * lookups by category or parent id, details by id, scopes by sub-category, edit and batch delete.
 * Edits are logged through @Log. The download endpoint loads ArchivesScope entities by id, turns
 * them into an Apache POI workbook through ExcelUtil and streams it as an attachment.
 */
package com.dorvonia.modules.system.controller;

import com.dorvonia.annotaion.rest.AnonymousGetMapping;
import com.dorvonia.annotation.Log;
import com.dorvonia.modules.security.common.ExcelUtil;
import com.dorvonia.modules.system.domain.ArchivesScope;
import com.dorvonia.modules.system.dto.ArchivesScopeDTO;
import com.dorvonia.modules.system.service.ArchivesScopeService;
import com.dorvonia.utils.ApiResponse;
import com.dorvonia.utils.enums.ResponseStatus;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import lombok.RequiredArgsConstructor;

import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.springframework.data.domain.Pageable;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

/**
 * @description 档案归档管理 前端控制器
 */
@RestController
@Api(tags = "系统：档案归档管理")
@RequestMapping("/api/archivesScope")
@RequiredArgsConstructor
public class ArchivesScopeController {

	/**
	 * Lombok's RequiredArgsConstructor creates a constructor for this final field, so Spring
	 * injects the service through it.
	 */
	private final ArchivesScopeService archivesScopeService;
	
	@ApiOperation("获取档案范围列表")
	@AnonymousGetMapping(value = "initArchivesScope")
    public ApiResponse<Object> initArchivesScope(String categoryId, Pageable page){
    	// Spring Data builds the Pageable from the page, size and sort query parameters, and
    	// categoryId arrives as a plain query parameter.
    	return ApiResponse.success(archivesScopeService.initArchivesScope(categoryId, page));
    }
	
	@Log("编辑档案归档")
	@ApiOperation("编辑档案归档")
    @PostMapping(value = "editArchivesScope")
    public ApiResponse<Object> editArchivesScope(@Validated @RequestBody ArchivesScopeDTO dto){
    	archivesScopeService.edit(dto);
        // The edited entity is not returned, only a fixed success status.
        return ApiResponse.success(ResponseStatus.SUCCESS);
    }
	
	@ApiOperation("获取档案分类树")
	@AnonymousGetMapping(value = "getArchivesScopeTree")
    public ApiResponse<Object> getArchivesScopeTree(String categoryId){
        return ApiResponse.success(archivesScopeService.getArchivesScopeTree(categoryId));
    }
	
	@ApiOperation("获取档案归档子集")
	@AnonymousGetMapping(value = "getSonArchivesScope")
    public ApiResponse<Object> getSonArchivesScope(String pid){
        // pid is the parent id, and the service returns the direct children under it.
        return ApiResponse.success(archivesScopeService.getSonArchivesScope(pid));
    }
	
	@ApiOperation("根据归档范围获取详情信息")
	@AnonymousGetMapping(value = "findDetailsById")
    public ApiResponse<Object> findDetailsById(String id){
		// id is taken from the query string, and the service's detail result is passed back as is.
		return ApiResponse.success(archivesScopeService.findDetailsById(id));
    }		
	
	@ApiOperation("删除档案归档范围")
    @PostMapping("/delArchivesScope")
    public ApiResponse<Object> delArchivesScope(@Validated @RequestBody List<String> scopeIds){
		// The request body must be a JSON array of scope id strings, and the service's delete
		// result becomes the response data.
		return ApiResponse.success(archivesScopeService.delArchivesScope(scopeIds));
    }
	
	@ApiOperation("根据子门类id获取档案归档范围")
	@AnonymousGetMapping(value = "getArchivesScopeByCategoryId")
    public ApiResponse<Object> getArchivesScopeByCategoryId(String categoryId){
		// Unlike initArchivesScope, this lookup takes only the sub-category id, with no paging.
		return ApiResponse.success(archivesScopeService.getArchivesScopeByCategoryId(categoryId));
    }
	
	@ApiOperation("导出档案分类")
    @AnonymousGetMapping(value = "/download")
    @ResponseBody
    public void download(HttpServletResponse response, @RequestParam("classIds") List<String> scopeIds) {
        response.setContentType("text/html;charset=UTF-8");
        response.setCharacterEncoding("UTF-8");
        // Whole ArchivesScope entities are fetched here, unlike the category export, which uses
        // maps.
        List<ArchivesScope> archivesScopes = archivesScopeService.findByIds(scopeIds);
        XSSFWorkbook wb = ExcelUtil.createArchivesScopeExcel("档案归档",archivesScopes);
        try {
            //以流的形式下载文件。
        	ExcelUtil.setResponseHeader(response, "档案归档"+new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            OutputStream os = response.getOutputStream();
            // The workbook is written straight to the servlet stream, then flushed and closed so
            // the client receives the whole file.
            wb.write(os);
            os.flush();
            os.close();
        } catch (Exception e) {
            e.printStackTrace();
            // Checked I/O errors are wrapped in RuntimeException so the request fails without a
            // throws clause on the handler.
            throw new RuntimeException(e);
        }
    }
	
}
