package com.dorvonia.modules.archives.service.impl;
import com.dorvonia.modules.archives.domain.ArchivesDictionary;
import com.dorvonia.modules.archives.domain.ArchivesOperateLog;
import com.dorvonia.modules.archives.domain.ArchivesSummary;
import com.dorvonia.modules.archives.repository.ArchivesDictionaryRepository;
import com.dorvonia.modules.archives.repository.ArchivesOperateLogRepository;
import com.dorvonia.modules.archives.repository.ArchivesSummaryRepository;
import com.dorvonia.modules.archives.repository.DocumentRepository;
import com.dorvonia.modules.archives.service.CollectService;
import com.dorvonia.modules.archives.service.dto.ArchivesMoveDTO;
import com.dorvonia.utils.ApiResponse;
import com.dorvonia.utils.NanoIdUtils;
import com.dorvonia.utils.StringUtils;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;
import lombok.RequiredArgsConstructor;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Reorganises archive records across per-category tables. Each category level has its own table
 * named by en_name, and archives_summary mirrors every record, so changes here write both.
 */
@Service
@RequiredArgsConstructor
public class CollectServiceImpl implements CollectService {

    @PersistenceContext
    EntityManager entityManager;

    private final DocumentRepository documentRepository;

    private final ArchivesDictionaryRepository archivesDictionaryRepository;

    private final ArchivesSummaryRepository archivesSummaryRepository;

    private final ArchivesOperateLogRepository archivesOperateLogRepository;

    @Override
    @Transactional
    public ApiResponse<Object> archivesNoUpdate(Map<String, Object> category, List<String> archivesIds) {
        Integer updateCount = 0;
        List<String> error = new ArrayList<>();

        List<Map<String, String>> archivesNoSettings = documentRepository.getArchivesNoSetting("" + category.get("id"));
        // 组装生成档号的sql
        if (archivesNoSettings.size() == 0) {
            return ApiResponse.error(500, "更新失败，未创建档号规则");
        }
        String archivesNoSplit = "";
        List<String> archivesNoParams = new ArrayList<>();
        //拼接档号
        for (Map<String, String> map : archivesNoSettings) {
            if ("retention".equals(map.get("fieldName"))) {
                archivesNoParams.add("" + map.get("fieldName"));
                // Position 1 is taken by the archive id, so each rule value is bound at its list
                // index plus 2, and size()+1 right after an add gives that number. With a
                // retention rule first, the list becomes [retention, connector] and the
                // placeholders are ?2 and ?3.
                String fieldNameParam = "?" + (archivesNoParams.size() + 1);
                archivesNoParams.add("" + map.get("connector"));
                String connectorParam = "?" + (archivesNoParams.size() + 1);
                // A retention rule adds two values. The field name is bound to find the parent
                // dictionary entry, and the connector follows it. The column itself is spliced in
                // unquoted, so each row's value is compared against dictionary_name.
                archivesNoSplit += "ifnull((select dictionary_code from sys_dictionary where dictionary_parents = (select dictionary_id from sys_dictionary where dictionary_code = " + fieldNameParam + " limit 0,1) and dictionary_name = " + map.get("fieldName") + " limit 0,1),'')," + connectorParam + ",";
            } else {
                archivesNoParams.add("" + map.get("connector"));
                String connectorParam = "?" + (archivesNoParams.size() + 1);
                archivesNoSplit += "ifnull(" + map.get("fieldName") + ",'')," + connectorParam + ",";
            }
        }
        // 去掉末尾多余的逗号
        archivesNoSplit = archivesNoSplit.substring(0, archivesNoSplit.length() - 1).trim();
        for (String archivesId : archivesIds) {
            Query lookQuery = entityManager.createNativeQuery("select concat(" + archivesNoSplit + ") from " + category.get("en_name") + " where id = ?1").setParameter(1, archivesId);
            for (int i = 0; i < archivesNoParams.size(); i++) {
                // This must stay in step with the numbering above: list index i is placeholder
                // ?(i+2).
                lookQuery.setParameter(i + 2, archivesNoParams.get(i));
            }
            List<Object[]> look = lookQuery.getResultList();
            // Exactly one row is expected for the id; the concat result is the candidate archive
            // number.
            String archivesNo = "" + look.get(0);
            Integer existCount = 0;
            if (archivesIds.size() > 1) {
                existCount = archivesSummaryRepository.isRepeatAllByArchivesNos(archivesIds, archivesNo);
            } else {
                existCount = archivesSummaryRepository.isRepeatAllByArchivesNo(archivesId, archivesNo);
            }

            // Only a zero count writes the number. The category row and its summary are both
            // updated so they keep the same archive_no.
            if (existCount == 0) {
                entityManager.createNativeQuery("update " + category.get("en_name") + " set archive_no = ?1 where id = ?2").setParameter(1, archivesNo).setParameter(2, archivesId).executeUpdate();
                // Every category row is expected to have a summary with the same id. A missing one
                // throws and rolls back the whole batch.
                ArchivesSummary archivesSummary = archivesSummaryRepository.findById(archivesId).get();
                archivesSummary.setArchiveNo(archivesNo);
                archivesSummaryRepository.saveAndFlush(archivesSummary);
                // 记录档案调整日志
                ArchivesOperateLog log = new ArchivesOperateLog();
                log.setArchivesId(archivesSummary.getArchivesId());
                log.setOperateType(9);
                log.setRemarks("档案调整");
                archivesOperateLogRepository.save(log);

                updateCount++;
            } else {
                // Duplicates are collected by number, not by id, and reported together after the
                // loop.
                error.add(archivesNo);
            }
        }
        // If every record is rejected, this returns an error. If only some are rejected, it still
        // succeeds and lists the duplicates. An empty id list falls through to plain success with
        // nothing changed.
        if (error.size() == archivesIds.size() && archivesIds.size() > 0) {
            return ApiResponse.error(500, "档号重复无法更新，无法更新档案：" + error.stream().collect(Collectors.joining(",")));
        } else if (error.size() > 0) {
            return ApiResponse.success("档号更新成功，其中【" + error.stream().collect(Collectors.joining(",")) + "】档案档号重复无法更新");
        } else {
            return ApiResponse.success("档号更新成功");
        }
    }

