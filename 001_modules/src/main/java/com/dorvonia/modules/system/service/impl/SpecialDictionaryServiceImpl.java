/*
 * Maintains the field definitions (SpecialDictionary rows) of each special library and keeps the
 * library's physical table in step. create and update save the definition and then run a native
 * ALTER TABLE on the table named by the Special's enName, quoting names with quoteIdentifier and
 * values with quoteLiteral. The other write methods copy input, display, order and queue settings
 * from DTOs onto stored rows and save them. The read methods map entities to DTOs, and the two
 * repeat checks report whether a name is free for a given row.
 */
package com.dorvonia.modules.system.service.impl;

import com.dorvonia.exception.BaseException;
import com.dorvonia.modules.system.domain.Special;
import com.dorvonia.modules.system.domain.SpecialDictionary;
import com.dorvonia.modules.system.dto.ArchivesDictionaryFastDTO;
import com.dorvonia.modules.system.dto.ArchivesDisplaySmallDTO;
import com.dorvonia.modules.system.dto.SpecialDictionaryDTO;
import com.dorvonia.modules.system.mapstruct.SpecialDictionaryMapper;
import com.dorvonia.modules.system.repository.SpecialDictionaryRepository;
import com.dorvonia.modules.system.repository.SpecialRepository;
import com.dorvonia.modules.system.service.SpecialDictionaryService;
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
import javax.transaction.Transactional;

import org.springframework.stereotype.Service;

@Service
public class SpecialDictionaryServiceImpl implements SpecialDictionaryService {
    @PersistenceContext
    EntityManager entityManager;

    private final SpecialRepository specialRepository;
    private final SpecialDictionaryRepository specialDictionaryRepository;
    private final SpecialDictionaryMapper specialDictionaryMapper;


    @Override
    @Transactional
    public void saveAll(List<SpecialDictionaryDTO> list) {
        List<SpecialDictionary> list1 = new ArrayList<>();
        for (SpecialDictionaryDTO o : list) {
            SpecialDictionary a = specialDictionaryMapper.toEntity(o);
            // Each entity gets a fresh NanoId, so any id in the DTOs is replaced and every call
            // inserts new rows.
            a.setId(NanoIdUtils.randomNanoId());
            list1.add(a);
        }
        specialDictionaryRepository.saveAllAndFlush(list1);
    }

    @Override
    public List<SpecialDictionaryDTO> initSpecialField(String specialId) {
        List<SpecialDictionary> list = specialDictionaryRepository.findAllBySpecialId(specialId);
        List<SpecialDictionaryDTO> list1 = new ArrayList<>();
        list.forEach(item -> {
            SpecialDictionaryDTO ar = specialDictionaryMapper.toDto(item);
            list1.add(ar);
        });
        return list1;
    }

    @Override
    @Transactional
    public void create(SpecialDictionaryDTO dto) {
        SpecialDictionary ddy = specialDictionaryMapper.toEntity(dto);
        // Both lookups run before either check, and a clash on fieldName is reported ahead of a
        // clash on fieldCnName.
        SpecialDictionary fieldName = specialDictionaryRepository.findFirstBySpecialIdAndFieldName(dto.getSpecialId(), dto.getFieldName());
        SpecialDictionary fieldCnName = specialDictionaryRepository.findFirstBySpecialIdAndFieldCnName(dto.getSpecialId(), dto.getFieldCnName());
        if (fieldName != null) {
            throw new BaseException("字段标识不能重复");
        }
        if (fieldCnName != null) {
            throw new BaseException("字段名称不能重复");
        }
        ddy.setId(NanoIdUtils.randomNanoId());
        // New fields are always saved as input fields, whatever the DTO holds.
        ddy.setIsInput(true);
        specialDictionaryRepository.save(ddy);
        // 改变表结构
        String colType = dto.getIsDataType() == 1 ? "varchar" : "int";
        // The length goes through String.valueOf and parseInt, so a null or non-numeric length
        // throws NumberFormatException; a length of 50 with isDataType 1 gives "varchar(50) ".
        colType = colType + "(" + Integer.parseInt(String.valueOf(dto.getIsColumnLength())) + ") ";
        String adddefault =  " ";
        // The default clause is added only for a non-empty value, e.g. "N/A" gives " default
        // 'N/A'"; otherwise a single space stands in.
        if (!StringUtils.isEmpty(dto.getIsDefaultValue())) {
            adddefault =  " default ";
            adddefault = adddefault + quoteLiteral(String.valueOf(dto.getIsDefaultValue()));
        }
        // The Special must exist; get() throws NoSuchElementException otherwise, after the row
        // above has been saved in the same transaction.
        Special special = specialRepository.findById(dto.getSpecialId()).get();
        // With enName t_doc, fieldName code and fieldCnName Code, the result is alter table
        // `t_doc` add `code` varchar(50)  default 'N/A' comment 'Code'.
        String sql = "alter table " + quoteIdentifier(special.getEnName()) + " add " + quoteIdentifier(ddy.getFieldName())  + " " +
                colType + adddefault + " comment " + quoteLiteral(String.valueOf(ddy.getFieldCnName()));
        entityManager.createNativeQuery(sql).executeUpdate();
    }

