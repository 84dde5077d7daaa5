/*
 * Manages archive storage cases: paged searches over cases, tags and logs; creating and editing
 * cases; filing archive records into cases and taking them out again; and binding tag ids (tid) to
 * archive records or cases. Filing and unfiling keep three stores in step: the summary rows, the
 * per-category archive tables (reached by native SQL on a table name read from a category map's
 * en_name), and the case rows. A cartoning link is saved for each filed record and deleted again
 * when the case is unpacked. Each of these steps also writes operate, case or tag log rows. All
 * repositories and the EntityManager are injected and shared by every method.
 */
package com.dorvonia.modules.archives.service.impl;

import com.dorvonia.modules.archives.domain.ArchivesCase;
import com.dorvonia.modules.archives.domain.ArchivesCaseCartoning;
import com.dorvonia.modules.archives.domain.ArchivesCaseLog;
import com.dorvonia.modules.archives.domain.ArchivesOperateLog;
import com.dorvonia.modules.archives.domain.ArchivesSummary;
import com.dorvonia.modules.archives.domain.ArchivesTag;
import com.dorvonia.modules.archives.domain.ArchivesTagLog;
import com.dorvonia.modules.archives.domain.vo.ArchivesCaseVO;
import com.dorvonia.modules.archives.repository.ArchivesCaseCartoningRepository;
import com.dorvonia.modules.archives.repository.ArchivesCaseLogRepository;
import com.dorvonia.modules.archives.repository.ArchivesCaseRepository;
import com.dorvonia.modules.archives.repository.ArchivesDictionaryRepository;
import com.dorvonia.modules.archives.repository.ArchivesOperateLogRepository;
import com.dorvonia.modules.archives.repository.ArchivesSummaryRepository;
import com.dorvonia.modules.archives.repository.ArchivesTagLogRepository;
import com.dorvonia.modules.archives.repository.ArchivesTagRepository;
import com.dorvonia.modules.archives.repository.CategoryArchivesRepository;
import com.dorvonia.modules.archives.repository.DocumentRepository;
import com.dorvonia.modules.archives.service.ArchivesDepositService;
import com.dorvonia.modules.archives.service.dto.ArchivesCaseCartoningDTO;
import com.dorvonia.modules.archives.service.dto.CaseDTO;
import com.dorvonia.utils.NanoIdUtils;
import com.dorvonia.utils.PageUtil;
import com.dorvonia.utils.SecurityUtils;
import com.dorvonia.utils.StringUtils;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import lombok.RequiredArgsConstructor;

import org.springframework.beans.BeanUtils;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 保管服务实现类
 */
@Service
@RequiredArgsConstructor
public class ArchivesDepositServiceImpl implements ArchivesDepositService {

  /**
   * Case rows; also supplies new case codes and barcodes, deposit counts, and the bulk cartoning,
   * unpacking and tag updates used below.
   */
  private final ArchivesCaseRepository caseRepository;

  /**
   * Summary rows hold each archive record's case_no, case name and tid, and are changed alongside
   * the per-category tables.
   */
  private final ArchivesSummaryRepository archivesSummaryRepository;

  /**
   * Returns category rows as maps (keys such as id, pid, en_name and category_level) whose en_name
   * is used as a table name in native SQL.
   */
  private final DocumentRepository documentRepository;

  /**
   * Tag records keyed by tid, holding the bound parent id, binding type (isType), eas flag and
   * title.
   */
  private final ArchivesTagRepository archivesTagRepository;

  /**
   * Bind and unbind history for tags, written by addTag and unbindTag.
   */
  private final ArchivesTagLogRepository archivesTagLogRepository;
  
  /**
   * Links between an archive record, its parent and a case; saved by cartoning and deleted by case
   * id in unpacking.
   */
  private final ArchivesCaseCartoningRepository archivesCaseCartoningRepository;
  
  /**
   * Case history rows, written only through writeCaseLog and read by the case log queries.
   */
  private final ArchivesCaseLogRepository archivesCaseLogRepository;
  
  /**
   * Supplies a category's display column names and their labels; the two lists are used index by
   * index, so their orders must match.
   */
  private final ArchivesDictionaryRepository archivesDictionaryRepository;
  
  /**
   * Finds a category map by parent id and level for the findInCase queries.
   */
  private final CategoryArchivesRepository categoryArchivesRepository;
  
  /**
   * Per-record operate history; cartoning writes type 11 and unpacking writes type 12.
   */
  private final ArchivesOperateLogRepository archivesOperateLogRepository;

  @PersistenceContext
  EntityManager entityManager;
  
  /**
   * Each non-empty text filter is wrapped in % wildcards for a LIKE match, e.g. "A12" becomes
   * "%A12%"; empty ones are passed as null, and storageType is passed unchanged.
   */
  @Override
  public Object initCaseList(Integer storageType, String tid, String caseName, String caseCode, String barcode, Pageable page) {
    tid = StringUtils.isEmpty(tid) ? null : "%" + tid + "%";
    caseName = StringUtils.isEmpty(caseName) ? null : "%" + caseName + "%";
    caseCode = StringUtils.isEmpty(caseCode) ? null : "%" + caseCode + "%";
    barcode = StringUtils.isEmpty(barcode) ? null : "%" + barcode + "%";
    Page<Map<String, Object>> pageCase = caseRepository.initCaseList(caseName, caseCode, tid, barcode, storageType, page);
    return PageUtil.toPage(pageCase);
  }
  
