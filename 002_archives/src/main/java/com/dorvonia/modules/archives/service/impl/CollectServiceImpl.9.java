package com.dorvonia.modules.archives.service.impl;
import cn.hutool.json.JSONObject;
import com.dorvonia.modules.archives.domain.ArchivesOperateLog;
import com.dorvonia.modules.archives.domain.ArchivesSummary;
import com.dorvonia.modules.archives.domain.BusinessFlow;
import com.dorvonia.modules.archives.domain.BusinessFlowDetails;
import com.dorvonia.modules.archives.domain.MountFile;
import com.dorvonia.modules.archives.repository.ArchivesOperateLogRepository;
import com.dorvonia.modules.archives.repository.ArchivesSummaryRepository;
import com.dorvonia.modules.archives.repository.BusinessFlowDetailsRepository;
import com.dorvonia.modules.archives.repository.BusinessFlowRepository;
import com.dorvonia.modules.archives.repository.CategoryArchivesRepository;
import com.dorvonia.modules.archives.repository.MountFileRepository;
import com.dorvonia.modules.archives.service.CollectService;
import com.dorvonia.modules.archives.service.ControlService;
import com.dorvonia.modules.archives.service.dto.BecomeDocumentDTO;
import com.dorvonia.modules.archives.service.dto.FourCheckDTO;
import com.dorvonia.modules.archives.service.dto.TransferConfirmDTO;
import com.dorvonia.utils.ApiResponse;
import com.dorvonia.utils.NanoIdUtils;
import com.dorvonia.utils.SecurityUtils;
import com.dorvonia.utils.StringUtils;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import lombok.RequiredArgsConstructor;
import org.flowable.engine.ProcessEngine;
import org.flowable.engine.ProcessEngines;
import org.flowable.engine.RuntimeService;
import org.flowable.engine.TaskService;
import org.flowable.engine.runtime.ProcessInstance;
import org.flowable.task.api.Task;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Moves archives into the archived state, either directly or through a Flowable approval process,
 * and records system notices for the people involved.
 */
@Service
@RequiredArgsConstructor
public class CollectServiceImpl implements CollectService {

    @PersistenceContext
    EntityManager entityManager;

    private final CategoryArchivesRepository categoryArchivesRepository;
    private final ArchivesSummaryRepository archivesSummaryRepository;
    private final BusinessFlowRepository businessFlowRepository;
    private final BusinessFlowDetailsRepository businessFlowDetailsRepository;
    private final MountFileRepository mountFileRepository;
    private final ArchivesOperateLogRepository archivesOperateLogRepository;
    private final ControlService controlService;

