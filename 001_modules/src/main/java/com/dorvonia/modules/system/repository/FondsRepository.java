/*
 * Reads and changes fonds rows in sys_fonds, keyed by an Integer fonds_id, mostly through native
 * MySQL queries that return column maps. The paged lists match a keyword against five name columns
 * joined by UNION, which also drops rows matched by more than one column. Each optional filter is
 * switched off when its argument is null, and the count queries repeat the same filters so page
 * totals agree. findByDelFondsId keeps only ids with no sys_depts row, which fits narrowing a list
 * before delAllByIds and deleteRoleRange. The @Modifying methods write straight to the database
 * and need a caller's transaction; entities already loaded are not refreshed by them.
 */
package com.dorvonia.modules.system.repository;

import com.dorvonia.modules.system.domain.Fonds;

import java.util.List;
import java.util.Map;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;

/**
 * 全宗

 */
public interface FondsRepository extends JpaRepository<Fonds,Integer>, JpaSpecificationExecutor<Fonds> {
    /**
     * 初始化列表
     * @param keyword 关键字
     * @param fondsStatus 状态
     * @param createTimeStart 开始时间
     * @param createTimeEnd 结束时间
     * @param pageable
     * @return
     */
    @Query(nativeQuery = true, value =
            "select t.fonds_id as fondsId," +
            "t.fonds_no as fondsNo," +
            "t.fonds_name as fondsName," +
            "t.fonds_name_abbr as fondsNameAbbr," +
            "t.fonds_remarks as fondsRemarks," +
            "t.fonds_orders as fondsOrders," +
            "t.create_time as createTime," +
            "t.update_time as updateTime," +
            "fonds_status as fondsStatus," +
            "(select count(1) from sys_depts where fonds_id = t.fonds_id) as deptsCount " +
            "from (select * from sys_fonds where fonds_no like ?1 " +
            "union " +
            "select * from sys_fonds where fonds_name like ?1 " +
            "union " +
            "select * from sys_fonds where fonds_name_py like ?1 " +
            "union " +
            "select * from sys_fonds where fonds_name_abbr like ?1 " +
            "union " +
            "select * from sys_fonds where fonds_name_abbr_py like ?1 " +
            ") t where if(?2 is null,1=1,fonds_status = ?2) and if(?3 is null,1=1,t.create_time >= ?3) and if(?4 is null,1=1,t.create_time <= ?4) " +
            "order by t.fonds_orders asc ",
            countQuery = "select count(1) from (select * from sys_fonds where fonds_no like ?1 union select * from sys_fonds where fonds_name like ?1 " +
            "union select * from sys_fonds where fonds_name_py like ?1 union select * from sys_fonds where fonds_name_abbr like ?1 " +
            "union select * from sys_fonds where fonds_name_abbr_py like ?1 ) t " +
            "where if(?2 is null,1=1,fonds_status = ?2) and if(?3 is null,1=1,t.create_time >= ?3) and if(?4 is null,1=1,t.create_time <= ?4)")
    Page<Map<String,Object>> initFondsList(String keyword, Integer fondsStatus, String createTimeStart, String createTimeEnd, Pageable pageable);

    /**
     * 初始化无查询条件列表
     * @param fondsStatus 状态
     * @param createTimeStart 开始时间
     * @param createTimeEnd 结束时间
     * @param pageable
     * @return
     */
    @Query(nativeQuery = true, value =
            "select t.fonds_id as fondsId," +
            "t.fonds_no as fondsNo," +
            "t.fonds_name as fondsName," +
            "t.fonds_name_abbr as fondsNameAbbr," +
            "t.fonds_remarks as fondsRemarks," +
            "t.fonds_orders as fondsOrders," +
            "t.create_time as createTime," +
            "t.update_time as updateTime," +
            "fonds_status as fondsStatus," +
            "(select count(1) from sys_depts where fonds_id = t.fonds_id) as deptsCount " +
            " from sys_fonds t where if(?1 is null,1=1,fonds_status = ?1) " +
            "and if(?2 is null,1=1,t.create_time >= ?2) and if(?3 is null,1=1,t.create_time <= ?3) order by t.fonds_orders asc ",
            countQuery = "select count(1) from sys_fonds t where if(?1 is null,1=1,fonds_status = ?1) " +
            "and if(?2 is null,1=1,t.create_time >= ?2) and if(?3 is null,1=1,t.create_time <= ?3)")
    Page<Map<String,Object>> initFondsNotSearchList(Integer fondsStatus, String createTimeStart, String createTimeEnd, Pageable pageable);

    /**
     * 删除全宗
     * @param fondsIds
     */
    @Modifying
    @Query("delete from Fonds where id in ?1 ")
    void delAllByIds(List<Integer> fondsIds);

    /**
     * Sets fonds_status for one fonds_id. Arguments bind in order, id as ?1 and status as ?2, so
     * swapping them updates the wrong row or none. An id with no row changes nothing and raises no
     * error. A Fonds entity already loaded in the same persistence context keeps its old status
     * until it is reloaded.
     */
    @Modifying
    @Query(nativeQuery = true,value = "update sys_fonds set fonds_status = ?2 where fonds_id = ?1")
    void updateFondsStatus(Integer fondsId, Integer fondsStatus);

