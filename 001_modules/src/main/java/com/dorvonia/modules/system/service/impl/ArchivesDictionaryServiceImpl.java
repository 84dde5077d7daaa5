/*
 * Maintains the field definitions (ArchivesDictionary rows) and numbering settings
 * (ArchivesNoSetting rows) of each category, and keeps the category's physical table in step with
 * those field definitions. create, update and delete first change the definition row through the
 * repository. They then run a MySQL-style ALTER TABLE on the table named by the category's enName,
 * with quoteIdentifier and quoteLiteral building the quoted column names and values. The list
 * readers load entities by category, map them to DTOs and copy the dictionary link and mateData by
 * hand. The setting and display methods look up each row by the id in a DTO and write back only
 * the fields that DTO carries.
 */
package com.dorvonia.modules.system.service.impl;

import com.dorvonia.exception.BaseException;
import com.dorvonia.modules.archives.domain.ArchivesDictionary;
import com.dorvonia.modules.archives.repository.ArchivesDictionaryRepository;
import com.dorvonia.modules.system.domain.ArchivesNoSetting;
import com.dorvonia.modules.system.domain.Category;
import com.dorvonia.modules.system.dto.ArchivesDictionaryDTO;
import com.dorvonia.modules.system.dto.ArchivesDictionaryFastDTO;
import com.dorvonia.modules.system.dto.ArchivesDisplaySmallDTO;
import com.dorvonia.modules.system.dto.ArchivesNoSettingDTO;
import com.dorvonia.modules.system.mapstruct.ArchivesDictionaryMapper;
import com.dorvonia.modules.system.mapstruct.ArchivesNoSettingMapper;
import com.dorvonia.modules.system.mapstruct.DictionaryMapper;
import com.dorvonia.modules.system.repository.ArchivesNoSettingRepository;
import com.dorvonia.modules.system.repository.CategoryRepository;
import com.dorvonia.modules.system.service.ArchivesDictionaryService;
import com.dorvonia.utils.NanoIdUtils;
import com.dorvonia.utils.StringUtils;
import com.dorvonia.utils.ValidationUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import lombok.RequiredArgsConstructor;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@RequiredArgsConstructor
public class ArchivesDictionaryServiceImpl implements ArchivesDictionaryService {

    /**
     * Used only to run the native ALTER TABLE statements in create, update and delete.
     */
    @PersistenceContext
    EntityManager entityManager;

    /**
     * Supplies the Category whose enName is the table that every ALTER TABLE statement in create,
     * update and delete targets.
     */
    private final CategoryRepository categoryRepository;
    private final ArchivesDictionaryRepository archivesDictionaryRepository;
    private final ArchivesNoSettingRepository archivesNoSettingRepository;
    private final ArchivesNoSettingMapper archivesNoSettingMapper;
    private final ArchivesDictionaryMapper archivesDictionaryMapper;
    private final DictionaryMapper dictionaryMapper;

    /**
     * @description 导入表单初始化字段与字段类型等
     * @method saveAll
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void saveAll(List<ArchivesDictionaryDTO> list) {
        List<ArchivesDictionary> list1 = new ArrayList<>();
        for (ArchivesDictionaryDTO o : list) {
            ArchivesDictionary a = archivesDictionaryMapper.toEntity(o);
            // A fresh NanoId replaces any id the DTO carried, so importing the same list twice
            // gives two sets of rows; the dictionary link and mateData are assigned after mapping
            // rather than left to the mapper.
            a.setId(NanoIdUtils.randomNanoId());
            a.setDictionaryId(dictionaryMapper.toEntity(o.getDictionaryId()));
            a.setMateData(o.getMateData());
            list1.add(a);
            archivesDictionaryRepository.save(a);
        }
        archivesDictionaryRepository.saveAll(list1);
    }

    /**
     * @description 字段标识校验
     * @method isFieldRepeat
     */
    @Override
    public boolean isFieldRepeat(String categoryId, String fieldName, String id) {
        // Returns true when the field name is free to use. That is the case when no row in the
        // category has it, or the row that has it is the one being edited. Example: editing row
        // "a1" and keeping its own fieldName finds "a1" and returns true; if row "b2" holds that
        // name, the result is false.
        ArchivesDictionary archivesDictionary = archivesDictionaryRepository.findFirstByCategoryIdAndFieldName(categoryId, fieldName);
        if (archivesDictionary == null) {
            return true;
        }
        // With a null id, as when checking a field that does not exist yet, any match returns
        // false.
        if (archivesDictionary.getId().equals(id)) {
            return true;
        }
        return false;
    }


