/*
 * Exposes category (门类) operations through DocumentService and field-dictionary operations through
 * DocumentDictionaryService as REST handlers under /api/document. Most handlers validate little or
 * nothing, make one service call, and wrap either the service result or a SUCCESS status in
 * ApiResponse. Rejected input surfaces in two ways: delete returns ApiResponse.error with code
 * 500, while the other checking handlers throw BaseException. Apart from the two services, set
 * once in the constructor, the controller holds no state. initDocumentFieldByPid is the one
 * handler that chains calls: it resolves a child category id and then lists that child's fields.
 */
package com.dorvonia.modules.system.controller;

import com.dorvonia.annotaion.rest.AnonymousGetMapping;
import com.dorvonia.annotation.Log;
import com.dorvonia.exception.BaseException;
import com.dorvonia.modules.system.dto.ArchivesDictionaryFastDTO;
import com.dorvonia.modules.system.dto.ArchivesDisplaySmallDTO;
import com.dorvonia.modules.system.dto.ArchivesNoSettingDTO;
import com.dorvonia.modules.system.dto.DocumentDTO;
import com.dorvonia.modules.system.dto.DocumentDictionaryDTO;
import com.dorvonia.modules.system.service.DocumentDictionaryService;
import com.dorvonia.modules.system.service.DocumentService;
import com.dorvonia.utils.ApiResponse;
import com.dorvonia.utils.StringUtils;
import com.dorvonia.utils.enums.ResponseStatus;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 文件库管理
 **/
@RestController
@Api(tags = "系统：文件库管理")
@RequestMapping(value = "/api/document")
public class DocumentController {

    /**
     * Handles category-level work: editing, tree building, child lookup, sorting and deletion.
     */
    private final DocumentService documentService;

    /**
     * Handles per-category field definitions: creation, update, uniqueness checks, display and
     * sort settings.
     */
    private final DocumentDictionaryService documentDictionaryService;

    @Log(value = "编辑文件库字段")
    @ApiOperation("编辑文件库字段")
    @PostMapping(value = "editDocument")
    public ApiResponse<Object> editDocument(@Validated @RequestBody DocumentDTO dto) {
        // The DTO passes bean validation first; any exception thrown by the service propagates
        // unchanged.
        documentService.editDocument(dto);
        return ApiResponse.success(ResponseStatus.SUCCESS);
    }

    @ApiOperation("获取门类树状菜单")
    @AnonymousGetMapping("menu")
    public ApiResponse<Object> getMenuTree() {
        return ApiResponse.success(documentService.buildTree());
    }

    @ApiOperation("获取门类下的子门类")
    @GetMapping("getChildren")
    public ApiResponse<Object> getChildren(String  documentId) {
        return ApiResponse.success(documentService.getChildren(documentId));
    }

    @ApiOperation("获取预归档库菜单")
    @AnonymousGetMapping("menu_perpare")
    public ApiResponse<Object> getMenuTreePerpare(String roleIds, Integer fondsId) {
        // roleIds is a comma-separated string, so "1,2,5" becomes [1, 2, 5]. A null roleIds throws
        // NullPointerException. A blank or non-numeric piece, as in "1,,2" where split yields an
        // empty string, throws NumberFormatException before the service is reached.
        List<Integer> rs = Arrays.stream(roleIds.split(",")).map(Integer::new).collect(Collectors.toList());
        return ApiResponse.success(documentService.getMenuTreePerpare(rs, fondsId));
    }

    @ApiOperation("删除门类")
    @DeleteMapping("delete")
    public ApiResponse<Object> delete(@RequestParam String id) {
        // An empty id returns an error response at once, without calling the service.
        if (!StringUtils.isEmpty(id)) {
            // A false result means the service refused the deletion, and the handler reports that
            // the category still holds archive records.
            boolean isok = documentService.delete(id);
            if (isok) {
                return ApiResponse.success(ResponseStatus.SUCCESS);
            } else {
                return ApiResponse.error(500, "该门类存在档案信息，不可删除");
            }
        } else {
            return ApiResponse.error(500, "id异常");
        }
    }

    @ApiOperation("修改门类菜单排序")
    @PutMapping("sort")
    public ApiResponse<Object> dicTypeSort(@Validated @RequestBody Set<DocumentDTO> dto) {
        // Because the body is a Set, entries equal under DocumentDTO's equals collapse into one
        // before updateSort sees them.
        documentService.updateSort(dto);
        return ApiResponse.success(ResponseStatus.SUCCESS);
    }

    @ApiOperation("根据门类id获取门类字段")
    @GetMapping("initDocumentField")
    public ApiResponse<Object> initDocumentField(String documentId, Integer isType) {
        return ApiResponse.success(documentDictionaryService.initDocumentField(documentId, isType));
    }


