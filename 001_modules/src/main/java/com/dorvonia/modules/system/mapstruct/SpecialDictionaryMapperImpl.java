/*
 * Converts special dictionary field definitions between SpecialDictionary entities and
 * SpecialDictionaryDTO objects as a Spring component that implements SpecialDictionaryMapper.
 * toEntity and toDto copy the same 34 properties in the same order. These include the creator and
 * the create and update times, so the audit values travel in both directions along with the field
 * settings. Nothing is defaulted, validated or transformed, and a null property on one side stays
 * null on the other. The list methods delegate to the single-object ones. The class keeps no state
 * between calls.
 */
package com.dorvonia.modules.system.mapstruct;

import com.dorvonia.modules.system.domain.SpecialDictionary;
import com.dorvonia.modules.system.dto.SpecialDictionaryDTO;

import org.springframework.stereotype.Component;

@Component
public class SpecialDictionaryMapperImpl implements SpecialDictionaryMapper {

    /**
     * Returns null for a null DTO. Otherwise it creates one entity and sets all 34 properties from
     * the DTO's getters.
     */
    @Override
    public SpecialDictionary toEntity(SpecialDictionaryDTO specialDictionaryDTO) {
        if ( specialDictionaryDTO == null ) {
            return null;
        }

        SpecialDictionary specialDictionary = new SpecialDictionary();

        // The audit values come straight from the DTO. The entity's creator, creation time and
        // update time are whatever the DTO carried, including null.
        specialDictionary.setCreateBy( specialDictionaryDTO.getCreateBy() );
        specialDictionary.setCreateTime( specialDictionaryDTO.getCreateTime() );
        specialDictionary.setUpdateTime( specialDictionaryDTO.getUpdateTime() );
        // The id is copied along with everything else, so a DTO with an id produces an entity that
        // carries that id, and a DTO without one produces an entity with a null id.
        specialDictionary.setId( specialDictionaryDTO.getId() );
        specialDictionary.setSpecialId( specialDictionaryDTO.getSpecialId() );
        specialDictionary.setFieldName( specialDictionaryDTO.getFieldName() );
        specialDictionary.setFieldCnName( specialDictionaryDTO.getFieldCnName() );
        // Each flag from here to isFilling is passed across one to one. Their types must match
        // between the DTO and the entity, because no conversion happens between them.
        specialDictionary.setIsDefaultValue( specialDictionaryDTO.getIsDefaultValue() );
        specialDictionary.setIsInputClass( specialDictionaryDTO.getIsInputClass() );
        specialDictionary.setIsDataType( specialDictionaryDTO.getIsDataType() );
        specialDictionary.setIsDataTypeDetails( specialDictionaryDTO.getIsDataTypeDetails() );
        specialDictionary.setIsColumnLength( specialDictionaryDTO.getIsColumnLength() );
        specialDictionary.setIsColumnType( specialDictionaryDTO.getIsColumnType() );
        specialDictionary.setIsSequence( specialDictionaryDTO.getIsSequence() );
        specialDictionary.setIsType( specialDictionaryDTO.getIsType() );
        specialDictionary.setIsSystem( specialDictionaryDTO.getIsSystem() );
        specialDictionary.setIsLine( specialDictionaryDTO.getIsLine() );
        specialDictionary.setIsInput( specialDictionaryDTO.getIsInput() );
        specialDictionary.setIsRequired( specialDictionaryDTO.getIsRequired() );
        specialDictionary.setIsAutomatic( specialDictionaryDTO.getIsAutomatic() );
        specialDictionary.setIsAdd( specialDictionaryDTO.getIsAdd() );
        specialDictionary.setIsSearch( specialDictionaryDTO.getIsSearch() );
        specialDictionary.setIsInherit( specialDictionaryDTO.getIsInherit() );
        specialDictionary.setIsFilling( specialDictionaryDTO.getIsFilling() );
        // fillingDigit sits between the flags but is copied the same way. Its value is neither
        // checked nor bounded.
        specialDictionary.setFillingDigit( specialDictionaryDTO.getFillingDigit() );
        specialDictionary.setIsRepeat( specialDictionaryDTO.getIsRepeat() );
        specialDictionary.setIsDisplay( specialDictionaryDTO.getIsDisplay() );
        // The display ordering values and the two length values below are copied without any range
        // check, so zero or negative numbers pass through unchanged.
        specialDictionary.setDisplayOrder( specialDictionaryDTO.getDisplayOrder() );
        specialDictionary.setDisplayOrderBy( specialDictionaryDTO.getDisplayOrderBy() );
        specialDictionary.setIsDisplayformat( specialDictionaryDTO.getIsDisplayformat() );
        specialDictionary.setDisplayformatType( specialDictionaryDTO.getDisplayformatType() );
        specialDictionary.setEditLength( specialDictionaryDTO.getEditLength() );
        specialDictionary.setDisplayLength( specialDictionaryDTO.getDisplayLength() );
        // queue is the last of the 34 properties. A property added to either class must be added
        // here and in toDto, or it will be lost in that direction.
        specialDictionary.setQueue( specialDictionaryDTO.getQueue() );

        return specialDictionary;
    }