  @Override
  public Integer getCaseNum() {
    return caseRepository.getCaseNum();
  }

  /**
   * Returns true when the name would clash: more than one case already has it; or caseId is empty
   * (a new case) and any case has it; or the only case holding it is not caseId. Example: editing
   * case X when only X holds the name gives false.
   */
  @Override
  public Object caseNameIsRepeat(String caseId, String caseName) {
    List<ArchivesCase> caseList = caseRepository.findAllByCaseName(caseName);
    if (caseList.size() > 1) {
      return true;
    }
    if (StringUtils.isEmpty(caseId)) {
      if (caseList.size() > 0) {
        return true;
      }
    } else {
      // An empty list, or a single match that is the edited case itself, falls through to false.
      if (caseList.size() == 0) {
      } else if (caseId.equals(caseList.get(0).getId())) {
      } else {
        return true;
      }
    } 
    return false;
  }

  /**
   * Same rule as caseNameIsRepeat, applied to barcodes.
   */
  @Override
  public Object barcodeIsRepeat(String caseId, String barcode) {
    List<ArchivesCase> caseList = caseRepository.findAllByBarcode(barcode);
    if (caseList.size() > 1) {
      return true;
    }
    if (StringUtils.isEmpty(caseId)) {
      if (caseList.size() > 0) {
        return true;
      }
    } else {
      if (caseList.size() != 0 && !caseId.equals(caseList.get(0).getId())) {
        return true;
      }
    } 
    return false;
  }

  /**
   * Called by editCase when it creates a case, so a new case gets a code without the caller
   * supplying one.
   */
  @Override
  public String getNewCaseCode() {
    return caseRepository.getNewCaseCode();
  }

  @Override
  public String getNewBarcode() {
    return caseRepository.getNewBarcode();
  }
  
  /**
   * With an id, loads and updates that case; without one, creates a case with a new NanoId, type,
   * collectFormal, deposit count and storage type set to 0, and repository-generated code and
   * barcode. The descriptive fields come from dto in both paths. An id with no row makes
   * findById(...).get() throw NoSuchElementException, which rolls the transaction back.
   */
  @Override
  @Transactional
  public Object editCase(CaseDTO dto) {
    ArchivesCase archivesCase = null;
    if (!StringUtils.isEmpty(dto.getId())) {
      archivesCase = caseRepository.findById(dto.getId()).get();
    } else {
      archivesCase = new ArchivesCase();
      archivesCase.setId(NanoIdUtils.randomNanoId());
      archivesCase.setCaseType(0);
      archivesCase.setCollectFormal(0);
      archivesCase.setDepositNum(0);
      archivesCase.setStorageType(0);
      // Code and barcode are set only on creation, so later edits keep the values the case already
      // has.
      archivesCase.setCaseCode(getNewCaseCode());
      archivesCase.setBarcode(getNewBarcode());
    }
    archivesCase.setCaseName(dto.getCaseName());
    archivesCase.setCaseSpecs(dto.getCaseSpecs());
    archivesCase.setCaseFonds(dto.getCaseFonds());
    archivesCase.setCaseYear(dto.getCaseYear());
    archivesCase.setCaseRetention(dto.getCaseRetention());
    archivesCase.setCaseClass(dto.getCaseClass());
    archivesCase.setStartItemNo(dto.getStartItemNo());
    archivesCase.setEndItemNo(dto.getEndItemNo());
    archivesCase.setCaseNotes(dto.getCaseNotes());
    // saveAndFlush returns the persisted entity, which is what the caller receives.
    return caseRepository.saveAndFlush(archivesCase);
  }

