/*
 * Reads a user's recent search terms and works out which fonds, categories and archive classes
 * that user may see, all by native MySQL queries keyed on the username. Fonds access is the union
 * of fonds granted through the user's roles and the user's own fonds, and DISTINCT removes fonds
 * that both paths reach. Category lookups follow only the user's own fonds through
 * sys_fonds_category, limited to is_type = 2. The archive class lookups take category ids instead
 * of a username, so the category id query runs first and its result is passed to
 * findCheckArchiveCtgNos or findAuthArchiveCtgNoAll.
 */
package com.dorvonia.modules.archives.repository;

import com.dorvonia.modules.archives.domain.ArchivesSearchLog;

import java.util.List;
import java.util.Map;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;

/**
 * In searchHistory the parameter named day is used as a row count: the query takes that many
 * newest log rows by create_time and then drops repeats. For example, 10 rows in which "x" appears
 * three times give at most 8 terms. In the keyword queries, a null keyword turns the filter into
 * 1=1. Otherwise the keyword is used with LIKE exactly as passed, so the caller has to add the
 * wildcards. A keyword of "%abc%" matches any fonds whose joined number, name, pinyin and
 * abbreviations contain abc. MySQL CONCAT returns null if any joined column is null, so such a row
 * never matches a non-null keyword.
 */
public interface ArchivesSearchLogRepository extends JpaRepository<ArchivesSearchLog, String>,
        JpaSpecificationExecutor<ArchivesSearchLog> {

    /**
     * 检索历史
     *
     * @param username
     * @return
     */
    @Query(nativeQuery = true, value = "select DISTINCT a.search from (select search from archives_search_log where create_by = ?1 order by create_time desc limit 0,?2) a ")
    List<String> searchHistory(String username, Integer day);

    /**
     * 查询授权的全宗列表id
     *
     * @param username
     * @return
     */
    @Query(nativeQuery = true, value = "select DISTINCT * from (select srf.fonds_id from sys_roles_fonds srf inner join sys_role r on srf.role_id = r.role_id inner join sys_users_roles sur on sur.role_id = r.role_id inner join sys_user u on u.user_id = sur.user_id where u.username = ?1 union all select f.fonds_id from sys_fonds f inner join sys_user u on f.fonds_id = u.fonds_id where u.username = ?1 ) as a ")
    List<Integer> findCheckFondsIds(String username);

    /**
     * 查询授权的全宗列表fondsNo
     *
     * @param username
     * @return
     */
    @Query(nativeQuery = true, value = "select DISTINCT * from (select f.fonds_no from sys_fonds f inner join sys_roles_fonds srf on f.fonds_id = srf.fonds_id inner join sys_role r on srf.role_id = r.role_id inner join sys_users_roles sur on sur.role_id = r.role_id inner join sys_user u on u.user_id = sur.user_id where u.username = ?1 union all select f.fonds_no from sys_fonds f inner join sys_user u on f.fonds_id = u.fonds_id where u.username = ?1 ) as a ")
    List<String> findCheckFondsNos(String username);

    /**
     * 查询授权的全宗
     *
     * @param username
     * @param keyword
     * @return
     */
    @Query(nativeQuery = true, value = "select DISTINCT * from (select f.fonds_id as fondsId,f.fonds_no as fondsNo,f.fonds_name as fondsName,f.fonds_orders as fondsOrders from sys_fonds f inner join sys_roles_fonds srf on f.fonds_id = srf.fonds_id inner join sys_role r on srf.role_id = r.role_id inner join sys_users_roles sur on sur.role_id = r.role_id inner join sys_user u on u.user_id = sur.user_id where u.username = ?1 and if(?2 is null,1=1,concat(f.fonds_no,f.fonds_name,f.fonds_name_py,f.fonds_name_abbr,f.fonds_name_abbr_py) like ?2) union all select f.fonds_id as fondsId,f.fonds_no as fondsNo,f.fonds_name as fondsName,f.fonds_orders as fondsOrders from sys_fonds f inner join sys_user u on f.fonds_id = u.fonds_id where u.username = ?1 and if(?2 is null,1=1,concat(f.fonds_no,f.fonds_name,f.fonds_name_py,f.fonds_name_abbr,f.fonds_name_abbr_py) like ?2) ) as a order by a.fondsOrders asc ")
    List<Map<String, Object>> findAuthFondsAll(String username, String keyword);

    /**
     * 查询授权的门类id
     *
     * @param username
     * @return
     */
    @Query(nativeQuery = true, value = "select DISTINCT c.id from sys_category c inner join sys_fonds_category sfc on sfc.category_id = c.id inner join sys_fonds f on sfc.fonds_id = f.fonds_id inner join sys_user u on u.fonds_id = f.fonds_id where is_type = 2 and u.username = ?1 ")
    List<String> findCheckCategoryIds(String username);

    /**
     * 查询授权的门类
     *
     * @param username
     * @param keyword
     * @return
     */
    @Query(nativeQuery = true, value = "select c.id,c.cn_name as cnName from sys_category c inner join sys_fonds_category sfc on sfc.category_id = c.id inner join sys_fonds f on sfc.fonds_id = f.fonds_id inner join sys_user u on u.fonds_id = f.fonds_id where is_type = 2 and u.username = ?1 and if(?2 is null,1=1,c.cn_name like ?2)")
    List<Map<String, Object>> findAuthCategoryAll(String username, String keyword);

    /**
     * 查询授权的档案门类列表code
     *
     * @param categoryIds
     * @return
     */
    @Query(nativeQuery = true, value = "select distinct ac.code from archives_class ac inner join sys_category c on ac.category_id = c.id where c.id in ?1 ")
    List<String> findCheckArchiveCtgNos(List<String> categoryIds);

    /**
     * 查询授权的档案门类
     *
     * @param categoryIds
     * @return
     */
    @Query(nativeQuery = true, value = "select distinct ac.code,ac.name,ac.class_seq from archives_class ac inner join sys_category c on ac.category_id = c.id where c.id in ?1 and if(?2 is null,1=1,concat(ac.name,ac.code) like ?2) order by ac.code asc,ac.class_seq asc")
    List<Map<String, Object>> findAuthArchiveCtgNoAll(List<String> categoryIds, String keyword);
}
