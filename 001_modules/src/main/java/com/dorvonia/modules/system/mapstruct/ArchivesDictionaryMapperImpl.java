/*
 * Converts archive dictionary field definitions between the DTO and the entity in both directions,
 * copying each property by name. The nested dictionary reference is converted by two protected
 * helpers, which build a fresh Dictionary or DictionaryDTO. The list methods apply the
 * single-object conversions to each element in order. A null input returns null at every level,
 * including the nested dictionary.
 */
package com.dorvonia.modules.system.mapstruct;

import com.dorvonia.modules.archives.domain.ArchivesDictionary;
import com.dorvonia.modules.archives.domain.Dictionary;
import com.dorvonia.modules.system.dto.ArchivesDictionaryDTO;
import com.dorvonia.modules.system.dto.DictionaryDTO;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Component;

@Component
public class ArchivesDictionaryMapperImpl implements ArchivesDictionaryMapper {

    /**
     * Builds a new entity from the DTO. Audit values come first, then the identity and category,
     * then the field definition settings.
     */
    @Override
    public ArchivesDictionary toEntity(ArchivesDictionaryDTO dto) {
        if ( dto == null ) {
            return null;
        }

        ArchivesDictionary archivesDictionary = new ArchivesDictionary();

        // The createBy, createTime and updateTime values come from the DTO unchanged. This method
        // sets no timestamps of its own, so the caller decides what these values hold.
        archivesDictionary.setCreateBy( dto.getCreateBy() );
        archivesDictionary.setCreateTime( dto.getCreateTime() );
        archivesDictionary.setUpdateTime( dto.getUpdateTime() );
        archivesDictionary.setId( dto.getId() );
        archivesDictionary.setCategoryId( dto.getCategoryId() );
        // The value is passed along as the same object reference. Neither side gets a converted
        // copy.
        archivesDictionary.setMateData( dto.getMateData() );
        // The nested DictionaryDTO goes through dictionaryDTOToDictionary, which builds a new
        // Dictionary object. If the DTO has no dictionary, the entity's dictionaryId is set to
        // null.
        archivesDictionary.setDictionaryId( dictionaryDTOToDictionary( dto.getDictionaryId() ) );
        archivesDictionary.setFieldName( dto.getFieldName() );
        archivesDictionary.setFieldCnName( dto.getFieldCnName() );
        archivesDictionary.setIsDefaultValue( dto.getIsDefaultValue() );
        archivesDictionary.setIsInputClass( dto.getIsInputClass() );
        archivesDictionary.setIsDataType( dto.getIsDataType() );
        archivesDictionary.setIsDataTypeDetails( dto.getIsDataTypeDetails() );
        archivesDictionary.setIsColumnLength( dto.getIsColumnLength() );
        archivesDictionary.setIsColumnType( dto.getIsColumnType() );
        archivesDictionary.setIsSequence( dto.getIsSequence() );
        archivesDictionary.setIsType( dto.getIsType() );
        archivesDictionary.setIsSystem( dto.getIsSystem() );
        archivesDictionary.setIsLine( dto.getIsLine() );
        archivesDictionary.setIsInput( dto.getIsInput() );
        archivesDictionary.setIsRequired( dto.getIsRequired() );
        archivesDictionary.setIsAutomatic( dto.getIsAutomatic() );
        archivesDictionary.setIsAdd( dto.getIsAdd() );
        archivesDictionary.setIsSearch( dto.getIsSearch() );
        archivesDictionary.setIsInherit( dto.getIsInherit() );
        archivesDictionary.setIsFilling( dto.getIsFilling() );
        archivesDictionary.setFillingDigit( dto.getFillingDigit() );
        archivesDictionary.setIsRepeat( dto.getIsRepeat() );
        archivesDictionary.setIsDisplay( dto.getIsDisplay() );
        archivesDictionary.setDisplayOrder( dto.getDisplayOrder() );
        // displayOrderBy and queue are copied here, so they survive a round trip even though
        // SpecialDictionaryDTO leaves the same-named fields out of its equality.
        archivesDictionary.setDisplayOrderBy( dto.getDisplayOrderBy() );
        archivesDictionary.setIsDisplayformat( dto.getIsDisplayformat() );
        archivesDictionary.setDisplayformatType( dto.getDisplayformatType() );
        archivesDictionary.setEditLength( dto.getEditLength() );
        archivesDictionary.setDisplayLength( dto.getDisplayLength() );
        archivesDictionary.setQueue( dto.getQueue() );

        return archivesDictionary;
    }

