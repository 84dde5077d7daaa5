/*
 * Reads mount_file_log. It returns a paged list for one fonds and category with an optional time
 * window. It also returns export rows where check_repeat_type 1, 2 or 3 becomes readable text
 * (other values give null) and the counts become one summary sentence.
 */
package com.dorvonia.modules.archives.repository;

import com.dorvonia.modules.archives.domain.MountFile;

import java.util.List;
import java.util.Map;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;

/**
 * <p>
 * 电子档案挂接日志 repository 接口
 * </p>
 */
public interface MountFileRepository extends JpaRepository<MountFile, String>, JpaSpecificationExecutor<MountFile> {
    /**
     * The countQuery repeats the value query's where clause, so page totals match the rows.
     * startTime and endTime are strings compared with create_time, and a null drops that bound.
     * Example: a null startTime with an endTime set lists every log up to endTime. fondsId and
     * categoryId are always required. Aliases make the map keys camelCase.
     */
    @Query(nativeQuery = true,countQuery = "select count(1) from mount_file_log t where t.fonds_id = ?1 and t.category_id = ?2 " +
            "and if(?3 is null,1=1,t.create_time >= ?3) " +
            "and if(?4 is null,1=1,t.create_time <= ?4) ",value = "select id," +
            "mount_type as mountType," +
            "category_id as categoryId," +
            "check_repeat_type AS checkRepeatType," +
            "matching_mode AS matchingMode," +
            "query_details AS queryDetails," +
            "total," +
            "success_num AS successNum," +
            "fail_num AS failNum," +
            "create_by AS createBy," +
            "create_time AS createTime from mount_file_log t where t.fonds_id = ?1 and t.category_id = ?2 " +
            "and if(?3 is null,1=1,t.create_time >= ?3) " +
            "and if(?4 is null,1=1,t.create_time <= ?4) " +
            "order by create_time desc ")
    Page<Map<String, Object>> initMountList(Integer fondsId,
                                            String categoryId,
                                            String startTime,
                                            String endTime,
                                            Pageable pageValue);

    /**
     * 根据传输标识导出
     *
     * @param ids 传输标识
     * @return 结果
     */
    @Query(value = "select " +
            "create_by AS createBy," +
            "DATE_FORMAT(create_time, '%Y-%m-%d %H:%i:%s') AS createTime," +
            "query_details as queryDetails," +
            "if(check_repeat_type=1,'跳过',if(check_repeat_type=2,'覆盖',if(check_repeat_type=3,'追加',null))) as checkRepeatType," +
            "CONCAT('共',total,'条原文，成功',success_num,'条，失败',fail_num,'条') as mountResult" +
            " from mount_file_log where id in ?1", nativeQuery = true)
    List<Map<String, Object>> exportMount(List<String> ids);

}
