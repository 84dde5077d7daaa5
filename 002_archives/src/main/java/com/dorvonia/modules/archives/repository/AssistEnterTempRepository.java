/*
 * Reads temporary assist-entry rows, adding a lookup of all rows that share one an_id to the
 * inherited CRUD and Specification queries.
 */
package com.dorvonia.modules.archives.repository;

import com.dorvonia.modules.archives.domain.AssistEnterTemp;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;

/**
 * AssistEnterTempDAO接口
 */
public interface AssistEnterTempRepository extends JpaRepository<AssistEnterTemp, String>,
        JpaSpecificationExecutor<AssistEnterTemp> {

    /**
     * Returns every assist_enter_temp row whose an_id equals the argument, in no set order, and an
     * empty list when none match.
     */
    @Query(nativeQuery = true, value = "select * from assist_enter_temp where an_id = ?1")
    List<AssistEnterTemp> findAllByAnId(String anId);

}
