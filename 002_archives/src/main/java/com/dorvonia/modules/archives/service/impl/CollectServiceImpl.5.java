package com.dorvonia.modules.archives.service.impl;
import cn.hutool.json.JSONObject;
import com.dorvonia.modules.archives.domain.ArchivesDictionary;
import com.dorvonia.modules.archives.domain.ArchivesOperateLog;
import com.dorvonia.modules.archives.domain.ArchivesSummary;
import com.dorvonia.modules.archives.domain.Document;
import com.dorvonia.modules.archives.repository.ArchivesDictionaryRepository;
import com.dorvonia.modules.archives.repository.ArchivesOperateLogRepository;
import com.dorvonia.modules.archives.repository.ArchivesSearchLogRepository;
import com.dorvonia.modules.archives.repository.ArchivesSummaryFileRepository;
import com.dorvonia.modules.archives.repository.ArchivesSummaryRepository;
import com.dorvonia.modules.archives.repository.CategoryArchivesRepository;
import com.dorvonia.modules.archives.repository.DocumentRepository;
import com.dorvonia.modules.archives.service.CollectService;
import com.dorvonia.modules.archives.service.dto.ArchivesAdjustDTO;
import com.dorvonia.modules.archives.service.dto.BatchUpdateDTO;
import com.dorvonia.modules.archives.utils.ArchivesSummaryUtils;
import com.dorvonia.utils.NanoIdUtils;
import com.dorvonia.utils.SecurityUtils;
import com.dorvonia.utils.StringUtils;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 核心档案收集实现类
 */
@Service
public class CollectServiceImpl implements CollectService {

    SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    @PersistenceContext
    EntityManager entityManager;

    @Value("${file.windows.path}")
    private String prefixPath;

    private final DocumentRepository documentRepository;

    private final CategoryArchivesRepository categoryArchivesRepository;

    private final ArchivesDictionaryRepository archivesDictionaryRepository;

    private final ArchivesSummaryRepository archivesSummaryRepository;

    private final ArchivesSummaryFileRepository archivesSummaryFileRepository;

    private final ArchivesSearchLogRepository archivesSearchLogRepository;

    private final ArchivesOperateLogRepository archivesOperateLogRepository;

