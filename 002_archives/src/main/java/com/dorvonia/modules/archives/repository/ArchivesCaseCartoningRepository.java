/*
 * Links archive boxes to the records packed in them: it counts a box's links and deletes the links
 * of several boxes at once.
 */
package com.dorvonia.modules.archives.repository;

import com.dorvonia.modules.archives.domain.ArchivesCaseCartoning;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;

public interface ArchivesCaseCartoningRepository extends JpaRepository<ArchivesCaseCartoning, Integer>, JpaSpecificationExecutor<ArchivesCaseCartoning> {

    /**
     * Joins each link to sys_category and skips links whose category has is_type 3, so those links
     * never add to the box's total.
     */
    @Query(value = "select count(1) from archives_case_cartoning acc " +
            "inner join sys_category ate on ate.id = acc.category_id " +
            "where acc.case_id = ?1 and ate.is_type != 3 ", nativeQuery = true)
    public Integer countByCaseId(String caseId);

    /**
     * JPQL bulk delete keyed on caseId; it bypasses entity lifecycle callbacks and needs the
     * caller's transaction.
     */
    @Modifying
    @Query("delete from ArchivesCaseCartoning where caseId in ?1 ")
    public void deleteByCaseId(List ids);
}
