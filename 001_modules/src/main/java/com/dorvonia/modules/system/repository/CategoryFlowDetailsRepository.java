/*
 * Manages the detail rows of a category flow, which are selected and deleted as a group by cf_id.
 */
package com.dorvonia.modules.system.repository;

import com.dorvonia.modules.system.domain.CategoryFlowDetails;

import java.util.Set;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;

public interface CategoryFlowDetailsRepository extends JpaRepository<CategoryFlowDetails, Integer>, JpaSpecificationExecutor<CategoryFlowDetails> {

    /**
     * Native bulk delete that bypasses entity removal, so CategoryFlowDetails objects already
     * loaded are not detached by it.
     */
    @Modifying
    @Query(value = "delete from category_flow_details where cf_id = ?1", nativeQuery = true)
    void deleteAllByCfId(String categoryFlowId);

    /**
     * Returned as a Set, so rows that compare equal as entities collapse into one element.
     */
    @Query(value = "select * from category_flow_details where cf_id = ?1", nativeQuery = true)
    Set<CategoryFlowDetails> findAllBycfId(String categoryFlowId);

}
