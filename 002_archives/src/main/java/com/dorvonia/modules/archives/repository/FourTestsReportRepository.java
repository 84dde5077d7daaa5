/*
 * Reads four-tests reports, which link to a parent report through parents_id. getReportNo builds
 * the next daily report number. The count methods summarise one parent's children: those with no
 * failures, and those whose authenticity, integrity, usability or safety flag is 0.
 * findAllByParents returns those children with archive and category names joined in.
 */
package com.dorvonia.modules.archives.repository;

import com.dorvonia.modules.archives.domain.FourTestsReport;

import java.util.List;
import java.util.Map;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;

/**
 * <p>
 * 四性检测报告表 repository 接口
 * </p>
 */
public interface FourTestsReportRepository extends JpaRepository<FourTestsReport, String>, JpaSpecificationExecutor<FourTestsReport> {
    /**
     * Prefix is SXJC plus today as yyyyMMdd, 12 characters in all. The where clause keeps today's
     * numbers by comparing characters 5 to 12 with today. The query takes the 6 characters after
     * the prefix, adds 1 to the maximum and left-pads with zeros to 6 digits. Example: if today's
     * highest suffix is 000041, the result ends in 000042. With no report today the max is null,
     * ifnull gives 1, and the suffix is 000001.
     */
    @Query(nativeQuery=true,value="select CONCAT('SXJC', DATE_FORMAT(now(), '%Y%m%d'),RIGHT(CONCAT ('00000' , ifnull(max(SUBSTR(report_no, LENGTH(CONCAT('SXJC',DATE_FORMAT(now(), '%Y%m%d'))) + 1,6)) + 1, 1)), 6)) AS reportNo " +
            "from four_tests_report where SUBSTR(report_no, 5, 8)=substr(DATE_FORMAT(now(),'%Y%m%d') , 1, 8)")
    String getReportNo();

    /**
     * Counts children with fail_num equal to 0.
     */
    @Query(nativeQuery=true,value="select count(1) from four_tests_report where parents_id = ?1 and fail_num = 0")
    Integer getPassSonNum(String parentsId);

    /**
     * Counts children whose authenticity column is 0.
     */
    @Query(nativeQuery=true,value="select count(1) from four_tests_report where parents_id = ?1 and authenticity = 0")
    Integer getAuthenticityCheckResult(String parentsId);

    /**
     * Counts children whose integrity column is 0.
     */
    @Query(nativeQuery=true,value="select count(1) from four_tests_report where parents_id = ?1 and integrity = 0")
    Integer getIntegrityCheckResult(String parentsId);

    /**
     * Counts children whose usability column is 0.
     */
    @Query(nativeQuery=true,value="select count(1) from four_tests_report where parents_id = ?1 and usability = 0")
    Integer getUsabilityCheckResult(String parentsId);

    /**
     * Counts children whose safety column is 0.
     */
    @Query(nativeQuery=true,value="select count(1) from four_tests_report where parents_id = ?1 and safety = 0")
    Integer getSafetyCheckResult(String parentsId);

    /**
     * Pages one archive's reports, newest first.
     */
    @Query(nativeQuery=true,value="select * from four_tests_report where archives_id = ?1 order by create_time desc ")
    Page<FourTestsReport> findByArchivesId(String archivesId, Pageable pageValue);


    /**
     * Each correlated subselect adds one display column and gives null when nothing matches. If a
     * subselect matches more than one row, MySQL raises an error. Rows are oldest first, and
     * aliases make the map keys camelCase.
     */
    @Query(nativeQuery=true,value="select t.id," +
            "t.report_no as reportNo," +
            "t.category_id as categoryId," +
            "t.category_level as categoryLevel," +
            "t.archives_id as archivesId," +
            "t.parents_id as parentsId," +
            "t.authenticity," +
            "t.integrity," +
            "t.usability," +
            "t.safety," +
            "t.check_time as checkTime," +
            "t.check_num as checkNum," +
            "t.pass_num as passNum," +
            "t.fail_num as failNum," +
            "(select maintitle from archives_summary where archives_id = t.archives_id) as archivesName," +
            "(select archive_no from archives_summary where archives_id = t.archives_id) as archivesNo," +
            "(select cn_name from sys_category c where c.id = t.category_id) as categoryName " +
            "from four_tests_report t where t.parents_id = ?1 order by t.create_time asc ",countQuery = "select count(1) from four_tests_report where parents_id = ?1")
    List<Map<String, Object>> findAllByParents(String parentsId);
}
