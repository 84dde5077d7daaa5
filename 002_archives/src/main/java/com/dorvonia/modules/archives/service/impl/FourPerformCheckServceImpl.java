/*
 * Runs a configured list of checks against archive records and their attached files, saving one
 * report row per archive and one detail row per check, and serves those reports back as pages or
 * as a parent/child tree. check() creates a report for each requested archive. For level-2
 * categories it also creates a child report for each row of the child table whose parent_id
 * matches, checks each child, and rolls the children's results up into the parent. The private
 * check(...) loads the file rows once, sends each configured check to a GD_ helper by its
 * detection method code, saves the resulting detail and returns the elapsed milliseconds.
 * getFourCheckResult and getParentsFourCheckResult then read the saved details or child reports
 * back through repository queries, so those rows must be flushed before the summaries are
 * computed.
 */
package com.dorvonia.modules.archives.service.impl;

import cn.hutool.json.JSONObject;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.dorvonia.modules.archives.domain.ArchivesSummary;
import com.dorvonia.modules.archives.domain.FourTests;
import com.dorvonia.modules.archives.domain.FourTestsReport;
import com.dorvonia.modules.archives.domain.FourTestsReportDetails;
import com.dorvonia.modules.archives.repository.ArchivesSummaryRepository;
import com.dorvonia.modules.archives.repository.DocumentRepository;
import com.dorvonia.modules.archives.repository.FourTestsReportDetailsRepository;
import com.dorvonia.modules.archives.repository.FourTestsReportRepository;
import com.dorvonia.modules.archives.repository.FourTestsRepository;
import com.dorvonia.modules.archives.service.FourPerformCheckServce;
import com.dorvonia.modules.archives.service.FourTestsActualService;
import com.dorvonia.utils.NanoIdUtils;
import com.dorvonia.utils.StringUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Spring service bean. The repositories and the check service arrive through the constructor,
 * while prefixPath and entityManager are filled by field injection.
 */
@Service
public class FourPerformCheckServceImpl implements FourPerformCheckServce {

    /**
     * Root folder put in front of each stored file_path (column 7) by plain string concatenation
     * before a file is opened; no separator is inserted between the two parts.
     */
    @Value("${file.windows.path}")
    private String prefixPath;

    /**
     * Table names are built at runtime from the category map's en_name, so these native queries
     * are assembled as strings; only values are bound, as ?1 and ?2 parameters.
     */
    @PersistenceContext
    EntityManager entityManager;

    private final FourTestsActualService fourTestsActualService;

    private final FourTestsRepository fourTestsRepository;

    private final FourTestsReportRepository fourTestsReportRepository;

    private final FourTestsReportDetailsRepository fourTestsReportDetailsRepository;

    private final ArchivesSummaryRepository archivesSummaryRepository;

    private final DocumentRepository documentRepository;

    SimpleDateFormat sdf = new SimpleDateFormat("YYYYMMdd");

    /**
     * Pages through the reports stored for one archive; paging and sorting come entirely from the
     * caller's Pageable.
     */
    @Override
    public Object getFourCheckRecord(String archivesId, Pageable page) {

        Page<FourTestsReport> currentReports = fourTestsReportRepository.findByArchivesId(archivesId, page);

        return currentReports;
    }

