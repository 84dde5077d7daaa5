/*
 * Converts between Role and RoleSmallDTO through four direct property copies, with list forms that
 * map each element in order. Unlike in RoleMapperImpl, level is an Integer on both sides, so no
 * parsing occurs and nothing here can throw on a bad level.
 */
package com.dorvonia.modules.system.mapstruct;

import com.dorvonia.modules.security.service.dto.RoleSmallDTO;
import com.dorvonia.modules.system.domain.Role;

import org.springframework.stereotype.Component;

/**
 * Spring bean for RoleSmallMapper. It maps only id, name, dataScope and level, in both directions,
 * and returns null for null.
 */
@Component
public class RoleSmallMapperImpl implements RoleSmallMapper {

    /**
     * The new Role gets only the four copied properties. Users, menus, fonds and description stay
     * as the constructor sets them, so the result is a partial role.
     */
    @Override
    public Role toEntity(RoleSmallDTO dto) {
        if ( dto == null ) {
            return null;
        }

        Role role = new Role();

        role.setId( dto.getId() );
        role.setName( dto.getName() );
        role.setDataScope( dto.getDataScope() );
        role.setLevel( dto.getLevel() );

        return role;
    }

    /**
     * The Role's users, menus, fonds and description are not read.
     */
    @Override
    public RoleSmallDTO toDto(Role entity) {
        if ( entity == null ) {
            return null;
        }

        RoleSmallDTO roleSmallDTO = new RoleSmallDTO();

        roleSmallDTO.setId( entity.getId() );
        roleSmallDTO.setName( entity.getName() );
        roleSmallDTO.setDataScope( entity.getDataScope() );
        roleSmallDTO.setLevel( entity.getLevel() );

        return roleSmallDTO;
    }

    /**
     * A null list gives null. Each element passes through toEntity, and order is kept.
     */
    @Override
    public java.util.List<Role> toEntity(java.util.List<RoleSmallDTO> dtoList) {
        if ( dtoList == null ) {
            return null;
        }

        java.util.List<Role> list = new java.util.ArrayList<Role>( dtoList.size() );
        for ( RoleSmallDTO roleSmallDTO : dtoList ) {
            list.add( toEntity( roleSmallDTO ) );
        }

        return list;
    }

    /**
     * Same pattern, applied through toDto.
     */
    @Override
    public java.util.List<RoleSmallDTO> toDto(java.util.List<Role> entityList) {
        if ( entityList == null ) {
            return null;
        }

        java.util.List<RoleSmallDTO> list = new java.util.ArrayList<RoleSmallDTO>( entityList.size() );
        for ( Role role : entityList ) {
            list.add( toDto( role ) );
        }

        return list;
    }
}
