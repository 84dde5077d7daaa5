/*
 * Keeps archive operation history: it deletes the log of one or several archives and pages through
 * one archive's log, newest first.
 */
package com.dorvonia.modules.archives.repository;

import com.dorvonia.modules.archives.domain.ArchivesOperateLog;

import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;

public interface ArchivesOperateLogRepository extends JpaRepository<ArchivesOperateLog, Integer>, JpaSpecificationExecutor<ArchivesOperateLog> {

    /**
     * A modifying native delete; like the list variant, it needs a transaction opened by the
     * caller.
     */
    @Modifying
    @Query(value = "delete from archives_operate_log where archives_id = ?1", nativeQuery = true)
	public void deleteByArchivesId(String archivesId);

    @Modifying
    @Query(value = "delete from archives_operate_log where archives_id in ?1", nativeQuery = true)
	public void deleteByArchivesIds(List<String> archivesIds);

	/**
	 * The archive id is always required. A null operateType, condition or condition2 drops its
	 * filter, and the two conditions are the inclusive lower and upper bounds for create_time.
	 */
	@Query(value = "select * from archives_operate_log where archives_id= ?1 and if(?2 is null,1=1,operate_type = ?2) and if(?3 is null,1=1, create_time >= ?3) and if(?4 is null,1=1, create_time <= ?4) order by create_time desc ", nativeQuery = true)
	public Page<ArchivesOperateLog> getArchivesOperateLog(String id, Integer operateType, String condition, String condition2, Pageable pageable);
    
}
