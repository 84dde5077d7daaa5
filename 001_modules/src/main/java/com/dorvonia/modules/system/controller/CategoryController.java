/*
 * Exposes the REST API under /api/category for managing archive categories (门类) and their field
 * dictionaries. Category concerns such as tree menus, deletion, sorting, filing seals, shared
 * filters and flow settings go to CategoryService, while field definitions, numbering-rule
 * settings and list display settings go to ArchivesDictionaryService. Each handler checks its
 * input, then either throws BaseException, returns an error ApiResponse, or wraps the service
 * result in ApiResponse.success. A few handlers use both services: CategoryService first resolves
 * a related category id, and that id is then used to query the dictionary. The controller keeps no
 * state of its own beyond the two services passed in through the Lombok-generated constructor.
 */
package com.dorvonia.modules.system.controller;

import com.dorvonia.annotaion.rest.AnonymousGetMapping;
import com.dorvonia.annotation.Log;
import com.dorvonia.exception.BaseException;
import com.dorvonia.modules.system.domain.Category;
import com.dorvonia.modules.system.domain.CategoryScreen;
import com.dorvonia.modules.system.dto.ArchivesDictionaryDTO;
import com.dorvonia.modules.system.dto.ArchivesDictionaryFastDTO;
import com.dorvonia.modules.system.dto.ArchivesDisplaySmallDTO;
import com.dorvonia.modules.system.dto.ArchivesNoSettingDTO;
import com.dorvonia.modules.system.dto.CategoryDTO;
import com.dorvonia.modules.system.dto.CategoryFlowDTO;
import com.dorvonia.modules.system.service.ArchivesDictionaryService;
import com.dorvonia.modules.system.service.CategoryService;
import com.dorvonia.utils.ApiResponse;
import com.dorvonia.utils.StringUtils;
import com.dorvonia.utils.enums.ResponseStatus;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.List;
import java.util.Set;

import lombok.AllArgsConstructor;

import org.springframework.data.domain.Pageable;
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
 * @description：门类 前端控制器
 */
@RestController
@Api(tags = "系统：门类基础")
@RequestMapping("/api/category")
@AllArgsConstructor
public class CategoryController {
    /**
     * Category-side service, used for tree building, deletion, sorting, filing seals, shared
     * filters, child-id lookup and flow settings.
     */
    private final CategoryService categoryService;
    /**
     * Dictionary-side service, used for per-category field definitions, numbering-rule settings
     * and list display and sort settings.
     */
    private final ArchivesDictionaryService archivesDictionaryService;

    /**
     * The validated DTO is handed to the service, and SUCCESS is returned whenever no exception
     * escapes, so service failures reach the client as exceptions rather than as an error body.
     */
    @Log("门类编辑")
    @ApiOperation("编辑门类")
    @PostMapping(value = "editCategory")
    public ApiResponse<Object> editCategory(@Validated @RequestBody CategoryDTO dto){
        categoryService.editCategory(dto);
        return ApiResponse.success(ResponseStatus.SUCCESS);
    }

    @ApiOperation("获取门类树状菜单")
    @AnonymousGetMapping(value = "menu")
    public ApiResponse<Object> getMenuTree() {
        // Builds the category tree with no filter; menuByFondsId is the variant that narrows it by
        // fonds id.
        return ApiResponse.success(categoryService.buildTree());
    }

    @ApiOperation("根据全宗号获取门类信息")
    @AnonymousGetMapping(value = "menuByFondsId")
    public ApiResponse<Object> menuByFondsId(Integer fondsId) {
        // fondsId is bound from the query parameter of the same name and is null when that
        // parameter is omitted; the service decides what a null id means.
        return ApiResponse.success(categoryService.buildTree(fondsId));
    }

    @ApiOperation("获取全宗门类树状菜单")
    @AnonymousGetMapping(value = "fondMenu")
    public ApiResponse<Object> getFondMenuTree() {
        return ApiResponse.success(categoryService.getFondMenuTree());
    }

    @ApiOperation("获取门类下的子门类")
    @GetMapping(value = "getChildren")
    public ApiResponse<Object> getChildren(String categoryId){
        return ApiResponse.success(categoryService.getChildren(categoryId));
    }

    @ApiOperation("删除门类")
    @DeleteMapping(value = "delete")
    public ApiResponse<Object> delete(@RequestParam String id) {
        // An empty id returns a 500 error body instead of throwing. A non-empty id asks the
        // service, and when it returns false the reply says the category still has archive records
        // and cannot be deleted.
        if(!StringUtils.isEmpty(id)){
            boolean isok = categoryService.delete(id);
            if(isok){
                return ApiResponse.success(ResponseStatus.SUCCESS);
            }else{
                return ApiResponse.error(500,"该门类存在档案信息，不可删除");
            }
        }else{
            return ApiResponse.error(500,"id异常");
        }
    }