    @Override
    @Transactional
    public void disbandArchives(String categoryId, List<String> archivesIds) {
        Map<String, Object> pcategory = documentRepository.getCategoryByPidAndCategoryLevel(categoryId, 1);
        Map<String, Object> category = documentRepository.getCategoryByPidAndCategoryLevel(categoryId, 2);
        Map<String, Object> sonCategory = documentRepository.getCategoryByPidAndCategoryLevel(categoryId, 3);

        Set<String> pids = new HashSet<>();
        Set<String> singleArchivesIds = new HashSet<>();
        for (String archivesId : archivesIds) {
            Optional<ArchivesSummary> optional = archivesSummaryRepository.findById(archivesId);
            if (optional.isPresent()) {
                ArchivesSummary asy = optional.get();
                String thisPid = asy.getParentId();
                String categoryLevel = asy.getCategoryLevel();
                //只用在操作日志中操作拆卷
                if ("3".equals(categoryLevel)) {
                    singleArchivesIds.add(archivesId);
                } else if ("2".equals(categoryLevel)) {
                    // Children are read before clearPidByPid below unlinks them. Read afterwards,
                    // the list would be empty and their split logs would be lost.
                    singleArchivesIds.addAll(archivesSummaryRepository.findArchivesIdsByPid(archivesId));
                }

                if (!StringUtils.isEmpty(thisPid)) {
                    pids.add(thisPid);
                }
            }
            //删除案卷
            entityManager.createNativeQuery("delete from " + category.get("en_name") + " where id = ?1").setParameter(1, archivesId).executeUpdate();
            //删除案卷summary
            archivesSummaryRepository.deleteById(archivesId);
            //案卷的案卷拆除
            entityManager.createNativeQuery("update " + sonCategory.get("en_name") + " set parent_id = null where parent_id = ?1").setParameter(1, archivesId).executeUpdate();
            //案卷的案卷summary拆除
            archivesSummaryRepository.clearPidByPid(archivesId);
        }

        // 案卷拆除操作，添加日志
        for (String archivesId : singleArchivesIds) {
            // 拆卷
            ArchivesOperateLog log = new ArchivesOperateLog();
            log.setArchivesId(archivesId);
            log.setOperateType(9);
            log.setRemarks("拆卷");
            archivesOperateLogRepository.save(log);
        }
        // 案卷拆除操作，调整父级数量
        for (String pid : pids) {
            arrangePatentChild(category, pcategory, pid);
        }
    }