    /**
     * Builds the view for one report: its parent (or the report itself when it has no parent),
     * that parent's children, the report, and its detail rows. Each report map gets archive name,
     * archive number and category name added. Returns null when reportId matches no report.
     */
    @Override
    public JSONObject getFourCheckRecordTreeByReportId(String reportId) {

        Map<String, Object> currentReportMap = new java.util.HashMap<>();
        Map<String, Object> parentReport = new java.util.HashMap<>();


        FourTestsReport currentReport = fourTestsReportRepository.findById(reportId).orElse(null);

        if (currentReport == null) {
            return null;
        }

        // A child report (parentsId set) shows its real parent. A top-level report stands in as
        // its own parent, so in both cases subset lists the children of the parent map's id.
        if (!StringUtils.isEmpty(currentReport.getParentsId())) {

            // If the parent row is missing, an empty report is used, so the parent map carries
            // null fields and the name lookups run with null ids.
            FourTestsReport parentReport1 = fourTestsReportRepository
                    .findById(currentReport.getParentsId()).orElseGet(FourTestsReport::new);

            // Jackson turns the entity into a map of its bean properties, so display keys can be
            // added next to the entity's own fields.
            ObjectMapper objectMapper = new ObjectMapper();
            parentReport = objectMapper.convertValue(parentReport1, Map.class);
            parentReport.put("archivesName", archivesSummaryRepository.findNameById(parentReport1.getArchivesId()));
            parentReport.put("archivesNo", archivesSummaryRepository.findArchivesNoById(parentReport1.getArchivesId()));
            parentReport.put("categoryName", archivesSummaryRepository.findCategoryNameByCid(parentReport1.getCategoryId()));


        } else {
            ObjectMapper objectMapper = new ObjectMapper();
            parentReport = objectMapper.convertValue(currentReport, Map.class);

            parentReport.put("archivesName", archivesSummaryRepository.findNameById(currentReport.getArchivesId()));
            parentReport.put("archivesNo", archivesSummaryRepository.findArchivesNoById(currentReport.getArchivesId()));
            parentReport.put("categoryName", archivesSummaryRepository.findCategoryNameByCid(currentReport.getCategoryId()));

        }

        // Children are found by the parent's id. String concatenation turns a null id into the
        // text "null" rather than passing null.
        List<Map<String, Object>> reportTree = fourTestsReportRepository
                .findAllByParents("" + parentReport.get("id"));

        // Details always come from the requested report, never from the parent.
        List<FourTestsReportDetails> reportDetailsList = fourTestsReportDetailsRepository.findAllByReportId(currentReport.getId());

        ObjectMapper objectMapper = new ObjectMapper();
        // The current report is converted again even when it also served as parent, so parent and
        // current are separate maps and the added keys do not clash.
        currentReportMap = objectMapper.convertValue(currentReport, Map.class);
        currentReportMap.put("archivesName", archivesSummaryRepository.findNameById("" + currentReportMap.get("archivesId")));
        currentReportMap.put("archivesNo", archivesSummaryRepository.findArchivesNoById("" + currentReportMap.get("archivesId")));
        currentReportMap.put("categoryName", archivesSummaryRepository.findCategoryNameByCid("" + currentReportMap.get("categoryId")));

        JSONObject json = new JSONObject();
        json.put("parent", parentReport);
        json.put("subset", reportTree);
        json.put("current", currentReportMap);
        json.put("details", reportDetailsList);
        return json;
    }

