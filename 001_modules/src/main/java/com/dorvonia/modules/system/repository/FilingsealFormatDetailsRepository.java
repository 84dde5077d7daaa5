/*
 * Stores filing seal format detail rows keyed by a String id, and lists all detail rows of one
 * filingId.
 */
package com.dorvonia.modules.system.repository;

import com.dorvonia.modules.system.domain.FilingsealFormatDetails;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;

/**
 * 归档章格式设置详情

 */
public interface FilingsealFormatDetailsRepository extends JpaRepository<FilingsealFormatDetails,String>,JpaSpecificationExecutor<FilingsealFormatDetails> {
    /**
     * Matches filingId exactly; an unknown value gives an empty list.
     */
    @Query("from FilingsealFormatDetails where filingId=?1")
    List<FilingsealFormatDetails> findAllByFiAndFilingId(String filingId);
}
