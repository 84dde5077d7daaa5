package com.dorvonia.modules.archives.service.impl;
import cn.hutool.core.io.FileUtil;
import cn.hutool.json.JSONArray;
import cn.hutool.json.JSONObject;
import com.dorvonia.exception.BaseException;
import com.dorvonia.modules.archives.domain.ArchivesDictionary;
import com.dorvonia.modules.archives.domain.ArchivesOperateLog;
import com.dorvonia.modules.archives.domain.ArchivesSummary;
import com.dorvonia.modules.archives.domain.ArchivesSummaryFile;
import com.dorvonia.modules.archives.domain.ArchivesSummaryFileMark;
import com.dorvonia.modules.archives.domain.ArchivesSummaryMark;
import com.dorvonia.modules.archives.domain.BusinessFlow;
import com.dorvonia.modules.archives.domain.BusinessFlowDetails;
import com.dorvonia.modules.archives.domain.Document;
import com.dorvonia.modules.archives.domain.ExternalReception;
import com.dorvonia.modules.archives.domain.ExternalReceptionDetails;
import com.dorvonia.modules.archives.domain.MountFile;
import com.dorvonia.modules.archives.domain.MountFileDetails;
import com.dorvonia.modules.archives.domain.SysChunk;
import com.dorvonia.modules.archives.domain.SysFileList;
import com.dorvonia.modules.archives.domain.vo.FileChunkCheckResponse;
import com.dorvonia.modules.archives.domain.vo.FileChunkRequest;
import com.dorvonia.modules.archives.repository.ArchivesDictionaryRepository;
import com.dorvonia.modules.archives.repository.ArchivesOperateLogRepository;
import com.dorvonia.modules.archives.repository.ArchivesSearchLogRepository;
import com.dorvonia.modules.archives.repository.ArchivesSummaryFileMarkRepository;
import com.dorvonia.modules.archives.repository.ArchivesSummaryFileRepository;
import com.dorvonia.modules.archives.repository.ArchivesSummaryMarkRepository;
import com.dorvonia.modules.archives.repository.ArchivesSummaryRepository;
import com.dorvonia.modules.archives.repository.BusinessFlowDetailsRepository;
import com.dorvonia.modules.archives.repository.BusinessFlowRepository;
import com.dorvonia.modules.archives.repository.CategoryArchivesRepository;
import com.dorvonia.modules.archives.repository.DocumentRepository;
import com.dorvonia.modules.archives.repository.ExternalReceptionDetailsRepository;
import com.dorvonia.modules.archives.repository.ExternalReceptionRepository;
import com.dorvonia.modules.archives.repository.MountFileDetailsRepository;
import com.dorvonia.modules.archives.repository.MountFileRepository;
import com.dorvonia.modules.archives.service.CollectService;
import com.dorvonia.modules.archives.service.ControlService;
import com.dorvonia.modules.archives.service.FourPerformCheckServce;
import com.dorvonia.modules.archives.service.SysChunkService;
import com.dorvonia.modules.archives.service.SysFileListService;
import com.dorvonia.modules.archives.service.dto.ArchivesAdjustDTO;
import com.dorvonia.modules.archives.service.dto.ArchivesFileDTO;
import com.dorvonia.modules.archives.service.dto.ArchivesMoveDTO;
import com.dorvonia.modules.archives.service.dto.BatchUpdateDTO;
import com.dorvonia.modules.archives.service.dto.BecomeDocumentDTO;
import com.dorvonia.modules.archives.service.dto.DelArchivesFileDTO;
import com.dorvonia.modules.archives.service.dto.FourCheckDTO;
import com.dorvonia.modules.archives.service.dto.MarkDTO;
import com.dorvonia.modules.archives.service.dto.SingleDTO;
import com.dorvonia.modules.archives.service.dto.TransferConfirmDTO;
import com.dorvonia.modules.archives.utils.ArchivesSummaryUtils;
import com.dorvonia.modules.archives.utils.FourFileUtils;
import com.dorvonia.utils.ApiResponse;
import com.dorvonia.utils.DateUtils;
import com.dorvonia.utils.FileCopyUtil;
import com.dorvonia.utils.NanoIdUtils;
import com.dorvonia.utils.PageUtil;
import com.dorvonia.utils.SecurityUtils;
import com.dorvonia.utils.StringUtils;
import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Random;
import java.util.Scanner;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;
import javax.imageio.ImageIO;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import lombok.RequiredArgsConstructor;
import org.apache.commons.codec.binary.Base64;
import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.flowable.engine.ProcessEngine;
import org.flowable.engine.ProcessEngines;
import org.flowable.engine.RuntimeService;
import org.flowable.engine.TaskService;
import org.flowable.engine.runtime.ProcessInstance;
import org.flowable.task.api.Task;
import org.neo4j.driver.AuthTokens;
import org.neo4j.driver.Driver;
import org.neo4j.driver.GraphDatabase;
import org.neo4j.driver.Session;
import org.neo4j.driver.Transaction;
import org.neo4j.driver.Values;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

@Service
@RequiredArgsConstructor
public class CollectServiceImpl implements CollectService {

    /**
     * All category tables are chosen at run time from category maps, so they are read and written
     * through native queries on this EntityManager rather than through repositories.
     */
    @PersistenceContext
    EntityManager entityManager;

    /**
     * Every stored file_path is relative to this prefix. It is prepended when files are copied,
     * read, deleted or zipped, and when paths are sent to the analysis service.
     */
    @Value("${file.windows.path}")  // 从配置文件中读取 file.windows.path 的值
    private String prefixPath;
    /**
     * Used only to locate a stored file when its digital summary is computed during upload, so
     * uploaded files must be reachable under this prefix plus their file_path.
     */
    @Value("${accessFile.location}")
    private String location;
    /**
     * Each analysis call appends ":5051/file_upload" to this value.
     */
    @Value("${python.url}")  // 从配置文件中读取 python.url 的值
    private String pythonURL;
    /**
     * Chunk folders are built as this value plus the user name with no separator between them, so
     * the configured path must end with a separator.
     */
    @Value("${file.windows.flat}")
    private String chunkPath;
    /**
     * Passed to JSch.setKnownHosts. StrictHostKeyChecking is set to "yes" below, so an SFTP host
     * must already be listed in this file.
     */
    @Value("${sftp.known-hosts}")
    private String knownHosts;

    /**
     * The Neo4j settings are used to open a new driver for each graph operation in the purge and
     * mark methods; nothing keeps a driver between calls.
     */
    @Value("${neo4j.url}")
    private String NEO4J_URI;
    @Value("${neo4j.username}")
    private String NEO4J_USER;
    @Value("${neo4j.password}")
    private String NEO4J_PASSWORD;

    /**
     * The final fields are filled by the constructor that Lombok generates, so Spring injects
     * every repository and service listed here.
     */
    private final DocumentRepository documentRepository;
    private final CategoryArchivesRepository categoryArchivesRepository;
    private final ArchivesDictionaryRepository archivesDictionaryRepository;
    private final ArchivesSummaryRepository archivesSummaryRepository;
    private final ArchivesSummaryMarkRepository archivesSummaryMarkRepository;
    private final ArchivesSummaryFileRepository archivesSummaryFileRepository;
    private final ArchivesSummaryFileMarkRepository archivesSummaryFileMarkRepository;
    private final BusinessFlowRepository businessFlowRepository;
    private final BusinessFlowDetailsRepository businessFlowDetailsRepository;
    private final MountFileRepository mountFileRepository;
    private final MountFileDetailsRepository mountFileDetailsRepository;
    private final ExternalReceptionRepository externalReceptionRepository;
    private final ExternalReceptionDetailsRepository externalReceptionDetailsRepository;
    private final ArchivesSearchLogRepository archivesSearchLogRepository;
    private final ArchivesOperateLogRepository archivesOperateLogRepository;
    private final SysFileListService sysFileListService;
    private final SysChunkService sysChunkService;
    private final FourPerformCheckServce fourPerformCheckServce;
    private final ControlService controlService;

    @Override
    public Object initCategoryViewTable(String categoryId, Integer categoryLevel) {
        Map<String, Object> category = categoryArchivesRepository.findCategoryByPid(categoryId, categoryLevel);
        List<ArchivesDictionary> queryShow = archivesDictionaryRepository.findDisPlay(category.get("id") + "");
        return queryShow;
    }

    /**
     * Builds one page of records from the category table at categoryLevel. It selects the shown
     * dictionary columns plus fixed ones, applies optional filters, the caller's sort and a limit,
     * and returns JSON holding the page, the category, the level and, for levels 1 to 3, the
     * distinct archive years.
     */
    @Override
    public Object initCategoryView(String categoryId, Integer categoryLevel, String search,
                                   String retention, String security_class, String doc_type, String medium_type,
                                   String archive_year, String fonds_no, String project_class, String archive_ctg_no,
                                   String parentId, boolean ignore, Integer collectFormal, boolean isdel, Pageable page) {
        // The signed-in user name is used only for the visit-permission filter below.
        String username = SecurityUtils.getCurrentUsername();
        Map<String, Object> category = categoryArchivesRepository.findCategoryByPid(categoryId, categoryLevel);
        // The dictionary's display fields come first and the fixed columns are appended after
        // them. The same list later names both the select columns and the keys of each row map, so
        // the select order and the mapping order stay the same.
        List<String> queryFields = archivesDictionaryRepository.findDisPlayField(category.get("id") + "");
        queryFields.add("id");
        // Levels 1 to 3 add hierarchy and state columns. Level 4, the file level, adds file
        // columns such as path, size, sequence and the analysis and mark flags.
        if (categoryLevel != 4) {
            queryFields.add("child");
            queryFields.add("collect_formal");
            queryFields.add("is_entity");
            queryFields.add("case_no");
            queryFields.add("folder_location");
        } else {
            queryFields.add("file_name");
            queryFields.add("file_size");
            queryFields.add("file_type");
            queryFields.add("file_path");
            queryFields.add("sequence");
            queryFields.add("archive_id");
            queryFields.add("file_dpi");
            queryFields.add("file_thumbnail");
            queryFields.add("create_time");
            queryFields.add("document_id");
            queryFields.add("document_file_id");
            queryFields.add("is_analysis");
            queryFields.add("is_mark");
        }
        String queryField = queryFields.stream().map(String::valueOf)
                .collect(Collectors.joining(","));
        // The table name is the category's en_name and is spliced into every query below. At level
        // 1 it is also rewritten to name the child table in the child-count subquery.
        String queryTable = category.get("en_name") + "";
        String quertOrder = "";
        // additional holds every condition that also applies to the year grouping. Each later
        // condition is appended with its own leading "and" after the always-true 1=1.
        String additional = " t where 1=1";
        Map<String, Object> params = new HashMap<>();
        Map<String, Object> params1 = new HashMap<>();
        // The collect_visit_permission parameter decides whether users see only their own records.
        // The single-column result gives the code value itself as each element, and get(0) throws
        // if the parameter row is missing.
        String paramSQL = "select code from sys_param where id = 'collect_visit_permission' limit 0,1";
        List<Object[]> paramList = entityManager.createNativeQuery(paramSQL).getResultList();
        Object paramCode = paramList.get(0);
        // With code "2", a signed-in user other than admin sees only rows whose create_by is their
        // name. Level 4 and an empty user name are never restricted. The equals check matches only
        // when the driver returns the code as a String.
        if (categoryLevel != 4 && "2".equals(paramCode) && !StringUtils.isEmpty(username) && !"admin".equals(username)) {
            additional += " and t.create_by = :username";
            params.put("username", username);
        }
        // Levels 1 to 3 filter by delete time. With isdel, level 1 shows every row, while levels 2
        // and 3 show only rows that have a delete time. Without isdel, all three show only rows
        // that have none. Level 4 has no such filter.
        if (categoryLevel == 1) {
            additional += isdel ? " " : " and is_delete_time is null";
        } else if (categoryLevel == 2 || categoryLevel == 3) {
            additional += isdel ? " and is_delete_time is not null " : " and is_delete_time is null";
        }
        // Search is a substring match on maintitle plus project_no at level 1, or on maintitle
        // plus archive_no at levels 2 and 3. Level 4 ignores it. For example, search "12" binds
        // "%12%" once and both columns use the same parameter.
        if (!StringUtils.isEmpty(search)) {
            if (categoryLevel == 1) {
                additional += " and (t.maintitle like :search or t.project_no like :search)";
                params.put("search", "%" + search + "%");
            } else if (categoryLevel == 2 || categoryLevel == 3) {
                additional += " and (t.maintitle like :search or t.archive_no like :search)";
                params.put("search", "%" + search + "%");
            }
        }
        // The four optional text filters use like with % on both sides, so each one matches its
        // value anywhere in the column.
        if (!StringUtils.isEmpty(retention)) {
            additional += " and t.retention like :retention";
            params.put("retention", "%" + retention + "%");
        }
        if (!StringUtils.isEmpty(security_class)) {
            additional += " and t.security_class like :securityClass";
            params.put("securityClass", "%" + security_class + "%");
        }
        if (!StringUtils.isEmpty(doc_type)) {
            additional += " and t.doc_type like :docType";
            params.put("docType", "%" + doc_type + "%");
        }
        if (!StringUtils.isEmpty(medium_type)) {
            additional += " and t.medium_type like :mediumType";
            params.put("mediumType", "%" + medium_type + "%");
        }
        // The year filter is kept apart in additional1 and params1, because the year-group query
        // below reuses only additional and params. The groups are therefore computed without the
        // year filter.
        String additional1 = " ";
        if (!StringUtils.isEmpty(archive_year)) {
            additional1 = " and t.archive_year in (:archiveYears)";
            // archive_year is a comma list bound as an in list. For example, "Y1,Y2" binds the two
            // strings "Y1" and "Y2".
            params1.put("archiveYears", Arrays.asList(archive_year.split(",")));
        }
        // The fonds filter is a comma list matched against fonds_affiliation. It is not applied at
        // level 4, whose file rows have no such column in this query.
        if (categoryLevel != 4) {
            if (StringUtils.isEmpty(fonds_no)) {
                additional += " ";
            } else {
                additional += " and t.fonds_affiliation in (:fondsNos)";
                params.put("fondsNos", Arrays.asList(fonds_no.split(",")));
            }
        }
        if (!StringUtils.isEmpty(project_class)) {
            additional += " and t.project_class = :projectClass";
            params.put("projectClass", project_class);
        }
        if (!StringUtils.isEmpty(archive_ctg_no)) {
            additional += " and t.archive_ctg_no = :archiveCtgNo";
            params.put("archiveCtgNo", archive_ctg_no);
        }
        // ignore drops the parent condition. Otherwise level 2 is limited only when parentId is
        // given. Level 3 with no parentId shows the rows that have no parent, and with one shows
        // that parent's rows. Level 4 shows the files whose archive_id is parentId.
        if (!ignore) {
            if (categoryLevel == 2 && !StringUtils.isEmpty(parentId)) {
                additional += " and parent_id = :parentId";
                params.put("parentId", parentId);
            } else if (categoryLevel == 3) {
                if (StringUtils.isEmpty(parentId)) {
                    additional += " and parent_id is null";
                } else {
                    additional += " and parent_id = :parentId";
                    params.put("parentId", parentId);
                }
            } else if (categoryLevel == 4 && !StringUtils.isEmpty(parentId)) {
                additional += " and archive_id = :parentId";
                params.put("parentId", parentId);
            }
        }
        // At levels 2 and 3, collectFormal 3 shows only rows with collect_formal 3, and any other
        // value shows all the rest. collectFormal is unboxed here and again for level 1 below, so
        // it must not be null for levels 1 to 3.
        if (categoryLevel == 2 || categoryLevel == 3) {
            additional += collectFormal == 3 ? " and collect_formal = 3 " : " and collect_formal != 3 ";
        }
        // Each sort property is checked to contain only word characters and dots before it is
        // spliced in. A Sort.Order prints as "property: DIRECTION", so splitting on ":" turns, for
        // example, "archive_no: DESC" into "archive_no DESC,". The last comma is removed below.
        Sort sort = page.getSort();
        Object[] objects = sort.get().toArray();
        for (Object obj : objects) {
            String property = ((Sort.Order) obj).getProperty();
            if (!property.matches("[\\w.]+")) {
                throw new IllegalArgumentException("Invalid sort property: " + property);
            }
            String[] splits = obj.toString().split(":");
            quertOrder += (splits[0].trim() + " " + splits[1].trim() + ",");
        }
        if (objects.length > 0) {
            quertOrder = " order by " + quertOrder.substring(0, quertOrder.length() - 1);
        }
        // The count uses both parameter sets and no order or limit, so it totals every matching
        // row for the pager.
        Query countQuery = entityManager.createNativeQuery("select count(1) from " + queryTable + additional + additional1);
        setParameters(countQuery, params);
        setParameters(countQuery, params1);
        List<Object[]> countList = countQuery.getResultList();
        // A count query returns one scalar per row, so element 0 is the count itself, not an
        // array.
        Object count = countList.get(0);
        Integer pageNumber = page.getPageNumber();
        Integer pageSize = page.getPageSize();
        String appendLimit = " ";
        // A page size of zero leaves out the limit. Otherwise the offset is pageNumber times
        // pageSize, so page 2 with size 10 becomes "limit 20,10".
        if (pageSize != 0 && null != pageSize) {
            appendLimit = " limit " + pageNumber * pageSize + "," + pageSize;
        }
        // At level 1, the child column is replaced by a subquery that counts the project's rows in
        // the matching archives table, whose name is the project table name with "project"
        // replaced by "archives". That count follows the same isdel and collectFormal rules as the
        // list at levels 2 and 3.
        if (categoryLevel == 1) {
            String appendProChild = isdel ? " AND as1.is_delete_time IS NOT NULL" : " AND as1.is_delete_time IS NULL";
            String appenCF = collectFormal == 3 ? "as1.collect_formal = 3 " : "as1.collect_formal != 3 ";
            queryField = queryField.replace("child", "(select count(1) from " + queryTable.replaceAll("project", "archives")
                    + " as1 where as1.parent_id = t.id and " + appenCF + appendProChild + ") as child");
        }
        Query listQuery = entityManager.createNativeQuery("select "
                + queryField + " from " + queryTable + additional + additional1 + quertOrder + appendLimit);
        setParameters(listQuery, params);
        setParameters(listQuery, params1);
        List<Object[]> list = listQuery.getResultList();
        List<Map> returnlist = new ArrayList<>();
        // Row values are mapped by position to queryFields, and null values become empty strings
        // so the client gets no nulls.
        for (Object[] objs : list) {
            Map map = new HashMap<>();
            for (int i = 0; i < queryFields.size(); i++) {
                map.put(queryFields.get(i), objs[i] == null ? "" : objs[i]);
            }
            returnlist.add(map);
        }
        JSONObject object = new JSONObject();
        object.put("list", PageUtil.toPage(returnlist, count));
        object.put("category", category);
        object.put("categoryLevel", categoryLevel);
        // Year groups come from the same table and base filters, but not from the year filter.
        // Each non-empty year is listed once, in ascending order.
        if (categoryLevel != 4) {
            Query yearQuery = entityManager.createNativeQuery("select archive_year from " + queryTable + additional +
                    " and archive_year is not null and archive_year != '' group by archive_year order by archive_year asc");
            setParameters(yearQuery, params);
            List<Object[]> yearGroup = yearQuery.getResultList();
            object.put("yearGroup", yearGroup);
        }
        return object;
    }

