/*
 * Manages a tree of Special records and, for some new records, builds physical database tables to
 * match. editSpecial updates an existing record or creates a new one; when a new record has isType
 * 2 it also creates two child records with isType 3, copies template SpecialField rows into
 * dictionary entries for each child, and runs a CREATE TABLE whose name ends with a timestamp
 * suffix. buildTree nests every record under roots whose pid is "0". delete refuses an isType 2
 * record whose single table holds rows, then removes it, its descendants and their dictionary
 * entries. updateSort rewrites categorySeq values in one batch.
 */
package com.dorvonia.modules.system.service.impl;

import com.dorvonia.exception.BaseException;
import com.dorvonia.modules.system.common.SpecialListToMap;
import com.dorvonia.modules.system.domain.Special;
import com.dorvonia.modules.system.domain.SpecialField;
import com.dorvonia.modules.system.dto.SpecialDTO;
import com.dorvonia.modules.system.dto.SpecialDictionaryDTO;
import com.dorvonia.modules.system.repository.SpecialDictionaryRepository;
import com.dorvonia.modules.system.repository.SpecialFieldRepository;
import com.dorvonia.modules.system.repository.SpecialRepository;
import com.dorvonia.modules.system.service.SpecialDictionaryService;
import com.dorvonia.modules.system.service.SpecialService;
import com.dorvonia.utils.DateUtils;
import com.dorvonia.utils.NanoIdUtils;
import com.dorvonia.utils.StringUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import lombok.RequiredArgsConstructor;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@RequiredArgsConstructor
public class SpecialServiceImpl implements SpecialService {
    /**
     * Used only to run the generated CREATE TABLE statements.
     */
    private final JdbcTemplate jdbcTemplate;
    private final SpecialRepository specialRepository;
    private final SpecialFieldRepository specialFieldRepository;
    private final SpecialDictionaryService specialDictionaryService;
    private final SpecialDictionaryRepository specialDictionaryRepository;
    /**
     * Used only for the native row-count query in delete.
     */
    @PersistenceContext
    EntityManager entityManager;

    /**
     * The name lookup runs before the branch, so it guards both paths: getSpecialIdByCnName
     * returns the id of a record already using this cnName, or null. An update may match only its
     * own id; a create may match nothing. An update changes only cnName, categorySeq and remark,
     * so pid and isType keep their stored values.
     */
    @Override
    public void editSpecial(SpecialDTO dto) {
        Integer isType = dto.getIsType();
        String specialIdToCnName = specialRepository.getSpecialIdByCnName(dto.getCnName());
        if (!StringUtils.isEmpty(dto.getId())) {
            // 文档库名称不能重复
            if (null != specialIdToCnName && !dto.getId().equals(specialIdToCnName)) {
                throw new BaseException("文件库名称不能重复");
            }
            // An id with no row makes Optional.get throw NoSuchElementException instead of a
            // BaseException.
            Special special = specialRepository.findById(dto.getId()).get();
            special.setCnName(dto.getCnName());
            special.setCategorySeq(dto.getCategorySeq());
            special.setRemark(dto.getRemark());
            specialRepository.saveAndFlush(special);
        } else {
            // 文档库名称不能重复
            if (null != specialIdToCnName) {
                throw new BaseException("文件库名称不能重复");
            }
            // One timestamp string serves as the parent's stored suffix and as the ending of both
            // table names, which links the parent to special_single_<suffix> and
            // special_file_<suffix>; it is stored only when isType is 2.
            String suffix = DateUtils.getNowDateTime();
            Special special = new Special();
            special.setId(NanoIdUtils.randomNanoId());
            special.setCnName(dto.getCnName());
            special.setPid(dto.getPid());
            special.setIsType(dto.getIsType());
            special.setSuffix(isType == 2 ? suffix : null);
            special.setCategorySeq(dto.getCategorySeq());
            special.setRemark(dto.getRemark());
            // The saved instance is kept because its id becomes the pid of the two generated child
            // records.
            special = specialRepository.saveAndFlush(special);
            if (isType == 2) {
                createTalbe("special_single", suffix, special);
                createTalbe("special_file", suffix, special);
            }
        }
    }

