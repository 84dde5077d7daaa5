/*
 * Reads Metadata rows, keyed by Long, and overrides findAll to return them in a fixed order.
 */
package com.dorvonia.modules.system.repository;

import com.dorvonia.modules.system.domain.Metadata;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;

/**
 * 元数据

 */

public interface MetadataRepository extends JpaRepository<Metadata,Long>, JpaSpecificationExecutor<Metadata> {

    /**
     * Default rows come first (isDefault descending), then rows by isSequence ascending.
     */
    @Override
    @Query(" from Metadata order by isDefault desc,isSequence asc")
    List<Metadata> findAll();
}