    /**
     * 递归删除子档案-删除整敛
     *
     * @param archivesIds:档案ids
     * @param categoryLevel:档案层级（底层）
     * @param categoryId:类型id
     */
    public void completeDelArchivesSon(String categoryId, Integer categoryLevel, List<String> archivesIds) {
        // Deletes the given archives and everything below them, level by level, down to level 4.
        // An empty id list deletes nothing.
        Map<String, Object> category = documentRepository.getCategoryByPidAndCategoryLevel(categoryId, categoryLevel);//资料级别1案、2卷、3件、4文
        if (categoryLevel == 4) {//原文，底层
            for (String archivesId : archivesIds) {
                String findFileSQL = "select file_path,document_id,document_file_id from " + category.get("en_name") + " where id = ?1";
                List<Object[]> list = entityManager.createNativeQuery(findFileSQL).setParameter(1, archivesId).getResultList();
                for (Object[] objects : list) {
                    //判断file_path是否为空
                    if (null != objects[0] && !"".equals("" + objects[0])) {//是否为空
                        // The file path is read from the row, so files are removed before that row
                        // is deleted. The result of file.delete() is not checked.
                        File file = new File(prefixPath + objects[0]);
                        file.delete();
                    }
                    //判断document_file_id是否为空
                    if (null != objects[2] && !"".equals("" + objects[2])) {
                        // When a document file is referenced, its row in the document's own table
                        // gets is_quote = 2.
                        Optional<Document> documentOp = documentRepository.findById("" + objects[1]);
                        if (documentOp.isPresent()) {
                            Document document = documentOp.get();
                            String updateDocumnetFileSQL = "update " + document.getEnName() + " set is_quote = 2 where id = ?1";
                            entityManager.createNativeQuery(updateDocumnetFileSQL).setParameter(1, "" + objects[2]).executeUpdate();
                        }
                    }
                }
                //删除一文多件的数据（删除原文和全宗的关系表）
                archivesSummaryFileRepository.deleteByArchiveid(archivesId);
            }
            // The rows are deleted only after the loop, because the loop still reads file paths
            // from them.
            String sql = "delete from " + category.get("en_name") + " where id in (" + inPlaceholders(1, archivesIds.size()) + ")";
            //删除自己
            bindParameters(entityManager.createNativeQuery(sql), 1, archivesIds).executeUpdate();
        } else if (categoryLevel == 3) {//特殊处理，如果是件层级，需要将下部所有数据都删除
            //找到子档案的信息
            Map<String, Object> soncategory = documentRepository.getCategoryByPidAndCategoryLevel(categoryId, categoryLevel + 1);//资料级别1案、2卷、3件、4文
            for (String archivesId : archivesIds) {
                String sql = "select id from " + soncategory.get("en_name") + " where archive_id = ?1";
                // A single-column native result yields scalar values, not arrays, so each element
                // is taken as a plain Object.
                List ids = new ArrayList<>();
                List<Object[]> list = entityManager.createNativeQuery(sql).setParameter(1, archivesId).getResultList();
                for (Object objects : list) {
                    ids.add("" + objects);
                }
                //递归删除子数据
                completeDelArchivesSon(categoryId, categoryLevel + 1, ids);
            }
            //删除本层数据
            String sql = "delete from " + category.get("en_name") + " where id in (" + inPlaceholders(1, archivesIds.size()) + ")";
            bindParameters(entityManager.createNativeQuery(sql), 1, archivesIds).executeUpdate();
            //删除本层摘要
            List<ArchivesSummary> summaryList = archivesSummaryRepository.findAllById(archivesIds);
            // Operate logs are removed before the summaries they refer to.
            archivesOperateLogRepository.deleteByArchivesIds(archivesIds);
            archivesSummaryRepository.deleteAll(summaryList);
        } else {
            // This level's rows are deleted first. Children are still found afterwards through the
            // summary table, whose rows are removed only at the end.
            String sql = "delete from " + category.get("en_name") + " where id in (" + inPlaceholders(1, archivesIds.size()) + ")";
            //当前级别档案删除
            bindParameters(entityManager.createNativeQuery(sql), 1, archivesIds).executeUpdate();
            //去往递归操作
            for (String archivesId : archivesIds) {
                List<String> sonArchivesIds = archivesSummaryRepository.findIdsByPid(archivesId);
                completeDelArchivesSon(categoryId, categoryLevel + 1, sonArchivesIds);
            }
            //删除本层摘要
            List<ArchivesSummary> summaryList = archivesSummaryRepository.findAllById(archivesIds);
            archivesOperateLogRepository.deleteByArchivesIds(archivesIds);
            archivesSummaryRepository.deleteAll(summaryList);
        }
    }

    /**
     * 根据档案ID查询档案
     *
     * @param categoryId:档案类型ID
     */
    @Override
    public Map<String, Object> findCategoryById(String categoryId) {
        return categoryArchivesRepository.findCategoryById(categoryId);
    }

    /**
     * 根据档案ID和层级级别查询档案
     *
     * @param categoryId:档案类型ID
     */
    @Override
    public Map<String, Object> findCategoryByPidAndLevel(String categoryId, Integer categoryLevel) {
        Map<String, Object> category = categoryArchivesRepository.findCategoryByPid(categoryId, categoryLevel);
        return category;
    }

    /**
     * 根据档案ID查询录入档案
     *
     * @param categoryId:档案类型ID
     */
    @Override
    public List<String> getCategoryInput(String categoryId) {
        List<ArchivesDictionary> inputs = archivesDictionaryRepository.findAllByCategoryIdAndIsTypeAndIsInputOrderByIsSequenceAsc(categoryId, 2, true);
        List<String> returns = new ArrayList<>();
        for (ArchivesDictionary ad : inputs) {
            returns.add(ad.getFieldCnName());
        }
        return returns;
    }

    /**
     * 根据档案ID查询录入档案
     *
     * @param categoryId:档案类型ID
     */
    @Override
    public List<String> getCategoryInputMark(String categoryId) {
        // Returns the same dictionary fields, in the same order, as getCategoryInput, but as
        // column names. batchImport relies on this to map sheet columns by position.
        List<ArchivesDictionary> inputs = archivesDictionaryRepository.findAllByCategoryIdAndIsTypeAndIsInputOrderByIsSequenceAsc(categoryId, 2, true);
        List<String> returns = new ArrayList<>();
        for (ArchivesDictionary ad : inputs) {
            returns.add(ad.getFieldName());
        }
        return returns;
    }

