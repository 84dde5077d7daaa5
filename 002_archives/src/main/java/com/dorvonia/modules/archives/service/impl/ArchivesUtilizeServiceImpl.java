/*
 * Serves the archive-utilization features: keyword and condition search over archive summaries
 * with search-history logging, a per-user borrow cart, borrowing records and returns, and research
 * topics with their editors, source materials, online articles and uploaded files. Most methods
 * turn blank filters into null, wrap text filters in % for LIKE matching, and hand off to a Spring
 * Data repository; seniorSearch instead builds native SQL through the EntityManager. Research
 * changes, except creating a new research, first require countByAuth for the operator to be
 * non-zero, and child records must belong to the given research, so a failed check returns an
 * error before anything changes. Removing online entries also deletes their uploaded files from
 * disk under prefixPath.
 */
package com.dorvonia.modules.archives.service.impl;

import com.dorvonia.modules.archives.domain.ArchivesBorrowCar;
import com.dorvonia.modules.archives.domain.ArchivesOperateLog;
import com.dorvonia.modules.archives.domain.ArchivesResearch;
import com.dorvonia.modules.archives.domain.ArchivesResearchOnline;
import com.dorvonia.modules.archives.domain.ArchivesResearchOnlineFile;
import com.dorvonia.modules.archives.domain.ArchivesResearchPerson;
import com.dorvonia.modules.archives.domain.ArchivesResearchSource;
import com.dorvonia.modules.archives.domain.ArchivesSearchLog;
import com.dorvonia.modules.archives.repository.ArchivesBorrowCarRepository;
import com.dorvonia.modules.archives.repository.ArchivesOperateLogRepository;
import com.dorvonia.modules.archives.repository.ArchivesResearchOnlineFileRepository;
import com.dorvonia.modules.archives.repository.ArchivesResearchOnlineRepository;
import com.dorvonia.modules.archives.repository.ArchivesResearchPersonRepository;
import com.dorvonia.modules.archives.repository.ArchivesResearchRepository;
import com.dorvonia.modules.archives.repository.ArchivesResearchSourceRepository;
import com.dorvonia.modules.archives.repository.ArchivesSearchLogRepository;
import com.dorvonia.modules.archives.repository.ArchivesSummaryRepository;
import com.dorvonia.modules.archives.repository.BusinessFlowDetailsRepository;
import com.dorvonia.modules.archives.service.ArchivesUtilizeService;
import com.dorvonia.modules.archives.service.dto.DelResearchSourceDTO;
import com.dorvonia.modules.archives.service.dto.ResearchDTO;
import com.dorvonia.modules.archives.service.dto.ResearchOnlineDTO;
import com.dorvonia.modules.archives.service.dto.ResearchSourceDTO;
import com.dorvonia.modules.archives.service.dto.ResearchSourceDetailsDTO;
import com.dorvonia.utils.ApiResponse;
import com.dorvonia.utils.PageUtil;
import com.dorvonia.utils.SecurityUtils;
import com.dorvonia.utils.StringUtils;
import com.dorvonia.utils.enums.ResponseStatus;

import java.io.File;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.multipart.MultipartFile;

@Service
public class ArchivesUtilizeServiceImpl implements ArchivesUtilizeService {

    /**
     * Base directory for uploaded research files. It is joined to relative paths by plain string
     * concatenation, so it must carry its own trailing separator if one is needed.
     */
    @Value("${file.windows.path}")
    private String prefixPath;  // 统一设置附件存储路径 文件上传路径

    /**
     * Used only by seniorSearch, which runs native SQL that the repositories don't provide.
     */
    @PersistenceContext
    EntityManager entityManager;

    /**
     * All repositories are final and set once by the constructor, so the service holds no
     * per-request state besides them.
     */
    private final ArchivesSummaryRepository archivesSummaryRepository;
    private final ArchivesSearchLogRepository archivesSearchLogRepository;
    private final ArchivesBorrowCarRepository archivesBorrowCarRepository;
    private final BusinessFlowDetailsRepository businessFlowDetailsRepository;
    private final ArchivesResearchRepository archivesResearchRepository;
    private final ArchivesResearchPersonRepository archivesResearchPersonRepository;
    private final ArchivesResearchSourceRepository archivesResearchSourceRepository;
    private final ArchivesResearchOnlineRepository archivesResearchOnlineRepository;
    private final ArchivesResearchOnlineFileRepository archivesResearchOnlineFileRepository;
    private final ArchivesOperateLogRepository archivesOperateLogRepository;