    /**
     * @description 字段中文名称校验
     * @method isFieldCnRepeat
     */
    @Override
    public boolean isFieldCnRepeat(String categoryId, String fieldCnName, String id) {
        // Same rule as isFieldRepeat, applied to fieldCnName within the category.
        ArchivesDictionary archivesDictionary = archivesDictionaryRepository.findFirstByCategoryIdAndFieldCnName(categoryId, fieldCnName);
        if (archivesDictionary == null) {
            return true;
        }
        if (archivesDictionary.getId().equals(id)) {
            return true;
        }
        return false;
    }


    /**
     * @description 根据id查找
     * @method findById
     */
    @Override
    public ArchivesDictionaryDTO findById(String adId) {
        // A missing id does not throw or return null; the caller gets a DTO mapped from an empty
        // entity.
        return archivesDictionaryMapper.toDto(archivesDictionaryRepository.findById(adId).orElseGet(ArchivesDictionary::new));
    }

    /**
     * @description 更新
     * @method update
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void update(ArchivesDictionaryDTO arcdicDto) {
        // The mapped entity only carries the incoming values; the stored row is loaded and copied
        // field by field, so fields not copied here, such as categoryId, queue and displayOrderBy,
        // keep their stored values.
        ArchivesDictionary dictionary = archivesDictionaryMapper.toEntity(arcdicDto);
        dictionary.setMateData(arcdicDto.getMateData());
        // A missing row yields an empty entity whose null id is what ValidationUtil.isNull is
        // given, before any field is overwritten.
        ArchivesDictionary dictionary1 = archivesDictionaryRepository.findById(dictionary.getId()).orElseGet(ArchivesDictionary::new);
        ValidationUtil.isNull(dictionary1.getId(), "ArchivesDictionary", "id", dictionary.getId());
        // The old name and length must be read before the setters run: they decide whether the
        // column changes, and the old name is the column that CHANGE renames.
        String oldFieldName = dictionary1.getFieldName();
        Integer oldColumnLength = dictionary1.getIsColumnLength();
        dictionary1.setFieldName(dictionary.getFieldName());
        dictionary1.setFieldCnName(dictionary.getFieldCnName());
        dictionary1.setIsDefaultValue(dictionary.getIsDefaultValue());
        dictionary1.setMateData(dictionary.getMateData());
        dictionary1.setDictionaryId(dictionaryMapper.toEntity(arcdicDto.getDictionaryId()));
        dictionary1.setIsInput(dictionary.getIsInput());
        dictionary1.setIsInputClass(dictionary.getIsInputClass());
        dictionary1.setIsDataTypeDetails(dictionary.getIsDataTypeDetails());
        dictionary1.setIsColumnLength(dictionary.getIsColumnLength());
        dictionary1.setIsColumnType(dictionary.getIsColumnType());
        dictionary1.setIsSequence(dictionary.getIsSequence());
        dictionary1.setIsType(dictionary.getIsType());
        dictionary1.setIsSystem(dictionary.getIsSystem());
        dictionary1.setIsLine(dictionary.getIsLine());
        dictionary1.setIsInput(dictionary.getIsInput());
        dictionary1.setIsRequired(dictionary.getIsRequired());
        dictionary1.setIsAutomatic(dictionary.getIsAutomatic());

        dictionary1.setIsAdd(dictionary.getIsAdd());
        dictionary1.setIsSearch(dictionary.getIsSearch());
        dictionary1.setIsInherit(dictionary.getIsInherit());
        dictionary1.setIsFilling(dictionary.getIsFilling());
        dictionary1.setFillingDigit(dictionary.getFillingDigit());
        dictionary1.setIsRepeat(dictionary.getIsRepeat());
        dictionary1.setIsDisplay(dictionary.getIsDisplay());
        dictionary1.setDisplayOrder(dictionary.getDisplayOrder());
        dictionary1.setIsDisplayformat(dictionary.getIsDisplayformat());
        dictionary1.setEditLength(dictionary.getEditLength());
        dictionary1.setDisplayformatType(dictionary.getDisplayformatType());
        dictionary1.setDisplayLength(dictionary.getDisplayLength());
        archivesDictionaryRepository.save(dictionary1);
        // A new field name or length changes the category's column too, with the type, default
        // and comment the field now has.
        if (!Objects.equals(oldFieldName, dictionary1.getFieldName()) || !Objects.equals(oldColumnLength, dictionary1.getIsColumnLength())) {
            // The table comes from the stored row's category, since categoryId is never copied
            // from the DTO. A missing category throws NoSuchElementException after save, and that
            // runtime exception rolls back the transaction.
            Category category = categoryRepository.findById(dictionary1.getCategoryId()).get();
            // The column type here comes from isDataTypeDetails, not from isDataType as in create.
            // Example: old "title", new "name", details "varchar", length 50, no default, cn name
            // "题名" gives: alter table doc change `title` `name` varchar(50) comment '题名'.
            String sql = "alter table " + category.getEnName() + " change " + quoteIdentifier(oldFieldName) + " " + quoteIdentifier(dictionary1.getFieldName())
                    + " " + dictionary1.getIsDataTypeDetails() + "(" + dictionary1.getIsColumnLength() + ")"
                    + (StringUtils.isEmpty(dictionary1.getIsDefaultValue()) ? "" : " default " + quoteLiteral(dictionary1.getIsDefaultValue()))
                    + " comment " + quoteLiteral(dictionary1.getFieldCnName());
            entityManager.createNativeQuery(sql).executeUpdate();
        }
    }

    /**
     * @description 新增字段类型，新增字段（表结构）
     * @method create
     */
    @Override
    @Transactional
    public void create(ArchivesDictionaryDTO arcdicDto) {
        ArchivesDictionary arc = archivesDictionaryMapper.toEntity(arcdicDto);
        // Both lookups are scoped to the category, and both run before anything is saved, so a
        // duplicate raises BaseException with no row written and no column added.
        ArchivesDictionary fieldName = archivesDictionaryRepository.findFirstByCategoryIdAndFieldName(arcdicDto.getCategoryId(), arcdicDto.getFieldName());
        ArchivesDictionary fieldCnName = archivesDictionaryRepository.findFirstByCategoryIdAndFieldCnName(arcdicDto.getCategoryId(), arcdicDto.getFieldCnName());
        if (fieldName != null) {
            throw new BaseException("字段标识不能重复");
        }
        if (fieldCnName != null) {
            throw new BaseException("字段名称不能重复");

        }
        // The stored id is always a new NanoId, and isInput is forced to true whatever the DTO
        // says.
        arc.setId(NanoIdUtils.randomNanoId());
        arc.setDictionaryId(dictionaryMapper.toEntity(arcdicDto.getDictionaryId()));
        arc.setMateData(arcdicDto.getMateData());
        arc.setIsInput(true);
        archivesDictionaryRepository.save(arc);
        // isDataType 1 maps to varchar and every other value maps to int.
        String colType = arcdicDto.getIsDataType() == 1 ? "varchar" : "int";
        // The length goes through String.valueOf, trim and parseInt, so a non-numeric length
        // throws NumberFormatException after the row is saved, which rolls the save back. Example:
        // length 20 gives "varchar(20) ".
        colType = colType + "(" + Integer.parseInt(String.valueOf(arcdicDto.getIsColumnLength()).trim()) + ") ";
        // With no default the clause stays a single space, so the statement still reads as "... )
        // comment ...".
        String adddefault = " ";
        if (!StringUtils.isEmpty(arcdicDto.getIsDefaultValue())) {
            adddefault = " default ";
            // For isDataType 2 the value is trimmed first, but both branches quote it, so an int
            // default also goes in as a string literal: " 5 " becomes default '5'.
            if (arcdicDto.getIsDataType() == 2) {
                adddefault = adddefault + quoteLiteral(String.valueOf(arcdicDto.getIsDefaultValue()).trim());
            } else {
                // 字符串常量中的单引号需转义
                adddefault = adddefault + quoteLiteral(arcdicDto.getIsDefaultValue());
            }
        }
        Category category = categoryRepository.findById(arcdicDto.getCategoryId()).get();
        // Example: enName "doc", fieldName "year", isDataType 2, length 4, default "2000", cn name
        // "年度" gives: alter table doc add `year` int(4)  default '2000' comment '年度'.
        String sql = "alter table " + category.getEnName() + " add " + quoteIdentifier(arc.getFieldName()) + " " + colType + adddefault + " comment " + quoteLiteral(arc.getFieldCnName());

        // Runs after the row save and inside the same transaction, so a failure from the save or
        // the checks above stops the column from ever being added.
        entityManager.createNativeQuery(sql).executeUpdate();
    }

