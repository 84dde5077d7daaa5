/*
 * Reads and updates archive summary rows in archives_summary, on top of the inherited CRUD and
 * Specification queries. Most methods are native MySQL statements. parent_id links rows into a
 * tree that the pid methods re-point, clear and count, tid links a row to a tag, case_no records
 * boxing, and archive_no is checked for duplicates. Other queries feed dashboard counts, a paged
 * keyword search and flat lists of fonds, categories, classes, dictionary entries and marks for a
 * knowledge graph. The @Modifying updates without their own @Transactional, such as clearPidByPid,
 * must run inside the caller's transaction; bindTag, unbindTag and cartoning open one themselves.
 */
package com.dorvonia.modules.archives.repository;

import com.dorvonia.modules.archives.domain.ArchivesSummary;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.transaction.annotation.Transactional;

/**
 * 档案摘要Repository
 */
public interface ArchivesSummaryRepository extends JpaRepository<ArchivesSummary, String>, JpaSpecificationExecutor<ArchivesSummary> {

    /**
     * 根据pid清空数据
     * @param oldPid
     */
    @Modifying
    @Query(nativeQuery = true, value = "update archives_summary set parent_id = null where parent_id = ?1")
    void clearPidByPid(String oldPid);

    /**
     * 根据老的pid修改数据
     * @param oldPid
     * @param newPid
     */
    @Modifying
    @Query(nativeQuery = true, value = "update archives_summary set parent_id = ?2 where parent_id = ?1")
    void updatePidByPid(String oldPid, String newPid);

    /**
     * 根据pid修改数据
     * @param pid
     * @param ids
     */
    @Modifying
    @Query(nativeQuery = true, value = "update archives_summary set parent_id = ?1 where archives_id in ?2")
    void updatePidByIds(String pid, List<String> ids);

    /**
     * 根据pid获取相关的子级数量
     * @param archivesId
     * @return
     */
    @Query(nativeQuery = true, value = "select count(1) from archives_summary where parent_id = ?1")
    Integer findCountByPid(String archivesId);
    /**
     * 更新下级
     * @param child
     * @param archivesId
     */
    @Modifying
    @Query(nativeQuery = true, value = "update archives_summary set child = ?1 where archives_id = ?2")
    void updateChildById(Integer child, String archivesId);
    /**
     * 根据pid查询下级id
     * @param pid
     * @return
     */
    @Query(nativeQuery = true, value = "select archives_id from archives_summary where parent_id = ?1")
    List<String> findIdsByPid(String pid);
    /**
     * 根据pid查询下级
     * @param pid
     * @return
     */
    @Query(nativeQuery = true, value = "select * from archives_summary where parent_id = ?1")
    List<ArchivesSummary> findArchivesByPid(String pid);

    /**
     * 根据多个pid查询下级id
     * @param ids
     * @return
     */
    @Query(nativeQuery = true, value = "select archives_id from archives_summary where parent_id in ?1")
    List<String> findIdsByPids(List<String> ids);

    /**
     * 根据id获取名称
     * @param archivesId
     * @return
     */
    @Query(nativeQuery = true, value = "select maintitle from archives_summary where archives_id = ?1")
    String findNameById(String archivesId);

    /**
     * 根据id获取档号
     * @param archivesId
     * @return
     */
    @Query(nativeQuery = true, value = "select archive_no from archives_summary where archives_id = ?1")
    String findArchivesNoById(String archivesId);

    /**
     * 根据cid获取中文名称
     * @param id
     * @return
     */
    @Query(nativeQuery = true, value = "select cn_name from sys_category where id = ?1")
    String findCategoryNameByCid(String id);

    /**
     * 校验验收状态
     * @param collectFormal
     * @param ids
     * @return
     */
    @Query(nativeQuery = true, value = "select count(1) from archives_summary where collect_formal = ?1 and archives_id in ?2")
    Integer countCollectFormal(Integer collectFormal, List<String> ids);

    /**
     * 根据标签tid找摘要
     * @param id
     * @return
     */
    ArchivesSummary findFirstByTid(String id);

    /**
     * 绑定标签 tid
     * @param tid
     * @param archivesId
     * @return
     */
    @Modifying
    @Transactional(rollbackFor = Exception.class)
    @Query(nativeQuery = true, value = "update archives_summary set tid = ?1,update_time = now() where archives_id = ?2 ")
    Integer bindTag(String tid,String archivesId);

