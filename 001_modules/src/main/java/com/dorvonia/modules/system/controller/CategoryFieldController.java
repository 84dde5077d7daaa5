/*
 * Provides the HTTP endpoints for category fields: saving one field definition, listing fields by
 * a type code, and exporting that same list as an Excel workbook. Every endpoint hands its work to
 * CategoryFieldService. The list endpoint and the export both call findGroupType, so for a given
 * isType the exported sheet holds the same rows the list returns.
 */
package com.dorvonia.modules.system.controller;

import com.dorvonia.annotaion.rest.AnonymousGetMapping;
import com.dorvonia.annotaion.rest.AnonymousPostMapping;
import com.dorvonia.annotation.Log;
import com.dorvonia.modules.archives.domain.CategoryField;
import com.dorvonia.modules.security.common.ExcelUtil;
import com.dorvonia.modules.system.dto.FieldDTO;
import com.dorvonia.modules.system.service.CategoryFieldService;
import com.dorvonia.utils.ApiResponse;
import com.dorvonia.utils.enums.ResponseStatus;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

import lombok.RequiredArgsConstructor;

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
 * 门类字段
 */
@RestController
@Api(tags = "系统：门类字段")
@RequestMapping("/api/categoryField")
@RequiredArgsConstructor
public class CategoryFieldController {
    /**
     * Final, so Lombok's RequiredArgsConstructor adds it to the generated constructor and Spring
     * injects it there.
     */
    private final CategoryFieldService categoryFieldService;

    /**
     * 编辑门类字段
     * @param dto
     * @return
     */
    @Log("编辑门类字段")
    @ApiOperation("编辑门类字段")
    @PostMapping("editField")
    public ApiResponse<Object> editField(@Validated @RequestBody FieldDTO dto){
        //判断字段名是否重复
        String returnCode=categoryFieldService.editCategoryField(dto);
        // The service returns null when the save succeeds and a non-null code when the field name
        // is already taken, which becomes FIELD_REPEAT. On success, a DTO with no id (a new field)
        // answers SUCCESS, and one with an id answers NO_CONTENT. For example, id 5 with a null
        // return gives success with NO_CONTENT.
        return returnCode!=null?ApiResponse.error(ResponseStatus.FIELD_REPEAT):ApiResponse.success(dto.getId()==null? ResponseStatus.SUCCESS: HttpStatus.NO_CONTENT);
    }

    /**
     * 查询门类字段
     * @return
     */
    @ApiOperation("分类查询字段表")
    @GetMapping("/findGroupType")
    public ApiResponse<Object>  findGroupType(Integer isType){
        // isType is an optional query parameter, so it can reach the service as null.
        return ApiResponse.success(categoryFieldService.findGroupType(isType));
    }

    /**
     * 导出门类字段
     * @param response
     * @param isType
     */
    @ApiOperation("导出门类字段")
    @AnonymousGetMapping("/download")
    @ResponseBody
    public void download(HttpServletResponse response, @RequestParam(value = "isType") Integer isType) {
        response.setContentType("text/html;charset=UTF-8");
        response.setCharacterEncoding("UTF-8");
        List<CategoryField> categoryFields = categoryFieldService.findGroupType(isType);
        // Picks the label for the sheet and file name. 1 gives 系统字段, 2 gives 常用字段, and any other
        // value, such as 3 or 7, falls through to 电子文件字段.
        String type = isType == 1 ? "系统字段" : (isType == 2 ? "常用字段" : "电子文件字段");
        XSSFWorkbook wb = ExcelUtil.createFieldExcel("门类字段_"+type,categoryFields);//设置表名称
        OutputStream os;
        try {
            // The file name is the sheet title plus the current time to the second, so repeated
            // exports get distinct names.
            ExcelUtil.setResponseHeader(response, "门类字段_" + type + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            os = response.getOutputStream();
            // The workbook is written straight to the servlet stream, and closing that stream
            // completes the response body.
            wb.write(os);
            os.flush();
            os.close();
        } catch (Exception e) {
            e.printStackTrace();
            // After printing the stack trace, the failure is rethrown unchecked so Spring's error
            // handling sees it.
            throw new RuntimeException(e);
        }
    }
}