    @Override
    @Transactional
    public JSONObject becomeDocument(BecomeDocumentDTO dto) {
        Integer collectFormal = 2;
        Map<String, Object> category = categoryArchivesRepository.findCategoryByPid(dto.getCategoryId(), dto.getCategoryLevel());
        // A flow configured for this category under manage id "1" routes the request through
        // approval. Without one, the archives are archived at once with status 3.
        Map<String, Object> categoryFlow = categoryArchivesRepository.findCategoryFlowByCidAndManageId(dto.getCategoryId(), "1");
        BusinessFlow businessFlow = new BusinessFlow();
        if(categoryFlow != null && categoryFlow.size() != 0) {
            //０记录工作流
            ProcessEngine processEngine = ProcessEngines.getDefaultProcessEngine();
            RuntimeService runtimeService = processEngine.getRuntimeService();
            Map<String, Object> variables = new HashMap<String, Object>();
            // becomeDocumentConfirm later finds the open task by the applicant as assignee.
            variables.put("shenpiren", dto.getApplicant());
            ProcessInstance holidayRequest = runtimeService.startProcessInstanceByKey(categoryFlow.get("flowKey")+"", variables);

            businessFlow.setFlowKey(categoryFlow.get("flowKey") + "");
            businessFlow.setProcInstId(holidayRequest.getId());
            businessFlow.setProcDefId(holidayRequest.getProcessDefinitionId());
        } else {
            collectFormal = 3;
            businessFlow.setStatus(collectFormal);
            businessFlow.setCompleteTime(new Timestamp(System.currentTimeMillis()));
        }
        //１存表单　status设置成待审批状态
        String title = dto.getTitle();
        Integer titleCount = businessFlowRepository.countByTitle(title);
        if(titleCount > 0) {
            title = getBusinessFlowTitle(title);
        }
        businessFlow.setBusinessType(1);
        businessFlow.setTitle(title);
        businessFlow.setFondsNo(dto.getFondsNo());
        businessFlow.setApplicant(dto.getApplicant());
        businessFlow.setRemarks(dto.getRemarks());
        businessFlow.setStatus(1);
        // Flushed here so the flow id exists for the details and the notice, and so the native
        // recipient query can read the stored rows.
        businessFlow = businessFlowRepository.saveAndFlush(businessFlow);
        //２存审批的档案编号id　
        List<BusinessFlowDetails> businessFlowDetails = new ArrayList<>();
        for (String archivesId : dto.getArchivesIds()) {
            // Throws if an id has no summary row, which rolls back the whole transaction,
            // including the started process.
            ArchivesSummary archivesSummary = archivesSummaryRepository.findById(archivesId).get();

            BusinessFlowDetails details = new BusinessFlowDetails();
            details.setBusinessFlowId(businessFlow.getId());
            details.setArchivesId(archivesId);
            details.setArchiveNo(archivesSummary.getArchiveNo());
            details.setCategoryId(archivesSummary.getCategoryId());
            details.setCategoryPid(archivesSummary.getCategoryPid());
            // The summary stores the level as text, and a non-numeric value throws here.
            details.setCategoryLevel(Integer.parseInt(archivesSummary.getCategoryLevel()));
            details.setCategoryName(archivesSummary.getCategoryName());

            // Flushed so the business_flow_details rows are visible to the native recipient query
            // below.
            details = businessFlowDetailsRepository.saveAndFlush(details);
            businessFlowDetails.add(details);
            //修改合集和档案状态
            entityManager.createNativeQuery("update " + category.get("en_name") + " set collect_formal = " + collectFormal + " where id = ?1").setParameter(1, archivesId).executeUpdate();
            entityManager.createNativeQuery("update archives_summary set collect_formal = " + collectFormal + " where archives_id = ?1").setParameter(1, archivesId).executeUpdate();
            //如果分类是二级分类，且存在子类时，也需修改子类合集和子类的档案归档状态
            if(dto.getCategoryLevel() == 2) {
                Map<String, Object> sonCategory = categoryArchivesRepository.findCategoryByPid(dto.getCategoryId(), dto.getCategoryLevel() + 1);
                entityManager.createNativeQuery("update " + sonCategory.get("en_name") + " set collect_formal = " + collectFormal + " where parent_id = ?1").setParameter(1, archivesId).executeUpdate();
                entityManager.createNativeQuery("update archives_summary set collect_formal = " + collectFormal + " where parent_id = ?1").setParameter(1, archivesId).executeUpdate();
            }
            //无审批流程时直接归档，同步更新装盒案卷状态
            if(collectFormal == 3) {
                entityManager.createNativeQuery("update archives_case set collect_formal = 3 where id in (select case_id from archives_case_cartoning where parent_id = ?1)").setParameter(1, archivesId).executeUpdate();
            }
        }
        // flowKey is only set when a process was started, so flows archived directly send no
        // notice.
        if(!StringUtils.isEmpty(businessFlow.getFlowKey())) {
            String insertId = NanoIdUtils.randomNanoId();
            String username = SecurityUtils.getCurrentUsername();
            String remind = StringUtils.isEmpty(businessFlow.getRemarks()) ? "" : businessFlow.getRemarks();
            String noticeSQL = "insert into sys_notice(id,notice_type,notice_title,notice_context,business_id,create_by,create_time,update_by,update_time) values (?1" +
                    ",2,?2,?3,?4,?5" +
                    ",now(),?6,now())";
            // Recipients are users holding a post configured for the process's newest task while
            // that task is still open (DURATION_ is null), restricted by fonds. If the newest task
            // has already finished, the subquery yields null and nobody is selected.
            String noticeUserSQL = "SELECT su.user_id,su.username,su.nick_name FROM sys_user su INNER JOIN sys_users_post sup ON su.user_id = sup.user_id WHERE su.fonds_id in " +
                    "(select srf2.fonds_id from sys_users_roles sur2 inner join sys_roles_fonds srf2 on sur2.role_id = srf2.role_id where sur2.user_id = su.user_id " +
                    "union all select myu.fonds_id from sys_user myu where myu.fonds_id in (select myu1.fonds_id from sys_user myu1 where myu1.username = ?1)) and sup.post_id IN (SELECT cfd.post_id " +
                    "FROM category_flow_details cfd WHERE cfd.task_id = (SELECT if(aht1.DURATION_ is null,aht1.TASK_DEF_KEY_,null) FROM act_hi_taskinst aht1 WHERE aht1.PROC_INST_ID_ = ?2" +
                    " order by aht1.START_TIME_ DESC limit 0,1) and cfd.cf_id IN " +
                    "(SELECT cf.id FROM category_flow cf WHERE cf.flow_key = ?3 AND if(" +
                    1 + " = " + 5 + ",cf.category_id is null,cf.category_id IN (SELECT bfd.category_pid FROM business_flow_details " +
                    "bfd WHERE bfd.business_flow_id = ?4 ))))";
            entityManager.createNativeQuery(noticeSQL)
                    .setParameter(1, insertId)
                    .setParameter(2, dto.getTitle())
                    .setParameter(3, remind)
                    .setParameter(4, businessFlow.getId())
                    .setParameter(5, username)
                    .setParameter(6, username)
                    .executeUpdate();
            List<Object[]> userList = entityManager.createNativeQuery(noticeUserSQL)
                    .setParameter(1, username)
                    .setParameter(2, businessFlow.getProcInstId())
                    .setParameter(3, businessFlow.getFlowKey())
                    .setParameter(4, businessFlow.getId())
                    .getResultList();
            for(Object[] obj : userList) {
                String insertNUSQL = "insert into sys_notice_users(id,notice_id,user_id,is_read,push_user_name,is_delete_time,create_by,update_by,create_time,update_time) values (?1,?2,?3,0,?4,null,?5,?6,now(),now())";
                entityManager.createNativeQuery(insertNUSQL)
                        .setParameter(1, NanoIdUtils.randomNanoId())
                        .setParameter(2, insertId)
                        .setParameter(3, obj[0])
                        .setParameter(4, obj[1])
                        .setParameter(5, dto.getApplicant())
                        .setParameter(6, dto.getApplicant())
                        .executeUpdate();
            }
        }
        JSONObject json = new JSONObject();
        json.put("businessFlow",businessFlow);
        json.put("businessFlowDetails",businessFlowDetails);
        return json;
    }