    /**
     * 解绑标签 tid
     * @param tid
     */
    @Modifying
    @Transactional(rollbackFor = Exception.class)
    @Query(nativeQuery = true, value = "update archives_summary set tid = null,update_time = now() where tid = ?1 ")
    void unbindTag(String tid);

    /**
     * 根据档案管理id找档案摘要
     * @param id
     * @return
     */
    ArchivesSummary findByArchivesId(String id);

    /**
     * 查询所有盒内文件
     * @param caseNo
     * @return
     */
    @Query(nativeQuery = true, value = "select * from archives_summary where case_no = ?1 and category_level = ?2 order by item_no,serial_no asc ")
    List<ArchivesSummary> findAllByCaseNoAndCategoryType(String caseNo,Integer categoryType);
    /**
     * Runs the same select as findAllByCaseNoAndCategoryType but returns each row as a map keyed
     * by column name instead of an entity. Rows are ordered by item_no and then serial_no, both
     * ascending. item_no is sorted as stored, without the SIGNED cast that getMaxItemNoByParentId
     * applies to the same column.
     */
    @Query(nativeQuery = true, value = "select * from archives_summary where case_no = ?1 and category_level = ?2 order by item_no,serial_no asc ")
    List<Map<String,Object>> findAllByCaseNoAndCategoryType_o(String caseNo,Integer categoryType);
    /**
     * 装盒
     * @param archivesId
     * @param caseNo
     * @param caseName
     * @return
     */
    @Modifying
    @Transactional(rollbackFor = Exception.class)
    @Query(nativeQuery = true, value = "update archives_summary set case_no = ?2,case_name = ?3,update_time = now() where archives_id = ?1")
    Integer cartoning(String archivesId,String caseNo,String caseName);
    
    /**
     * 根据案卷编号和档案类别查询所有文件
     * @param docNo
     * @param categoryType
     * @return
     */
    @Query(nativeQuery = true, value = "select * from archives_summary where case_no like ?1 and category_level = ?2")
    List<ArchivesSummary> findAllByCaseNoLikeAndCategoryType(String docNo, Integer categoryType);

    /**
     * 统计流程状态件数
     * @param ids
     * @return
     */
    @Query(nativeQuery = true, value = "select count(1) from archives_summary where process_status != 1 and archives_id in ?1")
    Integer findInFlowCount(List<String> ids);

    /**
     * The dashboard counts from here through getEntityNum share one filter: collect_formal = 3,
     * is_delete_time null, and a fonds restriction written as a MySQL IF. When every bound value
     * of the list is null, coalesce returns null, the IF picks 1=1 and rows of all fonds are
     * counted. Otherwise only rows whose fonds_affiliation is in the list count. This query counts
     * rows at category_level 2; the ones below count level 3.
     */
    @Query(nativeQuery = true, value = "select count(1) from archives_summary where collect_formal = 3 and category_level = 2 " +
            "and is_delete_time is null and if(coalesce(?1) is null,1=1,fonds_affiliation in (?1)) ")
    Integer getArchivesNum(List<String> fondsAffiliations);

    /**
     * Counts every accepted, undeleted row at category_level 3, whether or not it sits under a
     * parent. Each level-3 count below adds further conditions to this same filter, so under the
     * same fonds list this number is never smaller than any of them.
     */
    @Query(nativeQuery = true, value = "select count(1) from archives_summary where collect_formal = 3 and category_level = 3 " +
            "and is_delete_time is null and if(coalesce(?1) is null,1=1,fonds_affiliation in (?1)) ")
    Integer getArchivesTotalNum(List<String> fondsAffiliations);

    /**
     * Adds parent_id is null to the level-3 filter, so only rows not attached under a parent
     * count. For example, with three level-3 rows of which one has a parent_id set, this returns 2
     * while getArchivesTotalNum returns 3.
     */
    @Query(nativeQuery = true, value = "select count(1) from archives_summary where collect_formal = 3 and category_level = 3 and parent_id is null " +
            "and is_delete_time is null and if(coalesce(?1) is null,1=1,fonds_affiliation in (?1)) ")
    Integer getDocumentNum(List<String> fondsAffiliations);

