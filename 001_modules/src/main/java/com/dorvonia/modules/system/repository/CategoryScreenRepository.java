/*
 * Stores which fields are searchable for each category, with a duplicate check by category and
 * field and a paged listing that joins field ids to sys_dictionary.
 */
package com.dorvonia.modules.system.repository;

import com.dorvonia.modules.system.domain.CategoryScreen;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;

/**
 * In the paged listing, category_id carries dictionary_name and field_id carries dictionary_code,
 * so mapped rows show dictionary text rather than ids; the left join leaves both null when no
 * dictionary row matches, and the count query skips the join.
 */
public interface CategoryScreenRepository extends JpaRepository<CategoryScreen, String> ,JpaSpecificationExecutor<CategoryScreen> {

    /**
     * 根据门类id和著录字段id查询检索关联关系数量
     */
    Integer countByCategoryIdAndFieldId(String categoryId,String fieldId);

    /**
     * 根据门类id分页查询检索关联关系
     */
    @Query(value = "select t.id,d.dictionary_name as category_id,d.dictionary_code as field_id,t.create_by,t.update_by,t.create_time,t.update_time from " +
            "category_screen t left join sys_dictionary d on t.field_id = d.dictionary_id where category_id = ?1",
            countQuery = "select count(1) from category_screen where category_id = ?1",
            nativeQuery = true)
    Page<CategoryScreen> getCategoryScreen(String categoryId, Pageable pageable);



}