    public ArchivesUtilizeServiceImpl(ArchivesSummaryRepository archivesSummaryRepository,
                                      ArchivesSearchLogRepository archivesSearchLogRepository,
                                      ArchivesBorrowCarRepository archivesBorrowCarRepository,
                                      BusinessFlowDetailsRepository businessFlowDetailsRepository,
                                      ArchivesResearchRepository archivesResearchRepository,
                                      ArchivesResearchPersonRepository archivesResearchPersonRepository,
                                      ArchivesResearchSourceRepository archivesResearchSourceRepository,
                                      ArchivesResearchOnlineRepository archivesResearchOnlineRepository,
                                      ArchivesResearchOnlineFileRepository archivesResearchOnlineFileRepository,
                                      ArchivesOperateLogRepository archivesOperateLogRepository) {
        this.archivesSummaryRepository = archivesSummaryRepository;
        this.archivesSearchLogRepository = archivesSearchLogRepository;
        this.archivesBorrowCarRepository = archivesBorrowCarRepository;
        this.businessFlowDetailsRepository = businessFlowDetailsRepository;
        this.archivesResearchRepository = archivesResearchRepository;
        this.archivesResearchPersonRepository = archivesResearchPersonRepository;
        this.archivesResearchSourceRepository = archivesResearchSourceRepository;
        this.archivesResearchOnlineRepository = archivesResearchOnlineRepository;
        this.archivesResearchOnlineFileRepository = archivesResearchOnlineFileRepository;
        this.archivesOperateLogRepository = archivesOperateLogRepository;
    }

    /**
     * 快速检索
     * @param keywords
     * @param categoryLevel
     * @param searchFondsId
     * @param fondsNos
     * @param categoryIds
     * @param archiveCtgNos
     * @param page
     * @return
     */
    @Override
    @Transactional
    public Object search(String keywords, List<Integer> categoryLevel, String searchFondsId, List<Integer> fondsNos, List<String> categoryIds, List<String> archiveCtgNos,Pageable page) {
        // History is written only when keywords were given, once per space-separated word, before
        // the search runs. That write is why the method is transactional.
        if (!StringUtils.isEmpty(keywords)){
            //新增检索日志
            String username = SecurityUtils.getCurrentUsername();
            addSearchLog(keywords,username,searchFondsId);
        }
        // Spaces become the | alternation character before the repository search, e.g. " tax
        // report " trims to "tax report" and becomes "tax|report". Blank input becomes null so the
        // repository can skip keyword matching.
        keywords = StringUtils.isEmpty(keywords) ? null : keywords.trim().replaceAll(" ","|");
        // When the requested levels include 4, a different repository query, seniorSearchAll, is
        // used; otherwise seniorSearch runs with the same arguments.
        if (categoryLevel.contains(4)){
            return archivesSummaryRepository.seniorSearchAll(keywords,categoryLevel,fondsNos,categoryIds,archiveCtgNos,page);
        }
        return archivesSummaryRepository.seniorSearch(keywords,categoryLevel,fondsNos,categoryIds,archiveCtgNos,page);
    }

