/*
 * Exposes archive utilisation over REST: searching, the borrow car, borrowing records and returns,
 * and research projects with their source material, online documents and attachments. Every
 * handler delegates to the single injected ArchivesUtilizeService. The controller itself only
 * resolves the current username through SecurityUtils, fills in default filter lists, and for the
 * two exports turns service rows into an Excel workbook written straight to the HTTP response.
 * Most read handlers wrap the service result in ApiResponse.success. The research edit, change and
 * delete handlers return the service's own ApiResponse, so the service decides the outcome.
 */
package com.dorvonia.modules.archives.controller;

import com.dorvonia.annotaion.rest.AnonymousGetMapping;
import com.dorvonia.modules.archives.service.ArchivesUtilizeService;
import com.dorvonia.modules.archives.service.dto.DelResearchSourceDTO;
import com.dorvonia.modules.archives.service.dto.ResearchDTO;
import com.dorvonia.modules.archives.service.dto.ResearchOnlineDTO;
import com.dorvonia.modules.archives.service.dto.ResearchSourceDTO;
import com.dorvonia.modules.archives.service.dto.ResearchSourceDetailsDTO;
import com.dorvonia.utils.ApiResponse;
import com.dorvonia.utils.ExcelUtil;
import com.dorvonia.utils.SecurityUtils;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

import lombok.AllArgsConstructor;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.springframework.data.domain.Pageable;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

/**
 * Lombok's AllArgsConstructor generates the constructor Spring uses to inject the one final field,
 * so adding another final field adds another constructor argument that must resolve to a bean.
 */
@RestController
@Api(tags = "档案利用")
@RequestMapping(value="/api/archivesUtilize")
@AllArgsConstructor
public class ArchivesUtilizeController {

    private final ArchivesUtilizeService archivesUtilizeService;

    @ApiOperation("档案检索初始化全宗")
    @GetMapping(value = "/initSearchFonds")
    public ApiResponse<Object> initSearchFonds(String search){
        // The username comes from the security context, not the request, so the service can scope
        // the fonds to this user; search is passed through unchanged as an optional filter.
        String username = SecurityUtils.getCurrentUsername();
        return ApiResponse.success(archivesUtilizeService.findAuthFondsAll(username, search));
    }

    @ApiOperation("档案检索初始化门类")
    @GetMapping(value = "/initSearchCategory")
    public ApiResponse<Object> initSearchCategory(String search){
        // Same pattern as initSearchFonds, applied to categories.
        String username = SecurityUtils.getCurrentUsername();
        return ApiResponse.success(archivesUtilizeService.findAuthCategoryAll(username, search));
    }

    @ApiOperation("档案检索初始化档案分类")
    @GetMapping(value = "/initSearchArchiveCtgNo")
    public ApiResponse<Object> initSearchArchiveCtgNo(@RequestParam("categoryIds") List<String> categoryIds, @RequestParam("search") String search){
        String username = SecurityUtils.getCurrentUsername();
        // A null or empty category list is replaced by the service's category ids for this user,
        // so a request without categories is answered from the user's own categories.
        if (categoryIds == null || categoryIds.size() == 0){
            categoryIds = archivesUtilizeService.findCheckCategoryIds(username);
        }
        return ApiResponse.success(archivesUtilizeService.findAuthArchiveCtgNoAll(categoryIds, search));
    }

    @ApiOperation("档案检索")
    @GetMapping(value = "/search")
    public ApiResponse<Object> search(@RequestParam("keywords") String keywords, @RequestParam(value = "categoryLevel", required = false) List<Integer> categoryLevel,
                                       @RequestParam("searchFondsId") String searchFondsId, @RequestParam(value = "fondsNos", required = false) List<Integer> fondsNos,
                                       @RequestParam(value = "categoryIds", required = false) List<String> categoryIds, @RequestParam(value = "archiveCtgNos", required = false) List<String> archiveCtgNos, Pageable page){
        String username = SecurityUtils.getCurrentUsername();
        // Each optional filter falls back on its own; a missing categoryLevel becomes the fixed
        // list 1, 2, 3, 4.
        if (categoryLevel == null || categoryLevel.size() == 0){
            categoryLevel = new ArrayList<>();
            categoryLevel.add(1);categoryLevel.add(2);categoryLevel.add(3);categoryLevel.add(4);
        }
        // Missing fonds numbers are taken from the service's list for the current user.
        if (fondsNos == null || fondsNos.size() == 0){
            fondsNos = archivesUtilizeService.findCheckFondsIds(username);
        }
        // Category ids must be resolved before archiveCtgNos, because the archive classification
        // default below is derived from them. Example: with neither parameter sent, categoryIds
        // becomes findCheckCategoryIds(username), and archiveCtgNos then becomes
        // findCheckArchiveCtgNos of that same list. Sending categoryIds alone narrows the default
        // classifications to those categories.
        if (categoryIds == null || categoryIds.size() == 0){
            categoryIds = archivesUtilizeService.findCheckCategoryIds(username);
        }
        if (archiveCtgNos == null || archiveCtgNos.size() == 0){
            archiveCtgNos = archivesUtilizeService.findCheckArchiveCtgNos(categoryIds);
        }
        // keywords and searchFondsId are required request parameters and pass through unchanged.
        // page is bound by Spring from the page, size and sort parameters.
        return ApiResponse.success(archivesUtilizeService.search(keywords, categoryLevel, searchFondsId, fondsNos, categoryIds, archiveCtgNos, page));
    }

