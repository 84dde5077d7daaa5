/*
 * Serves the REST endpoints under /api/special that edit special libraries and the field
 * dictionaries attached to them. Library structure calls (edit, children, delete, sort) go to
 * SpecialService, and field, rule-field and display-setting calls go to SpecialDictionaryService.
 * Each handler first checks the request shape, such as empty ids, empty sets or missing names, and
 * throws BaseException before any service call. Otherwise it returns ApiResponse with SUCCESS or
 * the service's result. The two injected services are the only state, and no handler depends on
 * another being called first.
 */
package com.dorvonia.modules.system.controller;

import com.dorvonia.annotation.Log;
import com.dorvonia.exception.BaseException;
import com.dorvonia.modules.system.dto.ArchivesDictionaryFastDTO;
import com.dorvonia.modules.system.dto.ArchivesDisplaySmallDTO;
import com.dorvonia.modules.system.dto.ArchivesNoSettingDTO;
import com.dorvonia.modules.system.dto.SpecialDTO;
import com.dorvonia.modules.system.dto.SpecialDictionaryDTO;
import com.dorvonia.modules.system.service.SpecialDictionaryService;
import com.dorvonia.modules.system.service.SpecialService;
import com.dorvonia.utils.ApiResponse;
import com.dorvonia.utils.StringUtils;
import com.dorvonia.utils.enums.ResponseStatus;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.List;
import java.util.Set;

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
 * 系统：专题库管理
 */
@RestController
@Api(tags = "系统：专题库管理")
@RequestMapping("/api/special")
public class SpecialController {

    private final SpecialService specialService;
    private final SpecialDictionaryService specialDictionaryService;

    @Log("编辑专题库字段")
    @ApiOperation("编辑专题库字段")
    @PostMapping("editSpecial")
    public ApiResponse<Object> editSpecial(@Validated @RequestBody SpecialDTO dto) {
        // @Validated applies the DTO's bean constraints during binding, so a body that fails them
        // never reaches this call.
        specialService.editSpecial(dto);
        return ApiResponse.success(ResponseStatus.SUCCESS);
    }

    /**
     * 获取门类下的子门类
     * @param specialId
     * @return
     */
    @ApiOperation("获取门类下的子门类")
    @GetMapping("getChildren")
    public ApiResponse<Object> getChildren(String specialId) {
        // specialId is an optional query parameter and is passed on unchecked, so it may be null.
        return ApiResponse.success(specialService.getChildren(specialId));
    }

    /**
     * 删除门类
     * @param id
     * @return
     */
    @ApiOperation("删除门类")
    @DeleteMapping("delete")
    public ApiResponse<Object> delete(@RequestParam String id) {
        // StringUtils.isEmpty rejects both a missing and an empty id, so the service is never
        // asked to delete with a blank key.
        if (!StringUtils.isEmpty(id)) {
            specialService.delete(id);
            return ApiResponse.success(ResponseStatus.SUCCESS);
        } else {
            throw new BaseException("id异常");
        }
    }

    /**
     * 修改门类菜单排序
     * @param dto
     * @return
     */
    @ApiOperation("修改门类菜单排序")
    @PutMapping("sort")
    public ApiResponse<Object> dicTypeSort(@Validated @RequestBody Set<SpecialDTO> dto) {
        // The body binds to a Set, so entries that the DTO's equals treats as equal collapse into
        // one before the whole set is handed to updateSort in a single call.
        specialService.updateSort(dto);
        return ApiResponse.success(ResponseStatus.SUCCESS);
    }

    @ApiOperation("根据门类id获取门类字段")
    @GetMapping("initSpecialField")
    public ApiResponse<Object> initSpecialField(String specialId) {
        // specialId is passed through unchecked, as in getChildren.
        return ApiResponse.success(specialDictionaryService.initSpecialField(specialId));
    }


    @ApiOperation("编辑门类字段")
    @PostMapping("editSpecialDictionary")
    public ApiResponse<Object> editSpecialDictionary(@RequestBody SpecialDictionaryDTO dto) {
        // The checks run in a fixed order: both name fields first, then the data type. The first
        // missing value decides the error message.
        if (StringUtils.isEmpty(dto.getFieldCnName()) || StringUtils.isEmpty(dto.getFieldName())) {
            throw new BaseException("字段名字不能为空");
        }else if (StringUtils.isEmpty(dto.getIsDataTypeDetails())){
            throw new BaseException("数据类型不能为空");
        }else {
            // A missing config object, a blank id or the literal text "null" all become null, so a
            // body such as {"dictionaryConfigId":{"id":"null"}} stores no config reference.
            if (dto.getDictionaryConfigId() == null || StringUtils.isEmpty(dto.getDictionaryConfigId().getId()) || dto.getDictionaryConfigId().getId().equals("null")) {
                dto.setDictionaryConfigId(null);
            }
            // A record without an id is created directly, and the duplicate checks below run only
            // for updates.
            if (StringUtils.isEmpty(dto.getId())) {
                specialDictionaryService.create(dto);
            } else {
                // Both checks receive the record's own id, and this controller treats a false
                // result as a clash. The update therefore proceeds only when both return true, and
                // the field identifier is checked before the display name.
                boolean isFieldRepeat = specialDictionaryService.isFieldRepeat(dto.getSpecialId(), dto.getFieldName(), dto.getId());
                if (!isFieldRepeat) {
                    throw new BaseException("字段标识不能重复");
                }
                boolean isFieldCnRepeat = specialDictionaryService.isFieldCnRepeat(dto.getSpecialId(), dto.getFieldCnName(), dto.getId());
                if (!isFieldCnRepeat) {
                    throw new BaseException("字段名称不能重复");
                }
                specialDictionaryService.update(dto);
            }
            return ApiResponse.success(ResponseStatus.SUCCESS);
        }
    }