    /**
     * 档案批量导入
     *
     * @param categoryId：     档案所属类型
     * @param categoryLevel：档案所属层级
     * @param importType：跳过、覆盖
     * @param replicated：识别重复字段
     */
    @Override
    @Transactional
    public String batchImport(String categoryId, Integer categoryLevel, Integer importType, String replicated, Sheet sheet, String parentsId) {
        //查询系统操作用户的授权的全宗
        String username = SecurityUtils.getCurrentUsername();
        List<Integer> fondsIds = archivesSearchLogRepository.findCheckFondsIds(username);

        Integer skip = 0;//跳过记录条数
        Integer cover = 0;//覆盖记录条数
        Integer append = 0;//成功记录条数

        //查询原表名+新增的表主要属性
        Map<String, Object> category = categoryArchivesRepository.findCategoryByPid(categoryId, categoryLevel);//原表格，excel表中的数据
        Map<String, Object> ycategory = categoryArchivesRepository.findCategoryById(categoryId);//根表格，关联的关系数据

        //查询新增表格和原表格的系统字段
        List<String> markList = getCategoryInputMark("" + category.get("id"));//系统列表元数据字段
        // create_time is dropped here because it is always written as now() among the default
        // fields.
        markList.remove("create_time");//移除创建时间，时间时间为导入系统时间

        //查询传递过来的相同字段
        List<String> replicatedList = Arrays.stream(replicated.split(",")).toList();//重复字段列表
        // parent_id is appended last. It therefore has no sheet column of its own, and its value
        // is set from parentsId further down.
        if (!StringUtils.isEmpty(parentsId)) {//嵌套父级id
            markList.add("parent_id");//加入父ID字段
        }
        List<String> coincide = new ArrayList<String>(markList);
        coincide.retainAll(replicatedList);//取交集

        String marks = markList.stream().collect(Collectors.joining(","));

        Pattern.compile("[0-9]*");

        //进行批量循环插入或覆盖数据
        for (int i = 1; i <= sheet.getLastRowNum(); i++) {
            Row row = sheet.getRow(i);
            if (row != null) {
                String insertValue = "";//需要赋值的字段
                String updateSetSQL = "";//update更新时set的集合
                List<String> insertValueList = new ArrayList<>();//insert集合
                String repeatDetermineSQL = "";//重复确认语句
                List<Object> valueParams = new ArrayList<>();//赋值参数
                List<Object> repeatParams = new ArrayList<>();//重复确认参数
                //循环赋值语句
                for (int j = 0; j < markList.size(); j++) {
                    ArchivesDictionary archivesDictionary = archivesDictionaryRepository.findFirstByCategoryIdAndFieldName("" + category.get("id"), markList.get(j));
                    String value = "";
                    String param = null;
                    if (row.getCell(j) != null && !"null".equals(row.getCell(j))) {
                        // Values of fields with data type 2 go into the summary list unquoted. All
                        // other values are wrapped in single quotes. In both cases the raw text is
                        // what gets bound.
                        if (archivesDictionary.getIsDataType() == 2) {//数字类型的字段直接赋值
                            param = row.getCell(j).toString();
                            value = param;
                        } else {
                            param = (row.getCell(j) != null && !"null".equals("" + row.getCell(j))) ? ("" + row.getCell(j)) : null;
                            value = param != null ? ("'" + param + "'") : null;
                        }
                    } else {
                        value = null;
                    }
                    if ("parent_id".equals(markList.get(j))) {//父id特殊赋值
                        param = (parentsId != null && !"null".equals(parentsId)) ? parentsId : null;
                        value = param != null ? ("'" + param + "'") : null;
                    }
                    // A null value is written as a literal null and never bound, so placeholder
                    // numbers stay dense: ?n is the nth non-null value. For example, fields a=null
                    // and b="x" give "null,?1" with one bound value.
                    String placeholder = "null";
                    if (null != param) {
                        valueParams.add(param);
                        placeholder = "?" + valueParams.size();
                    }
                    // Only non-null values of fields named in replicated take part in the
                    // duplicate condition. With no such field, the check falls back to the fonds,
                    // collect, delete-time and parent filters alone.
                    if (coincide.contains(markList.get(j)) && null != param) {
                        repeatParams.add(param);
                        repeatDetermineSQL += " and " + markList.get(j) + "=?" + repeatParams.size();//重复确认语句
                    }
                    insertValue += placeholder + ",";//赋值语句
                    updateSetSQL += markList.get(j) + "=" + placeholder + ",";//更新语句
                    insertValueList.add(value);//摘要插入值
                }
                String insertId = NanoIdUtils.randomNanoId();//生成insert的id
                insertValue = insertValue.length() != 0 ? insertValue.substring(0, insertValue.length() - 1) : "";//赋值语句去除最后一位逗号
                updateSetSQL = updateSetSQL.length() != 0 ? updateSetSQL.substring(0, updateSetSQL.length() - 1) : "";//更新语句去除最后一位逗号
                String appendIsRepeatSql = "";//父级限定条件
                if (!StringUtils.isEmpty(parentsId) && !"null".equals(parentsId)) {
                    // The parent id is added after the field values, so its placeholder number
                    // follows theirs in repeatParams.
                    repeatParams.add(parentsId);
                    appendIsRepeatSql = " and parent_id = ?" + repeatParams.size();
                }
                String isRepeatSql = "select id from " + category.get("en_name") + " where collect_formal=1 and fonds_affiliation in (" + fondsIds.stream().map(String::valueOf).collect(Collectors.joining(",")) + ") and is_delete_time is null " + repeatDetermineSQL + appendIsRepeatSql;//重复sql
                List<String> repeatList = bindParameters(entityManager.createNativeQuery(isRepeatSql), 1, repeatParams).getResultList();//重复id

                boolean isRepeat = (repeatList.size() == 0) ? false : true;//重复标识
                String sql = "select fonds_id from sys_user where username = ?1 limit 0,1";
                List<Object[]> list = entityManager.createNativeQuery(sql).setParameter(1, SecurityUtils.getCurrentUsername()).getResultList();//用户全宗
                // The single-column result holds scalar values, not arrays. An empty result throws
                // here.
                String fondsId = "" + list.get(0);//全宗id

                Integer ok = 0;//判断是否成功标识
                //默认字段赋值
                String newMarks = marks + ",create_time,category_id,category_name,child,fonds_affiliation,create_by,collect_formal";
                String newInsertValue = insertValue + ",now()," + "'" + category.get("id") + "'" + "," + "'" + ycategory.get("cn_name") + "'" + "," + 0 + ",'" + fondsId + "','" + username + "',1";
                insertValueList.add(sdf1.format(new Date()));//创建时间
                insertValueList.add("" + category.get("id"));//档案类型id
                insertValueList.add("" + ycategory.get("cn_name"));//档案类型
                insertValueList.add("" + 0);//子级标识
                insertValueList.add(fondsId);//全宗id
                insertValueList.add(username);//创建人
                insertValueList.add("" + 1);//收取档案标识
                //相同处理导入逻辑
                if (isRepeat && importType == 1) {//跳过逻辑,不做任何处理
                    skip++;
                } else if (isRepeat && importType == 2) {//覆盖逻辑
                    //更新原数据表数据
                    String updateSQL = "update " + category.get("en_name") + " set " + updateSetSQL + " where id in ('" + repeatList.stream().map(String::valueOf).collect(Collectors.joining("','")) + "')";
                    ok = bindParameters(entityManager.createNativeQuery(updateSQL), 1, valueParams).executeUpdate();
                    // One sheet row can overwrite several matching rows, so cover counts updated
                    // rows, not sheet rows.
                    cover += ok;//覆盖计数
                } else {//添加逻辑
                    //插入原数据表数据
                    String sq = "insert into " + category.get("en_name") + " (id," + newMarks + ") values ('" + insertId + "'," + newInsertValue + ")";
                    ok = bindParameters(entityManager.createNativeQuery(sq), 1, valueParams).executeUpdate();
                    append++;//添加计数
                }
                //sql执行成功，普适于sql进行了跳过和覆盖处理
                if (ok > 0) {
                    if (isRepeat && importType == 2) {//摘要数据更新
                        //更新摘要表
                        String updateSummarySQL = "update archives_summary set " + updateSetSQL + " where archives_id in ('" + repeatList.stream().map(String::valueOf).collect(Collectors.joining("','")) + "')";
                        bindParameters(entityManager.createNativeQuery(updateSummarySQL), 1, valueParams).executeUpdate();
                        //更新档案操作表
                        for (String archiId : repeatList) {
                            ArchivesOperateLog log = new ArchivesOperateLog();
                            log.setArchivesId(archiId);
                            log.setOperateType(8);
                            log.setRemarks("批量导入");
                            archivesOperateLogRepository.save(log);
                        }
                    } else {//摘要数据添加处理
                        //插入摘要表
                        ArchivesSummary archivesSummary = new ArchivesSummary();
                        archivesSummary.setIsFourcheck(0);//是否为四性检测：否
                        archivesSummary.setIsEntity(1);//是归档还是实体：实体
                        archivesSummary.setOpenState(0);//默认公开
                        archivesSummary.setProcessStatus(1);//暂挂状态
                        archivesSummary.setCreateBy(username);//创建人

                        archivesSummary = ArchivesSummaryUtils.addSummary(newMarks, insertValueList.toArray(new String[insertValueList.size()]), insertId, 1, category, archivesSummary, archivesSummaryRepository);
                        //插入档案操作表
                        ArchivesOperateLog log = new ArchivesOperateLog();
                        log.setArchivesId(archivesSummary.getArchivesId());
                        log.setOperateType(8);
                        log.setRemarks("批量导入");
                        archivesOperateLogRepository.save(log);
                    }
                    //父子关系处理，子级别才有
                    if (!StringUtils.isEmpty(parentsId)) {
                        //查询父级别table信息
                        Map<String, Object> pcategory = categoryArchivesRepository.findCategoryByPid(categoryId, categoryLevel - 1);
                        // The link to the parent is made after each row that succeeded, using the
                        // table one level up.
                        arrangePatentChild(category, pcategory, parentsId);
                    }

                }
            }
        }

        // The message lists only the counters that matter for the chosen import type.
        String result = "";
        if (importType == 1) {//跳过逻辑
            result = "跳过" + skip + "条数据，成功新增" + append + "条数据";
        } else if (importType == 2) {//覆盖逻辑
            result = "覆盖" + cover + "条数据，成功新增" + append + "条数据";
        } else {//添加逻辑
            result = "成功追加" + append + "条数据";
        }

        return result;
    }