  /**
   * Returns the case as a VO together with the archive rows filed in it, or null when the case is
   * missing or its type is null or 0. For type 2 it reads the level-2 table of the case's category
   * parent, matching case_no with LIKE, because cartoning writes a comma-joined list of case ids
   * there. For other types it reads the level-3 table with an exact case_no match.
   */
  @Override
  public Object findInCase(String caseId) {
    Optional<ArchivesCase> optional = caseRepository.findById(caseId);
    if (!optional.isPresent()) {
      return null;
    }
    ArchivesCase archivesCase = optional.get();
    ArchivesCaseVO vo = new ArchivesCaseVO();
    BeanUtils.copyProperties(archivesCase, vo);
    // The type check runs after the copy, so a type 0 case still returns null rather than a VO.
    if (null == archivesCase.getCaseType() || archivesCase.getCaseType() == 0) {
      return null;
    }
    // With no category id, the VO is returned with only the copied case fields and no field lists
    // or rows.
    if (!StringUtils.isEmpty(archivesCase.getCategoryId())) {
      if (archivesCase.getCaseType() == 2) {
        Map<String, Object> category = categoryArchivesRepository.findCategoryByPid(archivesCase.getCategoryPid(), 2);
        // Column i of each result row is read as queryFields.get(i), so the select list, the field
        // list and the label list all share one order.
        List<String> queryFields = archivesDictionaryRepository.findDisPlayField(category.get("id") + "");
        List<String> queryCnFields = archivesDictionaryRepository.findDisPlayCnField(category.get("id") + "");
        // Appending id to both lists makes it the last selected column, so each row map also
        // carries the record's id.
        queryFields.add("id");
        queryCnFields.add("id");
        // For example, fields [maintitle, id] give the select list "maintitle,id".
        String queryField = queryFields.stream().map(String::valueOf).collect(Collectors.joining(","));
        // Wildcards on both sides let the id match anywhere in a value such as "A,B".
        List<Object[]> list = entityManager.createNativeQuery("select " + queryField + " from " + category.get("en_name") + " t where case_no like ?1").setParameter(1, "%" + archivesCase.getId() + "%").getResultList();
        List<Map<String, Object>> archives = new ArrayList<Map<String, Object>>();
        for (Object[] doeditEntity : list) {
          Map<String, Object> archive = new HashMap<String, Object>();
          for (int i = 0; i < queryFields.size(); i++) {
            // Values are concatenated with "", so a null column becomes the string "null".
            archive.put(queryFields.get(i), doeditEntity[i] + "");
          }
          archives.add(archive);
        }
        vo.setField_o(queryFields);
        vo.setCnField_o(queryCnFields);
        vo.setArchives_o(archives);
      } else {
        Map<String, Object> category = categoryArchivesRepository.findCategoryByPid(archivesCase.getCategoryPid(), 3);
        List<String> queryFields = archivesDictionaryRepository.findDisPlayField(category.get("id") + "");
        List<String> queryCnFields = archivesDictionaryRepository.findDisPlayCnField(category.get("id") + "");
        String queryField = queryFields.stream().map(String::valueOf).collect(Collectors.joining(","));
        // Level-3 path: an exact case_no match, and id is not added to the field lists here.
        List<Object[]> list = entityManager.createNativeQuery("select " + queryField + " from " + category.get("en_name") + " t where case_no = ?1").setParameter(1, archivesCase.getId()).getResultList();
        List<Map<String, Object>> archives = new ArrayList<Map<String, Object>>();
        for (Object[] doeditEntity : list) {
          Map<String, Object> archive = new HashMap<String, Object>();
          for (int i = 0; i < queryFields.size(); i++) {
            archive.put(queryFields.get(i), doeditEntity[i] + "");
          }
          archives.add(archive);
        }
        vo.setField_o(queryFields);
        vo.setCnField_o(queryCnFields);
        vo.setArchives_o(archives);
      }
    }
    return vo;
  }

  /**
   * Same as the one-argument findInCase, except that it always reads the level-3 table and keeps
   * only rows whose parent_id equals archivesId, i.e. the children of one record that are filed in
   * this case.
   */
  @Override
  public Object findInCase(String caseId, String archivesId) {
    Optional<ArchivesCase> optional = caseRepository.findById(caseId);
    if (!optional.isPresent()) {
      return null;
    }
    ArchivesCase archivesCase = optional.get();
    ArchivesCaseVO vo = new ArchivesCaseVO();
    BeanUtils.copyProperties(archivesCase, vo);
    if (null == archivesCase.getCaseType() || archivesCase.getCaseType() == 0) {
      return null;
    }
    if (!StringUtils.isEmpty(archivesCase.getCategoryId())) {
      Map<String, Object> category = categoryArchivesRepository.findCategoryByPid(archivesCase.getCategoryPid(), 3);
      List<String> queryFields = archivesDictionaryRepository.findDisPlayField(category.get("id") + "");
      List<String> queryCnFields = archivesDictionaryRepository.findDisPlayCnField(category.get("id") + "");
      String queryField = queryFields.stream().map(String::valueOf).collect(Collectors.joining(","));
      List<Object[]> list = entityManager.createNativeQuery("select " + queryField + " from " + category.get("en_name") + " t where case_no = ?1 and parent_id = ?2").setParameter(1, archivesCase.getId()).setParameter(2, archivesId).getResultList();
      List<Map<String, Object>> archives = new ArrayList<Map<String, Object>>();
      for (Object[] doeditEntity : list) {
        Map<String, Object> archive = new HashMap<String, Object>();
        for (int i = 0; i < queryFields.size(); i++) {
          archive.put(queryFields.get(i), doeditEntity[i] + "");
        }
        archives.add(archive);
      }
      vo.setField_o(queryFields);
      vo.setCnField_o(queryCnFields);
      vo.setArchives_o(archives);
    }
    return vo;
  }

  /**
   * Like findInCase, but it always queries the level-3 table by exact case_no, whatever the case
   * type, once the type is known to be non-null and non-zero.
   */
  @Override
  public Object findAllInCase(String caseId) {
    Optional<ArchivesCase> optional = caseRepository.findById(caseId);
    if (!optional.isPresent()) {
      return null;
    }
    ArchivesCase archivesCase = optional.get();
    ArchivesCaseVO vo = new ArchivesCaseVO();
    BeanUtils.copyProperties(archivesCase, vo);
    if (null == archivesCase.getCaseType() || archivesCase.getCaseType() == 0) {
      return null;
    }
    if (!StringUtils.isEmpty(archivesCase.getCategoryId())) {
      Map<String, Object> category = categoryArchivesRepository.findCategoryByPid(archivesCase.getCategoryPid(), 3);
      List<String> queryFields = archivesDictionaryRepository.findDisPlayField(category.get("id") + "");
      List<String> queryCnFields = archivesDictionaryRepository.findDisPlayCnField(category.get("id") + "");
      String queryField = queryFields.stream().map(String::valueOf).collect(Collectors.joining(","));
      List<Object[]> list = entityManager.createNativeQuery("select " + queryField + " from " + category.get("en_name") + " t where case_no = ?1").setParameter(1, archivesCase.getId()).getResultList();
      List<Map<String, Object>> archives = new ArrayList<Map<String, Object>>();
      for (Object[] doeditEntity : list) {
        Map<String, Object> archive = new HashMap<String, Object>();
        for (int i = 0; i < queryFields.size(); i++) {
          archive.put(queryFields.get(i), doeditEntity[i] + "");
        }
        archives.add(archive);
      }
      vo.setField_o(queryFields);
      vo.setCnField_o(queryCnFields);
      vo.setArchives_o(archives);
    }
    return vo;
  }
  