    /**
     * @description 删除字段类型删除字段
     * @method delete
     */
    @Override
    @Transactional
    public void delete(String id) {
        // The row is read before deleteById because its fieldName and categoryId are still needed
        // for DROP COLUMN. A missing row or category throws NoSuchElementException before anything
        // is deleted.
        ArchivesDictionary archivesDictionary = archivesDictionaryRepository.findById(id).get();
        Category category = categoryRepository.findById(archivesDictionary.getCategoryId()).get();
        archivesDictionaryRepository.deleteById(id);
        String sql = "alter table " + category.getEnName() + " DROP COLUMN " + quoteIdentifier(archivesDictionary.getFieldName());
        entityManager.createNativeQuery(sql).executeUpdate();
    }

    /**
     * Wraps a column name in backticks and doubles any backtick inside it, so a`b becomes `a``b`.
     * A null name becomes `null` through String.valueOf.
     */
    private static String quoteIdentifier(String name) {
        return "`" + String.valueOf(name).replace("`", "``") + "`";
    }

    /**
     * Doubles backslashes, then doubles single quotes, then wraps the result in single quotes.
     * Example: O'Brien\x becomes 'O''Brien\\x'. A null value becomes the text 'null'.
     */
    private static String quoteLiteral(Object value) {
        return "'" + String.valueOf(value).replace("\\", "\\\\").replace("'", "''") + "'";
    }