    /**
     * Runs the open checks on each archive id in list order and returns success and fail labels,
     * an overall result flag and the saved reports. All writes share one transaction, so a runtime
     * exception for any archive rolls back reports, details and flag updates for the whole batch.
     * One example is findById(...).get() on a missing summary.
     */
    @Override
    @Transactional
    public JSONObject check(String categoryId, Integer categoryLevel, List<String> archivesIds) {

        List<String> successList = new ArrayList<>();
        List<String> failList = new ArrayList<>();
        List<FourTestsReport> resultList = new ArrayList<FourTestsReport>();
        // Stays true only if every top-level archive ends with failNum 0. Children affect it only
        // through their parent's failNum.
        boolean result = true;

        // Supplies en_name, the table that holds archives of this category at this level. It is
        // looked up once and reused for every archive in the batch.
        Map<String, Object> category = documentRepository.getCategoryByPidAndCategoryLevel(categoryId, categoryLevel);

        for (String archivesId : archivesIds) {
            // Each archive gets a fresh random id and the next report number. The report is saved
            // before any check runs, so it exists before detail rows carrying its id are written.
            String insertId = NanoIdUtils.randomNanoId();
            String reportNo = fourTestsReportRepository.getReportNo();

            FourTestsReport report = new FourTestsReport();
            report.setId(insertId);
            report.setReportNo(reportNo);
            report.setCategoryId(categoryId);
            report.setCategoryLevel(categoryLevel);
            report.setArchivesId(archivesId);
            report.setParentsId(null);

            report = fourTestsReportRepository.save(report);

            // Enabled checks are reloaded for every archive. The same list drives the archive and
            // all its children, and its size becomes checkNum.
            List<FourTests> fourTests = fourTestsRepository.getOpenChecks();

            // Level-2 archives act as containers: the checks run on their level-3 children, and
            // the parent's counts are counts of children, not of checks.
            if (categoryLevel == 2) {

                // The child category is looked up under the same categoryId at level + 1, and its
                // en_name names the child table.
                Map<String, Object> sonCategory = documentRepository.getCategoryByPidAndCategoryLevel(categoryId, categoryLevel + 1);

                // Only the id column is selected, so each result element is the id value itself.
                // The loop therefore iterates elements as Object and turns each one into a string.
                String sql = "select id from " + sonCategory.get("en_name") + " where parent_id = ?1";
                List<Object[]> list = entityManager.createNativeQuery(sql).setParameter(1, archivesId).getResultList();

                // Sum of the children's check times in milliseconds, later stored as the parent's
                // checkTime.
                long timeCount = 0L;
                for (Object objects : list) {
                    String sonArchivesId = objects + "";
                    String sonInsertId = NanoIdUtils.randomNanoId();

                    FourTestsReport sonReport = new FourTestsReport();
                    sonReport.setId(sonInsertId);

                    String sonReportNo = fourTestsReportRepository.getReportNo();

                    sonReport.setReportNo(sonReportNo);
                    sonReport.setCategoryId(categoryId);
                    // Children keep the parent's categoryId but record the child level, and
                    // parentsId links each child to this archive's report.
                    sonReport.setCategoryLevel(categoryLevel + 1);
                    sonReport.setArchivesId(sonArchivesId);
                    sonReport.setParentsId(insertId);

                    //将单件四性检测结果添加到report的details
                    Long time = check(fourTests, sonCategory, sonArchivesId, sonInsertId);
                    timeCount += time;
                    sonReport.setCheckTime(time);

                    // Reads back the details just written for this child. check(...) saved each
                    // detail with saveAndFlush, so the counting queries see them.
                    getFourCheckResult(sonReport, sonInsertId);

                    sonReport.setCheckNum(fourTests.size());

                    Integer passNum = fourTestsReportDetailsRepository
                            .getPassNum(sonInsertId);

                    sonReport.setPassNum(passNum);
                    // Example: 25 enabled checks with 23 passes give failNum 2, which marks the
                    // child is_fourcheck = 0.
                    sonReport.setFailNum(fourTests.size() - passNum);

                    // Flushed here so that queries made later with the parent's id, getPassSonNum
                    // and the per-class rollups, can see this child report.
                    sonReport = fourTestsReportRepository.saveAndFlush(sonReport);

                    // The flag is written in two places: by native SQL on the category table and
                    // on the ArchivesSummary entity. get() throws if the child has no summary row,
                    // which rolls back the whole batch.
                    ArchivesSummary sonArchivesSummary = archivesSummaryRepository.findById(sonArchivesId).get();
                    if (sonReport.getFailNum() == 0) {
                        entityManager.createNativeQuery("update " + sonCategory.get("en_name") + " set is_fourcheck = 1 where id = ?1").setParameter(1, sonArchivesId).executeUpdate();
                        sonArchivesSummary.setIsFourcheck(1);
                    } else {
                        entityManager.createNativeQuery("update " + sonCategory.get("en_name") + " set is_fourcheck = 0 where id = ?1").setParameter(1, sonArchivesId).executeUpdate();
                        sonArchivesSummary.setIsFourcheck(0);
                    }

                    archivesSummaryRepository.saveAndFlush(sonArchivesSummary);

                }


                report.setCheckTime(timeCount);

                // Level-2 reports get no detail rows of their own, so their four class results
                // come from queries over the child reports.
                getParentsFourCheckResult(report, insertId);

                // Example: 3 children of which getPassSonNum reports 2 give checkNum 3 and failNum
                // 1. With no children both values are 0, so the parent is flagged as passed.
                report.setCheckNum(list.size());

                Integer passNum = fourTestsReportRepository
                        .getPassSonNum(insertId);

                report.setPassNum(passNum);
                report.setFailNum(list.size() - passNum);

            } else {

                // Other levels are checked directly against the top-level category table, and
                // their counts are per check.
                Long time = check(fourTests, category, archivesId, insertId);
                report.setCheckTime(time);

                //统计原始检测结果复核
                getFourCheckResult(report, insertId);

                report.setCheckNum(fourTests.size());

                Integer passNum = fourTestsReportDetailsRepository
                        .getPassNum(insertId);

                report.setPassNum(passNum);
                report.setFailNum(fourTests.size() - passNum);
            }

            // Saved again after times, class results and counts are set; the first save only
            // created the row.
            report = fourTestsReportRepository.saveAndFlush(report);

            // Success and fail labels combine the summary's main title with its archive number in
            // full-width parentheses.
            ArchivesSummary archivesSummary = archivesSummaryRepository.findById(archivesId).get();
            if (report.getFailNum() == 0) {
                entityManager.createNativeQuery("update " + category.get("en_name") + " set is_fourcheck = 1 where id = ?1").setParameter(1, archivesId).executeUpdate();
                archivesSummary.setIsFourcheck(1);
                successList.add(archivesSummary.getMaintitle() + "（" + archivesSummary.getArchiveNo() + "）");
            } else {
                entityManager.createNativeQuery("update " + category.get("en_name") + " set is_fourcheck = 0 where id = ?1").setParameter(1, archivesId).executeUpdate();
                archivesSummary.setIsFourcheck(0);
                failList.add(archivesSummary.getMaintitle() + "（" + archivesSummary.getArchiveNo() + "）");
                result = false;
            }
            archivesSummary = archivesSummaryRepository.saveAndFlush(archivesSummary);

            resultList.add(report);

        }

        JSONObject json = new JSONObject();

        json.put("success", successList);
        json.put("fail", failList);
        json.put("result", result);
        json.put("resultList", resultList);
        return json;
    }