    @ApiOperation("修改门类菜单排序")
    @PutMapping(value = "sort")
    public ApiResponse<Object> dicTypeSort(@Validated @RequestBody Set<CategoryDTO> dto) {
        // The body is bound into a Set, so entries that CategoryDTO's equals treats as equal
        // collapse into one before reaching the service.
        categoryService.updateSort(dto);
        return ApiResponse.success(ResponseStatus.SUCCESS);
    }

    @ApiOperation("启用/关闭归档章")
    @PostMapping(value = "enabledFilingseal")
    public ApiResponse<Object> enabledFilingseal(@Validated @RequestBody CategoryDTO dto) {
        // The validated DTO tells the service whether the filing seal is switched on or off; the
        // handler returns SUCCESS whenever no exception escapes.
        categoryService.enabledFilingseal(dto);
        return ApiResponse.success(ResponseStatus.SUCCESS);
    }

    @ApiOperation("获取归档章版式")
    @AnonymousGetMapping(value = "getFilingsealFormat")
    public ApiResponse<Object> getFilingsealFormat() {
        return ApiResponse.success(categoryService.getFilingsealFormat());
    }

    @ApiOperation("获取归档章详情")
    @AnonymousGetMapping(value = "getFilingsealFormatDtails")
    public ApiResponse<Object> getFilingsealFormatDtails(String filingId) {
        return ApiResponse.success(categoryService.getFilingsealFormatDtails(filingId));
    }

    @ApiOperation("保存归档章")
    @PostMapping(value = "editCategoryFilingseal")
    public ApiResponse<Object> editCategoryFilingseal(@Validated @RequestBody CategoryDTO dto) {
        categoryService.editCategoryFilingseal(dto);
        return ApiResponse.success(ResponseStatus.SUCCESS);
    }

    @ApiOperation("查看公共筛选")
    @GetMapping(value = "getCategoryScreen")
    public ApiResponse<Object> getCategoryScreen(String categoryId, Pageable page) {
        // The Pageable is built by Spring from the request's paging parameters and is passed on
        // together with categoryId.
        return ApiResponse.success(categoryService.getCategoryScreen(categoryId, page));
    }

    @ApiOperation("新增公共筛选")
    @PostMapping(value = "addCategoryScreen")
    public ApiResponse<Object> addCategoryScreen(@Validated @RequestBody CategoryScreen categoryScreen) {
        categoryService.addCategoryScreen(categoryScreen);
        return ApiResponse.success(ResponseStatus.SUCCESS);
    }

    @ApiOperation("删除公共筛选")
    @PostMapping(value = "delCategoryScreen")
    public ApiResponse<Object> delCategoryScreen(@Validated @RequestBody List<String> ids) {
        // The ids arrive as a JSON array in a POST body and are forwarded as a list, with no check
        // for an empty list.
        categoryService.delCategoryScreen(ids);
        return ApiResponse.success(ResponseStatus.SUCCESS);
    }


    @ApiOperation("根据门类id获取门类字段")
    @GetMapping(value = "initCategoryField")
    public ApiResponse<Object> initCategoryField(String categoryId){
        return ApiResponse.success(archivesDictionaryService.initCategoryField(categoryId));
    }

    @ApiOperation("门类字段管理")
    @GetMapping(value = "categoryFieldManage")
    public ApiResponse<Object> categoryFieldManage(String categoryId){
        return ApiResponse.success(archivesDictionaryService.categoryFieldManage(categoryId));
    }

    @ApiOperation("根据父级门类id获取门类字段")
    @GetMapping(value = "initCategoryFieldByPid")
    public ApiResponse<Object> initCategoryFieldByPid(String categoryId,Integer categoryLevel) {
        // This is a two-step lookup. It first resolves a descendant category id from categoryId
        // and categoryLevel, then loads field-management data for that resolved id rather than the
        // one passed in.
        String sonCategoryId = categoryService.findSonIdByCategoryId(categoryId, categoryLevel);
        return ApiResponse.success(archivesDictionaryService.categoryFieldManage(sonCategoryId));
    }

