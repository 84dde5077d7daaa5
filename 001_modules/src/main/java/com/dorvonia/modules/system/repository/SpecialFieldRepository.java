/*
 * Repository for SpecialField rows: a native first-id lookup by field name, a derived filter on
 * isType, and a native filter that switches on a build-table flag.
 */
package com.dorvonia.modules.system.repository;

import com.dorvonia.modules.system.domain.SpecialField;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;

public interface SpecialFieldRepository extends JpaRepository<SpecialField,String>, JpaSpecificationExecutor<SpecialField> {
    /**
     * MySQL limit 0,1 returns at most one id, so duplicate field names do not fail the call; no
     * match gives null.
     */
    @Query(value = "select id from special_field where field_name = ?1 limit 0,1 ", nativeQuery = true)
    String findIdFirstByFieldName(String fieldName);

    List<SpecialField> findAllByIsType(Integer isType);

    /**
     * MySQL IF chooses the filter: buildTable 1 returns rows whose is_type is not 3, while 0 or
     * any other value returns only is_type 3. A null argument makes ?1 = 1 null, which IF treats
     * as false, so it also returns only is_type 3.
     */
    @Query(value = "select * from special_field where if(?1 = 1,is_type != 3,is_type = 3) ", nativeQuery = true)
    List<SpecialField> findAllByBuildTable(Integer buildTable);
}
