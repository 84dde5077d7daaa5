/*
 * Looks up basic-data backup records: a count of rows with a given file name and a filtered page
 * of backups.
 */
package com.dorvonia.modules.system.repository;

import com.dorvonia.modules.system.domain.BasedataBackup;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;

public interface BasedataBackupRepository extends JpaRepository<BasedataBackup, String>,
        JpaSpecificationExecutor<BasedataBackup> {

    /**
     * A result above 0 means the file name is already recorded.
     */
    @Query(value = "select count(1) from sys_basedata_backup where filename = ?1 ",
            nativeQuery = true)
    Integer countByFileName(String fileName);


    /**
     * Each MySQL if(...) turns its filter off when the argument is null, so all three filters are
     * optional. remarks is matched with LIKE exactly as passed, so the caller supplies any %
     * wildcards; both time bounds are inclusive.
     */
    @Query(value = "select * from sys_basedata_backup where 1=1 " +
            "and if(?1 is null,1=1,remarks like ?1) " +
            "and if(?2 is null,1=1,create_time >= ?2) " +
            "and if(?3 is null,1=1,create_time <= ?3) ",
            nativeQuery = true)
    Page<BasedataBackup> databaseList(String remarks, String createTimeStart, String createTimeEnd, Pageable pageable);


}