    @ApiOperation("门类字段管理")
    @GetMapping("documentFieldManage")
    public ApiResponse<Object> documentFieldManage(String documentId) {
        return ApiResponse.success(documentDictionaryService.documentFieldManage(documentId));
    }

    @ApiOperation("根据父级门类id获取门类字段")
    @GetMapping("initDocumentFieldByPid")
    public ApiResponse<Object> initDocumentFieldByPid(String documentId) {
        // The parent id is first mapped to a child category id, so the returned fields describe
        // that child rather than the category that was passed in.
        String sonDocumentId = documentService.findSonIdByDocumentId(documentId);
        return ApiResponse.success(documentDictionaryService.documentFieldManage(sonDocumentId));
    }

    @ApiOperation("编辑门类字段")
    @PostMapping("editDocumentDictionary")
    public ApiResponse<Object> editDocumentDictionary(@RequestBody DocumentDictionaryDTO dto) {
        // Both the display name and the field identifier must be non-empty before any other check
        // runs.
        if (StringUtils.isEmpty(dto.getFieldCnName())
                || StringUtils.isEmpty(dto.getFieldName())
        ) {
            throw new BaseException("字段名字不能为空");
        }
        if(StringUtils.isEmpty(dto.getIsDataTypeDetails())){
            throw new BaseException("数据类型不能为空");
        }
        // A missing dictionary reference, one with an empty id, and one whose id is the literal
        // string "null" are all normalised to no dictionary before saving.
        if (dto.getDictionaryId() == null
                || StringUtils.isEmpty(dto.getDictionaryId().getId())
                || dto.getDictionaryId().getId().equals("null")
        ) {
            dto.setDictionaryId(null);
        }
        // Without an id the field is created directly; the two uniqueness checks below run only on
        // the update path.
        if (StringUtils.isEmpty(dto.getId())) {
            documentDictionaryService.create(dto);
        } else {
            // The boolean is read the opposite way its name suggests: a false result rejects the
            // update as a repeated identifier. The field's own id is passed along with the
            // category id and identifier.
            boolean isFieldRepeat = documentDictionaryService.isFieldRepeat(dto.getDocumentId(), dto.getFieldName(),
                 dto.getId());
            if (!isFieldRepeat){
                throw new BaseException("字段标识不能重复");
            }
            // The same convention applies to the display name: a false result rejects the update
            // as a repeated name.
            boolean isFieldCnRepeat = documentDictionaryService.isFieldCnRepeat(dto.getDocumentId(), dto.getFieldCnName(),
                    dto.getId());

            if(!isFieldCnRepeat){
            	throw new BaseException("字段名称不能重复");
            }
            
            // The update is reached only after both uniqueness checks have passed.
            documentDictionaryService.update(dto);
        }
        return ApiResponse.success(ResponseStatus.SUCCESS);
    }

    @ApiOperation("删除门类类型菜单")
    @DeleteMapping("deleteDocumentDictionary")
    public ApiResponse<Object> deleteDocumentDictionary(@RequestParam String id) {
        // Unlike delete, an empty id here throws BaseException instead of returning an error
        // response.
        if (!StringUtils.isEmpty(id)) {
            documentDictionaryService.delete(id);
            return ApiResponse.success(ResponseStatus.SUCCESS);
        } else {
            throw new BaseException("id不能为空");
        }
    }

    @ApiOperation("门类字段快速设置")
    @PostMapping("editFast")
    public ApiResponse<Object> editFast(@RequestBody List<ArchivesDictionaryFastDTO> dto) {
        // The whole list is forwarded with no emptiness check.
        documentDictionaryService.editFast(dto);
        return ApiResponse.success(ResponseStatus.SUCCESS);
    }

    @ApiOperation("新增规则字段")
    @PostMapping("createSetting")
    public ApiResponse<Object> createSetting(@RequestBody Set<ArchivesNoSettingDTO> archivesNoSettingDTOS) {
        // An empty set is rejected. Otherwise each entry sets isDisplayFormat to true on its
        // dictionary field, with one service call per entry and no batching.
        if (archivesNoSettingDTOS.size() != 0) {
            archivesNoSettingDTOS.forEach(item -> {
                documentDictionaryService.updateIsDisplayFormat(item.getDictionaryId(), true);
            });
            return ApiResponse.success(ResponseStatus.SUCCESS);
        } else {
            throw new BaseException("数据异常");
        }
    }


    @ApiOperation("移除规则字段")
    @DeleteMapping("deleteSetting")
    public ApiResponse<Object> deleteSetting(@RequestBody Set<ArchivesNoSettingDTO> archivesNoSettingDTOS) {
        // Mirrors createSetting, resetting the flag to false for each entry; an empty set is
        // rejected the same way.
        if (archivesNoSettingDTOS.size() != 0) {
            archivesNoSettingDTOS.forEach(item -> {
                documentDictionaryService.updateIsDisplayFormat(item.getDictionaryId(), false);
            });
            return ApiResponse.success(ResponseStatus.SUCCESS);
        } else {
            throw new BaseException("数据异常");
        }
    }