    /**
     * 函数功能描述：批量修改档案
     */
    @Override
    @Transactional
    public Object batchUpdate(BatchUpdateDTO dto) {
        String updateSQL = "";

        Map<String, Object> category = categoryArchivesRepository.findCategoryByPid(dto.getCategoryId(), dto.getCategoryLevel());

        // The update field must be a dictionary field of this category. Otherwise the method
        // throws before any SQL runs.
        if (archivesDictionaryRepository.findFirstByCategoryIdAndFieldName("" + category.get("id"), dto.getUpdateField()) == null) {
            throw new IllegalArgumentException("字段不存在：" + dto.getUpdateField());
        }

        // Replace mode takes ?1 as the old text and ?2 as the new text, so the ids begin at ?3.
        // The other modes use only ?1, so their ids begin at ?2. For example, replace mode with
        // two ids gives "in (?3,?4)".
        int idStart = dto.getUpdateType() == 2 ? 3 : 2;
        String idCondition = " where id in (" + inPlaceholders(idStart, dto.getArchivesIds().size()) + ")";
        if (dto.getUpdateType() == 1) {//直接更改
            updateSQL = "update " + category.get("en_name") + " set " + dto.getUpdateField() + " = ?1" + idCondition;
        } else if (dto.getUpdateType() == 2) {//替换更改
            updateSQL = "update " + category.get("en_name") + " set " + dto.getUpdateField() + " = REPLACE(" + dto.getUpdateField() + ",?1,?2)" + idCondition;
        } else if (dto.getUpdateType() == 3) {//叠加上涨
            // Modes 3 and 4 add or subtract the bound amount from the current column value.
            updateSQL = "update " + category.get("en_name") + " set " + dto.getUpdateField() + " = " + dto.getUpdateField() + "+?1" + idCondition;
        } else if (dto.getUpdateType() == 4) {//叠减下抑
            updateSQL = "update " + category.get("en_name") + " set " + dto.getUpdateField() + " = " + dto.getUpdateField() + "-?1" + idCondition;
        }

        Query updateQuery = entityManager.createNativeQuery(updateSQL);
        //更改内容以参数传入
        if (dto.getUpdateType() == 1) {
            updateQuery.setParameter(1, "" + dto.getUpdateContext());
        } else if (dto.getUpdateType() == 2) {
            updateQuery.setParameter(1, "" + dto.getOldContext());
            updateQuery.setParameter(2, "" + dto.getUpdateContext());
        } else if (dto.getUpdateType() == 3 || dto.getUpdateType() == 4) {
            updateQuery.setParameter(1, "" + dto.getUpdateContext());
        }
        bindParameters(updateQuery, idStart, dto.getArchivesIds());
        Integer ok = updateQuery.executeUpdate();

        //更新档案操作表
        for (String id : dto.getArchivesIds()) {
            ArchivesOperateLog log = new ArchivesOperateLog();
            log.setArchivesId(id);
            log.setOperateType(9);
            log.setRemarks("批量修改");
            archivesOperateLogRepository.save(log);
        }

        //重新排序处理
        Integer count = categoryArchivesRepository.findFieldByArchivesNo("" + category.get("id"), dto.getUpdateField());
        // A positive count from findFieldByArchivesNo triggers archivesNoUpdate for the same ids.
        if (count > 0) {
            archivesNoUpdate(category, dto.getArchivesIds());
        }

        return ok;
    }

