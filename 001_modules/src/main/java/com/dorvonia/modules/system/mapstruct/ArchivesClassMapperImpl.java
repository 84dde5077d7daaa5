/*
 * Converts between ArchivesClassDTO and ArchivesClass in both directions by copying seven named
 * properties one at a time. The list methods call the single-object methods for each element, and
 * every method returns null when given null.
 */
package com.dorvonia.modules.system.mapstruct;

import com.dorvonia.modules.system.domain.ArchivesClass;
import com.dorvonia.modules.system.dto.ArchivesClassDTO;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Component;

@Component
public class ArchivesClassMapperImpl implements ArchivesClassMapper {

    @Override
    public ArchivesClass toEntity(ArchivesClassDTO dto) {
        // A null input yields null rather than an empty object, so callers must check the result.
        if ( dto == null ) {
            return null;
        }

        ArchivesClass archivesClass = new ArchivesClass();

        // Only these seven properties carry over, and the same seven are copied back in toDto. Any
        // other property of the target keeps its constructor default.
        archivesClass.setId( dto.getId() );
        archivesClass.setPid( dto.getPid() );
        archivesClass.setCategoryId( dto.getCategoryId() );
        archivesClass.setName( dto.getName() );
        archivesClass.setCode( dto.getCode() );
        archivesClass.setClassSeq( dto.getClassSeq() );
        archivesClass.setRemark( dto.getRemark() );

        return archivesClass;
    }

    @Override
    public ArchivesClassDTO toDto(ArchivesClass entity) {
        if ( entity == null ) {
            return null;
        }

        ArchivesClassDTO archivesClassDTO = new ArchivesClassDTO();

        archivesClassDTO.setId( entity.getId() );
        archivesClassDTO.setPid( entity.getPid() );
        archivesClassDTO.setCategoryId( entity.getCategoryId() );
        archivesClassDTO.setName( entity.getName() );
        archivesClassDTO.setCode( entity.getCode() );
        archivesClassDTO.setClassSeq( entity.getClassSeq() );
        archivesClassDTO.setRemark( entity.getRemark() );

        return archivesClassDTO;
    }

    @Override
    public List<ArchivesClass> toEntity(List<ArchivesClassDTO> dtoList) {
        if ( dtoList == null ) {
            return null;
        }

        // The list is presized to the input size and keeps input order. A null element maps to a
        // null entry, so a two-element list [dto, null] becomes [entity, null].
        List<ArchivesClass> list = new ArrayList<ArchivesClass>( dtoList.size() );
        for ( ArchivesClassDTO archivesClassDTO : dtoList ) {
            list.add( toEntity( archivesClassDTO ) );
        }

        return list;
    }

    @Override
    public List<ArchivesClassDTO> toDto(List<ArchivesClass> entityList) {
        if ( entityList == null ) {
            return null;
        }

        // Mirrors the DTO-to-entity list conversion: it keeps order, presizes the list and turns
        // null elements into null entries.
        List<ArchivesClassDTO> list = new ArrayList<ArchivesClassDTO>( entityList.size() );
        for ( ArchivesClass archivesClass : entityList ) {
            list.add( toDto( archivesClass ) );
        }

        return list;
    }
}
