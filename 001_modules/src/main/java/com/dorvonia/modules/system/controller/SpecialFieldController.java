/*
 * Serves /api/specialField endpoints that edit field definitions, list them by field type and
 * export them as an xlsx workbook. findGroupType feeds both the listing and the download, so an
 * export for a given isType holds the same rows as the listing for it. Editing goes through
 * editSpecialField, whose return value alone signals a duplicate.
 */
package com.dorvonia.modules.system.controller;

import com.dorvonia.annotaion.rest.AnonymousGetMapping;
import com.dorvonia.annotaion.rest.AnonymousPostMapping;
import com.dorvonia.annotation.Log;
import com.dorvonia.modules.security.common.ExcelUtil;
import com.dorvonia.modules.system.domain.SpecialField;
import com.dorvonia.modules.system.dto.FieldDTO;
import com.dorvonia.modules.system.service.SpecialFieldService;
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
 * 系统：专题库字段管理
 */
@RestController
@Api(tags = "系统：专题库字段管理")
@RequestMapping("/api/specialField")
public class SpecialFieldController {

    private final SpecialFieldService specialFieldService;

    @Log("编辑门类字段")
    @ApiOperation("编辑门类字段")
    @PostMapping("editField")
    public ApiResponse<Object> editField(@Validated @RequestBody FieldDTO dto){
        // A non-null return from the service means a duplicate, and null means the save went
        // through. A duplicate gives a FIELD_REPEAT error. A DTO without an id (a create) gives
        // SUCCESS, and one with an id (an update) gives HttpStatus.NO_CONTENT.
        String returnCode = specialFieldService.editSpecialField(dto);
        return returnCode != null ? ApiResponse.error(ResponseStatus.FIELD_REPEAT) : ApiResponse.success(dto.getId() == null ? ResponseStatus.SUCCESS : HttpStatus.NO_CONTENT);
    }

    /**
     * 分类查询字段表返回字段值列表
     * @param isType 字段类型（1：系统字段，2：常用字段，3：电子文件字段）
     * @return 字段信息
     */
    @ApiOperation("分类查询字段表")
    @GetMapping("/findGroupType")
    public ApiResponse<Object> findGroupType(Integer isType) {
        // isType selects the group: 1 for system fields, 2 for common fields, 3 for electronic
        // file fields.
        return ApiResponse.success(specialFieldService.findGroupType(isType));
    }

    /**
     * 导出门类字段
     *
     * @param response
     * @param isType 字段类型
     */
    @ApiOperation("导出门类字段")
    @AnonymousGetMapping("/download")
    @ResponseBody
    public void download(HttpServletResponse response, @RequestParam("isType")Integer isType) {
        // 设置响应内容和编码格式
        response.setContentType("text/html;charset=UTF-8");
        response.setCharacterEncoding("UTF-8");
        List<SpecialField> categoryFields = specialFieldService.findGroupType(isType);
        // 1 and 2 map to their labels, and any other value, such as 3 or 5, gets the electronic
        // file label. For example, isType=2 names both the sheet and the file "门类字段_常用字段".
        String type = isType == 1 ? "系统字段" : isType == 2 ? "常用字段" : "电子文件字段";
        XSSFWorkbook wb = ExcelUtil.createSpecialFieldExcel("门类字段_"+type,categoryFields);
        // 响应到客户端
        try {
            // The file name is the sheet label plus a timestamp to the second. Headers are set
            // before any bytes are written to the output stream.
            ExcelUtil.setResponseHeader(response, "门类字段_"+type + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            OutputStream os = response.getOutputStream();
            wb.write(os);
            os.flush();
            os.close();
        } catch (Exception e) {
            // Exceptions here are printed and not rethrown, so the handler returns normally,
            // whereas the user export rethrows a BaseException.
            e.printStackTrace();
        }
    }

    public SpecialFieldController(final SpecialFieldService specialFieldService) { this.specialFieldService = specialFieldService; }
}