  /**
   * Returns the repository result as is; unlike the findInCase methods, it does no type check.
   */
  @Override
  public ArchivesCase findCaseById(String caseId) {
    return caseRepository.findCaseById(caseId);
  }
  
  /**
   * Text filters get % wildcards as in initCaseList; type, fonds, category id and collectFormal
   * are passed as given.
   */
  @Override
  public Object initCartoningList(String tid, String caseName, String caseCode, String barcode, Integer caseType, String caseFonds, String categoryId, Integer collectFormal, Pageable page) {
    tid = StringUtils.isEmpty(tid) ? null : "%" + tid + "%";
    caseName = StringUtils.isEmpty(caseName) ? null : "%" + caseName + "%";
    caseCode = StringUtils.isEmpty(caseCode) ? null : "%" + caseCode + "%";
    barcode = StringUtils.isEmpty(barcode) ? null : "%" + barcode + "%";
    Page<ArchivesCase> pageCase = caseRepository.initCartoningList(caseName, caseCode, tid, barcode, caseType, caseFonds, categoryId, collectFormal, page);
    return PageUtil.toPage(pageCase);
  }
    
  /**
   * Files each record in dtos into its case. It saves the cartoning links, writes case_no into
   * each record's table and summary row, and then updates every touched case's type, category and
   * deposit count. For level-2 records, each parent collects the distinct case ids and names of
   * its children as comma-joined strings, which are written to the parent's table afterwards. It
   * ends by writing a type 1 case log for each case it touched and returns the number of links
   * saved.
   */
  @Override
  @Transactional
  public Object cartoning(List<ArchivesCaseCartoningDTO> dtos) {
    // caseObject maps case id to name for building a parent's name list; caseIds holds the
    // distinct cases updated after the loop.
    Map<String, String> caseObject = new HashMap<String, String>();
    Set<String> caseIds = new HashSet<String>();
    List<ArchivesCaseCartoning> archivesCaseCartonings = dtos.stream().map(archivesCaseCartoning1 -> {
      ArchivesCaseCartoning Cartoning = new ArchivesCaseCartoning();
      caseIds.add(archivesCaseCartoning1.getCaseId());
      caseObject.put(archivesCaseCartoning1.getCaseId(), archivesCaseCartoning1.getCaseName());
      BeanUtils.copyProperties(archivesCaseCartoning1, Cartoning);
      // The DTO's archivesParentsId becomes the link's parentId, which groups child records under
      // their parent below.
      Cartoning.setParentId(archivesCaseCartoning1.getArchivesParentsId());
      return Cartoning;
    }).collect(Collectors.toList());
    // The saved list keeps the input order, and the loop below depends on that when it pairs index
    // i with dtos.get(i).
    archivesCaseCartonings = archivesCaseCartoningRepository.saveAllAndFlush(archivesCaseCartonings);
    Map<String, Object> category = null;
    Map<String, String> caseContext = new HashMap<String, String>();
    Map<String, String> caseNameContext = new HashMap<String, String>();
    // category and caseType keep the values of the last record processed; the parent and per-case
    // updates after the loop use those values.
    Integer caseType = 0;
    for (int i = 0; i < archivesCaseCartonings.size(); i++) {
      category = new HashMap<String, Object>();
      ArchivesCaseCartoning archivesCaseCartoning = archivesCaseCartonings.get(i);
      category = documentRepository.getCategoryByCategoryId(archivesCaseCartoning.getCategoryId());
      // A null category_level leads to parseInt(""), which throws NumberFormatException and rolls
      // back the whole call.
      caseType = Integer.parseInt(category.get("category_level") == null ? "" : category.get("category_level") + "");
      // The table name is en_name with "archives" replaced by "single"; for example, "x_archives"
      // becomes "x_single".
      String sql = "update " + (category.get("en_name") + "").replaceAll("archives", "single") + " set case_no = ?1 where id = ?2";
      entityManager.createNativeQuery(sql).setParameter(1, archivesCaseCartoning.getCaseId()).setParameter(2, archivesCaseCartoning.getArchivesId()).executeUpdate();
      archivesSummaryRepository.cartoning(archivesCaseCartoning.getArchivesId(), archivesCaseCartoning.getCaseId(), dtos.get(i).getCaseName());
      // Example: children of parent P filed into cases A, B and A again give caseContext P ->
      // "A,B" and caseNameContext P -> "nameA,nameB".
      if (caseType == 2) {
        String parentTocaseIds = caseContext.get(archivesCaseCartoning.getParentId());
        String parentTocaseNames = caseNameContext.get(archivesCaseCartoning.getParentId());
        if (parentTocaseIds == null) {
          caseContext.put(archivesCaseCartoning.getParentId(), archivesCaseCartoning.getCaseId());
          caseNameContext.put(archivesCaseCartoning.getParentId(), caseObject.get(archivesCaseCartoning.getCaseId()));
        } else {
          String[] parentTocaseId = parentTocaseIds.split(",");
          // Splitting and searching the joined ids stops the same case from being appended twice
          // for one parent.
          if (!Arrays.stream(parentTocaseId).filter(s -> s.equals(archivesCaseCartoning.getCaseId())).findFirst().isPresent()) {
            caseContext.put(archivesCaseCartoning.getParentId(), parentTocaseIds + "," + archivesCaseCartoning.getCaseId());
            caseNameContext.put(archivesCaseCartoning.getParentId(), parentTocaseNames + "," + caseObject.get(archivesCaseCartoning.getCaseId()));
          }
        }
      }
    }
    for (String caseId : caseIds) {
      // Each distinct case is marked with caseType and the current user's name.
      caseRepository.cartoning(caseId, caseType, SecurityUtils.getCurrentUsername());
    }
    // caseContext gains entries only for records whose level was 2, so this loop writes the
    // parent-level updates only.
    for (String parentsId : caseContext.keySet()) {
      ArchivesOperateLog log = new ArchivesOperateLog();
      log.setArchivesId(parentsId);
      log.setOperateType(11);
      log.setRemarks("装盒");
      archivesOperateLogRepository.save(log);
      if (caseType == 2) {
        // The parent table is the level-2 category sharing the pid of the last record's category.
        Map<String, Object> pcategory = documentRepository.getCategoryByPidAndCategoryLevel(category.get("pid") + "", 2);
        String psql = "update " + pcategory.get("en_name") + " set case_no = ?1 where id = ?2";
        // The parent's case_no becomes the joined list, e.g. "A,B", which is what the LIKE lookups
        // in findInCase and unpacking match against.
        entityManager.createNativeQuery(psql).setParameter(1, caseContext.get(parentsId)).setParameter(2, parentsId).executeUpdate();
        archivesSummaryRepository.cartoning(parentsId, caseContext.get(parentsId), caseNameContext.get(parentsId));
        // Every summary whose pid is this parent gets a type 11 log, including children that were
        // not part of this request.
        List<String> sonIds = archivesSummaryRepository.findIdsByPid(parentsId);
        for (String sonId : sonIds) {
          ArchivesOperateLog log1 = new ArchivesOperateLog();
          log1.setArchivesId(sonId);
          log1.setOperateType(11);
          log1.setRemarks("装盒");
          archivesOperateLogRepository.save(log1);
        }
      }
    }
    // Each case takes its category id and pid from the last record's category, and its deposit
    // count is re-read from the repository after the updates above.
    for (String caseId : caseIds) {
      ArchivesCase archivesCase = caseRepository.findCaseById(caseId);
      archivesCase.setCategoryId(category.get("id") + "");
      archivesCase.setCategoryPid(category.get("pid") + "");
      archivesCase.setDepositNum(caseRepository.getDepositNum(caseId));
      caseRepository.saveAndFlush(archivesCase);
    }
    // writeCaseLog skips any case id it cannot find.
    writeCaseLog(caseIds, 1);
    return archivesCaseCartonings.size();
  }