    @Override
    @Transactional
    public void mergeArchives(String categoryId, List<String> archivesIds, String archivesId) {
        Set<String> pids = new HashSet<>();
        Map<String, Object> pcategory = documentRepository.getCategoryByPidAndCategoryLevel(categoryId, 1);
        Map<String, Object> category = documentRepository.getCategoryByPidAndCategoryLevel(categoryId, 2);
        Map<String, Object> sonCategory = documentRepository.getCategoryByPidAndCategoryLevel(categoryId, 3);
        // This drops the target from the list so it is never deleted. It changes the caller's
        // list, which therefore must be modifiable.
        archivesIds.remove(archivesId);
        // The target must exist; otherwise get() throws and the whole merge rolls back.
        ArchivesSummary archivesSummary = archivesSummaryRepository.findById(archivesId).get();

        for (String thisArchives : archivesIds) {
            // This is read before the rebind below, because afterwards these children point at the
            // target and can no longer be told apart.
            List<String> doMergeSonArchivesId = archivesSummaryRepository.findIdsByPid(thisArchives);
            if (!StringUtils.isEmpty(archivesSummary.getParentId())) {
                pids.add(archivesSummary.getParentId());
            }
            //删除案卷
            entityManager.createNativeQuery("delete from " + category.get("en_name") + " where id = ?1").setParameter(1, thisArchives).executeUpdate();
            //删除案卷summary
            archivesSummaryRepository.deleteById(thisArchives);
            //案卷的案卷换绑
            entityManager.createNativeQuery("update " + sonCategory.get("en_name") + " set parent_id = ?1 where parent_id = ?2").setParameter(1, archivesId).setParameter(2, thisArchives).executeUpdate();
            //案卷的案卷summary换绑
            archivesSummaryRepository.updatePidByPid(thisArchives, archivesId);

            //添加案卷操作日志
            for (String sonId : doMergeSonArchivesId) {
                // 合卷
                ArchivesOperateLog log = new ArchivesOperateLog();
                log.setArchivesId(sonId);
                log.setOperateType(9);
                log.setRemarks("合卷");
                archivesOperateLogRepository.save(log);
            }
        }
        // 合卷，调整合入卷父级数量
        arrangePatentChild(sonCategory, category, archivesId);
        // 合卷，调整父级数量
        for (String pid : pids) {
            arrangePatentChild(category, pcategory, pid);
        }
    }