    /**
     * 保存四性检测结果
     *
     * @param report
     * @param insertId
     */
    private void getFourCheckResult(FourTestsReport report, String insertId) {

        //true实 false虚
        Integer authenticityCount = fourTestsReportDetailsRepository.countByReportIdAndPrimaryClassId(insertId, "真实性检测");
        // Each class result is -1 when the report has no details in that primary class, 0 when
        // getCheckResult returns a positive number, and 1 otherwise. Example: two 真实性检测 details
        // with getCheckResult returning 1 give authenticity 0.
        Integer authenticity = authenticityCount == 0 ? -1 : fourTestsReportDetailsRepository
                .getCheckResult(insertId, "真实性检测") > 0 ? 0 : 1;
        report.setAuthenticity(authenticity);

        //true全 false缺
        Integer integrityCount = fourTestsReportDetailsRepository.countByReportIdAndPrimaryClassId(insertId, "完整性检测");
        // Same -1/0/1 rule. The class string must equal primaryClassId exactly as copied from
        // FourTests by check(...), or the count is 0 and the result is -1.
        Integer integrity = integrityCount == 0 ? -1 : fourTestsReportDetailsRepository
                .getCheckResult(insertId, "完整性检测") > 0 ? 0 : 1;

        report.setIntegrity(integrity);

        //true在 false灭
        Integer usabilityCount = fourTestsReportDetailsRepository.countByReportIdAndPrimaryClassId(insertId, "可用性检测");
        Integer usability = usabilityCount == 0 ? -1 : fourTestsReportDetailsRepository
                .getCheckResult(insertId, "可用性检测") > 0 ? 0 : 1;

        report.setUsability(usability);

        //true安 false危
        Integer safetyCount = fourTestsReportDetailsRepository.countByReportIdAndPrimaryClassId(insertId, "安全性检测");
        Integer safety = safetyCount == 0 ? -1 : fourTestsReportDetailsRepository
                .getCheckResult(insertId, "安全性检测") > 0 ? 0 : 1;

        report.setSafety(safety);
    }


    /**
     * Parent rollup over child reports. Unlike the single-report version there is no -1 case: a
     * class is 1 whenever its query returns 0, including when the parent has no children.
     */
    private void getParentsFourCheckResult(FourTestsReport report, String insertId) {


        //true实 false虚
        Integer authenticity = fourTestsReportRepository
                .getAuthenticityCheckResult(insertId) > 0 ? 0 : 1;

        report.setAuthenticity(authenticity);

        //true全 false缺
        Integer integrity = fourTestsReportRepository
                .getIntegrityCheckResult(insertId) > 0 ? 0 : 1;

        report.setIntegrity(integrity);

        //true在 false灭
        Integer usability = fourTestsReportRepository
                .getUsabilityCheckResult(insertId) > 0 ? 0 : 1;

        report.setUsability(usability);

        //true安 false危
        Integer safety = fourTestsReportRepository
                .getSafetyCheckResult(insertId) > 0 ? 0 : 1;

        report.setSafety(safety);

    }

