/*
 * Exposes archive category endpoints under /api/archivesClass, and every handler delegates to
 * ArchivesClassService. Results are wrapped in ApiResponse.success, and edits are recorded through
 * the @Log annotation. The read endpoints use the project's AnonymousGetMapping. The download
 * endpoint fetches rows as maps, builds an Apache POI workbook through ExcelUtil and streams it to
 * the response.
 */
package com.dorvonia.modules.system.controller;

import com.dorvonia.annotaion.rest.AnonymousGetMapping;
import com.dorvonia.annotation.Log;
import com.dorvonia.modules.security.common.ExcelUtil;
import com.dorvonia.modules.system.dto.ArchivesClassDTO;
import com.dorvonia.modules.system.service.ArchivesClassService;
import com.dorvonia.utils.ApiResponse;
import com.dorvonia.utils.enums.ResponseStatus;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import lombok.RequiredArgsConstructor;

import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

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
 * @description 档案分类管理 前端控制器
 */
@RestController
@Api(tags = "系统：档案分类管理")
@RequestMapping("/api/archivesClass")
@RequiredArgsConstructor
public class ArchivesClassController {

	/**
	 * The final field gets a constructor parameter from Lombok's RequiredArgsConstructor, so
	 * Spring injects the service through the constructor.
	 */
	private final ArchivesClassService archivesClassService;

	@ApiOperation("获取档案分类列表")
	@AnonymousGetMapping(value = "initArchivesClass")
    public ApiResponse<Object> initArchivesClass(String categoryId, Pageable page){
    	// categoryId comes from a query parameter, and Spring Data resolves Pageable from the
    	// page, size and sort parameters.
    	return ApiResponse.success(archivesClassService.initArchivesClass(categoryId, page));
    }
	
	@ApiOperation("获取档案分类树")
	@AnonymousGetMapping(value = "getArchivesClassTree")
    public ApiResponse<Object> getArchivesClassTree(String categoryId){
        return ApiResponse.success(archivesClassService.getArchivesClassTree(categoryId));
    }
	
	@Log("编辑档案分类")
	@ApiOperation("编辑档案分类")
    @PostMapping(value = "editArchivesClass")
    public ApiResponse<Object> editArchivesClass(@Validated @RequestBody ArchivesClassDTO dto){
    	archivesClassService.edit(dto);
        // The edited entity is not returned, only a fixed success status.
        return ApiResponse.success(ResponseStatus.SUCCESS);
    }
	
	@ApiOperation("获取档案分类子集")
	@AnonymousGetMapping(value = "getSonArchivesClass")
    public ApiResponse<Object> getSonArchivesClass(String pid){
        return ApiResponse.success(archivesClassService.getSonArchivesClass(pid));
    }		
	
	@ApiOperation("删除档案分类")
    @PostMapping("/delArchivesClass")
    public ApiResponse<Object> delArchivesClass(@Validated @RequestBody List<String> classIds){
		// The JSON body must be an array of id strings, and the response passes on whatever the
		// service's delete returns.
		return ApiResponse.success(archivesClassService.delArchivesClass(classIds));
    }
	
	@ApiOperation("导出档案分类")
    @AnonymousGetMapping(value = "/download")
    @ResponseBody
    public void download(HttpServletResponse response, @RequestParam("classIds") List<String> classIds) {
        // The workbook is binary, so ExcelUtil.setResponseHeader is relied on to set the final
        // download headers.
        response.setContentType("text/html;charset=UTF-8");
        response.setCharacterEncoding("UTF-8");
        // classIds binds from repeated or comma-separated classIds query values, and each row
        // arrives as a column-to-value map.
        List<Map<String, Object>> archivesClasses = archivesClassService.downloadByIds(classIds);
        XSSFWorkbook wb = ExcelUtil.createArchivesClassExcel("档案分类",archivesClasses);
        try {
            //以流的形式下载文件。
        	ExcelUtil.setResponseHeader(response, "档案分类"+new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            OutputStream os = response.getOutputStream();
            // Writing happens after the headers are set, because headers cannot change once the
            // response output starts.
            wb.write(os);
            os.flush();
            os.close();
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure in writing is rethrown unchecked, which lets the handler keep its
            // throws-free signature and still fail the request.
            throw new IllegalStateException(e);
        }
    }
}
