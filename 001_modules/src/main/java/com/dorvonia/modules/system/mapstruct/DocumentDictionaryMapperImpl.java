/*
 * Converts between DocumentDictionaryDTO and DocumentDictionary in both directions, singly or as
 * lists, and is the Spring bean behind DocumentDictionaryMapper. Thirty-five properties are copied
 * one to one. The dictionaryId property holds a whole dictionary object, so each direction sends
 * it through a protected helper that builds a new Dictionary or DictionaryDTO. The list methods
 * call the single-object methods once per element, and nothing is kept between calls.
 */
package com.dorvonia.modules.system.mapstruct;

import com.dorvonia.modules.archives.domain.Dictionary;
import com.dorvonia.modules.archives.domain.DocumentDictionary;
import com.dorvonia.modules.system.dto.DictionaryDTO;
import com.dorvonia.modules.system.dto.DocumentDictionaryDTO;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Component;

@Component
public class DocumentDictionaryMapperImpl implements DocumentDictionaryMapper {

    @Override
    public DocumentDictionary toEntity(DocumentDictionaryDTO dto) {
        // A null DTO returns null before the nested dictionary helper is ever reached.
        if ( dto == null ) {
            return null;
        }

        DocumentDictionary documentDictionary = new DocumentDictionary();

        // The audit values createBy, createTime and updateTime are copied as given; nothing here
        // stamps them, so whatever the DTO holds, null included, lands in the entity.
        documentDictionary.setCreateBy( dto.getCreateBy() );
        documentDictionary.setCreateTime( dto.getCreateTime() );
        documentDictionary.setUpdateTime( dto.getUpdateTime() );
        documentDictionary.setId( dto.getId() );
        documentDictionary.setDocumentId( dto.getDocumentId() );
        documentDictionary.setMateData( dto.getMateData() );
        // Despite its name, dictionaryId carries a DictionaryDTO here. The helper builds a new
        // Dictionary from it, or returns null when the DTO has none, so the entity never receives
        // the DTO object itself.
        documentDictionary.setDictionaryId( dictionaryDTOToDictionary( dto.getDictionaryId() ) );
        documentDictionary.setFieldName( dto.getFieldName() );
        documentDictionary.setFieldCnName( dto.getFieldCnName() );
        documentDictionary.setIsDefaultValue( dto.getIsDefaultValue() );
        documentDictionary.setIsInputClass( dto.getIsInputClass() );
        documentDictionary.setIsDataType( dto.getIsDataType() );
        documentDictionary.setIsDataTypeDetails( dto.getIsDataTypeDetails() );
        documentDictionary.setIsColumnLength( dto.getIsColumnLength() );
        documentDictionary.setIsColumnType( dto.getIsColumnType() );
        documentDictionary.setIsSequence( dto.getIsSequence() );
        documentDictionary.setIsType( dto.getIsType() );
        documentDictionary.setIsSystem( dto.getIsSystem() );
        documentDictionary.setIsLine( dto.getIsLine() );
        documentDictionary.setIsInput( dto.getIsInput() );
        documentDictionary.setIsRequired( dto.getIsRequired() );
        documentDictionary.setIsAutomatic( dto.getIsAutomatic() );
        documentDictionary.setIsAdd( dto.getIsAdd() );
        documentDictionary.setIsSearch( dto.getIsSearch() );
        documentDictionary.setIsInherit( dto.getIsInherit() );
        documentDictionary.setIsFilling( dto.getIsFilling() );
        // The filling digit, display order and length values pass through unchecked; this mapper
        // enforces no range on them and no consistency with the IsFilling or IsDisplay values.
        documentDictionary.setFillingDigit( dto.getFillingDigit() );
        documentDictionary.setIsRepeat( dto.getIsRepeat() );
        documentDictionary.setIsDisplay( dto.getIsDisplay() );
        documentDictionary.setDisplayOrder( dto.getDisplayOrder() );
        documentDictionary.setDisplayOrderBy( dto.getDisplayOrderBy() );
        documentDictionary.setIsDisplayformat( dto.getIsDisplayformat() );
        documentDictionary.setDisplayformatType( dto.getDisplayformatType() );
        documentDictionary.setEditLength( dto.getEditLength() );
        documentDictionary.setDisplayLength( dto.getDisplayLength() );
        // Queue is the last property copied. A property added to both types must be added here and
        // in toDto by hand, because the mapper interface ignores unmatched targets instead of
        // reporting them.
        documentDictionary.setQueue( dto.getQueue() );

        return documentDictionary;
    }