    @Override
    public Object seniorSearch(String condition, List<Integer> categoryLevel, List<Integer> fondsNos, List<String> categoryIds, List<String> archiveCtgNos, Pageable page) {
        // The count query and the list query below share the same WHERE clause and the same bound
        // IN lists, so the reported total agrees with the rows listed. The caller's condition is
        // inserted as raw SQL after the final "and".
        String countSQL = "select count(1) from archives_summary t " +
                "where t.is_delete_time is null " +
                "and t.collect_formal = 3 " +
                "and t.category_level in (:categoryLevel) " +
                "and t.fonds_affiliation in (:fondsNos) " +
                "and t.category_pid in (:categoryIds) " +
                "and t.archive_ctg_no in (:archiveCtgNos) " +
                "and " + condition ;
        Query countQuery = entityManager.createNativeQuery(countSQL);
        // Binding must happen on each Query separately; the count and list queries don't share
        // parameters.
        bindSearchScope(countQuery, categoryLevel, fondsNos, categoryIds, archiveCtgNos);
        List<Object[]> countList = countQuery.getResultList();
        // The first row of the count result is passed on as the total without conversion.
        Object count = countList.get(0);
        Integer pageNumber = page.getPageNumber();
        Integer pageSize = page.getPageSize();
        String appendLimit = " ";
        // A page size of 0 leaves the limit empty, so every matching row is returned in a single
        // list.
        if (pageSize == 0 || null == pageSize) {

        }else{
            // MySQL-style offset,count. For example, page 2 with size 10 gives " limit 20,10",
            // skipping the first 20 rows.
            appendLimit = " limit " + (pageNumber * pageSize) + "," + pageSize;
        }
        // The column order of this select must match the indexes read into the map below; isBorrow
        // is always the literal empty string, and matekey joins title, archive number, doc number
        // and keyword with commas.
        String sql = "select t.archives_id as archivesId,t.maintitle,t.archive_no as archiveNo,t.is_entity as isEntity,t.tid,t.case_no as caseNo,t.folder_location as folderLocation,'' as isBorrow,t.category_id as categoryId,t.category_level as categoryLevel,t.create_time as createTime,t.category_pid as categoryPid," +
                "concat_ws(',',t.maintitle,t.archive_no,t.doc_no,t.keyword) as matekey," +
                "(select f.fonds_name from sys_fonds f where t.fonds_no = f.fonds_no) as fondsName," +
                "(select c.cn_name from sys_category c where c.id = t.category_pid) as categoryName," +
                "(select ac.name from archives_class ac where t.archive_ctg_no = ac.id) as archivesClassName " +
                "from archives_summary t " +
                "where t.is_delete_time is null " +
                "and t.collect_formal = 3 " +
                "and t.category_level in (:categoryLevel) " +
                "and t.fonds_affiliation in (:fondsNos) " +
                "and t.category_pid in (:categoryIds) " +
                "and t.archive_ctg_no in (:archiveCtgNos) " +
                "and " + condition + " order by create_time desc " + appendLimit;
        Query listQuery = entityManager.createNativeQuery(sql);
        bindSearchScope(listQuery, categoryLevel, fondsNos, categoryIds, archiveCtgNos);
        List<Object[]> list = listQuery.getResultList();
        List<Map> returnlist = new ArrayList<>();
        // Each row is copied into a map keyed by the column aliases. Adding or moving a column in
        // the select means shifting every index after it.
        for (Object[] objs : list) {
            Map map = new HashMap();
            map.put("archivesId",objs[0]);
            map.put("maintitle",objs[1]);
            map.put("archiveNo",objs[2]);
            map.put("isEntity",objs[3]);
            map.put("tid",objs[4]);
            map.put("caseNo",objs[5]);
            map.put("folderLocation",objs[6]);
            map.put("isBorrow",objs[7]);
            map.put("categoryId",objs[8]);
            map.put("categoryLevel",objs[9]);
            map.put("createTime",objs[10]);
            map.put("categoryPid",objs[11]);
            map.put("matekey",objs[12]);
            map.put("fondsName",objs[13]);
            map.put("categoryName",objs[14]);
            map.put("archivesClassName",objs[15]);
            returnlist.add(map);
        }
        return PageUtil.toPage(returnlist,count);
    }

    /**
     * Binds the four named IN-list parameters used by both queries in seniorSearch. Each list is
     * converted by inValues first.
     */
    private void bindSearchScope(Query query, List<Integer> categoryLevel, List<Integer> fondsNos, List<String> categoryIds, List<String> archiveCtgNos) {
        query.setParameter("categoryLevel", inValues(categoryLevel));
        query.setParameter("fondsNos", inValues(fondsNos));
        query.setParameter("categoryIds", inValues(categoryIds));
        query.setParameter("archiveCtgNos", inValues(archiveCtgNos));
    }

    /**
     * Converts each value to its string form so mixed Integer and String lists bind the same way.
     * An empty list is given one empty-string element so the IN clause never receives an empty
     * list. A null list throws when streamed.
     */
    private static List<String> inValues(List<?> values) {
        List<String> result = values.stream().map(String::valueOf).collect(Collectors.toCollection(ArrayList::new));
        if (result.isEmpty()) {
            result.add("");
        }
        return result;
    }

    /**
     * 新增查档历史
     * @param keywords 关键字
     * @param username 当前登录人
     * @param searchFondsId 当前查询的全宗id
     */
    private void addSearchLog(String keywords,String username,String searchFondsId){
        // Splitting on a single space gives one log row per word, e.g. "tax report" saves two
        // rows, "tax" and "report", all with the same user, fonds id and timestamp.
        String[] keys = keywords.trim().split(" ");
        for (String key : keys) {
            ArchivesSearchLog searchLog = new ArchivesSearchLog();
            searchLog.setSearch(key);
            searchLog.setCreateBy(username);
            searchLog.setFondsId(searchFondsId);
            searchLog.setCreateTime(new Timestamp(System.currentTimeMillis()));
            archivesSearchLogRepository.save(searchLog);
        }
    }

    /**
     * 查询查档历史
     * @param username
     * @param pageSize
     * @return
     */
    @Override
    public List<String> searchHistory(String username,Integer pageSize) {
        // A null page size falls back to 1, so the repository gets one history entry.
        pageSize = pageSize == null ? 1 : pageSize;
        return archivesSearchLogRepository.searchHistory(username,pageSize);
    }