    /**
     * Builds one isType 3 child whose enName is type plus "_" plus suffix. With suffix "X",
     * "special_file" gives enName special_file_X and categorySeq 2, while the single table gets
     * categorySeq 1, so it sorts first in buildTree. The child is saved before
     * dynamicTemplateTable because its generated id is needed for the dictionary rows. Any other
     * type leaves cnName and enName unset.
     */
    private void createTalbe(String type, String suffix, Special special) {
        Special newSpecial = new Special();
        newSpecial.setId(NanoIdUtils.randomNanoId());
        newSpecial.setPid(special.getId());
        newSpecial.setIsType(3);
        if ("special_single".equals(type)) {
            newSpecial.setCnName("文件表");
            newSpecial.setEnName("special_single_" + suffix);
            newSpecial.setCategorySeq(1);
        } else if ("special_file".equals(type)) {
            newSpecial.setCnName("电子原文表");
            newSpecial.setEnName("special_file_" + suffix);
            newSpecial.setCategorySeq(2);
        }
        newSpecial = specialRepository.saveAndFlush(newSpecial);
        dynamicTemplateTable(newSpecial, type);
    }

    /**
     * "special_file" takes template fields with buildTable 2, and any other type takes buildTable
     * 1. The same list drives both the dictionary entries and the table columns, so the two stay
     * aligned.
     */
    private void dynamicTemplateTable(Special special, String type) {
        List<SpecialField> buildTableField = null;
        if ("special_file".equals(type)) {
            buildTableField = specialFieldRepository.findAllByBuildTable(2);
        } else {
            // 查询所有文档字段条件
            buildTableField = specialFieldRepository.findAllByBuildTable(1);
        }
        // 动态插入著录项
        dynamicInsert(buildTableField, special.getId());
        // 根据查询的属性动态创建文件表
        dynamicCreateFileTable(buildTableField, special.getEnName());
    }

    // 根据查询的字段动态创建文件
    private void dynamicCreateFileTable(List<SpecialField> list, String tableName) {
        // Each map supplies fieldName, isDataTypeDetails and isColumnLength, giving one "name
        // type(length)" column each. For fields a varchar 50 and b int 11 on table t, the result
        // is "create table t (id varchar(100) primary key,a varchar(50),b int(11))": commas go
        // between columns, and the closing parenthesis follows the last one.
        List<Map<String, Object>> maps = SpecialListToMap.getMaps(list);
        StringBuilder stringBuilder = new StringBuilder("create table " + tableName + " (id varchar(100) primary key,");
        for (int i = 0; i < maps.size(); i++) {
            stringBuilder.append((maps.get(i)).get("fieldName")).append(" ").append((maps.get(i)).get("isDataTypeDetails")).append("(").append((maps.get(i)).get("isColumnLength")).append(")");
            if ((maps.size() - 1) != i) {
                stringBuilder.append(",");
            }
            if ((maps.size() - 1) == i) {
                stringBuilder.append(")");
            }
        }
        // With no fields the loop appends nothing, so the comma after the id column is cut and the
        // parenthesis closed, giving "create table t (id varchar(100) primary key)".
        if (maps.isEmpty()) {
            stringBuilder.setLength(stringBuilder.length() - 1);
            stringBuilder.append(")");
        }
        jdbcTemplate.execute(stringBuilder.toString());
    }

    // 动态插入表字段
    private void dynamicInsert(List<SpecialField> list, String specialId) {
        // Each template field becomes one dictionary entry bound to specialId. isColumnType is
        // also filled from the field's isType. isDataType 2 maps to input class "number" and
        // anything else to "text". Every entry is input-enabled with editLength 196, and all
        // entries are stored in a single saveAll call.
        List<SpecialDictionaryDTO> newList = new ArrayList<>();
        for (SpecialField specialField : list) {
            SpecialDictionaryDTO specialDictionaryDTO = new SpecialDictionaryDTO();
            specialDictionaryDTO.setFieldName(specialField.getFieldName());
            specialDictionaryDTO.setFieldCnName(specialField.getFieldCnName());
            specialDictionaryDTO.setIsDefaultValue(specialField.getDefaultValue());
            specialDictionaryDTO.setSpecialId(specialId);
            specialDictionaryDTO.setIsDataType(specialField.getIsDataType());
            specialDictionaryDTO.setIsDataTypeDetails(specialField.getIsDataTypeDetails());
            specialDictionaryDTO.setIsColumnLength(specialField.getIsColumnLength());
            specialDictionaryDTO.setIsType(specialField.getIsType());
            specialDictionaryDTO.setIsSystem(specialField.getIsSystem());
            specialDictionaryDTO.setIsColumnType(specialField.getIsType());
            specialDictionaryDTO.setIsInput(true);
            specialDictionaryDTO.setIsInputClass(specialField.getIsDataType() == 2 ? "number" : "text");
            specialDictionaryDTO.setEditLength(196);
            newList.add(specialDictionaryDTO);
        }
        specialDictionaryService.saveAll(newList);
    }