    private static String quoteIdentifier(String name) {
        // Backticks inside the name are doubled, e.g. a`b becomes `a``b`; a null name throws
        // NullPointerException.
        return "`" + name.replace("`", "``") + "`";
    }

    private static String quoteLiteral(String value) {
        // Backslashes and single quotes are each doubled, e.g. it's becomes 'it''s' and a\b
        // becomes 'a\\b'.
        return "'" + value.replace("\\", "\\\\").replace("'", "''") + "'";
    }

    @Override
    @Transactional
    public void update(SpecialDictionaryDTO dto) {
        SpecialDictionary dictionary = specialDictionaryMapper.toEntity(dto);
        // An unknown id yields a new entity with a null id, which is handed to
        // ValidationUtil.isNull together with the requested id.
        SpecialDictionary dictionary1 = specialDictionaryRepository.findById(dictionary.getId()).orElseGet(SpecialDictionary::new);
        ValidationUtil.isNull(dictionary1.getId(), "SpecialDictionary", "id", dictionary.getId());
        // The old name and length are read before the copy below overwrites them, since the ALTER
        // needs the existing column name and the comparison needs both old values.
        String oldFieldName = dictionary1.getFieldName();
        Integer oldColumnLength = dictionary1.getIsColumnLength();
        // id and specialId are not copied, so an update can never move a field to another library.
        dictionary1.setFieldName(dictionary.getFieldName());
        dictionary1.setFieldCnName(dictionary.getFieldCnName());
        dictionary1.setIsDefaultValue(dictionary.getIsDefaultValue());
        dictionary1.setDictionaryId(dictionary.getDictionaryId());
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
        specialDictionaryRepository.save(dictionary1);
        // A new field name or length changes the special library's column too, with the type,
        // default and comment the field now has.
        if (!Objects.equals(oldFieldName, dictionary1.getFieldName()) || !Objects.equals(oldColumnLength, dictionary1.getIsColumnLength())) {
            Special special = specialRepository.findById(dictionary1.getSpecialId()).get();
            // Unlike create, the type comes from the stored isDataTypeDetails, e.g. renaming a to
            // b with length 100 gives change `a` `b` varchar(100) plus the comment; changing only
            // the default, comment or type leaves the column alone.
            String sql = "alter table " + quoteIdentifier(special.getEnName()) + " change " + quoteIdentifier(oldFieldName) + " " + quoteIdentifier(dictionary1.getFieldName())
                    + " " + dictionary1.getIsDataTypeDetails() + "(" + dictionary1.getIsColumnLength() + ")"
                    + (StringUtils.isEmpty(dictionary1.getIsDefaultValue()) ? "" : " default " + quoteLiteral(dictionary1.getIsDefaultValue()))
                    + " comment " + quoteLiteral(String.valueOf(dictionary1.getFieldCnName()));
            entityManager.createNativeQuery(sql).executeUpdate();
        }
    }

    @Override
    public boolean isFieldRepeat(String specialId, String fieldName, String id) {
        // true means the name may be used: no row in this library has it, or the row that has it
        // is the one with this id.
        SpecialDictionary documentDictionary = specialDictionaryRepository.findFirstBySpecialIdAndFieldName(specialId, fieldName);
        if (documentDictionary == null) {
            return true;
        } else {
            if (documentDictionary.getId().equals(id)) {
                return true;
            }
            return false;
        }
    }

    @Override
    public boolean isFieldCnRepeat(String specialId, String fieldCnName, String id) {
        // Same rule as isFieldRepeat, applied to fieldCnName.
        SpecialDictionary documentDictionary = specialDictionaryRepository.findFirstBySpecialIdAndFieldCnName(specialId, fieldCnName);
        if (documentDictionary == null) {
            return true;
        } else {
            if (documentDictionary.getId().equals(id)) {
                return true;
            }
            return false;
        }
    }

    @Override
    @Transactional
    public void editFast(List<ArchivesDictionaryFastDTO> dtos) {
        List<SpecialDictionary> list = new ArrayList<>();
        for (ArchivesDictionaryFastDTO dto : dtos) {
            // Ids with no stored row are skipped without an error.
            Optional<SpecialDictionary> optional = specialDictionaryRepository.findById(dto.getId());
            if (optional.isPresent()) {
                SpecialDictionary documentDictionary = optional.get();
                documentDictionary.setIsInput(dto.getIsInput());
                documentDictionary.setIsRequired(dto.getIsRequired());
                documentDictionary.setIsSequence(dto.getIsSequence());
                list.add(documentDictionary);
            }
        }
        specialDictionaryRepository.saveAllAndFlush(list);
    }

    @Override
    @Transactional
    public void updateIsDisplayFormat(String id, Boolean isDisplayformat) {
        SpecialDictionary ad = specialDictionaryRepository.findById(id).orElseGet(SpecialDictionary::new);
        ad.setIsDisplayformat(isDisplayformat);
        specialDictionaryRepository.saveAndFlush(ad);
    }

