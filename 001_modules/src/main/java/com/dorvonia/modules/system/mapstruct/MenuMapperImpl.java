/*
 * Converts between Menu and MenuDto by setting the same fifteen properties one by one, either for
 * one object or element by element over a list. The list forms delegate to the single forms, so a
 * null element maps to a null element and order is kept.
 */
package com.dorvonia.modules.system.mapstruct;

import com.dorvonia.modules.system.domain.Menu;
import com.dorvonia.modules.system.dto.MenuDto;

import org.springframework.stereotype.Component;

/**
 * Spring bean for MenuMapper. Copies the menu's own properties in both directions (not its roles)
 * and returns null for null.
 */
@Component
public class MenuMapperImpl implements MenuMapper {

    @Override
    public Menu toEntity(MenuDto dto) {
        // A null DTO yields null rather than an empty Menu, so callers must check the result
        // before using it.
        if ( dto == null ) {
            return null;
        }

        // Fields not set below keep whatever the Menu constructor gives them. A new DTO property
        // must be added here and in toDto.
        Menu menu = new Menu();

        // Assignment order has no effect; each setter takes one property with no conversion.
        menu.setCreateTime( dto.getCreateTime() );
        menu.setId( dto.getId() );
        menu.setPid( dto.getPid() );
        menu.setSubCount( dto.getSubCount() );
        menu.setType( dto.getType() );
        menu.setTitle( dto.getTitle() );
        menu.setName( dto.getName() );
        menu.setComponent( dto.getComponent() );
        menu.setMenuSort( dto.getMenuSort() );
        menu.setIcon( dto.getIcon() );
        menu.setPath( dto.getPath() );
        menu.setIFrame( dto.getIFrame() );
        menu.setCache( dto.getCache() );
        menu.setHidden( dto.getHidden() );
        menu.setPermission( dto.getPermission() );

        return menu;
    }

    @Override
    public MenuDto toDto(Menu entity) {
        if ( entity == null ) {
            return null;
        }

        MenuDto menuDto = new MenuDto();

        // Mirrors toEntity over the same fifteen properties.
        menuDto.setId( entity.getId() );
        menuDto.setPid( entity.getPid() );
        menuDto.setSubCount( entity.getSubCount() );
        menuDto.setType( entity.getType() );
        menuDto.setTitle( entity.getTitle() );
        menuDto.setName( entity.getName() );
        menuDto.setComponent( entity.getComponent() );
        menuDto.setMenuSort( entity.getMenuSort() );
        menuDto.setIcon( entity.getIcon() );
        menuDto.setPath( entity.getPath() );
        menuDto.setIFrame( entity.getIFrame() );
        menuDto.setCache( entity.getCache() );
        menuDto.setHidden( entity.getHidden() );
        menuDto.setPermission( entity.getPermission() );
        menuDto.setCreateTime( entity.getCreateTime() );

        return menuDto;
    }

    @Override
    public java.util.List<Menu> toEntity(java.util.List<MenuDto> dtoList) {
        // A null list gives null, and an empty list gives a new empty list.
        if ( dtoList == null ) {
            return null;
        }

        // Presized to the input size, so adding elements never has to grow the backing array.
        java.util.List<Menu> list = new java.util.ArrayList<Menu>( dtoList.size() );
        for ( MenuDto menuDto : dtoList ) {
            list.add( toEntity( menuDto ) );
        }

        return list;
    }

    /**
     * Same pattern as the list toEntity: null gives null, each element goes through toDto, and
     * order follows the input list.
     */
    @Override
    public java.util.List<MenuDto> toDto(java.util.List<Menu> entityList) {
        if ( entityList == null ) {
            return null;
        }

        java.util.List<MenuDto> list = new java.util.ArrayList<MenuDto>( entityList.size() );
        for ( Menu menu : entityList ) {
            list.add( toDto( menu ) );
        }

        return list;
    }
}
