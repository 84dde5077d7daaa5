/*
 * Converts between Role and RoleDTO, including the role's user, menu and fonds sets. Scalar
 * properties are copied directly, except level, which is parsed from text on the way in and
 * printed on the way out. Users and fonds are passed to the injected UserMapper and FondsMapper,
 * while menus go through local helpers that copy each property. The list and set forms apply the
 * single-object methods to each element.
 */
package com.dorvonia.modules.system.mapstruct;

import com.dorvonia.modules.system.domain.Fonds;
import com.dorvonia.modules.system.domain.Menu;
import com.dorvonia.modules.system.domain.Role;
import com.dorvonia.modules.system.domain.User;
import com.dorvonia.modules.system.dto.FondsDTO;
import com.dorvonia.modules.system.dto.MenuDto;
import com.dorvonia.modules.system.dto.RoleDTO;
import com.dorvonia.modules.system.dto.UserDTO;

import java.util.HashSet;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Spring bean for RoleMapper. level is Integer in Role and String in RoleDTO; users go through
 * UserMapper, fonds through FondsMapper, menus are copied property by property. Returns null for
 * null.
 */
@Component
public class RoleMapperImpl implements RoleMapper {

    /**
     * Field-injected by Spring, so an instance created with new has no mapper, and the user set
     * helpers would throw NullPointerException.
     */
    @Autowired
    private UserMapper userMapper;
    /**
     * Injected the same way and used only by the two fonds set helpers.
     */
    @Autowired
    private FondsMapper fondsMapper;

    @Override
    public Role toEntity(RoleDTO dto) {
        if ( dto == null ) {
            return null;
        }

        Role role = new Role();

        role.setId( dto.getId() );
        // Each nested set becomes a new HashSet built by a helper. A null set stays null rather
        // than becoming empty.
        role.setUsers( userDTOSetToUserSet( dto.getUsers() ) );
        role.setMenus( menuDtoSetToMenuSet( dto.getMenus() ) );
        role.setFonds( fondsDTOSetToFondsSet( dto.getFonds() ) );
        role.setName( dto.getName() );
        role.setDataScope( dto.getDataScope() );
        // A null level is skipped, leaving the Role's default in place.
        if ( dto.getLevel() != null ) {
            // The text must be a plain decimal integer. "3" becomes 3, while "", " 3" or "high"
            // throws NumberFormatException, and no Role is returned.
            role.setLevel( Integer.parseInt( dto.getLevel() ) );
        }
        role.setDescription( dto.getDescription() );
        role.setCreateTime( dto.getCreateTime() );

        return role;
    }

    @Override
    public RoleDTO toDto(Role entity) {
        if ( entity == null ) {
            return null;
        }

        RoleDTO roleDTO = new RoleDTO();

        roleDTO.setId( entity.getId() );
        roleDTO.setName( entity.getName() );
        roleDTO.setDataScope( entity.getDataScope() );
        // Reverse of the parse in toEntity: level 3 becomes "3", and a null level leaves the DTO's
        // field unset.
        if ( entity.getLevel() != null ) {
            roleDTO.setLevel( String.valueOf( entity.getLevel() ) );
        }
        roleDTO.setDescription( entity.getDescription() );
        roleDTO.setUsers( userSetToUserDTOSet( entity.getUsers() ) );
        roleDTO.setMenus( menuSetToMenuDtoSet( entity.getMenus() ) );
        roleDTO.setFonds( fondsSetToFondsDTOSet( entity.getFonds() ) );
        roleDTO.setCreateTime( entity.getCreateTime() );

        return roleDTO;
    }

    /**
     * A null list gives null. Each element passes through toEntity, so a null element becomes a
     * null element, and order is kept.
     */
    @Override
    public java.util.List<Role> toEntity(java.util.List<RoleDTO> dtoList) {
        if ( dtoList == null ) {
            return null;
        }

        java.util.List<Role> list = new java.util.ArrayList<Role>( dtoList.size() );
        for ( RoleDTO roleDTO : dtoList ) {
            list.add( toEntity( roleDTO ) );
        }

        return list;
    }

    /**
     * Same shape as the list toEntity, applied with toDto.
     */
    @Override
    public java.util.List<RoleDTO> toDto(java.util.List<Role> entityList) {
        if ( entityList == null ) {
            return null;
        }

        java.util.List<RoleDTO> list = new java.util.ArrayList<RoleDTO>( entityList.size() );
        for ( Role role : entityList ) {
            list.add( toDto( role ) );
        }

        return list;
    }

    /**
     * Builds a fresh set of mapped users. If two DTOs map to equal entities, the result holds
     * fewer elements than the input.
     */
    protected Set<User> userDTOSetToUserSet(Set<UserDTO> set) {
        if ( set == null ) {
            return null;
        }

        // Capacity is size / 0.75 + 1 with a floor of 16, enough to hold every element under the
        // default 0.75 load factor without rehashing. For example, 30 elements give 41 and 5
        // elements give 16.
        Set<User> set1 = new HashSet<User>( Math.max( (int) ( set.size() / .75f ) + 1, 16 ) );
        for ( UserDTO userDTO : set ) {
            set1.add( userMapper.toEntity( userDTO ) );
        }

        return set1;
    }