    /**
     * Performs the reverse of toEntity over the same properties, and an entity with no dictionary
     * gives a DTO whose dictionaryId is null.
     */
    @Override
    public ArchivesDictionaryDTO toDto(ArchivesDictionary entity) {
        if ( entity == null ) {
            return null;
        }

        ArchivesDictionaryDTO archivesDictionaryDTO = new ArchivesDictionaryDTO();

        archivesDictionaryDTO.setCreateBy( entity.getCreateBy() );
        archivesDictionaryDTO.setCreateTime( entity.getCreateTime() );
        archivesDictionaryDTO.setUpdateTime( entity.getUpdateTime() );
        archivesDictionaryDTO.setId( entity.getId() );
        archivesDictionaryDTO.setCategoryId( entity.getCategoryId() );
        archivesDictionaryDTO.setMateData( entity.getMateData() );
        // The entity's Dictionary is rebuilt as a new DictionaryDTO by dictionaryToDictionaryDTO,
        // so changing the DTO later does not touch the entity's nested object.
        archivesDictionaryDTO.setDictionaryId( dictionaryToDictionaryDTO( entity.getDictionaryId() ) );
        archivesDictionaryDTO.setFieldName( entity.getFieldName() );
        archivesDictionaryDTO.setFieldCnName( entity.getFieldCnName() );
        archivesDictionaryDTO.setIsDefaultValue( entity.getIsDefaultValue() );
        archivesDictionaryDTO.setIsInputClass( entity.getIsInputClass() );
        archivesDictionaryDTO.setIsDataType( entity.getIsDataType() );
        archivesDictionaryDTO.setIsDataTypeDetails( entity.getIsDataTypeDetails() );
        archivesDictionaryDTO.setIsColumnLength( entity.getIsColumnLength() );
        archivesDictionaryDTO.setIsColumnType( entity.getIsColumnType() );
        archivesDictionaryDTO.setIsSequence( entity.getIsSequence() );
        archivesDictionaryDTO.setIsType( entity.getIsType() );
        archivesDictionaryDTO.setIsSystem( entity.getIsSystem() );
        archivesDictionaryDTO.setIsLine( entity.getIsLine() );
        archivesDictionaryDTO.setIsInput( entity.getIsInput() );
        archivesDictionaryDTO.setIsRequired( entity.getIsRequired() );
        archivesDictionaryDTO.setIsAutomatic( entity.getIsAutomatic() );
        archivesDictionaryDTO.setIsAdd( entity.getIsAdd() );
        archivesDictionaryDTO.setIsSearch( entity.getIsSearch() );
        archivesDictionaryDTO.setIsInherit( entity.getIsInherit() );
        archivesDictionaryDTO.setIsFilling( entity.getIsFilling() );
        archivesDictionaryDTO.setFillingDigit( entity.getFillingDigit() );
        archivesDictionaryDTO.setIsRepeat( entity.getIsRepeat() );
        archivesDictionaryDTO.setIsDisplay( entity.getIsDisplay() );
        archivesDictionaryDTO.setDisplayOrder( entity.getDisplayOrder() );
        archivesDictionaryDTO.setDisplayOrderBy( entity.getDisplayOrderBy() );
        archivesDictionaryDTO.setIsDisplayformat( entity.getIsDisplayformat() );
        archivesDictionaryDTO.setDisplayformatType( entity.getDisplayformatType() );
        archivesDictionaryDTO.setEditLength( entity.getEditLength() );
        archivesDictionaryDTO.setDisplayLength( entity.getDisplayLength() );
        archivesDictionaryDTO.setQueue( entity.getQueue() );

        return archivesDictionaryDTO;
    }

    /**
     * Converts each element with toEntity and keeps input order. A null list gives null, and an
     * empty list gives a new empty list.
     */
    @Override
    public List<ArchivesDictionary> toEntity(List<ArchivesDictionaryDTO> dtoList) {
        if ( dtoList == null ) {
            return null;
        }

        // Presized to the input size. Each null element becomes a null entry, so three inputs with
        // one null give three outputs with one null.
        List<ArchivesDictionary> list = new ArrayList<ArchivesDictionary>( dtoList.size() );
        for ( ArchivesDictionaryDTO archivesDictionaryDTO : dtoList ) {
            list.add( toEntity( archivesDictionaryDTO ) );
        }

        return list;
    }

    /**
     * Applies toDto to each element and keeps order. It returns null for a null list and an empty
     * list for an empty one.
     */
    @Override
    public List<ArchivesDictionaryDTO> toDto(List<ArchivesDictionary> entityList) {
        if ( entityList == null ) {
            return null;
        }

        List<ArchivesDictionaryDTO> list = new ArrayList<ArchivesDictionaryDTO>( entityList.size() );
        for ( ArchivesDictionary archivesDictionary : entityList ) {
            list.add( toDto( archivesDictionary ) );
        }

        return list;
    }

    /**
     * Copies six properties into a new Dictionary: id, name, code, parents, order and remarks.
     * Because the method is protected, a subclass could replace how the nested dictionary is
     * built.
     */
    protected Dictionary dictionaryDTOToDictionary(DictionaryDTO dictionaryDTO) {
        if ( dictionaryDTO == null ) {
            return null;
        }

        Dictionary dictionary = new Dictionary();

        dictionary.setId( dictionaryDTO.getId() );
        dictionary.setDictionaryName( dictionaryDTO.getDictionaryName() );
        dictionary.setDictionaryCode( dictionaryDTO.getDictionaryCode() );
        dictionary.setDictionaryParents( dictionaryDTO.getDictionaryParents() );
        dictionary.setDictionaryOrder( dictionaryDTO.getDictionaryOrder() );
        dictionary.setDictionaryRemarks( dictionaryDTO.getDictionaryRemarks() );

        return dictionary;
    }

    /**
     * Copies the same six properties back into a new DictionaryDTO. A Dictionary that goes through
     * both helpers keeps these values but not any other property it has.
     */
    protected DictionaryDTO dictionaryToDictionaryDTO(Dictionary dictionary) {
        if ( dictionary == null ) {
            return null;
        }

        DictionaryDTO dictionaryDTO = new DictionaryDTO();

        dictionaryDTO.setId( dictionary.getId() );
        dictionaryDTO.setDictionaryName( dictionary.getDictionaryName() );
        dictionaryDTO.setDictionaryCode( dictionary.getDictionaryCode() );
        dictionaryDTO.setDictionaryParents( dictionary.getDictionaryParents() );
        dictionaryDTO.setDictionaryOrder( dictionary.getDictionaryOrder() );
        dictionaryDTO.setDictionaryRemarks( dictionary.getDictionaryRemarks() );

        return dictionaryDTO;
    }
}