    /**
     * 原文归档元数据查看获取
     *
     * @param categoryId：原文类型id
     * @param categoryLevel:档案类型层级
     * @param archivesId:档案id
     */
    @Override
    public StringBuffer archivesMetadata(String categoryId, Integer categoryLevel, String archivesId) {
        Map<String, Object> category = categoryArchivesRepository.findCategoryByPid(categoryId, categoryLevel);//查询档案类型
        List<ArchivesDictionary> archivesDictionaries = archivesDictionaryRepository.findAllByCategoryIdAndIsTypeAndIsInputOrderByIsSequenceAsc("" + category.get("id"), 2, true);//查询档案字段

        List<String> queryFields = new ArrayList<>();//字段集合
        List<String> queryCnFields = new ArrayList<>();
        for (ArchivesDictionary archivesDictionary : archivesDictionaries) {
            queryFields.add(archivesDictionary.getFieldName());
            queryCnFields.add(archivesDictionary.getFieldCnName());
        }

        String queryField = queryFields.stream().map(String::valueOf).collect(Collectors.joining(","));//字段
        String queryTable = "" + category.get("en_name");

        //创建查询sql
        List<Object[]> list = entityManager.createNativeQuery("select " + queryField + " from " + queryTable + " t where id = ?1").setParameter(1, archivesId).getResultList();
        // When no row is found, an array of nulls is used, so every element prints "null".
        Object[] doeditEntity = list.size() > 0 ? list.get(0) : new Object[queryFields.size()];

        //xml信息组合
        StringBuffer sb = new StringBuffer();
        sb.append("<? xml version=\"1.0\" encoding=\"UTF-8\"?>");
        sb.append("<元数据信息>");
        sb.append("<内容描述>");
        for (int i = 0; i < queryFields.size(); i++) {
            // Element names are the dictionary Chinese names, in the same order as the selected
            // columns.
            sb.append("<" + queryCnFields.get(i) + ">" + doeditEntity[i] + "</" + queryCnFields.get(i) + ">");
        }
        sb.append("</内容描述>");
        sb.append("</元数据信息>");

        return sb;
    }