    /**
     * Reverse direction through userMapper.toDto, with the same sizing and the same collapsing of
     * equal results.
     */
    protected Set<UserDTO> userSetToUserDTOSet(Set<User> set) {
        if ( set == null ) {
            return null;
        }

        Set<UserDTO> set1 = new HashSet<UserDTO>( Math.max( (int) ( set.size() / .75f ) + 1, 16 ) );
        for ( User user : set ) {
            set1.add( userMapper.toDto( user ) );
        }

        return set1;
    }

    /**
     * Fonds DTOs go through fondsMapper.toEntity into a fresh set sized as above.
     */
    protected Set<Fonds> fondsDTOSetToFondsSet(Set<FondsDTO> set) {
        if ( set == null ) {
            return null;
        }

        Set<Fonds> set1 = new HashSet<Fonds>( Math.max( (int) ( set.size() / .75f ) + 1, 16 ) );
        for ( FondsDTO fondsDTO : set ) {
            set1.add( fondsMapper.toEntity( fondsDTO ) );
        }

        return set1;
    }

    /**
     * Reverse of the fonds helper, through fondsMapper.toDto.
     */
    protected Set<FondsDTO> fondsSetToFondsDTOSet(Set<Fonds> set) {
        if ( set == null ) {
            return null;
        }

        Set<FondsDTO> set1 = new HashSet<FondsDTO>( Math.max( (int) ( set.size() / .75f ) + 1, 16 ) );
        for ( Fonds fonds : set ) {
            set1.add( fondsMapper.toDto( fonds ) );
        }

        return set1;
    }

    /**
     * Copies the same fifteen properties as MenuMapperImpl.toEntity but does not call it, so a
     * property added to Menu must be copied in both classes.
     */
    protected Menu menuDtoToMenu(MenuDto menuDto) {
        if ( menuDto == null ) {
            return null;
        }

        Menu menu = new Menu();

        menu.setCreateTime( menuDto.getCreateTime() );
        menu.setId( menuDto.getId() );
        menu.setPid( menuDto.getPid() );
        menu.setSubCount( menuDto.getSubCount() );
        menu.setType( menuDto.getType() );
        menu.setTitle( menuDto.getTitle() );
        menu.setName( menuDto.getName() );
        menu.setComponent( menuDto.getComponent() );
        menu.setMenuSort( menuDto.getMenuSort() );
        menu.setIcon( menuDto.getIcon() );
        menu.setPath( menuDto.getPath() );
        menu.setIFrame( menuDto.getIFrame() );
        menu.setCache( menuDto.getCache() );
        menu.setHidden( menuDto.getHidden() );
        menu.setPermission( menuDto.getPermission() );

        return menu;
    }

    /**
     * A null set gives null. A null element maps to null and is stored once in the set.
     */
    protected Set<Menu> menuDtoSetToMenuSet(Set<MenuDto> set) {
        if ( set == null ) {
            return null;
        }

        Set<Menu> set1 = new HashSet<Menu>( Math.max( (int) ( set.size() / .75f ) + 1, 16 ) );
        for ( MenuDto menuDto : set ) {
            set1.add( menuDtoToMenu( menuDto ) );
        }

        return set1;
    }

    /**
     * Mirror of menuDtoToMenu toward MenuDto, also separate from MenuMapperImpl.
     */
    protected MenuDto menuToMenuDto(Menu menu) {
        if ( menu == null ) {
            return null;
        }

        MenuDto menuDto = new MenuDto();

        menuDto.setId( menu.getId() );
        menuDto.setPid( menu.getPid() );
        menuDto.setSubCount( menu.getSubCount() );
        menuDto.setType( menu.getType() );
        menuDto.setTitle( menu.getTitle() );
        menuDto.setName( menu.getName() );
        menuDto.setComponent( menu.getComponent() );
        menuDto.setMenuSort( menu.getMenuSort() );
        menuDto.setIcon( menu.getIcon() );
        menuDto.setPath( menu.getPath() );
        menuDto.setIFrame( menu.getIFrame() );
        menuDto.setCache( menu.getCache() );
        menuDto.setHidden( menu.getHidden() );
        menuDto.setPermission( menu.getPermission() );
        menuDto.setCreateTime( menu.getCreateTime() );

        return menuDto;
    }

    /**
     * Builds the DTO menu set for toDto, calling menuToMenuDto on each element.
     */
    protected Set<MenuDto> menuSetToMenuDtoSet(Set<Menu> set) {
        if ( set == null ) {
            return null;
        }

        Set<MenuDto> set1 = new HashSet<MenuDto>( Math.max( (int) ( set.size() / .75f ) + 1, 16 ) );
        for ( Menu menu : set ) {
            set1.add( menuToMenuDto( menu ) );
        }

        return set1;
    }
}