    @ApiOperation("根据父级门类id获取门类输入字段")
    @GetMapping(value = "initCategoryInputFieldByPid")
    public ApiResponse<Object> initCategoryInputFieldByPid(String categoryId,Integer categoryLevel) {
        // Uses the same child-id resolution as initCategoryFieldByPid, but fetches only input
        // fields.
        String sonCategoryId = categoryService.findSonIdByCategoryId(categoryId, categoryLevel);
        List<ArchivesDictionaryDTO> list = archivesDictionaryService.categoryInputField(sonCategoryId);
        // Only for levels 2 and 3, an extra is_entity entry labelled "whether a physical entity
        // exists" is appended after the service's fields. A null level or any other level returns
        // the list unchanged; for example, level 2 adds one trailing entry.
        if(categoryLevel!=null&&(categoryLevel==2||categoryLevel==3)){
            ArchivesDictionaryDTO dto = new ArchivesDictionaryDTO();
            dto.setFieldName("is_entity");
            dto.setFieldCnName("是否存在实体");
            list.add(dto);
        }
        return ApiResponse.success(list);
    }

    @ApiOperation("编辑门类字段")
    @PostMapping(value = "editArchivesDictionary")
    public ApiResponse<Object> editArchivesDictionary(@RequestBody ArchivesDictionaryDTO dto) {
        // Validation runs in order: both field names, then the data type detail. Any failure
        // throws before a service is called.
        if(StringUtils.isEmpty(dto.getFieldCnName())||StringUtils.isEmpty(dto.getFieldName())){
            throw new BaseException("字段名字不能为空");
        }
        if(StringUtils.isEmpty(dto.getIsDataTypeDetails())){
            throw new BaseException("数据类型不能为空");
        }
        // A missing dictionary object, an empty id, or the literal text "null" all become a null
        // dictionary reference, so the service sees no linked dictionary.
        if(dto.getDictionaryId()==null||StringUtils.isEmpty(dto.getDictionaryId().getId())||dto.getDictionaryId().getId().equals("null")) {
            dto.setDictionaryId(null);
        }
        // An empty id means create. Otherwise the update path first checks that the field
        // identifier is unique within the category, then the Chinese name, passing the record's
        // own id into both checks.
        if(StringUtils.isEmpty(dto.getId())){
            archivesDictionaryService.create(dto);
        }else{
            //判断字段标识是否重复true：不重复 false：重复
            boolean isFieldRepeat=archivesDictionaryService.isFieldRepeat(dto.getCategoryId(),dto.getFieldName(),dto.getId());
            // A true result means unique, so only false throws.
            if(!isFieldRepeat) throw new BaseException("字段标识不能重复");
            //判断字段名称是否重复true：不重复 false：重复
            boolean isFieldCnRepeat=archivesDictionaryService.isFieldCnRepeat(dto.getCategoryId(),dto.getFieldCnName(),dto.getId());
            if(!isFieldCnRepeat) throw new BaseException("字段名称不能重复");
            archivesDictionaryService.update(dto);
        }
        return ApiResponse.success(ResponseStatus.SUCCESS);
    }

    @ApiOperation("删除门类类型菜单")
    @DeleteMapping(value = "deleteArchivesDictionary")
    public ApiResponse<Object> deleteArchivesDictionary(@RequestParam String id) {
        // Unlike the category delete above, an empty id here throws BaseException instead of
        // returning an error body.
        if(!StringUtils.isEmpty(id)){
            archivesDictionaryService.delete(id);
            return ApiResponse.success(ResponseStatus.SUCCESS);
        }else{
            throw new BaseException("id不能为空");
        }
    }

    @ApiOperation("门类字段快速设置")
    @PostMapping(value = "editFast")
    public ApiResponse<Object> editFast(@RequestBody List<ArchivesDictionaryFastDTO> dto){
        // The whole quick-settings list goes straight to the service with no check in this method.
        archivesDictionaryService.editFast(dto);
        return ApiResponse.success(ResponseStatus.SUCCESS);
    }


    @ApiOperation("新增规则字段")
    @PostMapping(value = "createSetting")
    public ApiResponse<Object> createSetting(@RequestBody Set<ArchivesNoSettingDTO> archivesNoSettingDTOS){
        // For a non-empty set, each entry first has its dictionary field's display-format flag set
        // to true through a separate service call, and only then is the whole set saved as rule
        // settings. An empty set throws.
        if(archivesNoSettingDTOS.size()!=0){
            archivesNoSettingDTOS.forEach(item->{
                archivesDictionaryService.updateIsDisplayFormat(item.getDictionaryId(), true);
            });
            archivesDictionaryService.createSetting(archivesNoSettingDTOS);

        }else{
            throw new BaseException("数据异常");
        }
        return ApiResponse.success(ResponseStatus.SUCCESS);
    }