    /**
     * 档案顺序调整，数据初始化
     *
     * @param dto
     */
    @Override
    public Object doArchivesAdjust(ArchivesAdjustDTO dto) {
        JSONObject json = new JSONObject();
        Integer dis = dto.getArchivesIds() == null ? 0 : dto.getArchivesIds().size();

        Map<String, Object> category = documentRepository.getCategoryByPidAndCategoryLevel(dto.getCategoryId(), dto.getCategoryLevel());
        List<String> queryFields = archivesDictionaryRepository.findDisPlayField("" + category.get("id"));
        List<String> queryCnFields = archivesDictionaryRepository.findDisPlayCnField("" + category.get("id"));
        // id is appended last, so it is the final selected column and a key in each row map.
        queryFields.add("id");
        String queryField = queryFields.stream().map(String::valueOf).collect(Collectors.joining(","));
        String queryTable = "" + category.get("en_name");
        String quertOrder = "";
        String additional = " t where is_delete_time is null";
        //查询排序语句处理
        List<ArchivesDictionary> ads = archivesDictionaryRepository.showCategoryOrderby("" + category.get("id"));
        for (ArchivesDictionary ad : ads) {
            quertOrder += ad.getFieldName() + " " + ad.getDisplayOrderBy() + ",";
        }
        if (ads.size() > 0) {
            // The trailing comma is stripped. Without any order fields, no order clause is added.
            quertOrder = " order by " + quertOrder.substring(0, quertOrder.length() - 1);
        }
        //如果档案级别为件，需要将本件下所有的文全部查询出来,逻辑为当级别为3，且选择1条数据，查询子数据
        if (dto.getCategoryLevel() == 3 && dto.getArchivesIds().size() == 1) {
            additional += " and parent_id = ?1";
        } else {
            additional += " and id in (" + inPlaceholders(1, dto.getArchivesIds().size()) + ")";
        }

        //数据查询
        List<Object[]> list = bindParameters(entityManager.createNativeQuery("select * from (select " + queryField + " from " + queryTable + additional + quertOrder + ") t "), 1, dto.getArchivesIds()).getResultList();
        List<Map> returnlist = new ArrayList<>();
        for (Object[] objs : list) {
            Map map = new HashMap<>();
            for (int i = 0; i < queryFields.size(); i++) {
                // Null column values are returned as empty strings.
                map.put(queryFields.get(i), objs[i] == null ? "" : objs[i]);
            }
            returnlist.add(map);
        }

        json.put("category", category);
        json.put("queryFields", queryFields);
        json.put("queryCnFields", queryCnFields);
        json.put("list", returnlist);

        return json;
    }