    @ApiOperation("门类字段快速设置")
    @PostMapping("editFast")
    public ApiResponse<Object> editFast(@RequestBody List<ArchivesDictionaryFastDTO> dto) {
        // The list goes to the service unchanged, and an empty list is not rejected here.
        specialDictionaryService.editFast(dto);
        return ApiResponse.success(ResponseStatus.SUCCESS);
    }

    @ApiOperation("新增规则字段")
    @PostMapping("createSetting")
    public ApiResponse<Object> createSetting(@RequestBody Set<ArchivesNoSettingDTO> archivesNoSettingDTOS){
        // An empty set is rejected. Otherwise there is one updateIsDisplayFormat(dictionaryId,
        // true) call per entry, in the set's iteration order.
        if (archivesNoSettingDTOS.size() != 0) {
            archivesNoSettingDTOS.forEach(item->{
                specialDictionaryService.updateIsDisplayFormat(item.getDictionaryId(),true);
            });
            return ApiResponse.success(ResponseStatus.SUCCESS);
        }else {
            throw new BaseException("数据异常");
        }
    }

    @ApiOperation("移除规则字段")
    @DeleteMapping("deleteSetting")
    public ApiResponse<Object> deleteSetting(@RequestBody Set<ArchivesNoSettingDTO> archivesNoSettingDTOS){
        // Mirrors createSetting: same empty-set check, but each entry's flag is set to false.
        if (archivesNoSettingDTOS.size() != 0) {
            archivesNoSettingDTOS.forEach(item->{
                specialDictionaryService.updateIsDisplayFormat(item.getDictionaryId(),false);
            });
            return ApiResponse.success(ResponseStatus.SUCCESS);
        }else{
            throw new BaseException("数据异常");
        }
    }

    /**
     * 修改界面浏览设置排序状态
     * @param archivesDisplaySmallDTO
     * @return
     */
    @ApiOperation("修改界面浏览设置排序状态")
    @PutMapping("changeDisplayState")
    public ApiResponse<Object> changeDisplayState(@Validated @RequestBody Set<ArchivesDisplaySmallDTO> archivesDisplaySmallDTO){
        // Unlike the other display endpoints, there is no empty-set check here, and only the bean
        // constraints from @Validated apply.
        specialDictionaryService.changeDisplayState(archivesDisplaySmallDTO);
        return ApiResponse.success(ResponseStatus.SUCCESS);
    }

    @ApiOperation("新增列表显示设置")
    @PostMapping("createListDisplay")
    public ApiResponse<Object> createListDisplay(@RequestBody Set<ArchivesDisplaySmallDTO> archivesDisplaySmallDTO) {
        // An empty set is rejected, and a non-empty one is handed over whole in one call.
        if (archivesDisplaySmallDTO.size() != 0) {
            specialDictionaryService.createListDisplay(archivesDisplaySmallDTO);
            return ApiResponse.success(ResponseStatus.SUCCESS);
        }else {
            throw new BaseException("id异常");
        }
    }



    @ApiOperation("修改列表显示排序")
    @PutMapping("display-order")
    public ApiResponse<Object> updateDisplayOrder(@RequestBody Set<ArchivesDisplaySmallDTO> archivesDisplaySmallDTO){
        if (archivesDisplaySmallDTO.size() != 0) {
            // Same guard as createListDisplay: an empty set is rejected, and otherwise the whole
            // set goes to the service at once.
            specialDictionaryService.updateDisplaryOrder(archivesDisplaySmallDTO);
            return ApiResponse.success(ResponseStatus.SUCCESS);
        }else {
            throw new BaseException("id异常");
        }
    }

    @ApiOperation("浏览列表排序规则设置:修改queue序列排序")
    @PutMapping("update-queue")
    public ApiResponse<Object> updateArcQueue(@RequestBody Set<ArchivesDisplaySmallDTO> archivesDisplaySmallDTOS){
        // Because size() > 1 already excludes zero, the effective rule is at least two entries. An
        // empty set or a single entry fails with the data error.
        if (archivesDisplaySmallDTOS.size() != 0 && archivesDisplaySmallDTOS.size()>1) {
            specialDictionaryService.updateArcQueue(archivesDisplaySmallDTOS);
            return ApiResponse.success(ResponseStatus.SUCCESS);
        }else {
            throw new BaseException("数据异常");
        }
    }

    @ApiOperation("浏览列表排序规则设置:升序降序")
    @PutMapping("orderby")
    public ApiResponse<Object> updateOrderBy(@RequestBody Set<ArchivesDisplaySmallDTO> archivesDisplaySmallDTOS){
        // An empty set is rejected, and otherwise all ascending or descending settings are passed
        // in one call.
        if (archivesDisplaySmallDTOS.size() != 0) {
            specialDictionaryService.updateOrderBy(archivesDisplaySmallDTOS);
            return ApiResponse.success(ResponseStatus.SUCCESS);
        }else {
            throw new BaseException("数据异常");
        }
    }

    @ApiOperation("根据id查询文件库显示字段")
    @GetMapping("initSpecialFieldByShow")
    public ApiResponse<Object> initSpecialFieldByShow(String id){
        // The id is not checked before the lookup.
        return ApiResponse.success(specialDictionaryService.initSpecialFieldByShow(id));
    }




     /**
      * Both services arrive through the constructor and are held in final fields for the
      * controller's lifetime.
      */
     public SpecialController(final SpecialService specialService, final SpecialDictionaryService specialDictionaryService) { this.specialService = specialService;
        this.specialDictionaryService = specialDictionaryService; }
}