    @ApiOperation("移除规则字段")
    @DeleteMapping(value = "deleteSetting")
    public ApiResponse<Object> deleteSetting(@RequestBody Set<ArchivesNoSettingDTO> archivesNoSettingDTOS){
        if(archivesNoSettingDTOS.size()!=0){
            // This mirrors createSetting: each field's display-format flag is set to false one by
            // one before the set is deleted. An empty set throws.
            archivesNoSettingDTOS.forEach(item->{
                archivesDictionaryService.updateIsDisplayFormat(item.getDictionaryId(), false);
            });
            archivesDictionaryService.deleteSetting(archivesNoSettingDTOS);

        }else{
            throw new BaseException("数据异常");
        }
        return ApiResponse.success(ResponseStatus.SUCCESS);
    }

    @ApiOperation("修改规则字段")
    @PutMapping(value = "updateSetting")
    public ApiResponse<Object> updateSetting(@RequestBody Set<ArchivesNoSettingDTO> archivesNoSettingDTOS){
        if(archivesNoSettingDTOS.size()!=0){
            // Needs a non-empty set but, unlike create and delete, leaves the display-format flags
            // alone.
            archivesDictionaryService.updateSetting(archivesNoSettingDTOS);
        }else{
            throw new BaseException("数据异常");
        }
        return ApiResponse.success(ResponseStatus.SUCCESS);
    }

    @ApiOperation("修改规则排序")
    @PutMapping(value = "squenceSetting")
    public ApiResponse<Object> squenceSetting(@RequestBody Set<ArchivesNoSettingDTO> archivesNoSettingDTOS){
        if(archivesNoSettingDTOS.size()!=0){
            // Needs a non-empty set before the rule order is passed to the service.
            archivesDictionaryService.squenceSetting(archivesNoSettingDTOS);
        }else{
            throw new BaseException("数据异常");
        }
        return ApiResponse.success(ResponseStatus.SUCCESS);
    }

    @ApiOperation("获取规则列表")
    @AnonymousGetMapping(value = "getAllSetting")
    public ApiResponse<Object> getAllSetting(@RequestParam String categoryId, Integer categoryLevel){
        // When a level is given, the category is looked up by id and level, and if none is found
        // the original id is kept. For example, id "A" with level 3 that resolves to category "B"
        // returns B's settings, and a null lookup returns A's.
        if(!StringUtils.isEmpty(categoryId)){
            if (categoryLevel != null) {
                Category category = categoryService.findByIdAndLevel(categoryId,categoryLevel);
                categoryId = category==null?categoryId:category.getId();
            }
            return ApiResponse.success(archivesDictionaryService.findSettingByCategoryId(categoryId));
        }else{
            throw new BaseException("id异常");
        }
    }

    @ApiOperation("修改界面浏览设置排序状态")
    @PutMapping(value = "changeDisplayState")
    public ApiResponse<Object> changeDisplayState(@Validated @RequestBody Set<ArchivesDisplaySmallDTO> archivesDisplaySmallDTO){
        // Unlike createListDisplay, this handler has no emptiness check and forwards the set as
        // received.
        archivesDictionaryService.changeDisplayState(archivesDisplaySmallDTO);
        return ApiResponse.success(ResponseStatus.SUCCESS);
    }

    @ApiOperation("自动生成")
    @AnonymousGetMapping(value = "auto-state")
    public ApiResponse<Object> getAuto(@RequestParam String dicId){
        if(!StringUtils.isEmpty(dicId)){
            // The boolean state is returned directly as the response data.
            boolean state = archivesDictionaryService.isDataState(dicId);
            return ApiResponse.success(state);
        }else{
            throw new BaseException("id异常");
        }
    }

    @ApiOperation("新增列表显示设置")
    @PostMapping(value = "createListDisplay")
    public ApiResponse<Object> createListDisplay(@RequestBody Set<ArchivesDisplaySmallDTO> archivesDisplaySmallDTO){
        // An empty set throws with the same "id exception" message that the id checks use.
        if(archivesDisplaySmallDTO.size()!=0){
            archivesDictionaryService.createListDisplay(archivesDisplaySmallDTO);
        }else{
            throw new BaseException("id异常");
        }
        return ApiResponse.success(ResponseStatus.SUCCESS);
    }

    @ApiOperation("修改列表显示排序")
    @PutMapping(value = "display-order")
    public ApiResponse<Object> updateDisplayOrder(@RequestBody Set<ArchivesDisplaySmallDTO> archivesDisplaySmallDTO){
        if(archivesDisplaySmallDTO.size()!=0){
            // Needs a non-empty set; the service method is called by its own name.
            archivesDictionaryService.updateDisplaryOrder(archivesDisplaySmallDTO);
        }else{
            throw new BaseException("id异常");
        }
        return ApiResponse.success(ResponseStatus.SUCCESS);
    }