  /**
   * Empties each listed case. It clears case_no and case name in the summaries and case_no in the
   * per-category tables, writes type 12 operate logs, deletes the cartoning links and resets the
   * case. For a type 2 case, the other cases listed in a shared parent's case_no are emptied and
   * reset as well, and each of them is added to result. Case logs of type 2 are written only for
   * the requested ids, and only when isLog is true.
   */
  @Override
  @Transactional(rollbackFor = Exception.class)
  public Object unpacking(List<String> caseIdList, boolean isLog) {
    Set<String> unpackingCaseIds = new HashSet<String>();
    Integer result = 0;
    for (String caseId : caseIdList) {
      unpackingCaseIds.add(caseId);
      // A missing case makes get() throw, and rollbackFor = Exception.class undoes the cases
      // already processed in this call.
      ArchivesCase archivesCase = caseRepository.findById(caseId).get();
      List<ArchivesSummary> editArchivesSummaries = new ArrayList<ArchivesSummary>();
      List<String> archivesIds = new ArrayList<String>();
      Set<String> archivesIdAll = new HashSet<String>();
      List<String> oneCaseIds = new ArrayList<String>();
      Set<String> caseIds = new HashSet<String>();
      String categoryId = "";
      // A LIKE pattern, so the id is also found inside comma-joined case_no values.
      String caseIdLike = "%" + caseId + "%";
      if (archivesCase.getCaseType() == 3) {
        List<ArchivesSummary> archivesSummaries = archivesSummaryRepository.findAllByCaseNoLikeAndCategoryType(caseIdLike, 3);
        for (ArchivesSummary archivesSummary : archivesSummaries) {
          // categoryId ends up as the last summary's category; it drives both the skip check and
          // the tables updated below.
          categoryId = archivesSummary.getCategoryId();
          archivesIds.add(archivesSummary.getArchivesId());
          archivesIdAll.add(archivesSummary.getArchivesId());
          archivesSummary.setCaseNo(null);
          archivesSummary.setCaseName(null);
          editArchivesSummaries.add(archivesSummary);
        }
        caseIds.add(archivesCase.getId());
      } else if (archivesCase.getCaseType() == 2) {
        // Level-3 summaries filed in this case; their own case_no values are added to caseIds.
        List<ArchivesSummary> archivesSummaries = archivesSummaryRepository.findAllByCaseNoLikeAndCategoryType(caseIdLike, 3);
        for (ArchivesSummary archivesSummary : archivesSummaries) {
          categoryId = archivesSummary.getCategoryId();
          archivesIds.add(archivesSummary.getArchivesId());
          archivesIdAll.add(archivesSummary.getArchivesId());
          caseIds.add(archivesSummary.getCaseNo());
          archivesSummary.setCaseNo(null);
          archivesSummary.setCaseName(null);
          archivesSummary.setUpdateTime(new Timestamp(System.currentTimeMillis()));
          editArchivesSummaries.add(archivesSummary);
        }
        // Level-2 parents whose joined case_no contains this id: every id in that list is
        // collected, since those cases share the parent.
        List<ArchivesSummary> archivesSummariesP = archivesSummaryRepository.findAllByCaseNoLikeAndCategoryType(caseIdLike, 2);
        for (ArchivesSummary archivesSummary : archivesSummariesP) {
          String caseNos = archivesSummary.getCaseNo();
          String[] caseNoss = caseNos.split(",");
          for (String cn : caseNoss) {
            caseIds.add(cn);
          }
          archivesSummary.setCaseNo(null);
          archivesSummary.setCaseName(null);
          archivesSummary.setUpdateTime(new Timestamp(System.currentTimeMillis()));
          editArchivesSummaries.add(archivesSummary);
          archivesIdAll.add(archivesSummary.getArchivesId());
        }
        // Each other case gathered from the parents has its level-3 summaries cleared and is
        // reset; it is also kept in oneCaseIds so its rows are cleared in the table below.
        if (caseIds.size() > 1) {
          for (String thisCaseId : caseIds) {
            if (!caseId.equals(thisCaseId)) {
              List<ArchivesSummary> additional = archivesSummaryRepository.findAllByCaseNoAndCategoryType(thisCaseId, 3);
              for (ArchivesSummary thisSummary : additional) {
                if (thisCaseId.equals(thisSummary.getCaseNo())) {
                  thisSummary.setCaseNo(null);
                  thisSummary.setCaseName(null);
                  thisSummary.setUpdateTime(new Timestamp(System.currentTimeMillis()));
                  archivesIds.add(thisSummary.getArchivesId());
                  editArchivesSummaries.add(thisSummary);
                  archivesIdAll.add(thisSummary.getArchivesId());
                }
              }
              // This reset happens before the empty-category check, so a skip below does not undo
              // it.
              caseRepository.unpacking(thisCaseId);
              oneCaseIds.add(thisCaseId);
              result++;
            }
          }
        }
      }
      // If this case yields no level-3 summary, it is skipped and the next id in the list is
      // processed.
      if (StringUtils.isEmpty(categoryId)) {
        continue;
      }
      // Category of the last summary read: its en_name names the level-3 table, and its pid leads
      // to the level-2 table.
      Map<String, Object> category = documentRepository.getCategoryByCategoryId(categoryId);
      archivesSummaryRepository.saveAllAndFlush(editArchivesSummaries);
      for (String archivesId : archivesIds) {
        if (archivesCase.getCaseType() == 2) {
          Map<String, Object> pcategory = documentRepository.getCategoryByPidAndCategoryLevel(category.get("pid") + "", 2);
          // A subquery on the child table's parent_id finds the level-2 parent record and clears
          // its case_no.
          String sonsql = "update " + pcategory.get("en_name") + " set case_no = null where id = (select parent_id from " + category.get("en_name") + " where id = ?1)";
          entityManager.createNativeQuery(sonsql).setParameter(1, archivesId).executeUpdate();
        }
        String sql = "update " + category.get("en_name") + " set case_no = null where id = ?1";
        entityManager.createNativeQuery(sql).setParameter(1, archivesId).executeUpdate();
        if (oneCaseIds.size() != 0) {
          // Clears case_no on every level-3 row still filed in one of the other cases, in a single
          // statement.
          String onesql = "update " + category.get("en_name") + " set case_no = null where case_no in (?1)";
          entityManager.createNativeQuery(onesql).setParameter(1, oneCaseIds).executeUpdate();
        }
      }
      // Logs cover every touched record, parents included; the set keeps each id to one log.
      for (String archivesId : archivesIdAll) {
        ArchivesOperateLog log = new ArchivesOperateLog();
        log.setArchivesId(archivesId);
        log.setOperateType(12);
        log.setRemarks("拆盒");
        archivesOperateLogRepository.save(log);
      }
      // For type 3 this removes only this case's links; for type 2 it removes the links of all
      // gathered cases.
      archivesCaseCartoningRepository.deleteByCaseId(Arrays.asList(caseIds.toArray()));
      caseRepository.unpacking(caseId);
      result++;
    }
    // Uses the requested ids only, including ids skipped above; the extra cases emptied for type 2
    // get no case log.
    if (isLog) {
      writeCaseLog(unpackingCaseIds, 2);
    }
    return result;
  }

