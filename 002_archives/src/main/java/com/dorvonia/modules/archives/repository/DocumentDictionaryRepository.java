/*
 * Spring Data JPA repository for DocumentDictionary rows, the per-document field definitions,
 * keyed by documentId. It mixes derived queries, JPQL and MySQL native SQL, and each list query
 * has its own ordering: display_order, isSequence or queue. In the native queries, MySQL if(?n is
 * null,1=1,...) turns a null argument into no filter. deleteByDocumentId declares its own
 * transaction, because a @Modifying delete needs one and it rolls back on any exception.
 */
package com.dorvonia.modules.archives.repository;

import com.dorvonia.modules.archives.domain.DocumentDictionary;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.transaction.annotation.Transactional;

/**
 * <p>
 * 文件字典 repository 接口
 * </p>
 */
public interface DocumentDictionaryRepository extends JpaRepository<DocumentDictionary, String>, JpaSpecificationExecutor<DocumentDictionary> {

    //根据documentId删除对应的字段
    @Modifying
    @Transactional(rollbackFor = Exception.class)
    @Query(nativeQuery = true, value = "delete from document_dictionary where document_id = ?1")
    void deleteByDocumentId(String documentId);

    //查询指定表的指定类型所有字段
    @Query(nativeQuery = true, value = "select * from document_dictionary where document_id = ?1 and if(?2 is null,1=1,is_type = ?2) order by display_order asc")
    List<DocumentDictionary> findAllByDocumentId(String documentId, Integer isType);

    /**
     * JPQL query that fixes isType to 2 rather than taking it as an argument, and orders by
     * isSequence rather than display_order, so its order can differ from findAllByDocumentId with
     * isType 2.
     */
    @Query(value = "from DocumentDictionary where documentId = ?1 and isType = 2 order by isSequence asc")
    List<DocumentDictionary> findManageByDocumentId(String documentId);

    //根据documentId和fieldName查询对应字段的字典信息
    DocumentDictionary findFirstByDocumentIdAndFieldName(String documentId, String fieldName);

    //根据documentId、fieldCnName 查询对应字段的字典信息
    DocumentDictionary findFirstByDocumentIdAndFieldCnName(String documentId, String fieldCnName);

    //查询指定表需要显示的字段信息
    @Query(nativeQuery = true, value = "select * from document_dictionary where document_id = ?1 and is_input = true order by queue asc")
    List<DocumentDictionary> initDocumentFieldByShow(String documentId);

    //根据documentId查询所有所需要字段，定义序号升序排序
    List<DocumentDictionary> findAllByDocumentIdOrderByIsSequenceAsc(String documentId);

    //根据documentId和isType查询所有所需要字段
    List<DocumentDictionary> findAllByDocumentIdAndIsType(String documentId, Integer isType);

    //根据documentId、isType和isInput查询所有所需要字段，定义序号升序排序
    List<DocumentDictionary> findAllByDocumentIdAndIsTypeAndIsInputOrderByIsSequenceAsc(String documentId, Integer isType, Boolean isInput);

    /**
     * Derived query with no ordering, so rows come back in whatever order the database gives. By
     * Spring Data rules, a null isDisplay becomes an "is null" test.
     */
    List<DocumentDictionary> findByIsDisplayAndDocumentId(Boolean isDisplay, String documentId);
    /**
     * 按照表id查询 展示的字段
     *
     * @param documentId 表id
     * @return 结果
     */
    @Query(value = "from DocumentDictionary where documentId = ?1 and isDisplay = true order by displayOrder asc")
    List<DocumentDictionary> findDisPlay(String documentId);

    /**
     * Uses the same filter and display_order sort as findDisPlay but returns only field_name
     * strings, so the two lists line up position by position.
     */
    @Query(nativeQuery = true, value = "select field_name from document_dictionary where document_id = ?1 and is_display is true order by display_order asc")
    List<String> findDisPlayField(String documentId);
}
