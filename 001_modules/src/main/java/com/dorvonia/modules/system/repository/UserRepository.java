/*
 * Spring Data JPA repository over User, keyed by Long, that mixes derived lookups by username,
 * email and phone with JPQL and native MySQL queries. initUserList and findByIds return rows as
 * maps keyed by their column aliases (userId, nickName, job, roleIds, postIds, fondsId and others)
 * rather than as entities. Role and post lists are folded into comma-separated strings by
 * group_concat. The two updates, updatePass and editUserState, are native @Modifying statements
 * that declare no transaction here, so they run inside the caller's transaction.
 */
package com.dorvonia.modules.system.repository;

import com.dorvonia.modules.system.domain.User;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;

/**
 * In initUserList each optional filter is wrapped as IF(?n is null,1=1,condition), so a null
 * argument drops that condition, and countQuery repeats the same filters so the Page total matches
 * the rows. The like parameters ?1 and ?3 are bound verbatim, so callers supply any % themselves;
 * for example "%li%" matches a username or nick_name containing li. The create-time bounds are
 * inclusive. roleIds and postIds hold names in initUserList but raw ids in findByIds.
 */
public interface UserRepository extends JpaRepository<User, Long> , JpaSpecificationExecutor<User> {

    /**
     * 根据用户名查询
     * @param userName 用户名
     * @return /
     */
    User findByUsername(String userName);

    /**
     * 根据邮箱查询
     * @param email 邮箱
     * @return /
     */
    User findByEmail(String email);

    /**
     * 根据电话查询
     * @param phone 电话
     * @return /
     */
    User findByPhone(String phone);

    /**
     * 根据用户名或者昵称以及多条件查询用户信息（返回翻页）
     * @param SearchCriteria 模糊
     * @param pageable      分页
     * @return
     */
    @Query(value = "select u.user_id as userId,u.username as username,u.nick_name as nickName,u.gender,u.phone,u.email,(select group_concat(sp.post_name) from sys_users_post sup inner join sys_post sp on sup.post_id = sp.post_id where sup.user_id = u.user_id) as job,(select group_concat(r.name) from sys_role r where r.role_id in (select sur.role_id from sys_users_roles sur where sur.user_id = u.user_id)) as roleIds,(select group_concat(p.post_name) from sys_post p where p.post_id in (select sup.post_id from sys_users_post sup where sup.user_id = u.user_id)) as postIds,u.fonds_id as fondsId,(select f.fonds_name from sys_fonds f where f.fonds_id = u.fonds_id) as fondsName,u.dept_id as deptId,d.depts_name as deptsName,u.enabled,u.is_admin as isAdmin,u.create_time as createTime from sys_user u inner join sys_depts d on u.dept_id = d.depts_id " +
            "where if(?2 is null,1=1,u.fonds_id = ?2)" +
            "and if(?4 is null,1=1,d.depts_id = ?4) " +
            "and if(?3 is null,1=1,d.depts_name like ?3) " +
            "and if(?6 is null,1=1,u.create_time >= ?6) " +
            "and if(?7 is null,1=1,u.create_time <= ?7) " +
            "and if(?5 is null,1=1,u.enabled = ?5) " +
            "and if(?1 is null,1=1,(u.username like ?1 or u.nick_name like ?1)) " +
            "order by u.update_time asc",
            countQuery = "select count(1) from sys_user u inner join sys_depts d on u.dept_id = d.depts_id " +
            "where if(?2 is null,1=1,u.fonds_id = ?2) and if(?4 is null,1=1,d.depts_id = ?4) and if(?3 is null,1=1,d.depts_name like ?3) " +
            "and if(?6 is null,1=1,u.create_time >= ?6) and if(?7 is null,1=1,u.create_time <= ?7) and if(?5 is null,1=1,u.enabled = ?5) " +
            "and if(?1 is null,1=1,(u.username like ?1 or u.nick_name like ?1))",
            nativeQuery = true)
    Page<Map<String, Object>> initUserList(String SearchCriteria,String fondsId, String deptsName, String deptsId, Integer enabled,String createTimeStart, String createTimeEnd ,Pageable pageable);

    /**
     * 根据id查询用户名
     * @param userIds 多个id
     * @return 多个用户名
     */
    @Query(value="select username from User where id in ?1 ")
    List<String> findUserNameByUserIds(List userIds);

    /**
     * findbyIds
     * @param userIds 用户id
     * @return /
     */
    @Query(value = "select u.user_id as userId,u.username as username,u.nick_name as nickName,u.gender,u.phone,u.email,(select group_concat(sp.post_name) from sys_users_post sup inner join sys_post sp on sup.post_id = sp.post_id where sup.user_id = u.user_id) as job,(select group_concat(sur.role_id) from sys_users_roles sur where sur.user_id = u.user_id) as roleIds,(select group_concat(sup.post_id) from sys_users_post sup where sup.user_id = u.user_id) as postIds,u.fonds_id as fondsId,u.dept_id as deptId,d.depts_name as deptsName,u.enabled,u.is_admin as isAdmin,u.create_time as createTime from sys_user u inner join sys_depts d on u.dept_id = d.depts_id where u.user_id in ?1",
            nativeQuery = true)
    List<Map<String, Object>> findByIds(List<Long> userIds);

    /**
     * 修改密码
     * @param username 用户名
     * @param pass     密码
     * @param lastPasswordResetTime 时间
     */
    @Modifying
    @Query(value = "update sys_user set password = ?2 , pwd_reset_time = ?3 where username = ?1",nativeQuery = true)
    void updatePass(String username, String pass, Date lastPasswordResetTime);

    /**
     * 根据角色查询
     * @param roleId /
     * @return /
     */
    @Query(value = "SELECT u.* FROM sys_user u, sys_users_roles r WHERE u.user_id = r.user_id AND r.role_id = ?1",nativeQuery = true)
    List<User> findByRoleId(Long roleId);

    /**
     * editUserState and updatePass change rows with bulk native updates, so a User entity already
     * loaded in the persistence context keeps its old values. countByDeptId counts every user with
     * the given dept_id, enabled or not.
     */
    @Modifying
    @Query(value = "update sys_user set enabled = ?2 where user_id = ?1",nativeQuery = true)
    void editUserState(Integer id, Boolean enable);

    //统计部门下的用户数量
    @Query(value = "select count(1) from sys_user where dept_id = ?1",nativeQuery = true)
    Integer countByDeptId(Integer id);


}
