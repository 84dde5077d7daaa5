/*
 * Role service that enforces unique role names on save and deletes only roles that no user holds.
 * It edits a role's menus and fonds through separate calls, each loading the stored role and
 * replacing one association. It also builds Spring Security authorities for a user from admin
 * status, role names and menu permission strings. Repository results are mapped to RoleDTO or
 * RoleSmallDTO through the injected mappers, and the writing methods are marked @Transactional.
 */
package com.dorvonia.modules.system.service.impl;

import com.dorvonia.exception.BaseException;
import com.dorvonia.modules.security.service.dto.RoleSmallDTO;
import com.dorvonia.modules.system.domain.Menu;
import com.dorvonia.modules.system.domain.Role;
import com.dorvonia.modules.system.dto.RoleDTO;
import com.dorvonia.modules.system.dto.UserDTO;
import com.dorvonia.modules.system.mapstruct.RoleMapper;
import com.dorvonia.modules.system.mapstruct.RoleSmallMapper;
import com.dorvonia.modules.system.repository.RoleRepository;
import com.dorvonia.modules.system.service.RoleService;
import com.dorvonia.utils.StringUtils;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

import org.springframework.data.domain.Pageable;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@RequiredArgsConstructor
public class RoleServiceImpl implements RoleService {

    private final RoleRepository roleRepository;

    private final RoleMapper roleMapper;

    private final RoleSmallMapper roleSmallMapper;

    @Override
    @Transactional
    public void edit(Role role) {
        // 角色名称不能重复
        Role exist = roleRepository.findByName(role.getName());
        // A new role, with a null id, whose name is already taken is rejected too, because the
        // stored id never equals null; an update may keep its own name since the ids match.
        if (exist != null && !exist.getId().equals(role.getId())) {
            throw new BaseException("角色名称不能重复");
        }
        if (role.getId() != null) {
            // 修改：只改基本信息，菜单和全宗由 updateMenu、updateFonds 变更
            Role stored = roleRepository.findById(role.getId()).orElseThrow(() -> new BaseException("角色不存在"));
            stored.setName(role.getName());
            stored.setDataScope(role.getDataScope());
            stored.setLevel(role.getLevel());
            stored.setDescription(role.getDescription());
            roleRepository.save(stored);
        } else {
            // 新增
            roleRepository.save(role);
        }
    }

    @Override
    @Transactional
    public Integer delRole(List<Long> roleIds) {
        // 只删除选中且未关联用户的角色
        List<Long> delRoleIds = new ArrayList<>();
        for (Object id : roleRepository.findNotConRoleIds(roleIds)) {
            // The query returns raw values whose numeric type the driver picks. Converting to Long
            // is needed because roleIds.contains compares with Long.equals, which is false for an
            // Integer or BigInteger of the same value.
            Long roleId = ((Number) id).longValue();
            // Keeps only ids that were asked for: with roleIds [1, 2, 3] and a query result of [2,
            // 3, 7], roles 2 and 3 are deleted and 2 is returned.
            if (roleIds.contains(roleId)) {
                delRoleIds.add(roleId);
            }
        }
        // With nothing to delete the repository is not called and the count returned is 0.
        if (delRoleIds.size() != 0) {
            roleRepository.deleteAllById(delRoleIds);
        }
        return delRoleIds.size();
    }

    @Override
    public List<Map<String, Object>> findByIds(List<Long> data) {
        return roleRepository.findByIds(data);
    }

    @Override
    public List<RoleDTO> initRoleList(String rolename, String rolecode, String remark, Pageable pageable) {
        // 名称模糊查询，创建时间起止
        rolename = StringUtils.isEmpty(rolename) ? null : "%" + rolename + "%";
        rolecode = StringUtils.isEmpty(rolecode) ? null : rolecode;
        remark = StringUtils.isEmpty(remark) ? null : remark;
        return roleMapper.toDto(roleRepository.initRoleList(rolename, rolecode, remark, pageable));
    }

    @Override
    public RoleDTO findById(Long id) {
        // A missing id yields the DTO of a blank Role instead of null or an exception.
        Role role = roleRepository.findById(id).orElseGet(Role::new);
        return roleMapper.toDto(role);
    }

    @Override
    @Transactional
    public void updateMenu(Role role, RoleDTO roleDTO) {
        // Without an id in the DTO nothing is changed and no error is raised.
        if (roleDTO.getId() == null) {
            return;
        }
        Role stored = roleRepository.findById(roleDTO.getId()).orElseThrow(() -> new BaseException("角色不存在"));
        // 以提交的菜单替换角色原有菜单
        stored.setMenus(role.getMenus());
        roleRepository.save(stored);
    }

    @Override
    @Transactional
    public void updateFonds(Role role, RoleDTO roleDTO) {
        if (roleDTO.getId() == null) {
            return;
        }
        Role stored = roleRepository.findById(roleDTO.getId()).orElseThrow(() -> new BaseException("角色不存在"));
        // 以提交的全宗替换角色原有全宗
        stored.setFonds(role.getFonds());
        roleRepository.save(stored);
    }

    @Override
    public List<GrantedAuthority> mapToGrantedAuthorities(UserDTO user) {
        Set<String> permissions = new LinkedHashSet<>();
        // 管理员拥有全部权限
        if (Boolean.TRUE.equals(user.getIsAdmin())) {
            permissions.add("admin");
        } else {
            // 用户角色名称及角色菜单的权限标识
            Set<Role> roles = roleRepository.findByUserId(user.getId().longValue());
            for (Role role : roles) {
                if (StringUtils.isNotBlank(role.getName())) {
                    permissions.add(role.getName());
                }
                if (role.getMenus() != null) {
                    for (Menu menu : role.getMenus()) {
                        if (StringUtils.isNotBlank(menu.getPermission())) {
                            permissions.add(menu.getPermission());
                        }
                    }
                }
            }
        }
        // The LinkedHashSet drops duplicates and keeps first-seen order: a role "editor" whose
        // menus carry "user:list" twice yields the authorities editor and user:list.
        return permissions.stream().map(SimpleGrantedAuthority::new).collect(Collectors.toList());
    }

    @Override
    public List<RoleSmallDTO> findByUsersId(Long id) {
        // The set from the repository is copied into a list because the mapper's toDto takes a
        // List; element order follows the set's iteration order.
        return roleSmallMapper.toDto(new ArrayList<>(roleRepository.findByUserId(id)));
    }

    @Override
    @Transactional
    public void untiedMenu(Long id) {
        roleRepository.untiedMenu(id);
    }
}
