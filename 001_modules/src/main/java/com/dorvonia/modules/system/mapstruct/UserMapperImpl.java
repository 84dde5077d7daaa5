/*
 * Converts between the User entity and UserDTO in both directions, one object or a whole list at a
 * time. The list methods call the single-object methods for each element. Those call the protected
 * role helpers for the role set and the injected DeptsMapper for the department. Every method
 * returns null for null input rather than an empty object, and both directions copy the same
 * fields, so a round trip keeps them apart from the change of id type.
 */
package com.dorvonia.modules.system.mapstruct;

import com.dorvonia.modules.security.service.dto.RoleSmallDTO;
import com.dorvonia.modules.system.domain.Role;
import com.dorvonia.modules.system.domain.User;
import com.dorvonia.modules.system.dto.UserDTO;

import java.util.HashSet;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Spring bean for UserMapper. The id is Long in User and Integer in UserDTO. Roles are mapped to
 * RoleSmallDTO here (id, name, dataScope, level), so RoleMapper is not injected and the
 * UserMapper↔RoleMapper pair forms no bean cycle; dept goes through DeptsMapper.
 */
@Component
public class UserMapperImpl implements UserMapper {

    /**
     * Set by Spring field injection; toEntity and toDto call it without a null check, so an
     * instance built with new instead of taken from the context fails on the department step.
     */
    @Autowired
    private DeptsMapper deptsMapper;

    @Override
    public User toEntity(UserDTO dto) {
        if ( dto == null ) {
            return null;
        }

        User user = new User();

        user.setCreateTime( dto.getCreateTime() );
        // The id is set only when present, so a null id stays null on the entity instead of
        // failing on unboxing.
        if ( dto.getId() != null ) {
            user.setId( dto.getId().longValue() );
        }
        // Each RoleSmallDTO becomes a fresh Role, so Role fields the DTO lacks, such as menus,
        // stay unset on the returned entity.
        user.setRoles( roleSmallDTOSetToRoleSet( dto.getRoles() ) );
        user.setDept( deptsMapper.toEntity( dto.getDept() ) );
        user.setUsername( dto.getUsername() );
        user.setPassword( dto.getPassword() );
        user.setNickName( dto.getNickName() );
        user.setGender( dto.getGender() );
        user.setPhone( dto.getPhone() );
        user.setEmail( dto.getEmail() );
        user.setAvatarName( dto.getAvatarName() );
        user.setAvatarPath( dto.getAvatarPath() );
        user.setEnabled( dto.getEnabled() );
        user.setIsAdmin( dto.getIsAdmin() );
        user.setPwdResetTime( dto.getPwdResetTime() );

        return user;
    }

    @Override
    public UserDTO toDto(User entity) {
        if ( entity == null ) {
            return null;
        }

        UserDTO userDTO = new UserDTO();

        if ( entity.getId() != null ) {
            // intValue narrows the Long to an Integer; an id within Integer range passes
            // unchanged, so 42L becomes 42.
            userDTO.setId( entity.getId().intValue() );
        }
        userDTO.setRoles( roleSetToRoleSmallDTOSet( entity.getRoles() ) );
        userDTO.setDept( deptsMapper.toDto( entity.getDept() ) );
        userDTO.setUsername( entity.getUsername() );
        userDTO.setPassword( entity.getPassword() );
        userDTO.setNickName( entity.getNickName() );
        userDTO.setGender( entity.getGender() );
        userDTO.setPhone( entity.getPhone() );
        userDTO.setEmail( entity.getEmail() );
        userDTO.setAvatarName( entity.getAvatarName() );
        userDTO.setAvatarPath( entity.getAvatarPath() );
        userDTO.setEnabled( entity.getEnabled() );
        userDTO.setIsAdmin( entity.getIsAdmin() );
        userDTO.setPwdResetTime( entity.getPwdResetTime() );
        userDTO.setCreateTime( entity.getCreateTime() );

        return userDTO;
    }

    @Override
    public java.util.List<User> toEntity(java.util.List<UserDTO> dtoList) {
        if ( dtoList == null ) {
            return null;
        }

        // Sized to the input so the list does not regrow; output keeps input order, and a null
        // element yields a null entry because toEntity returns null for it.
        java.util.List<User> list = new java.util.ArrayList<User>( dtoList.size() );
        for ( UserDTO userDTO : dtoList ) {
            list.add( toEntity( userDTO ) );
        }

        return list;
    }

    @Override
    public java.util.List<UserDTO> toDto(java.util.List<User> entityList) {
        if ( entityList == null ) {
            return null;
        }

        java.util.List<UserDTO> list = new java.util.ArrayList<UserDTO>( entityList.size() );
        for ( User user : entityList ) {
            list.add( toDto( user ) );
        }

        return list;
    }

    protected Role roleSmallDTOToRole(RoleSmallDTO roleSmallDTO) {
        if ( roleSmallDTO == null ) {
            return null;
        }

        Role role = new Role();

        role.setId( roleSmallDTO.getId() );
        role.setName( roleSmallDTO.getName() );
        role.setDataScope( roleSmallDTO.getDataScope() );
        role.setLevel( roleSmallDTO.getLevel() );

        return role;
    }

    protected Set<Role> roleSmallDTOSetToRoleSet(Set<RoleSmallDTO> set) {
        if ( set == null ) {
            return null;
        }

        // Capacity is size divided by the default load factor 0.75, plus one, but never below 16:
        // three roles give (int)(3 / 0.75) + 1 = 5, raised to 16, while 24 roles give 33, so the
        // set fills without rehashing.
        Set<Role> set1 = new HashSet<Role>( Math.max( (int) ( set.size() / .75f ) + 1, 16 ) );
        for ( RoleSmallDTO roleSmallDTO : set ) {
            // Whether two converted roles merge into one entry depends on Role's equals; a null
            // element is kept as a single null entry.
            set1.add( roleSmallDTOToRole( roleSmallDTO ) );
        }

        return set1;
    }

    protected RoleSmallDTO roleToRoleSmallDTO(Role role) {
        if ( role == null ) {
            return null;
        }

        RoleSmallDTO roleSmallDTO = new RoleSmallDTO();

        // Copies the same four fields that roleSmallDTOToRole reads, so the two helpers mirror
        // each other on them.
        roleSmallDTO.setId( role.getId() );
        roleSmallDTO.setName( role.getName() );
        roleSmallDTO.setDataScope( role.getDataScope() );
        roleSmallDTO.setLevel( role.getLevel() );

        return roleSmallDTO;
    }

    protected Set<RoleSmallDTO> roleSetToRoleSmallDTOSet(Set<Role> set) {
        if ( set == null ) {
            return null;
        }

        // Same capacity rule as roleSmallDTOSetToRoleSet.
        Set<RoleSmallDTO> set1 = new HashSet<RoleSmallDTO>( Math.max( (int) ( set.size() / .75f ) + 1, 16 ) );
        for ( Role role : set ) {
            set1.add( roleToRoleSmallDTO( role ) );
        }

        return set1;
    }
}