  /**
   * Text filters get % wildcards when non-empty; operationType and the time strings are passed as
   * given.
   */
  @Override
  public Object initCaseLog(Integer operationType, String caseName, String tid, String barcode, String caseCode, String startTime, String endTime, Pageable page) {
    tid = StringUtils.isEmpty(tid) ? null : "%" + tid + "%";
    caseName = StringUtils.isEmpty(caseName) ? null : "%" + caseName + "%";
    barcode = StringUtils.isEmpty(barcode) ? null : "%" + barcode + "%";
    caseCode = StringUtils.isEmpty(caseCode) ? null : "%" + caseCode + "%";
    return PageUtil.toPage(archivesCaseLogRepository.initCaseLog(operationType, caseName, tid, barcode, caseCode, startTime, endTime, page));
  }

  /**
   * Ids with no row are simply absent from the result.
   */
  @Override
  public List<ArchivesCaseLog> initCaseLogList(List<Integer> logs) {
    return archivesCaseLogRepository.findAllById(logs);
  }
  
  /**
   * Builds one log per case that exists, copying its id, name, tid, barcode and code with the
   * given operation type, and skips missing cases. Returns the number of logs built; saveAll is
   * skipped when that number is 0.
   */
  private Integer writeCaseLog(Set<String> caseIds, Integer operationType) {
    List<ArchivesCaseLog> archivesCaseLogs = new ArrayList<ArchivesCaseLog>();
    for (String caseId : caseIds) {
      ArchivesCase archivesCase = caseRepository.findCaseById(caseId);
      if (null != archivesCase) {
        ArchivesCaseLog log = new ArchivesCaseLog();
        log.setCaseId(archivesCase.getId());
        log.setCaseName(archivesCase.getCaseName());
        log.setOperationType(operationType);
        log.setTid(archivesCase.getTid());
        log.setBarcode(archivesCase.getBarcode());
        log.setCaseCode(archivesCase.getCaseCode());
        archivesCaseLogs.add(log);
      }
    }
    if (archivesCaseLogs.size() != 0) {
      archivesCaseLogRepository.saveAll(archivesCaseLogs);
    }
    return archivesCaseLogs.size();
  }

