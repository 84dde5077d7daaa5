/*
 * Repository for Special records: id lookup by cnName, children by pid, and the enName of a child
 * whose name starts with special_single.
 */
package com.dorvonia.modules.system.repository;

import com.dorvonia.modules.system.domain.Special;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;

public interface SpecialRepository extends JpaRepository<Special,String>, JpaSpecificationExecutor<Special> {
    /**
     * Returns a single String, so more than one Special with the same cnName makes Spring Data
     * throw instead of picking one; none gives null.
     */
    @Query(value = "select id from Special where cnName = ?1 ")
    String getSpecialIdByCnName(String cnName);
    List<Special> findAllByPid(String pid);

    /**
     * Matches enName values that begin with special_single under the given pid, with the same
     * one-result rule as the cnName lookup.
     */
    @Query("select enName from Special where pid = ?1 and enName like 'special_single%' ")
    String findSingleTableName(String pid);
}