    /**
     * Copies the same 34 properties back from the entity. A DTO that goes to toEntity and back to
     * toDto keeps all of them, as long as both classes' accessors just store and return the
     * values.
     */
    @Override
    public SpecialDictionaryDTO toDto(SpecialDictionary specialDictionary) {
        if ( specialDictionary == null ) {
            return null;
        }

        SpecialDictionaryDTO specialDictionaryDTO = new SpecialDictionaryDTO();

        // The audit values are exposed on the DTO as well, so callers can read the stored creator
        // and timestamps.
        specialDictionaryDTO.setCreateBy( specialDictionary.getCreateBy() );
        specialDictionaryDTO.setCreateTime( specialDictionary.getCreateTime() );
        specialDictionaryDTO.setUpdateTime( specialDictionary.getUpdateTime() );
        specialDictionaryDTO.setId( specialDictionary.getId() );
        specialDictionaryDTO.setSpecialId( specialDictionary.getSpecialId() );
        specialDictionaryDTO.setFieldName( specialDictionary.getFieldName() );
        specialDictionaryDTO.setFieldCnName( specialDictionary.getFieldCnName() );
        specialDictionaryDTO.setIsDefaultValue( specialDictionary.getIsDefaultValue() );
        specialDictionaryDTO.setIsInputClass( specialDictionary.getIsInputClass() );
        specialDictionaryDTO.setIsDataType( specialDictionary.getIsDataType() );
        specialDictionaryDTO.setIsDataTypeDetails( specialDictionary.getIsDataTypeDetails() );
        specialDictionaryDTO.setIsColumnLength( specialDictionary.getIsColumnLength() );
        specialDictionaryDTO.setIsColumnType( specialDictionary.getIsColumnType() );
        specialDictionaryDTO.setIsSequence( specialDictionary.getIsSequence() );
        specialDictionaryDTO.setIsType( specialDictionary.getIsType() );
        specialDictionaryDTO.setIsSystem( specialDictionary.getIsSystem() );
        specialDictionaryDTO.setIsLine( specialDictionary.getIsLine() );
        specialDictionaryDTO.setIsInput( specialDictionary.getIsInput() );
        specialDictionaryDTO.setIsRequired( specialDictionary.getIsRequired() );
        specialDictionaryDTO.setIsAutomatic( specialDictionary.getIsAutomatic() );
        specialDictionaryDTO.setIsAdd( specialDictionary.getIsAdd() );
        specialDictionaryDTO.setIsSearch( specialDictionary.getIsSearch() );
        specialDictionaryDTO.setIsInherit( specialDictionary.getIsInherit() );
        specialDictionaryDTO.setIsFilling( specialDictionary.getIsFilling() );
        specialDictionaryDTO.setFillingDigit( specialDictionary.getFillingDigit() );
        specialDictionaryDTO.setIsRepeat( specialDictionary.getIsRepeat() );
        specialDictionaryDTO.setIsDisplay( specialDictionary.getIsDisplay() );
        specialDictionaryDTO.setDisplayOrder( specialDictionary.getDisplayOrder() );
        specialDictionaryDTO.setDisplayOrderBy( specialDictionary.getDisplayOrderBy() );
        specialDictionaryDTO.setIsDisplayformat( specialDictionary.getIsDisplayformat() );
        specialDictionaryDTO.setDisplayformatType( specialDictionary.getDisplayformatType() );
        specialDictionaryDTO.setEditLength( specialDictionary.getEditLength() );
        specialDictionaryDTO.setDisplayLength( specialDictionary.getDisplayLength() );
        specialDictionaryDTO.setQueue( specialDictionary.getQueue() );

        return specialDictionaryDTO;
    }

    /**
     * Keeps the input length and order, and each null DTO becomes a null entity in the same
     * position. The ArrayList is presized so it does not need to resize while filling.
     */
    @Override
    public java.util.List<SpecialDictionary> toEntity(java.util.List<SpecialDictionaryDTO> dtoList) {
        if ( dtoList == null ) {
            return null;
        }

        java.util.List<SpecialDictionary> list = new java.util.ArrayList<SpecialDictionary>( dtoList.size() );
        for ( SpecialDictionaryDTO specialDictionaryDTO : dtoList ) {
            list.add( toEntity( specialDictionaryDTO ) );
        }

        return list;
    }

    /**
     * Converts each entity through toDto in order, and a null list gives null instead of an empty
     * list.
     */
    @Override
    public java.util.List<SpecialDictionaryDTO> toDto(java.util.List<SpecialDictionary> entityList) {
        if ( entityList == null ) {
            return null;
        }

        java.util.List<SpecialDictionaryDTO> list = new java.util.ArrayList<SpecialDictionaryDTO>( entityList.size() );
        for ( SpecialDictionary specialDictionary : entityList ) {
            list.add( toDto( specialDictionary ) );
        }

        return list;
    }
}