    /**
     * @description 根据categoryid查找所有是否显示状态
     * @method getIsDisPlayState
     */
    @Override
    public List<ArchivesDictionaryDTO> getIsDisPlayState(Boolean isDisPlayState, String categoryId) {
        // Returns only the rows of the category whose display flag matches; no match gives an
        // empty list, never null.
        List<ArchivesDictionary> list = archivesDictionaryRepository.findByIsDisplayAndCategoryId(isDisPlayState, categoryId);
        List<ArchivesDictionaryDTO> list1 = new ArrayList<>();
        list.forEach(item -> {
            ArchivesDictionaryDTO ar = archivesDictionaryMapper.toDto(item);
            ar.setDictionaryId(dictionaryMapper.toDto(item.getDictionaryId()));
            ar.setMateData(item.getMateData());
            list1.add(ar);
        });
        return list1;
    }

    /**
     * @description 获取某个类别下全部字段
     * @method initCategoryField
     */
    @Override
    public List<ArchivesDictionaryDTO> initCategoryField(String categoryId) {
        // Returns every field of the category, with isSequence, the dictionary link and mateData
        // assigned explicitly after mapping.
        List<ArchivesDictionary> list = archivesDictionaryRepository.findAllByCategoryId(categoryId);
        List<ArchivesDictionaryDTO> list1 = new ArrayList<>();
        list.forEach(item -> {
            ArchivesDictionaryDTO ar = archivesDictionaryMapper.toDto(item);
            ar.setIsSequence(item.getIsSequence());
            ar.setDictionaryId(dictionaryMapper.toDto(item.getDictionaryId()));
            ar.setMateData(item.getMateData());
            list1.add(ar);
        });
        return list1;
    }