    @Override
    public List<Integer> findCheckFondsIds(String username) {
        // Returns the fonds ids the user has selected; the query itself lives in the repository.
        return archivesSearchLogRepository.findCheckFondsIds(username);
    }

    @Override
    public List<Map<String,Object>> findAuthFondsAll(String username,String search) {
        // An empty search becomes null, and anything else becomes a contains pattern, e.g. "city"
        // becomes "%city%". The same normalization is repeated in the other find*All and list
        // methods below.
        search = StringUtils.isEmpty(search) ? null : "%"+search+"%";
        return archivesSearchLogRepository.findAuthFondsAll(username,search);
    }

    @Override
    public List<String> findCheckCategoryIds(String username) {
        // Category ids the user has selected, looked up in the search-log repository.
        return archivesSearchLogRepository.findCheckCategoryIds(username);
    }

    @Override
    public List<Map<String, Object>> findAuthCategoryAll(String username, String search) {
        search = StringUtils.isEmpty(search) ? null : "%"+search+"%";
        return archivesSearchLogRepository.findAuthCategoryAll(username,search);
    }

    @Override
    public List<String> findCheckArchiveCtgNos(List<String> categoryIds) {
        // Archive class numbers that belong to the given category ids.
        return archivesSearchLogRepository.findCheckArchiveCtgNos(categoryIds);
    }

    @Override
    public List<Map<String,Object>> findAuthArchiveCtgNoAll(List<String> categoryIds, String search) {
        search = StringUtils.isEmpty(search) ? null : "%"+search+"%";
        return archivesSearchLogRepository.findAuthArchiveCtgNoAll(categoryIds,search);
    }

    /**
     * 借阅车初始化查询
     * @param username
     * @param search
     * @param page
     * @return
     */
    @Override
    public Object initborrowCar(String username, String search, Pageable page) {
        // Same blank-to-null and %…% wrapping as the other search filters before the paged cart
        // query.
        search = StringUtils.isEmpty(search) ? null : "%"+search+"%";
        return archivesBorrowCarRepository.initborrowCar(username,search,page);
    }

    /**
     * @param archivesId 添加到借阅车
     * @return
     */
    @Transactional
    @Override
    public boolean addBorrowCar(String archivesId) {
        String username = SecurityUtils.getCurrentUsername();
        // The cart is per user: an archive already in this user's cart returns false and nothing
        // is saved, so adding it twice leaves a single entry.
        Integer count = archivesBorrowCarRepository.countByArchivesIdAndCreateBy(archivesId,username);
        if (count > 0) {
            return false;
        }
        // Only the archive id is set explicitly on the new cart row before it is saved and
        // flushed.
        ArchivesBorrowCar borrowCar = new ArchivesBorrowCar();
        borrowCar.setArchivesId(archivesId);
        archivesBorrowCarRepository.saveAndFlush(borrowCar);
        return true;
    }

    /**
     * 借阅车删除
     * @param archivesIds
     * @return
     */
    @Transactional
    @Override
    public boolean delBorrowCar(List<String> archivesIds) {
        String username = SecurityUtils.getCurrentUsername();
        // Removes only the listed archives from the current user's cart. The method always reports
        // true.
        archivesBorrowCarRepository.clearAddUtilize(username, archivesIds);
        return true;
    }

    /**
     * 查询我的利用
     * @param search
     * @param startTime
     * @param endTime
     * @param page
     * @return
     */
    @Override
    public Object myUtilize(String username, String search, String startTime, String endTime, Integer status,Boolean isEntity, Pageable page) {
        // Only the search text is wrapped for LIKE matching; dates, status and the entity flag
        // pass through unchanged.
        search = StringUtils.isEmpty(search) ? null : "%"+search+"%";
        return businessFlowDetailsRepository.myUtilize(username,search,startTime,endTime,status,isEntity,page);
    }

    /**
     * 实体档案归还
     * @param archivesIds
     * @return
     */
    @Transactional
    @Override
    public Integer archivesReturn(List<String> archivesIds) {
        // One operate-log row with type 19 is saved per returned archive before the bulk update.
        // Because the method is transactional, the logs and the update are committed together.
        for (String archivesId : archivesIds) {
            //添加操作日志
            ArchivesOperateLog log = new ArchivesOperateLog();
            log.setArchivesId(archivesId);
            log.setOperateType(19);
            log.setRemarks("实体档案归还");
            archivesOperateLogRepository.save(log);
        }
        // The result is whatever the repository's bulk return call reports.
        return businessFlowDetailsRepository.archivesReturn(archivesIds);
    }