    @ApiOperation("档案高级检索")
    @GetMapping(value = "/seniorSearch")
    public ApiResponse<Object> seniorSearch(String condition, @RequestParam(value = "categoryLevel", required = false) List<Integer> categoryLevel,
                                      @RequestParam(value = "fondsNos", required = false) List<Integer> fondsNos, @RequestParam(value = "categoryIds", required = false) List<String> categoryIds,
                                      @RequestParam(value = "archiveCtgNos", required = false) List<String> archiveCtgNos, Pageable page){
        String username = SecurityUtils.getCurrentUsername();
        if (categoryLevel == null || categoryLevel.size() == 0){
            categoryLevel = new ArrayList<>();
            categoryLevel.add(1);categoryLevel.add(2);categoryLevel.add(3);categoryLevel.add(4);
        }
        if (fondsNos == null || fondsNos.size() == 0){
            fondsNos = archivesUtilizeService.findCheckFondsIds(username);
        }
        if (categoryIds == null || categoryIds.size() == 0){
            categoryIds = archivesUtilizeService.findCheckCategoryIds(username);
        }
        // As in search, this default depends on categoryIds having been filled in by the previous
        // step.
        if (archiveCtgNos == null || archiveCtgNos.size() == 0){
            archiveCtgNos = archivesUtilizeService.findCheckArchiveCtgNos(categoryIds);
        }
        return ApiResponse.success(archivesUtilizeService.seniorSearch(condition, categoryLevel, fondsNos, categoryIds, archiveCtgNos, page));
    }

    @ApiOperation("档案检索历史")
    @GetMapping(value = "/searchHistory")
    public ApiResponse<Object> searchHistory(Integer pagesize){
        String username = SecurityUtils.getCurrentUsername();
        return ApiResponse.success(archivesUtilizeService.searchHistory(username, pagesize));
    }

    @ApiOperation("初始化借阅车")
    @GetMapping(value = "/initborrowCar")
    public ApiResponse<Object> initborrowCar(String search, Pageable page){
        String username = SecurityUtils.getCurrentUsername();
        // Listing the borrow car uses the current username, whereas adding and deleting below pass
        // only ids to the service.
        return ApiResponse.success(archivesUtilizeService.initborrowCar(username, search, page));
    }

    @ApiOperation("添加档案至借阅车")
    @PostMapping(value = "/addBorrowCar")
    public ApiResponse<Object> addBorrowCar(@Validated @RequestBody ResearchSourceDetailsDTO dto){
        // Only the archives id is taken from the validated DTO; no username is passed from here.
        return ApiResponse.success(archivesUtilizeService.addBorrowCar(dto.getArchivesId()));
    }

    @ApiOperation("删除借阅车中的档案")
    @PostMapping(value = "/delBorrowCar")
    public ApiResponse<Object> delBorrowCar(@Validated @RequestBody DelResearchSourceDTO dto){
        // The same DelResearchSourceDTO id list is reused for returns and for every research
        // deletion below.
        return ApiResponse.success(archivesUtilizeService.delBorrowCar(dto.getIds()));
    }

    @ApiOperation("我的利用")
    @GetMapping(value = "/myUtilize")
    public ApiResponse<Object> myUtilize(String search, String startTime, String endTime, Integer status, Boolean isEntity, Pageable page){
        String username = SecurityUtils.getCurrentUsername();
        // All filters are optional and passed as given, with start and end times as raw strings;
        // parsing them and the meaning of status and isEntity are left to the service.
        return ApiResponse.success(archivesUtilizeService.myUtilize(username, search, startTime, endTime, status, isEntity, page));
    }

    @ApiOperation("档案归还")
    @PostMapping(value = "/archivesReturn")
    public ApiResponse<Object> archivesReturn(@Validated @RequestBody DelResearchSourceDTO dto){
        // Returns are made by record id only, without the current username.
        return ApiResponse.success(archivesUtilizeService.archivesReturn(dto.getIds()));
    }