    @ApiOperation("修改界面浏览设置排序状态")
    @PutMapping("changeDisplayState")
    public ApiResponse<Object> changeDisplayState(@Validated @RequestBody Set<ArchivesDisplaySmallDTO> archivesDisplaySmallDTO) {
        // Only bean validation guards this call; an empty set is passed through.
        documentDictionaryService.changeDisplayState(archivesDisplaySmallDTO);
        return ApiResponse.success(ResponseStatus.SUCCESS);
    }

    @ApiOperation("新增列表显示设置")
    @PostMapping("createListDisplay")
    public ApiResponse<Object> createListDisplay(@RequestBody Set<ArchivesDisplaySmallDTO> archivesDisplaySmallDTO) {
        // An empty set throws BaseException; any non-empty set goes to the service in a single
        // call.
        if (archivesDisplaySmallDTO.size() != 0) {
            documentDictionaryService.createListDisplay(archivesDisplaySmallDTO);
            return ApiResponse.success(ResponseStatus.SUCCESS);
        } else {
            throw new BaseException("id异常");
        }

    }

    @ApiOperation("修改列表显示排序")
    @PutMapping("display-order")
    public ApiResponse<Object> updateDisplayOrder(@RequestBody Set<ArchivesDisplaySmallDTO> archivesDisplaySmallDTO) {
        if (archivesDisplaySmallDTO.size() != 0) {
            documentDictionaryService.updateDisplaryOrder(archivesDisplaySmallDTO);
            return ApiResponse.success(ResponseStatus.SUCCESS);
        } else {
            throw new BaseException("id异常");
        }
    }



    @ApiOperation("浏览列表排序规则设置:修改queue序列排序")
    @PutMapping("update-queue")
    public ApiResponse<Object> updateArcQueue(@RequestBody Set<ArchivesDisplaySmallDTO> archivesDisplaySmallDTOS) {
        // The size > 1 test already implies size != 0, so at least two entries are required; a
        // one-element set throws BaseException.
        if (archivesDisplaySmallDTOS.size() != 0 && archivesDisplaySmallDTOS.size() > 1) {
            documentDictionaryService.updateArcQueue(archivesDisplaySmallDTOS);
            return ApiResponse.success(ResponseStatus.SUCCESS);
        } else {
            throw new BaseException("数据异常");
        }
    }

    @ApiOperation("浏览列表排序规则设置:升序降序")
    @PutMapping("orderby")
    public ApiResponse<Object> updateOrderBy(@RequestBody Set<ArchivesDisplaySmallDTO> archivesDisplaySmallDTOS) {
        // One entry is enough here, unlike update-queue; only an empty set is rejected.
        if (archivesDisplaySmallDTOS.size() != 0) {
            documentDictionaryService.updateOrderBy(archivesDisplaySmallDTOS);
            return ApiResponse.success(ResponseStatus.SUCCESS);
        } else {
            throw new BaseException("数据异常");
        }
    }



    @ApiOperation("修改门类字典排序")
    @PutMapping("upardicSort")
    public ApiResponse<Object> ardicSort(@RequestBody List<ArchivesDisplaySmallDTO> arcDicDto) {

        // Applies the same two-or-more rule as update-queue, but the body is a List, so duplicates
        // and request order reach the service intact.
        if (arcDicDto.size() != 0 && arcDicDto.size() > 1) {
            documentDictionaryService.upardicSort(arcDicDto);
            return ApiResponse.success(ResponseStatus.SUCCESS);
        } else {
            throw new BaseException("数据异常");
        }
    }


    @ApiOperation("获取隐藏状态字典")
    @AnonymousGetMapping("getIsDisPlayState")
    public ApiResponse<Object> getIsDisPlayState(@RequestParam Boolean isDisPlayState, @RequestParam String documentId) {
        // A null state throws BaseException instead of reaching the service; documentId is passed
        // on unchecked.
        if (isDisPlayState != null) {
            return ApiResponse.success(documentDictionaryService.getIsDisPlayState(isDisPlayState, documentId));
        } else {
            throw new BaseException("状态异常");
        }


    }
    
    
    @ApiOperation("根据id查询文件库显示字段")
    @GetMapping("initDocumentFieldByShow")
    public ApiResponse<Object> initDocumentFieldByShow(String id) {
         // The id is forwarded unchecked, and the service result is returned as-is.
         return ApiResponse.success(documentDictionaryService.initDocumentFieldByShow(id));
    }

    /**
     * Both services are injected here, and the final fields keep them fixed for the controller's
     * lifetime.
     */
    public DocumentController(final DocumentService documentService,
                              final DocumentDictionaryService documentDictionaryService) {
        this.documentService = documentService;
        this.documentDictionaryService = documentDictionaryService;
    }
}
