/*
 * Counts and lists the detail rows of one four-tests report, selected by report_id. Pass and fail
 * are told apart by comparing check_result with the literal strings '成功' and '失败', so rows holding
 * any other value fall in neither count.
 */
package com.dorvonia.modules.archives.repository;

import com.dorvonia.modules.archives.domain.FourTestsReportDetails;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;

/**
 * <p>
 * 四性检测报告详情 repository 接口
 * </p>
 */
public interface FourTestsReportDetailsRepository extends JpaRepository<FourTestsReportDetails, String>, JpaSpecificationExecutor<FourTestsReportDetails> {
    /**
     * Derived count of all details for one report and primary class, whatever their result. Set
     * beside getCheckResult, it gives the total and the failures for that class.
     */
    Integer countByReportIdAndPrimaryClassId(String reportId,String primaryClassId);

    /**
     * 根据检测报告ID和检测大类 查询检测失败的数量
     * @param reportId 检测报告ID
     * @param primaryClassId 检测大类
     * @return 失败数量
     */
    @Query(value="select count(1) from four_tests_report_details where report_id = ?1 and primary_class_id = ?2 and check_result = '失败'",nativeQuery=true)
    Integer getCheckResult(String reportId, String primaryClassId);

    /**
     * Counts passed rows across every primary class of the report, unlike getCheckResult, which is
     * limited to one class.
     */
    @Query(value="select count(1) from four_tests_report_details where report_id = ?1 and check_result = '成功'",nativeQuery=true)
    Integer getPassNum(String reportId);

    /**
     * 根据检测报告ID 获取所有检测详情，按创建时间升序
     * @param reportId 检测报告ID
     * @return 结果
     */
    @Query(value = "select * from four_tests_report_details where report_id = ?1 order by create_time asc",nativeQuery = true)
    List<FourTestsReportDetails> findAllByReportId(String reportId);
}