    @Override
    public Object initborrowLog(String username, String createBy, String borrowReason,Integer isExpire,String startTime, String endTime, Pageable page) {
        // Both text filters are turned into contains patterns, or null when blank.
        createBy = StringUtils.isEmpty(createBy) ? null : "%"+createBy+"%";
        borrowReason = StringUtils.isEmpty(borrowReason) ? null : "%"+borrowReason+"%";
        // The borrow log is limited to the fonds the current user has selected, read first and
        // passed as an IN list.
        List<String> fondsNos = archivesSearchLogRepository.findCheckFondsNos(username);
        return businessFlowDetailsRepository.initborrowLog(fondsNos,createBy,borrowReason,isExpire,startTime,endTime,page);
    }

    @Override
    public Object initResearchList(String search, String participants, String startTime, String endTime, Pageable page) {
        search = StringUtils.isEmpty(search) ? null : "%"+search+"%";
        // Participants, unlike search, is passed without % wrapping, only blank-to-null.
        participants = StringUtils.isEmpty(participants) ? null : participants;
        return archivesResearchRepository.initResearchList(search,participants,startTime,endTime,page);
    }

    @Transactional
    @Override
    public ApiResponse<Object> editResearch(ResearchDTO dto) {
        ArchivesResearch archivesResearch = null;
        List<ArchivesResearchPerson> chiefs = new ArrayList<>();
        List<ArchivesResearchPerson> editors = new ArrayList<>();
        // A blank id creates a new research, with fonds affiliation set only at creation and no
        // permission check. A given id loads the stored one and requires the operator to have a
        // person row on it.
        if (StringUtils.isEmpty(dto.getId())){
            archivesResearch = new ArchivesResearch();
            archivesResearch.setFondsAffiliation(dto.getFondsAffiliation());
        } else {
            // An id that isn't found yields a fresh entity instead of an error.
            archivesResearch = archivesResearchRepository.findById(dto.getId()).orElseGet(ArchivesResearch::new);
            Integer authCount = archivesResearchPersonRepository.countByAuth(archivesResearch.getId(),dto.getOperator());
            if (authCount == 0) {
                return ApiResponse.error(500,"操作人员没有编辑权限！");
            }
            // The current chief editors (type 1) and editors (type 2) are read before saving so
            // replaceResearchPerson can compare them with the requested lists. For a new research
            // both lists stay empty and every requested id is added.
            chiefs = archivesResearchPersonRepository.findAllByResearchIdAndUserType(archivesResearch.getId(),1);
            editors = archivesResearchPersonRepository.findAllByResearchIdAndUserType(archivesResearch.getId(),2);
        }
        archivesResearch.setTitle(dto.getTitle());
        archivesResearch.setResearchType(dto.getResearchType());
        archivesResearch.setStartTime(dto.getStartTime());
        archivesResearch.setEndTime(dto.getEndTime());
        archivesResearch.setRemarks(dto.getRemarks());
        // Saved and flushed first so the entity has its id before person rows reference it.
        archivesResearch = archivesResearchRepository.saveAndFlush(archivesResearch);
        replaceResearchPerson(archivesResearch.getId(),chiefs,dto.getEditor1s(),1);
        replaceResearchPerson(archivesResearch.getId(),editors,dto.getEditor2s(),2);
        return ApiResponse.success(archivesResearch);
    }

    /**
     * 替换主编/编辑
     * @param researchId 专题id
     * @param persons 原主编/编辑数据
     * @param editors 新主编/编辑id
     * @param userType 1:主编;2:编辑
     */
    public void replaceResearchPerson(String researchId,List<ArchivesResearchPerson> persons,List<Integer> editors,Integer userType){
        // Compares stored user ids with the requested ones and applies only the difference. For
        // example, stored [1,2] and requested [2,3] add 3 and delete 1, leaving 2 untouched. A
        // null editors list throws when streamed.
        List<Integer> exists = new ArrayList<>();
        for (ArchivesResearchPerson person : persons) {
            exists.add(person.getUserId());
        }
        List<Integer> addperson = editors.stream().filter(e -> !exists.contains(e)).collect(Collectors.toList());//取出新增主编/编辑id
        List<Integer> delperson = exists.stream().filter(e -> !editors.contains(e)).collect(Collectors.toList());//取出主编/编辑更新后删除的id
        //新增主编/编辑
        for (Integer userId : addperson) {
            ArchivesResearchPerson person = new ArchivesResearchPerson();
            person.setResearchId(researchId);
            person.setUserId(userId);
            person.setUserType(userType);
            archivesResearchPersonRepository.saveAndFlush(person);
        }
        //删除主编/编辑
        for (Integer userId : delperson) {
            // Deletion matches research, user and type, so removing someone as editor doesn't
            // remove them as chief editor.
            archivesResearchPersonRepository.deleteByResearchIdAndUserIdAndUserType(researchId,userId,userType);
        }
    }