    /**
     * @description 显示的字段
     * @method categoryFieldManage
     */
    @Override
    public List<ArchivesDictionaryDTO> categoryFieldManage(String categoryId) {
        // Uses the same mapping as initCategoryField; which rows come back is decided by the
        // repository's findManageByCategoryId.
        List<ArchivesDictionary> list = archivesDictionaryRepository.findManageByCategoryId(categoryId);
        List<ArchivesDictionaryDTO> list1 = new ArrayList<>();
        list.forEach(item -> {
            ArchivesDictionaryDTO ar = archivesDictionaryMapper.toDto(item);

            ar.setIsSequence(item.getIsSequence());
            ar.setDictionaryId(dictionaryMapper.toDto(item.getDictionaryId()));
            ar.setMateData(item.getMateData());
            list1.add(ar);
        });
        return list1;
    }

    /**
     * @description 自定义类别在录入界面
     * @method categoryInputField
     */
    @Override
    public List<ArchivesDictionaryDTO> categoryInputField(String categoryId) {

        // Uses the same mapping, over the rows returned by findInputByCategoryId.
        List<ArchivesDictionary> list = archivesDictionaryRepository.findInputByCategoryId(categoryId);
        List<ArchivesDictionaryDTO> list1 = new ArrayList<>();
        list.forEach(item -> {
            ArchivesDictionaryDTO ar = archivesDictionaryMapper.toDto(item);
            ar.setIsSequence(item.getIsSequence());
            ar.setDictionaryId(dictionaryMapper.toDto(item.getDictionaryId()));
            ar.setMateData(item.getMateData());

            list1.add(ar);
        });
        return list1;
    }

    /**
     * @description 更新是否启用显示格式
     * @method updateIsDisplayFormat
     */
    @Override
    public void updateIsDisplayFormat(String id, Boolean isDisplayformat) {
        // When no row has the id, save is given a fresh entity holding only this flag. This method
        // has no @Transactional of its own.
        ArchivesDictionary ad = archivesDictionaryRepository.findById(id).orElseGet(ArchivesDictionary::new);
        ad.setIsDisplayformat(isDisplayformat);
        archivesDictionaryRepository.save(ad);
    }

    /**
     * @description 快速编辑
     * @method editFast
     */
    @Override
    @Transactional
    public void editFast(List<ArchivesDictionaryFastDTO> dtos) {

        List<ArchivesDictionary> list = new ArrayList<>();
        for (ArchivesDictionaryFastDTO dto : dtos) {

            // Unknown ids are skipped without error. Only isInput, isRequired and isSequence
            // change, and saveAllAndFlush writes them at once.
            Optional<ArchivesDictionary> optional = archivesDictionaryRepository.findById(dto.getId());
            if (optional.isPresent()) {
                ArchivesDictionary archivesDictionary = optional.get();
                archivesDictionary.setIsInput(dto.getIsInput());
                archivesDictionary.setIsRequired(dto.getIsRequired());
                archivesDictionary.setIsSequence(dto.getIsSequence());
                list.add(archivesDictionary);
            }
        }
        archivesDictionaryRepository.saveAllAndFlush(list);

    }


    /**
     * @description 新增编号设置
     * @method createSetting
     */
    @Override
    @Transactional
    public void createSetting(Set<ArchivesNoSettingDTO> archivesNoSettingDTO) {

        archivesNoSettingDTO.forEach(item -> {

            // The current maximum is queried again for every item, and the kept sequence is num +
            // 1: a maximum of 3 gives 4. The order in which the Set is iterated decides which item
            // gets which number.
            Integer num = archivesNoSettingRepository.findByMax();

            if (num == 0) {
                item.setSequence(1);
            }
            item.setId(NanoIdUtils.randomNanoId());
            item.setSequence(num + 1);
            ArchivesNoSetting as = archivesNoSettingMapper.toEntity(item);
            archivesNoSettingRepository.save(as);

        });
    }

