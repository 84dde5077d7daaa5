/*
 * Provides department management over HTTP: a filtered, paged list, create or update, status
 * change, deletion, a child lookup, the full tree, and an Excel export of selected departments.
 * Each endpoint hands its work to DeptsService and wraps the result in ApiResponse. The export
 * fetches the chosen departments as maps keyed by column, builds a workbook with
 * ExcelUtil.createDeptsExcel, and streams it into the servlet response.
 */
package com.dorvonia.modules.system.controller;

import com.dorvonia.annotaion.rest.AnonymousGetMapping;
import com.dorvonia.annotaion.rest.AnonymousPostMapping;
import com.dorvonia.annotation.Log;
import com.dorvonia.modules.security.common.ExcelUtil;
import com.dorvonia.modules.system.dto.DeptsDTO;
import com.dorvonia.modules.system.service.DeptsService;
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
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

/**
 * 系统：部门管理
 */
@RestController
@Api(tags = "系统：部门管理")
@RequestMapping("/api/depts")
@RequiredArgsConstructor
public class DeptsController {
    /**
     * Final, so Lombok's RequiredArgsConstructor adds it to the generated constructor and Spring
     * injects it there.
     */
    private final DeptsService deptsService;

    /**
     * 查询部门列表
     * @param blurry
     * @param status
     * @param fondsId
     * @param fondsName
     * @param startTime
     * @param endTime
     * @param page
     * @return
     */
    @ApiOperation("部门列表")
    @GetMapping("/initDeptsList")
    public ApiResponse<Object> initDeptsList(String blurry, Integer status, String fondsId, String fondsName,
                                      String startTime, String endTime, Pageable page){
        // Every filter is optional and reaches the service as null when absent. Spring builds the
        // Pageable from the page, size and sort request parameters.
        return ApiResponse.success(deptsService.initDeptsList(blurry,status,fondsId,fondsName,startTime,endTime,page));
    }
    /**
     * 编辑部门
     * @param dto
     * @return
     */
    @Log("编辑部门")
    @ApiOperation("编辑部门")
    @PostMapping("editDepts")
    public ApiResponse<Object> editDepts(@Validated @RequestBody DeptsDTO dto){
        // edit returns nothing, so the reply is always SUCCESS unless the service throws.
        deptsService.edit(dto);
        return ApiResponse.success(ResponseStatus.SUCCESS);
    }

    /**
     * 修改部门状态
     * @param dto
     * @return
     */
    @ApiOperation("修改部门状态")
    @PostMapping("/updateDeptsStatus")
    public ApiResponse<Object> updateDeptsStatus(@Validated @RequestBody DeptsDTO dto){
        // Only id and deptsStatus are read, but @Validated still checks every constraint on
        // DeptsDTO, so other annotated fields must also pass validation.
        deptsService.updateDeptsStatus(dto.getId(),dto.getDeptsStatus());
        return ApiResponse.success(ResponseStatus.SUCCESS);
    }

    /**
     * 删除部门
     * @param deptsIds
     * @return
     */
    @ApiOperation("删除部门")
    @PostMapping("/delDepts")
    public ApiResponse<Object> delDepts(@Validated @RequestBody List<Integer> deptsIds){
        // Whatever delDepts returns is sent back as the payload.
        return ApiResponse.success(deptsService.delDepts(deptsIds));
    }

    /**
     * 根据父级部门获取子级部门
     * @param deptsId
     * @return
     */
    @ApiOperation("根据父级部门获取子级部门")
    @GetMapping("/getSonDepts")
    public ApiResponse<Object> getSonDepts(Integer deptsId){
        // deptsId is an optional query parameter and can reach the service as null.
        return ApiResponse.success(deptsService.getSonDepts(deptsId));
    }

    /**
     * 获取部门树
     * @return
     */
    @ApiOperation("获取部门树")
    @AnonymousGetMapping("/getDeptsTree")
    public ApiResponse<Object> getDeptsTree(){
        return ApiResponse.success(deptsService.getDeptsTree());
    }

    /**
     * 导出部门信息
     * @param response
     * @param deptsIds
     */
    @ApiOperation("导出部门信息")
    @AnonymousGetMapping("/download")
    @ResponseBody
    public void download(HttpServletResponse response, @RequestParam(value = "deptsIds") List<Integer> deptsIds) {
        response.setContentType("text/html;charset=UTF-8");
        response.setCharacterEncoding("UTF-8");
        // Spring binds deptsIds from repeated parameters or from one comma-separated value. For
        // example, deptsIds=1,2 becomes [1, 2].
        List<Map<String, Object>> depts = deptsService.findByIds(deptsIds);
        // Each map is one department row, keyed by column, for createDeptsExcel to lay out.
        XSSFWorkbook wb = ExcelUtil.createDeptsExcel("部门信息",depts);//设置表名称
        OutputStream os;
        try {
            // The file name is the title plus the current time to the second.
            ExcelUtil.setResponseHeader(response, "部门信息" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            os = response.getOutputStream();
            wb.write(os);
            os.flush();
            os.close();
        } catch (Exception e) {
            // Unlike the category-field export, the exception is only printed, not rethrown, so
            // the request ends without an error status.
            e.printStackTrace();
        }
    }
}