    @Override
    public Object initResearchDetails(String researchId) {
        // Returns the repository's detail view for the research as is.
        return archivesResearchRepository.initResearchDetails(researchId);
    }

    @Override
    public Object initResearchSourceList(String researchId, Pageable page) {
        // Paged list of the source materials attached to this research.
        return archivesResearchSourceRepository.initResearchSourceList(researchId,page);
    }

    @Transactional
    @Override
    public ApiResponse<Object> addResearchSource(ResearchSourceDTO dto) {
        // 如果传进来的 in 中含有已存在的 直接过滤
        Integer successCount = 0;
        // Permission is checked once for the whole batch; a zero count rejects the request before
        // any source is added.
        Integer authCount = archivesResearchPersonRepository.countByAuth(dto.getResearchId(),dto.getOperator());
        if (authCount == 0) {
            return ApiResponse.error(500,"操作人员没有编辑权限！");
        }
        for (ResearchSourceDetailsDTO sdto : dto.getDetails()) {
            // Archives already attached to this research are skipped, not rejected. For example,
            // three details with one already present add two and report "2".
            Integer sourceCount = archivesResearchSourceRepository.countByResearchIdAndArchivesId(dto.getResearchId(),sdto.getArchivesId());
            if (sourceCount == 0){
                ArchivesResearchSource source = new ArchivesResearchSource();
                source.setArchivesId(sdto.getArchivesId());
                source.setResearchId(dto.getResearchId());
                source.setArchiveNo(sdto.getArchiveNo());
                source.setMaintitle(sdto.getMaintitle());
                archivesResearchSourceRepository.save(source);
                successCount ++;
            }
        }
        return ApiResponse.success("成功添加"+successCount+"条素材");
    }

    @Transactional
    @Override
    public ApiResponse<Object> deleteResearchSource(DelResearchSourceDTO dto) {
        Integer authCount = archivesResearchPersonRepository.countByAuth(dto.getResearchId(),dto.getOperator());
        if (authCount == 0) {
            return ApiResponse.error(500,"操作人员没有编辑权限！");
        }
        // Every listed source must belong to the given research. The check covers all of them
        // before the bulk delete, so one foreign id aborts with nothing deleted. Ids that aren't
        // found are left out of the check.
        for (ArchivesResearchSource source : archivesResearchSourceRepository.findAllById(dto.getIds())) {
            if (!dto.getResearchId().equals(source.getResearchId())) {
                return ApiResponse.error(500,"操作人员没有编辑权限！");
            }
        }
        archivesResearchSourceRepository.deleteAllById(dto.getIds());
        return ApiResponse.success(ResponseStatus.SUCCESS);
    }

    @Override
    public List<Map<String, Object>> exportResearchSource(String researchId, List<String> sourceIds) {
        // Export rows come from the repository, limited to the research and the chosen source ids.
        return archivesResearchSourceRepository.exportResearchSource(researchId,sourceIds);
    }

    @Override
    public Object initResearchOnlineList(String researchId, Pageable page) {
        // Paged list of the online articles under the research.
        return archivesResearchOnlineRepository.initResearchOnlineList(researchId,page);
    }

    @Override
    public ArchivesResearchOnline initResearchOnlineDetails(String detailsId) {
        // An unknown id returns an empty entity instead of null.
        return archivesResearchOnlineRepository.findById(detailsId).orElseGet(ArchivesResearchOnline::new);
    }

    @Transactional
    @Override
    public ApiResponse<Object> editResearchOnline(ResearchOnlineDTO dto) {
        Integer authCount = archivesResearchPersonRepository.countByAuth(dto.getResearchId(),dto.getOperator());
        if (authCount == 0) {
            return ApiResponse.error(500,"操作人员没有编辑权限！");
        }
        ArchivesResearchOnline researchOnline = null;
        // New articles start with status 0 and are tied to the requested research. Existing ones
        // must exist and already belong to that research, or the edit is refused.
        if (StringUtils.isEmpty(dto.getId())){
            researchOnline = new ArchivesResearchOnline();
            researchOnline.setResearchId(dto.getResearchId());
            researchOnline.setStatus(0);
        }else{
            researchOnline = archivesResearchOnlineRepository.findById(dto.getId()).orElse(null);
            if (researchOnline == null || !dto.getResearchId().equals(researchOnline.getResearchId())) {
                return ApiResponse.error(500,"操作人员没有编辑权限！");
            }
        }
        researchOnline.setTitle(dto.getTitle());
        researchOnline.setContext(dto.getContext());
        // Only title and content are written on edit; status and research stay as stored.
        researchOnline = archivesResearchOnlineRepository.saveAndFlush(researchOnline);
        return ApiResponse.success(researchOnline);
    }