  /**
   * Releases the tag of each case that has a tid, using binding type 2, and then deletes the
   * cases. unbindTag is called directly on this object, so it runs inside this method's
   * transaction, and a failed delete undoes the unbinding as well.
   */
  @Override
  @Transactional(rollbackFor = Exception.class)
  public void batchDelCase(List<ArchivesCase> doDel) {
    List<CaseDTO> unbind = new ArrayList<CaseDTO>();
    for (ArchivesCase archivesCase : doDel) {
      if (!StringUtils.isEmpty(archivesCase.getTid())) {
        CaseDTO dto = new CaseDTO();
        dto.setTid(archivesCase.getTid());
        dto.setLabelType(2);
        unbind.add(dto);
      }
    }
    unbindTag(unbind);
    caseRepository.deleteAll(doDel);
  }
  
  @Override
  public Integer findIsBingdingLabel(String label) {
    // Returns the tag's binding type, or 0 when no tag exists for the label or its type is null.
    Optional<ArchivesTag> optional = archivesTagRepository.findById(label);
    if (!optional.isPresent()) {
      return 0;
    }
    ArchivesTag tag = optional.get();
    return tag.getIsType() == null ? 0 : tag.getIsType();
  }
  
  /**
   * Binds tid to parentId. tagType first clears the tid's current binding: 1 clears it from the
   * summary holding it and from that record's table, and 2 clears it from a case. labelType then
   * picks the new parent: 1 an archive record, whose title is its maintitle; 2 a case, whose title
   * is its name. Returns the number of rows the bind updated.
   */
  @Override
  @Transactional(rollbackFor = Exception.class)
  public Object addTag(String parentId, String tid, Integer labelType, Integer tagType) {
    String archivesTable = "";
    String oldTid = "";
    Integer returnCount = 0;
    switch (tagType) {
      case 1:
        ArchivesSummary archivesSummary = archivesSummaryRepository.findFirstByTid(tid);
        // No summary holds this tid, so there is nothing to clear on the archive side.
        if (null == archivesSummary) {
          break;
        }
        archivesSummaryRepository.unbindTag(tid);
        // The record's table is found from its summary's category pid and level.
        Map<String, Object> category = documentRepository.getCategoryByPidAndCategoryLevel(archivesSummary.getCategoryPid(), Integer.parseInt(archivesSummary.getCategoryLevel()));
        archivesTable = category.get("en_name") + "";
        String sql = "update " + archivesTable + " set tid = null where id = ?1";
        entityManager.createNativeQuery(sql).setParameter(1, archivesSummary.getArchivesId()).executeUpdate();
        break;
      case 2:
        caseRepository.unbindTag(tid);
        break;
    }
    Object title = "";
    switch (labelType) {
      case 1:
        ArchivesSummary archivesSummary = archivesSummaryRepository.findByArchivesId(parentId);
        Map<String, Object> category = documentRepository.getCategoryByPidAndCategoryLevel(archivesSummary.getCategoryPid(), Integer.parseInt(archivesSummary.getCategoryLevel()));
        archivesTable = category.get("en_name") + "";
        oldTid = archivesSummary.getTid();
        archivesSummaryRepository.bindTag(tid, parentId);
        String sql = "update " + archivesTable + " set tid = ?1 where id = ?2";
        returnCount = entityManager.createNativeQuery(sql).setParameter(1, tid).setParameter(2, parentId).executeUpdate();
        // Title is the maintitle of the first row with this id; if there is no row, get(0) throws
        // and the call rolls back.
        title = entityManager.createNativeQuery("select maintitle from " + archivesTable + " where id = ?1").setParameter(1, parentId).getResultList().get(0);
        break;
      case 2:
        ArchivesCase archivesCase = caseRepository.findById(parentId).get();
        title = archivesCase.getCaseName();
        oldTid = archivesCase.getTid();
        returnCount = caseRepository.bindTag(tid, parentId);
        break;
    }
    // The parent's previous tid, if it differs, is released in the tag table so that tag no longer
    // points here.
    if (!StringUtils.isEmpty(oldTid) && !tid.equals(oldTid)) {
      archivesTagRepository.unbindTag(oldTid);
    }
    Optional<ArchivesTag> optional = archivesTagRepository.findById(tid);
    ArchivesTag tag = optional.isPresent() ? optional.get() : new ArchivesTag();
    // The unbind log is written before the tag is updated, so it records the tag's previous title.
    if (tagType == 1 || tagType == 2 || tagType == 3) {
      ArchivesTagLog unbingLog = new ArchivesTagLog();
      unbingLog.setTid(tid);
      unbingLog.setOperType(2);
      unbingLog.setBindingType(tagType);
      unbingLog.setTitle(tag.getTitle());
      archivesTagLogRepository.save(unbingLog);
    }
    tag.setTid(tid);
    tag.setParentsId(parentId);
    tag.setIsType(labelType);
    tag.setEas(1);
    // A null title is stored as an empty string.
    tag.setTitle(title == null ? "" : title + "");
    tag = archivesTagRepository.saveAndFlush(tag);
    ArchivesTagLog bingLog = new ArchivesTagLog();
    bingLog.setTid(tid);
    bingLog.setOperType(1);
    bingLog.setBindingType(labelType);
    bingLog.setTitle(tag.getTitle());
    archivesTagLogRepository.save(bingLog);
    return returnCount;
  }
  