    /**
     * Counts accepted level-3 rows that have any case_no, the column cartoning writes. A row
     * counts as boxed as soon as case_no is non-null, even when it holds an empty string, because
     * only nullness is tested.
     */
    @Query(nativeQuery = true, value = "select count(1) from archives_summary where collect_formal = 3 and category_level = 3 " +
            "and is_delete_time is null and case_no is not null " +
            "and if(coalesce(?1) is null,1=1,fonds_affiliation in (?1)) ")
    Integer getInstallNum(List<String> fondsAffiliations);

    /**
     * Counts accepted level-3 rows with a non-null folder_location. Like getInstallNum, it tests
     * only whether a value is present, not which value it is.
     */
    @Query(nativeQuery = true, value = "select count(1) from archives_summary where collect_formal = 3 and category_level = 3 " +
            "and is_delete_time is null and folder_location is not null " +
            "and if(coalesce(?1) is null,1=1,fonds_affiliation in (?1)) ")
    Integer getStorageNum(List<String> fondsAffiliations);

    /**
     * Counts accepted level-3 rows whose open_state equals 1; rows with open_state null or any
     * other value are left out.
     */
    @Query(nativeQuery = true, value = "select count(1) from archives_summary where collect_formal = 3 and category_level = 3 " +
            "and is_delete_time is null and open_state = 1 " +
            "and if(coalesce(?1) is null,1=1,fonds_affiliation in (?1)) ")
    Integer getOpenNum(List<String> fondsAffiliations);

    /**
     * Counts accepted level-3 rows whose is_entity equals 1, under the same fonds rule as the
     * counts above.
     */
    @Query(nativeQuery = true, value = "select count(1) from archives_summary where collect_formal = 3 and category_level = 3 " +
            "and is_delete_time is null and is_entity = 1 " +
            "and if(coalesce(?1) is null,1=1,fonds_affiliation in (?1)) ")
    Integer getEntityNum(List<String> fondsAffiliations);

    /**
     * Unlike the counts above, this one does not require collect_formal = 3. An undeleted level-3
     * row counts when process_status is anything but 1, or when collect_formal is 2. A row with
     * process_status null and collect_formal 3 is not counted, because null != 1 is not true in
     * SQL.
     */
    @Query(nativeQuery = true, value = "select count(1) from archives_summary where category_level = 3 and is_delete_time is null and (process_status != 1 or collect_formal = 2) " +
            "and if(coalesce(?1) is null,1=1,fonds_affiliation in (?1)) ")
    Integer getApproveNum(List<String> fondsAffiliations);

    /**
     * Groups accepted, undeleted rows of category_level ?1 by the two-digit month of
     * become_document_time. It keeps rows dated no earlier than the same day one year back, and
     * returns maps with keys month and count, sorted by month. When ?1 is 3, the IF also requires
     * parent_id is null; for other levels it passes 1=1. Months without rows are absent rather
     * than zero. Because grouping ignores the year, rows from this month and the same month a year
     * earlier fall into one bucket. The fonds list here is a plain in, with no null fallback.
     */
    @Query(nativeQuery = true, value = "select DATE_FORMAT(asy.become_document_time, '%m') AS month,count(1) as count from archives_summary asy where asy.collect_formal = 3 " +
            "and if(?1 = 3,asy.parent_id is null,1=1) and asy.category_level = ?1 and fonds_affiliation in ?2 and is_delete_time is null and " +
            "DATE(asy.become_document_time) >= CURRENT_DATE() - INTERVAL 1 YEAR " +
            "group by month order by month asc")
    List<Map<String, Object>> getStatisBd(Integer levelType,List<String> fondsAffiliations);

    /**
     * Counts undeleted, accepted rows of one category_id whose fonds_affiliation appears in the
     * given list. There is no IF fallback here, so only rows matching a listed value are counted.
     */
    @Query(nativeQuery = true, value = "select count(1) from archives_summary where is_delete_time is null and category_id = ?1 and collect_formal = 3 and fonds_affiliation in ?2")
    Integer findBDCount(String categoryId, List<String> fondsNos);