    /**
     * Runs every check in fourTests against one archive, saves one detail row per check under
     * reportId, and returns the milliseconds spent in the check loop. The file-row query runs
     * before startDate and is not counted.
     */
    private Long check(List<FourTests> fourTests, Map<String, Object> category, String archivesId, String reportId) {

        List<Object[]> list1 = new ArrayList<>();
        // File rows live in a table named like the category table with every "single" replaced by
        // "file", for example a name ending in _single becomes one ending in _file.
        String enName = category.get("en_name").toString().replaceAll("single", "file");
        // The column order fixes the indexes the GD_ helpers use: 0 id, 3 last_modified, 4
        // digital_summary, 7 file_path, 8 file_name, 9 file_size.
        String sql = "select id,create_time,archive_id,last_modified,digital_summary,public_key,private_key,file_path,file_name,file_size from " + enName + " where archive_id = ?1";
        list1 = entityManager.createNativeQuery(sql).setParameter(1, archivesId).getResultList();

        Date startDate = new Date();
        //4执行各个检测方式
        for (FourTests check : fourTests) {

            // Each check gets a new detail that copies the check's classification and descriptive
            // fields, so the report carries those texts itself.
            FourTestsReportDetails details = new FourTestsReportDetails();

            details.setReportId(reportId);
            details.setPrimaryClassId(check.getPrimaryClassId());
            details.setSecondaryClassId(check.getSecondaryClassId());
            details.setDetectionCode(check.getDetectionCode());
            details.setDetectionProject(check.getDetectionProject());
            details.setDetectionObjective(check.getDetectionObjective());
            details.setDetectionObject(check.getDetectionObject());
            details.setDetectionAccording(check.getDetectionAccording());


            // A blank method code becomes "default". Any code without a case, blank or not, falls
            // to the default branch, which records 成功 and no details.
            String method = StringUtils.isEmpty(check.getDetectionMethod()) ? "default" : check.getDetectionMethod();


            switch (method) {
                case "GD_1_1":
                    //电子文件有无完整性校验码，完整性校验码和内容数据是否一致
                    details = GD_1_1(list1, details);
                    break;
                case "GD_1_2":
                    details = GD_1_2(details);
                    break;
                case "GD_1_3":
                    details = GD_1_3(details);
                    break;
                case "GD_1_4":
                    details = GD_1_4(details);
                    break;
                case "GD_1_5":
                    details = GD_1_5(details);
                    break;
                case "GD_1_6":
                    details = GD_1_6(details);
                    break;
                case "GD_1_7":
                    details = GD_1_7(category, archivesId, details);
                    break;
                case "GD_1_8":
                    details = GD_1_8(list1, details);
                    break;
                case "GD_1_10":
                    details = GD_1_10(list1, details);
                    break;
                case "GD_1_11":
                    details = GD_1_11(list1, details);
                    break;
                case "GD_1_12":
                    details = GD_1_12(details);
                    break;
                case "GD_1_13":
                    details = GD_1_13(details);
                    break;
                case "GD_1_14":
                    details = GD_1_14(details);
                    break;
                case "GD_2_1":
                    details = GD_2_1(list1, archivesId, details);
                    break;
                case "GD_2_2":
                    details = GD_2_2(list1, details);
                    break;
                case "GD_2_3":
                    details = GD_2_3(details);
                    break;
                case "GD_2_4":
                    details = GD_2_4(details);
                    break;
                case "GD_2_5":
                    details = GD_2_5(details);
                    break;
                case "GD_2_6":
                    details = GD_2_6(details);
                    break;
                case "GD_2_9":
                    details = GD_2_9(details);
                    break;
                case "GD_2_11":
                    details = GD_2_11(details);
                    break;
                case "GD_3_1":
                    details = GD_3_1(details);
                    break;
                case "GD_3_2":
                    details = GD_3_2(details);
                    break;
                case "GD_3_3":
                    details = GD_3_3(details);
                    break;
                case "GD_3_6":
                    details = GD_3_6(details);
                    break;
                case "GD_3_8":
                    details = GD_3_8(details);
                    break;
                default:
                    details.setCheckResult("成功");
                    //todo 进行相关操作
                    break;
            }

            // Flushed per detail so that getFourCheckResult and getPassNum, called right after
            // this method returns, count it.
            details = fourTestsReportDetailsRepository.saveAndFlush(details);

        }

        Date endDate = new Date();

        // abs keeps the value non-negative even if the system clock moves back between the two
        // readings.
        return Math.abs(endDate.getTime() - startDate.getTime());
    }

    /**
     * Passes only if fourTestsActualService.GD_1_1 accepts every file together with its stored
     * digital_summary, passed as null when the column is null. One rejection fails the check, and
     * an archive with no file rows passes.
     */
    private FourTestsReportDetails GD_1_1(List<Object[]> list, FourTestsReportDetails details) {
        boolean isOk = true;

        for (Object[] o : list) {
            File file = new File(prefixPath + o[7]);
            boolean isAdopt = fourTestsActualService.GD_1_1(file, o[4] == null ? null : "" + o[4]);
            if (!isAdopt) {
                isOk = false;
            }
        }

        if (isOk) {
            details.setCheckResult("成功");
            details.setCheckDetails("电子文件元数据准确性检测成功");
        } else {
            details.setCheckResult("失败");
            details.setCheckDetails("电子文件元数据准确性检测失败");
        }
        return details;
    }

    /**
     * Like the other helpers that take only details, the outcome comes entirely from
     * fourTestsActualService; nothing about this archive or its files is passed in.
     */
    private FourTestsReportDetails GD_1_2(FourTestsReportDetails details) {
        boolean isOk = fourTestsActualService.GD_1_2();

        if (isOk) {
            details.setCheckResult("成功");
            details.setCheckDetails("元数据项数据长度检测通过");
        } else {
            details.setCheckResult("失败");
            details.setCheckDetails("元数据项数据长度检测失败");
        }
        return details;
    }

    private FourTestsReportDetails GD_1_3(FourTestsReportDetails details) {
        boolean isOk = fourTestsActualService.GD_1_3();

        if (isOk) {
            details.setCheckResult("成功");
            details.setCheckDetails("元数据项数据类型、格式检测通过");
        } else {
            details.setCheckResult("失败");
            details.setCheckDetails("元数据项数据类型、格式检测失败");
        }
        return details;
    }

    private FourTestsReportDetails GD_1_4(FourTestsReportDetails details) {
        boolean isOk = fourTestsActualService.GD_1_4();

        if (isOk) {
            details.setCheckResult("成功");
            details.setCheckDetails("设定值域的元数据项的数据检测通过");
        } else {
            details.setCheckResult("失败");
            details.setCheckDetails("设定值域的元数据项的数据检测失败");
        }
        return details;
    }