    @Override
    @Transactional
    public void changeDisplayState(Set<ArchivesDisplaySmallDTO> archivesDictionarySmallDTOS) {
        List<SpecialDictionary> list = new ArrayList<>();
        for (ArchivesDisplaySmallDTO ar: archivesDictionarySmallDTOS) {
            SpecialDictionary ad = specialDictionaryRepository.findById(ar.getId()).orElseGet(SpecialDictionary::new);
            ad.setIsDisplay(ar.getIsDisplay());
            ad.setDisplayformatType(ar.getDisplayformatType());
            ad.setDisplayLength(ar.getDisplayLength());
            ad.setIsSequence(ar.getIsSequence());
            ad.setDisplayOrderBy(ar.getDisplayOrderBy());
            list.add(ad);
        }
        // saveAll does not flush, so the writes go out when the transaction commits.
        specialDictionaryRepository.saveAll(list);

    }
    @Override
    @Transactional
    public void createListDisplay(Set<ArchivesDisplaySmallDTO> archivesDisplaySmallDTO) {
        archivesDisplaySmallDTO.forEach(item -> {
            SpecialDictionary specialDictionary = specialDictionaryRepository.findById(item.getId()).orElse(null);
            if (specialDictionary != null) {
                // Each call raises the stored displayOrder by one, e.g. 3 becomes 4, with null
                // starting at 1; any order in the DTO is ignored.
                if (specialDictionary.getDisplayOrder()==null) {
                    specialDictionary.setDisplayOrder(1);
                } else {
                    Integer num = specialDictionary.getDisplayOrder() + 1;
                    specialDictionary.setDisplayOrder(num);
                }
                specialDictionary.setDisplayLength(item.getDisplayLength());
                specialDictionary.setDisplayformatType(item.getDisplayformatType());
                specialDictionary.setIsDisplay(item.getIsDisplay());
                specialDictionaryRepository.save(specialDictionary);
            }
        });
    }


    @Override
    @Transactional
    public void updateDisplaryOrder(Set<ArchivesDisplaySmallDTO> archivesDisplaySmallDTO) {
        // A missing id throws BaseException, and the transaction rolls back the orders already set
        // in this call.
        archivesDisplaySmallDTO.forEach(item -> {
            SpecialDictionary specialDictionary = specialDictionaryRepository.findById(item.getId()).orElse(null);
            if (specialDictionary != null) {
                specialDictionary.setDisplayOrder(item.getDisplayOrder());
                specialDictionaryRepository.save(specialDictionary);
            } else {
                throw new BaseException("没有找到数据");
            }
        });
    }

    @Override
    public void updateArcQueue(Set<ArchivesDisplaySmallDTO> archivesDisplaySmallDTO) {
        // Without @Transactional each save runs in the repository's own transaction, so items
        // saved before a missing id stay saved when BaseException is thrown.
        archivesDisplaySmallDTO.forEach(item->{
            SpecialDictionary specialDictionary = specialDictionaryRepository.findById(item.getId()).orElse(null);
            if(specialDictionary!=null){
                specialDictionary.setQueue(item.getQueue());
                specialDictionaryRepository.save(specialDictionary);
            }else {
                throw new BaseException("没有找到数据");
            }
        });
    }

    @Override
    public void updateOrderBy(Set<ArchivesDisplaySmallDTO> archivesDisplaySmallDTOS) {
        // Same commit behaviour as updateArcQueue; this also copies displayOrderBy.
        archivesDisplaySmallDTOS.forEach(item->{
            SpecialDictionary specialDictionary = specialDictionaryRepository.findById(item.getId()).orElse(null);
            if(specialDictionary!=null){
                specialDictionary.setQueue(item.getQueue());
                specialDictionary.setDisplayOrderBy(item.getDisplayOrderBy());
                specialDictionaryRepository.save(specialDictionary);
            }else {
                throw new BaseException("没有找到数据");
            }
        });
    }

    @Override
    public List<SpecialDictionaryDTO> initSpecialFieldByShow(String specialId) {
        // Only the rows that initSpecialFieldByShow selects are mapped, in the order the
        // repository returns them.
        List<SpecialDictionary> list=specialDictionaryRepository.initSpecialFieldByShow(specialId);
        List<SpecialDictionaryDTO>  list1 = new ArrayList<>();
        list.forEach(item -> {
            SpecialDictionaryDTO ar = specialDictionaryMapper.toDto(item);
            list1.add(ar);
        });
        return list1;
    }


    public SpecialDictionaryServiceImpl(SpecialRepository specialRepository, SpecialDictionaryRepository specialDictionaryRepository, SpecialDictionaryMapper specialDictionaryMapper) {
        this.specialRepository = specialRepository;
        this.specialDictionaryRepository = specialDictionaryRepository;
        this.specialDictionaryMapper = specialDictionaryMapper;
    }

}