  @Override
  @Transactional(rollbackFor = Exception.class)
  public Object unbindTag(List<CaseDTO> dtos) {
    Integer result = 0;
    for (CaseDTO dto : dtos) {
      String tid = dto.getTid();
      Integer labelType = dto.getLabelType();
      ArchivesTag tag = archivesTagRepository.findById(tid).get();
      ArchivesTagLog unbingLog = new ArchivesTagLog();
      unbingLog.setTid(tid);
      unbingLog.setOperType(2);
      unbingLog.setBindingType(labelType);
      unbingLog.setTitle(tag.getTitle());
      switch (labelType) {
        case 1:
          ArchivesSummary archivesSummary = archivesSummaryRepository.findFirstByTid(tid);
          archivesSummaryRepository.unbindTag(tid);
          Map<String, Object> category = documentRepository.getCategoryByPidAndCategoryLevel(archivesSummary.getCategoryPid(), Integer.parseInt(archivesSummary.getCategoryLevel()));
          String archivesTable = category.get("en_name") + "";
          String sql = "update " + archivesTable + " set tid = null where id = ?1";
          entityManager.createNativeQuery(sql).setParameter(1, archivesSummary.getArchivesId()).executeUpdate();
          break;
        case 2:
          caseRepository.unbindTag(tid);
          break;
      }
      archivesTagLogRepository.save(unbingLog);
      archivesTagRepository.unbindTag(tid);
      result++;
    }
    return result;
  }
  
  @Override
  @Transactional
  public Object updateEasByTid(List<CaseDTO> dtos) {
    Integer result = 0;
    for (CaseDTO dto : dtos) {
      archivesTagRepository.updateEasByTid(dto.getTid(), dto.getEas());
      result++;
    }
    return result;
  }

  @Override
  @Transactional
  public Object updateEasByTid(String eas, String tid) {
    Integer writeEas = 0;
    try {
      writeEas = Integer.parseInt(eas);
    } catch (Exception e) {
      writeEas = 0;
    }
    archivesTagRepository.updateEasByTid(tid, writeEas);
    return writeEas;
  }
  
  @Override
  public Object initTagList(String tid, String query, Integer isType, Pageable page) {
    // Only null means no filter here; an empty string becomes "%%".
    tid = null != tid ? "%" + tid + "%" : null;
    query = null != query ? "%" + query + "%" : null;
    return PageUtil.toPage(archivesTagRepository.initTagList(tid, query, isType, page));
  }

  @Override
  public Object initTagLogList(String tid, String title, Integer operType, Integer bindingType, Pageable page) {
    // Same wrapping as initTagList; operType and bindingType are passed unchanged.
    tid = null != tid ? "%" + tid + "%" : null;
    title = null != title ? "%" + title + "%" : null;
    return PageUtil.toPage(archivesTagLogRepository.initTagLogList(tid, title, operType, bindingType, page));
  }

  @Override
  public List<ArchivesTagLog> initTagLogListAll(String tid, String title, Integer operType, Integer bindingType) {
    // Unpaged form of initTagLogList with the same filter wrapping.
    tid = null != tid ? "%" + tid + "%" : null;
    title = null != title ? "%" + title + "%" : null;
    return archivesTagLogRepository.initTagLogListAll(tid, title, operType, bindingType);
  }

}
