/*
 * Exposes REST endpoints under /api/fonds that pass request data to FondsService and wrap the
 * results in ApiResponse. Editing, category linking, status changes and deletion take a validated
 * JSON FondsDTO or ID list. Listing and lookup take query parameters and a Pageable. The download
 * handler fetches the chosen fonds as Fonds entities, renders them with ExcelUtil into an XSSF
 * workbook and writes it to the servlet response. The handlers share no state beyond the injected
 * service.
 */
package com.dorvonia.modules.system.controller;

import com.dorvonia.annotaion.rest.AnonymousGetMapping;
import com.dorvonia.annotaion.rest.AnonymousPostMapping;
import com.dorvonia.annotation.Log;
import com.dorvonia.modules.security.common.ExcelUtil;
import com.dorvonia.modules.system.domain.Fonds;
import com.dorvonia.modules.system.dto.FondsDTO;
import com.dorvonia.modules.system.service.FondsService;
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
* @Description: 全宗管理接口
*/

@Api(tags = "系统：全宗管理")
@RestController
@RequestMapping("/api/fonds")
@RequiredArgsConstructor
public class FondsController {

    private final FondsService fondsService;

    @Log("编辑全宗")
    @ApiOperation("编辑全宗")
    @PostMapping("editFonds")
    public ApiResponse<Object> editFonds(@Validated @RequestBody FondsDTO dto){
        // The reply is a fixed SUCCESS once edit returns without throwing.
        fondsService.edit(dto);
        return ApiResponse.success(ResponseStatus.SUCCESS);
    }

    @Log("全宗关联门类")
    @ApiOperation("全宗关联门类")
    @PostMapping("fondsCategory")
    public ApiResponse<Object> fondsCategory(@Validated @RequestBody FondsDTO dto){
        fondsService.fondsCategory(dto);
        return ApiResponse.success(ResponseStatus.SUCCESS);
    }

    @ApiOperation(value = "全宗列表")
    @GetMapping("/initFondsList")
    public ApiResponse<Object> initFondsList(String blurry, Integer status, String startTime, String endTime, Pageable page) {
        // status, startTime and endTime bind from the query string and are null when absent; any
        // parsing of the time strings is left to the service.
        return ApiResponse.success(fondsService.initFondsList(blurry, status, startTime, endTime, page));
    }

    @ApiOperation(value = "根据门类和档案id获取显示全宗")
    @AnonymousGetMapping("/initFondsByCategoryIdAndArchivesId")
    public ApiResponse<Object> initFondsByCategoryIdAndArchivesId(String categoryId, String archivesId, String search, Pageable page) {
        // Routed to initFondsByCategoryId, which receives archivesId and search alongside
        // categoryId and page.
        return ApiResponse.success(fondsService.initFondsByCategoryId(categoryId, archivesId, search,page));
    }

    @ApiOperation("获取全宗详细信息")
    @AnonymousGetMapping("/getFondsDetail")
    public ApiResponse<Object> getFondsDetail(Integer id) {
        // id binds from the query string as an Integer, so a missing id arrives as null.
        return ApiResponse.success(fondsService.getFondsDetail(id));
    }

    @ApiOperation("全部全宗")
    @AnonymousGetMapping("/getFondsAll")
    public ApiResponse<Object> getFondsAll() {
        return ApiResponse.success(fondsService.findAll());
    }

    @ApiOperation("删除全宗")
    @PostMapping("/delFonds")
    public ApiResponse<Object> delFonds(@Validated @RequestBody List<Integer> fondsIds) {
        // Unlike the other write endpoints, this returns whatever delFonds yields as the payload
        // instead of a fixed SUCCESS.
        return ApiResponse.success(fondsService.delFonds(fondsIds));
    }

    @ApiOperation("修改全宗状态")
    @PostMapping("/updateFondsStatus")
    public ApiResponse<Object> updateFondsStatus(@Validated @RequestBody FondsDTO dto) {
        // Only id and fondsStatus are read from the DTO; any other fields in the body are ignored
        // here.
        fondsService.updateFondsStatus(dto.getId(), dto.getFondsStatus());
        return ApiResponse.success(ResponseStatus.SUCCESS);
    }

    @ApiOperation("导出全宗信息")
    @AnonymousGetMapping("/download")
    @ResponseBody
    public void download(HttpServletResponse response, @RequestParam("fondsIds") List<Integer> fondsIds) {
        //  设置输出编码
        response.setContentType("text/html;charset=UTF-8");
        // UTF-8 is set before the output stream is opened, because a committed servlet response
        // ignores later encoding changes.
        response.setCharacterEncoding("UTF-8");
        //  查询所选全宗
        List<Fonds> fondsAll = fondsService.findAllByIds(fondsIds);
        //  生成Excel文件
        XSSFWorkbook wb = ExcelUtil.createFondsExcel("全宗信息", fondsAll);
        try {
            // The file name is the title plus the current time in year-month-day
            // hours:minutes:seconds form.
            ExcelUtil.setResponseHeader(response, "全宗信息" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            OutputStream os = response.getOutputStream();
            wb.write(os);
            os.flush();
            os.close();
        } catch (Exception e) {
            // Exceptions are printed and the method still returns normally.
            e.printStackTrace();
        }
    }
}
