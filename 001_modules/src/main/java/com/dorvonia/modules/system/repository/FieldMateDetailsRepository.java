/*
 * Maintains the detail rows attached to a field mate record through pid: deletes for one or many
 * parents, and lookups by parent or by category and document pair.
 */
package com.dorvonia.modules.system.repository;

import com.dorvonia.modules.system.domain.FieldMateDetails;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.transaction.annotation.Transactional;

public interface FieldMateDetailsRepository extends JpaRepository<FieldMateDetails,String>,
        JpaSpecificationExecutor<FieldMateDetails> {

    @Modifying
    @Transactional(rollbackFor = Exception.class)
    @Query(value = "delete from field_mate_details where pid = ?1",
            nativeQuery = true)
    void deleteByPid(String pid);


    @Modifying
    @Transactional(rollbackFor = Exception.class)
    @Query(value = "delete from field_mate_details where pid in ?1",
            nativeQuery = true)
    void deleteByPids(List<String> ids);

    /**
     * Plain lookup of every detail row under one field mate id.
     */
    @Query(value = "select * from field_mate_details where pid = ?1",
            nativeQuery = true)
    List<FieldMateDetails> findAllByFieldMateId(String pid);


    /**
     * Walks three levels: child categories of categorySinglePid and child documents of
     * documentSinglePid whose en_name contains single, then field_mate rows linking such a
     * category and document, then their details. If either side matches nothing, the list is
     * empty.
     */
    @Query(value = "select * from field_mate_details where pid in (select id from field_mate where category_id in (select id from sys_category where pid = ?1 and en_name like '%single%') " +
            "and document_id in (select id from sys_document where pid = ?2 and en_name like '%single%'))",
            nativeQuery = true)
    List<FieldMateDetails> findAllByCidAndDid(String categorySinglePid,String documentSinglePid);
}