    /**
     * Builds a title not yet used by any business flow by replacing its last six characters with a
     * random number.
     */
    private String getBusinessFlowTitle(String title) {
        Random random = new Random(System.currentTimeMillis());
        //获取六位随机数
        int randomNum = random.nextInt(900001) + 100000;
        // The title must have at least six characters, because the last six are cut off and
        // replaced. Example: "Batch-000123" becomes "Batch-" followed by a number such as 482910.
        title = title.substring(0, title.length() - 6);
        title = title + randomNum;
        Integer titleCount = businessFlowRepository.countByTitle(title);
        // Retries with a fresh number until no existing flow has this title. Each retry cuts six
        // characters again, so the prefix is kept.
        if(titleCount > 0) {
            title = getBusinessFlowTitle(title);
        }
        return title;
    }

    @Override
    @Transactional
    public ApiResponse<Object> becomeDocumentConfirm(TransferConfirmDTO confirmDTO) {
        // Returns before any data or workflow change if this user may not approve the flow.
        if(!controlService.isApprovalAuth(confirmDTO.getId())) {
            return ApiResponse.error(500,"该流程已被其他管理员审批");
        }
        BusinessFlow businessFlow = businessFlowRepository.findById(confirmDTO.getId()).orElseGet(BusinessFlow::new);
        List<BusinessFlowDetails> detailsList = businessFlowDetailsRepository.findAllByBusinessFlowId(confirmDTO.getId());
        FourCheckDTO dto = new FourCheckDTO();
        List<String> blist = new ArrayList<>();
        // Only the last detail's category id and level reach dto, so every archive in the flow is
        // updated against that one category's table.
        for(BusinessFlowDetails b : detailsList) {
            dto.setCategoryId(b.getCategoryPid());
            dto.setCategoryLevel(b.getCategoryLevel());
            blist.add(b.getArchivesId());
        }
        dto.setArchivesIds(blist);
        //当前登录的审批人
        String username = SecurityUtils.getCurrentUsername();
        //更新工作流状态
        //用户任务assignee值
        ProcessEngine processEngine = ProcessEngines.getDefaultProcessEngine();
        TaskService taskService = processEngine.getTaskService();
        // Expects exactly one open task in this process assigned to the applicant.
        Task task = taskService.createTaskQuery()
                .processInstanceId(businessFlow.getProcInstId())
                .taskAssignee(businessFlow.getApplicant())
                .singleResult();
        Map<String, Object> processVariables = new HashMap<String, Object>();
        processVariables.put("loginName", username);
        //填写了审批意见时记录意见
        if (!StringUtils.isEmpty(confirmDTO.getOpinion())){
            taskService.addComment(task.getId(),businessFlow.getProcInstId(),confirmDTO.getOpinion());
            taskService.resolveTask(task.getId());
        }
        //完成任务
        taskService.complete(task.getId(), processVariables);//设置审核人的值
        String msg = "";
        //查询流程是否结束
        Integer isFlowEnd = businessFlowRepository.isFlowEnd(businessFlow.getProcInstId());
        // Pass at the last step gives 3 (archived). Pass at an earlier step gives 2 (still
        // pending). Rejection gives 1 (not archived) at any step, even when the process continues.
        if(confirmDTO.isPass()) {
            if(isFlowEnd > 0) {
                dto.setCollectFormal(3);
                //修改为归档状态　存归档日期
            } else {
                dto.setCollectFormal(2);
            }
        } else {
            //驳回后恢复为未归档状态
            dto.setCollectFormal(1);
        }
        // Calls the FourCheckDTO overload directly, so it runs inside this method's transaction.
        becomeDocumentConfirm(dto);
        if(isFlowEnd > 0) {
            //设置流程状态为归档完成
            businessFlow.setStatus(confirmDTO.isPass() ? 3 : 4);
            businessFlow.setOpinion(confirmDTO.getOpinion());
            businessFlow.setCompleteTime(new Timestamp(System.currentTimeMillis()));
            businessFlowRepository.saveAndFlush(businessFlow);
            //为档案及其子档案写操作日志
            for(String archivesId : blist) {
                ArchivesOperateLog log = new ArchivesOperateLog();
                log.setArchivesId(archivesId);
                log.setOperateType(1);
                log.setRemarks(confirmDTO.getOpinion());
                log.setOpinion(confirmDTO.isPass() ? "通过" : "驳回");
                archivesOperateLogRepository.save(log);
                List<String> sonIds = archivesSummaryRepository.findIdsByPid(archivesId);
                for(String sonId : sonIds) {
                    ArchivesOperateLog log1 = new ArchivesOperateLog();
                    log1.setArchivesId(sonId);
                    log1.setOperateType(1);
                    log1.setRemarks(confirmDTO.getOpinion());
                    log1.setOpinion(confirmDTO.isPass() ? "通过" : "驳回");
                    archivesOperateLogRepository.save(log1);
                }
            }
            //存储系统消息表及消息推送用户表
            String noticeTitle = StringUtils.isEmpty(businessFlow.getOpinion()) ? "" : businessFlow.getOpinion();
            String insertId = NanoIdUtils.randomNanoId();
            String noticeSQL = "insert into sys_notice(id,notice_type,notice_title,notice_context,business_id,create_by,create_time,update_by,update_time) values (?1" +
                    ",3,?2,?3,?4,?5" +
                    ",now(),?6,now())";
            // Notifies every user linked to the process instance, matched by username, with notice
            // type 3.
            String noticeUserSQL = "SELECT su.user_id,su.username,su.nick_name FROM sys_user su where su.username in " +
                    "(select t.USER_ID_ from  act_hi_identitylink t where t.PROC_INST_ID_ = ?1)";
            entityManager.createNativeQuery(noticeSQL)
                    .setParameter(1, insertId)
                    .setParameter(2, businessFlow.getTitle())
                    .setParameter(3, noticeTitle)
                    .setParameter(4, businessFlow.getId())
                    .setParameter(5, username)
                    .setParameter(6, username)
                    .executeUpdate();
            List<Object[]> userList = entityManager.createNativeQuery(noticeUserSQL)
                    .setParameter(1, businessFlow.getProcInstId())
                    .getResultList();
            for(Object[] obj : userList) {
                String insertNUSQL = "insert into sys_notice_users(id,notice_id,user_id,is_read,push_user_name,is_delete_time,create_by,update_by,create_time,update_time) values (?1,?2,?3,0,?4,null,?5,?6,now(),now())";
                entityManager.createNativeQuery(insertNUSQL)
                        .setParameter(1, NanoIdUtils.randomNanoId())
                        .setParameter(2, insertId)
                        .setParameter(3, obj[0])
                        .setParameter(4, obj[1])
                        .setParameter(5, businessFlow.getApplicant())
                        .setParameter(6, businessFlow.getApplicant())
                        .executeUpdate();
            }
            msg = "档案归档审批已完成";
        } else {
            //存储系统消息表及消息推送用户表
            String insertId = NanoIdUtils.randomNanoId();
            String noticeTitle = StringUtils.isEmpty(businessFlow.getRemarks()) ? "" : businessFlow.getRemarks();
            String noticeSQL = "insert into sys_notice(id,notice_type,notice_title,notice_context,business_id,create_by,create_time,update_by,update_time) values (?1" +
                    ",2,?2,?3,?4,?5" +
                    ",now(),?6,now())";
            String noticeUserSQL = "SELECT su.user_id,su.username,su.nick_name FROM sys_user su INNER JOIN sys_users_post sup ON su.user_id = sup.user_id WHERE su.fonds_id in " +
                    "(select srf2.fonds_id from sys_users_roles sur2 inner join sys_roles_fonds srf2 on sur2.role_id = srf2.role_id where sur2.user_id = su.user_id " +
                    "union all select myu.fonds_id from sys_user myu where myu.fonds_id in (select myu1.fonds_id from sys_user myu1 where myu1.username = ?1)) and sup.post_id IN (SELECT cfd.post_id " +
                    "FROM category_flow_details cfd WHERE cfd.task_id = (SELECT if(aht1.DURATION_ is null,aht1.TASK_DEF_KEY_,null) FROM act_hi_taskinst aht1 WHERE aht1.PROC_INST_ID_ = ?2" +
                    " order by aht1.START_TIME_ DESC limit 0,1) and cfd.cf_id IN " +
                    "(SELECT cf.id FROM category_flow cf WHERE cf.flow_key = ?3 AND if(" +
                    1 + " = " + 5 + ",cf.category_id is null,cf.category_id IN (SELECT bfd.category_pid FROM business_flow_details " +
                    "bfd WHERE bfd.business_flow_id = ?4 ))))";
            entityManager.createNativeQuery(noticeSQL)
                    .setParameter(1, insertId)
                    .setParameter(2, businessFlow.getTitle())
                    .setParameter(3, noticeTitle)
                    .setParameter(4, businessFlow.getId())
                    .setParameter(5, username)
                    .setParameter(6, username)
                    .executeUpdate();
            List<Object[]> userList = entityManager.createNativeQuery(noticeUserSQL)
                    .setParameter(1, username)
                    .setParameter(2, businessFlow.getProcInstId())
                    .setParameter(3, businessFlow.getFlowKey())
                    .setParameter(4, businessFlow.getId())
                    .getResultList();
            for(Object[] obj : userList) {
                String insertNUSQL = "insert into sys_notice_users(id,notice_id,user_id,is_read,push_user_name,is_delete_time,create_by,update_by,create_time,update_time) values (?1,?2,?3,0,?4,null,?5,?6,now(),now())";
                entityManager.createNativeQuery(insertNUSQL)
                        .setParameter(1, NanoIdUtils.randomNanoId())
                        .setParameter(2, insertId)
                        .setParameter(3, obj[0])
                        .setParameter(4, obj[1])
                        .setParameter(5, businessFlow.getApplicant())
                        .setParameter(6, businessFlow.getApplicant())
                        .executeUpdate();
            }
            msg = "档案归档审批已完成";
        }
        return ApiResponse.success(msg);
    }