    @ApiOperation("浏览列表排序规则设置:修改queue序列排序")
    @PutMapping(value = "update-queue")
    public ApiResponse<Object> updateArcQueue(@RequestBody Set<ArchivesDisplaySmallDTO> archivesDisplaySmallDTOS){
        // Only sets with two or more entries pass; an empty set or a single entry throws.
        if(archivesDisplaySmallDTOS.size()==0 || archivesDisplaySmallDTOS.size()<=1){
            throw new BaseException("数据异常");
        }
        archivesDictionaryService.updateArcQueue(archivesDisplaySmallDTOS);
        return ApiResponse.success(ResponseStatus.SUCCESS);
    }

    @ApiOperation("浏览列表排序规则设置:升序降序")
    @PutMapping(value = "orderby")
    public ApiResponse<Object> updateOrderBy(@RequestBody Set<ArchivesDisplaySmallDTO> archivesDisplaySmallDTOS){
        // Needs at least one entry before the ascending or descending settings are passed on.
        if(archivesDisplaySmallDTOS.size()==0){
            throw new BaseException("数据异常");
        }
        archivesDictionaryService.updateOrderBy(archivesDisplaySmallDTOS);
        return ApiResponse.success(ResponseStatus.SUCCESS);
    }

    @ApiOperation("修改门类字典排序")
    @PutMapping(value = "upardicSort")
    public ApiResponse<Object> ardicSort(@RequestBody List<ArchivesDisplaySmallDTO> arcDicDto){
        // Needs at least two entries, like update-queue. The body is a List here, so duplicate
        // entries are not collapsed.
        if(arcDicDto.size()==0 || arcDicDto.size()<=1){
            throw new BaseException("数据异常");
        }
        archivesDictionaryService.upardicSort(arcDicDto);
        return ApiResponse.success(ResponseStatus.SUCCESS);
    }

    @ApiOperation("获取隐藏状态字典")
    @AnonymousGetMapping(value = "getIsDisPlayState")
    public ApiResponse<Object> getIsDisPlayState(@RequestParam Boolean isDisPlayState,@RequestParam String categoryId){
        // A null flag throws BaseException. categoryId is forwarded without any emptiness check.
        if(isDisPlayState == null){
            throw new BaseException("状态异常");
        }
        return ApiResponse.success(archivesDictionaryService.getIsDisPlayState(isDisPlayState,categoryId));
    }

    @ApiOperation("档案列表列")
    @GetMapping(value = "/initArchivesViewTable")
    public ApiResponse<Object> initArchivesViewTable(String categoryId){
        // categoryId goes unchecked to the service, which builds the archive list's column set.
        return ApiResponse.success(categoryService.initArchivesViewTable(categoryId));
    }

    @ApiOperation("门类流程管理基础")
    @GetMapping(value = "/initCategoryFlowBase")
    public ApiResponse<Object> initCategoryFlowBase() {
        // Takes no parameters and returns the service's base list for flow management.
        return ApiResponse.success(categoryService.initCategoryFlowBase());
    }

    @ApiOperation("根据门类获取流程设置")
    @GetMapping(value = "/initFlowByCategoryId")
    public ApiResponse<Object> initFlowByCategoryId(String categoryId) {
        // The flow settings are resolved by the service from the category id alone.
        return ApiResponse.success(categoryService.initFlowByCategoryId(categoryId));
    }

    @ApiOperation("根据门类id和流程基础id获取信息")
    @AnonymousGetMapping(value = "/getCategoryFlow")
    public ApiResponse<Object> getCategoryFlow(String categoryId,String manageId) {
        // Both ids are forwarded as given, and either may be null when its query parameter is
        // omitted.
        return ApiResponse.success(categoryService.getCategoryFlowById(categoryId,manageId));
    }

    @ApiOperation("门类流程设计-工作流选择")
    @PostMapping(value = "/flowbinding")
    public ApiResponse<Object> flowbinding(@RequestBody CategoryFlowDTO dto) {
        // The service binds the chosen workflow to the category, and SUCCESS is returned whenever
        // no exception escapes.
        categoryService.flowbinding(dto);
        return ApiResponse.success(ResponseStatus.SUCCESS);
    }

    @ApiOperation("门类管理-更改流程管理状态")
    @PostMapping(value = "/changeCategoryState")
    public ApiResponse<Object> changeCategoryState(@RequestBody CategoryFlowDTO dto) {
        // The service's own ApiResponse is returned unchanged, so the service, not this handler,
        // decides whether the reply is a success or an error.
        return categoryService.changeCategoryState(dto);
    }
}
