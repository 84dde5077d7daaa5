/*
 * Queries roles in sys_role, keyed by Long, together with their links to users in sys_users_roles
 * and to menus in sys_roles_menus.
 */
package com.dorvonia.modules.system.repository;

import com.dorvonia.modules.system.domain.Role;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;

/**
 * 角色

 */
public interface RoleRepository extends JpaRepository<Role,Long>, JpaSpecificationExecutor<Role> {

    /**
     * Returns name, description and createTime for each given role id; peopleNum is the constant 0
     * here, not a count.
     */
    @Query(nativeQuery = true,value = "select name,description,0 as peopleNum,create_time as createTime from sys_role where role_id in ?1 ")
    List<Map<String, Object>> findByIds(List<Long> roleIds);

    /**
     * The first argument, description, is compared with LIKE against r.name, and null arguments
     * turn their filters off. The Pageable applies limit and offset, and the result is a plain
     * List without totals.
     */
    @Query(nativeQuery = true,value = "select r.* from sys_role r" +
            " where if(?1 is null,1=1,r.name like ?1) and if(?2 is null,1=1,r.create_time >= ?2) and if(?3 is null,1=1,r.create_time <= ?3)")
    List<Role> initRoleList(String description,String createTimeStart,String createTimeEnd, Pageable pageable);

    /**
     * Returns the ids of roles that no sys_users_roles row references, that is, roles held by no
     * user.
     */
    @Query(nativeQuery = true,value = "select t.role_id from sys_role t where t.role_id not in (select ur.role_id from sys_users_roles ur group by ur.role_id)")
    List<Long> findNotConRoleIds(List<Long> roleIds);

    /**
     * 根据用户ID查询
     * @param userId
     * @return
     */
    @Query(value = "SELECT r.* FROM sys_role r, sys_users_roles u WHERE r.role_id = u.role_id AND u.user_id = ?1",nativeQuery = true)
    Set<Role> findByUserId(Long userId);


    /**
     * 根据角色名称查询角色信息
     * @param name
     * @return
     */
    Role findByName(String name);

    /**
     * 解绑菜单角色关系
     * @param menuId 菜单id
     */
    @Modifying
    @Query(value = "delete from sys_roles_menus where menu_id = ?1",nativeQuery = true)
    void untiedMenu(Long menuId);
}