    // 获取树
    @Override
    public List<Special> buildTree() {
        // Loads every record once and recurses in memory. Each level filters the full list by pid,
        // siblings are sorted by categorySeq with null counted as 0, and records whose pid chain
        // never reaches "0" do not appear.
        List<Special> list = specialRepository.findAll();
        return list.stream().filter(item -> item.getPid().equals("0"))
                .map(item -> item.setChildren(getChildren(item.getId(), list)))
                .sorted(Comparator.comparingInt(menu -> (menu.getCategorySeq() == null ? 0 : menu.getCategorySeq())))
                .collect(Collectors.toList());
    }

    /**
     * The map step uses the return value of setChildren, so it relies on that setter returning the
     * entity itself.
     */
    private List<Special> getChildren(String id, List<Special> list) {
        return list.stream().filter(item -> item.getPid().equals(id))
                .map(item -> item.setChildren(getChildren(item.getId(), list)))
                .sorted(Comparator.comparingInt(menu -> (menu.getCategorySeq() == null ? 0 : menu.getCategorySeq())))
                .collect(Collectors.toList());
    }

    /**
     * Returns only direct children, unsorted and without nested children, unlike the private
     * recursive overload.
     */
    @Override
    public List<Special> getChildren(String specialId) {
        return specialRepository.findAllByPid(specialId);
    }

    @Override
    @Transactional
    public void delete(String id) {
        // A missing id throws, and only isType 2 records are acted on; any other isType returns
        // without deleting anything.
        Special special = specialRepository.findById(id).orElseThrow(() -> new BaseException("该门类不存在"));
        Integer isType = special.getIsType();
        if (isType == 2) {
            // 查询该门类表名
            String singleTableName = specialRepository.findSingleTableName(special.getId());
            // 查询该门类下是否存在档案信息
            String countSql = "select count(1) from " + singleTableName;
            // 单列查询的每行结果是标量值
            List<Object> countList = entityManager.createNativeQuery(countSql).getResultList();
            // The native count comes back as a single scalar whose numeric class depends on the
            // driver, so it is converted through its string form.
            Integer count = Integer.valueOf(String.valueOf(countList.get(0)));
            if (count != 0) {
                throw new BaseException("该门类存在档案信息，不可删除");
            }
            // The set is seeded with the record itself so it is deleted along with its
            // descendants.
            Set<Special> documents = new HashSet<Special>();
            documents.add(special);
            // 查询子表信息
            Set<Special> newSpecials = findSonSpecialIds(special.getId(), documents);
            // 执行删除子集表信息
            deleteDocumentTable(newSpecials);
        }
    }

    /**
     * 迭代出子集表信息清单
     */
    public Set<Special> findSonSpecialIds(String specialIds, Set<Special> set) {
        // Walks depth first, adding each child and then recursing on its id, and accumulates
        // everything into the caller's set, which it also returns. An empty id returns the set
        // unchanged.
        if (StringUtils.isEmpty(specialIds)) {
            return set;
        }
        List<Special> list = specialRepository.findAllByPid(specialIds);
        for (Special special : list) {
            set.add(special);
            findSonSpecialIds(special.getId(), set);
        }
        return set;
    }

    /**
     * 执行删除
     */
    public void deleteDocumentTable(Set<Special> doSpecial) {
        // Dictionary rows are removed only for isType 3 records, which are the ones editSpecial
        // generated entries for. HashSet iteration gives no fixed deletion order.
        for (Special special : doSpecial) {
            if (special.getIsType() == 3) {
                specialDictionaryRepository.deleteBySpecialId(special.getId());
            }
            specialRepository.delete(special);
        }
    }

    @Override
    @Transactional
    public void updateSort(Set<SpecialDTO> dto) {
        // Ids with no stored record are skipped silently. The rest are saved in one flush, and
        // their categorySeq values then decide sibling order in buildTree.
        List<Special> list = new ArrayList<Special>();
        for (SpecialDTO SpecialDt : dto) {
            Special dt = specialRepository.findById(SpecialDt.getId()).orElse(null);
            if (dt == null) {
                continue;
            }
            dt.setCategorySeq(SpecialDt.getCategorySeq());
            list.add(dt);
        }
        specialRepository.saveAllAndFlush(list);
    }

}
