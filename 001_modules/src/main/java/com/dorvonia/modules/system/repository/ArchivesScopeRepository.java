/*
 * Reads the archives scope tree of a category as entities. Roots have a null pid, children are
 * fetched per parent in create_time order, and a child count over several parents or a bare id
 * list supports walking or checking subtrees.
 */
package com.dorvonia.modules.system.repository;

import com.dorvonia.modules.system.domain.ArchivesScope;

import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;

public interface ArchivesScopeRepository extends JpaRepository<ArchivesScope, String>, JpaSpecificationExecutor<ArchivesScope> {

    /**
     * Roots are paged with no ORDER BY in the query, so row order within pages depends on the sort
     * carried by the Pageable.
     */
    @Query(value = "select * from archives_scope where category_id = ? and pid is null ",
            nativeQuery = true)
    Page<ArchivesScope> initArchivesScope(String categoryId, Pageable pageable);

    @Query(value = "select * from archives_scope where category_id = ? and pid is null order by create_time asc",
            nativeQuery = true)
    List<ArchivesScope> findAllByRoot(String categoryId);

    @Query(value = "select * from archives_scope where pid = ? order by create_time asc ",
            nativeQuery = true)
    List<ArchivesScope> getSonArchivesScope(String pid);

    /**
     * Sums direct children over all listed parents; only one level is counted, grandchildren are
     * not.
     */
    @Query(value = "select count(1) from archives_scope where pid in ?1 ",
            nativeQuery = true)
    Integer findSonCount(List<String> pids);


    @Query(value = "select * from archives_scope where category_id = ?1",
            nativeQuery = true)
    List<ArchivesScope> getArchivesScopeByCategoryId(String categoryId);


    /**
     * Returns only the ids of direct children, so a subtree can be collected level by level
     * without loading entities.
     */
    @Query(value = "select id from archives_scope where pid = ? ",
            nativeQuery = true)
    List<String> getIdByPid(String pid);
}