    /**
     * Paged search over accepted, undeleted rows. A null keyword turns the text test off.
     * Otherwise the keyword is used as a MySQL regular expression against maintitle, archive_no,
     * doc_no and keyword joined with commas. concat_ws skips nulls, so 'Annual
     * plan','A-01',null,'budget' becomes 'Annual plan,A-01,budget', which keyword 'plan|budget'
     * matches. The four lists filter with plain in. The countQuery repeats the same where clause
     * so the page total agrees with the rows. Correlated subselects add fondsName, categoryName
     * and archivesClassName, and isBorrow is fixed to an empty string.
     */
    @Query(nativeQuery = true,countQuery = "select count(1) from archives_summary t where t.is_delete_time is null and t.collect_formal = 3 " +
            "and if(?1 is null,1=1,concat_ws(',',t.maintitle,t.archive_no,t.doc_no,t.keyword) regexp ?1) and t.category_level in ?2 and t.fonds_affiliation in ?3 and t.category_pid in ?4 and t.archive_ctg_no in ?5 ",
            value = "select t.archives_id as archivesId,t.maintitle,t.archive_no as archiveNo,t.process_status as processStatus,t.is_entity as isEntity,t.tid,t.case_no as caseNo,t.folder_location as folderLocation,'' as isBorrow," +
                    "t.category_id as categoryId,t.category_level as categoryLevel,t.create_time,t.category_pid as categoryPid," +
                    "concat_ws(',',t.maintitle,t.archive_no,t.doc_no,t.keyword) as matekey," +
                    "(select f.fonds_name from sys_fonds f where t.fonds_no = f.fonds_no) as fondsName," +
                    "(select c.cn_name from sys_category c where c.id = t.category_pid) as categoryName," +
                    "(select ac.name from archives_class ac where t.archive_ctg_no = ac.id) as archivesClassName " +
                    "from archives_summary t where t.is_delete_time is null and t.collect_formal = 3 " +
                    "and if(?1 is null,1=1,concat_ws(',',t.maintitle,t.archive_no,t.doc_no,t.keyword) regexp ?1) and t.category_level in ?2 and t.fonds_affiliation in ?3 and t.category_pid in ?4 and t.archive_ctg_no in ?5 order by create_time desc")
    Page<Map<String, Object>> seniorSearch(String keyword, List<Integer> categoryLevels, List<Integer> fondsAffiliations,
                                           List<String> categoryPids, List<String> archiveCtgNos, Pageable pageable);

    /**
     * Same search extended to attached files. A union all adds one row per archives_summary_file
     * whose file_name matches the keyword. That row carries the parent record's fields, but uses
     * the file name as maintitle and matekey, an empty archiveNo and the file's create_time. The
     * file branch applies no category_level condition. Files whose archive_id finds no record drop
     * out, because the where clause tests t1 columns. The countQuery sums the two branch counts,
     * so a matching record with three matching files adds 4 to the total, as four rows sharing one
     * archivesId.
     */
    @Query(nativeQuery = true,countQuery = "select sum(c) from (select count(1) as c from archives_summary t where t.is_delete_time is null and t.collect_formal = 3 " +
                    "and if(?1 is null,1=1,concat_ws(',',t.maintitle,t.archive_no,t.doc_no,t.keyword) regexp ?1) and t.category_level in ?2 and t.fonds_affiliation in ?3 and t.category_pid in ?4 and t.archive_ctg_no in ?5 " +
                    "union all " +
                    "select count(1) as c from archives_summary_file t2 left join archives_summary t1 on t2.archive_id = t1.archives_id where t1.is_delete_time is null and t1.collect_formal = 3 " +
                    "and if(?1 is null,1=1,t2.file_name regexp ?1) and t1.fonds_affiliation in ?3 and t1.category_pid in ?4 and t1.archive_ctg_no in ?5) a "
            ,value = "select * from (" +
                    "select t.archives_id as archivesId,t.maintitle,t.archive_no as archiveNo,t.process_status as processStatus,t.is_entity as isEntity,t.tid,t.case_no as caseNo,t.folder_location as folderLocation,'1' as isBorrow, " +
                    "t.category_id as categoryId,t.category_level as categoryLevel,t.create_time,t.category_pid as categoryPid," +
                    "concat_ws(',',t.maintitle,t.archive_no,t.doc_no,t.keyword) as matekey," +
                    "(select f.fonds_name from sys_fonds f where t.fonds_no = f.fonds_no) as fondsName," +
                    "(select c.cn_name from sys_category c where c.id = t.category_pid) as categoryName," +
                    "(select ac.name from archives_class ac where t.archive_ctg_no = ac.id) as archivesClassName " +
                    "from archives_summary t where t.is_delete_time is null and t.collect_formal = 3 " +
                    "and if(?1 is null,1=1,concat_ws(',',t.maintitle,t.archive_no,t.doc_no,t.keyword) regexp ?1) and t.category_level in ?2 and t.fonds_affiliation in ?3 and t.category_pid in ?4 and t.archive_ctg_no in ?5" +
                    " union all " +
                    "select t1.archives_id as archivesId,t2.file_name as maintitle,'' as archiveNo,t1.process_status as processStatus,t1.is_entity as isEntity,t1.tid,t1.case_no as caseNo,t1.folder_location as folderLocation,'1' as isBorrow, " +
                    "t1.category_id as categoryId,t1.category_level as categoryLevel,t2.create_time,t1.category_pid as categoryPid," +
                    "t2.file_name as matekey," +
                    "(select f.fonds_name from sys_fonds f where t1.fonds_no = f.fonds_no) as fondsName," +
                    "(select c.cn_name from sys_category c where c.id = t1.category_pid) as categoryName," +
                    "(select ac.name from archives_class ac where t1.archive_ctg_no = ac.id) as archivesClassName " +
                    "from archives_summary_file t2 left join archives_summary t1 on t2.archive_id = t1.archives_id where t1.is_delete_time is null and t1.collect_formal = 3 " +
                    "and if(?1 is null,1=1,t2.file_name regexp ?1) and t1.fonds_affiliation in ?3 and t1.category_pid in ?4 and t1.archive_ctg_no in ?5) as a order by a.create_time desc "
    )
    Page<Map<String, Object>> seniorSearchAll(String keyword, List<Integer> categoryLevels, List<Integer> fondsAffiliations,
                                              List<String> categoryPids, List<String> archiveCtgNos, Pageable pageable);