    /**
     * @description 删除编号设置
     * @method deleteSetting
     */
    @Override
    @Transactional
    public void deleteSetting(Set<ArchivesNoSettingDTO> archivesNoSettingDTOS) {

        archivesNoSettingDTOS.forEach(item -> {
            // The entity is rebuilt from the DTO rather than loaded, so the DTO must carry the id
            // of the row to delete.
            ArchivesNoSetting as = archivesNoSettingMapper.toEntity(item);
            archivesNoSettingRepository.delete(as);

        });
    }

    /**
     * @description 更新节点编号设置
     * @method updateSetting
     */
    @Override
    @Transactional
    public void updateSetting(Set<ArchivesNoSettingDTO> archivesNoSettingDTOS) {
        archivesNoSettingDTOS.forEach(item -> {
            // A missing id gives a new entity. It then receives the DTO's id and all the copied
            // fields, so save writes a row under that id.
            ArchivesNoSetting as = archivesNoSettingRepository.findById(item.getId()).orElseGet(ArchivesNoSetting::new);
            if (as != null) {
                as.setId(item.getId());
                as.setCategoryId(item.getCategoryId());
                as.setConnector(item.getConnector());
                as.setFieldCnName(item.getFieldCnName());
                as.setSequence(item.getSequence());
                as.setFieldName(item.getFieldName());
                as.setDictionaryId(item.getDictionaryId());
                archivesNoSettingRepository.save(as);
            }
        });
    }

    /**
     * @description 更新节点顺序
     * @method squenceSetting
     */
    @Override
    @Transactional
    public void squenceSetting(Set<ArchivesNoSettingDTO> archivesNoSettingDTOS) {
        archivesNoSettingDTOS.forEach(item -> {
            // Unknown ids are skipped, and only sequence changes.
            ArchivesNoSetting as = archivesNoSettingRepository.findById(item.getId()).orElse(null);
            if (as != null) {
                as.setSequence(item.getSequence());
                archivesNoSettingRepository.save(as);
            }
        });
    }

    /**
     * @description 根据CategoryId查找ArchivesNoSetting
     * @method findSettingByCategoryId
     */
    @Override
    public List<ArchivesNoSettingDTO> findSettingByCategoryId(String categoryId) {
        // Maps each setting of the category to a DTO; a category with no settings gives an empty
        // list.
        List<ArchivesNoSetting> ar = archivesNoSettingRepository.findByCategoryId(categoryId);
        List<ArchivesNoSettingDTO> dtoList = new ArrayList<>();
        ar.forEach(item -> {
            ArchivesNoSettingDTO dto = archivesNoSettingMapper.toDto(item);
            dtoList.add(dto);
        });
        return dtoList;
    }

    /**
     * @description 目录设置改变显示状态
     * @method changeDisplayState
     */
    @Override
    @Transactional
    public void changeDisplayState(Set<ArchivesDisplaySmallDTO> archivesDictionarySmallDTOS) {
        List<ArchivesDictionary> list = new ArrayList<>();
        for (ArchivesDisplaySmallDTO ar : archivesDictionarySmallDTOS) {
            // A missing id gives a new empty entity carrying only the five display fields; all
            // entities are written together by saveAll.
            ArchivesDictionary ad = archivesDictionaryRepository.findById(ar.getId()).orElseGet(ArchivesDictionary::new);
            ad.setIsDisplay(ar.getIsDisplay());
            ad.setDisplayformatType(ar.getDisplayformatType());
            ad.setDisplayLength(ar.getDisplayLength());
            ad.setIsSequence(ar.getIsSequence());
            ad.setDisplayOrderBy(ar.getDisplayOrderBy());
            list.add(ad);
        }
        archivesDictionaryRepository.saveAll(list);


    }

    /**
     * @description 字典未被编号设置引用时返回true
     * @method isDataState
     */
    @Override
    public Boolean isDataState(String dicId) {
        boolean state = false;
        // The repository returns at most one setting for the dictionary id; null, meaning not
        // referenced, yields true.
        ArchivesNoSetting ans = archivesNoSettingRepository.findByDictionaryId(dicId);
        if (ans == null) {
            state = true;
        }
        return state;
    }

