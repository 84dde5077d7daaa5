/*
 * Pages through the box operation log with optional filters, newest entries first.
 */
package com.dorvonia.modules.archives.repository;

import com.dorvonia.modules.archives.domain.ArchivesCaseLog;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;

public interface ArchivesCaseLogRepository extends JpaRepository<ArchivesCaseLog, Integer>, JpaSpecificationExecutor<ArchivesCaseLog> {

    /**
     * Each filter is skipped when its argument is null. The name, tid, barcode and code arguments
     * are LIKE patterns whose wildcards come from the caller. startTime and endTime are strings
     * compared with create_time, and both bounds are inclusive. No count query is declared, so
     * Spring Data derives the page total from this statement.
     */
    @Query(nativeQuery = true, value = "select * from archives_case_log where if(?1 is null,1=1,operation_type = ?1) and if(?2 is null,1=1,case_name like ?2) and if(?3 is null,1=1,tid like ?3) and if(?4 is null,1=1,barcode like ?4) and if(?5 is null,1=1,case_code like ?5) and if(?6 is null,1=1,create_time >= ?6) and if(?7 is null,1=1,create_time <= ?7) order by create_time desc")
    public Page<ArchivesCaseLog> initCaseLog(Integer opetationType, String caseName, String tid, String barcode, String caseCode, String startTime, String endTime, Pageable pageable);
}
