/*
 * Copies ArchivesScope data to and from ArchivesScopeDTO, for single objects and for lists, as the
 * Spring bean behind ArchivesScopeMapper. Each single-object method moves five properties,
 * including the parent id, straight from getter to setter. Each list method feeds the elements one
 * by one through the matching single-object method and gathers the results in order.
 */
package com.dorvonia.modules.system.mapstruct;

import com.dorvonia.modules.system.domain.ArchivesScope;
import com.dorvonia.modules.system.dto.ArchivesScopeDTO;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Component;

@Component
public class ArchivesScopeMapperImpl implements ArchivesScopeMapper {

    @Override
    public ArchivesScope toEntity(ArchivesScopeDTO dto) {
        // Null in gives null out; the list method below depends on this instead of receiving an
        // empty ArchivesScope.
        if ( dto == null ) {
            return null;
        }

        ArchivesScope archivesScope = new ArchivesScope();

        archivesScope.setId( dto.getId() );
        // Only the parent id is copied; no parent or child object is looked up or converted here.
        archivesScope.setPid( dto.getPid() );
        archivesScope.setScopeName( dto.getScopeName() );
        archivesScope.setScopeCode( dto.getScopeCode() );
        archivesScope.setRetention( dto.getRetention() );

        return archivesScope;
    }

    @Override
    public ArchivesScopeDTO toDto(ArchivesScope entity) {
        if ( entity == null ) {
            return null;
        }

        ArchivesScopeDTO archivesScopeDTO = new ArchivesScopeDTO();

        archivesScopeDTO.setId( entity.getId() );
        archivesScopeDTO.setPid( entity.getPid() );
        archivesScopeDTO.setScopeName( entity.getScopeName() );
        archivesScopeDTO.setScopeCode( entity.getScopeCode() );
        archivesScopeDTO.setRetention( entity.getRetention() );

        return archivesScopeDTO;
    }

    @Override
    public List<ArchivesScope> toEntity(List<ArchivesScopeDTO> dtoList) {
        if ( dtoList == null ) {
            return null;
        }

        // The result keeps the input order and length: a null element maps to a null entry, an
        // empty input gives an empty list, and only a null list returns null.
        List<ArchivesScope> list = new ArrayList<ArchivesScope>( dtoList.size() );
        for ( ArchivesScopeDTO archivesScopeDTO : dtoList ) {
            list.add( toEntity( archivesScopeDTO ) );
        }

        return list;
    }

    @Override
    public List<ArchivesScopeDTO> toDto(List<ArchivesScope> entityList) {
        if ( entityList == null ) {
            return null;
        }

        List<ArchivesScopeDTO> list = new ArrayList<ArchivesScopeDTO>( entityList.size() );
        for ( ArchivesScope archivesScope : entityList ) {
            list.add( toDto( archivesScope ) );
        }

        return list;
    }
}
