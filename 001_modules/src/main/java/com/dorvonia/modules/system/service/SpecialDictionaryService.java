package com.dorvonia.modules.system.service;

import com.dorvonia.modules.system.dto.ArchivesDictionaryFastDTO;
import com.dorvonia.modules.system.dto.ArchivesDisplaySmallDTO;
import com.dorvonia.modules.system.dto.SpecialDictionaryDTO;

import java.util.List;
import java.util.Set;

/**
 * Field dictionary operations for specials. The display methods take a Set, which keeps no order,
 * so any ordering must come from fields inside each DTO.
 */
public interface SpecialDictionaryService {
    /**
     * 保存
     * @param resources
     */
    void saveAll(List<SpecialDictionaryDTO> resources);

    /**
     * 加载 专存表
     * @param id
     * @return
     */
    List<SpecialDictionaryDTO> initSpecialField(String id);

    /**
     * 新增
     * @param resource
     */
    void create(SpecialDictionaryDTO resource);

    /**
     * 修改
     * @param resources
     */
    void update(SpecialDictionaryDTO resources);

    /**
     * 重复性判断
     * @param specialId
     * @param fieldcode
     * @param title
     * @return
     */
    boolean isFieldRepeat(String specialId, String fieldcode, String title);

    /**
     * Same check as isFieldRepeat, but over specialFiledcn instead of fieldcode.
     */
    boolean isFieldCnRepeat(String specialId, String specialFiledcn, String title);

    /**
     * 保存快速档案著录模板
     * @param resources
     */
    void editFast(List<ArchivesDictionaryFastDTO> resources);

    /**
     * 更新字典表显示格式信息
     * @param id
     */
    void updateIsDisplayFormat(String id, Boolean param);

    /**
     * 变更条目检索显示（条目、已选）
     * @param resources
     */
    void changeDisplayState(Set<ArchivesDisplaySmallDTO> resources);

    /**
     * 变更全部字段顺序
     * @param resources
     */
    void createListDisplay(Set<ArchivesDisplaySmallDTO> resources);

    /**
     * Takes the same DTO set as the other display updates, so each element must carry its own
     * position.
     */
    void updateDisplaryOrder(Set<ArchivesDisplaySmallDTO> resources);

    /**
     * 变更已选字段顺序
     * @param resources
     */
    void updateArcQueue(Set<ArchivesDisplaySmallDTO> resources);

    /**
     * 设置检索显示字段排序
     * @param resources
     */
    void updateOrderBy(Set<ArchivesDisplaySmallDTO> resources);

    List<SpecialDictionaryDTO> initSpecialFieldByShow(String id);
}