    /**
     * 根据 id 查询 顶级分类部门名称
     *
     * @param id
     * @return
     */
    @Query(nativeQuery = true, value = "select name from category_flow_manage where id = ?1")
    String findTopTitleById(String id);

    //print knowledge graph source

    /**
     * console全宗print
     *
     * @return
     */
    @Query(nativeQuery = true, value = "select fonds_id as id,fonds_no as code,fonds_name as title from sys_fonds ")
    List<Map<String,Object>> findFondsAllByKnowledgeGraph();

    /**
     * console档案类别print
     *
     * @return
     */
    @Query(nativeQuery = true, value = "select id,code,cn_name as title,is_type as `type`,is_case as `case`  from sys_category where is_type = 2")
    List<Map<String,Object>> findCategoryAllByKnowledgeGraph();

    /**
     * console档案分类print
     *
     * @return
     */
    @Query(nativeQuery = true, value = "select id,code,name as title,pid,category_id as categoryId from archives_class order by pid asc,class_seq asc")
    List<Map<String,Object>> findCategoryClassAllByKnowledgeGraph();

    /**
     * console密级print
     *
     * @return
     */
    @Query(nativeQuery = true, value = "select t1.dictionary_id as id,t1.dictionary_code as code,t1.dictionary_name as title from sys_dictionary t1 where t1.dictionary_parents in (select t2.dictionary_id from sys_dictionary t2 where t2.dictionary_code = 'security_class') order by t1.dictionary_order asc")
    List<Map<String,Object>> findSecurityClassAllByKnowledgeGraph();

    /**
     * console密级保管期限print
     *
     * @return
     */
    @Query(nativeQuery = true, value = "select t1.dictionary_id as id,t1.dictionary_code as code,t1.dictionary_name as title from sys_dictionary t1 where t1.dictionary_parents in (select t2.dictionary_id from sys_dictionary t2 where t2.dictionary_code = 'secrecy_period') order by t1.dictionary_order asc")
    List<Map<String,Object>> findSecrecyPeriodAllByKnowledgeGraph();

    /**
     * console保管期限print
     *
     * @return
     */
    @Query(nativeQuery = true, value = "select t1.dictionary_id as id,t1.dictionary_code as code,t1.dictionary_name as title from sys_dictionary t1 where t1.dictionary_parents in (select t2.dictionary_id from sys_dictionary t2 where t2.dictionary_code = 'retention') order by t1.dictionary_order asc")
    List<Map<String,Object>> findRetentionAllByKnowledgeGraph();

    /**
     * console关键词print
     *
     * @return
     */
    @Query(nativeQuery = true, value = "select min(id) as id,title from archives_summary_mark group by title")
    List<Map<String,Object>> findKeywordsAllByKnowledgeGraph();