    /**
     * @description 设置列表显示
     * @method createListDisplay
     */
    @Override
    @Transactional
    public void createListDisplay(Set<ArchivesDisplaySmallDTO> archivesDisplaySmallDTO) {
        archivesDisplaySmallDTO.forEach(item -> {
            ArchivesDictionary archivesDictionary = archivesDictionaryRepository.findById(item.getId()).orElse(null);
            if (archivesDictionary != null) {
                // A field gets displayOrder 1 only when it has none, so an existing order survives
                // being shown again. Unknown ids are skipped.
                if (archivesDictionary.getDisplayOrder() == null) {
                    archivesDictionary.setDisplayOrder(1);
                }
                archivesDictionary.setDisplayLength(item.getDisplayLength());
                archivesDictionary.setDisplayformatType(item.getDisplayformatType());
                archivesDictionary.setIsDisplay(item.getIsDisplay());
                archivesDictionaryRepository.save(archivesDictionary);
            }
        });
    }

    /**
     * 更新列表字段的排序
     */
    @Override
    @Transactional
    public void updateDisplaryOrder(Set<ArchivesDisplaySmallDTO> archivesDisplaySmallDTO) {
        archivesDisplaySmallDTO.forEach(item -> {
            // Unlike createListDisplay, an unknown id throws. BaseException must be unchecked to
            // be thrown inside this lambda, so the transaction rolls back the items already saved
            // in this call.
            ArchivesDictionary archivesDictionary = archivesDictionaryRepository.findById(item.getId()).orElse(null);
            if (archivesDictionary != null) {
                archivesDictionary.setDisplayOrder(item.getDisplayOrder());
                archivesDictionaryRepository.save(archivesDictionary);
            } else {
                throw new BaseException("没有找到数据");
            }
        });
    }

    /**
     * 批量 更新列表 排序规则 asc/desc
     */
    @Override
    @Transactional
    public void updateArcQueue(Set<ArchivesDisplaySmallDTO> archivesDisplaySmallDTO) {
        archivesDisplaySmallDTO.forEach(item -> {
            // Same lookup-or-throw rule as updateDisplaryOrder, changing only queue.
            ArchivesDictionary archivesDictionary = archivesDictionaryRepository.findById(item.getId()).orElse(null);
            if (archivesDictionary != null) {
                archivesDictionary.setQueue(item.getQueue());
                archivesDictionaryRepository.save(archivesDictionary);
            } else {
                throw new BaseException("没有找到数据");
            }
        });
    }

    /**
     * 批量更新排序标准
     */
    @Override
    @Transactional
    public void updateOrderBy(Set<ArchivesDisplaySmallDTO> archivesDisplaySmallDTOS) {
        archivesDisplaySmallDTOS.forEach(item -> {
            // Sets queue and displayOrderBy together, with the same lookup-or-throw rule and
            // rollback.
            ArchivesDictionary archivesDictionary = archivesDictionaryRepository.findById(item.getId()).orElse(null);
            if (archivesDictionary != null) {
                archivesDictionary.setQueue(item.getQueue());
                archivesDictionary.setDisplayOrderBy(item.getDisplayOrderBy());
                archivesDictionaryRepository.save(archivesDictionary);
            } else {
                throw new BaseException("没有找到数据");
            }
        });
    }


    /**
     * @description 更新arcdic列表顺序
     * @method upardicSort
     */
    @Override
    @Transactional
    public void upardicSort(List<ArchivesDisplaySmallDTO> arcDicDto) {
        List<ArchivesDictionary> list = new ArrayList<>();
        for (ArchivesDisplaySmallDTO ar : arcDicDto) {
            // Takes a List, so its order and any duplicate ids are kept; a missing id gives a new
            // entity carrying only isSequence.
            ArchivesDictionary ad = archivesDictionaryRepository.findById(ar.getId()).orElseGet(ArchivesDictionary::new);
            ad.setIsSequence(ar.getIsSequence());
            list.add(ad);
        }
        archivesDictionaryRepository.saveAll(list);
    }
}
