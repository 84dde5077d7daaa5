package com.dorvonia.modules.ureport2.repository;

import com.dorvonia.modules.ureport2.domain.Ureport;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.transaction.annotation.Transactional;

public interface UreportRepository extends JpaRepository<Ureport, String>, JpaSpecificationExecutor<Ureport> {


    /**
     * Returns null when nothing matches, and fails if more than one row has the name.
     */
    @Query("from Ureport where name = ?1")
    Ureport selectByName(String name);

    /**
     * This native SQL goes straight to table sys_ureport and skips the entity lifecycle, so it
     * runs in a transaction of its own.
     */
    @Modifying
    @Transactional
    @Query(nativeQuery = true, value = "delete from sys_ureport where name = ?1")
    void deleteByName(String name);
}
