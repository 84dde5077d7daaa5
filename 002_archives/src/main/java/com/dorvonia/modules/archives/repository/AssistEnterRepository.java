/*
 * Loads assist-entry rows for one creator through a filtered native query, besides the inherited
 * CRUD and Specification queries.
 */
package com.dorvonia.modules.archives.repository;

import com.dorvonia.modules.archives.domain.AssistEnter;

import java.util.List;

import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;

public interface AssistEnterRepository extends JpaRepository<AssistEnter, String>,
        JpaSpecificationExecutor<AssistEnter> {

    /**
     * create_by must match, and each other filter is skipped when its argument is null. The dates
     * are bound as strings and compared with create_time. The Pageable only trims the newest-first
     * list, without a total count.
     */
    @Query(nativeQuery = true, value = "select * from assist_enter where create_by = ?1 " +
            "and if(?2 is null,1=1,remark like ?2) " +
            "and if(?3 is null,1=1,create_time >= ?3) and if(?4 is null,1=1,create_time <= ?4) and if(?5 is null,1=1,is_analysis = ?5) and if(?6 is null,1=1,is_handle = ?6) " +
            "order by create_time desc")
    List<AssistEnter> initAssistEnter(String createBy,String remark, String beginDate, String endDate, Boolean analysisStatus, Boolean handleStatus, Pageable pageable);

}