    @Override
    @Transactional
    public MountFile editMountFile(MountFile mountFile) {
        return mountFileRepository.saveAndFlush(mountFile);
    }


    /**
     * Applies dto's status to the archives in their category table and in archives_summary, and
     * stamps become_document_time on every call, including rejection.
     */
    @Override
    @Transactional
    public void becomeDocumentConfirm(FourCheckDTO dto) {
        Map<String, Object> category = categoryArchivesRepository.findCategoryByPid(dto.getCategoryId(), dto.getCategoryLevel());
        for(String archivesId : dto.getArchivesIds()) {
            //修改合集和档案状态
            entityManager.createNativeQuery("update " + category.get("en_name") + " set collect_formal = " + dto.getCollectFormal() + ",become_document_time = now() where id = ?1").setParameter(1, archivesId).executeUpdate();
            entityManager.createNativeQuery("update archives_summary set collect_formal = " + dto.getCollectFormal() + ",become_document_time = now() where archives_id = ?1").setParameter(1, archivesId).executeUpdate();
            //如果分类是二级分类，且存在子类时，也需修改子类合集和子类的档案归档状态
            if(dto.getCategoryLevel() == 2) {
                // For level-2 categories, child rows are found by parent_id in the level-3 table.
                Map<String, Object> sonCategory = categoryArchivesRepository.findCategoryByPid(dto.getCategoryId(), dto.getCategoryLevel() + 1);
                entityManager.createNativeQuery("update " + sonCategory.get("en_name") + " set collect_formal = " + dto.getCollectFormal() + ",become_document_time = now() where parent_id = ?1").setParameter(1, archivesId).executeUpdate();
                entityManager.createNativeQuery("update archives_summary set collect_formal = " + dto.getCollectFormal() + ",become_document_time = now() where parent_id = ?1").setParameter(1, archivesId).executeUpdate();
            }
            //归档完成时同步更新装盒案卷状态
            if(dto.getCollectFormal() == 3) {
                entityManager.createNativeQuery("update archives_case set collect_formal = " + dto.getCollectFormal() + " where id in (select case_id from archives_case_cartoning where parent_id = ?1)").setParameter(1, archivesId).executeUpdate();
            }
        }
    }
}
