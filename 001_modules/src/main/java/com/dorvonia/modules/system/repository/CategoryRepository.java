/*
 * Looks up categories by name, code, parent and level through JPQL, and lists the categories bound
 * to a fonds through sys_fonds_category, either by fonds id directly or through the fonds of a
 * named user.
 */
package com.dorvonia.modules.system.repository;

import com.dorvonia.modules.system.domain.Category;

import java.util.List;
import java.util.Map;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;

public interface CategoryRepository extends JpaRepository<Category, String>, JpaSpecificationExecutor<Category> {
    /**
     * Returns a single id, so more than one category with the same cnName makes Spring Data fail
     * the call instead of picking one; no match gives null.
     */
    @Query("select id from Category where cnName = ?1")
    String getCategoryIdByCnName(String cnName);


    /**
     * Same single-result rule as the name lookup, applied to code.
     */
    @Query("select id from Category where code = ?1")
    String getCategoryIdByCode(String code);


    List<Category> findAllByPid(String pid);


    /**
     * parentId and categoryLevel together must match at most one child for the single-value
     * return.
     */
    @Query("select id from Category where pid = ?1 and categoryLevel = ?2")
    String findSonIdByCategoryId(String parentId, Integer categoryLevel);


    @Query("from Category where pid = ?1 and categoryLevel = ?2")
    Category findByIdAndLevel(String parentId, Integer categoryLevel);

    /**
     * 查询用户所属全宗绑定的所有门类
     */
    @Query(value = "select c.id,c.cn_name as cnName,c.pid,c.category_seq as categorySeq,c.is_type as isType," +
            "c.arrange_type as arrangeType,c.code as code from sys_category c " +
            "where c.id in (select category_id from sys_fonds_category fc where fc.fonds_id = " +
            "(select u.fonds_id from sys_user u where u.username = ?1))", nativeQuery = true)
    List<Map<String, Object>> findByUserName(String username);

    /**
     * Same column mapping as the username query, minus the code column, with the fonds id given
     * directly.
     */
    @Query(value = "select c.id,c.cn_name as cnName,c.pid,c.category_seq as categorySeq,c.is_type as isType," +
            "c.arrange_type as arrangeType from sys_category c " +
            "where c.id in (select category_id from sys_fonds_category fc where fc.fonds_id = ?1)", nativeQuery = true)
    List<Map<String, Object>> findByFondsId(String fondsId);

    /**
     * Returns full entities rather than maps for the same fonds-to-category link.
     */
    @Query(value = "select * from sys_category c where c.id in (select sfc.category_id from sys_fonds_category sfc where sfc.fonds_id = ?1)", nativeQuery = true)
    List<Category> findAllByFondsId(Integer fondsId);
}
