/*
 * Exposes /api/fourTests endpoints for listing, editing and exporting FourTests entries, each
 * delegating to FourTestsService and wrapping the result in ApiResponse. Listing filters by search
 * text, isOpen and primary and secondary class IDs, with paging. Editing takes a validated JSON
 * FourTestsDTO. Export loads the selected FourTests entities by ID and streams them as an Excel
 * workbook built by ExcelUtil.
 */
package com.dorvonia.modules.system.controller;

import com.dorvonia.annotaion.rest.AnonymousGetMapping;
import com.dorvonia.annotaion.rest.AnonymousPostMapping;
import com.dorvonia.annotation.Log;
import com.dorvonia.modules.archives.domain.FourTests;
import com.dorvonia.modules.security.common.ExcelUtil;
import com.dorvonia.modules.system.dto.FourTestsDTO;
import com.dorvonia.modules.system.service.FourTestsService;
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
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

/**
* @Description: 四性检测管理
*/
@RestController
@Api(tags = "系统：四性检测管理")
@RequestMapping("/api/fourTests")
@RequiredArgsConstructor
public class FourTestsController {

    private final FourTestsService fourTestsService;

    @ApiOperation("获取四性检测列表")
    @AnonymousGetMapping("initFourTests")
    public ApiResponse<Object> initFourTests(String search, Integer isOpen, String primaryClassId, String secondaryClassId, Pageable page) {
        // isOpen is an Integer, so an absent parameter reaches the service as null; the Pageable
        // comes from the page, size and sort query parameters.
        return ApiResponse.success(fourTestsService.initFourTests(search, isOpen, primaryClassId, secondaryClassId, page));
    }

    @Log("编辑四性检测")
    @ApiOperation("编辑四性检测")
    @PostMapping("editFourTests")
    public ApiResponse<Object> editFourTests(@Validated @RequestBody FourTestsDTO dto) {
        // A fixed SUCCESS is returned once edit completes without throwing.
        fourTestsService.edit(dto);
        return ApiResponse.success(ResponseStatus.SUCCESS);
    }

    @ApiOperation("导出四性检测")
    @AnonymousGetMapping("/download")
    @ResponseBody
    public void download(HttpServletResponse response, @RequestParam("ids") List<String> ids) {
        //  设置输出编码
        response.setContentType("text/html;charset=UTF-8");
        // ids binds from repeated or comma-separated query values, so ids=a,b yields two entries;
        // UTF-8 is applied before the stream is opened so that it takes effect.
        response.setCharacterEncoding("UTF-8");
        //  查询所选四性检测
        List<FourTests> fourTests = fourTestsService.findByIds(ids);
        //  生成Excel文件
        XSSFWorkbook wb = ExcelUtil.createFourTestsExcel("四性检测", fourTests);
        try {
            // The file name joins the title with the current time as year-month-day
            // hours:minutes:seconds.
            ExcelUtil.setResponseHeader(response, "四性检测" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            OutputStream os = response.getOutputStream();
            // The whole workbook goes out in one write; flush and close then push buffered bytes
            // to the client.
            wb.write(os);
            os.flush();
            os.close();
        } catch (Exception e) {
            // Any failure is printed and the method still returns normally.
            e.printStackTrace();
        }
    }

}
