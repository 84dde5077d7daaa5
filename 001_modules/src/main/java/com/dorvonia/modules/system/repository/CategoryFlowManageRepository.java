/*
 * Supplies every category flow template at once, without paging or filtering.
 */
package com.dorvonia.modules.system.repository;

import com.dorvonia.modules.system.domain.CategoryFlowManage;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;

public interface CategoryFlowManageRepository extends JpaRepository<CategoryFlowManage, String>,
        JpaSpecificationExecutor<CategoryFlowManage> {

    /**
     * Ordering by seqencing gives the templates a stable display order.
     */
    @Query(value = "select * from category_flow_manage order by seqencing asc", nativeQuery = true)
    List<CategoryFlowManage> initCategoryFlowBase();
}