    private FourTestsReportDetails GD_1_5(FourTestsReportDetails details) {
        boolean isOk = fourTestsActualService.GD_1_5();

        if (isOk) {
            details.setCheckResult("成功");
            details.setCheckDetails("元数据项数据值在合理范围内");
        } else {
            details.setCheckResult("失败");
            details.setCheckDetails("元数据项数据值不在合理范围内");
        }
        return details;
    }

    private FourTestsReportDetails GD_1_6(FourTestsReportDetails details) {
        boolean isOk = fourTestsActualService.GD_1_6();

        if (isOk) {
            details.setCheckResult("成功");
            details.setCheckDetails("元数据项数据中特殊字符检测通过");
        } else {
            details.setCheckResult("失败");
            details.setCheckDetails("元数据项数据中包含特殊字符");
        }
        return details;
    }

    /**
     * Passes when the archive row's archive_no is neither null nor empty. With one selected column
     * the first element is the value itself. The query must return a row, because get(0) throws on
     * an empty list.
     */
    private FourTestsReportDetails GD_1_7(Map<String, Object> category, String archivesId, FourTestsReportDetails details) {

        String sql = "select archive_no from " + category.get("en_name") + " where id = ?1";
        List<Object[]> list = entityManager.createNativeQuery(sql).setParameter(1, archivesId).getResultList();

        Object archivesNo = list.get(0);

        if (null != archivesNo && !"".equals("" + archivesNo)) {
            details.setCheckResult("成功");
            details.setCheckDetails("档号规范性符合要求");
        } else {
            details.setCheckResult("失败");
            details.setCheckDetails("档号规范性不符合要求");
        }

        return details;
    }

    /**
     * For each file row, looks for files with the same file_name but a different file_id whose
     * summary has collect_formal other than 1. Every match is added to the message as
     * title(archive no) followed by the file name.
     */
    private FourTestsReportDetails GD_1_8(List<Object[]> list, FourTestsReportDetails details) {
        boolean isOk = true;
        String failMassage = "";
        for (Object[] o : list) {
            String sql = "select asy.maintitle,asy.archive_no,asf.file_name from archives_summary_file asf " +
                    "inner join archives_summary asy on asf.archive_id = asy.archives_id " +
                    "where asf.file_name = ?1 and asf.file_id != ?2 and asy.collect_formal != 1 ";

            List<Object[]> resultList = entityManager.createNativeQuery(sql)
                    .setParameter(1, "" + o[8])
                    .setParameter(2, "" + o[0])
                    .getResultList();

            // isOk and the leading 与 change only on the first match, since failMassage is empty
            // only until then.
            if (resultList.size() > 0 && StringUtils.isEmpty(failMassage)) {
                failMassage = "与";
                isOk = false;
            }

            for (Object[] r : resultList) {
                failMassage += r[0] + "(" + r[1] + ")中的" + o[8] + "附件重复,";
            }
        }

        if (isOk) {
            details.setCheckResult("成功");
            details.setCheckDetails("检测重复归档电子文件通过");
        } else {
            details.setCheckResult("失败");
            // Drops the final comma. failMassage is never empty here, because isOk turns false
            // only together with a match.
            details.setCheckDetails(failMassage.substring(0, failMassage.length() - 1));
        }
        return details;
    }

    /**
     * For each file row, the file must exist, its length must equal file_size as text, and its
     * modification time must be within 10 seconds of last_modified, read as epoch milliseconds.
     */
    private FourTestsReportDetails GD_1_10(List<Object[]> list, FourTestsReportDetails details) {
        boolean isOk = true;
        String failMassage = "";
        for (Object[] o : list) {
            File file = new File(prefixPath + o[7]);
            if (!file.exists()) {
                isOk = false;
                failMassage += "《" + o[8] + "》文件不存在,";
            } else {
                long lastModified = file.lastModified();
                Date date1 = new Date(lastModified);

                boolean timedb = false;
                try {
                    // A null or non-numeric last_modified throws here, lands in the catch, and
                    // counts as a time mismatch.
                    Date date2 = new Date(Long.valueOf("" + o[3]));
                    Instant instant1 = date1.toInstant();
                    Instant instant2 = date2.toInstant();

                    Duration duration = Duration.between(instant1, instant2);
                    // Example: a file time of 1,000,000 ms and a stored 1,008,500 ms differ by 8.5
                    // s; getSeconds gives 8, so the times match. A 12 s gap fails.
                    long seconds = Math.abs(duration.getSeconds());
                    if (seconds < 10) {
                        timedb = true;
                    }
                } catch (Exception e) {
                    timedb = false;
                }

                // Size is compared as strings, so a length of 1024 matches a stored 1024, but any
                // other text form of the same number counts as a mismatch.
                if (!("" + file.length()).equals("" + o[9]) || !timedb) {
                    isOk = false;
                    failMassage += "《" + o[8] + "》文件比对出错,";
                }
            }
        }

        if (isOk) {
            details.setCheckResult("成功");
            details.setCheckDetails("归档电子文件内容数据比对通过");
        } else {
            details.setCheckResult("失败");
            details.setCheckDetails(failMassage.substring(0, failMassage.length() - 1));
        }
        return details;
    }

