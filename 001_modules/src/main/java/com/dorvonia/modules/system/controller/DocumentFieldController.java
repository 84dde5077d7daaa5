/*
 * Edits and lists document-library field definitions through DocumentFieldService and exports one
 * group of them as an Excel file under /api/documentField. editField maps the service's return
 * code to either a field-repeat error or a success status. download reads the same group listing
 * that findGroupType returns, builds an XSSFWorkbook through ExcelUtil, and streams it into the
 * servlet response.
 */
package com.dorvonia.modules.system.controller;

import com.dorvonia.annotaion.rest.AnonymousGetMapping;
import com.dorvonia.annotaion.rest.AnonymousPostMapping;
import com.dorvonia.annotation.Log;
import com.dorvonia.modules.archives.domain.DocumentField;
import com.dorvonia.modules.security.common.ExcelUtil;
import com.dorvonia.modules.system.dto.FieldDTO;
import com.dorvonia.modules.system.service.DocumentFieldService;
import com.dorvonia.utils.ApiResponse;
import com.dorvonia.utils.enums.ResponseStatus;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.springframework.http.HttpStatus;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

/**
 * 文件库字段管理
 **/
@RestController
@Api(tags = "系统：文件库字段管理")
@RequestMapping(value = "/api/documentField")
public class DocumentFieldController {

	private final DocumentFieldService documentFieldService;

	@Log(value = "编辑文件库字段")
	@ApiOperation("编辑文件库字段")
	@PostMapping(value = "editField")
	public ApiResponse<Object> editField(@Validated @RequestBody FieldDTO dto) {
		String returnCode = documentFieldService.editCategoryField(dto);
		// A non-null code from editCategoryField means a repeated field. Otherwise a DTO without
		// an id (a create) answers SUCCESS, and one with an id answers HttpStatus.NO_CONTENT, both
		// wrapped in a success response.
		return returnCode != null ? ApiResponse.error(ResponseStatus.FIELD_REPEAT) : 
			ApiResponse.success(dto.getId() == null ? ResponseStatus.SUCCESS : HttpStatus.NO_CONTENT);
	}

	@ApiOperation("分类查询字段表")
	@GetMapping(value = "/findGroupType")
	public ApiResponse<Object> findGroupType(Integer isType) {
		return ApiResponse.success(documentFieldService.findGroupType(isType));
	}
	
	@ApiOperation("导出门类字段")
    @AnonymousGetMapping("/download")
	@ResponseBody
	public void download(HttpServletResponse response,@RequestParam("isType") Integer isType) {
		response.setContentType("text/html;charset=UTF-8");
		response.setCharacterEncoding("UTF-8");
		List<DocumentField> categoryFields = documentFieldService.findGroupType(isType);
		String type = "";
		// An isType of 1 labels the sheet and file name as system fields, and 2 as common fields.
		// Every other value, such as 3 or 0, falls through to electronic-file fields.
		if(isType == 1) {
			type = "系统字段";
		}else if(isType == 2) {
			type = "常用字段";
		}else {
			type = "电子文件字段";
		}
		XSSFWorkbook wb = ExcelUtil.createDocumentFieldExcel("文件库字段_"+type, categoryFields);
		try {
			// The download name is the same title the sheet uses plus the current time formatted
			// as yyyy-MM-dd HH:mm:ss.
			ExcelUtil.setResponseHeader(response,"文件库字段_"+type+ new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		    OutputStream os = response.getOutputStream();
			wb.write(os);
			os.flush();
			os.close();	
		} catch (Exception e) {
			// Failures while setting headers or writing are printed and swallowed, so the client
			// gets no error response and may receive an empty or partial body.
			e.printStackTrace();
		}
		
	}

	/**
	 * The single service is injected here and held in a final field.
	 */
	public DocumentFieldController(final DocumentFieldService documentFieldService) {
		this.documentFieldService = documentFieldService;
	}

}