    /**
     * 档案顺序调整
     *
     * @param dto
     */
    @Override
    @Transactional
    public Object archivesAdjust(ArchivesAdjustDTO dto) {

        Map<String, Object> category = documentRepository.getCategoryByCategoryId(dto.getCategoryId());

        // Sequences are matched to ids by index, so dto.getSequences() needs at least as many
        // entries.
        for (int i = 0; i < dto.getArchivesIds().size(); i++) {
            String archivesId = dto.getArchivesIds().get(i);
            Integer sequence = dto.getSequences().get(i);
            //修改顺序
            String sequenceField = documentRepository.getSequenceByCategoryId(dto.getCategoryId());
            ArchivesDictionary archivesDictionary = archivesDictionaryRepository.findFirstByCategoryIdAndFieldName(dto.getCategoryId(), sequenceField);
            //序号处理
            String apendd = "";
            if (archivesDictionary.getIsFilling()) {
                // Zero-pads to the dictionary's digit count. For example, 4 digits and sequence 7
                // give "0007". A sequence longer than the digit count gets no padding.
                int fillingDigit = archivesDictionary.getFillingDigit() - ("" + sequence).length();//需要补全的位数
                for (int xh = 0; xh < fillingDigit; xh++) {
                    apendd += "0";
                }
            }
            apendd += sequence;

            entityManager.createNativeQuery("update " + category.get("en_name") + " set " + sequenceField + " = ?1 where id = ?2").setParameter(1, apendd).setParameter(2, archivesId).executeUpdate();
        }
        //重新排序档案号
        archivesNoUpdate(category, dto.getArchivesIds());

        return null;
    }

    /**
     * Builds positional placeholders for an in-list, numbered from start. For example, start 3 and
     * count 2 give "?3,?4". With no ids it returns "null", so "in (null)" matches no row instead
     * of producing an empty "in ()".
     */
    private static String inPlaceholders(int start, int count) {
        if (count == 0) {
            return "null";
        }
        return IntStream.range(start, start + count).mapToObj(i -> "?" + i).collect(Collectors.joining(","));
    }

    /**
     * Binds the values to positions start, start+1 and so on. The start must equal the one passed
     * to inPlaceholders for the same list. Returns the query so a call can be chained.
     */
    private static Query bindParameters(Query query, int start, List<?> values) {
        for (int i = 0; i < values.size(); i++) {
            query.setParameter(start + i, values.get(i));
        }
        return query;
    }

}