    /**
     * 检测是否可以删除的
     * @param fondsIds
     * @return
     */
    @Query(nativeQuery = true,value = "select f.fonds_id from sys_fonds f where f.fonds_id in ?1 and f.fonds_id not in (select d.fonds_id from sys_depts d group by d.fonds_id) ")
    List<Integer> findByDelFondsId(List<Integer> fondsIds);
    /**
     * 根据全宗ids删除角色绑定关系
     * @param fondsIds
     */
    @Modifying
    @Query(nativeQuery = true, value = "delete from sys_roles_fonds where fonds_id in ?1")
    void deleteRoleRange(List<Integer> fondsIds);

    /**
     * 根据登录创建用户获取默认全宗以及权限全宗
     * @param username 用户名
     * @return
     */
    @Query(nativeQuery = true,value = "select t.fonds_id as fondsId," +
            "t.fonds_no as fondsNo," +
            "t.fonds_name as fondsName," +
            "t.fonds_name_abbr as fondsNameAbbr," +
            "t.fonds_remarks as fondsRemarks," +
            "t.fonds_orders as fondsOrders," +
            "t.create_time as createTime," +
            "t.update_time as updateTime," +
            "fonds_status as fondsStatus " +
            "from sys_fonds t where fonds_id in (select fonds_id from sys_roles_fonds " +
            "where role_id in (select role_id from sys_users_roles where user_id in(select user_id from sys_user where username = ?1))) " +
            "union " +
            "select t.fonds_id as fondsId," +
            "t.fonds_no as fondsNo," +
            "t.fonds_name as fondsName," +
            "t.fonds_name_abbr as fondsNameAbbr," +
            "t.fonds_remarks as fondsRemarks," +
            "t.fonds_orders as fondsOrders," +
            "t.create_time as createTime," +
            "t.update_time as updateTime," +
            "fonds_status as fondsStatus " +
            "from sys_fonds t where fonds_id in (select fonds_id from sys_user where username = ?1) ")
    List<Map<String, Object>> initFontRange(String username);

    /**
     * Pages the fonds that sys_fonds_category links to category mc_id, minus any fonds already
     * named as fonds_affiliation in archives_summary for archives_id mc_mid. The IN subquery keeps
     * each fonds once even when it has several category links. A null qxmes turns the keyword
     * filter off; otherwise qxmes goes to LIKE on fonds_no or fonds_name as given, so the caller
     * adds wildcards, e.g. "%01%". Because the exclusion uses NOT IN, a null fonds_affiliation
     * among that archive's rows makes the condition unknown for every fonds, and the page comes
     * back empty. deptsCount counts the sys_depts rows of each fonds.
     */
    @Query(nativeQuery = true,countQuery = "select count(1) from sys_fonds t where t.fonds_id in (select fonds_id from sys_fonds_category where category_id = ?1 group by fonds_id) and t.fonds_id not in (select fonds_affiliation from archives_summary where archives_id = ?2) and if(?3 is null,1=1,(t.fonds_no like ?3 or t.fonds_name like ?3))",value =
            "select t.fonds_id as fondsId," +
            "t.fonds_no as fondsNo," +
            "t.fonds_name as fondsName," +
            "t.fonds_name_abbr as fondsNameAbbr," +
            "t.fonds_remarks as fondsRemarks," +
            "t.fonds_orders as fondsOrders," +
            "t.create_time as createTime," +
            "t.update_time as updateTime," +
            "fonds_status as fondsStatus," +
            "(select count(1) from sys_depts where fonds_id = t.fonds_id) as deptsCount " +
            "from sys_fonds t where t.fonds_id in (select fonds_id from sys_fonds_category where category_id = ?1 group by fonds_id) and t.fonds_id not in (select fonds_affiliation from archives_summary where archives_id = ?2) and if(?3 is null,1=1,(t.fonds_no like ?3 or t.fonds_name like ?3))")
    Page<Map<String,Object>> initFondsByCategoryId(String mc_id, String mc_mid, String qxmes, Pageable pageable);

    /**
     * 根据用户名查找当前用户的默认全宗资料
     * @param username
     * @return
     */
    @Query(nativeQuery = true, value = "select f.fonds_id as fondsId,f.fonds_name as fondsName,f.fonds_no as fondsNo from sys_fonds f where f.fonds_id = (select u.fonds_id from sys_user u where u.username = ?1)")
    Map<String, Object> findByUserName(String username);


    /**
     * 获取当前用户归档权限的全宗
     * @param username
     * @return
     */
    @Query(nativeQuery = true, value = "select f.fonds_id as fondsId,f.fonds_name as fondsName,f.fonds_no as fondsNo from sys_fonds f where f.fonds_id in (select DISTINCT fonds_id from sys_roles_fonds rf where rf.role_id in (select role_id from sys_users_roles ur where ur.user_id = (select u.user_id from sys_user u where u.username = ?1))) order by f.fonds_orders asc ")
    List<Map<String,Object>> findAllFondsIdsByUserName(String username);

    /**
     * 根据多个角色ids获取多个权限全宗
     * @param roleIds
     * @return
     */
    @Query(nativeQuery = true, value = "select * from sys_fonds f where f.fonds_id in (select DISTINCT fonds_id from sys_roles_fonds rf where rf.role_id in ?1) and f.fonds_id != ?2 order by f.fonds_orders asc ")
    List<Map<String,Object>> findFondsByRoleId(List<Integer> roleIds, Integer fondsId);

    /**
     * 根据全宗id获取全宗信息
     * @param fondsId
     * @return
     */
    @Query(nativeQuery = true, value = "select * from sys_fonds where fonds_id = ?1")
    Map<String,Object> findFondsById(Integer fondsId);
}
