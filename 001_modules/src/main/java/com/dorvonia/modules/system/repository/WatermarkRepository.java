/*
 * Repository for Watermark records, read back through a single-row native query.
 */
package com.dorvonia.modules.system.repository;

import com.dorvonia.modules.system.domain.Watermark;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;

public interface WatermarkRepository extends JpaRepository<Watermark,String>, JpaSpecificationExecutor<Watermark> {
    /**
     * There is no ORDER BY, so this returns whichever row MySQL yields first; an empty table gives
     * null.
     */
    @Query(value = "select * from watermark limit 0,1", nativeQuery = true)
    Watermark initWatermark();
}