    /**
     * Checks existence only; each missing file is named in the message, and the trailing comma is
     * cut before it is stored.
     */
    private FourTestsReportDetails GD_1_11(List<Object[]> list, FourTestsReportDetails details) {
        boolean isOk = true;
        String failMassage = "";

        for (Object[] o : list) {
            File file = new File(prefixPath + o[7]);
            if (!file.exists()) {
                isOk = false;
                failMassage += "《" + o[8] + "》文件不存在,";
            }
        }

        if (isOk) {
            details.setCheckResult("成功");
            details.setCheckDetails("归档电子文件比对通过");
        } else {
            details.setCheckResult("失败");
            details.setCheckDetails(failMassage.substring(0, failMassage.length() - 1));
        }
        return details;
    }

    private FourTestsReportDetails GD_1_12(FourTestsReportDetails details) {
        boolean isOk = fourTestsActualService.GD_1_12();

        if (isOk) {
            details.setCheckResult("成功");
            details.setCheckDetails("归档信息包信息组织结构和内容符合归档要求");
        } else {
            details.setCheckResult("失败");
            details.setCheckDetails("归档信息包信息组织结构和内容不符合归档要求");
        }
        return details;
    }

    private FourTestsReportDetails GD_1_13(FourTestsReportDetails details) {

        boolean isOk = fourTestsActualService.GD_1_13();

        if (isOk) {
            details.setCheckResult("成功");
            details.setCheckDetails("归档信息包内的文件夹结构符合规范");
        } else {
            details.setCheckResult("失败");
            details.setCheckDetails("归档信息包内的文件夹结构不符合规范");
        }
        return details;
    }

    private FourTestsReportDetails GD_1_14(FourTestsReportDetails details) {
        boolean isOk = fourTestsActualService.GD_1_14();

        if (isOk) {
            details.setCheckResult("成功");
            details.setCheckDetails("信息包在归档前后完全一致");
        } else {
            details.setCheckResult("失败");
            details.setCheckDetails("信息包在归档前后不一致");
        }
        return details;
    }


    /**
     * Compares the number of file rows loaded by check(...) with the child column of the archive's
     * summary row. That row must exist for get(0), and the value is cast to Integer before the
     * comparison.
     */
    private FourTestsReportDetails GD_2_1(List<Object[]> list, String archivesId, FourTestsReportDetails details) {
        boolean isOk = true;

        String sql = "select child from archives_summary where archives_id = ?1";
        List<Object[]> countList = entityManager.createNativeQuery(sql).setParameter(1, archivesId).getResultList();
        Object count = countList.get(0);

        if (list.size() != (Integer) count) {
            isOk = false;
        }

        if (isOk) {
            details.setCheckResult("成功");
            details.setCheckDetails("归档电子文件数量和实际接收数量相符");
        } else {
            details.setCheckResult("失败");
            details.setCheckDetails("归档电子文件数量和实际接收数量不相符");
        }
        return details;
    }

    /**
     * Only files that exist are compared, so a missing file does not fail this check; GD_1_11
     * reports those. file_size (index 9) is cast to Integer before it is compared with the length.
     */
    private FourTestsReportDetails GD_2_2(List<Object[]> list, FourTestsReportDetails details) {
        boolean isOk = true;
        String failMassage = "";
        for (Object[] o : list) {
            File file = new File(prefixPath + o[7]);
            if (file.exists() && file.length() != (Integer) o[9]) {
                isOk = false;
                failMassage += "《" + o[8] + "》文件大小与上传不匹配,";
            }
        }

        if (isOk) {
            details.setCheckResult("成功");
            details.setCheckDetails("归档电子文件字节数和实际接收字节数相符");
        } else {
            details.setCheckResult("失败");
            details.setCheckDetails(failMassage.substring(0, failMassage.length() - 1));
        }
        return details;
    }

    private FourTestsReportDetails GD_2_3(FourTestsReportDetails details) {
        boolean isOk = fourTestsActualService.GD_2_3();

        if (isOk) {
            details.setCheckResult("成功");
            details.setCheckDetails("电子文件元数据项完整");
        } else {
            details.setCheckResult("失败");
            details.setCheckDetails("电子文件元数据项不完整");
        }
        return details;
    }

    /**
     * Records the same result texts as GD_2_3, so detail rows from these two checks differ only in
     * the fields copied from their FourTests entries.
     */
    private FourTestsReportDetails GD_2_4(FourTestsReportDetails details) {
        boolean isOk = fourTestsActualService.GD_2_4();

        if (isOk) {
            details.setCheckResult("成功");
            details.setCheckDetails("电子文件元数据项完整");
        } else {
            details.setCheckResult("失败");
            details.setCheckDetails("电子文件元数据项不完整");
        }
        return details;
    }