    @ApiOperation("初始化利用记录")
    @GetMapping(value = "/initborrowLog")
    public ApiResponse<Object> initborrowLog(String createBy, String borrowReason, Integer isExpire, String startTime, String endTime, Pageable page){
        String username = SecurityUtils.getCurrentUsername();
        // The service receives both the viewer's username and a separate createBy filter.
        return ApiResponse.success(archivesUtilizeService.initborrowLog(username, createBy, borrowReason, isExpire, startTime, endTime, page));
    }

    /**
     * The research read endpoints use AnonymousGetMapping instead of GetMapping and do not look up
     * the current user.
     */
    @ApiOperation("档案编研列表")
    @AnonymousGetMapping(value = "/initResearchList")
    public ApiResponse<Object> initResearchList(String search, String participants, String startTime, String endTime, Pageable page){
        return ApiResponse.success(archivesUtilizeService.initResearchList(search, participants, startTime, endTime, page));
    }

    @ApiOperation("编辑档案编研")
    @PostMapping(value = "/editResearch")
    public ApiResponse<Object> editResearch(@Validated @RequestBody ResearchDTO dto){
        // Returned as-is, so any failure reported by the service reaches the client unchanged.
        return archivesUtilizeService.editResearch(dto);
    }

    @ApiOperation("档案编研详情")
    @AnonymousGetMapping(value = "/initResearchDetails")
    public ApiResponse<Object> initResearchDetails(String researchId){
        return ApiResponse.success(archivesUtilizeService.initResearchDetails(researchId));
    }

    @ApiOperation("档案编研素材收集列表")
    @AnonymousGetMapping(value = "/initResearchSourceList")
    public ApiResponse<Object> initResearchSourceList(String researchId, Pageable page){
        return ApiResponse.success(archivesUtilizeService.initResearchSourceList(researchId, page));
    }

    @ApiOperation("编辑档案编研素材收集")
    @PostMapping(value = "/addResearchSource")
    public ApiResponse<Object> addResearchSource(@Validated @RequestBody ResearchSourceDTO dto){
        // Like editResearch, the service builds the response itself.
        return archivesUtilizeService.addResearchSource(dto);
    }

    @ApiOperation("档案编研素材删除")
    @PostMapping(value = "/deleteResearchSource")
    public ApiResponse<Object> deleteResearchSource(@Validated @RequestBody DelResearchSourceDTO dto){
        return archivesUtilizeService.deleteResearchSource(dto);
    }

