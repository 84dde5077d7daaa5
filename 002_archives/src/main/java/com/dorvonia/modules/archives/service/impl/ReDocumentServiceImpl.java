/*
 * Implements the pre-archive service over dynamic tables, whose table and column names come from
 * Document and DocumentDictionary configuration rather than from fixed entities. Each method
 * resolves a parent document to its single-record child and file child, reads their dictionaries,
 * builds native SQL with that column list, and runs it on the shared EntityManager. Values go in
 * as :pN placeholders produced by bindParameter and applied by setParameters. Editing writes a
 * record and its file rows; batchToFile, mergeToFile and move copy records and files into category
 * tables, write summary, summary-file and log entries, and set is_quote = 1 on the sources; merge
 * joins uploaded chunks into one stored file.
 */
package com.dorvonia.modules.archives.service.impl;

import cn.hutool.core.io.FileUtil;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dorvonia.modules.archives.domain.ArchivesDictionary;
import com.dorvonia.modules.archives.domain.ArchivesOperateLog;
import com.dorvonia.modules.archives.domain.ArchivesSummary;
import com.dorvonia.modules.archives.domain.ArchivesSummaryFile;
import com.dorvonia.modules.archives.domain.Document;
import com.dorvonia.modules.archives.domain.DocumentDictionary;
import com.dorvonia.modules.archives.domain.SysFileList;
import com.dorvonia.modules.archives.domain.vo.ArchivesDetailsVO;
import com.dorvonia.modules.archives.domain.vo.FileChunkRequest;
import com.dorvonia.modules.archives.repository.ArchivesDictionaryRepository;
import com.dorvonia.modules.archives.repository.ArchivesOperateLogRepository;
import com.dorvonia.modules.archives.repository.ArchivesSummaryFileRepository;
import com.dorvonia.modules.archives.repository.ArchivesSummaryRepository;
import com.dorvonia.modules.archives.repository.DocumentDictionaryRepository;
import com.dorvonia.modules.archives.repository.DocumentRepository;
import com.dorvonia.modules.archives.service.CollectService;
import com.dorvonia.modules.archives.service.ReDocumentService;
import com.dorvonia.modules.archives.service.SysChunkService;
import com.dorvonia.modules.archives.service.SysFileListService;
import com.dorvonia.modules.archives.service.dto.BatchToFileDTO;
import com.dorvonia.modules.archives.service.dto.DocumentToCategoryDTO;
import com.dorvonia.modules.archives.service.dto.MergeToFileDTO;
import com.dorvonia.modules.archives.service.dto.ReDocumentDTO;
import com.dorvonia.modules.archives.utils.ArchivesSummaryUtils;
import com.dorvonia.modules.archives.utils.FourFileUtils;
import com.dorvonia.utils.ApiResponse;
import com.dorvonia.utils.FileCopyUtil;
import com.dorvonia.utils.NanoIdUtils;
import com.dorvonia.utils.PageUtil;
import com.dorvonia.utils.SecurityUtils;
import com.dorvonia.utils.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import org.apache.commons.codec.binary.Base64;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class ReDocumentServiceImpl implements ReDocumentService {

    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

    private final CollectService collectService;

    private final DocumentRepository documentRepository;

    private final DocumentDictionaryRepository documentDictionaryRepository;

    private final ArchivesDictionaryRepository archivesDictionaryRepository;

    private final ArchivesSummaryRepository archivesSummaryRepository;

    private final ArchivesSummaryFileRepository archivesSummaryFileRepository;

    private final ArchivesOperateLogRepository archivesOperateLogRepository;

    private final SysFileListService sysFileListService;

    private final SysChunkService sysChunkService;

    @PersistenceContext
    EntityManager entityManager;

    /**
     * 切片文件上传的路径
     */
    @Value("${file.windows.flat}")
    private String chunkPath;


    /**
     * 文件访问路径
     */
    @Value("${accessFile.location}")
    private String location;

    /**
     * 文件所在的盘符+文件路径
     */
    @Value("${file.windows.path}")
    private String prefixPath;

    /**
     * Finds the document by id, then its single-record child via findSingleByPid, and returns that
     * child's display dictionary. findById(...).get() throws NoSuchElementException for an unknown
     * id, so no empty result is ever returned for that case.
     */
    @Override
    public Object initDocumentsViewTable(String documentId) {
        //先查询门类信息
        Document document = documentRepository.findById(documentId).get();
        //先查询门类信息
        Document singleDocument = documentRepository.findSingleByPid(document.getId());

        // findDisPlay is keyed by the child document's id, not by the id passed in, so the display
        // fields belong to the single-record table.
        List<DocumentDictionary> queryShow = documentDictionaryRepository.findDisPlay(singleDocument.getId());
        return queryShow;
    }

    /**
     * Reports whether another row of the single-record table already holds value in fieldName:
     * true means duplicate, false means free or not checkable. archivesId is the row being edited;
     * pass null when adding a new row.
     */
    @Override
    public Object doeditIsRepeat(String documentId, String archivesId, String fieldName, String value) {
        //先查询门类信息
        Document document = documentRepository.findById(documentId).get();
        //先查询门类信息
        Document singleDocument = documentRepository.findSingleByPid(document.getId());
        //字段名只能是门类字典中配置的字段
        List<String> fieldNames = documentDictionaryRepository.findAllByDocumentIdOrderByIsSequenceAsc(singleDocument.getId()).stream().map(DocumentDictionary::getFieldName).collect(Collectors.toList());
        // fieldName is pasted into the SQL text below, so only names listed in the single
        // document's dictionary get through; any other name returns false, which callers receive
        // the same way as "no duplicate".
        if (!fieldNames.contains(fieldName)) {
            return false;
        }
        // The value is bound as :value, while the table and column come from configuration. Unlike
        // the check inside editDocument, this query has no is_delete_time filter, so soft-deleted
        // rows also count as matches.
        String thissql = "select id," + fieldName + " from " + singleDocument.getEnName() + " where " + fieldName + " = :value";
        // Rows come back as [id, fieldValue], which is why objs[0] is compared with archivesId and
        // objs[1] with the value.
        List<Object[]> list = entityManager.createNativeQuery(thissql).setParameter("value", value).getResultList();
        //如果当前查询到的数据大于0 则判断是否有重复
        if (list.size() != 0) {
            //检查是否存在相同的数据
            for (Object[] objs : list) {
                //第一判断是不是有相同的值
                if (("" + value).equals("" + objs[1])) {
                    //第二 判断如果不是修改判断和其他数据重复 如果是修改数据 则
                    if (archivesId == null || !archivesId.equals(objs[0])) {
                        //如果存在相同的值 并且不包含当前修改的这条数据则是数据重复了
                        return true;
                    }
                }
            }
        }
        // Reached when nothing matches or the only matches are the edited row itself; for example,
        // archivesId "A" with a single match whose id is "A" yields false.
        return false;
    }

    /**
     * 预归档初始化档案表
     *
     * @param documentId
     * @param search            查询条件
     * @param fondsAffiliation  所属卷宗
     * @param page
     * @return
     */
    @Override
    public Object initPreDocument(String documentId, String search, Integer fondsAffiliation, Pageable page) {

        //查询归档门类
        Optional<Document> optional = documentRepository.findById(documentId);
        // An unknown document id returns a fixed message String instead of the JSONObject page, so
        // callers get a different type in that case.
        if (!optional.isPresent()) {
            return "\u672a\u67e5\u8be2\u5230\u5230\u95e8\u7c7b\u4fe1\u606f\uff01";
        }
        Document pdocument = optional.get();
        //先查询单据信息
        Document singleDocument = documentRepository.findSingleByPid(pdocument.getId());
        //查询要显示的字段
        List<String> queryFields = documentDictionaryRepository.findDisPlayField(singleDocument.getId());
        // id is inserted first so column 0 of every row is the primary key; the maps built below
        // pair names with columns by this same index, so the list order must not change after this
        // point.
        queryFields.add(0, "id");
        String queryField = queryFields.stream().map(String::valueOf).collect(Collectors.joining(","));
        String queryTable = singleDocument.getEnName();
        String quertOrder = "";
        //拼接排序
        Sort sort = page.getSort();
        // Spring's Sort.Order prints as "property: DIRECTION", so splitting on ':' gives the
        // column and the direction; for example, "create_time: DESC" becomes "create_time DESC,".
        Object[] objects = sort.get().toArray();
        for (Object obj : objects) {
            String[] splits = obj.toString().split(":");
            // Orders whose property is not letters, digits, underscore or dot, or whose direction
            // is not ASC or DESC, are dropped without error. An order flagged ignore-case prints
            // extra text after the direction, fails the pattern and is dropped as well.
            if (splits.length != 2 || !splits[0].trim().matches("[A-Za-z0-9_.]+") || !splits[1].trim().matches("(?i)ASC|DESC")) {
                continue;
            }
            quertOrder += splits[0].trim() + " " + splits[1].trim() + ",";
        }

        // Strips the trailing comma; with no accepted orders the clause stays empty and database
        // order applies.
        if (quertOrder.length() > 0) {
            quertOrder = " order by " + quertOrder.substring(0, quertOrder.length() - 1);
        }

        //添加查询字段
        String additional = " t where is_delete_time is null and is_quote = 2 ";
        //判断卷宗是否存在
        additional = fondsAffiliation == null ? additional : additional + " and fonds_affiliation = " + fondsAffiliation;
        //判断是否有查询输入框
        additional = StringUtils.isEmpty(search) ? additional : additional + " and maintitle like :search";

        //先查询总体条数
        Query countQuery = entityManager.createNativeQuery("select count(1) from " + queryTable + additional + quertOrder);
        // The search text is wrapped in % wildcards for the LIKE on maintitle. The count query and
        // the list query each bind it, because they are separate Query objects.
        if (!StringUtils.isEmpty(search)) {
            countQuery.setParameter("search", "%" + search + "%");
        }
        // A single-column native query yields plain values rather than arrays, so the first
        // element is kept as Object and passed on unchanged as the total row count.
        List<Object[]> countList = countQuery.getResultList();
        //获取到条数
        Object count = countList.get(0);

        // Pageable page numbers start at zero, so the offset computed below is pageNumber *
        // pageSize.
        Integer pageNumber = page.getPageNumber();
        Integer pageSize = page.getPageSize();
        String appendLimit = " ";
        // Builds MySQL-style "limit offset,count"; page 2 with size 10 gives " limit 20,10". A
        // page size of 0 leaves the query unlimited.
        if (pageSize != 0 && null != pageSize) {
            appendLimit = " limit " + pageNumber * pageSize + "," + pageSize;
        }
        // The filtered and ordered select is wrapped in an outer select so the limit applies to
        // the finished list; the outer alias t is separate from the inner table alias t.
        Query listQuery = entityManager.createNativeQuery("select * from (select " + queryField + " from " + queryTable + additional + quertOrder + ") t " + appendLimit);
        if (!StringUtils.isEmpty(search)) {
            listQuery.setParameter("search", "%" + search + "%");
        }
        List<Object[]> list = listQuery.getResultList();

        List<Map> returnlist = new ArrayList<>();
        // Each row becomes a map from field name to value, with SQL nulls turned into empty
        // strings for display.
        for (Object[] objs : list) {
            Map map = new HashMap<>();
            for (int i = 0; i < queryFields.size(); i++) {
                map.put(queryFields.get(i), objs[i] == null ? "" : objs[i]);
            }
            returnlist.add(map);
        }
        JSONObject object = new JSONObject();
        // The row maps and the total from the count query are wrapped by PageUtil.toPage under the
        // key "list".
        object.put("list", PageUtil.toPage(returnlist, count));
        return object;
    }

    /**
     * Prepares an add or edit form: it always returns all, input and file-display dictionaries.
     * When archivesId is given, it also returns the record's current input values as "echo" and
     * one file row's values as "fileecho".
     */
    @Override
    public Object doedit(String documentId, String archivesId) {

        //先查询门类信息
        Document document = documentRepository.findById(documentId).get();
        //先查询门类信息
        Document singleDocument = documentRepository.findSingleByPid(document.getId());
        //先查询门类信息
        Document fileDocument = documentRepository.findFileByPid(document.getId());
        JSONObject json = new JSONObject();

        //先查询单据信息
        List<DocumentDictionary> allFiled = documentDictionaryRepository.findAllByDocumentIdOrderByIsSequenceAsc(singleDocument.getId());
        //先查询单据信息
        List<DocumentDictionary> showFiled = documentDictionaryRepository.findAllByDocumentIdAndIsTypeAndIsInputOrderByIsSequenceAsc(singleDocument.getId(), 2, true);
        //先查询文件信息
        List<DocumentDictionary> fileFiled = documentDictionaryRepository.findAllByDocumentIdAndIsType(fileDocument.getId(), 3);
        // Without an archivesId only the three dictionary lists are returned, which serves an
        // empty add form.
        if (!StringUtils.isEmpty(archivesId)) {
            //查询要显示的字段
            List<String> queryFields = new ArrayList<>();
            for (DocumentDictionary documentDictionary : showFiled) {
                queryFields.add(documentDictionary.getFieldName());
            }
            String queryField = queryFields.stream().map(String::valueOf).collect(Collectors.joining(","));
            String queryTable = singleDocument.getEnName();

            // The select list is built from showFiled in sequence order, so doeditEntity[i]
            // belongs to queryFields.get(i).
            List<Object[]> list = entityManager.createNativeQuery("select " + queryField + " from " + queryTable + " where id = :archivesId").setParameter("archivesId", archivesId).getResultList();
            // A missing row leaves out the "echo" key entirely rather than sending empty values.
            Object[] doeditEntity = list.size() > 0 ? list.get(0) : null;
            //如果数据不为空
            if (null != doeditEntity) {
                JSONObject echo = new JSONObject();
                for (int i = 0; i < queryFields.size(); i++) {
                    echo.put(queryFields.get(i), doeditEntity[i]);

                }
                json.put("echo", echo);
            }
            List<String> queryFileFields = new ArrayList<>();
            for (DocumentDictionary documentDictionary : fileFiled) {
                queryFileFields.add(documentDictionary.getFieldName());
            }
            String queryFileField = queryFileFields.stream().map(String::valueOf).collect(Collectors.joining(","));
            String queryFileTable = fileDocument.getEnName();

            // File rows are matched by archive_id, the link from the file table to the
            // single-record table.
            List<Object[]> filelist = entityManager.createNativeQuery("select " + queryFileField + " from " + queryFileTable + " where archive_id = :archivesId").setParameter("archivesId", archivesId).getResultList();
            // Only the first file row returned is echoed, even when the archive has several files.
            Object[] doeditFileEntity = filelist.size() > 0 ? filelist.get(0) : null;
            //如果数据不为空
            if (null != doeditFileEntity) {
                JSONObject fileecho = new JSONObject();
                for (int i = 0; i < queryFileFields.size(); i++) {
                    fileecho.put(queryFileFields.get(i), doeditFileEntity[i]);
                }
                json.put("fileecho", fileecho);
            }
        }
        // The dictionaries are added last so they appear in both the add and the edit response.
        json.put("allFiled", allFiled);
        json.put("showFiled", showFiled);
        json.put("fileFiled", fileFiled);
        return json;
    }

    /**
     * Inserts a new single-record row when dto.getId() is empty and updates that row otherwise. It
     * then writes one file-table row per entry of fileJsonString. Required and duplicate checks
     * run before any SQL is executed, so an error response leaves the database unchanged.
     */
    @Override
    @Transactional
    public ApiResponse<Object> editDocument(ReDocumentDTO dto) {
        // The current username becomes create_by on inserts.
        String username = SecurityUtils.getCurrentUsername();

        //转换字段或的值
        JSONObject json = JSONObject.parseObject(dto.getJsonString());
        // A missing file JSON parses to null; substituting an empty array lets the file loop below
        // run zero times.
        JSONArray filejsons = JSONArray.parseArray(dto.getFileJsonString());
        if (filejsons == null) {
            filejsons = new JSONArray();
        }
        //先查询门类信息
        Document document = documentRepository.findById(dto.getDocumentId()).get();
        //先查询门类信息
        Document singleDocument = documentRepository.findSingleByPid(document.getId());
        //先查询门类信息
        Document fileDocument = documentRepository.findFileByPid(document.getId());

        //先查询单据信息
        List<DocumentDictionary> showFiled = documentDictionaryRepository.findAllByDocumentIdAndIsTypeAndIsInputOrderByIsSequenceAsc(singleDocument.getId(), 2, true);

        List<String> filedNameList = new ArrayList<>();

        Map<String, Object> insertParams = new HashMap<>();
        Map<String, Object> updateParams = new HashMap<>();
        // Fixed leading columns; their values in insertValue must appear in exactly this order.
        String insertFiled = "category_id,category_name,is_quote,create_by,fonds_affiliation,";
        // Category id and name are written as quoted literals from configuration, is_quote starts
        // at 2, and fonds_affiliation is either bound as a parameter or written as SQL null.
        String insertValue = "'" + singleDocument.getId() + "','" + singleDocument.getCnName() + "',2,'" + username + "'," + (dto.getFondsAffiliation() == null ? "null" : bindParameter(insertParams, dto.getFondsAffiliation())) + ",";
        String updateValue = "";
        for (DocumentDictionary documentDictionary : showFiled) {
            filedNameList.add(documentDictionary.getFieldName());
            // A required field that is missing, the text "null" or an empty string returns error
            // 50001 naming the field. Because no statement has run yet, nothing is stored.
            if (null != documentDictionary.getIsRequired() && documentDictionary.getIsRequired() && (null == json.get(documentDictionary.getFieldName()) || "null".equals(json.get(documentDictionary.getFieldName())) || "".equals(json.get(documentDictionary.getFieldName())))) {
                return ApiResponse.error(50001, documentDictionary.getFieldName() + "\u4e0d\u53ef\u4e3a\u7a7a\uff01");
            }
            // Duplicate check for fields flagged isRepeat. Soft-deleted rows are skipped, values
            // are compared as strings, and the row being edited (dto.getId()) is not counted as a
            // duplicate.
            if (null != documentDictionary.getIsRepeat() && documentDictionary.getIsRepeat() && null != json.get(documentDictionary.getFieldName()) && !"".equals(json.get(documentDictionary.getFieldName())) && !"null".equals(json.get(documentDictionary.getFieldName()))) {
                String thissql = "select id," + documentDictionary.getFieldName() + " from " + singleDocument.getEnName() + " where " + documentDictionary.getFieldName() + " = :value and is_delete_time is null ";
                List<Object[]> list = entityManager.createNativeQuery(thissql).setParameter("value", "" + json.get(documentDictionary.getFieldName())).getResultList();
                //如果当前查询到的数据大于0 则判断是否有重复
                if (list.size() != 0) {
                    //检查是否存在相同的数据
                    for (Object[] objs : list) {
                        //第一判断是不是有相同的值
                        if (("" + json.get(documentDictionary.getFieldName())).equals("" + objs[1])) {
                            //第二 判断如果不是修改判断和其他数据重复 如果是修改数据 则
                            if (dto.getId() == null || !dto.getId().equals(objs[0])) {
                                //如果存在相同的值 并且不包含当前修改的这条数据则是数据重复了
                                return ApiResponse.error(50002, documentDictionary.getFieldCnName() + "\u4e0d\u53ef\u91cd\u590d");
                            }
                        }
                    }
                }
            }

            // The same value feeds either the insert list or the update SET clause, depending on
            // whether an id was supplied.
            Object fieldValue = json.get(documentDictionary.getFieldName());
            if (StringUtils.isEmpty(dto.getId())) {
                insertFiled += documentDictionary.getFieldName() + ",";
                // For data type 1, any non-null value other than the text "null" is bound as a
                // string, so "" stays "". Other types turn "" or "null" into SQL null and bind the
                // raw JSON object. For example, 12 binds "12" for type 1 but Integer 12 otherwise.
                insertValue += documentDictionary.getIsDataType() == 1 ? (null != fieldValue && !"null".equals("" + fieldValue) ? bindParameter(insertParams, "" + fieldValue) + "," : "" + "null,") : ((StringUtils.isEmpty("" + fieldValue) || "null".equals("" + fieldValue)) ? "" + "null," : bindParameter(insertParams, fieldValue) + ",");
            } else {
                // When thisValue is null, string concatenation writes the text null, giving
                // "field=null" in the SET clause, which clears the column.
                String thisValue = documentDictionary.getIsDataType() == 1 ? (null != fieldValue && !"null".equals("" + fieldValue) ? bindParameter(updateParams, "" + fieldValue) : null) : (StringUtils.isEmpty("" + fieldValue) || "null".equals("" + fieldValue) ? null : bindParameter(updateParams, fieldValue));
                updateValue += documentDictionary.getFieldName() + "=" + thisValue + ",";
            }
        }

        // Trailing commas are removed; insertFiled and insertValue are never empty because of
        // their fixed prefixes.
        insertFiled = insertFiled.length() == 0 ? "" : insertFiled.substring(0, insertFiled.length() - 1);
        insertValue = insertValue.length() == 0 ? "" : insertValue.substring(0, insertValue.length() - 1);
        updateValue = updateValue.length() == 0 ? "" : updateValue.substring(0, updateValue.length() - 1);

        // id and create_time are placed in front, matching the two literals added to insertValue
        // below.
        insertFiled = "id,create_time," + insertFiled;

        // A new id is generated even for updates, but it is only used when inserting.
        String insertId = NanoIdUtils.randomNanoId();
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        insertValue = "'" + insertId + "','" + now + "'," + insertValue;

        // Placeholders are numbered in binding order; an update of two fields reads
        // "title=:p0,year=:p1 where id = :p2", with the id bound last into the same map.
        String sql = StringUtils.isEmpty(dto.getId()) ? ("insert into " + singleDocument.getEnName() + "(" + insertFiled + ") values (" + insertValue + ")") : "update " + singleDocument.getEnName() + " set " + updateValue + " where id = " + bindParameter(updateParams, dto.getId());
        // The parameter map passed must be the one the chosen statement was built with, or
        // placeholder names would not match.
        int result = setParameters(entityManager.createNativeQuery(sql), StringUtils.isEmpty(dto.getId()) ? insertParams : updateParams).executeUpdate();

        // File rows link to the new id on insert or to the edited id on update.
        String queryFileArchiveId = StringUtils.isEmpty(dto.getId()) ? insertId : dto.getId();
        //更新或新增文件表信息（一个数组里包含了多个表）
        String queryFileSql = "select id from " + fileDocument.getEnName() + " where archive_id = :archiveId limit 0,1";
        // Looks for any existing file row of this archive; the answer decides, for every entry in
        // the file array, whether it is an update or an insert.
        List<Object[]> fileIdList = entityManager.createNativeQuery(queryFileSql).setParameter("archiveId", queryFileArchiveId).getResultList();
        //插入文件信息至数据库
        try {
            for (int i = 0; i < filejsons.size(); i++) {
                JSONObject filejson = (JSONObject) filejsons.get(i);
                Map<String, Object> fileParams = new HashMap<>();
                // The keys are copied into a mutable set and three computed columns are added, so
                // insert statements always carry digest and key columns even when the client did
                // not send them.
                Set<String> keys = new HashSet(filejson.keySet());
                keys.add("digital_summary");
                keys.add("public_key");
                keys.add("private_key");
                // 创建密钥对
                KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance("RSA");
                keyPairGenerator.initialize(2048);
                KeyPair keyPair = keyPairGenerator.generateKeyPair();
                String publicKey = Base64.encodeBase64String(keyPair.getPublic().getEncoded());
                String privateKey = Base64.encodeBase64String(keyPair.getPrivate().getEncoded());
                if (keys.size() != 0) {
                    // Update branch: the statement targets archive_id, so every file row of the
                    // archive receives this entry's values.
                    if (fileIdList.size() != 0 && null != fileIdList.get(0)) {
                        String updateFileValue = "";
                        for (String key : keys) {
                            // Only keys actually present in the entry are written; id is never
                            // updated, and the three computed keys are skipped unless the client
                            // sent them.
                            if (!"id".equals(key) && filejson.containsKey(key)) {
                                updateFileValue += (filejson.get(key) == null ? key + "=null," : key + "=" + bindParameter(fileParams, "" + filejson.get(key)) + ",");
                            }
                        }
                        updateFileValue = updateFileValue.length() == 0 ? "" : updateFileValue.substring(0, updateFileValue.length() - 1);

                        // The archive id is bound last, after the SET values, in the same
                        // parameter map.
                        String fileUpdateSql = "update " + fileDocument.getEnName() + " set " + updateFileValue + " where archive_id = " + bindParameter(fileParams, "" + dto.getId());
                        setParameters(entityManager.createNativeQuery(fileUpdateSql), fileParams).executeUpdate();
                    } else {
                        String insertFileField = "";
                        String insertFileValue = "";
                        // HashSet order is unspecified, but each column and its value are appended
                        // in the same iteration, so the two lists stay aligned.
                        for (String key : keys) {
                            insertFileField += key + ",";
                            if ("id".equals(key)) {
                                insertFileValue += "'" + NanoIdUtils.randomNanoId() + "',";
                            } else if ("archive_id".equals(key)) {
                                insertFileValue += bindParameter(fileParams, queryFileArchiveId) + ",";
                            } else if ("is_quote".equals(key)) {
                                insertFileValue += "2,";
                            } else if ("digital_summary".equals(key)) {
                                // The digest is computed by FourFileUtils over the file found
                                // under location + file_path; an empty result is stored as SQL
                                // null.
                                String digitalSummary = FourFileUtils.getDigitalSummary(new File(location + filejson.getString("file_path")));
                                insertFileValue += StringUtils.isEmpty(digitalSummary) ? "null," : "'" + digitalSummary + "',";
                            } else if ("public_key".equals(key)) {
                                insertFileValue += StringUtils.isEmpty(publicKey) ? "null," : "'" + publicKey + "',";
                            } else if ("private_key".equals(key)) {
                                insertFileValue += StringUtils.isEmpty(privateKey) ? "null," : "'" + privateKey + "',";
                            } else if ("last_modified".equals(key)) {
                                // last_modified uses prefixPath rather than location as its base,
                                // and it is written only if the client sent that key; java.io.File
                                // returns 0 when the file does not exist.
                                File file = new File(prefixPath + filejson.get("file_path"));
                                insertFileValue += "'" + file.lastModified() + "',";
                            } else {
                                insertFileValue += filejson.get(key) == null ? "" + "null," : bindParameter(fileParams, "" + filejson.get(key)) + ",";
                            }
                        }
                        insertFileField = insertFileField.length() == 0 ? "" : insertFileField.substring(0, insertFileField.length() - 1);
                        insertFileValue = insertFileValue.length() == 0 ? "" : insertFileValue.substring(0, insertFileValue.length() - 1);
                        String fileInsertSql = "insert into " + fileDocument.getEnName() + " (" + insertFileField + ") values (" + insertFileValue + ")";
                        setParameters(entityManager.createNativeQuery(fileInsertSql), fileParams).executeUpdate();
                    }
                }
            }
        } catch (Exception e) {
            // Checked exceptions such as a missing RSA algorithm are wrapped, so Spring rolls back
            // the whole transaction, including the main row written above.
            throw new RuntimeException(e);
        }
        // The count reports only the main insert or update, not the file rows.
        return ApiResponse.success("\u6210\u529f\u66f4\u65b0" + result + "\u6761\u6570\u636e\u3002");
    }

    /**
     * 根据门类名ye及ID
     *
     * @param dto
     * @return
     */
    @Override
    @Transactional
    public Object delete(ReDocumentDTO dto) {

        // Soft delete: the rows remain but receive a deletion time and user, which the listing and
        // duplicate queries exclude.
        List<String> ids = dto.getIds();
        //先查询门类信息
        Document document = documentRepository.findById(dto.getDocumentId()).get();
        //先查询门类信息
        Document singleDocument = documentRepository.findSingleByPid(document.getId());

        String queryTable = singleDocument.getEnName();
        // Timestamp text with second precision, bound as a parameter below.
        String delTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        if (ids.isEmpty()) {
            return 0;
        }
        // The whole id list binds to one IN parameter; an empty list has already returned 0, since
        // "in ()" is not valid SQL. delMan is concatenated with "", so a null user is stored as
        // the text "null".
        String sql = "update " + queryTable + " set is_delete_time = :delTime,is_delete_man = :delMan where id in (:ids)";
        int result = entityManager.createNativeQuery(sql)
                .setParameter("delTime", delTime)
                .setParameter("delMan", "" + dto.getDelMan())
                .setParameter("ids", ids.stream().map(String::valueOf).collect(Collectors.toList()))
                .executeUpdate();
        // Number of rows marked, which may be lower than ids.size() for unknown ids.
        return result;
    }

    /**
     * Returns a three-element list for export: the joined field names, the joined display names,
     * and the row maps. It returns null when no display fields are configured.
     */
    @Override
    public List downloadReDocuments(String documentId, List<String> ids) {
        List<Object> reList = new ArrayList<>();
        //先查询门类信息
        Document document = documentRepository.findById(documentId).get();
        //先查询门类信息
        Document singleDocument = documentRepository.findSingleByPid(document.getId());
        //查询要显示的字段
        List<DocumentDictionary> query = documentDictionaryRepository.findDisPlay(singleDocument.getId());
        List<String> queryShow = new ArrayList<>();
        List<String> queryCnShow = new ArrayList<>();
        // An empty display dictionary stops here, before any SQL is built.
        if (null == query || query.size() == 0) {
            return null;
        }
        for (DocumentDictionary dd : query) {
            queryShow.add(dd.getFieldName());
            queryCnShow.add(dd.getFieldCnName());
        }
        //如果有排序则排序
        String orderSQL = "select field_name,display_order_by from document_dictionary where is_display = 1 and document_id = (select d.id from sys_document d where d.pid = :documentId and en_name like 'document_single_%') and queue is not null order by queue asc";
        String order = "";
        List<Object[]> orderList = entityManager.createNativeQuery(orderSQL).setParameter("documentId", documentId).getResultList();
        for (Object[] objects : orderList) {
            // Each dictionary row contributes "field_name display_order_by"; for example, "year
            // desc" and "title asc" become " order by year desc,title asc".
            order += (objects[0] + " " + objects[1]) + ",";
        }
        if (!StringUtils.isEmpty(order)) {
            order = " order by " + order.substring(0, order.length() - 1);
        }
        // The name and display-name strings are joined in the same order, so column headers and
        // values line up in the export.
        String queryFileField = queryShow.stream().map(String::valueOf).collect(Collectors.joining(","));
        String queryCnFileField = queryCnShow.stream().map(String::valueOf).collect(Collectors.joining(","));

        // The ids bind as a collection to the IN parameter; the row order follows the configured
        // sort rather than the order of ids.
        List<String> queryids = ids.stream().map(String::valueOf).collect(Collectors.toList());
        String sql = "select " + queryFileField + " from " + singleDocument.getEnName() + " where id in (:ids)" + order;
        List<Object[]> list = entityManager.createNativeQuery(sql).setParameter("ids", queryids).getResultList();
        List<Map> returnlist = new ArrayList<>();
        for (Object[] objs : list) {
            Map map = new HashMap<>();
            for (int i = 0; i < queryShow.size(); i++) {
                map.put(queryShow.get(i), objs[i] == null ? "" : objs[i]);
            }
            returnlist.add(map);
        }
        // Position matters to the caller: index 0 holds the field names, index 1 the display
        // names, index 2 the rows.
        reList.add(queryFileField);
        reList.add(queryCnFileField);
        reList.add(returnlist);
        return reList;
    }

    /**
     * 预归档，转成文件
     *
     * @param dto
     */
    @Override
    @Transactional
    public void batchToFile(BatchToFileDTO dto) {
        // Converts each selected pre-archive record into a new row of the category table, copies
        // its files into category storage, and records summary, summary-file and log entries. The
        // source rows are then marked is_quote = 1. Any failure rolls back every record in the
        // batch.
        String username = SecurityUtils.getCurrentUsername();
        //先查询档案信息
        Document document = documentRepository.findById(dto.getDocumentId()).get();
        //查询pid 即父级门类信息
        Map<String, Object> ycategory = documentRepository.getCategoryByCategoryId(dto.getCategoryId());
        // The level-3 child of the chosen category gives the target table (en_name) and the
        // category_id written on each new row.
        Map<String, Object> category = documentRepository.getCategoryByPidAndCategoryLevel(dto.getCategoryId(), 3);

        //查询一条文件的流程配置
        Map<String, Object> fileCategory = documentRepository.getCategoryByPidAndCategoryLevel(dto.getCategoryId(), 4);

        //查询文件门类的表信息
        String fileTableName = documentRepository.getFileCategoryTableBySameCategoryId(dto.getCategoryId());

        // Ancestor ids come back comma-joined and are appended in that order; "c1,c2" gives the
        // folder "category/c1/c2/".
        String categoryIdAs = collectService.getcategoryAllParentsId(dto.getCategoryId());
        String categoryIds[] = categoryIdAs.split(",");

        //生成相关路径
        String path = "category/";
        for (int i = 0; i < categoryIds.length; i++) {
            path = path + categoryIds[i] + "/";
        }
        //拼接字段文件的字段和值
        String insertKey = "";
        String insertValue = "";
        List<DocumentToCategoryDTO> dtoList = dto.getDtos();
        // fonds_affiliation is added as a get-type 1 mapping; its value is pasted into the select
        // below as an expression, so a numeric value such as 5 is read back as the constant 5 for
        // every row. The DTO's own list is extended.
        DocumentToCategoryDTO addFondsAffiliation = new DocumentToCategoryDTO();
        addFondsAffiliation.setCategoryValue("fonds_affiliation");
        addFondsAffiliation.setDocumentValue(dto.getFondsAffiliation());
        addFondsAffiliation.setGetType(1);
        dtoList.add(addFondsAffiliation);
        Map<String, Object> selectParams = new HashMap<>();
        for (DocumentToCategoryDTO dcDTO : dtoList) {
            // Target column names must be word characters only, because they are pasted into both
            // the column list and the select aliases.
            if (!String.valueOf(dcDTO.getCategoryValue()).matches("\\w+")) {
                throw new IllegalArgumentException("invalid category field");
            }
            insertKey += dcDTO.getCategoryValue() + ",";
            // Get type 1 copies a column from the pre-archive table by name; any other type writes
            // the given constant, bound as a parameter and aliased to the target column, or ''
            // when empty.
            if (dcDTO.getGetType() == 1) {
                if (!String.valueOf(dcDTO.getDocumentValue()).matches("\\w+")) {
                    throw new IllegalArgumentException("invalid document field");
                }
                insertValue += dcDTO.getDocumentValue() + ",";
            } else {
                // A constant such as "2024" becomes ":p0 as year", so the select returns it in the
                // position that matches insertKey.
                insertValue += StringUtils.isEmpty(dcDTO.getDocumentValue()) ? "'' as " + dcDTO.getCategoryValue() + "," : bindParameter(selectParams, dcDTO.getDocumentValue()) + " as " + dcDTO.getCategoryValue() + ",";
            }
        }
        //通过文件表拼接sql
        if (insertKey.length() != 0) {
            insertKey = insertKey.substring(0, insertKey.length() - 1);
            insertValue = insertValue.substring(0, insertValue.length() - 1);
            // These seven columns must line up with the first seven values of insertReality and
            // with the first seven entries of insertValueList.
            insertKey = "id,create_time,category_id,category_name,collect_formal,create_by,archival_category_code," + insertKey;
            // Each archive id is processed in full (insert, summary, mark, file copy) before the
            // next one.
            for (String id : dto.getArchivesIds()) {
                //查询单据中要转入的字段值
                String datesql = "select " + insertValue + " from document_single_" + document.getSuffix() + " where id = :archivesId";
                List<Object[]> list = setParameters(entityManager.createNativeQuery(datesql), selectParams).setParameter("archivesId", id).getResultList();
                // A missing source row makes get(0) throw, which aborts and rolls back the entire
                // batch.
                Object[] objects = list.get(0);
                String insertId = NanoIdUtils.randomNanoId();
                String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
                Map<String, Object> insertParams = new HashMap<>();
                // Values for the seven fixed columns: id, time, category id and name,
                // collect_formal = 1, creator, and the bound category code.
                String insertReality = "'" + insertId + "','" + now + "','" + category.get("id") + "','" + ycategory.get("cn_name") + "',1,'" + username + "'," + bindParameter(insertParams, "" + dto.getArchival_category_code()) + ",";
                // Parallel string list handed to ArchivesSummaryUtils.addSummary; its order must
                // match the column order in insertKey.
                List<String> insertValueList = new ArrayList<>();
                insertValueList.add(insertId);
                insertValueList.add(now);
                insertValueList.add(category.get("id") + "");
                insertValueList.add(ycategory.get("cn_name") + "");
                insertValueList.add("1");
                insertValueList.add(username);
                insertValueList.add(dto.getArchival_category_code());
                // SQL null and the text "null" both become SQL null; other values are bound as
                // strings, whatever type they were selected as.
                for (Object object : objects) {
                    insertReality += object == null || "null".equals(object) ? "" + "null," : bindParameter(insertParams, "" + object) + ",";
                    insertValueList.add((object == null || "null".equals(object)) ? null : object + "");
                }
                insertReality = insertReality.substring(0, insertReality.length() - 1);
                //往文件表里添加数据
                int result = setParameters(entityManager.createNativeQuery("insert into " + category.get("en_name") + "(" + insertKey + ") values (" + insertReality + ")"), insertParams).executeUpdate();
                // Summary and operate-log entries (type 8) are written only if the insert reported
                // a row.
                if (result > 0) {
                    ArchivesSummary archivesSummary = new ArchivesSummary();
                    archivesSummary.setIsFourcheck(0);
                    archivesSummary.setIsEntity(1);
                    archivesSummary.setOpenState(0);
                    archivesSummary.setProcessStatus(1);
                    archivesSummary = ArchivesSummaryUtils.addSummary(insertKey, insertValueList.toArray(new String[insertValueList.size()]), insertId, 1, category, archivesSummary, archivesSummaryRepository);
                    //记录生成成件日志
                    ArchivesOperateLog log = new ArchivesOperateLog();
                    log.setArchivesId(archivesSummary.getArchivesId());
                    log.setOperateType(8);
                    log.setRemarks("\u6279\u91cf\u6210\u4ef6");
                    archivesOperateLogRepository.save(log);
                }
                //单据更新成已归档状态
                String updateDocumentSql = "update document_single_" + document.getSuffix() + " set is_quote = 1 where id = :archivesId";
                entityManager.createNativeQuery(updateDocumentSql).setParameter("archivesId", id).executeUpdate();

                //更新或新增文件表信息（一个数组里包含了多个表）
                //先查询文件信息
                Document fileDocument = documentRepository.findFileByPid(document.getId());
                //先直接查询文件表的字段
                List<DocumentDictionary> fileFiled = documentDictionaryRepository.findAllByDocumentId(fileDocument.getId(), null);
                // filekey lists the target columns, and fileQueryValue is the matching select
                // expression over the source file table.
                String filekey = "";
                String fileQueryValue = "";
                boolean into = false;
                String insertfileId = NanoIdUtils.randomNanoId();
                // file_path, the digest, the keys, last_modified and is_quote are left out here,
                // because the first four are recomputed for the copy and is_quote is not carried
                // over.
                for (DocumentDictionary d : fileFiled) {
                    if (!"is_quote".equals(d.getFieldName()) && !"digital_summary".equals(d.getFieldName()) && !"last_modified".equals(d.getFieldName()) && !"public_key".equals(d.getFieldName()) && !"private_key".equals(d.getFieldName()) && !"file_path".equals(d.getFieldName())) {
                        filekey += d.getFieldName() + ",";
                        //id和archive_id用新值替换
                        if ("id".equals(d.getFieldName())) {
                            // The id column selects the placeholder literal insertfileId, which is
                            // swapped for a fresh id per row further down.
                            fileQueryValue += "'" + insertfileId + "',";
                            into = true;
                        } else if ("archive_id".equals(d.getFieldName())) {
                            fileQueryValue += "'" + insertId + "',";
                        } else {
                            fileQueryValue += d.getFieldName() + ",";
                        }
                    }
                }
                //如果没有找到id字段则新增id等字段
                if (!into) {
                    // When the dictionary has no id column, id, document_id, document_file_id (the
                    // source row's own id), is_analysis = -1 and is_mark = 0 are added.
                    filekey += "id,document_id,document_file_id,is_analysis,is_mark,";
                    fileQueryValue += "'" + insertfileId + "','" + fileDocument.getId() + "',id,-1,0,";
                }
                // Trailing commas are trimmed; at least one column is always present, because id
                // is either found or appended.
                filekey = filekey.substring(0, filekey.length() - 1);
                fileQueryValue = fileQueryValue.substring(0, fileQueryValue.length() - 1);

                //通过单据id查询文件信息
                String fileSql = "select " + fileQueryValue + " from " + fileDocument.getEnName() + " where archive_id = :archiveId";
                // Rows are read by the pre-archive record's id, and each is inserted as one new
                // file row.
                List<Object[]> filelist = entityManager.createNativeQuery(fileSql).setParameter("archiveId", id).getResultList();
                //拼接插入文件表的sql
                for (int n = 0; n < filelist.size(); n++) {
                    // The selected columns line up one-to-one with filekey.
                    Object[] obj = filelist.get(n);
                    // Each copied row receives its own fileId, which is also used as the copied
                    // file's name.
                    String fileValue = "", fileKey = filekey, fileId = NanoIdUtils.randomNanoId();
                    Map<String, Object> fileParams = new HashMap<>();
                    for (int i = 0; i < obj.length; i++) {
                        // A cell equal to insertfileId is the id placeholder and is replaced by
                        // this row's fileId, so rows that shared one literal end up with distinct
                        // ids.
                        fileValue += obj[i] == null ? "" + "null," : (insertfileId.equals(obj[i]) ? "'" + fileId + "'," : bindParameter(fileParams, "" + obj[i]) + ",");
                    }
                    fileValue = fileValue.substring(0, fileValue.length() - 1);
                    // The path and type are re-read for the same archive, and row n here supplies
                    // the file for row n of the first query.
                    String filePathSql = "select file_path,file_type from " + fileDocument.getEnName() + " where archive_id = :archiveId";
                    List<Object[]> filePathlist = entityManager.createNativeQuery(filePathSql).setParameter("archiveId", id).getResultList();
                    // With no path rows the record is inserted without file_path or the computed
                    // columns.
                    if (filePathlist.size() > 0) {
                        String filePath = filePathlist.get(n)[0] + "";
                        String fileType = filePathlist.get(n)[1] + "";

                        //开始复制文件
                        String oldPath = prefixPath + filePath;
                        // New relative path: the category folder, the new id and the stored type,
                        // e.g. "category/c1/c2/AbC.pdf".
                        String newPath = path + fileId + "." + fileType;
                        try {
                            // The copy goes under prefixPath, and the digest and last_modified are
                            // taken from the copy rather than the source.
                            FileCopyUtil.copyFile(oldPath, prefixPath + newPath);
                            File newFile = new File(prefixPath + newPath);
                            // 创建密钥对
                            KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance("RSA");
                            keyPairGenerator.initialize(2048);
                            KeyPair keyPair = keyPairGenerator.generateKeyPair();
                            String publicKey = Base64.encodeBase64String(keyPair.getPublic().getEncoded());
                            String privateKey = Base64.encodeBase64String(keyPair.getPrivate().getEncoded());
                            String digitalSummary = FourFileUtils.getDigitalSummary(newFile);
                            // The five computed columns are appended after the copied ones, with
                            // values in the same order.
                            fileKey += ",file_path,last_modified,digital_summary,public_key,private_key";
                            fileValue += ",'" + newPath + "','" + newFile.lastModified() + "','" + digitalSummary + "','" + publicKey + "','" + privateKey + "'";
                        } catch (Exception e) {
                            throw new RuntimeException(e);
                        }
                    }
                    // Inserted into the category's file table found through the same category id.
                    setParameters(entityManager.createNativeQuery("insert into " + fileTableName + "(" + fileKey + ") values (" + fileValue + ")"), fileParams).executeUpdate();
                }
                //文件表更新为已归档状态
                entityManager.createNativeQuery("update " + fileDocument.getEnName() + " set is_quote = 1 where archive_id = :archiveId").setParameter("archiveId", id).executeUpdate();
                //记录档案文件信息
                String asfileSQL = "select file_type,file_dpi,file_path,file_name,file_size,last_modified,digital_summary,public_key,private_key,id from " + fileTableName + " where archive_id = '" + insertId + "'";
                // Reads back the rows just inserted for the new record; insertId is generated
                // here, so it is concatenated directly into the SQL.
                List<Object[]> asfilelist = entityManager.createNativeQuery(asfileSQL).getResultList();
                for (Object[] obj : asfilelist) {
                    ArchivesSummaryFile asFile = new ArchivesSummaryFile();
                    asFile.setFileId(obj[9] + "");
                    asFile.setArchiveId(insertId);
                    asFile.setFileType((obj[0] == null) ? null : (obj[0] + ""));
                    asFile.setFileDpi((obj[1] == null) ? null : (obj[1] + ""));
                    asFile.setFilePath((obj[2] == null) ? null : (obj[2] + ""));
                    asFile.setFileName((obj[3] == null) ? null : (obj[3] + ""));
                    // file_size must be integer text; a value such as "2048.0" would throw
                    // NumberFormatException and roll back the batch.
                    asFile.setFileSize((obj[4] == null) ? null : (Integer.parseInt(obj[4] + "")));
                    asFile.setLastModified((obj[5] == null) ? null : (obj[5] + ""));
                    asFile.setDigitalSummary((obj[6] == null) ? null : (obj[6] + ""));
                    asFile.setPublicKey((obj[7] == null) ? null : (obj[7] + ""));
                    asFile.setPrivateKey((obj[8] == null) ? null : (obj[8] + ""));
                    // The category id and pid come from the level-4 file category found at the
                    // start.
                    asFile.setCategoryId(fileCategory.get("id") + "");
                    asFile.setCategoryPid(fileCategory.get("pid") + "");
                    asFile.setCreateTime(new Timestamp(System.currentTimeMillis()));
                    asFile.setIsMark(0);
                    asFile.setIsAnalysis(-1);
                    archivesSummaryFileRepository.save(asFile);
                }
                //更新业务表,将选中的业务表（可能1—N，也可能是N-N）的child品均匹配给单元格
                collectService.arrangePatentChild(fileCategory, category, insertId);
            }
        }
    }

    /**
     * 合并成件
     *
     * @param dto
     */
    @Override
    @Transactional
    public ApiResponse<Object> mergeToFile(MergeToFileDTO dto) {
        // Combines several pre-archive records into one new category record built from jsonString.
        // It then copies each source's files under that record and marks the sources referenced,
        // all in one transaction.
        String username = SecurityUtils.getCurrentUsername();
        //先查询档案信息
        Document document = documentRepository.findById(dto.getDocumentId()).get();
        //先查询档案信息
        Document fileDocument = documentRepository.findFileByPid(document.getId());
        //查询pid 即父级门类信息
        Map<String, Object> category = documentRepository.getCategoryByCategoryId(dto.getCategoryId());
        //生成相关路径
        String categoryIdAs = collectService.getcategoryAllParentsId(dto.getCategoryId());
        String categoryIds[] = categoryIdAs.split(",");
        //生成相关路径
        String path = "category/";
        for (int i = 0; i < categoryIds.length; i++) {
            path = path + categoryIds[i] + "/";
        }
        // The target tables are named "single_" and "file_" plus the category suffix, and their
        // category ids are looked up by table name.
        String singleTable = "single_" + category.get("suffix");
        //通过单据名称 查找文件夹名称 并查询对应的信息
        String singleCategoryId = documentRepository.findCategoryIdByTableName(singleTable);
        Map<String, Object> singleCategory = documentRepository.getCategoryByCategoryId(singleCategoryId);

        //通过单据名称 查找文件名称 并查询对应的信息
        String fileTable = "file_" + category.get("suffix");
        // fileCategory supplies the id and pid stored on each summary-file entry.
        String fileCategoryId = documentRepository.findCategoryIdByTableName(fileTable);
        //查询文件门类的表信息
        String fileTableName = documentRepository.getFileCategoryTableBySameCategoryId(dto.getCategoryId());
        Map<String, Object> fileCategory = documentRepository.getCategoryByCategoryId(fileCategoryId);

        List<String> filedNameList = new ArrayList<>();
        Map<String, Object> insertParams = new HashMap<>();

        //拼接添加档案的sql语句
        String insertFiled = "category_id,category_name,collect_formal,create_by,";
        // Fixed values for category_id, category_name, collect_formal = 1 and create_by, in the
        // order of insertFiled.
        String insertValue = "'" + singleCategoryId + "','" + category.get("cn_name") + "',1,'" + username + "',";
        //生成档案汇总信息用
        List<String> insertValueList = new ArrayList<>();
        // Mirror of those values for addSummary; id and time are added to the front later.
        insertValueList.add(singleCategoryId);
        insertValueList.add(category.get("cn_name") + "");
        insertValueList.add("1");
        insertValueList.add(username);
        // Parsed form values, extended below with values taken from the DTO.
        JSONObject json = JSONObject.parseObject(dto.getJsonString());

        //单独添加门类代码和所属卷宗
        json.put("fonds_affiliation", dto.getFondsAffiliation());
        // Both values are placed in the JSON so the dictionary loop picks them up;
        // fonds_affiliation is always written through the extra entry added below.
        json.put("archival_category_code", dto.getArchival_category_code());

        //判断档号重复
        String archivesNo = json.get("archive_no") + "";
        //档案号如果不为空才查询重复
        if (!"null".equals(archivesNo) && !StringUtils.isEmpty(archivesNo)) {
            //判断档号
            Integer count = archivesSummaryRepository.isRepeatAllByArchivesNo(null, archivesNo);
            //判断档号是否重复
            if (count > 0) {
                // A duplicate archive number across summaries returns 500 before any insert.
                return ApiResponse.error(500, "\u5408\u5e76\u6210\u4ef6\u5931\u8d25\uff0c\u6863\u53f7\u5df2\u5b58\u5728\u3002");
            }
        }

        //根据档案信息查询档案信息
        List<ArchivesDictionary> showFiled = archivesDictionaryRepository.findAllByCategoryIdAndIsTypeAndIsInputOrderByIsSequenceAsc(singleCategory.get("id") + "", 2, true);
        // is_entity and fonds_affiliation are appended as data-type-2 entries so they are written
        // even though they are not in the configured dictionary.
        ArchivesDictionary isEntity = new ArchivesDictionary();
        isEntity.setFieldName("is_entity");
        isEntity.setIsDataType(2);
        showFiled.add(isEntity);
        ArchivesDictionary addFondsAffiliation = new ArchivesDictionary();
        addFondsAffiliation.setFieldName("fonds_affiliation");
        addFondsAffiliation.setIsDataType(2);
        showFiled.add(addFondsAffiliation);
        for (ArchivesDictionary archivesDictionary : showFiled) {
            filedNameList.add(archivesDictionary.getFieldName());
            // Unlike editDocument, a missing required value is filled with a single space instead
            // of returning an error.
            if (null != archivesDictionary.getIsRequired() && archivesDictionary.getIsRequired() && (null == json.get(archivesDictionary.getFieldName()) || "null".equals(json.get(archivesDictionary.getFieldName())) || "".equals(json.get(archivesDictionary.getFieldName())))) {
                json.put(archivesDictionary.getFieldName(), " ");
            }
            // Every matching row counts as a duplicate, including soft-deleted ones, because the
            // new record has no id yet to exclude.
            if (null != archivesDictionary.getIsRepeat() && archivesDictionary.getIsRepeat() && null != json.get(archivesDictionary.getFieldName()) && !"".equals(json.get(archivesDictionary.getFieldName())) && !"null".equals(json.get(archivesDictionary.getFieldName()))) {
                String thissql = "select id," + archivesDictionary.getFieldName() + ",is_delete_time from " + singleTable + " where " + archivesDictionary.getFieldName() + " = :value ";
                List<Object[]> list = entityManager.createNativeQuery(thissql).setParameter("value", "" + json.get(archivesDictionary.getFieldName())).getResultList();
                //如果当前查询到的数据大于0 则判断是否有重复
                if (list.size() != 0) {
                    //检查是否存在相同的数据
                    for (Object[] objs : list) {
                        //第一判断是不是有相同的值
                        if (("" + json.get(archivesDictionary.getFieldName())).equals("" + objs[1])) {
                            //如果存在相同的值 并且不包含当前修改的这条数据则是数据重复了
                            return ApiResponse.error(50002, archivesDictionary.getFieldCnName() + "\u4e0d\u53ef\u91cd\u590d");
                        }
                    }
                }
            }

            // Each field adds one column, one value and one list entry, so all three stay aligned.
            insertFiled += archivesDictionary.getFieldName() + ",";
            Object fieldValue = json.get(archivesDictionary.getFieldName());
            // Same value rule as editDocument: data type 1 binds the string form, other types bind
            // the raw value, and empty text or "null" becomes SQL null.
            insertValue += archivesDictionary.getIsDataType() == 1 ? (null != fieldValue && !"null".equals("" + fieldValue) ? bindParameter(insertParams, "" + fieldValue) + "," : "" + "null,") : ((StringUtils.isEmpty("" + fieldValue) || "null".equals("" + fieldValue)) ? "" + "null," : bindParameter(insertParams, fieldValue) + ",");
            // The summary list stores the string form, or null for a missing value or the text
            // "null".
            insertValueList.add((null != json.get(archivesDictionary.getFieldName()) && !"null".equals("" + json.get(archivesDictionary.getFieldName())) ? "" + json.get(archivesDictionary.getFieldName()) : null));
        }

        //插入主表

        //如果不是空则裁掉分割的逗号
        insertFiled = insertFiled.length() == 0 ? "" : insertFiled.substring(0, insertFiled.length() - 1);
        insertValue = insertValue.length() == 0 ? "" : insertValue.substring(0, insertValue.length() - 1);

        // One new id and timestamp for the merged record.
        String insertId = NanoIdUtils.randomNanoId();
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        insertFiled = "id,create_time," + insertFiled;
        insertValue = "'" + insertId + "','" + now + "'," + insertValue;
        // Adding at index 0 twice gives [id, now, categoryId, name, ...], matching
        // "id,create_time,category_id,...".
        insertValueList.add(0, now);
        insertValueList.add(0, insertId);
        // Inserted directly into the single_<suffix> table, not a document_single_ table.
        String sql = "insert into " + singleTable + " (" + insertFiled + ") values (" + insertValue + ")";
        // The bound values travel in insertParams, and the literals are already inside the SQL
        // text.
        int result = setParameters(entityManager.createNativeQuery(sql), insertParams).executeUpdate();
        // Summary and log (type 8) are written only when the insert reports a row.
        if (result > 0) {
            ArchivesSummary archivesSummary = new ArchivesSummary();
            archivesSummary.setIsFourcheck(0);
            archivesSummary.setIsEntity(1);
            archivesSummary.setOpenState(0);
            archivesSummary.setProcessStatus(1);
            archivesSummary = ArchivesSummaryUtils.addSummary(insertFiled, insertValueList.toArray(new String[insertValueList.size()]), insertId, 1, singleCategory, archivesSummary, archivesSummaryRepository);
            //记录生成成件日志
            ArchivesOperateLog log = new ArchivesOperateLog();
            log.setArchivesId(archivesSummary.getArchivesId());
            log.setOperateType(8);
            log.setRemarks("\u5408\u5e76\u6210\u4ef6");
            archivesOperateLogRepository.save(log);
        }
        //批量插入从表的文件关联信息
        for (String archiveId : dto.getArchivesIds()) {
            //主表更新为已归档状态
            entityManager.createNativeQuery("update document_single_" + document.getSuffix() + " set is_quote = 1 where id = :archiveId").setParameter("archiveId", archiveId).executeUpdate();
            //文件表更新为已归档状态
            entityManager.createNativeQuery("update document_file_" + document.getSuffix() + " set is_quote = 1 where archive_id = :archiveId").setParameter("archiveId", archiveId).executeUpdate();

            //先直接查询文件表的字段
            List<DocumentDictionary> fileFiled = documentDictionaryRepository.findAllByDocumentId(fileDocument.getId(), null);
            String filekey = "";
            String fileQueryValue = "";
            boolean into = false;
            // One placeholder id per source record, swapped for a fresh id on each copied row, as
            // in batchToFile.
            String insertfileId = NanoIdUtils.randomNanoId();
            // Same column selection as batchToFile: computed and is_quote columns are skipped, and
            // id and archive_id are replaced by literals.
            for (DocumentDictionary d : fileFiled) {
                if (!"is_quote".equals(d.getFieldName()) && !"digital_summary".equals(d.getFieldName()) && !"last_modified".equals(d.getFieldName()) && !"public_key".equals(d.getFieldName()) && !"private_key".equals(d.getFieldName()) && !"file_path".equals(d.getFieldName())) {
                    filekey += d.getFieldName() + ",";
                    //id和archive_id用新值替换
                    if ("id".equals(d.getFieldName())) {
                        fileQueryValue += "'" + insertfileId + "',";
                        into = true;
                    } else if ("archive_id".equals(d.getFieldName())) {
                        fileQueryValue += "'" + insertId + "',";
                    } else {
                        fileQueryValue += d.getFieldName() + ",";
                    }
                }
            }
            //如果没有找到id字段则新增id等字段
            if (!into) {
                // Without an id column, the new row gets id, document_id, the source id as
                // document_file_id, is_analysis = -1 and is_mark = 0.
                filekey += "id,document_id,document_file_id,is_analysis,is_mark,";
                fileQueryValue += "'" + insertfileId + "','" + fileDocument.getId() + "',id,-1,0,";
            }
            filekey = filekey.substring(0, filekey.length() - 1);
            fileQueryValue = fileQueryValue.substring(0, fileQueryValue.length() - 1);

            //通过单据id查询文件信息
            String fileSql = "select " + fileQueryValue + " from " + fileDocument.getEnName() + " where archive_id = :archiveId";
            List<Object[]> filelist = entityManager.createNativeQuery(fileSql).setParameter("archiveId", archiveId).getResultList();
            //拼接插入文件表的sql
            for (int n = 0; n < filelist.size(); n++) {
                // Copied columns line up with filekey; the computed columns are appended after the
                // file copy.
                Object[] obj = filelist.get(n);
                String fileValue = "", fileKey = filekey, fileId = NanoIdUtils.randomNanoId();
                Map<String, Object> fileParams = new HashMap<>();
                for (int i = 0; i < obj.length; i++) {
                    // The placeholder id is replaced by this row's fileId, and other values are
                    // bound as strings.
                    fileValue += obj[i] == null ? "" + "null," : (insertfileId.equals(obj[i]) ? "'" + fileId + "'," : bindParameter(fileParams, "" + obj[i]) + ",");
                }
                fileValue = fileValue.substring(0, fileValue.length() - 1);
                String filePathSql = "select file_path,file_type from " + fileDocument.getEnName() + " where archive_id = :archiveId";
                List<Object[]> filePathlist = entityManager.createNativeQuery(filePathSql).setParameter("archiveId", archiveId).getResultList();
                // Path row n is paired with copied row n from the same archive.
                if (filePathlist.size() > 0) {
                    String filePath = filePathlist.get(n)[0] + "";
                    String fileType = filePathlist.get(n)[1] + "";

                    //开始复制文件
                    String oldPath = prefixPath + filePath;
                    String newPath = path + fileId + "." + fileType;
                    try {
                        FileCopyUtil.copyFile(oldPath, prefixPath + newPath);
                        File newFile = new File(prefixPath + newPath);
                        KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance("RSA");
                        keyPairGenerator.initialize(2048);
                        KeyPair keyPair = keyPairGenerator.generateKeyPair();
                        String publicKey = Base64.encodeBase64String(keyPair.getPublic().getEncoded());
                        String privateKey = Base64.encodeBase64String(keyPair.getPrivate().getEncoded());
                        String digitalSummary = FourFileUtils.getDigitalSummary(newFile);
                        fileKey += ",file_path,last_modified,digital_summary,public_key,private_key";
                        fileValue += ",'" + newPath + "','" + newFile.lastModified() + "','" + digitalSummary + "','" + publicKey + "','" + privateKey + "'";
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                }
                // Each source file becomes a row under the merged record's id in the category file
                // table.
                setParameters(entityManager.createNativeQuery("insert into " + fileTableName + "(" + fileKey + ") values (" + fileValue + ")"), fileParams).executeUpdate();
            }
            //文件表更新为已归档状态
            entityManager.createNativeQuery("update " + fileDocument.getEnName() + " set is_quote = 1 where archive_id = :archiveId").setParameter("archiveId", archiveId).executeUpdate();
            //记录档案文件信息
            String asfileSQL = "select file_type,file_dpi,file_path,file_name,file_size,last_modified,digital_summary,public_key,private_key,id from " + fileTableName + " where archive_id = '" + insertId + "'";
            // Summary-file entries are read back from the target table by the merged record's id.
            List<Object[]> asfilelist = entityManager.createNativeQuery(asfileSQL).getResultList();
            for (Object[] obj : asfilelist) {
                ArchivesSummaryFile asFile = new ArchivesSummaryFile();
                asFile.setFileId(obj[9] + "");
                asFile.setArchiveId(insertId);
                asFile.setFileType(obj[0] == null ? null : (obj[0] + ""));
                asFile.setFileDpi(obj[1] == null ? null : obj[1] + "");
                asFile.setFilePath(obj[2] == null ? null : obj[2] + "");
                asFile.setFileName(obj[3] == null ? null : obj[3] + "");
                // file_size must be integer text, or parsing throws and the merge rolls back.
                asFile.setFileSize(obj[4] == null ? null : Integer.parseInt(obj[4] + ""));
                asFile.setLastModified(obj[5] == null ? null : obj[5] + "");
                asFile.setDigitalSummary(obj[6] == null ? null : obj[6] + "");
                asFile.setPublicKey(obj[7] == null ? null : obj[7] + "");
                asFile.setPrivateKey(obj[8] == null ? null : obj[8] + "");
                // The category id and pid come from the file category found by the file_<suffix>
                // table name.
                asFile.setCategoryId(fileCategory.get("id") + "");
                asFile.setCategoryPid(fileCategory.get("pid") + "");
                asFile.setCreateTime(new Timestamp(System.currentTimeMillis()));

                asFile.setIsMark(0);
                asFile.setIsAnalysis(-1);
                archivesSummaryFileRepository.save(asFile);
            }
        }
        //更新业务表,将选中的业务表（可能1—N，也可能是N-N）的child品均匹配给单元格
        collectService.arrangePatentChild(fileCategory, singleCategory, insertId);
        // The count reflects only the merged record's insert.
        return ApiResponse.success("\u6210\u529f\u66f4\u65b0" + result + "\u6761\u6570\u636e\u3002");
    }

    /**
     * Attaches the file rows of the selected pre-archive records to an existing target record
     * (dto.getArchivesId()) without copying files on disk. It writes summary-file and log entries
     * and then recounts the target's child column.
     */
    @Override
    @Transactional
    public ApiResponse<Object> move(MergeToFileDTO dto) {
        //先查询档案信息
        Document document = documentRepository.findById(dto.getDocumentId()).get();
        //先查询档案信息
        Document fileDocument = documentRepository.findFileByPid(document.getId());
        //查询pid 即父级门类信息
        Map<String, Object> category = documentRepository.getCategoryByCategoryId(dto.getCategoryId());
        //查询一条文件的流程配置
        Map<String, Object> fileCategory = documentRepository.getCategoryByPidAndCategoryLevel(dto.getCategoryId(), 4);

        //主表更新为已归档状态
        for (String archiveId : dto.getArchivesIds()) {
            //文件表和主表更新为已归档状态
            entityManager.createNativeQuery("update document_file_" + document.getSuffix() + " set is_quote = 1 where archive_id = :archiveId").setParameter("archiveId", archiveId).executeUpdate();
            // The sources are marked referenced before their file rows are read, and the later
            // queries do not filter on is_quote.
            entityManager.createNativeQuery("update document_single_" + document.getSuffix() + " set is_quote = 1 where id = :archiveId").setParameter("archiveId", archiveId).executeUpdate();
            //先直接查询文件表的字段
            List<DocumentDictionary> fileFiled = documentDictionaryRepository.findAllByDocumentId(fileDocument.getId(), null);
            // Target columns start with document_id and document_file_id, which get values
            // computed per row.
            String filekey = "document_id,document_file_id,";
            String fileQueryValue = "";
            Map<String, Object> fileParams = new HashMap<>();
            // Every dictionary column except is_quote is copied; archive_id is replaced by the
            // target record's id.
            for (DocumentDictionary d : fileFiled) {
                if (!"is_quote".equals(d.getFieldName())) {
                    filekey += d.getFieldName() + ",";
                    //archive_id替换为目标案卷id
                    if ("archive_id".equals(d.getFieldName())) {
                        // The target id is a bound parameter inside the select list, so it comes
                        // back as a constant on every row.
                        fileQueryValue += bindParameter(fileParams, "" + dto.getArchivesId()) + ",";
                    } else {
                        fileQueryValue += d.getFieldName() + ",";
                    }
                }
            }

            // Trims the select list; it assumes at least one column besides is_quote exists.
            fileQueryValue = fileQueryValue.substring(0, fileQueryValue.length() - 1);
            // Final columns: "id,document_id,document_file_id,<fields>", matched by the values
            // built below.
            filekey = "id," + filekey.substring(0, filekey.length() - 1);

            //通过单据id查询文件信息
            String fileSql = "select id," + fileQueryValue + " from " + fileDocument.getEnName() + " where archive_id = :archiveId";
            // The archive_id parameter and the :pN parameters live on the same query under
            // different names.
            List<Object[]> filelist = setParameters(entityManager.createNativeQuery(fileSql), fileParams).setParameter("archiveId", archiveId).getResultList();
            //拼接插入文件表的sql
            for (Object[] obj : filelist) {
                Map<String, Object> insertParams = new HashMap<>();
                // The source id is reused as both the new row's id and document_file_id, with the
                // file document id written in between.
                String fileValue = bindParameter(insertParams, "" + obj[0]) + ",'" + fileDocument.getId() + "'," + bindParameter(insertParams, "" + obj[0]) + ",";
                for (int i = 1; i < obj.length; i++) {
                    fileValue += obj[i] == null ? "" + "null," : bindParameter(insertParams, "" + obj[i]) + ",";
                }
                fileValue = fileValue.substring(0, fileValue.length() - 1);
                // Inserts into file_<suffix> of the target category; the file_path values are
                // copied unchanged.
                setParameters(entityManager.createNativeQuery("insert into file_" + category.get("suffix") + "(" + filekey + ") values (" + fileValue + ")"), insertParams).executeUpdate();
            }

            //记录档案文件信息
            String asfileSQL = "select id,file_type,file_dpi,file_path,file_name,file_size,last_modified,digital_summary,public_key,private_key from " + fileDocument.getEnName() + " where archive_id = :archiveId";
            // Reads the source rows again to build the summary-file entries.
            List<Object[]> asfilelist = entityManager.createNativeQuery(asfileSQL).setParameter("archiveId", archiveId).getResultList();
            for (Object[] obj : asfilelist) {
                ArchivesSummaryFile asFile = new ArchivesSummaryFile();
                asFile.setFileId(obj[0] == null ? null : (obj[0] + ""));
                // The entries link to the target record, while their file ids stay the source ids.
                asFile.setArchiveId(dto.getArchivesId());
                asFile.setFileType(obj[1] == null ? null : (obj[1] + ""));
                asFile.setFileDpi(obj[2] == null ? null : obj[2] + "");
                asFile.setFilePath(obj[3] == null ? null : obj[3] + "");
                asFile.setFileName(obj[4] == null ? null : obj[4] + "");
                asFile.setFileSize(obj[5] == null ? null : Integer.parseInt(obj[5] + ""));
                asFile.setLastModified(obj[6] == null ? null : obj[6] + "");
                asFile.setDigitalSummary(obj[7] == null ? null : obj[7] + "");
                asFile.setPublicKey(obj[8] == null ? null : obj[8] + "");
                asFile.setPrivateKey(obj[9] == null ? null : obj[9] + "");
                asFile.setCategoryId(fileCategory.get("id") + "");
                // Here the pid is the target category's id, where the other methods use the file
                // category's pid.
                asFile.setCategoryPid(category.get("id") + "");
                asFile.setCreateTime(new Timestamp(System.currentTimeMillis()));
                archivesSummaryFileRepository.save(asFile);
                //记录生成日志
                ArchivesOperateLog log = new ArchivesOperateLog();
                log.setArchivesId(archiveId);
                // One type-17 log per moved file, recorded against the source record and naming
                // the file.
                log.setOperateType(17);
                log.setRemarks("\u9884\u5f52\u6863\u5e93-\u79fb\u52a8\u3010" + asFile.getFileName() + "\u3011");
                archivesOperateLogRepository.save(log);
            }
        }
        //更新目标案卷的子文件数
        entityManager.createNativeQuery("update single_" + category.get("suffix") + " set child = (select count(1) from file_" + category.get("suffix") + " where archive_id = :targetId) where id = :targetId").setParameter("targetId", "" + dto.getArchivesId()).executeUpdate();
        // The reported count is the number of source records, not the number of files moved.
        return ApiResponse.success("\u6210\u529f\u79fb\u52a8" + dto.getArchivesIds().size() + "\u6761\u6570\u636e\u3002");
    }

    /**
     * 查询预归档档案详情
     *
     * @param documentId
     * @param archivesId
     * @return
     */
    @Override
    public List<ArchivesDetailsVO> archiveDetails(String documentId, String archivesId) {
        //创建返回的实例
        List<ArchivesDetailsVO> returnVo = new ArrayList<>();
        //先查询门类信息
        Document singleDocument = documentRepository.findSingleByPid(documentId);
        //先查询单据信息
        List<DocumentDictionary> documentDictionarys = documentDictionaryRepository.findAllByDocumentIdAndIsTypeAndIsInputOrderByIsSequenceAsc(singleDocument.getId(), 2, true);
        //过滤想要的字段简化数据量
        List<String> queryFields = new ArrayList<>();
        // Parallel lists whose index i describes the same field, used together when the view
        // objects are built.
        List<String> queryCnFields = new ArrayList<>();
        List<Integer> queryEditLength = new ArrayList<>();
        List<Boolean> queryisLine = new ArrayList<>();
        for (DocumentDictionary documentDictionary : documentDictionarys) {
            queryFields.add(documentDictionary.getFieldName());
            queryCnFields.add(documentDictionary.getFieldCnName());
            queryEditLength.add(documentDictionary.getEditLength());
            queryisLine.add(documentDictionary.getIsLine());
        }
        //查询要显示的字段
        String queryField = queryFields.stream().map(String::valueOf).collect(Collectors.joining(","));
        //要查询的数据库名称
        String queryTable = singleDocument.getEnName();
        // documentId is passed straight to findSingleByPid here, without a findById lookup first.
        List<Object[]> list = entityManager.createNativeQuery("select " + queryField + " from " + queryTable + " z where z.id = :archivesId").setParameter("archivesId", archivesId).getResultList();
        //查询到数据并精简成对象
        for (int i = 0; i < queryFields.size(); i++) {
            // An unknown archivesId leaves the list empty, and get(0) throws
            // IndexOutOfBoundsException.
            Object[] obj = list.get(0);
            ArchivesDetailsVO vo = new ArchivesDetailsVO();
            vo.setFieldName(queryFields.get(i));
            vo.setFieldCnName(queryCnFields.get(i));
            vo.setEditLength(queryEditLength.get(i));
            vo.setIsLine(queryisLine.get(i));
            // Values come by position, because the select list follows queryFields.
            vo.setContext(obj[i]);
            returnVo.add(vo);
        }
        return returnVo;
    }

    /**
     * Returns the file table's display dictionary ("queryShow") and the archive's file rows as
     * maps ("returnlist"), ordered by sequence.
     */
    @Override
    public JSONObject getFileListByDocumentId(String documentId, String archivesId) {
        //返回值
        JSONObject json = new JSONObject();
        //先查询门类信息
        Document document = documentRepository.findFileByPid(documentId);
        //档案文件不显示字段
        List<DocumentDictionary> queryShow = documentDictionaryRepository.findAllByDocumentIdAndIsType(document.getId(), 3);
        //档案文件表头返回值
        json.put("queryShow", queryShow);
        // Field names in dictionary order; id is added last, so each row's final column holds the
        // primary key.
        List<String> fields = queryShow.stream().map(archivesDictionary -> {
            return archivesDictionary.getFieldName();
        }).collect(Collectors.toList());
        //主键id纳入查询返回结果集
        fields.add("id");
        String queryFields = fields.stream().map(String::valueOf).collect(Collectors.joining(","));
        // The file table is expected to have sequence and archive_id columns.
        String sql = "select " + queryFields + " from " + document.getEnName() + " where archive_id = :archivesId order by sequence asc ";
        List<Object[]> list = entityManager.createNativeQuery(sql).setParameter("archivesId", archivesId).getResultList();
        List<Map> returnlist = new ArrayList<>();
        for (Object[] objs : list) {
            Map map = new HashMap<>();
            for (int i = 0; i < fields.size(); i++) {
                map.put(fields.get(i), objs[i]);
            }
            returnlist.add(map);
        }
        json.put("returnlist", returnlist);
        return json;
    }


    /**
     * Starts at the file child of documentId and follows findPidById upward until it returns null.
     * It returns the ids joined leaf first; file F under P under R gives "F,P,R".
     */
    @Override
    public String getdocumentAllParentsId(String documentId) {
        //先查询门类信息
        Document document = documentRepository.findFileByPid(documentId);

        List<String> documentIds = new ArrayList<>();
        String thisDocumentId = document.getId();
        documentIds.add(thisDocumentId);
        // Each step adds the parent id; an empty id is not added, and the loop stops only on null.
        do {
            thisDocumentId = documentRepository.findPidById(thisDocumentId);
            if (!StringUtils.isEmpty(thisDocumentId)) {
                documentIds.add(thisDocumentId);
            }
        } while (thisDocumentId != null);
        // The leaf-first order matters: merge reverses it to build root-first folder paths.
        return documentIds.stream().map(String::valueOf).collect(Collectors.joining(","));
    }

    /**
     * Builds an XML string of the record's input fields, one element per field named by its
     * display name and holding the stored value.
     */
    @Override
    public StringBuffer archivesMetadata(String documentId, String archivesId) {
        //先查询门类信息
        Document singleDocument = documentRepository.findSingleByPid(documentId);
        //先查询单据信息
        List<DocumentDictionary> documentDictionarys = documentDictionaryRepository.findAllByDocumentIdAndIsTypeAndIsInputOrderByIsSequenceAsc(singleDocument.getId(), 2, true);
        //过滤查询字段
        List<String> queryFields = new ArrayList<>();
        List<String> queryCnFields = new ArrayList<>();
        //过滤需要的字段
        for (DocumentDictionary documentDictionary : documentDictionarys) {
            queryFields.add(documentDictionary.getFieldName());
            queryCnFields.add(documentDictionary.getFieldCnName());
        }
        String queryField = queryFields.stream().map(String::valueOf).collect(Collectors.joining(","));
        String queryTable = singleDocument.getEnName();

        List<Object[]> list = entityManager.createNativeQuery("select " + queryField + " from " + queryTable + " t where id = :archivesId").setParameter("archivesId", archivesId).getResultList();
        // A missing record becomes an array of nulls, so every element prints the text null
        // instead of failing.
        Object[] doeditEntity = list.size() > 0 ? list.get(0) : new Object[queryFields.size()];
        //拼接xml文件
        StringBuffer sb = new StringBuffer();
        // The root and section element names are fixed; only the field elements vary with
        // configuration.
        sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        sb.append("<\u5143\u6570\u636e\u4fe1\u606f>");
        sb.append("<\u5185\u5bb9\u63cf\u8ff0>");
        for (int i = 0; i < queryFields.size(); i++) {
            // Values are appended by string concatenation, so the text goes into the element
            // exactly as stored.
            sb.append("<" + queryCnFields.get(i) + ">" + doeditEntity[i] + "</" + queryCnFields.get(i) + ">");
        }
        sb.append("</\u5185\u5bb9\u63cf\u8ff0>");
        sb.append("</\u5143\u6570\u636e\u4fe1\u606f>");
        return sb;
    }


    /**
     * 获取文件Base64
     *
     * @param documentId
     * @param fileId
     * @return
     */
    @Override
    public byte[] getBase64ByFileId(String documentId, String fileId) {
        //先查询门类信息
        Document singleDocument = documentRepository.findSingleByPid(documentId);
        // The file table name is derived by replacing "single" with "file" in the table name, e.g.
        // document_single_x becomes document_file_x.
        String queryTable = singleDocument.getEnName().replace("single", "file");

        List<Object[]> list = entityManager.createNativeQuery("select file_path from " + queryTable + " t where id = :fileId").setParameter("fileId", fileId).getResultList();
        // Stays null on any failure, and null is what the method then returns.
        byte[] image = null;
        byte[] buff = new byte[1024];
        try {
            // A single-column query returns plain values, so get(0) is the path itself; an unknown
            // fileId throws here and is caught below.
            String path = list.get(0) + "";
            // The first character is dropped and '/' is mapped to the platform separator, so
            // "/document/a/b.pdf" becomes prefixPath + "document\a\b.pdf" on Windows.
            String filePath = prefixPath + path.replace("/", File.separator).substring(1);
            File file = new File(filePath);
            try (InputStream pic = new FileInputStream(file)) {
                ByteArrayOutputStream swapStream = new ByteArrayOutputStream();
                int rc = 0;
                // Reads at most 100 bytes per call into the 1024-byte buffer until end of file,
                // and returns the raw bytes.
                while ((rc = pic.read(buff, 0, 100)) > 0) {
                    swapStream.write(buff, 0, rc);
                }
                image = swapStream.toByteArray();
                return image;
            }
        } catch (Exception e) {
            // Errors are only printed; the method then returns null.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 合并文件
     *
     * @param fileChunkRequest
     * @return
     */
    @Override
    @Transactional
    public String merge(FileChunkRequest fileChunkRequest) {
        // Returns the merged file's path relative to prefixPath, or "" when the identifier is
        // rejected, a chunk is missing or merging fails.
        String repath = "";
        Integer totalChunks = fileChunkRequest.getTotalChunks();
        String username = SecurityUtils.getCurrentUsername();
        String identifier = fileChunkRequest.getIdentifier();
        // A null identifier, one containing a path separator, or exactly "." or ".." is rejected,
        // so the chunk folder is always a single name under the user's folder.
        if (identifier == null || identifier.contains("/") || identifier.contains("\\") || ".".equals(identifier) || "..".equals(identifier)) {
            return repath;
        }
        // Chunks are read from chunkPath/<username>/<identifier>, so each user's uploads are kept
        // apart.
        String chunkFile = chunkPath + username + File.separator + fileChunkRequest.getIdentifier();
        // The regex matches two consecutive backslashes and replaces them with one, so a doubled
        // separator left by concatenation collapses to a single one.
        chunkFile = chunkFile.replaceAll("\\\\\\\\", "\\\\");
        // 校验分片是否上传完整
        if (checkChunk(totalChunks, chunkFile)) {
            //生成相关路径

            String categoryIdAs = getdocumentAllParentsId(fileChunkRequest.getDocumentId());
            // The ids arrive leaf first, e.g. "F,P,R".
            String categoryIds[] = categoryIdAs.split(",");
            //生成相关路径
            String path = "document/";
            // Walking backwards gives a root-first folder, "document/R/P/F/".
            for (int i = categoryIds.length - 1; i >= 0; i--) {
                path = path + categoryIds[i] + "/";
            }
            String fileName = fileChunkRequest.getFilename();
            String insertId = NanoIdUtils.randomNanoId();

            // The suffix keeps its dot and only the last extension: "report.v2.pdf" gives ".pdf",
            // and a name without a dot gives "".
            String suffix = fileName.lastIndexOf(".") < 0 ? "" : fileName.substring(fileName.lastIndexOf("."), fileName.length());
            // The stored name is a new id, so the uploaded file name only supplies the extension.
            repath = path.trim() + insertId.trim() + suffix;
            String file = prefixPath + repath;
            String rqFilePath = prefixPath + path;
            File rqFile = new File(rqFilePath);
            // Creates the whole folder chain before the merged file is opened.
            if (!rqFile.exists()) {
                rqFile.mkdirs();
            }
            File chunkFileFolder = new File(chunkFile);
            File mergeFile = new File(file);

            // listFiles returns null when the folder is missing; the assert checks this only when
            // assertions are enabled.
            File[] chunks = chunkFileFolder.listFiles();
            // 转化为集合自带排序方法
            assert chunks != null;
            List<File> fileList = Arrays.asList(chunks);
            // Arrays.asList is backed by the chunks array, so this numeric sort reorders chunks
            // itself, giving 1,2,10 rather than 1,10,2. A non-numeric file name throws
            // NumberFormatException.
            fileList.sort(Comparator.comparingInt(o -> Integer.parseInt(o.getName())));
            // 创建一个可读可写的文件
            try (RandomAccessFile randomAccessFileWriter = new RandomAccessFile(mergeFile, "rw")) {
                byte[] bytes = new byte[1024];
                for (File chunk : chunks) {
                    // 创建只读的文件
                    try (RandomAccessFile randomAccessFileReader = new RandomAccessFile(chunk, "r")) {
                        int len;
                        // 循环分片文件读取内容并且写入到合并的文件中
                        while ((len = randomAccessFileReader.read(bytes)) != -1) {
                            randomAccessFileWriter.write(bytes, 0, len);
                        }
                    }
                }
            } catch (Exception ignored) {
                // Any I/O failure returns "" before cleanup, so the chunks and their records stay
                // in place.
                return "";
            }
            // The chunk folder and its database records are removed only after a successful merge.
            FileUtil.del(chunkFile);
            sysChunkService.removeByFileIdentifier(fileChunkRequest.getIdentifier());
            //添加 文件
            SysFileList sysFileList = new SysFileList();
            // The stored location is the absolute path, while the caller receives the relative
            // one.
            sysFileList.setFilename(fileChunkRequest.getFilename());
            sysFileList.setIdentifier(fileChunkRequest.getIdentifier());
            sysFileList.setLocation(file);
            sysFileList.setTotalSize(fileChunkRequest.getTotalSize());
            sysFileListService.save(sysFileList);
        }
        // Also "" when checkChunk found a missing chunk.
        return repath;
    }

    /**
     * 检查分片数是否上传完整
     *
     * @param totalChunks
     * @param chunkFile
     * @return
     */
    private boolean checkChunk(Integer totalChunks, String chunkFile) {
        // Chunks must be files named 1 through totalChunks in the folder; files beyond that count
        // are not checked.
        try {
            // A totalChunks of 0 skips the loop and returns true; null throws on unboxing, which
            // the catch turns into false.
            for (int i = 1; i <= totalChunks; i++) {
                File file = new File(chunkFile + File.separator + i);
                if (file.exists()) {
                    continue;
                } else {
                    return Boolean.FALSE;
                }
            }
        } catch (Exception e) {
            return Boolean.FALSE;
        }
        // Every expected chunk file exists on disk.
        return Boolean.TRUE;
    }

    /**
     * Stores the value under the next free name and returns its placeholder: an empty map gives
     * ":p0", then ":p1". The names are unique only within one map, so each statement needs its own
     * map.
     */
    private static String bindParameter(Map<String, Object> params, Object value) {
        // Entries are only ever added through this method, so the map size is the next unused
        // index.
        String name = "p" + params.size();
        params.put(name, value);
        return ":" + name;
    }

    /**
     * Binds every entry of the map by name; JPA rejects a name the query does not contain, so the
     * map must hold only this statement's placeholders.
     */
    private static Query setParameters(Query query, Map<String, Object> params) {
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            query.setParameter(entry.getKey(), entry.getValue());
        }
        return query;
    }

    public ReDocumentServiceImpl(final CollectService collectService, final DocumentRepository documentRepository,
                                 final DocumentDictionaryRepository documentDictionaryRepository,
                                 final ArchivesDictionaryRepository archivesDictionaryRepository,
                                 final ArchivesSummaryRepository archivesSummaryRepository, final ArchivesSummaryFileRepository archivesSummaryFileRepository, final ArchivesOperateLogRepository archivesOperateLogRepository, final SysFileListService sysFileListService, final SysChunkService sysChunkService) {

        this.collectService = collectService;
        this.documentRepository = documentRepository;
        this.documentDictionaryRepository = documentDictionaryRepository;
        this.archivesDictionaryRepository = archivesDictionaryRepository;
        this.archivesSummaryRepository = archivesSummaryRepository;
        this.archivesSummaryFileRepository = archivesSummaryFileRepository;
        this.archivesOperateLogRepository = archivesOperateLogRepository;
        this.sysFileListService = sysFileListService;
        this.sysChunkService = sysChunkService;
    }
}
