/*
 * Reads and updates the flows bound to a category, where a null category id stands for flows that
 * have no category.
 */
package com.dorvonia.modules.system.repository;

import com.dorvonia.modules.system.domain.CategoryFlow;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;

public interface CategoryFlowRepository extends JpaRepository<CategoryFlow, String>, JpaSpecificationExecutor<CategoryFlow> {
    /**
     * The if(...) switches the test rather than dropping it: a null argument matches rows whose
     * category_id is null, not every row.
     */
    @Query(value = "select * from category_flow where if(?1 is null,category_id is null,category_id = ?1)", nativeQuery = true)
    List<CategoryFlow> initFlowByCategoryId(String categoryId);

    /**
     * Writes the status column directly for one flow id; entities already loaded keep their old
     * status.
     */
    @Modifying
    @Query(value = "update category_flow set status = ?2 where id = ?1", nativeQuery = true)
    void changeCategoryState(String categoryFlowId, Integer status);

    /**
     * limit 0,1 keeps a single matching flow, chosen without an ORDER BY.
     */
    @Query(value = "select * from  category_flow where if(?1 is null,category_id is null,category_id = ?1) and flow_manage_id = ?2 limit 0,1", nativeQuery = true)
    CategoryFlow getCategoryFlowByCidAndMid(String categoryId, String flowId);
}
