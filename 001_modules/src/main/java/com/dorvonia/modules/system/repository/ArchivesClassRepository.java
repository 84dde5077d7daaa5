/*
 * Reads the archives class tree of one category as column maps rather than entities, joining each
 * class to sys_category for its display name. Roots are rows with a null pid, and children are
 * fetched by pid, so callers walk the tree one level at a time. The variants that add sonNum let a
 * client tell which nodes can be expanded.
 */
package com.dorvonia.modules.system.repository;

import com.dorvonia.modules.system.domain.ArchivesClass;

import java.util.List;
import java.util.Map;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;

public interface ArchivesClassRepository extends JpaRepository<ArchivesClass, String>, JpaSpecificationExecutor<ArchivesClass> {

    /**
     * Pages the root classes of a category in class_seq order, with sonNum counted by a correlated
     * subquery over direct children. The countQuery repeats the join and the filter without the
     * subquery, so both must change together or page totals drift from the rows returned.
     */
    @Query(value = "select ac.id,ac.pid,ac.category_id as categoryId,category.cn_name as categoryName," +
            "ac.name,ac.code,ac.class_seq as classSeq,ac.remark,ac.create_time as createTime," +
            "(select count(1) from archives_class sonac where sonac.pid = ac.id) as sonNum " +
            "from archives_class ac inner join sys_category category on ac.category_id = category.id " +
            "where ac.category_id = ? and ac.pid is null order by class_seq asc ",
            countQuery = "select count(1) " +
                    "from archives_class ac inner join sys_category category on ac.category_id = category.id " +
                    "where ac.category_id = ? and ac.pid is null ",
            nativeQuery = true)
    Page<Map<String, Object>> initArchivesClass(String categoryId, Pageable pageable);

    /**
     * Same root selection without paging, ordering or sonNum, so the list order is whatever the
     * database returns.
     */
    @Query(value = "select ac.id,ac.pid,ac.category_id as categoryId,category.cn_name as categoryName," +
            "ac.name,ac.code,ac.class_seq as classSeq,ac.remark,ac.create_time as createTime " +
            "from archives_class ac inner join sys_category category on ac.category_id = category.id " +
            "where ac.category_id = ? and ac.pid is null ",
            nativeQuery = true)
    List<Map<String, Object>> findRootArchivesClassTree(String categoryId);

    /**
     * Direct children of pid in class_seq order, each with its own sonNum; a class whose
     * category_id has no sys_category row is dropped by the inner join.
     */
    @Query(value = "select ac.id,ac.pid,ac.category_id as categoryId,category.cn_name as categoryName," +
            "ac.name,ac.code,ac.class_seq as classSeq,ac.remark,ac.create_time as createTime," +
            "(select count(1) from archives_class sonac where sonac.pid = ac.id) as sonNum " +
            "from archives_class ac inner join sys_category category on ac.category_id = category.id " +
            "where ac.pid = ?1 order by class_seq asc ",
            nativeQuery = true)
    List<Map<String, Object>> findSonByPid(String pid);

    /**
     * Same children as findSonByPid without the per-row child count, which saves one subquery per
     * row.
     */
    @Query(value = "select ac.id,ac.pid,ac.category_id as categoryId,category.cn_name as categoryName," +
            "ac.name,ac.code,ac.class_seq as classSeq,ac.remark,ac.create_time as createTime " +
            "from archives_class ac inner join sys_category category on ac.category_id = category.id " +
            "where ac.pid = ? order by class_seq asc ",
            nativeQuery = true)
    List<Map<String, Object>> getSonArchivesClass(String pid);

    /**
     * Total of direct children across all given parents, e.g. parents with 2 and 3 children give
     * 5; 0 means none of them has children.
     */
    @Query(value = "select count(1) from archives_class where pid in ?1 ", nativeQuery = true)
    Integer findSonCount(List<String> pids);

    /**
     * Rows for the listed ids in the same column layout, without sonNum or ordering.
     */
    @Query(value = "select ac.id,ac.pid,ac.category_id as categoryId,category.cn_name as categoryName," +
            "ac.name,ac.code,ac.class_seq as classSeq,ac.remark,ac.create_time as createTime " +
            "from archives_class ac inner join sys_category category on ac.category_id = category.id " +
            "where ac.id in ?1 ",
            nativeQuery = true)
    List<Map<String, Object>> downloadByIds(List<String> ids);


}