    @Override
    public DocumentDictionaryDTO toDto(DocumentDictionary entity) {
        // A null entity gives null, and the nested conversion is then skipped.
        if ( entity == null ) {
            return null;
        }

        DocumentDictionaryDTO documentDictionaryDTO = new DocumentDictionaryDTO();

        documentDictionaryDTO.setCreateBy( entity.getCreateBy() );
        documentDictionaryDTO.setCreateTime( entity.getCreateTime() );
        documentDictionaryDTO.setUpdateTime( entity.getUpdateTime() );
        documentDictionaryDTO.setId( entity.getId() );
        documentDictionaryDTO.setDocumentId( entity.getDocumentId() );
        documentDictionaryDTO.setMateData( entity.getMateData() );
        // This mirrors the toEntity step: the entity's Dictionary is rebuilt as a new
        // DictionaryDTO by dictionaryToDictionaryDTO, and a missing dictionary stays null in the
        // DTO.
        documentDictionaryDTO.setDictionaryId( dictionaryToDictionaryDTO( entity.getDictionaryId() ) );
        documentDictionaryDTO.setFieldName( entity.getFieldName() );
        documentDictionaryDTO.setFieldCnName( entity.getFieldCnName() );
        documentDictionaryDTO.setIsDefaultValue( entity.getIsDefaultValue() );
        documentDictionaryDTO.setIsInputClass( entity.getIsInputClass() );
        documentDictionaryDTO.setIsDataType( entity.getIsDataType() );
        documentDictionaryDTO.setIsDataTypeDetails( entity.getIsDataTypeDetails() );
        documentDictionaryDTO.setIsColumnLength( entity.getIsColumnLength() );
        documentDictionaryDTO.setIsColumnType( entity.getIsColumnType() );
        documentDictionaryDTO.setIsSequence( entity.getIsSequence() );
        documentDictionaryDTO.setIsType( entity.getIsType() );
        documentDictionaryDTO.setIsSystem( entity.getIsSystem() );
        documentDictionaryDTO.setIsLine( entity.getIsLine() );
        documentDictionaryDTO.setIsInput( entity.getIsInput() );
        documentDictionaryDTO.setIsRequired( entity.getIsRequired() );
        documentDictionaryDTO.setIsAutomatic( entity.getIsAutomatic() );
        documentDictionaryDTO.setIsAdd( entity.getIsAdd() );
        documentDictionaryDTO.setIsSearch( entity.getIsSearch() );
        documentDictionaryDTO.setIsInherit( entity.getIsInherit() );
        documentDictionaryDTO.setIsFilling( entity.getIsFilling() );
        documentDictionaryDTO.setFillingDigit( entity.getFillingDigit() );
        documentDictionaryDTO.setIsRepeat( entity.getIsRepeat() );
        documentDictionaryDTO.setIsDisplay( entity.getIsDisplay() );
        documentDictionaryDTO.setDisplayOrder( entity.getDisplayOrder() );
        documentDictionaryDTO.setDisplayOrderBy( entity.getDisplayOrderBy() );
        documentDictionaryDTO.setIsDisplayformat( entity.getIsDisplayformat() );
        documentDictionaryDTO.setDisplayformatType( entity.getDisplayformatType() );
        documentDictionaryDTO.setEditLength( entity.getEditLength() );
        documentDictionaryDTO.setDisplayLength( entity.getDisplayLength() );
        documentDictionaryDTO.setQueue( entity.getQueue() );

        return documentDictionaryDTO;
    }

    @Override
    public List<DocumentDictionary> toEntity(List<DocumentDictionaryDTO> dtoList) {
        if ( dtoList == null ) {
            return null;
        }

        // Each element goes through toEntity, nested dictionary included, and keeps its position;
        // for example [x, null] becomes [X, null], and an empty input gives an empty list.
        List<DocumentDictionary> list = new ArrayList<DocumentDictionary>( dtoList.size() );
        for ( DocumentDictionaryDTO documentDictionaryDTO : dtoList ) {
            list.add( toEntity( documentDictionaryDTO ) );
        }

        return list;
    }

    @Override
    public List<DocumentDictionaryDTO> toDto(List<DocumentDictionary> entityList) {
        if ( entityList == null ) {
            return null;
        }

        // The same per-element rule holds in this direction: order and length are kept, and each
        // nested dictionary goes through dictionaryToDictionaryDTO.
        List<DocumentDictionaryDTO> list = new ArrayList<DocumentDictionaryDTO>( entityList.size() );
        for ( DocumentDictionary documentDictionary : entityList ) {
            list.add( toDto( documentDictionary ) );
        }

        return list;
    }

    /**
     * Builds a Dictionary from a DictionaryDTO using the same six properties that
     * DictionaryMapperImpl.toEntity copies, but without calling that bean, so the two copies must
     * be kept in step by hand. A null input gives null.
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
     * Reverse of the helper above, matching DictionaryMapperImpl.toDto property for property;
     * being protected, it can be overridden by a subclass to change how the nested dictionary is
     * converted.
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