    private FourTestsReportDetails GD_2_5(FourTestsReportDetails details) {
        boolean isOk = fourTestsActualService.GD_2_5();

        if (isOk) {
            details.setCheckResult("成功");
            details.setCheckDetails("电子文件元数据中包含的处理过程信息完整");
        } else {
            details.setCheckResult("失败");
            details.setCheckDetails("电子文件元数据中包含的处理过程信息不完整");
        }
        return details;
    }

    private FourTestsReportDetails GD_2_6(FourTestsReportDetails details) {
        boolean isOk = fourTestsActualService.GD_2_6();

        if (isOk) {
            details.setCheckResult("成功");
            details.setCheckDetails("电子文件元数据的连续性完整");
        } else {
            details.setCheckResult("失败");
            details.setCheckDetails("电子文件元数据的连续性不完整");
        }
        return details;
    }

    private FourTestsReportDetails GD_2_9(FourTestsReportDetails details) {
        boolean isOk = fourTestsActualService.GD_2_9();

        if (isOk) {
            details.setCheckResult("成功");
            details.setCheckDetails("归档信息包符合归档范围的要求");
        } else {
            details.setCheckResult("失败");
            details.setCheckDetails("归档信息包不符合归档范围的要求");
        }
        return details;
    }

    private FourTestsReportDetails GD_2_11(FourTestsReportDetails details) {
        boolean isOk = fourTestsActualService.GD_2_11();

        if (isOk) {
            details.setCheckResult("成功");
            details.setCheckDetails("归档信息包中内容数据完整");
        } else {
            details.setCheckResult("失败");
            details.setCheckDetails("归档信息包中内容数据不完整");
        }
        return details;
    }


    private FourTestsReportDetails GD_3_1(FourTestsReportDetails details) {
        boolean isOk = fourTestsActualService.GD_3_1();

        if (isOk) {
            details.setCheckResult("成功");
            details.setCheckDetails("电子文件元数据可正常读取");
        } else {
            details.setCheckResult("失败");
            details.setCheckDetails("电子文件元数据不可读取");
        }
        return details;
    }

    private FourTestsReportDetails GD_3_2(FourTestsReportDetails details) {
        boolean isOk = fourTestsActualService.GD_3_2();

        if (isOk) {
            details.setCheckResult("成功");
            details.setCheckDetails("数据库的元数据可访问性检测");
        } else {
            details.setCheckResult("失败");
            details.setCheckDetails("数据库的元数据可访问失败");
        }
        return details;
    }

    private FourTestsReportDetails GD_3_3(FourTestsReportDetails details) {
        boolean isOk = fourTestsActualService.GD_3_3();

        if (isOk) {
            details.setCheckResult("成功");
            details.setCheckDetails("电子文件内容数据格式符合归档要求");
        } else {
            details.setCheckResult("失败");
            details.setCheckDetails("电子文件内容数据格式不符合归档要求");
        }
        return details;
    }

    private FourTestsReportDetails GD_3_6(FourTestsReportDetails details) {
        boolean isOk = fourTestsActualService.GD_3_6();

        if (isOk) {
            details.setCheckResult("成功");
            details.setCheckDetails("电子文件符合归档要求");
        } else {
            details.setCheckResult("失败");
            details.setCheckDetails("电子文件不符合归档要求");
        }
        return details;
    }

    private FourTestsReportDetails GD_3_8(FourTestsReportDetails details) {
        boolean isOk = fourTestsActualService.GD_3_8();

        if (isOk) {
            details.setCheckResult("成功");
            details.setCheckDetails("归档信息包中的电子文件可读、可用");
        } else {
            details.setCheckResult("失败");
            details.setCheckDetails("归档信息包中的电子文件不可用");
        }
        return details;
    }


    /**
     * Constructor injection fills the final collaborators. prefixPath and entityManager are set by
     * field injection after construction, so neither is available inside this constructor.
     */
    public FourPerformCheckServceImpl(final FourTestsActualService fourTestsActualService,
                                      final FourTestsRepository fourTestsRepository,
                                      final FourTestsReportRepository fourTestsReportRepository,
                                      final FourTestsReportDetailsRepository fourTestsReportDetailsRepository,
                                      final ArchivesSummaryRepository archivesSummaryRepository,
                                      final DocumentRepository documentRepository) {

        this.fourTestsActualService = fourTestsActualService;
        this.fourTestsRepository = fourTestsRepository;
        this.fourTestsReportRepository = fourTestsReportRepository;
        this.fourTestsReportDetailsRepository = fourTestsReportDetailsRepository;
        this.archivesSummaryRepository = archivesSummaryRepository;
        this.documentRepository = documentRepository;

    }
}
