/*
 * Reads category metadata as raw row maps from sys_category, archives_no_setting,
 * sys_fonds_category and category_flow, even though the repository is typed on CategoryField.
 */
package com.dorvonia.modules.archives.repository;

import com.dorvonia.modules.archives.domain.CategoryField;

import java.util.List;
import java.util.Map;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;

public interface CategoryArchivesRepository extends JpaRepository<CategoryField, String>, JpaSpecificationExecutor<CategoryField> {

    @Query(value = "select * from sys_category where id = ?1 ",nativeQuery = true)
    Map<String, Object> findCategoryById(String id);

    /**
     * Returns the one child of pid at the given categoryLevel; the Map return type assumes at most
     * one match.
     */
    @Query(value = "select * from sys_category where pid = ?1 and category_level = ?2 ",nativeQuery = true)
    Map<String, Object> findCategoryByPid(String id, Integer categoryLevel);

    @Query(value = "select count(1) from archives_no_setting where category_id = ?1 and field_name = ?2 ",nativeQuery = true)
    Integer findFieldByArchivesNo(String categoryId, String fieldName);

    /**
     * Returns categories with is_type 2, ordered by pid and then category_seq. A null list makes
     * coalesce null and skips the fonds filter. A category linked to several of the given fonds is
     * returned once per link, because of the join.
     */
    @Query(value = "select * from sys_category c " +
            "inner join sys_fonds_category fc on c.id = fc.category_id " +
            "where c.is_type = 2 and if(coalesce(?1) is null,1=1,fc.fonds_id in (?1)) order by c.pid asc,c.category_seq asc",nativeQuery = true)
    List<Map<String, Object>> getAuthCategoryPid(List<String> fondsIds);

    /**
     * A null categoryId matches rows whose category_id is null. Only status 1 rows qualify, and
     * the first one is returned.
     */
    @Query(value = "select id,category_id as categoryId,flow_manage_id as flowManageId,flow_id as flowId,flow_key as flowKey,status from category_flow where if(?1 is null,category_id is null,category_id = ?1) and flow_manage_id = ?2 and status = 1 limit 0,1 ",nativeQuery = true)
    Map<String, Object> findCategoryFlowByCidAndManageId(String categoryId, String flowManageId);
}