    @Transactional
    @Override
    public ApiResponse<Object> changeResearchOnlineState(ResearchOnlineDTO dto) {
        Integer authCount = archivesResearchPersonRepository.countByAuth(dto.getResearchId(),dto.getOperator());
        if (authCount == 0) {
            return ApiResponse.error(500,"操作人员没有编辑权限！");
        }
        // Besides the operator check, the article must belong to the stated research, so a
        // permitted operator can't change another research's article by its id.
        if (!onlineBelongsTo(dto.getId(), dto.getResearchId())) {
            return ApiResponse.error(500,"操作人员没有编辑权限！");
        }
        archivesResearchOnlineRepository.changeResearchOnlineState(dto.getId(),dto.getStatus());
        return ApiResponse.success(ResponseStatus.SUCCESS);
    }

    @Transactional
    @Override
    public ApiResponse<Object> uploadFile(MultipartFile file, String username, String researchId, String researchOnlineId) {
        Integer authCount = archivesResearchPersonRepository.countByAuth(researchId,username);
        if (authCount == 0) {
            return ApiResponse.error(500,"操作人员没有编辑权限！");
        }
        // Files are stored under researchOnlineFile/<researchId>/<onlineId>/ with a random UUID
        // name that keeps the original extension, so uploads with the same original name don't
        // overwrite each other.
        String path = "researchOnlineFile"+"/"+researchId+"/"+researchOnlineId+"/"; //存放路径
        String originalFilename = file.getOriginalFilename();
        int dotIndex = originalFilename.lastIndexOf(".");
        // The extension is taken from the last dot, e.g. "report.v2.pdf" gives ".pdf". A name with
        // no dot gives an empty extension.
        String fileType = dotIndex < 0 ? "" : originalFilename.substring(dotIndex, originalFilename.length());// 获取文件后缀
        // The online id and extension become path parts, so any containing a slash, backslash or
        // ".." are refused before a file is written.
        if (!isPlainSegment(researchOnlineId) || !isPlainSegment(fileType)) {
            return ApiResponse.error(500,"保存文件失败！");
        }
        path = path + UUID.randomUUID() + fileType; //文件存放文件名
        File dest = new File(prefixPath+path);
        // Missing directories are created on first upload to an article.
        if (!dest.getParentFile().exists()) { //判断文件父目录是否存在
            dest.getParentFile().mkdirs();
        }
        try {
            // The database row is saved only after the file transfer succeeds. Any exception in
            // either step is printed and returned as an error response.
            file.transferTo(dest); //保存文件
            ArchivesResearchOnlineFile onlineFile = new ArchivesResearchOnlineFile();
            onlineFile.setFileName(originalFilename);
            onlineFile.setFilePath("/"+path);
            onlineFile.setOnlineId(researchOnlineId);
            onlineFile.setFileSize((int)file.getSize());
            // The stored type drops the leading dot, e.g. ".pdf" is stored as "pdf".
            onlineFile.setFileType(fileType.isEmpty() ? "" : fileType.substring(1,fileType.length()));
            archivesResearchOnlineFileRepository.save(onlineFile);
        } catch (Exception e) {
            e.printStackTrace();
            return ApiResponse.error(500,"保存文件失败！");
        }
        return ApiResponse.success("/"+path);
    }

    /**
     * True when the string has no slash, backslash or "..", and also true for null.
     */
    private static boolean isPlainSegment(String s) {
        return s == null || !(s.contains("/") || s.contains("\\") || s.contains(".."));
    }

    /**
     * False when either id is null, the article doesn't exist, or it belongs to a different
     * research; the lookup is skipped for a null id.
     */
    private boolean onlineBelongsTo(String onlineId, String researchId) {
        ArchivesResearchOnline online = onlineId == null ? null : archivesResearchOnlineRepository.findById(onlineId).orElse(null);
        return online != null && researchId != null && researchId.equals(online.getResearchId());
    }

    @Override
    public Object initResearchOnlineFileList(String researchOnlineId, Pageable page) {
        // Paged list of files uploaded to one online article.
        return archivesResearchOnlineFileRepository.initResearchOnlineFileList(researchOnlineId,page);
    }

