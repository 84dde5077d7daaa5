/*
 * Provides dictionary endpoints: a maintenance check that RSA-decrypts a submitted code and
 * compares it with a fixed value, create or update, a paged list, child lookup by parent id,
 * deletion, tree views, and Excel export. Apart from the maintenance check, every endpoint hands
 * its work to DictionaryService. The export fetches the chosen entries by id, builds a workbook
 * with ExcelUtil.createDictionaryExcel, and streams it into the servlet response.
 */
package com.dorvonia.modules.system.controller;

import com.dorvonia.annotaion.rest.AnonymousGetMapping;
import com.dorvonia.annotaion.rest.AnonymousPostMapping;
import com.dorvonia.annotation.Log;
import com.dorvonia.config.RsaProperties;
import com.dorvonia.modules.archives.domain.Dictionary;
import com.dorvonia.modules.security.common.ExcelUtil;
import com.dorvonia.modules.system.dto.DictionaryDTO;
import com.dorvonia.modules.system.service.DictionaryService;
import com.dorvonia.utils.ApiResponse;
import com.dorvonia.utils.RsaUtils;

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
 * 系统：字典管理
 */
@RestController
@Api(tags = "系统：字典管理")
@RequestMapping("/api/dictionary")
@RequiredArgsConstructor
public class DictionaryController {
    /**
     * Final, so Lombok's RequiredArgsConstructor adds it to the generated constructor and Spring
     * injects it there.
     */
    private final DictionaryService dictionaryService;
    /**
     * 维护验证
     */
    @ApiOperation("维护验证")
    @AnonymousGetMapping("maintenanceVerification")
    public ApiResponse<Object> maintenanceVerification(String code){
        // Starts false, so any failure leaves the answer as not verified. The reply is always
        // success, so callers must read the boolean payload rather than the status.
        boolean isVerify = false;
        try {
            // The code must be encrypted with the public key that matches
            // RsaProperties.privateKey. Malformed input or a key mismatch throws and lands in the
            // catch.
            String decryptPass = RsaUtils.decryptByPrivateKey(RsaProperties.privateKey, code);
            // The comparison is called on the constant, so a null decryption result yields false
            // instead of an exception.
            isVerify = "<MAINTENANCE_CODE>".equals(decryptPass);
        } catch (Exception e) {
            isVerify = false;
            e.printStackTrace();
        }

        return ApiResponse.success(isVerify);
    }

    /**
     * 编辑字典
     * @param dto
     * @return
     */
    @Log("编辑字典")
    @ApiOperation("编辑字典")
    @PostMapping("editDictionary")
    public ApiResponse<Object> editDictionary(@Validated @RequestBody DictionaryDTO dto){
        // The service builds the ApiResponse itself, so its status and message pass through
        // unchanged.
        return dictionaryService.edit(dto);

    }

    /**
     * 字典列表
     * @param blurry
     * @param page
     * @return
     */
    @ApiOperation("初始化字典列表")
    @AnonymousGetMapping("initDictionaryList")
    public ApiResponse<Object> initDictionaryList(String blurry, Pageable page){
        // blurry is an optional search term. Spring builds the Pageable from the page, size and
        // sort request parameters.
        return ApiResponse.success(dictionaryService.initDictionaryList(blurry,page));
    }

    /**
     * 根据父id查询子集
     * @param pid
     * @return
     */
    @ApiOperation("根据父id查询子集")
    @AnonymousGetMapping("getSonDictionaryList")
    public ApiResponse<Object> getSonDictionaryList(String pid){
        // pid is an optional query parameter and can reach the service as null.
        return ApiResponse.success(dictionaryService.getSonDictionaryList(pid));
    }

    /**
     * 删除字段
     * @param dictionaryIds
     * @return
     */
    @ApiOperation("删除字段")
    @PostMapping("/delDictionary")
    public ApiResponse<Object> delDictionary(@Validated @RequestBody List<String> dictionaryIds){
        // Whatever delDictionary returns is sent back as the payload.
        return ApiResponse.success(dictionaryService.delDictionary(dictionaryIds));
    }

    /**
     * 初始化字典树
     * @return
     */
    @ApiOperation("初始化字典树")
    @AnonymousGetMapping("initDictionaryTree")
    public ApiResponse<Object> initDictionaryTree(){
        return ApiResponse.success(dictionaryService.initDictionaryTree());
    }

    /**
     * 快速筛选
     * @param categoryId
     * @return
     */
    @ApiOperation("快速筛选")
    @AnonymousGetMapping("getDictionaryTreeByCategoryId")
    public ApiResponse<Object> getDictionaryTreeByCategoryId(String categoryId){
        // Builds the dictionary tree used for quick filtering within the given category.
        return ApiResponse.success(dictionaryService.getDictionaryTreeByCategoryId(categoryId));
    }

    /**
     * 导出字典信息
     * @param response
     * @param dictionaryIds
     */
    @ApiOperation("导出字典信息")
    @AnonymousGetMapping("/download")
    @ResponseBody
    public void download(HttpServletResponse response, @RequestParam(value = "dictionaryIds") List<String> dictionaryIds) {
        response.setContentType("text/html;charset=UTF-8");
        response.setCharacterEncoding("UTF-8");
        // Spring binds dictionaryIds from repeated parameters or from one comma-separated value.
        List<Dictionary> dictionaryAll = dictionaryService.findAllByIds(dictionaryIds);
        XSSFWorkbook wb = ExcelUtil.createDictionaryExcel("字典信息",dictionaryAll);//设置表名称
        OutputStream os;
        try {
            // The file name is the title plus the current time to the second.
            ExcelUtil.setResponseHeader(response, "字典信息" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            os = response.getOutputStream();
            wb.write(os);
            os.flush();
            os.close();
        } catch (Exception e) {
            // The exception is only printed, not rethrown, so the request ends without an error
            // status.
            e.printStackTrace();
        }
    }
}