    @Override
    @Transactional
    public void insertSingle(String categoryId, String parentsId, List<String> archivesIds) {
        //根据门类id和类型编号获取门类信息
        Map<String, Object> category = documentRepository.getCategoryByPidAndCategoryLevel(categoryId, 2);
        Map<String, Object> sonCategory = documentRepository.getCategoryByPidAndCategoryLevel(categoryId, 3);
        for (String archivesId : archivesIds) {
            String insertSonSQL = "update " + sonCategory.get("en_name") + " set parent_id = ?1 where id = ?2";
            entityManager.createNativeQuery(insertSonSQL).setParameter(1, parentsId).setParameter(2, archivesId).executeUpdate();

            // 插件
            ArchivesOperateLog log = new ArchivesOperateLog();
            log.setArchivesId(archivesId);
            log.setOperateType(9);
            log.setRemarks("插件");
            archivesOperateLogRepository.save(log);
        }

        // Summary parent ids are updated in one call after the loop. The count below is read
        // afterwards, so it includes the inserted records.
        archivesSummaryRepository.updatePidByIds(parentsId, archivesIds);

        Integer count = archivesSummaryRepository.findCountByPid(parentsId);
        // The count comes from the summary table and is written to both the volume row and its
        // summary, so both show the same number.
        String insertSQL = "update " + category.get("en_name") + " set child = " + count + " where id = ?1";
        entityManager.createNativeQuery(insertSQL).setParameter(1, parentsId).executeUpdate();
        archivesSummaryRepository.updateChildById(count, parentsId);
    }

    @Override
    @Transactional
    public void moveSingle(ArchivesMoveDTO dto) {
        Map<String, Object> category = documentRepository.getCategoryByPidAndCategoryLevel(dto.getCategoryId(), dto.getCategoryLevel());
        // An empty selection returns before any change.
        if (dto.getArchivesIds().size() == 0) {
            return;
        }

        // Only level differences of 0 and 1 are handled, and any other combination returns without
        // change. At the same level, the same category with no target also does nothing.
        if (dto.getCategoryLevel() - dto.getToCategoryLevel() == 0) {
            // 档案与档案为同层级操作
            // 如果 不是 同门类 并且 目标档案为空
            // 只能更换门类

            if (!dto.getCategoryId().equals(dto.getToCategoryId()) && StringUtils.isEmpty(dto.getToArchivesId())) {
                // 门类 不同 更换门类
                moveSingle(dto.getCategoryId(), dto.getCategoryLevel(), dto.getToCategoryId(), dto.getToCategoryLevel(), dto.getArchivesIds(), null, dto.isReserve());
            } else if (!StringUtils.isEmpty(dto.getToArchivesId())) {
                // 移入目标档案
                if (dto.getToCategoryLevel() == 3) {
                    // Each selected record goes into the target through moveFileSingle. When not
                    // reserved, the source row and its summary are deleted right after.
                    for (String archivesId : dto.getArchivesIds()) {
                        moveFileSingle(dto.getCategoryId(), dto.getToCategoryId(), archivesId, dto.getToArchivesId(), dto.isReserve());

                        if (!dto.isReserve()) {
                            String deleteSQL = "delete from " + category.get("en_name") + " where id = ?1";
                            entityManager.createNativeQuery(deleteSQL).setParameter(1, archivesId).executeUpdate();
                            String deleteSumSQL = "delete from archives_summary where archives_id = ?1";
                            entityManager.createNativeQuery(deleteSumSQL).setParameter(1, archivesId).executeUpdate();
                        }
                    }
                } else {
                    // 将子级档案移入目标档案
                    Map<String, Object> scategory = documentRepository.getCategoryByPidAndCategoryLevel(dto.getCategoryId(), dto.getCategoryLevel() + 1);
                    // Level 4 records link to their owner through archive_id; the others link
                    // through parent_id.
                    String query = (dto.getCategoryLevel() + 1) == 4 ? "archive_id" : "parent_id";
                    String getMoveSonIdsSQL = "select id from " + scategory.get("en_name") + " where " + query + " in (:ids)";
                    List<Object[]> list = entityManager.createNativeQuery(getMoveSonIdsSQL).setParameter("ids", dto.getArchivesIds().stream().map(String::valueOf).collect(Collectors.toList())).getResultList();
                    List<String> moveArchivesIds = new ArrayList<>();
                    for (Object objects : list) {
                        moveArchivesIds.add("" + objects);
                    }

                    //进子级
                    moveSingle(dto.getCategoryId(), dto.getCategoryLevel() + 1, dto.getToCategoryId(), dto.getToCategoryLevel() + 1, moveArchivesIds, dto.getToArchivesId(), dto.isReserve());

                    // The selected records themselves are not copied. Only their children move
                    // under the target, and the emptied parents are then deleted unless reserve is
                    // set.
                    if (!dto.isReserve()) {
                        for (String archivesId : dto.getArchivesIds()) {
                            String deleteSQL = "delete from " + category.get("en_name") + " where id = ?1";
                            entityManager.createNativeQuery(deleteSQL).setParameter(1, archivesId).executeUpdate();
                            String deleteSumSQL = "delete from archives_summary where archives_id = ?1";
                            entityManager.createNativeQuery(deleteSumSQL).setParameter(1, archivesId).executeUpdate();
                        }
                    }
                }
            }


        } else if (dto.getCategoryLevel() - dto.getToCategoryLevel() == 1) {
            //向上层级移动
            String toArchivesIds = StringUtils.isEmpty(dto.getToArchivesId()) ? null : dto.getToArchivesId();

            // An empty target id becomes null, so the moved records get no parent.
            String parentId = toArchivesIds == null || toArchivesIds == null ? null : toArchivesIds;
            //移动 案卷
            moveSingle(dto.getCategoryId(), dto.getCategoryLevel(), dto.getToCategoryId(), dto.getToCategoryLevel() + 1, dto.getArchivesIds(), parentId, dto.isReserve());

            // The target becomes the parent of the moved records, which land one level below it.
            // Its child count is recomputed when it exists.
            Map<String, Object> pc = documentRepository.getCategoryByPidAndCategoryLevel(dto.getToCategoryId(), dto.getToCategoryLevel());
            //存在目标卷 卷 既是父
            if (pc != null && parentId != null) {
                Map<String, Object> sc = documentRepository.getCategoryByPidAndCategoryLevel(dto.getToCategoryId(), dto.getToCategoryLevel() + 1);
                arrangePatentChild(sc, pc, parentId);
            }
        }
    }