    @Transactional
    @Override
    public ApiResponse<Object> deleteResearchOnlineFile(DelResearchSourceDTO dto) {
        Integer authCount = archivesResearchPersonRepository.countByAuth(dto.getResearchId(),dto.getOperator());
        if (authCount == 0) {
            return ApiResponse.error(500,"操作人员没有编辑权限！");
        }
        // Ownership of every existing file is checked before anything is deleted, so a single file
        // from another research aborts the whole request. Ids that aren't found pass this check.
        for (String id : dto.getIds()) {
            ArchivesResearchOnlineFile checkFile = archivesResearchOnlineFileRepository.findById(id).orElse(null);
            if (checkFile != null && !onlineBelongsTo(checkFile.getOnlineId(), dto.getResearchId())) {
                return ApiResponse.error(500,"操作人员没有编辑权限！");
            }
        }
        for (String id : dto.getIds()) {
            ArchivesResearchOnlineFile onlineFile = archivesResearchOnlineFileRepository.findById(id).orElseGet(ArchivesResearchOnlineFile::new);
            // The disk file is removed before its row. The boolean from File.delete isn't read, so
            // a file already gone from disk doesn't stop the row deletion.
            File file = new File(prefixPath+onlineFile.getFilePath());
            file.delete();
            archivesResearchOnlineFileRepository.delete(onlineFile);
        }
        return ApiResponse.success(ResponseStatus.SUCCESS);
    }

    @Transactional
    @Override
    public ApiResponse<Object> deleteResearchOnline(DelResearchSourceDTO dto) {
        Integer authCount = archivesResearchPersonRepository.countByAuth(dto.getResearchId(),dto.getOperator());
        if (authCount == 0) {
            return ApiResponse.error(500,"操作人员没有编辑权限！");
        }
        // Each article must belong to the stated research; the check covers all ids before any
        // delete.
        for (String id : dto.getIds()) {
            if (!onlineBelongsTo(id, dto.getResearchId())) {
                return ApiResponse.error(500,"操作人员没有编辑权限！");
            }
        }
        // Article rows are removed first; their file rows are then found by online id, which still
        // matches because files are looked up by that column rather than through the article.
        archivesResearchOnlineRepository.deleteAllById(dto.getIds());
        // 删除本地文件
        for (String id : dto.getIds()) {
            List<ArchivesResearchOnlineFile> files = archivesResearchOnlineFileRepository.findAllByOnlineId(id);
            for (ArchivesResearchOnlineFile file : files) {
                File f = new File(prefixPath+file.getFilePath());
                f.delete();
                archivesResearchOnlineFileRepository.delete(file);
            }
        }
        return ApiResponse.success(ResponseStatus.SUCCESS);
    }

    @Override
    public List<Map<String, Object>> exportResearchOnline(String researchId, List<String> onlineIds) {
        return archivesResearchOnlineRepository.exportResearchOnline(researchId,onlineIds);
    }

    @Transactional
    @Override
    public ApiResponse<Object> deleteResearch(DelResearchSourceDTO dto) {
        // All ids are checked before anything is removed, so one research the operator can't edit
        // stops the whole batch with nothing deleted.
        for (String id : dto.getIds()) {
            if (archivesResearchPersonRepository.countByAuth(id,dto.getOperator()) == 0) {
                return ApiResponse.error(500,"删除失败，请检查是否具有删除权限！");
            }
        }
        for (String id : dto.getIds()) {
            Integer authCount = archivesResearchPersonRepository.countByAuth(id,dto.getOperator());
            if (authCount == 0) {
                return ApiResponse.error(500,"删除失败，请检查是否具有删除权限！");
            }
            // 删除本地文件
            List<ArchivesResearchOnline> onlines = archivesResearchOnlineRepository.findAllByResearchId(id);
            for (ArchivesResearchOnline online : onlines) {
                List<ArchivesResearchOnlineFile> files = archivesResearchOnlineFileRepository.findAllByOnlineId(online.getId());
                for (ArchivesResearchOnlineFile file : files) {
                    File f = new File(prefixPath+file.getFilePath());
                    f.delete();
                    archivesResearchOnlineFileRepository.delete(file);
                }
            }
            archivesResearchOnlineRepository.deleteAll(onlines);
        }
        // Sources, persons and research rows are removed in bulk after the loop. Persons go last
        // among the checks because countByAuth in the loop relies on them still existing.
        archivesResearchSourceRepository.deleteByResearchIds(dto.getIds());
        archivesResearchPersonRepository.deleteByResearchIds(dto.getIds());
        archivesResearchRepository.deleteAllById(dto.getIds());
        return ApiResponse.success(ResponseStatus.SUCCESS);
    }


}