    /**
     * console档案print
     *
     * @return
     */
    @Query(nativeQuery = true, value = "select t.archives_id as id,t.maintitle as title,t.archive_no as code," +
            "t.security_class,t.secrecy_period,t.retention,t.signer,t.create_by,t.created_date as create_date," +
            "t.archive_year as create_year,t.fonds_affiliation as fonds_id,t.fonds_no as fonds," +
            "t.category_pid as categoryId,(select c.code from sys_category c where c.id = t.category_pid) as category," +
            "(select ac.id from archives_class ac where ac.category_id = t.category_pid and ac.code = t.archive_ctg_no) as category_class_id," +
            "t.archive_ctg_no as category_class," +
            "(select GROUP_CONCAT(m.title) as keywords from archives_summary_mark m where m.archives_id = t.archives_id) as keywords " +
            "from archives_summary t where t.category_level = 3")
    List<Map<String,Object>> findArchivesAllByKnowledgeGraph();

    /**
     * 通过 categoryId,code 查询 archivesClass 的 id
     * @param categoryId
     * @param code
     * @return
     */
    @Query(nativeQuery = true, value = "select ac.id from archives_class ac where ac.category_id = ?1 and ac.code = ?2 limit 0,1")
    String findArchivesClassIdBycategoryIdAndCode(String categoryId,String code);

    /**
     * 通过 pid 查询 code
     * @param pid
     * @return
     */
    @Query(nativeQuery = true, value = "select c.code from sys_category c where c.id = ?1 limit 0,1")
    String findCategoryCodeByPid(String pid);

    /**
     * 通过 id 查询 keywordsAll
     * @param id
     * @return
     */
    @Query(nativeQuery = true, value = "select title from archives_summary_mark where archives_id = ?1")
    Set<String> findMarksAllByArchivesId(String id);

    /**
     * 通过 parentId 查询 maxItemNo
     * @param parentId
     * @return
     */
    @Query(nativeQuery = true, value = "select y.item_no from archives_summary y where y.parent_id = ?1 and CAST(item_no AS SIGNED) = (select max(CAST(item_no AS SIGNED)) from archives_summary t where t.parent_id = ?1) limit 0,1")
    String getMaxItemNoByParentId(String parentId);

    /**
     * 通过 pid 查询 未删除子级数量
     * @param pid
     * @return
     */
    @Query(nativeQuery = true, value = "select count(1) from archives_summary t where t.parent_id = ?1 and t.is_delete_time is null ")
    Integer countChildByPid(String pid);

    /**
     * 通过 pid 查询 已删除子级数量
     * @param pid
     * @return
     */
    @Query(nativeQuery = true, value = "select count(1) from archives_summary t where t.parent_id = ?1 and t.is_delete_time is not null ")
    Integer countChildByPidAndIsDelete(String pid);
    //是否重复档号,排除已删除
    @Query(nativeQuery = true, value ="select count(1) from archives_summary where if(?1 is null,1=1,archives_id != ?1) and archive_no = ?2 and is_delete_man is null" )
     Integer isRepeatByArchivesNo(String archivesId,String archiveNo);
    //是否重复档号,所有数据
    @Query(nativeQuery = true, value ="select count(1) from archives_summary where if(?1 is null,1=1,archives_id != ?1) and archive_no = ?2" )
    Integer isRepeatAllByArchivesNo(String archivesId,String archiveNo);
    //是否重复档号,所有数据
    @Query(nativeQuery = true, value ="select count(1) from archives_summary where archives_id not in ?1 and archive_no = ?2" )
    Integer isRepeatAllByArchivesNos(List<String> archivesId,String archiveNo);
    //根据档号查询
    @Query(nativeQuery = true, value ="select * from archives_summary where archive_no = ?1 limit 0,1" )
    ArchivesSummary findByArchivesNo(String archiveno);

    /**
     * 通过 pid 查询 ids
     * @param pid
     * @return
     */
    @Query(nativeQuery = true, value = "select archives_id from archives_summary where parent_id = ?1")
    List<String> findArchivesIdsByPid(String pid);

    /**
     * 校验此档案类别是否在该全宗下
     * @param fondsId
     * @param categoryId
     * @return
     */
    @Query(nativeQuery = true, value = "select count(1) from sys_fonds_category where fonds_id = ?1 and category_id = ?2")
    Integer countByFondsIdAndCategoryId(Integer fondsId,String categoryId);

}