    /**
     * 将档案复制到目标门类，isReserve 为 false 时删除原档案
     */
    public void moveSingle(String categoryId, Integer categoryLevel, String toCategoryId, Integer toCategoryLevel, List<String> archivesIds, String parentId, boolean isReserve) {
        Map<String, Object> category = documentRepository.getCategoryByPidAndCategoryLevel(categoryId, categoryLevel);

        //获取目标门类内容
        Map<String, Object> toCategory = documentRepository.getCategoryByPidAndCategoryLevel(toCategoryId, toCategoryLevel);
        Map<String, Object> ycategory = documentRepository.getCategoryByCategoryId(toCategoryId);

        Set<String> sets = new HashSet<>();

        //获取移入项目的显示项
        List<ArchivesDictionary> queryShow = archivesDictionaryRepository.findAllByCategoryIdAndIsTypeOrderByIsSequenceAsc("" + category.get("id"), 2);
        // Only fields shown in both categories (isType 2) are copied, in the target's sequence
        // order. Example: source [a,b,c] and target [c,x,a] give "c,a".
        List<ArchivesDictionary> queryToShow = archivesDictionaryRepository.findAllByCategoryIdAndIsTypeOrderByIsSequenceAsc("" + toCategory.get("id"), 2);
        List<String> insertField = new ArrayList<>();
        //求目标门类和移动项目门类内共有项
        for (int i = 0; i < queryToShow.size(); i++) {
            for (int j = 0; j < queryShow.size(); j++) {
                if (queryToShow.get(i).getFieldName().equals(queryShow.get(j).getFieldName())) {
                    insertField.add(queryToShow.get(i).getFieldName());
                    break;
                }
            }
        }

        //新增门类----需插入的字段
        String insertFields = insertField.stream().map(String::valueOf).collect(Collectors.joining(","));

        for (String archivesId : archivesIds) {

            // A missing summary yields an empty object, so the log then names no original volume
            // and no old parent is recounted.
            ArchivesSummary archivesSummary = archivesSummaryRepository.findById(archivesId).orElseGet(ArchivesSummary::new);

            // Each record gets a new id. The category row, its summary and the move log all use
            // it, and children are re-parented to it below.
            String newArchivesId = NanoIdUtils.randomNanoId();

            //新增门类----需插入的字段---后缀
            String sinsertFields = "'" + newArchivesId + "' as id," + insertFields;
            String iinsertFields = "id," + insertFields + ",parent_id";

            // parentId has three meanings: "" keeps the source row's parent_id, null clears it,
            // and any other value binds the given parent.
            if ("".equals(parentId)) {
                sinsertFields += ",parent_id";
            } else if (null == parentId) {
                sinsertFields += ",null as parent_id";
            } else {
                sinsertFields += ",:parentId as parent_id";
            }
            //新增门类----需插入的字段---固定字段
            iinsertFields += ",category_id,category_name,collect_formal,is_fourcheck,is_entity,process_status,open_state,fonds_affiliation,create_by,create_time";
            sinsertFields += ",:toCategoryId as category_id,:toCategoryName as category_name,collect_formal,is_fourcheck,is_entity,process_status,open_state,fonds_affiliation,create_by,create_time";
            //拼接新建的sql
            String archivesSql = "insert into " + toCategory.get("en_name") + "(" + iinsertFields + ") select " + sinsertFields + " from " + category.get("en_name")
                    + " where id = :archivesId";

            //执行sql语句
            Query archivesQuery = entityManager.createNativeQuery(archivesSql).setParameter("archivesId", archivesId)
                    .setParameter("toCategoryId", "" + toCategory.get("id"))
                    .setParameter("toCategoryName", "" + ycategory.get("cn_name"));
            // :parentId is bound only when the SQL names it, because JPA rejects binding a
            // parameter the query does not declare.
            if (parentId != null && !"".equals(parentId)) {
                archivesQuery.setParameter("parentId", parentId);
            }
            archivesQuery.executeUpdate();

            // 记录移动日志
            ArchivesOperateLog log1 = new ArchivesOperateLog();
            log1.setArchivesId(newArchivesId);
            log1.setOperateType(8);
            // 原归档门类
            String arrangeType = "" + category.get("arrange_type");
            String appedRemarks = "";
            // The source category's pid is looked up so the log shows the name of the category
            // above it.
            Map<String, Object> categorypp = documentRepository.getCategoryByCategoryId("" + category.get("pid"));
            appedRemarks += "，原门类：【" + categorypp.get("cn_name") + "】";
            // 有原案卷时记录原案卷档号
            if (!StringUtils.isEmpty(archivesSummary.getParentId())) {
                ArchivesSummary archivesSummarypp = archivesSummaryRepository.findById(archivesSummary.getParentId()).orElseGet(ArchivesSummary::new);
                appedRemarks += "，原案卷【" + archivesSummarypp.getArchiveNo() + "】";
            }

            log1.setRemarks("移动" + appedRemarks);
            archivesOperateLogRepository.save(log1);


            //插入到archives_summary内
            String sumPatent = parentId == null ? null : "".equals(parentId) ? "parent_id" : ":parentId";

            // The summary copy takes category fields from the target, resets create_time to now
            // and clears the delete marks. All other columns are copied as they are.
            String archivesSumSql = "insert into archives_summary(archives_id,collect_formal,doc_id,doc_type,serial_no,security_class,secrecy_period,emergency_degree,doc_department,doc_no,signer,maintitle,main_department,attachment,signature_department,created_date,annotation,copy_department,printing_department,printing_date,release_level,archive_no,archive_year,retention,organ_or_function,item_no,file_id,software_environment,hardware_environment,disposal_type,disposal_actor,disposal_department,disposal_date,disposal_result,fonds_no,project_no,record_no,archive_ctg_no,microfilm,keyword,medium_type,medium_qty,medium_unit,medium_specs,doc_qty,parent_id,category_id,category_pid,category_level,category_name,room_id,room_name,child,case_no,case_name,folder_location,folder_location_details,tid,barcode,create_time,is_delete_time,is_delete_man,borrow_type,status,content_no,project_class,is_fourcheck,is_entity,process_status,open_state,fonds_affiliation,create_by,archival_category_code) select '" + newArchivesId + "',collect_formal,doc_id,doc_type,serial_no,security_class,secrecy_period,emergency_degree,doc_department,doc_no,signer,maintitle,main_department,attachment,signature_department,created_date,annotation,copy_department,printing_department,printing_date,release_level,archive_no,archive_year,retention,organ_or_function,item_no,file_id,software_environment,hardware_environment,disposal_type,disposal_actor,disposal_department,disposal_date,disposal_result,fonds_no,project_no,record_no,archive_ctg_no,microfilm,keyword,medium_type,medium_qty,medium_unit,medium_specs,doc_qty," + sumPatent + ",:toCategoryId,:toCategoryPid," + toCategory.get("category_level") + ",:toCategoryName"
                    + ",room_id,room_name,child,case_no,case_name,folder_location,folder_location_details,tid,barcode,now(),null,null,borrow_type,status,content_no,project_class,is_fourcheck,is_entity,process_status,open_state,fonds_affiliation,create_by,archival_category_code"
                    + " from archives_summary where archives_id = :archivesId";

            Query archivesSumQuery = entityManager.createNativeQuery(archivesSumSql).setParameter("archivesId", archivesId)
                    .setParameter("toCategoryId", "" + toCategory.get("id"))
                    .setParameter("toCategoryPid", "" + toCategory.get("pid"))
                    .setParameter("toCategoryName", "" + ycategory.get("cn_name"));
            if (parentId != null && !"".equals(parentId)) {
                archivesSumQuery.setParameter("parentId", parentId);
            }
            archivesSumQuery.executeUpdate();

            //根据条件判断
            //插入的项目中包含着案卷表
            if (toCategoryLevel == 2) {
                //获取当前案卷的子级档案id
                List<String> sonArchivesId = archivesSummaryRepository.findIdsByPids(Collections.singletonList(archivesId));

                moveSingle(categoryId, categoryLevel + 1, toCategoryId, toCategoryLevel + 1, sonArchivesId, newArchivesId, isReserve);
            } else if (toCategoryLevel == 3) {
                //插入的项目内包括案件
                moveFileSingle(categoryId, toCategoryId, archivesId, newArchivesId, isReserve);
            }
            // This is null at the top level, and the guard then skips the parent count. The count
            // is also skipped when no parent was given.
            Map<String, Object> ptoCategory = documentRepository.getCategoryByPidAndCategoryLevel(toCategoryId, toCategoryLevel - 1);
            //添加目标卷 为父
            if (ptoCategory != null && ptoCategory.get("id") != null && !StringUtils.isEmpty(parentId)) {
                arrangePatentChild(toCategory, ptoCategory, parentId);
            }

            // Source deletion comes last so the copies above could still read it. Old parents are
            // kept so they can be recounted after the loop.
            if (!isReserve) {
                String deleteSQL = "delete from " + category.get("en_name") + " where id = ?1";
                entityManager.createNativeQuery(deleteSQL).setParameter(1, archivesId).executeUpdate();
                String deleteSumSQL = "delete from archives_summary where archives_id = ?1";
                entityManager.createNativeQuery(deleteSumSQL).setParameter(1, archivesId).executeUpdate();

                if (!StringUtils.isEmpty(archivesSummary.getParentId())) {
                    sets.add(archivesSummary.getParentId());
                }
            }
        }

        // Old parents are recounted once each, after all sources are gone.
        Map<String, Object> pcategory = documentRepository.getCategoryByPidAndCategoryLevel(categoryId, categoryLevel - 1);
        for (String spid : sets) {
            arrangePatentChild(category, pcategory, spid);
        }
    }

}
