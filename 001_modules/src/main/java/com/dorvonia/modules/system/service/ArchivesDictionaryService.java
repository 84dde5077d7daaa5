package com.dorvonia.modules.system.service;

import com.dorvonia.modules.system.dto.ArchivesDictionaryDTO;
import com.dorvonia.modules.system.dto.ArchivesDictionaryFastDTO;
import com.dorvonia.modules.system.dto.ArchivesDisplaySmallDTO;
import com.dorvonia.modules.system.dto.ArchivesNoSettingDTO;

import java.util.List;
import java.util.Set;

/**
 * Methods taking a Set collapse DTOs that their equals and hashCode treat as equal, and carry no
 * caller order. Ordering must travel inside the DTO fields.
 */
public interface ArchivesDictionaryService {

    /**
     * 保存/修改实体类
     * @param dto
     */
    void saveAll(List<ArchivesDictionaryDTO> dto);

    /**
     * 检查字段英文名(fieldName)是否重复
     * 查询dataId代表的档案类型下是否存在字段英文名相同的元数据信息
     * @param dataId    档案分类id
     * @param fieldName 字段英文名
     * @return
     */
    boolean isFieldRepeat(String dataId, String fieldName,String id);

    /**
     * 检查字段中文名(fieldCnName)是否重复
     * 查询dataId代表的档案类型下是否存在字段中文名相同的元数据信息
     * @param dataId            档案分类id
     * @param fieldCnName       字段中文名
     * @return
     */
    boolean isFieldCnRepeat(String dataId, String fieldCnName,String id);

    /**
     * 根据id查找单条实体类
     * @param id
     * @return
     */
    ArchivesDictionaryDTO findById(String id);

    /**
     * 修改单个字段
     * @param archivesDictionaryDTO
     */
    void update(ArchivesDictionaryDTO archivesDictionaryDTO);

    /**
     * 新增单个字段
     * @param archivesDictionaryDTO
     */
    void create(ArchivesDictionaryDTO archivesDictionaryDTO);

    /**
     * 删除一个配置的字段
     * @param id
     */
    void delete(String id);

    /**
     * isDisplay selects which display state to return within the one category.
     */
    List<ArchivesDictionaryDTO> getIsDisPlayState(Boolean isDisplay, String categoryId);

    /**
     * 初始化档案分类对应的字段
     * @param categoryId    档案分类/档案类型id
     * @return
     */
    List<ArchivesDictionaryDTO> initCategoryField(String categoryId);

    /**
     * 档案分类对应的字段管理
     * @param categoryId    档案分类/档案类型id
     * @return
     */
    List<ArchivesDictionaryDTO> categoryFieldManage(String categoryId);

    /**
     * 档案分类对应的字段录入
     * @param categoryId    档案分类/档案类型id
     * @return
     */
    List<ArchivesDictionaryDTO> categoryInputField(String categoryId);

    /**
     * 修改搜索条件中是否显示某地段
     * @param
     * @return
     */
    void updateIsDisplayFormat(String id, Boolean isDisplay);

    /**
     * 档案导入结果 编辑
     *
     * @param archivesDictionaryFastDTOS
     */
    void editFast(List<ArchivesDictionaryFastDTO> archivesDictionaryFastDTOS);

    /**
     * 新增设置
     *
     * @param archivesNoSettingDTO
     */
    void createSetting(Set<ArchivesNoSettingDTO> archivesNoSettingDTO);

    /**
     * 删除设置
     *
     * @param archivesNoSettingDTO
     */
    void deleteSetting(Set<ArchivesNoSettingDTO> archivesNoSettingDTO);

    /**
     * 修改设置
     *
     * @param archivesNoSettingDTO
     */
    void updateSetting(Set<ArchivesNoSettingDTO> archivesNoSettingDTO);

    /**
     * Sequence values must be inside each DTO, since a Set keeps no input order.
     */
    void squenceSetting(Set<ArchivesNoSettingDTO> archivesNoSettingDTO);

    /**
     * 根据档案分类id查询设置
     *
     * @param categoryId
     */
    List<ArchivesNoSettingDTO> findSettingByCategoryId(String categoryId);


    /**
     * 档案设置里 改变顺序
     *
     * @param archivesDisplaySmallDTOS
     */
    void changeDisplayState(Set<ArchivesDisplaySmallDTO> archivesDisplaySmallDTOS);

    /**
     * 档案列表配置列设置，是否更改 数据
     * @return
     */
    Boolean isDataState(String archivesId);

    /**
     * 档案列表配置列设置，无数据时，保存时 以dataid 做依据
     * @return
     */
    void createListDisplay(Set<ArchivesDisplaySmallDTO> archivesDisplaySmallDTOS);

    /**
     * 档案列表配置列设置，有数据时，保存时 以id 做依据
     * @return
     */
    void updateDisplaryOrder(Set<ArchivesDisplaySmallDTO> archivesDisplaySmallDTOS);

    /**
     * 档案设置里 改变顺序 high 排序
     *
     * @param archivesDisplaySmallDTOS
     */
    void updateArcQueue(Set<ArchivesDisplaySmallDTO> archivesDisplaySmallDTOS);

    /**
     * 档案设置里 改变顺序 orderBy 排序
     *
     * @param archivesDisplaySmallDTOS
     */
    void updateOrderBy(Set<ArchivesDisplaySmallDTO> archivesDisplaySmallDTOS);

    /**
     * Takes a List, unlike the other ordering methods, so input order and duplicates both reach
     * the implementation.
     */
    void upardicSort(List<ArchivesDisplaySmallDTO> archivesDisplaySmallDTOS);

}
