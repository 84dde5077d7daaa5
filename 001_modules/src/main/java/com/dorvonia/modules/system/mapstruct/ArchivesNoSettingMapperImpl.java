/*
 * Converts between ArchivesNoSettingDTO and ArchivesNoSetting in both directions, one object or a
 * whole list at a time, and serves as the Spring bean injected wherever ArchivesNoSettingMapper is
 * asked for. The single-object methods copy ten properties from getter to matching setter. The
 * list methods loop over their input and hand each element to the single-object method of the same
 * direction. No state is kept between calls, so the methods can be called in any order.
 */
package com.dorvonia.modules.system.mapstruct;

import com.dorvonia.modules.system.domain.ArchivesNoSetting;
import com.dorvonia.modules.system.dto.ArchivesNoSettingDTO;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Component;

@Component
public class ArchivesNoSettingMapperImpl implements ArchivesNoSettingMapper {

    @Override
    public ArchivesNoSetting toEntity(ArchivesNoSettingDTO dto) {
        // A null DTO yields null rather than an empty entity, so callers must check the result;
        // the list method relies on this to keep null elements in place.
        if ( dto == null ) {
            return null;
        }

        ArchivesNoSetting archivesNoSetting = new ArchivesNoSetting();

        // Only these ten properties are carried across; any other property of ArchivesNoSetting
        // keeps what its no-argument constructor gave it, so a property added to both types needs
        // a line here and in toDto.
        archivesNoSetting.setCreateBy( dto.getCreateBy() );
        archivesNoSetting.setCreateTime( dto.getCreateTime() );
        archivesNoSetting.setUpdateTime( dto.getUpdateTime() );
        archivesNoSetting.setId( dto.getId() );
        archivesNoSetting.setFieldCnName( dto.getFieldCnName() );
        archivesNoSetting.setFieldName( dto.getFieldName() );
        archivesNoSetting.setConnector( dto.getConnector() );
        archivesNoSetting.setSequence( dto.getSequence() );
        archivesNoSetting.setCategoryId( dto.getCategoryId() );
        archivesNoSetting.setDictionaryId( dto.getDictionaryId() );

        return archivesNoSetting;
    }

    @Override
    public ArchivesNoSettingDTO toDto(ArchivesNoSetting entity) {
        if ( entity == null ) {
            return null;
        }

        ArchivesNoSettingDTO archivesNoSettingDTO = new ArchivesNoSettingDTO();

        archivesNoSettingDTO.setCreateBy( entity.getCreateBy() );
        archivesNoSettingDTO.setCreateTime( entity.getCreateTime() );
        archivesNoSettingDTO.setUpdateTime( entity.getUpdateTime() );
        archivesNoSettingDTO.setId( entity.getId() );
        archivesNoSettingDTO.setFieldCnName( entity.getFieldCnName() );
        archivesNoSettingDTO.setFieldName( entity.getFieldName() );
        archivesNoSettingDTO.setConnector( entity.getConnector() );
        archivesNoSettingDTO.setSequence( entity.getSequence() );
        archivesNoSettingDTO.setCategoryId( entity.getCategoryId() );
        archivesNoSettingDTO.setDictionaryId( entity.getDictionaryId() );

        return archivesNoSettingDTO;
    }

    @Override
    public List<ArchivesNoSetting> toEntity(List<ArchivesNoSettingDTO> dtoList) {
        if ( dtoList == null ) {
            return null;
        }

        // Presized to the input length because every element, null or not, adds exactly one entry
        // in the same position: [a, null, b] becomes [A, null, B], and an empty list gives an
        // empty list.
        List<ArchivesNoSetting> list = new ArrayList<ArchivesNoSetting>( dtoList.size() );
        for ( ArchivesNoSettingDTO archivesNoSettingDTO : dtoList ) {
            list.add( toEntity( archivesNoSettingDTO ) );
        }

        return list;
    }

    @Override
    public List<ArchivesNoSettingDTO> toDto(List<ArchivesNoSetting> entityList) {
        if ( entityList == null ) {
            return null;
        }

        // Same per-element rule as the DTO list method: order and length are kept, and only a null
        // list returns null.
        List<ArchivesNoSettingDTO> list = new ArrayList<ArchivesNoSettingDTO>( entityList.size() );
        for ( ArchivesNoSetting archivesNoSetting : entityList ) {
            list.add( toDto( archivesNoSetting ) );
        }

        return list;
    }
}
