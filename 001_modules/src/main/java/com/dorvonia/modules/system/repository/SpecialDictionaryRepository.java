/*
 * Spring Data JPA repository for SpecialDictionary rows, keyed by a String id and grouped under a
 * specialId. It adds a native bulk delete by special_id and two ordered listings for one
 * specialId. It also has single-row lookups by fieldName or fieldCnName within a specialId.
 */
package com.dorvonia.modules.system.repository;

import com.dorvonia.modules.system.domain.SpecialDictionary;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.transaction.annotation.Transactional;

public interface SpecialDictionaryRepository extends JpaRepository<SpecialDictionary,String>, JpaSpecificationExecutor<SpecialDictionary> {

    @Transactional(rollbackFor = Exception.class)
    @Modifying
    @Query(value = "delete from special_dictionary where special_id = ?1",
            nativeQuery = true)
    void deleteBySpecialId(String specialId);

    /**
     * JPQL listing sorted by displayOrder ascending; an unknown specialId gives an empty list.
     */
    @Query(value="from SpecialDictionary where specialId = ?1 order by displayOrder asc")
    List<SpecialDictionary> findAllBySpecialId(String specialId);


    /**
     * The First prefix caps the result at one row, so duplicate field names return one of them
     * instead of failing; no match returns null.
     */
    SpecialDictionary findFirstBySpecialIdAndFieldName(String specialId, String fieldName);

    SpecialDictionary findFirstBySpecialIdAndFieldCnName(String specialId, String fieldCnName);

    /**
     * Unlike findAllBySpecialId, this keeps only rows with is_input true and sorts them by the
     * queue column rather than by displayOrder.
     */
    @Query(value = "select * from special_dictionary where special_id = ?1 and is_input = true order by queue asc", nativeQuery = true)
    List<SpecialDictionary> initSpecialFieldByShow(String id);

}
