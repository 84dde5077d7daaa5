package com.dorvonia.modules.system.service;

import com.dorvonia.modules.security.service.dto.RoleSmallDTO;
import com.dorvonia.modules.system.domain.Role;
import com.dorvonia.modules.system.dto.RoleDTO;
import com.dorvonia.modules.system.dto.UserDTO;

import java.util.List;
import java.util.Map;

import org.springframework.data.domain.Pageable;
import org.springframework.security.core.GrantedAuthority;

/**
 * Role operations. Roles also link users to menus and fonds through updateMenu and updateFonds.
 */
public interface RoleService {
    /**
     * 新增或修改角色
     * @param role
     */
    void edit(Role role);

    /**
     * 删除角色
     * @param roleIds
     * @return
     */
    Integer delRole(List<Long> roleIds);

    /**
     * 查询选中菜单配置的角色
     * @param data
     * @return
     */
    List<Map<String, Object>> findByIds(List<Long> data);

    /**
     * 分页查询角色列表
     */
    List<RoleDTO> initRoleList(String rolename,String rolecode,String remark, Pageable pageable);

    RoleDTO findById(Long id);

    /**
     * 变更菜单
     * @param role
     * @param roleDTO
     */
    void updateMenu(Role role, RoleDTO roleDTO);

    /**
     * 变更全宗
     * @param role
     * @param roleDTO
     */
    void updateFonds(Role role, RoleDTO roleDTO);

    /**
     * Builds Spring Security authorities from a user's DTO, so a role change matters only where
     * authorities are rebuilt from it.
     */
    List<GrantedAuthority> mapToGrantedAuthorities(UserDTO user);

    /**
     * 根据用户id查询权限
     * @param id
     * @return
     */
    List<RoleSmallDTO> findByUsersId(Long id);

    /**
     * 角色解绑菜单
     * @param id
     */
    void untiedMenu(Long id);
}
