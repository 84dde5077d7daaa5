/*
 * Exposes /api/log endpoints over the login, operation and error logs kept by LogService. Each
 * kind of log has a paged, filtered query, a clear action and an Excel export. Operation and error
 * logs share one clearLog method, told apart by a level string, and the error log also has a
 * single-entry detail query. Export handlers fetch the selected rows as maps through ID-list
 * overloads of the query methods, build a workbook with the matching ExcelUtil builder and write
 * it to the servlet response.
 */
package com.dorvonia.modules.system.controller;

import com.dorvonia.annotaion.rest.AnonymousGetMapping;
import com.dorvonia.modules.security.common.ExcelUtil;
import com.dorvonia.modules.system.service.LogService;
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
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

/**
* @Description: 系统日志接口
*/

@RestController
@Api(tags = "系统：系统日志")
@RequestMapping("/api/log")
@RequiredArgsConstructor
public class LogController {

    private final LogService logService;

    @ApiOperation("获取登录日志")
    @GetMapping("initLoginLog")
    public ApiResponse<Object> initLoginLog(String username, String det, String account, String startTime, String endTime, Pageable page) {
        // Filter strings pass through as received and are null when absent; this is the paged
        // overload of initLoginLog, while the export uses its list-of-IDs overload.
        return ApiResponse.success(logService.initLoginLog(username, det, account, startTime, endTime, page));
    }

    @ApiOperation("清空登录日志")
    @PostMapping("clearLoginLog")
    public ApiResponse<Object> clearLoginLog() {
        // Takes no filter, and success is reported once the call returns.
        logService.clearLoginLog();
        return ApiResponse.success(ResponseStatus.SUCCESS);
    }

    @ApiOperation("获取操作日志")
    @GetMapping("initLog")
    public ApiResponse<Object> initLog(String username, String det, String startTime, String endTime, Pageable page) {
        // Takes the same filters as the login query except account.
        return ApiResponse.success(logService.initLog(username, det, startTime, endTime, page));
    }

    @ApiOperation("获取报错日志")
    @GetMapping("initErrorLog")
    public ApiResponse<Object> initErrorLog(String username, String det, String method, String params, String startTime, String endTime, Pageable page) {
        // Adds method and params filters on top of username, det and the time range.
        return ApiResponse.success(logService.initErrorLog(username, det, method, params, startTime, endTime, page));
    }

    @ApiOperation("日志异常详情查询")
    @GetMapping("getErrorLogDetail")
    public ApiResponse<Object> getErrorLogDetail(Long id){
        // Error-log IDs are Long, unlike the String IDs used for login records.
        return ApiResponse.success(logService.getErrorLogDetail(id));
    }

    @ApiOperation("清空操作日志")
    @PostMapping("clearLog")
    public ApiResponse<Object> clearLog(){
        // The level string is the only thing that separates this from clearErrorLog, which passes
        // ERROR to the same service method.
        logService.clearLog("INFO");
        return ApiResponse.success(ResponseStatus.SUCCESS);
    }

    @ApiOperation("清空报错日志")
    @PostMapping("clearErrorLog")
    public ApiResponse<Object> clearErrorLog(){
        logService.clearLog("ERROR");
        return ApiResponse.success(ResponseStatus.SUCCESS);
    }

    @ApiOperation("导出登录日志")
    @AnonymousGetMapping("/downloadLoginLog")
    @ResponseBody
    public void downloadLoginLog(HttpServletResponse response, @RequestParam("ids") List<String> ids) {
        //  设置输出编码
        response.setContentType("text/html;charset=UTF-8");
        // UTF-8 is applied before the output stream is opened, because a committed response
        // ignores later encoding changes.
        response.setCharacterEncoding("UTF-8");
        //  查询所选登录信息
        List<Map<String, Object>> loginsAll = logService.initLoginLog(ids);
        //  生成Excel文件
        XSSFWorkbook wb = ExcelUtil.createLoginLogExcel("登录信息", loginsAll);
        try {
            // Login IDs are Strings; the file name joins the title with the current time in
            // year-month-day hours:minutes:seconds form.
            ExcelUtil.setResponseHeader(response, "登录信息" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            OutputStream os = response.getOutputStream();
            wb.write(os);
            os.flush();
            os.close();
        } catch (Exception e) {
            // Failures are printed and the method returns normally.
            e.printStackTrace();
        }
    }

    @ApiOperation("导出操作日志")
    @AnonymousGetMapping("/downloadLog")
    @ResponseBody
    public void downloadLog(HttpServletResponse response, @RequestParam("ids") List<Long> ids) {
        //  设置输出编码
        response.setContentType("text/html;charset=UTF-8");
        response.setCharacterEncoding("UTF-8");
        //  查询所选操作日志
        List<Map<String, Object>> logsAll = logService.initLog(ids);
        //  生成Excel文件
        XSSFWorkbook wb = ExcelUtil.createLogExcel("操作日志", logsAll);
        try {
            // Same flow as the login export, but with Long IDs, the ID-list overload of initLog
            // and createLogExcel.
            ExcelUtil.setResponseHeader(response, "操作日志" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            OutputStream os = response.getOutputStream();
            wb.write(os);
            os.flush();
            os.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @ApiOperation("导出报错日志")
    @AnonymousGetMapping("/downloadErrorLog")
    @ResponseBody
    public void downloadErrorLog(HttpServletResponse response, @RequestParam("ids") List<Long> ids) {
        //  设置输出编码
        response.setContentType("text/html;charset=UTF-8");
        response.setCharacterEncoding("UTF-8");
        //  查询所选报错日志
        List<Map<String, Object>> errorLogsAll = logService.initErrorLog(ids);
        //  生成Excel文件
        XSSFWorkbook wb = ExcelUtil.createErrorLogExcel("报错日志", errorLogsAll);
        try {
            // Differs from the operation export only in the service overload and the workbook
            // builder it uses.
            ExcelUtil.setResponseHeader(response, "报错日志" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            OutputStream os = response.getOutputStream();
            wb.write(os);
            os.flush();
            os.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