    @ApiOperation("导出档案编研素材")
    @AnonymousGetMapping(value = "/exportResearchSource")
    public void exportResearchSource(HttpServletResponse response, @RequestParam("researchId") String researchId, @RequestParam("sourceIds") List<String> sourceIds) {
        // titles holds five headers but mark holds only four row keys. The leading sequence-number
        // header has no key, so ExcelUtil.createUnifyExcel decides how headers line up with
        // columns.
        List<String> titles = new ArrayList<>();
        titles.add("序号");titles.add("档号");titles.add("题名");titles.add("操作人");titles.add("加入时间");
        List<String> mark = new ArrayList<>();
        mark.add("archiveNo");mark.add("maintitle");mark.add("createBy");mark.add("createTime");
        // The rows are fetched and the workbook is built before the try block. A failure in the
        // service or in createUnifyExcel therefore propagates to Spring, while failures during
        // writing are only printed.
        XSSFWorkbook wb = ExcelUtil.createUnifyExcel("档案编研素材", mark.toArray(String[]::new), titles.toArray(new String[titles.size()]), archivesUtilizeService.exportResearchSource(researchId, sourceIds));
        try {
            // Headers have to be set before the output stream is obtained and written, since they
            // cannot change once the body is committed.
            ExcelUtil.setResponseHeader(response, "档案编研素材");
            OutputStream os = response.getOutputStream();
            wb.write(os);
            // Flushing and then closing pushes the whole workbook to the client. If an exception
            // occurs midway, the method still returns normally with whatever was already written.
            os.flush();
            os.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @ApiOperation("档案编研在线编研列表")
    @AnonymousGetMapping(value = "/initResearchOnlineList")
    public ApiResponse<Object> initResearchOnlineList(String researchId, Pageable page){
        // Paged listing of the online documents under one research id.
        return ApiResponse.success(archivesUtilizeService.initResearchOnlineList(researchId, page));
    }

    @ApiOperation("档案编研在线编研详情")
    @AnonymousGetMapping(value = "/initResearchOnlineDetails")
    public ApiResponse<Object> initResearchOnlineDetails(String researchOnlineId){
        // Looks up a single online document by its own id, not by the research id.
        return ApiResponse.success(archivesUtilizeService.initResearchOnlineDetails(researchOnlineId));
    }

    @ApiOperation("编辑档案编研在线编研")
    @PostMapping(value = "/editResearchOnline")
    public ApiResponse<Object> editResearchOnline(@Validated @RequestBody ResearchOnlineDTO dto){
        // The service's ApiResponse is returned directly, as with the other research edits.
        return archivesUtilizeService.editResearchOnline(dto);
    }

    @ApiOperation("更改在线编研状态")
    @PostMapping(value = "/changeResearchOnlineState")
    public ApiResponse<Object> changeResearchOnlineState(@Validated @RequestBody ResearchOnlineDTO dto){
        // Reuses ResearchOnlineDTO; which of its fields carry the new state is decided by the
        // service.
        return archivesUtilizeService.changeResearchOnlineState(dto);
    }

    @ApiOperation(value = "上传在线编研附件")
    @PostMapping(value = "/uploadFile", consumes = "multipart/*", headers = "content-type=multipart/form-data")
    public ApiResponse<Object> uploadFile(@ApiParam(value = "文件流",required = true, allowMultiple = true)@RequestParam("file") MultipartFile file,
                                @ApiParam(value = "编研id，必填")@RequestParam(required = false)@Validated String researchId,
                                @ApiParam(value = "在线编研id，必填")@RequestParam(required = false)@Validated String researchOnlineId) {
        // Both ids are optional at binding and are passed on, possibly null, together with the
        // current username. The catch rethrows any Throwable unchanged, so errors reach Spring
        // exactly as they would without it.
        try {
            String username = SecurityUtils.getCurrentUsername();
            return archivesUtilizeService.uploadFile(file, username, researchId, researchOnlineId);
        } catch (Throwable t) {
            throw t;
        }
    }

    @ApiOperation("初始化在线编研附件")
    @AnonymousGetMapping(value = "/initResearchOnlineFileList")
    public ApiResponse<Object> initResearchOnlineFileList(String researchOnlineId, Pageable page){
        // Attachments are listed per online document id.
        return ApiResponse.success(archivesUtilizeService.initResearchOnlineFileList(researchOnlineId, page));
    }

    @ApiOperation("删除在线编研文件")
    @PostMapping(value = "/deleteResearchOnlineFile")
    public ApiResponse<Object> deleteResearchOnlineFile(@Validated @RequestBody DelResearchSourceDTO dto){
        // Attachment deletion uses the same id DTO as source and online document deletion.
        return archivesUtilizeService.deleteResearchOnlineFile(dto);
    }

    @ApiOperation("删除在线编研")
    @PostMapping(value = "/deleteResearchOnline")
    public ApiResponse<Object> deleteResearchOnline(@Validated @RequestBody DelResearchSourceDTO dto){
        // Deletes online documents by the ids in the DTO; the service reports the result.
        return archivesUtilizeService.deleteResearchOnline(dto);
    }

    @ApiOperation("导出档案在线编研")
    @AnonymousGetMapping(value = "/exportResearchOnline")
    public void exportResearchOnline(HttpServletResponse response, @RequestParam("researchId") String researchId, @RequestParam("onlineIds") List<String> onlineIds) {
        List<String> titles = new ArrayList<>();
        // Same layout as exportResearchSource: five headers and four row keys, with the sequence
        // number first.
        titles.add("序号");titles.add("文档名称");titles.add("创建人");titles.add("创建时间");titles.add("状态");
        List<String> mark = new ArrayList<>();
        mark.add("title");mark.add("createBy");mark.add("createTime");mark.add("status");
        // As in exportResearchSource, the rows and the workbook are built before the try, so only
        // write failures are caught and printed.
        XSSFWorkbook wb = ExcelUtil.createUnifyExcel("档案在线编研", mark.toArray(String[]::new), titles.toArray(new String[titles.size()]), archivesUtilizeService.exportResearchOnline(researchId, onlineIds));
        try {
            ExcelUtil.setResponseHeader(response, "档案在线编研");
            OutputStream os = response.getOutputStream();
            wb.write(os);
            os.flush();
            os.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @ApiOperation("删除编研")
    @PostMapping(value = "/deleteResearch")
    public ApiResponse<Object> deleteResearch(@Validated @RequestBody DelResearchSourceDTO dto){
        // Deletes research entries by the ids in the DTO and, like the other research deletions,
        // returns the service's response directly.
        return archivesUtilizeService.deleteResearch(dto);
    }

}