    /**
     * Lists the files of one archive from the level 4 table, ordered by sequence, with the level 4
     * dictionary entries of type 3 as columns. The JSON carries both the dictionary entries and
     * the rows, with id added as the last column.
     */
    @Override
    public Object initFileCategoryView(String categoryId, String archivesId, Pageable page) {
        JSONObject json = new JSONObject();
        Map<String, Object> category = categoryArchivesRepository.findCategoryByPid(categoryId, 4);
        List<ArchivesDictionary> queryShow = archivesDictionaryRepository.
                findAllByCategoryIdAndIsTypeOrderByIsSequenceAsc(category.get("id") + "", 3);
        json.put("queryShow", queryShow);
        // The column order follows the dictionary's sequence order, and each row map is filled in
        // that same order.
        List<String> fields = queryShow.stream().map(archivesDictionary -> archivesDictionary.getFieldName()).collect(Collectors.toList());
        fields.add("id");
        String queryFields = fields.stream().map(String::valueOf).collect(Collectors.joining(","));
        String sql = "select " + queryFields + " from " +
                category.get("en_name") + " where archive_id = :archivesId order by sequence asc ";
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
     * Returns each file of the archive in sequence order. Its mark titles are joined by
     * GROUP_CONCAT into the keyworks entry, which is null when the file has no marks.
     */
    @Override
    public Object initFileMarkCategoryView(String categoryId, String archivesId, Pageable page) {
        JSONObject json = new JSONObject();
        Map<String, Object> category = categoryArchivesRepository.findCategoryByPid(categoryId, 4);
        String sql = "select t.file_name,(select GROUP_CONCAT(m.title) from archives_summary_file_mark m where m.file_id = t.id) from " +
                category.get("en_name") + " t where t.archive_id = :archivesId order by t.sequence asc ";
        List<Object[]> list = entityManager.createNativeQuery(sql).setParameter("archivesId", archivesId).getResultList();
        List<Map> returnlist = new ArrayList<>();
        for (Object[] objs : list) {
            Map map = new HashMap<>();
            map.put("file_name", objs[0]);
            map.put("keyworks", objs[1]);
            returnlist.add(map);
        }
        json.put("returnlist", returnlist);
        return json;
    }

    /**
     * For levels 1 to 4, collects the id of the category row that findCategoryByPid gives for
     * categoryId, skipping levels with no row or no id. Callers split the result on commas and
     * join the ids as folders, so ids a, b and c give "a,b,c" and then "/category/a/b/c/".
     */
    @Override
    public String getcategoryAllParentsId(String categoryId) {
        List<String> categoryIds = new ArrayList<>();
        for (int i = 1; i <= 4; i++) {
            Map<String, Object> category = categoryArchivesRepository.findCategoryByPid(categoryId, i);
            if (null == category || category.size() == 0) continue;
            if (null == category.get("id")) continue;
            categoryIds.add(category.get("id") + "");
        }
        return categoryIds.stream().map(String::valueOf).collect(Collectors.joining(","));
    }

    /**
     * Starts with categoryId's own row in the form cn_name_id, then adds the rows for levels 1 to
     * categoryLevel in the same form, such as "Docs_c1,Volumes_c2". The row for categoryId must
     * exist, or init.get throws.
     */
    @Override
    public String getcategoryAllParentsId(String categoryId, Integer categoryLevel) {
        Map<String, Object> init = categoryArchivesRepository.findCategoryById(categoryId);
        List<String> categoryIds = new ArrayList<>();
        categoryIds.add(init.get("cn_name") + "_" + init.get("id"));
        for (int i = 1; i <= categoryLevel; i++) {
            Map<String, Object> category = categoryArchivesRepository.findCategoryByPid(categoryId, i);
            if (null == category || category.size() == 0) continue;
            if (null == category.get("id")) continue;
            categoryIds.add(category.get("cn_name") + "_" + category.get("id"));
        }
        return categoryIds.stream().map(String::valueOf).collect(Collectors.joining(","));
    }

    /**
     * 档案上传：写入文件记录（含摘要与密钥），提交解析并记录操作日志
     */
    @Override
    @Transactional
    public void addArchivesFile(ArchivesFileDTO dto) {
        // The level 4 table receives the file rows. The level 3 table is the owner whose child
        // count is refreshed after each file.
        Map<String, Object> category = categoryArchivesRepository.findCategoryByPid(dto.getCategoryId(), 4);
        Map<String, Object> pcategory = categoryArchivesRepository.findCategoryByPid(dto.getCategoryId(), 3);
        // fileJsonString is a JSON array with one object per file. Each object's keys become the
        // column names of its insert.
        JSONArray jsons = new JSONArray(dto.getFileJsonString());
        // A single try wraps the whole loop. An exception on one file stops the remaining files
        // and is only printed, and because it never leaves the method, rows written before it are
        // kept.
        try {
            for (int i = 0; i < jsons.size(); i++) {
                JSONObject json = (JSONObject) jsons.get(i);
                // 档案文件
                json.put("is_analysis", -1);
                json.put("is_mark", 0);
                Set<String> keys = new HashSet<>(json.keySet());
                // 添加摘要，公钥，私钥
                keys.add("digital_summary");
                keys.add("public_key");
                keys.add("private_key");

                // Every file gets its own 2048-bit RSA pair. Both keys are stored Base64-encoded
                // in the file row and again in the summary row.
                KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance("RSA");
                keyPairGenerator.initialize(2048);
                KeyPair keyPair = keyPairGenerator.generateKeyPair();
                // 获取公钥
                String publicKey = Base64.encodeBase64String(keyPair.getPublic().getEncoded());
                // 获取私钥
                String privateKey = Base64.encodeBase64String(keyPair.getPrivate().getEncoded());
                String digitalSummary = null;
                // Parameters are named v0, v1 and so on. v0 is the new id, and each later name
                // uses the map's size at that moment, so the names stay unique and consecutive
                // whatever order the keys come in.
                String insertId = NanoIdUtils.randomNanoId();
                String insertKey = "id,";
                String insertValue = ":v0,";
                Map<String, Object> insertParams = new HashMap<>();
                insertParams.put("v0", insertId);
                for (String key : keys) {
                    if (!key.matches("\\w+")) {
                        throw new IllegalArgumentException("Invalid column name: " + key);
                    }
                    insertKey += (key + ",");
                    String value;
                    if ("digital_summary".equals(key)) {
                        // The digest is computed from the file at the accessFile.location prefix
                        // plus file_path, so that file must already be stored there.
                        digitalSummary = FourFileUtils.getDigitalSummary(new File(location + json.get("file_path")));
                        value = StringUtils.isEmpty(digitalSummary) ? null : digitalSummary;
                    } else if ("public_key".equals(key)) {
                        value = StringUtils.isEmpty(publicKey) ? null : publicKey;
                    } else if ("private_key".equals(key)) {
                        value = StringUtils.isEmpty(privateKey) ? null : privateKey;
                    } else {
                        value = json.get(key) == null ? null : json.get(key) + "";
                    }
                    if (value == null) {
                        insertValue += "null,";
                    } else {
                        // For example, with v0 already set, the first non-null value becomes :v1
                        // and the next :v2. A null value writes a literal null and takes no name.
                        String paramName = "v" + insertParams.size();
                        insertValue += (":" + paramName + ",");
                        insertParams.put(paramName, value);
                    }
                }
                insertKey = insertKey.substring(0, insertKey.length() - 1);
                insertValue = insertValue.substring(0, insertValue.length() - 1);
                String sql = "insert into " + category.get("en_name") + "(" + insertKey + ") values (" + insertValue + ")";
                Query insertQuery = entityManager.createNativeQuery(sql);
                setParameters(insertQuery, insertParams);
                int result = insertQuery.executeUpdate();
                // The summary row is built only when the insert reported a row. It repeats the
                // same file fields plus the keys and the digest.
                if (result > 0) {
                    ArchivesSummaryFile asFile = new ArchivesSummaryFile();
                    asFile.setFileId(insertId);
                    asFile.setArchiveId(json.get("archive_id") == null ? null : json.get("archive_id") + "");
                    asFile.setFileType(json.get("file_type") == null ? null : json.get("file_type") + "");
                    asFile.setFileDpi(json.get("file_dpi") == null ? null : json.get("file_dpi") + "");
                    asFile.setFilePath(json.get("file_path") == null ? null : json.get("file_path") + "");
                    asFile.setFileName(json.get("file_name") == null ? null : json.get("file_name") + "");
                    // file_size must be integer text here. Any other text throws and, through the
                    // outer catch, ends the whole upload loop.
                    asFile.setFileSize(json.get("file_size") == null ? null : Integer.parseInt(json.get("file_size") + ""));
                    asFile.setLastModified(json.get("last_modified") == null ? null : json.get("last_modified") + "");
                    asFile.setDigitalSummary(StringUtils.isEmpty(digitalSummary) ? null : digitalSummary);
                    asFile.setPublicKey(StringUtils.isEmpty(publicKey) ? null : publicKey);
                    asFile.setPrivateKey(StringUtils.isEmpty(privateKey) ? null : privateKey);
                    asFile.setCategoryId(category.get("id") + "");
                    asFile.setCategoryPid(category.get("pid") + "");
                    asFile.setCreateTime(new Timestamp(System.currentTimeMillis()));
                    asFile.setIsAnalysis(-1);
                    asFile.setIsMark(0);

                    String username = SecurityUtils.getCurrentUsername();
                    // The fonds code found for the user is sent to the analysis service as code,
                    // together with the file id and paths.
                    String fondsCode = findFondsCodeByUsername(username);
                    JSONObject josnPOST = new JSONObject();
                    josnPOST.put("id", insertId);
                    josnPOST.put("code", fondsCode);
                    josnPOST.put("type", "uploadFile");
                    josnPOST.put("keywords", "");
                    String savePath = asFile.getFilePath();
                    // save_path is the file's folder with category replaced by file_analysis. A
                    // file_path with no slash throws at substring, which also ends the loop.
                    savePath = savePath.substring(0, savePath.lastIndexOf("/"));
                    savePath = savePath.replaceAll("category", "file_analysis");
                    josnPOST.put("save_path", prefixPath + savePath);
                    List<String> passPath = new ArrayList<>();
                    passPath.add(prefixPath + asFile.getFilePath());
                    josnPOST.put("path", passPath.toArray());
                    // The analysis call has its own try, so a failed or refused call leaves
                    // is_analysis at -1 and the upload goes on.
                    try {
                        URL requestURL = new URL(pythonURL + ":5051/file_upload");
                        HttpURLConnection conn = (HttpURLConnection) requestURL.openConnection();
                        conn.setRequestMethod("POST");
                        conn.setDoOutput(true);
                        conn.setRequestProperty("Content-Type", "application/json");
                        String jsonInputString = josnPOST.toString();
                        byte[] input = jsonInputString.getBytes(StandardCharsets.UTF_8);
                        conn.setRequestProperty("Content-Length", Integer.toString(input.length));
                        try (OutputStream os = conn.getOutputStream()) {
                            os.write(input);
                        }
                        int responseCode = conn.getResponseCode();
                        if (responseCode == 200) {
                            Scanner s = new Scanner(conn.getInputStream()).useDelimiter("\\A");
                            String response = s.hasNext() ? s.next() : "";
                            JSONObject returnJSON = new JSONObject(response);
                            String returnStatus = returnJSON.getStr("status");
                            if ("200".equals(returnStatus)) {
                                // The id spliced in here is the one generated above. The row's
                                // is_analysis moves to 0 only after the service answers with
                                // status "200".
                                String updateSql = "update " + category.get("en_name") + " set is_analysis = 0 where id = '" + insertId + "'";
                                entityManager.createNativeQuery(updateSql).executeUpdate();
                                asFile.setIsAnalysis(0);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The summary row is saved after the analysis call, so its is_analysis matches
                    // the value the category row ended with.
                    asFile = archivesSummaryFileRepository.save(asFile);
                }
                // Unlike the JSONObject overload, this version runs the recount and writes the
                // type 17 log whenever archive_id is present, even if the insert wrote nothing.
                if (null != json.get("archive_id")) {
                    arrangePatentChild(category, pcategory, json.get("archive_id") + "");
                    // 添加档案操作记录
                    ArchivesOperateLog log = new ArchivesOperateLog();
                    log.setArchivesId(json.get("archive_id") + "");
                    log.setOperateType(17);
                    String fileName = (json.get("file_name") == null ? null : json.get("file_name") + "");
                    log.setRemarks("普通上传【" + fileName + "】");
                    archivesOperateLogRepository.save(log);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds every entry by name. JPA rejects a name the query does not declare, so a map may only
     * be applied to queries that use all of its names. That is why the year query gets params
     * alone.
     */
    private static void setParameters(Query query, Map<String, Object> params) {
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            query.setParameter(entry.getKey(), entry.getValue());
        }
    }

    //上传电子原文
    @Override
    @Transactional
    public void addArchivesFile(String categoryId, JSONObject json) {
        // Everything runs inside one try, so a failure is only printed and no exception reaches
        // the transaction. Statements that already ran are kept.
        try {
            // The level 4 table takes the file row, and the level 3 table is the owner recounted
            // at the end.
            Map<String, Object> category = categoryArchivesRepository.findCategoryByPid(categoryId, 4);
            Map<String, Object> pcategory = categoryArchivesRepository.findCategoryByPid(categoryId, 3);
            // The keys are copied so that adding the three generated columns leaves the incoming
            // json unchanged. If json already has one of those keys, the set keeps it once and the
            // generated value is used. Column and value lists are built in the same loop, so they
            // stay aligned whatever order the HashSet gives.
            Set<String> keys = new HashSet<String>(json.keySet());
            keys.add("digital_summary");
            keys.add("public_key");
            keys.add("private_key");
            KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance("RSA");
            keyPairGenerator.initialize(2048);
            KeyPair keyPair = keyPairGenerator.generateKeyPair();
            String publicKey = Base64.encodeBase64String(keyPair.getPublic().getEncoded());
            String privateKey = Base64.encodeBase64String(keyPair.getPrivate().getEncoded());
            String digitalSummary = null;
            // The new id is generated here and bound as ?1. It also becomes the summary row's file
            // id and the id sent for analysis.
            String insertId = NanoIdUtils.randomNanoId();
            List<Object> params = new ArrayList<>();
            params.add(insertId);
            String insertKey = "id,";
            String insertValue = "?1,";
            for (String key : keys) {
                // Keys become column names pasted into the SQL text, so each one must be only word
                // characters; values never go into the text and are always bound as parameters.
                if (!key.matches("\\w+")) {
                    throw new IllegalArgumentException("Invalid column name: " + key);
                }
                insertKey += key + ",";
                String value;
                if ("digital_summary".equals(key)) {
                    // The digest is read from the stored file at the accessFile.location prefix
                    // plus file_path.
                    digitalSummary = FourFileUtils.getDigitalSummary(new File(location + json.get("file_path")));
                    value = StringUtils.isEmpty(digitalSummary) ? null : digitalSummary;
                } else if ("public_key".equals(key)) {
                    value = StringUtils.isEmpty(publicKey) ? null : publicKey;
                } else if ("private_key".equals(key)) {
                    value = StringUtils.isEmpty(privateKey) ? null : privateKey;
                } else {
                    value = json.get(key) == null ? null : "" + json.get(key);
                }
                // A null value is written as a literal null and takes no parameter slot, so the ?n
                // numbers count only non-null values. For example, id is ?1, a null first key adds
                // "null", and the next non-null value becomes ?2, matching params index 1.
                if (value == null) {
                    insertValue += "null,";
                } else {
                    params.add(value);
                    insertValue += "?" + params.size() + ",";
                }
            }

            // There are always at least the id and the three generated columns, so each list ends
            // with one trailing comma to drop.
            insertKey = insertKey.substring(0, insertKey.length() - 1);
            insertValue = insertValue.substring(0, insertValue.length() - 1);
            String sql = "insert into " + category.get("en_name") + "(" + insertKey + ") values (" + insertValue + ")";
            // Positions 1 to n are bound in list order, matching the ?n numbers written while
            // insertValue was built.
            Query insertQuery = entityManager.createNativeQuery(sql);
            for (int i = 0; i < params.size(); i++) {
                insertQuery.setParameter(i + 1, params.get(i));
            }
            int result = insertQuery.executeUpdate();

            //写入电子原文汇总表
            if (result > 0) {
                // result is above zero only when the row was inserted. Otherwise no summary row,
                // analysis call or log is written.
                ArchivesSummaryFile asFile = new ArchivesSummaryFile();
                asFile.setFileId(insertId);
                asFile.setArchiveId(json.get("archive_id") == null ? null : "" + json.get("archive_id"));
                asFile.setFileType(json.get("file_type") == null ? null : "" + json.get("file_type"));
                asFile.setFileDpi(json.get("file_dpi") == null ? null : "" + json.get("file_dpi"));
                asFile.setFilePath(json.get("file_path") == null ? null : "" + json.get("file_path"));
                asFile.setFileName(json.get("file_name") == null ? null : "" + json.get("file_name"));
                // A file_size that is not an integer throws NumberFormatException here. The outer
                // catch only prints it, so the summary row and the log are not saved.
                asFile.setFileSize(json.get("file_size") == null ? null : Integer.valueOf(Integer.parseInt("" + json.get("file_size"))));
                asFile.setLastModified(json.get("last_modified") == null ? null : "" + json.get("last_modified"));
                asFile.setDigitalSummary(StringUtils.isEmpty(digitalSummary) ? null : digitalSummary);
                asFile.setPublicKey(StringUtils.isEmpty(publicKey) ? null : publicKey);
                asFile.setPrivateKey(StringUtils.isEmpty(privateKey) ? null : privateKey);
                asFile.setCategoryId("" + category.get("id"));
                asFile.setCategoryPid("" + category.get("pid"));
                asFile.setCreateTime(new Timestamp(System.currentTimeMillis()));

                //调用python接口
                String username = SecurityUtils.getCurrentUsername();
                String fondsCode = findFondsCodeByUsername(username);
                JSONObject josnPOST = new JSONObject();
                josnPOST.put("id", insertId);
                josnPOST.put("code", fondsCode);
                josnPOST.put("type", "uploadFile");
                josnPOST.put("keywords", "");
                String savePath = asFile.getFilePath();
                // save_path is the directory of file_path with "category" replaced by
                // "file_analysis". For example, "/category/a/b.pdf" becomes "/file_analysis/a". A
                // file_path without "/" throws here.
                savePath = savePath.substring(0, savePath.lastIndexOf("/"));
                savePath = savePath.replaceAll("category", "file_analysis");
                josnPOST.put("save_path", prefixPath + savePath);
                List<String> passPath = new ArrayList<>();
                passPath.add(prefixPath + asFile.getFilePath());
                josnPOST.put("path", passPath.toArray());
                josnPOST.put("keywords", "");

                // Failures of the analysis call are only printed. The summary row and the log are
                // still saved, with is_analysis left unset.
                try {
                    // Port 5051 is appended here, so python.url must hold the scheme and host
                    // without a port.
                    URL requestURL = new URL(pythonURL + ":5051/file_upload");
                    HttpURLConnection conn = (HttpURLConnection) requestURL.openConnection();
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/json");
                    String jsonInputString = josnPOST.toString();
                    byte[] input = jsonInputString.getBytes(StandardCharsets.UTF_8);
                    // Content-Length is the UTF-8 byte count, not the character count.
                    conn.setRequestProperty("Content-Length", Integer.toString(input.length));
                    try (OutputStream os = conn.getOutputStream()) {
                        os.write(input);
                    }
                    int responseCode = conn.getResponseCode();
                    if (responseCode == 200) { //服务器返回值
                        // The \A delimiter makes the whole response body a single token. An empty
                        // body gives "".
                        Scanner s = new Scanner(conn.getInputStream()).useDelimiter("\\A");
                        String response = s.hasNext() ? s.next() : "";
                        JSONObject returnJSON = new JSONObject(response);
                        String returnStatus = returnJSON.getStr("status");
                        // is_analysis is set to 0 only when the HTTP code is 200 and the body's
                        // status field is also "200".
                        if ("200".equals(returnStatus)) {
                            String updateSql = "update " + category.get("en_name") + " set is_analysis = 0 where id = '" + insertId + "'";
                            entityManager.createNativeQuery(updateSql).executeUpdate();
                            asFile.setIsAnalysis(0);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


                archivesSummaryFileRepository.save(asFile);

                // A type 17 log records the upload with the file name. When archive_id is absent,
                // the logged archive id becomes the text "null".
                ArchivesOperateLog log = new ArchivesOperateLog();
                log.setArchivesId("" + json.get("archive_id"));
                log.setOperateType(17);
                String fileName = json.get("file_name") == null ? null : "" + json.get("file_name");
                log.setRemarks("普通上传【" + fileName + "】");
                archivesOperateLogRepository.save(log);

            }
            // This runs whenever archive_id is present, even when the insert affected no rows.
            if (null != json.get("archive_id")) {
                arrangePatentChild(category, pcategory, "" + json.get("archive_id"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Records an analysis status for one file. dto's archives id carries the file id, and the
     * status is written to the summary row first and then to the category file table, which is
     * found through that row's category.
     */
    @Override
    @Transactional
    public void isAnalysisOk(ArchivesFileDTO dto) {
        String fileId = dto.getArchivesId();
        // When no summary row has this id, a new one is created and saved holding only the status.
        ArchivesSummaryFile asFile = archivesSummaryFileRepository.findById(fileId)
                .orElseGet(ArchivesSummaryFile::new);
        asFile.setIsAnalysis(dto.getStatus());
        asFile = archivesSummaryFileRepository.saveAndFlush(asFile);

        // The table to update is found through the category stored on the summary row.
        Map<String, Object> category = categoryArchivesRepository.findCategoryById(asFile.getCategoryId());
        // The status is written into the SQL as text, and the id is bound as a parameter.
        String updateSql = "update " + category.get("en_name") + " set is_analysis = " + dto.getStatus() + " where id = ?1";
        entityManager.createNativeQuery(updateSql).setParameter(1, fileId).executeUpdate();
    }

    //辅助录入电子原文
    @Override
    @Transactional
    public void addAssistEnterFiles(String categoryId, JSONObject json) {
        // Inserts one file row exactly as addArchivesFile does, with generated keys and digest. It
        // writes no summary row, makes no analysis call, writes no log and does not recount the
        // owner, and any failure is only printed.
        try {
            Map<String, Object> category = categoryArchivesRepository.findCategoryByPid(categoryId, 4);
            Set<String> keys = new HashSet<String>(json.keySet());
            keys.add("digital_summary");
            keys.add("public_key");
            keys.add("private_key");
            KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance("RSA");
            keyPairGenerator.initialize(2048);
            KeyPair keyPair = keyPairGenerator.generateKeyPair();
            String publicKey = Base64.encodeBase64String(keyPair.getPublic().getEncoded());
            String privateKey = Base64.encodeBase64String(keyPair.getPrivate().getEncoded());
            String digitalSummary = null;
            String insertId = NanoIdUtils.randomNanoId();
            List<Object> params = new ArrayList<>();
            params.add(insertId);
            String insertKey = "id,";
            String insertValue = "?1,";
            for (String key : keys) {
                if (!key.matches("\\w+")) {
                    throw new IllegalArgumentException("Invalid column name: " + key);
                }
                insertKey += key + ",";
                String value;
                if ("digital_summary".equals(key)) {
                    digitalSummary = FourFileUtils.getDigitalSummary(new File(location + json.get("file_path")));
                    value = StringUtils.isEmpty(digitalSummary) ? null : digitalSummary;
                } else if ("public_key".equals(key)) {
                    value = StringUtils.isEmpty(publicKey) ? null : publicKey;
                } else if ("private_key".equals(key)) {
                    value = StringUtils.isEmpty(privateKey) ? null : privateKey;
                } else {
                    value = json.get(key) == null ? null : "" + json.get(key);
                }
                if (value == null) {
                    insertValue += "null,";
                } else {
                    params.add(value);
                    insertValue += "?" + params.size() + ",";
                }
            }

            insertKey = insertKey.substring(0, insertKey.length() - 1);
            insertValue = insertValue.substring(0, insertValue.length() - 1);
            String sql = "insert into " + category.get("en_name") + "(" + insertKey + ") values (" + insertValue + ")";
            Query insertQuery = entityManager.createNativeQuery(sql);
            for (int i = 0; i < params.size(); i++) {
                insertQuery.setParameter(i + 1, params.get(i));
            }
            insertQuery.executeUpdate();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    //删除电子原文
    @Override
    @Transactional
    public void deleteArchivesFile(List<DelArchivesFileDTO> dtos) {
        // pid takes the archives id of the DTO being handled and is passed to arrangePatentChild
        // for that DTO, so each owner is recounted after its file is gone.
        String pid = "";
        // The category tables are looked up from the first DTO only, so every DTO in the list must
        // belong to that category. An empty list throws here.
        Map<String, Object> category = categoryArchivesRepository.findCategoryByPid(dtos.get(0).getCategoryId(), 4);
        Map<String, Object> pcategory = categoryArchivesRepository.findCategoryByPid(dtos.get(0).getCategoryId(), 3);
        Set<String> suffixFilePids = new HashSet<>();
        for (DelArchivesFileDTO dto : dtos) {
            pid = dto.getArchivesId();
            String deleteSql = "delete from " + category.get("en_name") + " where id = ?1";
            // The file row is deleted by its id from the level 4 table first. The summary row and
            // the log follow only when a summary exists.
            entityManager.createNativeQuery(deleteSql).setParameter(1, dto.getId()).executeUpdate();

            // The operate log and the summary-row delete happen only when a summary row exists for
            // this id.
            Optional<ArchivesSummaryFile> optionalDasf = archivesSummaryFileRepository.findById(dto.getId());
            if (optionalDasf.isPresent()) {
                ArchivesSummaryFile summaryFile = optionalDasf.get();
                ArchivesOperateLog log = new ArchivesOperateLog();
                log.setArchivesId(summaryFile.getArchiveId());
                log.setOperateType(18);
                log.setRemarks("删除电子原文【" + summaryFile.getFileName() + "】");
                archivesOperateLogRepository.save(log);
                archivesSummaryFileRepository.delete(summaryFile);
            }

            //删除档案的时候，如果有关联目录，则取消引用状态
            if (!StringUtils.isEmpty(dto.getDocumentFileId())) {
                // This throws NoSuchElementException if the document id is not found.
                Document document = documentRepository.findById(dto.getDocumentId()).get();
                // is_quote = 2 clears the quoted state of the linked document file.
                entityManager.createNativeQuery("update " + document.getEnName() + " set is_quote = 2 where id = ?1").setParameter(1, dto.getDocumentFileId()).executeUpdate();
                List<Object[]> list = entityManager.createNativeQuery("select archive_id from " + document.getEnName() + " where id = ?1").setParameter(1, dto.getDocumentFileId()).getResultList();
                // A single-column native query returns the plain value per row, not an array.
                Object archiveId = list.get(0);
                // The table suffix and archive id are packed as "suffix,archiveId", so the set
                // handles each pair once after the loop. Neither part may contain a comma, or the
                // split below misreads it.
                suffixFilePids.add(document.getEnName().replace("document_file_", "").trim() + "," + archiveId);
            }
            // This runs once per DTO, with that DTO's archives id.
            arrangePatentChild(category, pcategory, pid);
        }
        for (String suffixFilePid : suffixFilePids) {
            String[] strs = suffixFilePid.split(",");
            String suffix = strs[0];
            String archiveId = strs[1];

            // This counts document files under the archive that are still quoted after the deletes
            // above.
            List<Object[]> list = entityManager.createNativeQuery("select count(1) from document_file_" + suffix + " where archive_id='" + archiveId + "' and is_quote = 1").getResultList();
            Object count = list.get(0);
            if (Integer.parseInt("" + count) > 0) { //document_file中含有已引用的文件,则document_single引用改为可用
                String suffixSql = "update document_single_" + suffix + " set is_quote = 2 where id = '" + archiveId + "'";
                entityManager.createNativeQuery(suffixSql).executeUpdate();
            }
        }
    }

	/**
	 * Inserts one record at the DTO's level, first rejecting an archive number already in use, and
	 * copies it into archives_summary. It then logs the addition and recounts the parent when a
	 * parent id is given. For a new level 2 record, it also attaches the selected level 3 records
	 * as children and counts them.
	 */
	@Override
	@Transactional
	public ApiResponse<Object> addArchives(SingleDTO dto) {

		// The current user becomes create_by for levels 1 to 3.
		String username = SecurityUtils.getCurrentUsername();

		// category is the table for the given level. ycategory is the category row itself and is
		// used only for its cn_name.
		Map<String, Object> category = documentRepository.getCategoryByPidAndCategoryLevel(dto.getCategoryId(), dto.getCategoryLevel());
		Map<String, Object> ycategory = documentRepository.getCategoryByCategoryId(dto.getCategoryId());

		JSONObject json = new JSONObject(dto.getJsonString());

		// When archive_no is absent this yields the string "null", and the repeat check runs on
		// that.
		String updateArchiveNo = "" + json.get("archive_no");

		Integer allcount = archivesSummaryRepository.isRepeatAllByArchivesNo(null, updateArchiveNo);
		if (allcount > 0) {
			return ApiResponse.error(500, "保存失败，档号已存在");
		}
		// Only input fields of type 2 are inserted, in sequence order. The fonds field and, at
		// levels 2 and 3, the entity field are added after them as data type 2.
		List<ArchivesDictionary> showFiled = archivesDictionaryRepository.findAllByCategoryIdAndIsTypeAndIsInputOrderByIsSequenceAsc("" + category.get("id"), 2, true);
		List<String> filedNameList = new ArrayList<>();

		// fonds_affiliation is added as data type 2, so bindValue binds the submitted object as it
		// is, and an empty or missing value becomes null.
		ArchivesDictionary addFondsAffiliation = new ArchivesDictionary();
		addFondsAffiliation.setFieldName("fonds_affiliation");
		addFondsAffiliation.setFieldCnName("所属全宗");
		addFondsAffiliation.setIsDataType(2);
		showFiled.add(addFondsAffiliation);

		String insertFiled = "category_id,category_name,child,collect_formal,is_fourcheck,open_state,process_status,";
		List<Object> insertParams = new ArrayList<>();
		// The two bound values and the five literals (0,1,0,0,1) pair up with the first seven
		// columns of insertFiled. The seven entries added to insertValueList below must follow the
		// same order.
		String insertValue = bind(insertParams, "" + category.get("id")) + "," + bind(insertParams, "" + ycategory.get("cn_name")) + ",0,1,0,0,1,";
		List<String> insertValueList = new ArrayList<>();
		insertValueList.add("" + category.get("id"));
		insertValueList.add("" + ycategory.get("cn_name"));
		insertValueList.add("0");
		insertValueList.add("1");
		insertValueList.add("0");
		insertValueList.add("0");
		insertValueList.add("1");
		// Level 4 records are inserted without create_by.
		if (dto.getCategoryLevel() != 4) {
			insertFiled = insertFiled + "create_by,";
			insertValue = insertValue + bind(insertParams, username) + ",";
			insertValueList.add(username);
		}

		if (!StringUtils.isEmpty(dto.getParentsId())) {
			// get() throws if the parent id has no summary row.
			ArchivesSummary parentArchives = archivesSummaryRepository.findById(dto.getParentsId()).get();
			// A collect_formal of 2 blocks the operation; the message calls this archiving in
			// progress.
			if (parentArchives.getCollectFormal() == 2) {
				return ApiResponse.error(500, "该档案处于归档中，不可操作");
			}
			insertFiled = insertFiled + "parent_id,";
			insertValue = insertValue + bind(insertParams, dto.getParentsId()) + ",";
			insertValueList.add(dto.getParentsId());
		}

		// 二、三级类附加是否实体字段
		if (dto.getCategoryLevel() == 2 || dto.getCategoryLevel() == 3) {
			ArchivesDictionary isEntity = new ArchivesDictionary();
			isEntity.setFieldName("is_entity");
			isEntity.setIsDataType(2);
			showFiled.add(isEntity);
		}

		for (ArchivesDictionary archivesDictionary : showFiled) {
			filedNameList.add(archivesDictionary.getFieldName());

			// A required field that is missing, "null" or empty is set to "". With data type 1
			// that empty string is bound and stored; with other types bindValue turns it into
			// null. The add goes on either way.
			if (null != archivesDictionary.getIsRequired() && archivesDictionary.getIsRequired() && (null == json.get(archivesDictionary.getFieldName()) || "null".equals(json.get(archivesDictionary.getFieldName())) || "".equals(json.get(archivesDictionary.getFieldName())))) {
				json.put(archivesDictionary.getFieldName(), "");
			}

			// Fields marked as unique are checked only when a value is present. A match throws
			// BaseException instead of returning an error response, and the transaction rolls
			// back.
			if (null != archivesDictionary.getIsRepeat() && archivesDictionary.getIsRepeat() && null != json.get(archivesDictionary.getFieldName()) && !"".equals(json.get(archivesDictionary.getFieldName())) && !"null".equals(json.get(archivesDictionary.getFieldName()))) {
				// Table and column names come from the category and dictionary rows and are
				// spliced into the text; only the compared value is bound. This query does not
				// filter on is_delete_time, so rows carrying a delete time still count as
				// duplicates here.
				String thissql = "select id," + archivesDictionary.getFieldName() + ",is_delete_time from " + category.get("en_name") + " where " + archivesDictionary.getFieldName() + " = ?1 ";
				List<Object[]> list = entityManager.createNativeQuery(thissql).setParameter(1, json.get(archivesDictionary.getFieldName())).getResultList();

				if (list.size() != 0) {
					for (Object[] objs : list) {
						// The stored and submitted values are compared as text, so the number 7
						// and the text "7" count as equal.
						if (("" + json.get(archivesDictionary.getFieldName())).equals("" + objs[1])) {
							throw new BaseException(archivesDictionary.getFieldCnName() + "不可重复");
						}
					}
				}
			}

			insertFiled = insertFiled + archivesDictionary.getFieldName() + ",";
			insertValue = insertValue + bindValue(insertParams, archivesDictionary, json.get(archivesDictionary.getFieldName())) + ",";
			// insertValueList keeps the raw text of each value, or null for a missing value or
			// "null", in column order for addSummary.
			insertValueList.add(null != json.get(archivesDictionary.getFieldName()) && !"null".equals("" + json.get(archivesDictionary.getFieldName())) ? ("" + json.get(archivesDictionary.getFieldName())) : null);
		}

		// Removes the trailing comma; an empty string stays empty.
		insertFiled = (insertFiled.length() != 0 ? insertFiled.substring(0, insertFiled.length() - 1) : "");
		insertValue = (insertValue.length() != 0 ? insertValue.substring(0, insertValue.length() - 1) : "");

		String insertId = NanoIdUtils.randomNanoId();
		String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		insertFiled = "id,create_time," + insertFiled;
		// id and create_time are inlined as literals rather than bound, so prepending them does
		// not renumber the placeholders already written into insertValue.
		insertValue = "'" + insertId + "','" + now + "'," + insertValue;
		// insertValueList must stay parallel to insertFiled column by column for addSummary.
		// Inserting now and then id at index 0 leaves the order id, create_time, matching the
		// prefix added above.
		insertValueList.add(0, now);
		insertValueList.add(0, insertId);

		String sql = "insert into " + category.get("en_name") + " (" + insertFiled + ") values (" + insertValue + ")";
		// executeUpdate binds insertParams by position, which is the order bind and bindValue were
		// called while insertValue was built.
		int result = executeUpdate(sql, insertParams);

		if (result > 0) {
			ArchivesSummary archivesSummary = new ArchivesSummary();
			archivesSummary.setIsFourcheck(0);
			archivesSummary.setIsEntity(1);
			archivesSummary.setOpenState(0);
			archivesSummary.setProcessStatus(1);
			// addSummary receives the column list with the parallel values, the new id and
			// collect_formal 1, and returns the saved summary.
			archivesSummary = ArchivesSummaryUtils.addSummary(insertFiled, insertValueList.toArray(new String[insertValueList.size()]), insertId, 1, category, archivesSummary, archivesSummaryRepository);

			// 操作日志
			ArchivesOperateLog log = new ArchivesOperateLog();
			log.setArchivesId(archivesSummary.getArchivesId());
			// Operate type 8 marks the addition.
			log.setOperateType(8);
			log.setRemarks("添加档案");
			archivesOperateLogRepository.save(log);

			// 整理父级案卷
			if (!StringUtils.isEmpty(dto.getParentsId()) && !"null".equals(dto.getParentsId())) {
				// The parent lives in the table one level up from this category.
				Map<String, Object> pcategory = documentRepository.getCategoryByPidAndCategoryLevel(dto.getCategoryId(), dto.getCategoryLevel() - 1);
				arrangePatentChild(category, pcategory, dto.getParentsId());
			}

			// 新增案卷时关联所选子级档案
			if (dto.getCategoryLevel() == 2 && dto.getArchivesIds() != null && dto.getArchivesIds().size() > 0) {

				// Children selected for a new level 2 record live one level down. Both the
				// category table and the summary row get the new parent id.
				Map<String, Object> sonCategory = documentRepository.getCategoryByPidAndCategoryLevel(dto.getCategoryId(), dto.getCategoryLevel() + 1);

				// Each selected child is moved to the new record in its own table and in its
				// summary, and a type 9 log records the grouping.
				for (String archivesId : dto.getArchivesIds()) {
					String updateSonSQL = "update " + sonCategory.get("en_name") + " set parent_id = ?1 where id = ?2";
					entityManager.createNativeQuery(updateSonSQL).setParameter(1, insertId).setParameter(2, archivesId).executeUpdate();

					// 更新档案汇总表的父级ID
					ArchivesSummary sonSummary = archivesSummaryRepository.findById(archivesId).orElseGet(ArchivesSummary::new);
					if (null != sonSummary) {
						sonSummary.setParentId(insertId);
						archivesSummaryRepository.saveAndFlush(sonSummary);

						// 操作日志
						ArchivesOperateLog sonlog = new ArchivesOperateLog();
						sonlog.setArchivesId(sonSummary.getArchivesId());
						sonlog.setOperateType(9);
						sonlog.setRemarks("组卷");
						archivesOperateLogRepository.save(sonlog);
					}
				}

				// 整理新建案卷
				arrangePatentChild(sonCategory, category, insertId);
			}
		}

		return ApiResponse.success("成功更新" + result + "条数据。");
	}

	/**
	 * Returns the category's input fields of type 2 as showFiled and, when the record exists, its
	 * current values as echo, for an edit form. At levels 2 and 3 is_entity is also read, with no
	 * data type set.
	 */
	@Override
	public Object getDetailsById(String categoryId, Integer categoryLevel, String id) {
		JSONObject json = new JSONObject();
		Map<String, Object> category = documentRepository.getCategoryByPidAndCategoryLevel(categoryId, categoryLevel);
		List<ArchivesDictionary> showFiled = archivesDictionaryRepository.findAllByCategoryIdAndIsTypeAndIsInputOrderByIsSequenceAsc("" + category.get("id"), 2, true);
		if (categoryLevel == 2 || categoryLevel == 3) {
			ArchivesDictionary archivesDictionary = new ArchivesDictionary();
			archivesDictionary.setFieldName("is_entity");
			showFiled.add(archivesDictionary);
		}

		List<String> queryFields = new ArrayList<>();
		for (ArchivesDictionary archivesDictionary : showFiled) {
			queryFields.add(archivesDictionary.getFieldName());
		}
		queryFields.add("id");

		String queryField = queryFields.stream().map(String::valueOf).collect(Collectors.joining(","));
		// Columns are selected in queryFields order with id last, so index i of the row matches
		// queryFields.get(i).
		List<Object[]> list = entityManager.createNativeQuery("select " + queryField + " from " + category.get("en_name") + " where id = ?1").setParameter(1, id).getResultList();
		// echo is only added when the id exists; showFiled is always returned.
		Object[] doeditEntity = list.size() > 0 ? list.get(0) : null;
		if (null != doeditEntity) {
			JSONObject echo = new JSONObject();
			for (int i = 0; i < queryFields.size(); i++) {
				// Null column values are echoed as empty strings.
				echo.put(queryFields.get(i), doeditEntity[i] == null ? "" : doeditEntity[i]);
			}
			json.put("echo", echo);
		}

		json.put("showFiled", showFiled);
		return json;
	}

	/**
	 * Updates one record's input fields and its summary after several checks. The record must not
	 * be in archiving (collect_formal 2), must have process status 1, must keep a unique archive
	 * number, must fill every required field and must not repeat a unique field. Each failed check
	 * returns an error response instead of throwing.
	 */
	@Override
	@Transactional
	public ApiResponse<Object> editArchives(SingleDTO dto) {

		// get() throws if the record has no summary row.
		ArchivesSummary archivesSummary = archivesSummaryRepository.findById(dto.getArchivesId()).get();

		if (archivesSummary.getCollectFormal() == 2) {
			return ApiResponse.error(500, "该档案处于归档中，不可操作");
		}
		if (archivesSummary.getProcessStatus() != 1) {
			return ApiResponse.error(500, "该档案处于流程中，不可操作");
		}

		Map<String, Object> category = documentRepository.getCategoryByPidAndCategoryLevel(dto.getCategoryId(), dto.getCategoryLevel());
		List<ArchivesDictionary> showFiled = archivesDictionaryRepository.findAllByCategoryIdAndIsTypeAndIsInputOrderByIsSequenceAsc("" + category.get("id"), 2, true);
		JSONObject json = new JSONObject(dto.getJsonString());

		// A missing archive_no gives the text "null", which is what the repeat check then
		// compares.
		String updateArchiveNo = "" + json.get("archive_no");

		// The archive number is checked for repeats only when the stored one is non-null and the
		// new one differs. The current record is excluded by its id.
		if (null != archivesSummary.getArchiveNo() && !archivesSummary.getArchiveNo().equals(updateArchiveNo)) {
			Integer allcount = archivesSummaryRepository.isRepeatAllByArchivesNo(dto.getArchivesId(), updateArchiveNo);
			if (allcount > 0) {
				return ApiResponse.error(500, "修改失败，档号已存在");
			}
		}

		// 二、三级类附加是否实体字段
		if (dto.getCategoryLevel() == 2 || dto.getCategoryLevel() == 3) {
			ArchivesDictionary isEntity = new ArchivesDictionary();
			isEntity.setFieldName("is_entity");
			isEntity.setIsDataType(2);
			showFiled.add(isEntity);
		}

		String updateValue = "";
		List<Object> updateParams = new ArrayList<>();

		String insertFiled = "";
		String insertValue = "";
		List<String> insertValueList = new ArrayList<>();

		for (ArchivesDictionary archivesDictionary : showFiled) {
			// Unlike in addArchives, a missing required field rejects the edit before any SQL
			// runs.
			if (null != archivesDictionary.getIsRequired() && archivesDictionary.getIsRequired() && (null == json.get(archivesDictionary.getFieldName()) || "null".equals(json.get(archivesDictionary.getFieldName())) || "".equals(json.get(archivesDictionary.getFieldName())))) {
				return ApiResponse.error(50001, archivesDictionary.getFieldName() + "不可为空！");
			}

			if (null != archivesDictionary.getIsRepeat() && archivesDictionary.getIsRepeat() && null != json.get(archivesDictionary.getFieldName()) && !"".equals(json.get(archivesDictionary.getFieldName())) && !"null".equals(json.get(archivesDictionary.getFieldName()))) {
				// Only rows without a delete time count, and the record being edited is skipped by
				// id below.
				String thissql = "select id," + archivesDictionary.getFieldName() + " from " + category.get("en_name") + " where " + archivesDictionary.getFieldName() + " = ?1 and is_delete_time is null ";
				List<Object[]> list = entityManager.createNativeQuery(thissql).setParameter(1, json.get(archivesDictionary.getFieldName())).getResultList();
				if (list.size() != 0) {
					for (Object[] objs : list) {
						if (("" + json.get(archivesDictionary.getFieldName())).equals("" + objs[1]) && (dto.getArchivesId() == null || !dto.getArchivesId().equals(objs[0]))) {
							return ApiResponse.error(50002, archivesDictionary.getFieldCnName() + "不可重复");
						}
					}
				}
			}

			// thisValue is a text form of the value, with type 1 values quoted. It only feeds
			// insertValue, while the update itself binds its values through bindValue.
			String thisValue = archivesDictionary.getIsDataType() == 1 ? (json.get(archivesDictionary.getFieldName()) != null && !"null".equals("" + json.get(archivesDictionary.getFieldName())) ? ((archivesDictionary.getIsDataType() == 1 ? "'" + json.get(archivesDictionary.getFieldName()) + "'" : ("" + json.get(archivesDictionary.getFieldName())))) : null) : (StringUtils.isEmpty("" + json.get(archivesDictionary.getFieldName())) ? null : ("" + json.get(archivesDictionary.getFieldName())));
			// Each SET item binds its value in order, so the placeholders run from ?1 up to the
			// number of non-null values, and the id takes the next one.
			updateValue = updateValue + archivesDictionary.getFieldName() + "=" + bindValue(updateParams, archivesDictionary, json.get(archivesDictionary.getFieldName())) + ",";

			insertFiled = insertFiled + archivesDictionary.getFieldName() + ",";
			insertValue = insertValue + thisValue + ",";
			// The raw text values feed addSummary, so the summary gets the same fields the table
			// got.
			insertValueList.add(json.get(archivesDictionary.getFieldName()) != null && !"null".equals("" + json.get(archivesDictionary.getFieldName())) ? ("" + json.get(archivesDictionary.getFieldName())) : null);
		}

		updateValue = (updateValue.length() != 0 ? updateValue.substring(0, updateValue.length() - 1) : "");

		// The id is bound last, so it takes the highest placeholder number after all the SET
		// values.
		String sql = "update " + category.get("en_name") + " set " + updateValue + " where id = " + bind(updateParams, dto.getArchivesId());
		int result = executeUpdate(sql, updateParams);

		// The summary and the type 9 log are written only when the category row was actually
		// updated.
		if (result > 0) {
			insertFiled = (insertFiled.length() != 0 ? insertFiled.substring(0, insertFiled.length() - 1) : "");
			insertValue = (insertValue.length() != 0 ? insertValue.substring(0, insertValue.length() - 1) : "");
			// The summary keeps the record's existing collect_formal rather than resetting it.
			archivesSummary = ArchivesSummaryUtils.addSummary(insertFiled, insertValueList.toArray(new String[insertValueList.size()]), dto.getArchivesId(), archivesSummary.getCollectFormal(), category, archivesSummary, archivesSummaryRepository);

			// 操作日志
			ArchivesOperateLog log = new ArchivesOperateLog();
			log.setArchivesId(archivesSummary.getArchivesId());
			log.setOperateType(9);
			log.setRemarks("编辑档案");
			archivesOperateLogRepository.save(log);
		}

		return ApiResponse.success("成功更新" + result + "条数据。");
	}

	/**
	 * Detaches each listed record from its parent, in the category table and in the summary. It
	 * logs the removal with the former parent's archive number and recounts that parent.
	 */
	@Override
	@Transactional
	public Object removeArchivesSingle(SingleDTO dto) {

		String pid = null;
		int result = 0;

		Map<String, Object> category = documentRepository.getCategoryByPidAndCategoryLevel(dto.getCategoryId(), dto.getCategoryLevel());

		for (String archivesId : dto.getArchivesIds()) {
			// result counts category-table rows detached, and the method returns true if at least
			// one was.
			result += entityManager.createNativeQuery("update " + category.get("en_name") + " set parent_id = null where id = ?1").setParameter(1, archivesId).executeUpdate();

			Optional<ArchivesSummary> optional = archivesSummaryRepository.findById(archivesId);
			if (optional.isPresent()) {
				ArchivesSummary archivesSummary = optional.get();

				// pid holds the parent read from the summary. When no summary row exists, the
				// value from the previous iteration is used for the log and the arrange call.
				pid = archivesSummary.getParentId();

				archivesSummary.setParentId(null);
				archivesSummaryRepository.saveAndFlush(archivesSummary);

				// 操作日志
				ArchivesOperateLog log = new ArchivesOperateLog();
				log.setArchivesId(archivesSummary.getArchivesId());
				log.setOperateType(9);
				// 卷ID获卷号
				ArchivesSummary summarypp = archivesSummaryRepository.findByArchivesId(pid);
				log.setRemarks("从案卷中移出，原案卷【" + summarypp.getArchiveNo() + "】");
				archivesOperateLogRepository.save(log);
			}

			// 整理原父级案卷
			Map<String, Object> pcategory = documentRepository.getCategoryByPidAndCategoryLevel(dto.getCategoryId(), dto.getCategoryLevel() - 1);
			arrangePatentChild(category, pcategory, pid);
		}

		return result > 0;
	}

	/**
	 * Adds the value and returns its 1-based JDBC placeholder, so the first call gives "?1" and
	 * the third "?3". Placeholders must appear in the SQL in the same order as their bind calls,
	 * because executeUpdate sets them by list position.
	 */
	private static String bind(List<Object> params, Object value) {
		params.add(value);
		return "?" + params.size();
	}

	/**
	 * A type 1 value is bound as its text. Any other type is bound as the original object. Because
	 * "" + null is "null", a missing value and the string "null" both become a literal SQL null
	 * and take no placeholder. For types other than 1, an empty string does too.
	 */
	private static String bindValue(List<Object> params, ArchivesDictionary dictionary, Object value) {
		String text = "" + value;
		if (dictionary.getIsDataType() == 1) {
			return value != null && !"null".equals(text) ? bind(params, text) : "null";
		}
		return StringUtils.isEmpty(text) || "null".equals(text) ? "null" : bind(params, value);
	}

	/**
	 * Sets every collected parameter by its position, matching the numbers handed out by bind.
	 */
	private int executeUpdate(String sql, List<Object> params) {
		Query query = entityManager.createNativeQuery(sql);
		for (int i = 0; i < params.size(); i++) {
			query.setParameter(i + 1, params.get(i));
		}
		return query.executeUpdate();
	}

    /**
     * 删除档案
     */
    @Override
    @Transactional
    public ApiResponse<Object> delArchives(SingleDTO dto) {
        // Stays true only if every listed record and all of its descendants have collectFormal 1.
        // A single exception leaves the database untouched and yields the error below.
        boolean isdel = true;
        // The category's pid names the parent category, whose suffix selects the project_,
        // archives_, single_ and file_ tables.
        Map<String,Object> category = documentRepository.getCategoryByPidAndCategoryLevel(dto.getCategoryId(),dto.getCategoryLevel());
        Map<String,Object> pcategory = documentRepository.getCategoryByCategoryId(""+category.get("pid"));
        Integer categoryLevel = dto.getCategoryLevel();
        // A set, so an id reached both directly and as a descendant is marked only once.
        Set<String> delArchivesId = new HashSet<>();

        // Ids with no summary row are skipped and do not block the deletion.
        for (String archivesId:dto.getArchivesIds()){
            Optional<ArchivesSummary> optional = archivesSummaryRepository.findById(archivesId);
            if(optional.isPresent()){
                ArchivesSummary archivesSummary = optional.get();
                //存在非归档，则提醒
                if(archivesSummary.getCollectFormal()!=1){
                    isdel = false;
                    break;
                }
                delArchivesId.add(archivesId);
                // Level 3 has no children, so no further search is made.
                if(categoryLevel>=3){
                    continue;
                }
                List sonArchivesId = new ArrayList<>();
                // Returns null if any descendant has collectFormal other than 1. That aborts the
                // whole deletion, and nothing is written.
                sonArchivesId = findSonArchivesListByCategoryLevelAndPid(sonArchivesId,archivesId,categoryLevel+1);
                if(null == sonArchivesId){
                    isdel = false;
                    break;
                }
                delArchivesId.addAll(sonArchivesId);
            }
        }
        if(isdel){
            Date now = new Date();
            // Every table gets the same delete time, written into the SQL text, while the deleting
            // user and the ids are bound.
            String delTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(now);
            // 空集合时按 in ('') 处理，不匹配任何数据
            List<String> delIds = delArchivesId.isEmpty() ? Collections.singletonList("") : new ArrayList<>(delArchivesId);
            //更新一级二级三级档案表
            String sql = "update " +
                    "archives_summary" +
                    " set is_delete_time = '"+
                    delTime+
                    "',is_delete_man=:delMan"+
                    " where archives_id in (:ids)";
            // The summary table is marked for every collected id, at all levels, with the same
            // timestamp.
            entityManager.createNativeQuery(sql).setParameter("delMan", String.valueOf(dto.getDelMan())).setParameter("ids", delIds).executeUpdate();
            // Cases fall through. Level 1 updates the project, archives and single tables, level 2
            // updates archives and single, and level 3 updates single only. Each update gets the
            // full id set, descendants included, so every table marks the ids that belong to it.
            switch (dto.getCategoryLevel()){
                case 1:
                    String sql1 = "update " +
                            "project_"+pcategory.get("suffix")+
                            " set is_delete_time = '"+
                            delTime+
                            "',is_delete_man=:delMan"+
                            " where id in (:ids)";
                    entityManager.createNativeQuery(sql1).setParameter("delMan", String.valueOf(dto.getDelMan())).setParameter("ids", delIds).executeUpdate();
                case 2:
                    String sql2 = "update " +
                            "archives_"+pcategory.get("suffix")+
                            " set is_delete_time = '"+
                            delTime+
                            "',is_delete_man=:delMan"+
                            " where id in (:ids)";
                    entityManager.createNativeQuery(sql2).setParameter("delMan", String.valueOf(dto.getDelMan())).setParameter("ids", delIds).executeUpdate();
                case 3:
                    String sql3 = "update " +
                            "single_"+pcategory.get("suffix")+
                            " set is_delete_time = '"+
                            delTime+
                            "',is_delete_man=:delMan"+
                            " where id in (:ids)";
                    entityManager.createNativeQuery(sql3).setParameter("delMan", String.valueOf(dto.getDelMan())).setParameter("ids", delIds).executeUpdate();
                    break;
            }
            // Runs after the delete marks are written, so the recomputed child counts reflect
            // them.
            updateChildByDelArchives(delArchivesId,""+pcategory.get("suffix"));
            return ApiResponse.success("删除成功");
        }

        // Also returned when a descendant, not only a listed record, has collectFormal other than
        // 1.
        return ApiResponse.error(500,"有档案正在归档，无法删除");
    }

    /**
     * 递归查询下级档案，存在非归档档案时返回null
     */
    private List<String> findSonArchivesListByCategoryLevelAndPid(List<String> delArchivesId,String sarchivesId,Integer categoryLevel){
        boolean isdel = true;
        List<String> addDelArchivesId = new ArrayList<>();
        // Children are read from the summary table by parent id, whatever their level.
        List<String> sonArchivesIdAll = findSonArchivesListByPid(sarchivesId);
        for (String archivesId: sonArchivesIdAll){
            Optional<ArchivesSummary> optional = archivesSummaryRepository.findById(archivesId);
            if(optional.isPresent()){
                ArchivesSummary archivesSummary = optional.get();
                //存在非归档，则提醒
                if(archivesSummary.getCollectFormal()!=1){
                    isdel = false;
                    break;
                }
                addDelArchivesId.add(archivesId);
                // At level 3 and below, a child's own children are not searched.
                if(categoryLevel>=3){
                    continue;
                }
                List sonArchivesId = new ArrayList<>();
                sonArchivesId = findSonArchivesListByCategoryLevelAndPid(sonArchivesId,archivesId,categoryLevel+1);
                if(null == sonArchivesId){
                    isdel = false;
                    break;
                }
                addDelArchivesId.addAll(sonArchivesId);
            }
        }
        if(isdel){
            // The caller's list grows only when the whole subtree passed. A failed branch adds
            // nothing and returns null.
            delArchivesId.addAll(addDelArchivesId);
            return delArchivesId;
        }

        return null;
    }
    /**
     * 更新删除档案及其上级的下级数量
     * @param delArchivesId
     * @param suffix
     */
    private void updateChildByDelArchives(Set<String> delArchivesId,String suffix){
        for (String archivesId:delArchivesId){
            Optional<ArchivesSummary> optional = archivesSummaryRepository.findById(archivesId);
            if(optional.isPresent()){
                ArchivesSummary archivesSummary = optional.get();
                // The summary stores the level as text. Level "1" rewrites its own child count,
                // "2" its own and its project parent's, and "3" only its volume parent's; any
                // other level changes nothing. Each count comes from countChildByPidAndIsDelete
                // and is written to the summary and spliced into the table update.
                switch (archivesSummary.getCategoryLevel()){
                    case "1":
                        Integer delCount1 = archivesSummaryRepository.countChildByPidAndIsDelete(archivesId);
                        archivesSummary.setChild(delCount1);
                        archivesSummaryRepository.saveAndFlush(archivesSummary);
                        String sql1 = "update project_" + suffix +
                                " set child = " + delCount1 +
                                " where id = :id";
                        entityManager.createNativeQuery(sql1).setParameter("id", archivesId).executeUpdate();
                        break;
                    case "2":
                        Integer delCount21 = archivesSummaryRepository.countChildByPidAndIsDelete(archivesId);
                        archivesSummary.setChild(delCount21);
                        archivesSummaryRepository.saveAndFlush(archivesSummary);
                        String sql21 = "update archives_" + suffix +
                                " set child = " + delCount21 +
                                " where id = :id";
                        entityManager.createNativeQuery(sql21).setParameter("id", archivesId).executeUpdate();

                        if(!StringUtils.isEmpty(archivesSummary.getParentId())){
                            Integer delCount22 = archivesSummaryRepository.countChildByPidAndIsDelete(archivesSummary.getParentId());
                            // get() throws if the parent summary row is absent, and the exception
                            // rolls back the whole transaction.
                            ArchivesSummary psum = archivesSummaryRepository.findById(archivesSummary.getParentId()).get();
                            psum.setChild(delCount22);
                            archivesSummaryRepository.saveAndFlush(psum);
                            String sql22 = "update project_" + suffix +
                                    " set child = " + delCount22 +
                                    " where id = :id";
                            entityManager.createNativeQuery(sql22).setParameter("id", archivesSummary.getParentId()).executeUpdate();

                        }

                        break;
                    case "3":
                        //更新三级数据上级数量
                        if(!StringUtils.isEmpty(archivesSummary.getParentId())){
                            Integer delCount31 = archivesSummaryRepository.countChildByPidAndIsDelete(archivesSummary.getParentId());
                            ArchivesSummary psum = archivesSummaryRepository.findById(archivesSummary.getParentId()).get();
                            psum.setChild(delCount31);
                            archivesSummaryRepository.saveAndFlush(psum);
                            String sql22 = "update archives_" + suffix +
                                    " set child = " + delCount31 +
                                    " where id = :id";
                            entityManager.createNativeQuery(sql22).setParameter("id", archivesSummary.getParentId()).executeUpdate();

                        }
                        break;
                }
            }
        }

    }
    /**
     * 恢复删档案
     */
    @Override
    @Transactional
    public Object restoreArchives(SingleDTO dto) {
        Set<String> archivePids = new HashSet<>();
        Map<String,Object> category = documentRepository.getCategoryByPidAndCategoryLevel(dto.getCategoryId(),dto.getCategoryLevel());
        // This is the category one level up. When it is null, parent counts are not rearranged.
        Map<String,Object> pcategory = documentRepository.getCategoryByPidAndCategoryLevel(dto.getCategoryId(),dto.getCategoryLevel()-1);
        // 空列表时按 in ('') 处理，不匹配任何数据
        List<String> restoreIds = dto.getArchivesIds().isEmpty() ? Collections.singletonList("") : dto.getArchivesIds();
        String sql = "update "+
                category.get("en_name")+
                " set is_delete_time = null,is_delete_man= null where id in (:ids)";
        // result counts only rows in the category table. Summary rows and child rows are not
        // included in the returned message.
        int result =entityManager.createNativeQuery(sql).setParameter("ids", restoreIds).executeUpdate();
        // Ids with no summary row are skipped and get no log entry. Operate type 9 records a
        // restore.
        for (String archivesId:dto.getArchivesIds()){
            Optional<ArchivesSummary> optional = archivesSummaryRepository.findById(archivesId);
            if(optional.isPresent()){
                ArchivesSummary archivesSummary = optional.get();
                archivesSummary.setIsDeleteTime(null);
                archivesSummary.setIsDeleteMan(null);
                archivesSummary = archivesSummaryRepository.saveAndFlush(archivesSummary);
                ArchivesOperateLog log = new ArchivesOperateLog();
                log.setArchivesId(archivesSummary.getArchivesId());
                log.setOperateType(9);
                log.setRemarks("从回收站恢复档案");
                archivesOperateLogRepository.save(log);
                if(!StringUtils.isEmpty(archivesSummary.getParentId())){
                    // A set, so each parent is rearranged once however many of its children were
                    // restored.
                    archivePids.add(archivesSummary.getParentId());
                }
            }
        }
        //修改下级
        if(dto.getCategoryLevel()==1){
            // A restored project also restores its children in the archives table, whose name is
            // the project table's with "project" replaced by "archives", and their summaries. Only
            // children whose collect_formal equals the DTO's are restored, and deeper levels are
            // not touched.
            String sonSql = "update "+
                    category.get("en_name").toString().replaceAll("project","archives")+
                    " set is_delete_time = null,is_delete_man= null where parent_id in (:ids)"+
                    " and collect_formal = :collectFormal";
            entityManager.createNativeQuery(sonSql).setParameter("ids", restoreIds)
                    .setParameter("collectFormal", dto.getCollectFormal()).executeUpdate();

            String sonsSql = "update "+
                    "archives_summary"+
                    " set is_delete_time = null,is_delete_man= null where parent_id in (:ids)"+
                    " and collect_formal = :collectFormal";
            entityManager.createNativeQuery(sonsSql).setParameter("ids", restoreIds)
                    .setParameter("collectFormal", dto.getCollectFormal()).executeUpdate();
        }
        if(pcategory!=null){
            for (String pid:archivePids){
                // Each parent is recounted in the parent-level table after all its restored
                // children are back.
                arrangePatentChild(category,pcategory,pid);
            }
        }
        return "成功恢复"+result+"条数据";
    }

    @Override
    public Integer isRepeatByArchivesNo(String archivesId,String archivesNo) {
        return archivesSummaryRepository.isRepeatByArchivesNo(archivesId,archivesNo);
    }

    @Override
    public Object isRepeatAllByArchivesNo(String archivesId, String archivesNo) {
        // delcount is derived from allcount and nodelcount. For example, allcount 3 and nodelcount
        // 1 give delcount 2.
        Integer nodelcount = archivesSummaryRepository.isRepeatByArchivesNo(archivesId,archivesNo);
        Integer allcount = archivesSummaryRepository.isRepeatAllByArchivesNo(archivesId,archivesNo);
        ArchivesSummary archivesSummary = null;
        // archivesSummary stays null when nothing shares the number.
        if(allcount+nodelcount>0){
            archivesSummary = archivesSummaryRepository.findByArchivesNo(archivesNo);
        }
        JSONObject json = new JSONObject();
        json.put("nodelcount",nodelcount);
        json.put("delcount",allcount-nodelcount);
        json.put("archivesSummary",archivesSummary);
        return json;
    }

    /**
     * 彻底删除档案
     */
    @Override
    @Transactional
    public Object completeDelArchives(SingleDTO dto) {
        // category is the table at the given level. ycategory is its parent category, whose suffix
        // names the project_, archives_, single_ and file_ tables used below.
        Map<String,Object> category = documentRepository.getCategoryByPidAndCategoryLevel(dto.getCategoryId(),dto.getCategoryLevel());
        Map<String,Object> ycategory = documentRepository.getCategoryByCategoryId(""+category.get("pid"));
        // A project can be purged only when none of its child archives still lacks is_delete_time.
        if(dto.getCategoryLevel()==1) {
            Map<String,Object> sonCategory = documentRepository.getCategoryByPidAndCategoryLevel(dto.getCategoryId(),dto.getCategoryLevel()+1);
            String becomeArchivesCountSQL = "";
            // With one id the parameter is bound as a scalar with "=". With several, the list is
            // bound to IN.
            if(dto.getArchivesIds().size()>1){
                becomeArchivesCountSQL = "select count(1) from " +
                        sonCategory.get("en_name") +
                        " where is_delete_time IS NULL and parent_id in (:ids)";
            }else{
                becomeArchivesCountSQL = "select count(1) from " +
                        sonCategory.get("en_name") +
                        " where is_delete_time IS NULL and parent_id = :ids";
            }
            List<Object[]> bacList = entityManager.createNativeQuery(becomeArchivesCountSQL)
                    .setParameter("ids", dto.getArchivesIds().size()>1 ? dto.getArchivesIds() : dto.getArchivesIds().get(0))
                    .getResultList();
            // The count comes back as one scalar. Concatenating it to a string and parsing turns
            // whatever numeric type the driver returns into an Integer.
            Integer bacCount = Integer.parseInt(""+bacList.get(0));
            if(bacCount>0){
                return "删除项目中有案卷未删除，无法彻底删除！";
            }
        }
        Integer categoryLevel = dto.getCategoryLevel();
        // Level 1 maps to project_, level 2 to archives_, and any other level to single_.
        String prefix = categoryLevel==1?"project_":categoryLevel==2?"archives_":"single_";
        // Each listed record that has a summary row is purged with its whole subtree. Ids without
        // one are skipped.
        for (String archivesId:dto.getArchivesIds()){
            Optional<ArchivesSummary> optional = archivesSummaryRepository.findById(archivesId);
            if(optional.isPresent()){
                ArchivesSummary archivesSummary = optional.get();
                //删除下级
                if(categoryLevel<3){
                    // Descendants are purged first, before this record's own rows.
                    completeDelASonrchives(archivesId,categoryLevel+1,""+ycategory.get("suffix"));
                }
                //删除日志
                archivesOperateLogRepository.deleteByArchivesId(archivesSummary.getArchivesId());
                // Only level 3 records own graph nodes and files.
                if(categoryLevel==3){
                    //知识图谱删除数据
                    //创建neo4j连接
                    // 使用会话打开事务去写数据
                    try (Driver driver = GraphDatabase.driver(NEO4J_URI, AuthTokens.basic(NEO4J_USER,NEO4J_PASSWORD));
                         Session session = driver.session())
                    {
                        // A failure in the graph delete is printed, and the relational purge still
                        // goes on.
                        try ( Transaction tx = session.beginTransaction() )
                        {
                            String cypherQuery = "MATCH (c:Archives {id:$id}) DETACH DELETE c ";
                            tx.run( cypherQuery,
                                    Values.parameters( "id", archivesSummary.getArchivesId()) );
                            tx.commit();

                        }catch (Exception e){
                            e.printStackTrace();
                        }

                    }
                    //删除文件
                    String fileSql = "select id,document_file_id,document_id,file_path from file_"+ycategory.get("suffix")+
                            " where archive_id = :archiveId";
                    // All file rows of the record are read with id, document link, document
                    // category and path, then handled one by one.
                    List<Object[]> fileList = entityManager.createNativeQuery(fileSql)
                            .setParameter("archiveId", archivesSummary.getArchivesId()).getResultList();
                    for (Object[] objs:fileList){
                        String documentFileId =""+objs[1];
                        // A null document_file_id becomes the text "null" through string
                        // concatenation, which is why that literal is checked as well as
                        // emptiness.
                        if(!"null".equals(documentFileId) && !StringUtils.isEmpty(documentFileId)){
                            String documentTableSql = "select en_name from sys_document where id = :id";
                            // The document's table name comes from sys_document by document_id.
                            List<Object[]> dtl = entityManager.createNativeQuery(documentTableSql)
                                    .setParameter("id", String.valueOf(objs[2])).getResultList();
                            //删除电子文件Z表及电子文件属性表数据
                            if(dtl.size()>0) {
                                // The query returns a single column, so each element is the
                                // en_name value itself.
                                String documentTable = "" + dtl.get(0);
                                String documentFile = "select id,archive_id,file_path from " +
                                        documentTable +
                                        " where id = :id";
                                List<Object[]> df = entityManager.createNativeQuery(documentFile)
                                        .setParameter("id", documentFileId).getResultList();
                                // Paths in the tables are relative to prefixPath. The result of
                                // File.delete is ignored, so a file that cannot be removed leaves
                                // no trace.
                                File doucmentFilest = new File(prefixPath + df.get(0)[2]);
                                if (doucmentFilest.exists()) {
                                    doucmentFilest.delete();
                                }
                                //属性表
                                String deleteDocumentSingle = "delete from " +
                                        documentTable.replaceAll("file", "single") +
                                        " where id = :id";
                                // The document table name with "file" replaced by "single", such
                                // as document_file_x becoming document_single_x, holds the owning
                                // document record. That record is deleted by the file row's
                                // archive_id.
                                entityManager.createNativeQuery(deleteDocumentSingle)
                                        .setParameter("id", String.valueOf(df.get(0)[1])).executeUpdate();

                                //文件表
                                String deleteDocumentFile = "delete from " +
                                        documentTable +
                                        " where id = :id";
                                entityManager.createNativeQuery(deleteDocumentFile)
                                        .setParameter("id", documentFileId).executeUpdate();
                            }

                        }
                        // The stored file itself is removed from disk whether or not it was linked
                        // to a document.
                        File file = new File(prefixPath + objs[3]);
                        if (file.exists()) {
                            file.delete();
                        }
                        // The file row is removed first, then its links in archives_summary_file
                        // by the same id.
                        String deleteFile = "delete from file_" + ycategory.get("suffix") +
                                " where id = :id";
                        entityManager.createNativeQuery(deleteFile)
                                .setParameter("id", String.valueOf(objs[0])).executeUpdate();
                        //删除卷内文件关联数据
                        String deleteFile1 = "delete from archives_summary_file" +
                                " where file_id = :fileId";
                        entityManager.createNativeQuery(deleteFile1)
                                .setParameter("fileId", String.valueOf(objs[0])).executeUpdate();

                    }

                }

                //删除档案数据
                String sql = "delete from "+prefix+ycategory.get("suffix")+" where id = :id";
                // The record's row is deleted from the table its level maps to, and then its
                // summary.
                entityManager.createNativeQuery(sql).setParameter("id", archivesSummary.getArchivesId()).executeUpdate();
                //删除数据汇总表中数据
                archivesSummaryRepository.delete(archivesSummary);
                //更新父级的下级数量
                if(!StringUtils.isEmpty(archivesSummary.getParentId())){
                    Optional<ArchivesSummary> optionalp = archivesSummaryRepository.findById(archivesSummary.getParentId());
                    if(optionalp.isPresent()){
                        ArchivesSummary psum = optionalp.get();
                        // If the parent itself carries a delete mark, countChildByPid is used.
                        // Otherwise countChildByPidAndIsDelete is used.
                        Integer childCount = 0;
                        if(StringUtils.isEmpty(psum.getIsDeleteMan())){
                            childCount = archivesSummaryRepository
                                    .countChildByPidAndIsDelete(archivesSummary.getParentId());
                        }else{
                            childCount = archivesSummaryRepository
                                    .countChildByPid(archivesSummary.getParentId());
                        }
                        psum.setChild(childCount);
                        archivesSummaryRepository.saveAndFlush(psum);
                        // The parent of a level 2 record lives in project_, and the parent of a
                        // level 3 record in archives_.
                        String prefixp = categoryLevel==2?"project_":"archives_";
                        String sqlp = "update "+prefixp+ycategory.get("suffix")+
                                " set child = "+childCount+
                                " where id = :id";
                        entityManager.createNativeQuery(sqlp).setParameter("id", psum.getArchivesId()).executeUpdate();
                    }

                }
            }
        }

        return "删除成功";
    }

    /**
     * Purges every record under pid at categoryLevel, bottom up. It does not recompute parent
     * counts, because the parents are purged as well.
     */
    private void completeDelASonrchives(String pid,Integer categoryLevel,String suffix){
        String prefix = categoryLevel==1?"project_":categoryLevel==2?"archives_":"single_";
        // Children are listed from the summary table by parent id, so records with no summary row
        // are not reached.
        List<ArchivesSummary> archivesSummaryList = archivesSummaryRepository.findArchivesByPid(pid);
        for (ArchivesSummary archivesSummary:archivesSummaryList){
            // The recursion comes before this record's deletes, so the deepest level is purged
            // first.
            if(categoryLevel<3){
                completeDelASonrchives(archivesSummary.getArchivesId(),categoryLevel+1,suffix);
            }
            //删除日志
            archivesOperateLogRepository.deleteByArchivesId(archivesSummary.getArchivesId());
            if(categoryLevel==3){
                //知识图谱删除数据
                //创建neo4j连接
                // 使用会话打开事务去写数据
                try (Driver driver = GraphDatabase.driver(NEO4J_URI, AuthTokens.basic(NEO4J_USER,NEO4J_PASSWORD));
                     Session session = driver.session())
                {
                    try ( Transaction tx = session.beginTransaction() )
                    {
                        String cypherQuery = "MATCH (c:Archives {id:$id}) DETACH DELETE c ";
                        tx.run( cypherQuery,
                                Values.parameters( "id", archivesSummary.getArchivesId()) );
                        tx.commit();

                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }
                //删除文件
                String fileSql = "select id,document_file_id,document_id,file_path from file_"+suffix+
                        " where archive_id = :archiveId";
                List<Object[]> fileList = entityManager.createNativeQuery(fileSql)
                        .setParameter("archiveId", archivesSummary.getArchivesId()).getResultList();
                for (Object[] objs:fileList){
                    String documentFileId =""+objs[1];
                    if(!"null".equals(documentFileId) && !StringUtils.isEmpty(documentFileId)){
                        String documentTableSql = "select en_name from sys_document where id = :id";
                        List<Object[]> dtl = entityManager.createNativeQuery(documentTableSql)
                                .setParameter("id", String.valueOf(objs[2])).getResultList();
                        //删除电子文件Z表及电子文件属性表数据
                        if(dtl.size()>0) {
                            String documentTable = "" + dtl.get(0);
                            String documentFile = "select id,archive_id,file_path from " +
                                    documentTable +
                                    " where id = :id";
                            List<Object[]> df = entityManager.createNativeQuery(documentFile)
                                    .setParameter("id", documentFileId).getResultList();
                            File doucmentFilest = new File(prefixPath + df.get(0)[2]);
                            if (doucmentFilest.exists()) {
                                doucmentFilest.delete();
                            }
                            //属性表
                            String deleteDocumentSingle = "delete from " +
                                    documentTable.replaceAll("file", "single") +
                                    " where id = :id";
                            entityManager.createNativeQuery(deleteDocumentSingle)
                                    .setParameter("id", String.valueOf(df.get(0)[1])).executeUpdate();

                            //文件表
                            String deleteDocumentFile = "delete from " +
                                    documentTable +
                                    " where id = :id";
                            entityManager.createNativeQuery(deleteDocumentFile)
                                    .setParameter("id", documentFileId).executeUpdate();
                        }

                    }
                    File file = new File(prefixPath + objs[3]);
                    if (file.exists()) {
                        file.delete();
                    }
                    String deleteFile = "delete from file_"+suffix+
                            " where id = :id";
                    entityManager.createNativeQuery(deleteFile)
                            .setParameter("id", String.valueOf(objs[0])).executeUpdate();
                    //删除卷内文件关联数据
                    String deleteFile1 = "delete from archives_summary_file" +
                            " where file_id = :fileId";
                    entityManager.createNativeQuery(deleteFile1)
                            .setParameter("fileId", String.valueOf(objs[0])).executeUpdate();

                }

            }

            //删除档案数据
            String sql = "delete from "+prefix+suffix+" where id = :id";
            // Each record's category row is deleted, then its summary.
            entityManager.createNativeQuery(sql).setParameter("id", archivesSummary.getArchivesId()).executeUpdate();
            //删除数据汇总表中数据
            archivesSummaryRepository.delete(archivesSummary);

        }
    }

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
                // Each level 4 id is read for its file path and document link before any row is
                // deleted.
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
                // At level 3, the children are the level 4 rows whose archive_id is this record.
                // They are read from the file table, not the summary.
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
                // At levels 1 and 2, the children come from the summary table, whose rows for this
                // level still exist at this point.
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
        // Returns the Chinese names of the category's input fields of type 2, in sequence order.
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
        // The user's authorized fonds ids limit the duplicate search. They are Integers and are
        // joined into the SQL as numbers.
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
        // coincide keeps only the columns named in replicated, in markList order, so only those
        // columns build the duplicate condition.
        List<String> coincide = new ArrayList<String>(markList);
        coincide.retainAll(replicatedList);//取交集

        // marks is the insert column list, in the same order as the sheet columns.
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
                    // The dictionary entry is looked up for every cell. A column name missing from
                    // the dictionary makes getIsDataType throw when its cell is present.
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
                // Each inserted row gets a newly generated id.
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
                // The duplicate search runs over collected, undeleted rows of the user's fonds.
                // The field conditions and the parent condition come from repeatDetermineSQL and
                // appendIsRepeatSql, bound from repeatParams starting at 1.
                String isRepeatSql = "select id from " + category.get("en_name") + " where collect_formal=1 and fonds_affiliation in (" + fondsIds.stream().map(String::valueOf).collect(Collectors.joining(",")) + ") and is_delete_time is null " + repeatDetermineSQL + appendIsRepeatSql;//重复sql
                List<String> repeatList = bindParameters(entityManager.createNativeQuery(isRepeatSql), 1, repeatParams).getResultList();//重复id

                // Any match marks the sheet row as a duplicate.
                boolean isRepeat = (repeatList.size() == 0) ? false : true;//重复标识
                String sql = "select fonds_id from sys_user where username = ?1 limit 0,1";
                List<Object[]> list = entityManager.createNativeQuery(sql).setParameter(1, SecurityUtils.getCurrentUsername()).getResultList();//用户全宗
                // The single-column result holds scalar values, not arrays. An empty result throws
                // here.
                String fondsId = "" + list.get(0);//全宗id

                // ok holds the affected row count. It stays 0 for skipped rows, so they get no
                // summary, log or recount.
                Integer ok = 0;//判断是否成功标识
                //默认字段赋值
                String newMarks = marks + ",create_time,category_id,category_name,child,fonds_affiliation,create_by,collect_formal";
                // These defaults are spliced in as text: create_time now(), the category id and
                // name, child 0, the user's fonds id, the user name and collect_formal 1.
                String newInsertValue = insertValue + ",now()," + "'" + category.get("id") + "'" + "," + "'" + ycategory.get("cn_name") + "'" + "," + 0 + ",'" + fondsId + "','" + username + "',1";
                insertValueList.add(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));//创建时间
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
                    // The insert binds the same valueParams as the overwrite, because insertValue
                    // and updateSetSQL carry the same placeholders.
                    ok = bindParameters(entityManager.createNativeQuery(sq), 1, valueParams).executeUpdate();
                    append++;//添加计数
                }
                //sql执行成功，普适于sql进行了跳过和覆盖处理
                if (ok > 0) {
                    // An overwrite applies the same SET clause to archives_summary, so every
                    // imported column must also exist there.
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

                        // A new summary is built from the full column list and values, with
                        // collect_formal 1.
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

        // The category at the given level supplies the table. updateField is spliced in as a
        // column only after the dictionary check below.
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
        // ok is the number of rows changed.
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
        // Field names and Chinese names are kept in two parallel lists, so index i names the same
        // field in both.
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
        // The layout is a 内容描述 element whose children are named by each field's Chinese name.
        // externalReception reads this same layout back and matches child names to dictionary
        // Chinese names.
        sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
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

        // The columns are the category's display fields. Their Chinese names come back alongside
        // in a separate list.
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

        // Here the category is looked up by id alone, so dto's category id must be the id of the
        // table-level category itself.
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
            if (Boolean.TRUE.equals(archivesDictionary.getIsFilling())) {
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

    /**
     * Rebuilds archive_no for each id from the category's archive number rules, a list of field
     * and connector pairs, by letting the database concatenate the row's values. A number is
     * written only when no other record already uses it; otherwise it is collected and reported.
     */
    @Override
    @Transactional
    public ApiResponse<Object> archivesNoUpdate(Map<String, Object> category, List<String> archivesIds) {
        Integer updateCount = 0;
        List<String> error = new ArrayList<>();

        // The rules are used in the order returned, which is the order the parts appear in the
        // number.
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
                // A plain rule adds the column's value, or '' when null, and then its connector.
                // For the rules fonds_no "-" and item_no "-", the expression becomes
                // ifnull(fonds_no,''),?2,ifnull(item_no,''),?3, and a row with F1 and 007 yields
                // "F1-007-", because the last connector is kept too.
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
            // With several ids, the repeat check is given the whole batch; otherwise it is given
            // just this id.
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

    /**
     * Dissolves level 2 volumes. Each listed volume's row and summary are deleted, its level 3
     * children lose their parent link in both places, and each child gets a type 9 split log.
     * Finally the projects that held the volumes are recounted.
     */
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

    /**
     * Merges volumes into the target archivesId. Every other listed volume is deleted with its
     * summary, its level 3 children are relinked to the target in both places and logged, and
     * afterwards the target and every project parent involved are recounted.
     */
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
            Optional<ArchivesSummary> mergedSummary = archivesSummaryRepository.findById(thisArchives);
            if (mergedSummary.isPresent() && !StringUtils.isEmpty(mergedSummary.get().getParentId())) {
                pids.add(mergedSummary.get().getParentId());
            }
            // The target's own parent is added on every pass, so it is recounted too.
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

    /**
     * Inserts the listed level 3 records into volume parentsId. Each one gets the new parent in
     * its table and a type 9 log, and the volume's child count is refreshed.
     */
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
                    // The selected ids are bound as one list to the in clause.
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
        // category is the source table, and toCategory is the target table at toCategoryLevel.
        // ycategory supplies the target category's cn_name.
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
            // The insert column list and the select list are built in step: id, the shared fields,
            // the parent, then the fixed columns, so position n in one matches position n in the
            // other.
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
            // Category id and name take the target's values. The other fixed columns are copied
            // from the source row.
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

    /**
     * Copies every file of archivesId from the source level 4 table to the target level 4 table
     * under newArchivesId. Each physical file is copied to a new path, with a summary file row and
     * a type 17 log. Unless isReserve is set, it also removes the source files and their linked
     * document records and deletes the source file rows. The new owner is always recounted.
     */
    public void moveFileSingle(String categoryId, String toCategoryId, String archivesId, String newArchivesId, boolean isReserve) {
        Map<String, Object> category = documentRepository.getCategoryByPidAndCategoryLevel(categoryId,4);
        Map<String, Object> toCategory = documentRepository.getCategoryByPidAndCategoryLevel(toCategoryId,4);
        Map<String, Object> ptoCategory = documentRepository.getCategoryByPidAndCategoryLevel(toCategoryId,3);
        // The target folder is /category/ followed by the ids of the target's ancestor categories,
        // each as one folder.
        String categoryIdAs = getcategoryAllParentsId(""+toCategory.get("pid"));
        String[] categoryIds = categoryIdAs.split(",");
        String path = "/category/";
        for (int i = 0; i < categoryIds.length; i++) {
            path += categoryIds[i]+"/";
        }
        // The selected columns are read by position below: 0 id, 1 type, 2 dpi, 3 path, 4
        // thumbnail, 5 name, 6 size, 7 last modified, 8 digest, 9 and 10 keys, 11 document file
        // id, 12 document id.
        String fileSql = "select id,file_type,file_dpi,file_path,file_thumbnail,file_name,file_size,last_modified,digital_summary,public_key,private_key,document_file_id,document_id from " + category.get("en_name") + " where archive_id = :archivesId";
        List<Object[]> lookFile = entityManager.createNativeQuery(fileSql).setParameter("archivesId", archivesId).getResultList();
        for (Object[] objects : lookFile) {
            // Each file has its own try, so a failure is printed and the next file is still
            // handled.
            try {
                // Rows with no path are not copied. Unless isReserve is set, they are still
                // removed by the bulk delete at the end.
                if (null != objects[3] && !"".equals(objects[3])) {
                    String filePath = prefixPath + objects[3];
                    String insertId = NanoIdUtils.randomNanoId();
                    // The copy keeps the file type as its extension, for example /category/a/b/
                    // plus the new id plus ".pdf".
                    String newPath = path + insertId + "." + objects[1];
                    FileCopyUtil.copyFile(filePath, prefixPath + newPath);
                    File newFile = new File(prefixPath + newPath);
                    // Values are written into the SQL as quoted text, so a null column is stored
                    // as the text null. file_size is unquoted, so a null size becomes SQL null.
                    // last_modified is taken from the copy on disk.
                    String insertSQL = "insert into " + toCategory.get("en_name") + " (id,file_type,file_dpi,file_path,file_thumbnail,file_name,create_time,archive_id,file_size,last_modified,digital_summary,public_key,private_key,is_analysis,is_mark) " +
                            "value ('" + insertId + "','" + objects[1] + "','" + objects[2] + "','" + newPath + "','" + objects[4] + "','" + objects[5] + "',now(),'" + newArchivesId + "'," + objects[6] + ",'" + newFile.lastModified() + "','" + objects[8] + "','" + objects[9] + "','" + objects[10] + "',-1,0)";
                    entityManager.createNativeQuery(insertSQL).executeUpdate();
                    ArchivesSummaryFile asFile = new ArchivesSummaryFile();
                    asFile.setFileId(insertId);
                    asFile.setFileType(objects[1] == null ? null : "" + objects[1]);
                    asFile.setFileDpi(objects[2] == null ? null : "" + objects[2]);
                    asFile.setFilePath(newPath);
                    asFile.setFileName(objects[5] == null ? null : "" + objects[5]);
                    asFile.setCreateTime(new Timestamp(System.currentTimeMillis()));
                    asFile.setArchiveId(newArchivesId);
                    asFile.setFileSize(objects[6] == null ? null : Integer.parseInt("" + objects[6]));
                    asFile.setCategoryId("" + toCategory.get("id"));
                    asFile.setCategoryPid("" + toCategory.get("pid"));
                    asFile.setLastModified(""+newFile.lastModified());
                    asFile.setDigitalSummary(objects[8] == null ? null : "" + objects[8]);
                    asFile.setPublicKey(objects[9] == null ? null : "" + objects[9]);
                    asFile.setPrivateKey(objects[10] == null ? null : "" + objects[10]);
                    asFile.setIsAnalysis(-1);
                    asFile.setIsMark(0);
                    archivesSummaryFileRepository.save(asFile);
                    ArchivesOperateLog log = new ArchivesOperateLog();
                    // The log is written against the source archive id, not the new one.
                    log.setArchivesId(archivesId);
                    log.setOperateType(17);
                    log.setRemarks("移动");
                    archivesOperateLogRepository.save(log);
                    // Without reserve, the linked document file and its document record are
                    // deleted as in completeDelArchives, and the source file on disk is removed
                    // after the copy.
                    if (!isReserve) {
                        String documentFileId = "" + objects[11];
                        if (!"null".equals(documentFileId) && !StringUtils.isEmpty(documentFileId)) {
                            String documentTableSql = "select en_name from sys_document where id = :id";
                            List<Object[]> dtl = entityManager.createNativeQuery(documentTableSql).setParameter("id", "" + objects[12]).getResultList();
                            if (dtl.size() > 0) {
                                String documentTable = "" + dtl.get(0);
                                String documentFile = "select id,archive_id,file_path from " + documentTable + " where id = :id";
                                List<Object[]> df = entityManager.createNativeQuery(documentFile).setParameter("id", documentFileId).getResultList();
                                File doucmentFilest = new File(prefixPath + df.get(0)[2]);
                                if (doucmentFilest.exists()) {
                                    doucmentFilest.delete();
                                }
                                String deleteDocumentSingle = "delete from " + documentTable.replaceAll("file", "single") + " where id = :id";
                                entityManager.createNativeQuery(deleteDocumentSingle).setParameter("id", "" + df.get(0)[1]).executeUpdate();
                                String deleteDocumentFile = "delete from " + documentTable + " where id = :id";
                                entityManager.createNativeQuery(deleteDocumentFile).setParameter("id", documentFileId).executeUpdate();
                            }
                        }
                        File file = new File(filePath);
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The new owner's file count is refreshed in the target level 3 table.
        arrangePatentChild(toCategory, ptoCategory, newArchivesId);
        if (!isReserve) {
            // The source file rows and their summary file rows are removed together at the end,
            // including rows that had no path.
            String deleteSQL = "delete from " + category.get("en_name") + " where archive_id = :archivesId";
            Integer.valueOf(entityManager.createNativeQuery(deleteSQL).setParameter("archivesId", archivesId).executeUpdate());
            archivesSummaryFileRepository.deleteByArchiveid(archivesId);
        }
    }


    /**
     * Returns the ids of the summary rows whose parent is archivesPid.
     */
    public List<String> findSonArchivesListByPid(String archivesPid) {
        return archivesSummaryRepository.findIdsByPid(archivesPid);
    }

    @Override
    public List<String> findSonArchivesListByPids(List<String> archivesPids) {
        return archivesSummaryRepository.findIdsByPids(archivesPids);
    }

    /**
     * Recounts the children of pid and stores the count as child on the parent, both in
     * pcategory's table and in the parent's summary row. category is the child table and must
     * carry category_level. At level 4, every file row with archive_id pid counts; at other
     * levels, only undeleted rows with collect_formal other than 3 whose parent_id is pid. For
     * example, three files under a record set its child to 3.
     */
    @Override
    public void arrangePatentChild(Map<String,Object> category,Map<String, Object> pcategory, String pid) {
        Integer categoryLevel = category.get("category_level") == null?null:Integer.parseInt(""+category.get("category_level"));
        String findChild = "";
        if (categoryLevel == 4) {
            findChild = "select count(1) from " + category.get("en_name") + " where archive_id = :pid";
        } else {
            findChild = "select count(1) from " + category.get("en_name") + " where parent_id = :pid and is_delete_time is null and collect_formal != 3";
        }
        List<Object[]> countList = entityManager.createNativeQuery(findChild).setParameter("pid", pid).getResultList();
        // The count comes back as one scalar and is turned into an Integer through its text.
        Integer count = Integer.parseInt("" + countList.get(0));
        // pcategory itself must not be null. When it has no en_name, nothing is written, though
        // the count query still ran.
        if(null != pcategory.get("en_name")) {
            String updateSql = "update " + pcategory.get("en_name") + " set child = " + count + " where id = :pid";
            entityManager.createNativeQuery(updateSql).setParameter("pid", pid).executeUpdate();
            Optional<ArchivesSummary> optional = archivesSummaryRepository.findById(pid);
            if (optional.isPresent()) {
                ArchivesSummary parchivesSummary = optional.get();
                parchivesSummary.setChild(count);
                archivesSummaryRepository.saveAndFlush(parchivesSummary);
            }
        }
    }

    /**
     * Returns the display dictionary entries and the display columns of the selected records, with
     * nulls as empty strings. The ids are bound as one list to the in clause.
     */
    @Override
    public Object getPrintData(String categoryId, Integer categoryLevel, List<String> archivesIds,String templateId) {
        Map<String, Object> category = categoryArchivesRepository.findCategoryByPid(categoryId, categoryLevel);
        List<ArchivesDictionary> queryShow = archivesDictionaryRepository.findDisPlay(""+category.get("id"));
        List<String> queryFields = archivesDictionaryRepository.findDisPlayField(""+category.get("id"));
        String queryField = queryFields.stream().map(String::valueOf).collect(Collectors.joining(","));
        String sql = "select " + queryField + " from " + category.get("en_name") + " where id in (:archivesIds)";
        List<Object[]> list = entityManager.createNativeQuery(sql).setParameter("archivesIds", archivesIds).getResultList();
        List<Map> returnlist = new ArrayList<>();
        for (Object[] objs : list) {
            Map map = new HashMap();
            for (int i = 0; i < queryFields.size(); i++) {
                map.put(queryFields.get(i),objs[i] == null?"":objs[i]);
            }
            returnlist.add(map);
        }
        JSONObject json = new JSONObject();
        json.put("queryShow",queryShow);
        json.put("list",returnlist);
        return json;
    }

    /**
     * Returns documents taken into level 3 records. For each record, every level 4 file that came
     * from a document has its document file and the document's record marked is_quote 2. Those
     * file rows are deleted and counted, the record's summary file rows are removed, the record is
     * recounted and a type 18 log is written.
     */
    @Override
    @Transactional
    public Integer returnReDocument(SingleDTO dto) {
        Integer count = 0;
        Map<String, Object> category = categoryArchivesRepository.findCategoryByPid(dto.getCategoryId(), 3);
        Map<String, Object> fileCategory = categoryArchivesRepository.findCategoryByPid(dto.getCategoryId(), 4);
        for (String archivesId : dto.getArchivesIds()) {
            String sql = "select document_id,document_file_id from " + fileCategory.get("en_name") + " where archive_id = :archivesId";
            List<Object[]> list = entityManager.createNativeQuery(sql).setParameter("archivesId", archivesId).getResultList();
            for (int i = 0; i < list.size(); i++) {
                Object[] objects = list.get(i);
                if (null != objects[0] && null != objects[1]) {
                    Document document = documentRepository.findById(""+objects[0]).orElseGet(Document::new);
                    entityManager.createNativeQuery("update " + document.getEnName() + " set is_quote = 2 where id = :id").setParameter("id", "" + objects[1]).executeUpdate();
                    // The document record is found through the document file's archive_id, in the
                    // table whose name has "file" replaced by "single".
                    entityManager.createNativeQuery("update " + document.getEnName().replaceAll("file", "single") + " set is_quote = 2 where id = (select archive_id from " + document.getEnName() + " where id = :id)").setParameter("id", "" + objects[1]).executeUpdate();
                }
            }
            // Only files that have both document ids are deleted. The returned total counts these
            // rows across all records.
            count += entityManager.createNativeQuery("delete from " + fileCategory.get("en_name") + " where archive_id = :archivesId and document_id is not null and document_file_id is not null ").setParameter("archivesId", archivesId).executeUpdate();
            // All summary file rows of the record are removed, including those of files that stay
            // in the level 4 table.
            archivesSummaryFileRepository.deleteByArchiveid(archivesId);
            // 修改 目录/件/文件 表 子数据数量
            arrangePatentChild(fileCategory,category, archivesId);
            ArchivesOperateLog log = new ArchivesOperateLog();
            log.setArchivesId(archivesId);
            log.setOperateType(18);
            log.setRemarks("退回预归档");
            archivesOperateLogRepository.save(log);
        }
        return count;
    }

    @Override
    public List<Map<String, Object>> findDate(Map<String, Object> category,List<String> titles,List<String> archivesIds) {
        String sql = "select " + titles.stream().map(String::valueOf).collect(Collectors.joining(",")) + " from "+category.get("en_name")+" where id in (:archivesIds)";
        List<Object[]> list = entityManager.createNativeQuery(sql).setParameter("archivesIds", archivesIds).getResultList();
        List<Map<String, Object>> returnlist = new ArrayList<>();
        for (Object[] objs : list) {
            Map map = new HashMap();
            for (int i = 0; i < titles.size(); i++) {
                map.put(titles.get(i), objs[i] == null ? "" : objs[i]);
            }

            returnlist.add(map);
        }
        return returnlist;
    }

    /**
     * Builds an empty folder tree under path, named archive_no_maintitle, for the selected
     * records. It then zips initPath into prefixPath/zip under the current time, deletes initPath
     * and returns the zip path. Only initPath is zipped and deleted, so path is expected to lie
     * inside it.
     */
    @Override
    public String catalogDownload(String categoryId, Integer categoryLevel, String initPath,String path, List<String> archivesIds) {
        Map<String, Object> category = categoryArchivesRepository.findCategoryByPid(categoryId, categoryLevel);
        // For level 3, the folders go under the folder of the first volume found among the
        // records' parents; any other volumes are ignored.
        if (categoryLevel == 3) {
            Map<String, Object> pcategory = categoryArchivesRepository.findCategoryByPid(categoryId, 2);
            if(null != pcategory && null != pcategory.get("en_name")) {
                String sql = "select archive_no,maintitle from " + pcategory.get("en_name") + " where id in (select parent_id from " + category.get("en_name") + " where id in (:archivesIds) group by parent_id)";
                List<Object[]> list = entityManager.createNativeQuery(sql).setParameter("archivesIds", archivesIds).getResultList();
                if (!list.isEmpty()) {
                    Object[] objects = list.get(0);
                    path = path + "/" + objects[0] + "_" + objects[1];
                }
            }
        }
        for (String archivesId : archivesIds) {
            String sql = "select archive_no,maintitle from " + category.get("en_name") + " where id = :archivesId";
            List<Object[]> list = entityManager.createNativeQuery(sql).setParameter("archivesId", archivesId).getResultList();
            Object[] objects = list.get(0);
            String newPath = path + "/" + objects[0] + "_" + objects[1];
            // For level 2, each child record gets a folder inside the volume's folder, and mkdirs
            // creates the volume folder on the way. A volume with no children gets no folder.
            if (categoryLevel == 2) {
                Map<String, Object> scategory = categoryArchivesRepository.findCategoryByPid(categoryId, 3);
                String sonsql = "select archive_no,maintitle from " + scategory.get("en_name") + " where parent_id = :archivesId";
                List<Object[]> list1 = entityManager.createNativeQuery(sonsql).setParameter("archivesId", archivesId).getResultList();
                for (int i = 0; i < list1.size(); i++) {
                    Object[] objects1 = list1.get(i);
                    String newPath1 = newPath + "/" + objects1[0] + "_" + objects1[1];
                    File dir = new File(newPath1);
                    dir.mkdirs();
                }
                continue;
            }
            File dir = new File(newPath);
            dir.mkdirs();
        }
        // The zip name is returned even when zipping fails, since that failure is only printed.
        String zipName = prefixPath + "/zip/" + DateUtils.getNowDateTime() + ".zip";
        try {
            File sourceFolder = new File(initPath);
            try (FileOutputStream fos = new FileOutputStream(zipName);
                 ZipOutputStream zipOutputStream = new ZipOutputStream(fos)) {
                // 调用辅助函数递归处理文件夹中的文件
                zipFiles(sourceFolder, sourceFolder.getName(), zipOutputStream);
            }
            deleteFolder(sourceFolder);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return zipName;
    }

    // 辅助函数：递归处理文件夹中的文件
    private void zipFiles(File folder, String path, ZipOutputStream zipOutputStream) throws IOException {
        // Entry names start from the source folder's name, so a file x.txt in sub under root is
        // stored as root/sub/x.txt. listFiles returns null for a path that is not a directory, so
        // the folder must exist.
        File[] files = folder.listFiles();

        for (File file : files) {
            if (file.isDirectory()) {
                // 递归处理子文件夹
                zipFiles(file, path + "/" + file.getName(), zipOutputStream);
            } else {
                // 将文件添加到ZIP文件中
                try (FileInputStream fis = new FileInputStream(file)) {
                    ZipEntry zipEntry = new ZipEntry(path + "/" + file.getName());
                    zipOutputStream.putNextEntry(zipEntry);

                    // Files are copied through a 1 KB buffer, one entry at a time.
                    byte[] buffer = new byte[1024];
                    int length;
                    while ((length = fis.read(buffer)) > 0) {
                        zipOutputStream.write(buffer, 0, length);
                    }

                    zipOutputStream.closeEntry();
                }
            }
        }
        // An empty folder is stored as a directory entry ending in "/", so it is kept in the zip.
        if(files.length == 0 && !StringUtils.isEmpty(folder.getName())){
            ZipEntry zipEntry = new ZipEntry(path + "/");
            zipOutputStream.putNextEntry(zipEntry);
        }
    }

    /**
     * Deletes depth first: a directory's contents are removed before the directory itself.
     * File.delete results are ignored, so anything that cannot be removed stays without notice.
     */
    public static void deleteFolder(File folder) {
        // 检查文件夹是否为目录
        if (folder.isDirectory()) {
            // 获取文件夹中的所有文件和子文件夹
            File[] files = folder.listFiles();

            if (files != null) {
                // 递归地删除文件夹中的内容
                for (File file : files) {
                    deleteFolder(file);
                }
            }
        }
        // 删除文件或空文件夹
        folder.delete();
    }

    /**
     * Mounts one uploaded file onto the level 3 record named at the start of archivesInfo and
     * records the outcome in the mount details. The text before the first underscore is the
     * archive number, so "A-001_Report" looks up A-001 within the given fonds.
     */
    @Override
    @Transactional
    public String saveFileToCatalogUpload(Integer fondsNo, String mountFileId, String fileExtension, String fileDpi, String path, String fileName, long fileSize, String archivesInfo, Map<String, Object> fileCategory, String filePath) {
        String returnString = "";
        Map<String, Object> singCategory = categoryArchivesRepository.findCategoryByPid("" + fileCategory.get("pid"), 3);
        String archiveNo = archivesInfo.split("_")[0];
        String archiveIdSql = "select id,collect_formal,maintitle,archive_no from " + singCategory.get("en_name") + " where archive_no = ?1 and fonds_affiliation = ?2 limit 0,1";
        //取主键
        List<Object[]> list = entityManager.createNativeQuery(archiveIdSql)
                .setParameter(1, archiveNo)
                .setParameter(2, "" + fondsNo)
                .getResultList();
        // With no matching record, a failed detail with the search message is saved and that
        // message is returned.
        if (list.size() == 0) {
            returnString = archiveNo + "搜索失败";
            MountFileDetails details = new MountFileDetails();
            details.setMountId(mountFileId);
            details.setFileName(fileName);
            details.setMountResult(2);
            details.setReason(returnString);
            details.setArchivesId(null);
            details.setArchivesNo(archiveNo);
            details.setMaintitle(null);
            mountFileDetailsRepository.saveAndFlush(details);
            return returnString;
        }
        Object[] objects = list.get(0);
        String archivesId = "" + objects[0];
        Integer collectFormal = objects[1] == null ? 0 : Integer.parseInt("" + objects[1]);
        // A record in archiving (collect_formal 2) refuses the file, and the reason names its
        // title and archive number.
        if (collectFormal == 2) {
            returnString = objects[3] + "正在归档";
            MountFileDetails details = new MountFileDetails();
            details.setMountId(mountFileId);
            details.setFileName(fileName);
            details.setMountResult(2);
            details.setReason(objects[2] + "（" + objects[3] + "）正在归档，无法添加电子原文");
            details.setArchivesId(archivesId);
            details.setArchivesNo("" + objects[3]);
            details.setMaintitle("" + objects[2]);
            mountFileDetailsRepository.saveAndFlush(details);
            return returnString;
        }
        if (!StringUtils.isEmpty(archivesId)) {
            String insertId = NanoIdUtils.randomNanoId();
            // The copy is stored under path with the new id and the given extension.
            String newPath = path + insertId + "." + fileExtension;
            // mounted turns false if the copy or the database writes fail. The log, the recount
            // and the detail are written either way, and an empty string is returned.
            boolean mounted = true;
            //收集原文到工作目录:复制到工作目录
            try {
                FileCopyUtil.copyFile(filePath, prefixPath + newPath);
            } catch (Exception e) {
                e.printStackTrace();
                mounted = false;
            }
            try {
                //插入档案DB
                File newFile = new File(prefixPath + newPath);
                //生成RSA私钥公钥
                KeyPairGenerator keyPairGenerator;
                keyPairGenerator = KeyPairGenerator.getInstance("RSA");
                keyPairGenerator.initialize(2048);
                KeyPair keyPair = keyPairGenerator.generateKeyPair();
                //公钥
                String publicKey = Base64.encodeBase64String(keyPair.getPublic().getEncoded());
                //私钥
                String privateKey = Base64.encodeBase64String(keyPair.getPrivate().getEncoded());
                //计算文件指纹
                String digitalSummary = FourFileUtils.getDigitalSummary(newFile);
                // Positions ?1 to ?11 are bound in the order the setParameter calls appear below.
                String insertSQL = "insert into " + fileCategory.get("en_name") + " (id,file_type,file_dpi,file_path,file_name,create_time,archive_id,file_size,last_modified,digital_summary,public_key,private_key,is_analysis,is_mark) value (?1,?2,?3,?4,?5,now(),?6,?7,?8,?9,?10,?11,-1,0)";
                entityManager.createNativeQuery(insertSQL)
                        .setParameter(1, insertId).setParameter(2, fileExtension).setParameter(3, fileDpi)
                        .setParameter(4, newPath).setParameter(5, fileName).setParameter(6, archivesId)
                        .setParameter(7, fileSize).setParameter(8, "" + newFile.lastModified())
                        .setParameter(9, digitalSummary).setParameter(10, publicKey).setParameter(11, privateKey)
                        .executeUpdate();
                //插入原文原始目录
                ArchivesSummaryFile asFile = new ArchivesSummaryFile();
                asFile.setFileId(insertId);
                asFile.setArchiveId(archivesId);
                asFile.setFileType(fileExtension);
                asFile.setFileDpi(fileDpi);
                asFile.setFilePath(newPath);
                asFile.setFileName(fileName);
                asFile.setFileSize((int) fileSize);
                asFile.setCategoryId("" + fileCategory.get("id"));
                asFile.setCategoryPid("" + fileCategory.get("pid"));
                asFile.setCreateTime(new Timestamp(System.currentTimeMillis()));
                asFile.setLastModified("" + newFile.lastModified());
                asFile.setDigitalSummary(digitalSummary);
                asFile.setPublicKey(publicKey);
                asFile.setPrivateKey(privateKey);
                asFile.setIsAnalysis(-1);
                asFile.setIsMark(0);
                archivesSummaryFileRepository.save(asFile);
            } catch (Exception e) {
                e.printStackTrace();
                mounted = false;
            }
            //插入操作记录
            ArchivesOperateLog log = new ArchivesOperateLog();
            log.setArchivesId(archivesId);
            log.setOperateType(17);
            log.setRemarks("电子文件-目录上传【" + fileName + "】");
            archivesOperateLogRepository.save(log);
            //组卷
            arrangePatentChild(fileCategory, singCategory, archivesId);
            MountFileDetails details = new MountFileDetails();
            details.setMountId(mountFileId);
            details.setFileName(fileName);
            details.setMountResult(mounted ? 1 : 2);
            details.setReason(mounted ? "成功添加电子原文" : "挂接失败");
            details.setArchivesId(archivesId);
            details.setArchivesNo("" + objects[3]);
            details.setMaintitle("" + objects[2]);
            mountFileDetailsRepository.saveAndFlush(details);
        }
        return returnString;
    }

    /**
     * Returns the chunk numbers already recorded for the identifier. skipUpload is always false.
     */
    @Override
    public FileChunkCheckResponse checkFileChunk(FileChunkRequest fileChunkRequest) {
        // 获取分片集合
        List<SysChunk> chunkList = sysChunkService.getChunkList(fileChunkRequest.getIdentifier());
        List<Integer> chunkNumberList = chunkList.stream().mapToInt(SysChunk::getChunkNumber).boxed().collect(Collectors.toList());

        return FileChunkCheckResponse.builder()
                .skipUpload(false)
                .uploaded(chunkNumberList)
                .build();
    }

    /**
     * Stores one chunk as a file named by its number under chunkPath, the user name and the
     * identifier, records it, and reports all recorded chunk numbers. needMerge is set when the
     * number of recorded chunks equals totalChunks.
     */
    @Override
    @Transactional
    public FileChunkCheckResponse upload(FileChunkRequest fileChunkRequest) throws IOException {
        String username = SecurityUtils.getCurrentUsername();
        // The identifier becomes a folder name, so checkIdentifier rejects separators and dot
        // names before any path is built.
        checkIdentifier(fileChunkRequest.getIdentifier());
        String path = chunkPath + username + File.separator + fileChunkRequest.getIdentifier();
        // The regex collapses each pair of backslashes into one, so a path with a doubled
        // backslash between two folders ends up with a single backslash there.
        path = path.replaceAll("\\\\\\\\", "\\\\");
        System.out.println("==============path:" + path);
        boolean exist = FileUtil.exist(path);
        if (!exist) {
            FileUtil.mkdir(path);
        }
        //写入文件
        FileUtil.writeBytes(fileChunkRequest.getFile().getBytes(), path + File.separator + fileChunkRequest.getChunkNumber());
        //保存分片
        SysChunk sysChunk = new SysChunk();
        sysChunk.setChunkNumber(fileChunkRequest.getChunkNumber());
        sysChunk.setChunkSize(fileChunkRequest.getChunkSize());
        sysChunk.setCurrentChunkSize(fileChunkRequest.getCurrentChunkSize());
        sysChunk.setFilename(fileChunkRequest.getFilename());
        sysChunk.setIdentifier(fileChunkRequest.getIdentifier());
        sysChunk.setRelativePath(path);
        sysChunk.setTotalChunks(fileChunkRequest.getTotalChunks());
        sysChunk.setTotalSize(fileChunkRequest.getTotalSize());
        sysChunkService.save(sysChunk);
        // 获取分片集合
        List<SysChunk> chunkList = sysChunkService.getChunkList(fileChunkRequest.getIdentifier());
        List<Integer> chunkNumberList = chunkList.stream().mapToInt(SysChunk::getChunkNumber).boxed().collect(Collectors.toList());
        FileChunkCheckResponse response = FileChunkCheckResponse.builder()
                .uploaded(chunkNumberList)
                .build();
        // The comparison uses the size of the recorded list, so the chunk that completes the count
        // sets the merge flag.
        if (chunkNumberList.size() == fileChunkRequest.getTotalChunks()) {
            response.setNeedMerge(Boolean.TRUE);
        }
        return response;
    }

    /**
     * Once every chunk from 1 to totalChunks exists, joins the chunks of an identifier into one
     * file under the category's folders, clears the chunk folder and records, and saves a
     * SysFileList. With an archivesId, it then inserts the file into the level 4 table, posts it
     * for analysis, writes the summary file row and log, and recounts the owner. It returns the
     * stored relative path, or "" when chunks are missing or the merge fails.
     */
    @Override
    @Transactional
    public String merge(FileChunkRequest fileChunkRequest) {
        String repath = "";
        Integer totalChunks = fileChunkRequest.getTotalChunks();
        String username = SecurityUtils.getCurrentUsername();
        checkIdentifier(fileChunkRequest.getIdentifier());
        String chunkFile = this.chunkPath + username + File.separator + fileChunkRequest.getIdentifier();
        chunkFile = chunkFile.replaceAll("\\\\\\\\", "\\\\");
        //判断
        if (checkChunk(totalChunks, chunkFile)) {
            String categoryId = fileChunkRequest.getCategoryId();
            Map<String, Object> toCategory = documentRepository.getCategoryByPidAndCategoryLevel(categoryId, 4);
            String categoryIdAs = getcategoryAllParentsId("" + toCategory.get("pid"));
            String[] categoryIds = categoryIdAs.split(",");
            String path = "/category/";
            for (int i = 0; i < categoryIds.length; i++) {
                path += categoryIds[i] + "/";
            }
            String fileName = fileChunkRequest.getFilename();
            String insertId = NanoIdUtils.randomNanoId();
            // The suffix keeps the dot, so report.pdf gives ".pdf", and a name without a dot gives
            // no suffix.
            String suffix = fileName.lastIndexOf(".") < 0 ? "" : fileName.substring(fileName.lastIndexOf("."), fileName.length());
            repath = path.trim() + insertId.trim() + suffix;
            String file = prefixPath + repath;
            String rqFilePath = prefixPath + path;
            File rqFile = new File(rqFilePath);
            if (!rqFile.exists()) {
                rqFile.mkdirs();
            }
            File chunkFileFolder = new File(chunkFile);
            File mergeFile = new File(file);
            //取出全部分片文件进行排序
            File[] chunks = chunkFileFolder.listFiles();
            assert chunks != null;
            List<File> fileList = Arrays.asList(chunks);
            // Arrays.asList is backed by the chunks array, so sorting the list also sorts the
            // array the loop below reads. Sorting by number puts chunk 10 after 9, not after 1,
            // and a non-numeric name throws.
            fileList.sort(Comparator.comparingInt(o -> Integer.parseInt(o.getName())));
            try (RandomAccessFile randomAccessFileWriter = new RandomAccessFile(mergeFile, "rw")) {
                byte[] bytes = new byte[1024];
                for (File chunk : chunks) {
                    try (RandomAccessFile randomAccessFileReader = new RandomAccessFile(chunk, "r")) {
                        int len;
                        while ((len = randomAccessFileReader.read(bytes)) != -1) {
                            randomAccessFileWriter.write(bytes, 0, len);
                        }
                    }
                }
            } catch (Exception ignored) {
                return "";
            }
            FileUtil.del(chunkFile);
            // 删除上传的分片在数据库中的记录
            sysChunkService.removeByFileIdentifier(fileChunkRequest.getIdentifier());
            // 保存文件在数据库中的记录
            SysFileList sysFileList = new SysFileList();
            sysFileList.setFilename(fileChunkRequest.getFilename());
            sysFileList.setIdentifier(fileChunkRequest.getIdentifier());
            sysFileList.setLocation(file);
            sysFileList.setTotalSize(fileChunkRequest.getTotalSize());
            sysFileListService.save(sysFileList);
            if (!StringUtils.isEmpty(fileChunkRequest.getArchivesId())) {
                //大文件操作，插入并组卷
                JSONArray jsons = new JSONArray(fileChunkRequest.getFileJsonString());
                JSONObject json = (JSONObject) jsons.get(0);
                // The merged path, owner, file time and initial flags replace whatever the client
                // put in these keys.
                json.put("file_path", repath);
                json.put("archive_id", fileChunkRequest.getArchivesId());
                json.put("last_modified", mergeFile.lastModified());
                json.put("is_analysis", -1);
                json.put("is_mark", 0);
                try {
                    Map<String, Object> pcategory = categoryArchivesRepository.findCategoryByPid(categoryId, 3);
                    Set<String> keys = new HashSet<String>(json.keySet());
                    keys.add("digital_summary");
                    keys.add("public_key");
                    keys.add("private_key");
                    //生成RSA私钥公钥
                    KeyPairGenerator keyPairGenerator;
                    keyPairGenerator = KeyPairGenerator.getInstance("RSA");
                    keyPairGenerator.initialize(2048);
                    KeyPair keyPair = keyPairGenerator.generateKeyPair();
                    //公钥
                    String publicKey = Base64.encodeBase64String(keyPair.getPublic().getEncoded());
                    //私钥
                    String privateKey = Base64.encodeBase64String(keyPair.getPrivate().getEncoded());
                    String digitalSummary = null;
                    List<Object> insertParams = new ArrayList<>();
                    insertParams.add(insertId);
                    // Here every key gets a placeholder, nulls included, and column names are
                    // backquoted by quoteColumn instead of being checked against a pattern.
                    String insertKey = "id,", insertValue = "?1,";
                    for (String key : keys) {
                        insertKey = insertKey + quoteColumn(key) + ",";
                        if ("digital_summary".equals(key)) {
                            // The digest reads location plus the merged file's relative path.
                            digitalSummary = FourFileUtils.getDigitalSummary(new File(this.location + json.get("file_path")));
                            insertParams.add(StringUtils.isEmpty(digitalSummary) ? null : digitalSummary);
                        } else if ("public_key".equals(key)) {
                            insertParams.add(StringUtils.isEmpty(publicKey) ? null : publicKey);
                        } else if ("private_key".equals(key)) {
                            insertParams.add(StringUtils.isEmpty(privateKey) ? null : privateKey);
                        } else {
                            insertParams.add(json.get(key) == null ? null : "" + json.get(key));
                        }
                        insertValue = insertValue + "?" + insertParams.size() + ",";
                    }
                    insertKey = insertKey.substring(0, insertKey.length() - 1);
                    insertValue = insertValue.substring(0, insertValue.length() - 1);
                    String sql = "insert into " + toCategory.get("en_name") + "(" + insertKey + ") values (" + insertValue + ")";
                    Query insertQuery = entityManager.createNativeQuery(sql);
                    for (int i = 0; i < insertParams.size(); i++) {
                        insertQuery.setParameter(i + 1, insertParams.get(i));
                    }
                    insertQuery.executeUpdate();
                    //入原文原始目录
                    ArchivesSummaryFile asFile = new ArchivesSummaryFile();
                    asFile.setFileId(insertId);
                    asFile.setArchiveId(json.get("archive_id") == null ? null : "" + json.get("archive_id"));//档案数据 id
                    asFile.setFileType(json.get("file_type") == null ? null : "" + json.get("file_type"));//文件类型
                    asFile.setFileDpi(json.get("file_dpi") == null ? null : "" + json.get("file_dpi"));//文件分辨率
                    asFile.setFilePath(json.get("file_path") == null ? null : "" + json.get("file_path"));//文件存储路径
                    asFile.setFileName(json.get("file_name") == null ? null : "" + json.get("file_name"));//文件名
                    asFile.setFileSize(json.get("file_size") == null ? null : Integer.parseInt(json.get("file_size") + ""));//文件大小
                    asFile.setLastModified(json.get("last_modified") == null ? null : "" + json.get("last_modified"));//最后修改时间的毫秒数
                    asFile.setDigitalSummary(StringUtils.isEmpty(digitalSummary) ? null : digitalSummary);//数字摘要
                    asFile.setPublicKey(StringUtils.isEmpty(publicKey) ? null : publicKey);//公钥
                    asFile.setPrivateKey(StringUtils.isEmpty(privateKey) ? null : privateKey);//私钥
                    asFile.setCategoryId("" + toCategory.get("id"));
                    asFile.setCategoryPid("" + toCategory.get("pid"));
                    asFile.setCreateTime(new Timestamp(System.currentTimeMillis()));
                    asFile.setIsAnalysis(-1);
                    asFile.setIsMark(0);
                    //内容分析
                    String fondsCode = findFondsCodeByUsername(username);
                    JSONObject josnPOST = new JSONObject();
                    josnPOST.put("id", insertId);
                    josnPOST.put("code", fondsCode);
                    josnPOST.put("type", "uploadFile");
                    josnPOST.put("keywords", "");
                    String savePath = asFile.getFilePath();
                    savePath = savePath.substring(0, savePath.lastIndexOf("/"));
                    savePath = savePath.replaceAll("category", "file_analysis");
                    josnPOST.put("save_path", prefixPath + savePath);
                    List<String> passPath = new ArrayList();
                    passPath.add(prefixPath + asFile.getFilePath());
                    josnPOST.put("path", passPath.toArray());
                    try {
                        URL requestURL = new URL(pythonURL + ":5051/file_upload");
                        HttpURLConnection conn = (HttpURLConnection) requestURL.openConnection();
                        conn.setRequestMethod("POST");
                        conn.setDoOutput(true);
                        conn.setRequestProperty("Content-Type", "application/json");
                        String jsonInputString = josnPOST.toString();
                        byte[] input = jsonInputString.getBytes(StandardCharsets.UTF_8);
                        conn.setRequestProperty("Content-Length", Integer.toString(input.length));
                        try (OutputStream os = conn.getOutputStream()) {
                            os.write(input);
                        }
                        int responseCode = conn.getResponseCode(); // 发送请求
                        if (responseCode == 200) {
                            Scanner s = new Scanner(conn.getInputStream()).useDelimiter("\\A");
                            String response = s.hasNext() ? s.next() : "";
                            JSONObject returnJSON = new JSONObject(response);
                            String returnStatus = returnJSON.getStr("status");
                            if ("200".equals(returnStatus)) {
                                String updateSql = "update " + toCategory.get("en_name") + " set is_analysis = 0 where id = '" + insertId + "'";
                                entityManager.createNativeQuery(updateSql).executeUpdate();
                                asFile.setIsAnalysis(0);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The summary row is saved after the analysis call, so it carries the final
                    // is_analysis.
                    asFile = archivesSummaryFileRepository.save(asFile);
                    //插入操作记录
                    ArchivesOperateLog log = new ArchivesOperateLog();
                    log.setArchivesId(asFile.getArchiveId());
                    log.setOperateType(17);
                    log.setRemarks("大文件上传【" + asFile.getFileName() + "】");
                    archivesOperateLogRepository.save(log);
                    //组卷
                    if (null != json.get("archive_id")) {
                        arrangePatentChild(toCategory, pcategory, "" + json.get("archive_id"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return repath;
    }

    @Override
    public Integer countCollectFormal(List<String> archivesIds, Integer collectFormal) {
        return archivesSummaryRepository.countCollectFormal(collectFormal, archivesIds);
    }

    /**
     * Wraps a name in backquotes and doubles any backquote inside it, so a`b becomes `a``b`.
     */
    private static String quoteColumn(String name) {
        return "`" + name.replace("`", "``") + "`";
    }

    /**
     * Rejects an empty identifier, one containing / or \, and the names . and ..; null passes
     * unchecked.
     */
    private static void checkIdentifier(String identifier) {
        if (identifier != null && (identifier.isEmpty() || identifier.contains("/") || identifier.contains("\\") || ".".equals(identifier) || "..".equals(identifier))) {
            throw new IllegalArgumentException("Invalid identifier: " + identifier);
        }
    }

    /**
     * Returns true when files named 1 to totalChunks all exist in the chunk folder. Zero chunks
     * give true at once, and a null total fails on unboxing inside the try and gives false.
     */
    private boolean checkChunk(Integer totalChunks, String chunkFile) {
        try {
            for (int i = 1; i <= totalChunks; i++) {
                File file = new File(chunkFile + File.separator + i);
                if (!file.exists()) {
                    return Boolean.FALSE;
                }
            }
        } catch (Exception e) {
            return Boolean.FALSE;
        }
        return Boolean.TRUE;
    }

    /**
     * Lists the current user's undeleted level 3 records that have no parent and whose
     * created_date starts with date. Only the first seven characters are compared, so a text in
     * the form yyyy-MM selects one month.
     */
    @Override
    public List<String> preFastToArchives(String categoryId, String date) {
        String username = SecurityUtils.getCurrentUsername();
        Map<String, Object> category = categoryArchivesRepository.findCategoryByPid(categoryId, 3);
        String sql = "select id from " + category.get("en_name") + " where is_delete_time is null and parent_id is null and create_by = ?1 and substring(created_date,1,7) = ?2";
        List<Object[]> list = entityManager.createNativeQuery(sql)
                .setParameter(1, username)
                .setParameter(2, date)
                .getResultList();
        List<String> returnArchivesIds = new ArrayList<>();
        for (Object objects : list) {
            returnArchivesIds.add("" + objects);
        }
        return returnArchivesIds;
    }

    /**
     * Returns the ids whose is_fourcheck reads "0"; other values, null included, pass. Each id
     * must have a row, or get(0) throws.
     */
    @Override
    public List<String> checkFourCheck(BecomeDocumentDTO dto) {
        Map<String, Object> category = categoryArchivesRepository.findCategoryByPid(dto.getCategoryId(), dto.getCategoryLevel());
        List<String> failArchivesIds = new ArrayList<>();
        for (String archivesId : dto.getArchivesIds()) {
            String fourSQL = "select is_fourcheck from " + category.get("en_name") + " where id = ?1";
            List<Object[]> list = entityManager.createNativeQuery(fourSQL)
                    .setParameter(1, archivesId)
                    .getResultList();
            String isFourcheck = "" + list.get(0);
            if ("0".equals(isFourcheck)) {
                failArchivesIds.add(archivesId);
            }
        }
        return failArchivesIds;
    }

    @Override
    @Transactional
    public JSONObject becomeDocument(BecomeDocumentDTO dto) {
        // 2 is the status set while approval runs. It becomes 3 below when no flow is configured.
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
            // The category flow's key starts a new process instance with the approver variable.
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
        // A title already in use is replaced by a unique one from getBusinessFlowTitle.
        Integer titleCount = businessFlowRepository.countByTitle(title);
        if(titleCount > 0) {
            title = getBusinessFlowTitle(title);
        }
        businessFlow.setBusinessType(1);
        businessFlow.setTitle(title);
        businessFlow.setFondsNo(dto.getFondsNo());
        businessFlow.setApplicant(dto.getApplicant());
        businessFlow.setRemarks(dto.getRemarks());
        // The flow status is 3 when the archives are archived at once, and 1 while they wait for
        // approval.
        businessFlow.setStatus(collectFormal == 3 ? 3 : 1);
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
            // The notice is inserted first, then one sys_notice_users row per recipient. The
            // query's fixed condition 1 = 5 is false, so flows are always matched through the
            // category_pid of this flow's detail rows.
            List<Object[]> userList = entityManager.createNativeQuery(noticeUserSQL)
                    .setParameter(1, username)
                    .setParameter(2, businessFlow.getProcInstId())
                    .setParameter(3, businessFlow.getFlowKey())
                    .setParameter(4, businessFlow.getId())
                    .getResultList();
            // Each obj holds user_id, username and nick_name. The first two are written for each
            // recipient, and the applicant is recorded as creator.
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
        // nextInt(900001) plus 100000 gives a number from 100000 to 1000000.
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
        // A missing flow gives an empty BusinessFlow, whose process id is then null.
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
        // loginName passes the current approver to the process as a variable.
        processVariables.put("loginName", username);
        //填写了审批意见时记录意见
        if (!StringUtils.isEmpty(confirmDTO.getOpinion())){
            // An opinion is stored as a task comment and the task is resolved before it is
            // completed; without an opinion, the task is just completed.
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
        // Both branches return the same message.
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

    /**
     * 批量挂接
     */
    @Override
    @Transactional
    public MountFile batchMount(Integer fondsId, String categoryId, Integer mountType, Integer checkRepeatType, Integer matchingMode, List<String> fields, List<String> filePaths) {
        // The mount record is saved first with zero counts, so its id exists for the detail rows,
        // and it is kept even when nothing is mounted.
        MountFile mountFile = new MountFile();
        mountFile.setFondsId(fondsId);
        mountFile.setMountType(mountType);
        mountFile.setCategoryId(categoryId);
        mountFile.setCheckRepeatType(checkRepeatType);
        mountFile.setMatchingMode(matchingMode);
        mountFile.setQueryDetails(fields.stream().map(String::valueOf).collect(Collectors.joining(",")));
        mountFile.setTotal(filePaths.size());
        mountFile.setSuccessNum(0);
        mountFile.setFailNum(0);
        mountFile = mountFileRepository.saveAndFlush(mountFile);

        if (filePaths.size() == 0 || fields.size() == 0) {//批量挂接目录或字段为空，直接保存批量挂接记录并返回即可
            return mountFile;
        }

        Integer successNum = 0;//成功数量
        //批量挂接目录不为空
        //获取电子原文分类、门类信息
        Map<String, Object> category = categoryArchivesRepository.findCategoryByPid(categoryId, 3);
        Map<String, Object> filecategory = categoryArchivesRepository.findCategoryByPid(categoryId, 4);
        // The match fields are spliced into the queries below, so each must be a column of the
        // level 3 table; checkColumns throws otherwise.
        checkColumns(category.get("en_name") + "", fields);

        //生成物理存储路径
        String categoryIdAs = getcategoryAllParentsId("" + category.get("id"));
        String[] categoryIds = categoryIdAs.split(",");
        String path = "/category/";
        for (int i = 0; i < categoryIds.length; i++) {
            path += categoryIds[i] + "/";
        }
        //遍历挂接文件目录
        for (String filePath : filePaths) {
            File thisFile = new File(filePath);
            String fileName = thisFile.getName();
            //文件后缀
            String fileExtension = fileName.substring(fileName.lastIndexOf(".") + 1);
            //文件大小
            long fileSize = thisFile.length();
            //文件像素
            String fileDpi = null;
            // Only image extensions get a size text, width px * height px, and only when ImageIO
            // can decode the file.
            String[] imageExtensions = {"jpg", "jpeg", "png", "gif", "bmp"}; // 图片格式
            for (String ext : imageExtensions) {
                if (fileExtension.equalsIgnoreCase(ext)) {
                    BufferedImage bufferedImage = null;
                    try {
                        bufferedImage = ImageIO.read(thisFile);
                        // ImageIO.read 无法解码时返回 null
                        if (bufferedImage != null) {
                            int width = bufferedImage.getWidth();
                            int height = bufferedImage.getHeight();
                            fileDpi = width + "px*" + height + "px";
                            break;
                        }
                    } catch (IOException e) {
                        // 处理读取图片异常
                        e.printStackTrace();
                    }
                }
            }

            // queryField is the file's base name without extension. For "/in/A-001.pdf" it is
            // "A-001", and for a backslash path the part after the last backslash is taken.
            String queryField = filePath.substring(filePath.lastIndexOf("/") + 1, filePath.lastIndexOf("."));
            //如果文件路径并非 "/" 分割，那么按 "\" 分割
            if (queryField.lastIndexOf("\\") != -1) {
                queryField = queryField.substring(queryField.lastIndexOf("\\") + 1);
            }

            String fieldsString = fields.stream().map(String::valueOf).collect(Collectors.joining(","));
            // Candidates are collected records of the fonds whose joined field values are
            // non-empty and no longer than queryField. fondsId is spliced in as a number, and
            // queryField is bound.
            String sql = "select id,collect_formal,maintitle,archive_no from " + category.get("en_name") + " where collect_formal = 1 and fonds_affiliation = " + fondsId + " and length(" + fieldsString + ")>0 AND CONCAT(" +

                    fieldsString + ") IS NOT NULL AND CHAR_LENGTH(:queryField) >= CHAR_LENGTH(CONCAT(" +

                    fieldsString + ")) ";
            //匹配方式：1：完全匹配；2：右匹配；3：左匹配。
            if (matchingMode == 1) {
                sql += "AND CONCAT(" + fieldsString + ") = CONCAT(:queryField) ";
            } else if (matchingMode == 2) {
                sql += "AND CONCAT(:queryField) like CONCAT(" + fieldsString + ",'%') order by length(" + fieldsString + ") desc limit 0,1";
            } else if (matchingMode == 3) {
                sql += "AND CONCAT(:queryField) like CONCAT('%'," + fieldsString + ") order by length(" + fieldsString + ") desc limit 0,1";
            }
            List<Object[]> list = entityManager.createNativeQuery(sql).setParameter("queryField", queryField).getResultList();
            if (list.size() > 0) {
                //一个文件目录，无论匹配上几条数据，都只记作 成功 1 条
                successNum++;
            }
            // Each matched record gets its own detail row and its own copy of the file.
            for (Object[] objects : list) {
                String archivesId = objects[0] + "";//档案id
                Integer collectFormal = objects[1] == null ? 0 : Integer.parseInt(objects[1] + "");//档案著录状态：0：未著录；1：已著录；2：归档中
                MountFileDetails details = new MountFileDetails();
                details.setMountId(mountFile.getId());
                details.setFileName(queryField);
                details.setArchivesId(archivesId);
                details.setArchivesNo(objects[3] + "");
                details.setMaintitle(objects[2] + "");
                //当前档案正在归档中
                if (collectFormal == 2) {
                    details.setMountResult(2);
                    details.setReason("\u8be5\u6863\u6848\u6b63\u5728\u5f52\u6863\uff0c\u65e0\u6cd5\u6302\u63a5\u7535\u5b50\u539f\u6587");
                    mountFileDetailsRepository.saveAndFlush(details);
                    continue;
                }
                boolean mounted = true;
                //重复
                if (checkRepeatType == 3) {
                    String insertId = NanoIdUtils.randomNanoId();
                    String newPath = path + insertId + "." + fileExtension;
                    try {
                        FileCopyUtil.copyFile(filePath, prefixPath + newPath);
                        File newFile = new File(prefixPath + newPath);

                        KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance("RSA");
                        keyPairGenerator.initialize(2048);
                        KeyPair keyPair = keyPairGenerator.generateKeyPair();
                        String publicKey = Base64.encodeBase64String(keyPair.getPublic().getEncoded());
                        String privateKey = Base64.encodeBase64String(keyPair.getPrivate().getEncoded());

                        String digitalSummary = FourFileUtils.getDigitalSummary(newFile);
                        //新增ArchivesFile
                        String insertSQL = "insert into " + filecategory.get("en_name") + " (id,file_type,file_dpi,file_path,file_name,create_time,archive_id," +
                                "file_size,last_modified,digital_summary,public_key,private_key,is_analysis,is_mark) value (:insertId,:fileExtension," +
                                ":fileDpi,:newPath,:fileName,now(),:archivesId,:fileSize,:lastModified," +
                                ":digitalSummary,:publicKey,:privateKey,-1,0)";
                        entityManager.createNativeQuery(insertSQL)
                                .setParameter("insertId", insertId)
                                .setParameter("fileExtension", fileExtension)
                                .setParameter("fileDpi", "" + fileDpi)
                                .setParameter("newPath", newPath)
                                .setParameter("fileName", fileName)
                                .setParameter("archivesId", archivesId)
                                .setParameter("fileSize", fileSize)
                                .setParameter("lastModified", "" + newFile.lastModified())
                                .setParameter("digitalSummary", "" + digitalSummary)
                                .setParameter("publicKey", publicKey)
                                .setParameter("privateKey", privateKey)
                                .executeUpdate();

                        ArchivesSummaryFile asFile = new ArchivesSummaryFile();
                        asFile.setFileId(insertId);
                        asFile.setArchiveId(archivesId);
                        asFile.setFileType(fileExtension);
                        asFile.setFileDpi(fileDpi);
                        asFile.setFilePath(newPath);
                        asFile.setFileName(fileName);
                        asFile.setFileSize((int) fileSize);
                        asFile.setCategoryId(filecategory.get("id") + "");
                        asFile.setCategoryPid(filecategory.get("pid") + "");
                        asFile.setCreateTime(new Timestamp(System.currentTimeMillis()));
                        asFile.setLastModified(newFile.lastModified() + "");
                        asFile.setDigitalSummary(digitalSummary);
                        asFile.setPublicKey(publicKey);
                        asFile.setPrivateKey(privateKey);
                        asFile.setIsAnalysis(-1);
                        asFile.setIsMark(0);
                        //新增汇总文件
                        archivesSummaryFileRepository.save(asFile);

                        //写入档案日志
                        ArchivesOperateLog log = new ArchivesOperateLog();
                        log.setArchivesId(archivesId);
                        log.setOperateType(17);
                        log.setRemarks(mountType == 1 ? "\u672c\u5730\u6302\u63a5" : (mountType == 2 ? "\u8fdc\u7a0b\u6302\u63a5" : "\u4e0a\u4f20\u76ee\u5f55"));
                        archivesOperateLogRepository.save(log);

                        details.setReason("\u6210\u529f\u6302\u63a5\u7535\u5b50\u539f\u6587");
                    } catch (Exception e) {
                        e.printStackTrace();
                        mounted = false;
                        details.setReason("挂接失败");
                    }
                }
                //覆盖
                else if (checkRepeatType == 2) {
                    //首先判断当前检查电子原子文件表中当前档案是否已经挂接有同名文件，若有则将其删除
                    String findFileCountSQL = "select count(1) from " + filecategory.get("en_name") + " where archive_id = :archivesId and file_name = :fileName";
                    List<Object[]> countList = entityManager.createNativeQuery(findFileCountSQL)
                            .setParameter("archivesId", archivesId)
                            .setParameter("fileName", fileName)
                            .getResultList();
                    Integer count = Integer.parseInt(countList.get(0) + "");
                    if (count == 0) {
                        details.setReason("\u6210\u529f\u6302\u63a5\u7535\u5b50\u539f\u6587");
                    } else {
                        String deleteFilePathSQL = "delete from " + filecategory.get("en_name") + " where archive_id = :archivesId and file_name = :fileName";
                        entityManager.createNativeQuery(deleteFilePathSQL)
                                .setParameter("archivesId", archivesId)
                                .setParameter("fileName", fileName)
                                .executeUpdate();
                        details.setReason("\u6210\u529f\u6302\u63a5\u7535\u5b50\u539f\u6587\uff0c\u8986\u76d6");
                    }
                    //之后挂接
                    String insertId = NanoIdUtils.randomNanoId();
                    String newPath = path + insertId + "." + fileExtension;
                    try {
                        FileCopyUtil.copyFile(filePath, prefixPath + newPath);
                        File newFile = new File(prefixPath + newPath);
                        KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance("RSA");
                        keyPairGenerator.initialize(2048);
                        KeyPair keyPair = keyPairGenerator.generateKeyPair();
                        String publicKey = Base64.encodeBase64String(keyPair.getPublic().getEncoded());
                        String privateKey = Base64.encodeBase64String(keyPair.getPrivate().getEncoded());
                        String digitalSummary = FourFileUtils.getDigitalSummary(newFile);
                        //新增ArchivesFile
                        String insertSQL = "insert into " + filecategory.get("en_name") + " (id,file_type,file_dpi,file_path,file_name,create_time,archive_id," +
                                "file_size,last_modified,digital_summary,public_key,private_key,is_analysis,is_mark) value (:insertId,:fileExtension,:fileDpi,:newPath,:fileName," +
                                "now(),:archivesId,:fileSize,:lastModified,:digitalSummary," +
                                ":publicKey,:privateKey,-1,0)";
                        entityManager.createNativeQuery(insertSQL)
                                .setParameter("insertId", insertId)
                                .setParameter("fileExtension", fileExtension)
                                .setParameter("fileDpi", "" + fileDpi)
                                .setParameter("newPath", newPath)
                                .setParameter("fileName", fileName)
                                .setParameter("archivesId", archivesId)
                                .setParameter("fileSize", fileSize)
                                .setParameter("lastModified", "" + newFile.lastModified())
                                .setParameter("digitalSummary", "" + digitalSummary)
                                .setParameter("publicKey", publicKey)
                                .setParameter("privateKey", privateKey)
                                .executeUpdate();

                        ArchivesSummaryFile asFile = new ArchivesSummaryFile();
                        asFile.setFileId(insertId);
                        asFile.setArchiveId(archivesId);
                        asFile.setFileType(fileExtension);
                        asFile.setFileDpi(fileDpi);
                        asFile.setFilePath(newPath);
                        asFile.setFileName(fileName);
                        asFile.setFileSize((int) fileSize);
                        asFile.setCategoryId(filecategory.get("id") + "");
                        asFile.setCategoryPid(filecategory.get("pid") + "");
                        asFile.setCreateTime(new Timestamp(System.currentTimeMillis()));
                        asFile.setLastModified(newFile.lastModified() + "");
                        asFile.setDigitalSummary(digitalSummary);
                        asFile.setPublicKey(publicKey);
                        asFile.setPrivateKey(privateKey);
                        asFile.setIsAnalysis(-1);
                        asFile.setIsMark(0);
                        //新增汇总文件
                        archivesSummaryFileRepository.save(asFile);

                        //写入档案日志
                        ArchivesOperateLog log = new ArchivesOperateLog();
                        log.setArchivesId(archivesId);
                        log.setOperateType(17);
                        log.setRemarks(mountType == 1 ? "\u672c\u5730\u6302\u63a5" : (mountType == 2 ? "\u8fdc\u7a0b\u6302\u63a5" : "\u4e0a\u4f20\u76ee\u5f55"));
                        archivesOperateLogRepository.save(log);

                    } catch (Exception e) {
                        e.printStackTrace();
                        mounted = false;
                        details.setReason("挂接失败");
                    }
                }
                //跳过
                else if (checkRepeatType == 1) {
                    String findFileCountSQL = "select count(1) from " + filecategory.get("en_name") + " where archive_id = :archivesId and file_name = :fileName";
                    List<Object[]> countList = entityManager.createNativeQuery(findFileCountSQL)
                            .setParameter("archivesId", archivesId)
                            .setParameter("fileName", fileName)
                            .getResultList();
                    Integer count = Integer.parseInt(countList.get(0) + "");
                    //该档案下不存在同名文件，挂接信息
                    if (count == 0) {
                        String insertId = NanoIdUtils.randomNanoId();
                        String newPath = path + insertId + "." + fileExtension;
                        try {
                            FileCopyUtil.copyFile(filePath, prefixPath + newPath);
                            File newFile = new File(prefixPath + newPath);

                            KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance("RSA");
                            keyPairGenerator.initialize(2048);
                            KeyPair keyPair = keyPairGenerator.generateKeyPair();
                            String publicKey = Base64.encodeBase64String(keyPair.getPublic().getEncoded());
                            String privateKey = Base64.encodeBase64String(keyPair.getPrivate().getEncoded());

                            String digitalSummary = FourFileUtils.getDigitalSummary(newFile);
                            //新增ArchivesFile
                            String insertSQL = "insert into " + filecategory.get("en_name") + " (id,file_type,file_dpi,file_path,file_name,create_time,archive_id," +
                                    "file_size,last_modified,digital_summary,public_key,private_key,is_analysis,is_mark) value (:insertId,:fileExtension," +
                                    ":fileDpi,:newPath,:fileName,now(),:archivesId,:fileSize," +
                                    ":lastModified,:digitalSummary,:publicKey,:privateKey,-1,0)";
                            entityManager.createNativeQuery(insertSQL)
                                    .setParameter("insertId", insertId)
                                    .setParameter("fileExtension", fileExtension)
                                    .setParameter("fileDpi", "" + fileDpi)
                                    .setParameter("newPath", newPath)
                                    .setParameter("fileName", fileName)
                                    .setParameter("archivesId", archivesId)
                                    .setParameter("fileSize", fileSize)
                                    .setParameter("lastModified", "" + newFile.lastModified())
                                    .setParameter("digitalSummary", "" + digitalSummary)
                                    .setParameter("publicKey", publicKey)
                                    .setParameter("privateKey", privateKey)
                                    .executeUpdate();

                            ArchivesSummaryFile asFile = new ArchivesSummaryFile();
                            asFile.setFileId(insertId);
                            asFile.setArchiveId(archivesId);
                            asFile.setFileType(fileExtension);
                            asFile.setFileDpi(fileDpi);
                            asFile.setFilePath(newPath);
                            asFile.setFileName(fileName);
                            asFile.setFileSize((int) fileSize);
                            asFile.setCategoryId(filecategory.get("id") + "");
                            asFile.setCategoryPid(filecategory.get("pid") + "");
                            asFile.setCreateTime(new Timestamp(System.currentTimeMillis()));
                            asFile.setLastModified(newFile.lastModified() + "");
                            asFile.setDigitalSummary(digitalSummary);
                            asFile.setPublicKey(publicKey);
                            asFile.setPrivateKey(privateKey);
                            asFile.setIsAnalysis(-1);
                            asFile.setIsMark(0);
                            //新增汇总文件
                            archivesSummaryFileRepository.save(asFile);

                            //写入档案日志
                            ArchivesOperateLog log = new ArchivesOperateLog();
                            log.setArchivesId(archivesId);
                            log.setOperateType(17);
                            log.setRemarks(mountType == 1 ? "\u672c\u5730\u6302\u63a5" : (mountType == 2 ? "\u8fdc\u7a0b\u6302\u63a5" : "\u4e0a\u4f20\u76ee\u5f55"));
                            archivesOperateLogRepository.save(log);

                            details.setReason("\u6210\u529f\u6302\u63a5\u7535\u5b50\u539f\u6587");
                        } catch (Exception e) {
                            e.printStackTrace();
                            mounted = false;
                            details.setReason("挂接失败");
                        }
                    } else {
                        details.setReason("\u5df2\u5b58\u5728\u540c\u540d\u6587\u4ef6\uff0c\u8df3\u8fc7");
                    }
                }
                // A repeat type other than 1 to 3 leaves mounted true and sets no reason.
                details.setMountResult(mounted ? 1 : 2);
                mountFileDetailsRepository.saveAndFlush(details);
                // The record's file count is refreshed after each match.
                arrangePatentChild(filecategory, category, archivesId);
            }
        }
        mountFile.setSuccessNum(successNum);
        // Failures count only files with no match at all. A matched file whose copy failed still
        // counts as a success here.
        mountFile.setFailNum(filePaths.size() - successNum);
        mountFile = mountFileRepository.saveAndFlush(mountFile);
        return mountFile;
    }

    /**
     * Compares the names case-insensitively with the columns of tableName in the current database
     * schema. A null or unknown name throws; for example, Archive_No matches archive_no.
     */
    private void checkColumns(String tableName, List<String> columns) {
        List<?> existing = entityManager.createNativeQuery("select column_name from information_schema.columns where table_schema = database() and table_name = :tableName")
                .setParameter("tableName", tableName)
                .getResultList();
        Set<String> names = existing.stream().map(c -> String.valueOf(c).toLowerCase(Locale.ROOT)).collect(Collectors.toSet());
        for (String column : columns) {
            if (column == null || !names.contains(column.toLowerCase(Locale.ROOT))) {
                throw new IllegalArgumentException("Unknown field: " + column);
            }
        }
    }

    @Override
    public Object initMountList(Integer fondsId, String categoryId, String startTime, String endTime, Pageable page) {
        return mountFileRepository.initMountList(fondsId, categoryId, startTime, endTime, page);
    }

    @Override
    public Object initMountDetailsList(String mountId, Pageable page) {
        return mountFileDetailsRepository.initMountDetailsList(mountId, page);
    }

    @Override
    public List<Map<String, Object>> exportMount(List<String> mountIds) {
        return mountFileRepository.exportMount(mountIds);
    }

    @Override
    @Transactional
    public ExternalReception addExternalReception() {
        // Creates an empty reception record of type 1 and returns it with its generated id.
        ExternalReception er = new ExternalReception();
        er.setReceptionType(1);
        return externalReceptionRepository.saveAndFlush(er);
    }

    @Override
    @Transactional
    public void editExternalReception(ExternalReception er) {
        externalReceptionRepository.saveAndFlush(er);
    }

    /**
     * Imports a folder tree of metadata XML files and electronic files. Each XML outside an 电子原文
     * folder becomes a record in the category named by its folder path, linked to the record of
     * the folder above, with a summary, a log and a reception detail. Then each file inside an
     * 电子原文 folder is copied into storage and attached to the record whose XML sat in the folder
     * above it.
     */
    @Override
    @Transactional
    public void externalReception(ExternalReception er, List<String> filePaths) {
        // 获取当前登录人
        String userName = SecurityUtils.getCurrentUsername();
        //根据用户名获取所属全宗id
        Integer fondsId = documentRepository.findFondsIdByUserName(userName);
        //记录xml路径的分段数，用于区分顶层与非顶层
        Set<Integer> xmlSpiltLengs=new HashSet<>();
        //存放xml文件地址
        List<String> xmlPaths=new ArrayList<>();
        // An XML file counts as metadata when no path segment is 电子原文. Its segment count records
        // its depth.
        for (String path:filePaths){
            if("xml".equals(path.substring(path.lastIndexOf(".")+1, path.length()))&&!Arrays.asList(path.split("[/\\\\]")).contains("电子原文")){
                xmlSpiltLengs.add(path.split("[/\\\\]").length);
                xmlPaths.add(path);
            }
        }
        //清除列表
        filePaths.removeAll(xmlPaths);
        //存放电子档案与条目对应的id
        Map<String,String> fileParentsIds=new HashMap<>();
        // With more than one depth, minSetValue is the first depth the set yields and marks the
        // top-level XMLs. With a single depth it is 0, so every XML looks up a parent.
        int minSetValue=xmlSpiltLengs.size()>1?xmlSpiltLengs.iterator().next():0;
        //记录档案内部id
        Map<String,String> recordParentsId=new HashMap<>();
        //遍历xml文件
        for (int i=xmlPaths.size();i>0;i--) {
            String xmlPath=xmlPaths.get(i-1);
            String[] splits = xmlPath.split("[/\\\\]");
            String xmlName = splits[splits.length - 1];
            String insertId = NanoIdUtils.randomNanoId();
            String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            String parentId=null;
            //直接上级文件id
            String[] titleid = splits[splits.length - 2].split("_");
            recordParentsId.put(titleid[titleid.length - 1], insertId);
            if(minSetValue !=splits.length){
                //非顶层上级的parenid
                String[] ptitleid = splits[splits.length - 3].split("_");
                parentId=recordParentsId.get(ptitleid[ptitleid.length - 1]);
            }
            //获取分类信息
            Map<String, Object> category = categoryArchivesRepository.findCategoryByPid(splits[splits.length - 3].split("_", 2)[1], minSetValue ==splits.length&&xmlSpiltLengs.size()!=1?2:3);
            if (category.size() == 0) {
                category = categoryArchivesRepository.findCategoryByPid(splits[splits.length - 4].split("_", 2)[1], minSetValue ==splits.length&&xmlSpiltLengs.size()!=1?2:3);
            }
            try {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                //禁止解析外部实体
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                DocumentBuilder db = factory.newDocumentBuilder();
                org.w3c.dom.Document doc = db.parse(new File(xmlPath));
                // Values are read from the children of every 内容描述 element.
                NodeList nodeList = doc.getElementsByTagName("内容描述");
                //获取分类名称
                Map<String, Object> ycategory = categoryArchivesRepository.findCategoryById("" + category.get("pid"));
                //拼接sql
                String insertFiled = "id,create_time,category_id,category_name,child,collect_formal,is_entity,is_fourcheck,open_state,process_status,fonds_affiliation";
                // Five values are bound, and the literals child 0, collect_formal 1, is_entity 1,
                // is_fourcheck 0, open_state 0 and process_status 1 fill the rest. insertValueList
                // repeats all eleven in column order for addSummary.
                String insertValue = "?1,?2,?3,?4,0,1,1,0,0,1,?5";
                //插入参数
                List<Object> insertParams = new ArrayList<>(Arrays.asList(insertId, now, "" + category.get("id"), "" + ycategory.get("cn_name"), fondsId));
                //存放归档条目
                List<String> insertValueList = new ArrayList<>();
                //给归档条目添加内容
                insertValueList.add(insertId);
                insertValueList.add(now);
                insertValueList.add("" + category.get("id"));
                insertValueList.add("" + ycategory.get("cn_name"));
                insertValueList.add("0");
                insertValueList.add("1");
                insertValueList.add("1");
                insertValueList.add("0");
                insertValueList.add("0");
                insertValueList.add("1");
                insertValueList.add("" + fondsId);

                if (!StringUtils.isEmpty(parentId) ) {
                    insertFiled = insertFiled + ",parent_id";
                    insertParams.add(parentId);
                    insertValue = insertValue + ",?" + insertParams.size();
                    insertValueList.add(parentId);
                }
                for (int j = 0; j < nodeList.getLength(); j++) {
                    NodeList childNodes = nodeList.item(j).getChildNodes();
                    for (int k = 0; k < childNodes.getLength(); k++) {
                        if (childNodes.item(k).getNodeType() == Node.ELEMENT_NODE) {
                            // Each child element is matched to a dictionary field by its Chinese
                            // name, and unmatched elements are skipped.
                            ArchivesDictionary ad = archivesDictionaryRepository.findFirstByCategoryIdAndFieldCnName("" + category.get("id"), childNodes.item(k).getNodeName());
                            if (null != ad) {
                                insertFiled = insertFiled + "," + ad.getFieldName();
                                String textContext = childNodes.item(k).getTextContent();
                                if (StringUtils.isEmpty(textContext)) {
                                    // An empty element stores null for text fields (type 1) and 0
                                    // for other types.
                                    insertValue = insertValue + (ad.getIsDataType() == 1 ? ",null" : ",0");
                                } else {
                                    insertParams.add(textContext);
                                    insertValue = insertValue + ",?" + insertParams.size();
                                }
                                //拼接归档条目
                                insertValueList.add(ad.getIsDataType() == 1 ? (StringUtils.isEmpty(textContext) ? null : textContext) : (StringUtils.isEmpty(textContext) ? "0" : textContext));
                            }else{
                                System.out.println("???");
                            }
                        }
                    }
                }
                String sql = "insert into " + category.get("en_name") + " (" + insertFiled + ") values (" + insertValue + ")";
                //执行插入
                Query insertQuery = entityManager.createNativeQuery(sql);
                for (int p = 0; p < insertParams.size(); p++) {
                    insertQuery.setParameter(p + 1, insertParams.get(p));
                }
                int result = insertQuery.executeUpdate();
                if (result > 0) {
                    // The record's folder path, without the XML name and the trailing separator,
                    // is remembered so that files under it can find their owner.
                    fileParentsIds.put(xmlPath.substring(0,xmlPath.lastIndexOf(xmlName)-1),insertId);
                    ArchivesSummary archivesSummary = new ArchivesSummary();
                    //是否已归档
                    archivesSummary.setCollectFormal(1);
                    //是否需要四性检测
                    archivesSummary.setIsFourcheck(0);
                    //是否需要纸质实体
                    archivesSummary.setIsEntity(1);
                    //开放状态
                    archivesSummary.setOpenState(0);
                    //归档状态
                    archivesSummary.setProcessStatus(1);
                    archivesSummary.setParentId(StringUtils.isEmpty(parentId)?null:parentId);
                    archivesSummary = ArchivesSummaryUtils.addSummary(insertFiled, insertValueList.toArray(new String[insertValueList.size()]), insertId, 1, category, archivesSummary, archivesSummaryRepository);
                    //添加操作日志记录
                    ArchivesOperateLog log = new ArchivesOperateLog();
                    log.setArchivesId(archivesSummary.getArchivesId());
                    log.setOperateType(1);
                    log.setRemarks("外部接收");
                    archivesOperateLogRepository.save(log);
                    ExternalReceptionDetails erDetails = new ExternalReceptionDetails();
                    erDetails.setParentsId(er.getId());
                    erDetails.setMaintitle(archivesSummary.getMaintitle());
                    erDetails.setArchivesNo(archivesSummary.getArchiveNo());
                    erDetails.setReason("成功");
                    externalReceptionDetailsRepository.save(erDetails);
                    // A record with a parent recounts it in the level 2 table of the category's
                    // parent.
                    if (!StringUtils.isEmpty(parentId)&&!"null".equals(parentId)) {
                        Map<String, Object> pcategory = documentRepository.getCategoryByPidAndCategoryLevel("" + category.get("pid"), 2);
                        arrangePatentChild(category,pcategory,parentId);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // One try covers all files, so the first failure stops the rest and is only printed.
        try {
            for (String path:filePaths) {
                //根据路径获取文件
                File thisFile=new File(path);
                //入库文件
                String[] splits = path.split("[/\\\\]");
                // The owner is the record whose folder comes just before the 电子原文 segment. Files
                // without such a record are skipped.
                String fileParentsId=fileParentsIds.get(path.substring(0,path.lastIndexOf("电子原文")-1));
                if(Arrays.asList(splits).contains("电子原文")&&!StringUtils.isEmpty(fileParentsId)){
                    // The level 4 category id comes from the folder four segments up, or five when
                    // that finds nothing.
                    Map<String, Object> category = categoryArchivesRepository.findCategoryByPid(splits[splits.length - 4].split("_", 2)[1], 4);
                    if (category.size() == 0) {
                        category = categoryArchivesRepository.findCategoryByPid(splits[splits.length - 5].split("_", 2)[1], 4);
                    }
                    Map<String, Object> pcategory=categoryArchivesRepository.findCategoryByPid(""+category.get("pid"), 3);
                    //获取文件名
                    String fileName =splits[splits.length-1];
                    //文件id
                    String insertId = NanoIdUtils.randomNanoId();
                    //文件扩展名
                    String fileExtension = fileName.substring(fileName.lastIndexOf(".") + 1);
                    long fileSize = thisFile.length();
                    String fileDpi=null;
                    String[] imageExtensions = {"jpg", "jpeg", "png", "gif", "bmp"};
                    for (String ext : imageExtensions) {
                        if (fileExtension.equalsIgnoreCase(ext)) {
                            BufferedImage bufferedImage = null;
                            try {
                                bufferedImage = ImageIO.read(thisFile);
                                if (bufferedImage != null) {
                                    int width = bufferedImage.getWidth();
                                    int height = bufferedImage.getHeight();
                                    fileDpi=width+"px*"+height+"px";
                                    break;
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                        }
                    }
                    // The storage folder uses the ancestor ids of the file category's parent.
                    String categoryIdAs = getcategoryAllParentsId("" + category.get("pid"));
                    String[] categoryIds = categoryIdAs.split(",");
                    String toSystemPath="/category/";
                    for (int i=0;i<categoryIds.length;i++){
                        toSystemPath+=categoryIds[i]+"/";
                    }
                    //复制到该文件中
                    String repath=toSystemPath+insertId+"."+fileExtension;
                    String file=prefixPath+repath;
                    FileCopyUtil.copyFile(path,file);
                    //拼接sql文件
                    String addFileSQL="insert into "+category.get("en_name")+"(id,file_type,file_dpi,file_path,file_name,archive_id,file_size,create_time) value (?1,?2,?3,?4,?5,?6,?7,now())";
                    entityManager.createNativeQuery(addFileSQL)
                            .setParameter(1, insertId)
                            .setParameter(2, fileExtension)
                            .setParameter(3, String.valueOf(fileDpi))
                            .setParameter(4, repath)
                            .setParameter(5, fileName)
                            .setParameter(6, fileParentsId)
                            .setParameter(7, fileSize)
                            .executeUpdate();
                    //增加副表信息
                    ArchivesSummaryFile asFile = new ArchivesSummaryFile();
                    asFile.setFileId(insertId);
                    asFile.setArchiveId(fileParentsId);
                    asFile.setFileType(fileExtension);
                    asFile.setFileDpi(fileDpi);
                    asFile.setFilePath(repath);
                    asFile.setFileName(fileName);
                    asFile.setFileSize((int) fileSize);
                    asFile.setCategoryId("" + category.get("id"));
                    asFile.setCategoryPid("" + category.get("pid"));
                    asFile.setCreateTime(new Timestamp(System.currentTimeMillis()));
                    archivesSummaryFileRepository.save(asFile);
                    //添加操作日志记录
                    ArchivesOperateLog log = new ArchivesOperateLog();
                    log.setArchivesId(asFile.getArchiveId());
                    log.setOperateType(17);
                    log.setRemarks("外部接收");
                    archivesOperateLogRepository.save(log);
                    arrangePatentChild(category,pcategory,fileParentsId);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Object initExternalReceptionList(String startTime, String endTime, Pageable page) {
        return externalReceptionRepository.initExternalReceptionList(startTime, endTime, page);
    }

    @Override
    public Object initExternalReceptionDetailsList(String receptionId) {
        return externalReceptionDetailsRepository.initExternalReceptionDetailsList(receptionId);
    }

    @Override
    public List<Map<String, Object>> exportExternalReception(List<String> receptionIds) {
        return externalReceptionRepository.exportExternalReception(receptionIds);
    }

    /**
     * Fetches a zip from a local path, FTP or SFTP into a per-user folder under prefixPath,
     * extracts it there and hands the extracted files to batchMount with mount type 2. Failures to
     * connect, log in or find the file return an error response.
     */
    @Override
    @Transactional
    public ApiResponse<Object> remoteMount(Integer fondsId, String categoryId, Integer checkRepeatType, List<String> fields, Integer matchingMode, Integer protocol, String zipFilePath, String cAddress, Integer cPort, String account, String cPassword) {
        String userName = SecurityUtils.getCurrentUsername();
        String descDir = prefixPath + File.separator + userName + File.separator;
        File thisDirectory = new File(descDir);
        if (!thisDirectory.exists()) {
            thisDirectory.mkdirs();
        }
        File file = null;
        //1是本地，2是ftp，3是sftp
        if (protocol == 1) {
            file = new File(zipFilePath);
        } else if (protocol == 2) {
            FTPClient ftpClient = new FTPClient();
            try {
                ftpClient.connect(cAddress, cPort);
            } catch (IOException e) {
                return ApiResponse.error(500, "ftp连接失败，请检查地址和端口号");
            }
            boolean success;
            try {
                boolean isLogin = ftpClient.login(account, cPassword);
                if (!isLogin) {
                    return ApiResponse.error(500, "ftp连接失败，请检查账号或密码");
                }
                //设置控制流编码为GBK
                ftpClient.setControlEncoding("GBK");
                ftpClient.enterLocalPassiveMode();
                ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
                // Only the name after the last slash is used, and FTP fetches it from the server
                // root.
                String fileName= zipFilePath.lastIndexOf("/") == -1 ? zipFilePath : zipFilePath.substring(zipFilePath.lastIndexOf("/") + 1, zipFilePath.length());
                //下载文件到本地
                try (OutputStream outputStream = new FileOutputStream(descDir + fileName)) {
                    // The name is turned into GBK bytes and passed as ISO-8859-1 text, so the
                    // server receives those GBK bytes unchanged.
                    success = ftpClient.retrieveFile("/" + new String(fileName.getBytes("GBK"), "ISO-8859-1"), outputStream);
                }
                ftpClient.logout();
                ftpClient.disconnect();
                if (success) {
                    file = new File(descDir + fileName);
                } else {
                    file = null;
                }
            } catch (IOException e) {
                try {
                    ftpClient.logout();
                    ftpClient.disconnect();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
                return ApiResponse.error(500, "ftp连接失败，请检查账号或密码");
            }
        } else if (protocol == 3) {
            JSch jsch = new JSch();
            com.jcraft.jsch.Session session = null;
            Channel channel = null;
            ChannelSftp sftpChannel = null;
            try {
                jsch.setKnownHosts(knownHosts);
                session = jsch.getSession(account, cAddress, cPort);
                session.setConfig("StrictHostKeyChecking", "yes");  // 远程主机的公钥须在 known_hosts 中
                session.setPassword(cPassword); // 登录密码
                session.connect(); // 连接
                if (!session.isConnected()) {
                    if (session != null) {
                        session.disconnect();
                    }
                    return ApiResponse.error(500, "sftp连接失败，请检查连接");
                }
                channel = session.openChannel("sftp"); // 打开sftp通道
                channel.connect(); // 建立sftp通道的连接
                sftpChannel = (ChannelSftp) channel;
                Class<?> classInfo = ChannelSftp.class;
                Field field = classInfo.getDeclaredField("server_version");
                field.setAccessible(true);
                // 更改sftp协议版本号,即用此来操作不同的sftp server ,涉及到读文件的编码问题
                field.set(sftpChannel, 2);
                sftpChannel.setFilenameEncoding("GBK");
                String fileName= zipFilePath.lastIndexOf("/") == -1 ? zipFilePath : zipFilePath.substring(zipFilePath.lastIndexOf("/") + 1, zipFilePath.length());
                // SFTP fetches the full remote path and stores it locally under the same name.
                sftpChannel.get(zipFilePath,descDir + fileName);
                file = new File(descDir + fileName);
                if (sftpChannel != null) {
                    sftpChannel.exit();
                }
                if (channel != null) {
                    channel.disconnect();
                }
                if (session != null) {
                    session.disconnect();
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (sftpChannel != null) {
                    sftpChannel.exit();
                }
                if (channel != null) {
                    channel.disconnect();
                }
                if (session != null) {
                    session.disconnect();
                }
            }
        } else {
            return ApiResponse.error(500, "请检查挂接类型");
        }
        if (file == null) {
            return ApiResponse.error(500, "未获取到相关文件");
        }
        try (InputStream input = new FileInputStream(file);
             ZipInputStream zipInputStream = new ZipInputStream(input, Charset.forName("GBK"))) {//防止中文目录，乱码
            ZipEntry zipEntry;
            List<String> filePaths = new ArrayList<>();
            while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                String zipEntryNameStr = zipEntry.getName();
                String zipEntryName = zipEntryNameStr;
                //过滤第一层文件夹
                if (zipEntryNameStr.contains("/")) {
                    String topDir = zipEntryNameStr.substring(0, zipEntryNameStr.indexOf("/"));
                    zipEntryName = zipEntryNameStr.substring(topDir.length() + 1);
                }
                //压缩包内文件路径
                String outPath = (descDir + zipEntryName).replace("\\\\", "/");
                // Entries whose canonical path is not under the user folder are skipped.
                if (!new File(outPath).getCanonicalPath().startsWith(new File(descDir).getCanonicalPath() + File.separator)) {
                    continue;
                }
                //创建上级目录，文件夹条目直接跳过
                String DirOutPath = outPath.substring(0, outPath.lastIndexOf('/'));
                File outFile = new File(DirOutPath);
                if (!outFile.exists()) {
                    outFile.mkdirs();
                }
                // Folder entries are skipped after their folder has been created.
                if (new File(outPath).isDirectory()) {
                    continue;
                }
                // Each file entry is written to its path, and only paths written without error are
                // mounted.
                String filePath = catalogUploadWriteFile(outPath, zipInputStream);
                zipInputStream.closeEntry();
                if (!StringUtils.isEmpty(filePath)) {
                    filePaths.add(filePath);
                }
            }
            //返回指定数据
            MountFile mountFile = batchMount(fondsId, categoryId, 2, checkRepeatType, matchingMode, fields, filePaths);
            //删除临时目录
            File deleteFile = new File(descDir);
            deleteFile.delete();
            return ApiResponse.success(mountFile);
        } catch (Exception e) {
            e.printStackTrace();
            return ApiResponse.error(500, "挂接失败");
        }
    }

    @Override
    public String findTopTitleById(String id) {
        return archivesSummaryRepository.findTopTitleById(id);
    }

    /**
     * The query binds the current user from SecurityUtils and returns the fonds_no of that user's
     * fonds, or null when there is none.
     */
    @Override
    public String findFondsCodeByUsername(String username) {
        String sql = "select fonds_no from sys_user u " +
                "inner join sys_fonds f on u.fonds_id = f.fonds_id " +
                "where u.username = ?1 limit 0,1";
        List<Object[]> list = entityManager.createNativeQuery(sql).setParameter(1, SecurityUtils.getCurrentUsername()).getResultList();
        String fondsCode = list.isEmpty() || list.get(0) == null ? null : list.get(0) + "";
        return fondsCode;
    }

    /**
     * Same lookup as findFondsCodeByUsername, bound to the current user, but it returns the fonds
     * id as an Integer, or null.
     */
    @Override
    public Integer findFondsIdseByUsername(String username) {
        String sql = "select u.fonds_id from sys_user u " +
                "inner join sys_fonds f on u.fonds_id = f.fonds_id " +
                "where u.username = ?1 limit 0,1";
        List<Object[]> list = entityManager.createNativeQuery(sql).setParameter(1, SecurityUtils.getCurrentUsername()).getResultList();
        Integer fondsCode = list.isEmpty() || list.get(0) == null ? null : Integer.parseInt(list.get(0) + "");
        return fondsCode;
    }

    //将压缩包解压后数据写到相应的路径中去
    public String catalogUploadWriteFile(String filePath, ZipInputStream zipInputStream) {
        // Copies the current zip entry up to its end into filePath through a 4 KB buffer. The zip
        // stream stays open for the next entry, and an IO error returns null.
        try (OutputStream outputStream = new FileOutputStream(filePath)) {
            int len;
            byte[] bytes = new byte[4096];
            while ((len = zipInputStream.read(bytes)) != -1) {
                outputStream.write(bytes, 0, len);
            }
            return filePath;
        } catch (IOException ex) {
            System.out.println("解压文件时，写出到文件出错");
            return null;
        }
    }

    /**
     * Posts each listed file again to the analysis service and counts the files the service
     * accepts with status "200". Those files get is_analysis 0 in the level 4 table and in their
     * summary. A failed call is printed and skipped, and a bad JSON array returns 0.
     */
    @Override
    @Transactional
    public Object manualAnalysis(ArchivesFileDTO dto) {
        int success = 0 ;
        Map<String, Object> category = categoryArchivesRepository.findCategoryByPid(dto.getCategoryId(),4);
        String getFileJsonString = dto.getFileJsonString() ;
        try {
            JSONArray jsonArray = new JSONArray(getFileJsonString) ;
            for (int i = 0; i < jsonArray.size(); i++) {
                JSONObject json = (JSONObject) jsonArray.get(i);
                String id = ""+ json.get("id") ;

                String username = SecurityUtils.getCurrentUsername();
                String fondsCode = findFondsCodeByUsername(username) ;

                JSONObject josnPOST = new JSONObject();
                josnPOST.put("id",id);
                josnPOST.put("code",fondsCode);
                josnPOST.put("type","uploadFile");
                josnPOST.put("keywords","");

                String savePath = ""+ json.get("file_path") ;
                savePath = savePath.substring(0,savePath.lastIndexOf("/")) ;
                savePath = savePath.replaceAll("category","file_analysis");
                josnPOST.put("save_path",prefixPath+savePath);

                List<String> passPath = new ArrayList<>() ;
                passPath.add(prefixPath+json.get("file_path")) ;

                josnPOST.put("path",passPath.toArray());

                try {
                    URL requestURL = new URL(pythonURL + ":5051/file_upload");
                    HttpURLConnection conn = (HttpURLConnection) requestURL.openConnection();
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/json");
                    String jsonInputString = josnPOST.toString() ;
                    byte[] input = jsonInputString.getBytes(StandardCharsets.UTF_8);
                    conn.setRequestProperty("Content-Length", Integer.toString(input.length));
                    try (OutputStream os = conn.getOutputStream()) {
                        os.write(input);
                    }
                    int responseCode = conn.getResponseCode();
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        Scanner s = new Scanner(conn.getInputStream()).useDelimiter("\\A");
                        String response = s.hasNext() ? s.next() : "";

                        JSONObject returnJSON = new JSONObject(response) ;
                        String returnStatus = returnJSON.getStr("status") ;
                        if("200".equals(returnStatus)) {

                            // The table name passes tableIdentifier before it is spliced in.
                            String updateSql = "update "+tableIdentifier(String.valueOf(category.get("en_name")))+" set is_analysis = 0 where id = ?1" ;
                            entityManager.createNativeQuery(updateSql).setParameter(1, id).executeUpdate();

                            ArchivesSummaryFile asFile= archivesSummaryFileRepository.findById(id).orElseGet(ArchivesSummaryFile::new);
                            asFile.setIsAnalysis(0);
                            asFile = archivesSummaryFileRepository.saveAndFlush(asFile) ;

                            success ++ ;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace() ;
                }
            }
        } catch (Exception e) {
            e.printStackTrace() ;
            return 0 ;
        }
        return success;
    }

    /**
     * Reads a file's analysis output. The folder is the file path without its extension, with
     * category replaced by file_analysis, under prefixPath, so /category/a/x.pdf maps to
     * /file_analysis/a/x. The lines of every file whose path contains ".json" are joined without
     * separators.
     */
    @Override
    public Object getAnalysisedText(String filePath) {
        StringBuilder sb = new StringBuilder();
        String fileName = filePath.substring(0,filePath.lastIndexOf(".")) ;
        fileName = fileName.replace("category","file_analysis") ;
        File directory = new File(prefixPath+fileName);

        if (directory.exists() && directory.isDirectory()) {
            // 获取文件夹下的所有文件
            File[] files = directory.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.isFile() && file.getPath().contains(".json")) {
                        try (BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(file),"UTF-8"))) {
                            String line;
                            while ((line = br.readLine()) != null) {
                                sb.append(line);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        return sb;
    }

    /**
     * Overwrites, in UTF-8, the first .json file that listFiles returns in the same analysis
     * folder with dto's context, then stops. Nothing happens when the folder is missing.
     */
    @Override
    public void setAnalysisedText(ArchivesFileDTO dto) {
        String filePath = dto.getFilePath() ;
        String fileName = filePath.substring(0,filePath.lastIndexOf(".")) ;
        fileName = fileName.replace("category","file_analysis") ;
        File directory = new File(prefixPath+fileName);

        if (directory.exists() && directory.isDirectory()) {
            // 获取文件夹下的所有文件
            File[] files = directory.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.isFile() && file.getPath().contains(".json")) {
                        try (BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file.getPath()), StandardCharsets.UTF_8))) {
                            writer.write(dto.getContext());
                            System.out.println("文件内容已成功覆盖。");
                            return ;
                        } catch (IOException e) {
                            System.err.println("写入文件时出错: " + e.getMessage());
                            return ;
                        }
                    }
                }
            }
        }
    }

    @Override
    public Set<String> getMarkByFileId(String fileId) {
        Set<String> markSet= archivesSummaryFileMarkRepository.findAllByFileId(fileId);

        return markSet;
    }

    /**
     * Sets a file's marks to exactly dto's set. addSet holds the requested marks not yet stored
     * and delSet the stored marks not requested, so stored {a,b} and requested {b,c} add c and
     * delete a. On any change, the file is flagged is_mark 1, removals included, and the archive's
     * marks are aligned with the union of all its files' marks, with Neo4j keyword nodes updated.
     */
    @Override
    @Transactional
    public Object editMarkByFileId(MarkDTO dto) {
        Set<String> markSet= archivesSummaryFileMarkRepository.findAllByFileId(dto.getFileId());
        if(markSet == null){
            markSet = new HashSet<>() ;
        }

        Set<String> addSet = new HashSet<>(dto.getMarkSet()) ;
        addSet.removeAll(markSet) ;

        Set<String> delSet = new HashSet<>(markSet) ;
        delSet.removeAll(dto.getMarkSet()) ;

        if(delSet.size()>0){
            archivesSummaryFileMarkRepository.deleteByFileIdAndMarks(dto.getFileId(), delSet);
        }

        for (String s : addSet) {
            ArchivesSummaryFileMark fileMark = new ArchivesSummaryFileMark() ;
            fileMark.setFileId(dto.getFileId());
            fileMark.setTitle(s);

            archivesSummaryFileMarkRepository.saveAndFlush(fileMark) ;
        }

        if(addSet.size() != 0 || delSet.size() != 0){
            Map<String, Object> category = categoryArchivesRepository.findCategoryByPid(dto.getCategoryId(),4);
            String updateSql = "update "+tableIdentifier(String.valueOf(category.get("en_name")))+" set is_mark = 1 where id = ?1" ;
            entityManager.createNativeQuery(updateSql).setParameter(1, dto.getFileId()).executeUpdate();
            ArchivesSummaryFile asFile= archivesSummaryFileRepository.findById(dto.getFileId()).orElseGet(ArchivesSummaryFile::new);
            asFile.setIsMark(1);
            asFile = archivesSummaryFileRepository.saveAndFlush(asFile) ;

            Set<String> pmarkSet = archivesSummaryMarkRepository.findAllByArchivesId(dto.getArchivesId()) ;
            Set<String> fileMarkAllSet = archivesSummaryFileMarkRepository.findAllByArchives(dto.getArchivesId());

            Set<String> paddSet = new HashSet<>(fileMarkAllSet) ;
            paddSet.removeAll(pmarkSet) ;

            Set<String> pdelSet = new HashSet<>(pmarkSet) ;
            pdelSet.removeAll(fileMarkAllSet) ;

            // A keyword leaving the archive loses its graph node when countByMark, taken before
            // the archive rows are deleted, is at most 1.
            for (String s : pdelSet) {
                int count = archivesSummaryMarkRepository.countByMark(s) ;
                if(count <=1 ){
                    try (Driver driver = GraphDatabase.driver(NEO4J_URI, AuthTokens.basic(NEO4J_USER, NEO4J_PASSWORD));
                         Session session = driver.session()) {
                        try (Transaction tx = session.beginTransaction()) {
                            String cypherQuery = "MATCH (c:Keywords {title:$title}) DETACH DELETE c ";
                            tx.run(cypherQuery, Values.parameters("title", s));
                            tx.commit();
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }
            }


            if(pdelSet.size()>0){
                archivesSummaryMarkRepository.deleteByArchivesIdAndMarks(dto.getArchivesId(), pdelSet);
            }

            // A new archive keyword is merged into the graph only when countByMark was above zero
            // before this row was saved. The node is keyed by the new row's id.
            for (String s : paddSet) {
                int count = archivesSummaryMarkRepository.countByMark(s) ;

                ArchivesSummaryMark archivesSummaryMark = new ArchivesSummaryMark() ;
                archivesSummaryMark.setArchivesId(dto.getArchivesId());
                archivesSummaryMark.setTitle(s);

                archivesSummaryMark = archivesSummaryMarkRepository.saveAndFlush(archivesSummaryMark) ;
                if(count>0){
                    // 新增neo4j
                    try (Driver driver = GraphDatabase.driver(NEO4J_URI, AuthTokens.basic(NEO4J_USER, NEO4J_PASSWORD));
                         Session session = driver.session()) {
                        try (Transaction tx = session.beginTransaction()) {
                            String cypherQuery = "MERGE (c:Keywords {id:$id}) ON CREATE SET c.title=$title ON MATCH SET c.title=$title " ;
                            tx.run(cypherQuery, Values.parameters("id",archivesSummaryMark.getId(),"title",archivesSummaryMark.getTitle()));
                            tx.commit();
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }

                }
            }
        }

        // The message counts only the file-level changes.
        return "新增标注" + addSet.size()+"个，删除标注"+delSet.size()+"个。"   ;
    }

    @Override
    public String getMaxItemNoByParentId(String archivesId) {
        return archivesSummaryRepository.getMaxItemNoByParentId(archivesId);
    }

    /**
     * Returns true when the repository count for the fonds and category is above zero.
     */
    @Override
    public boolean isPowerByFondsIdAndCategoryId(Integer fondsId, String categoryId) {
        boolean isok = false ;
        Integer count = archivesSummaryRepository.countByFondsIdAndCategoryId(fondsId,categoryId) ;
        if(count>0) {
            isok =  true ;
        }
        return isok;
    }

    /**
     * Fills last_modified for rows of the given table that lack it, using the modification time of
     * the stored file under prefixPath. Rows whose file is missing stay empty. The summary of each
     * updated row must exist, or get() throws.
     */
    @Override
    @Transactional
    public void lingshi(String tableName) {
        tableName = tableIdentifier(tableName);
        String sql = "select id,file_path from "+tableName+" where last_modified is null" ;
        List<Object[]> list = entityManager.createNativeQuery(sql).getResultList();
        for (Object[] o : list) {
            File file = new File(prefixPath+o[1]) ;
            if(file.exists()){
                long lastModified= file.lastModified() ;
                String update = "update "+tableName+" set last_modified = "+lastModified+" where id = ?1" ;
                entityManager.createNativeQuery(update).setParameter(1, ""+o[0]).executeUpdate();

                ArchivesSummaryFile asFile= archivesSummaryFileRepository.findById(""+o[0]).get();
                asFile.setLastModified(""+lastModified);
                archivesSummaryFileRepository.saveAndFlush(asFile);
            }
        }
    }

    /**
     * Accepts only letters, digits, _, $ and ., so file_ab and db.file_ab pass and a name with a
     * space or quote throws. isLetterOrDigit also accepts non-Latin letters.
     */
    private static String tableIdentifier(String name) {
        if (name == null || name.isEmpty()) {
            throw new IllegalArgumentException("Invalid table name: " + name);
        }
        for (char c : name.toCharArray()) {
            if (!Character.isLetterOrDigit(c) && c != '_' && c != '$' && c != '.') {
                throw new IllegalArgumentException("Invalid table name: " + name);
            }
        }
        return name;
    }
}
