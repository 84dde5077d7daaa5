package com.dorvonia.modules.archives.service.impl;
import cn.hutool.json.JSONArray;
import cn.hutool.json.JSONObject;
import com.dorvonia.modules.archives.domain.ArchivesDictionary;
import com.dorvonia.modules.archives.domain.ArchivesOperateLog;
import com.dorvonia.modules.archives.domain.ArchivesSummaryFile;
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
import com.dorvonia.modules.archives.service.dto.ArchivesFileDTO;
import com.dorvonia.modules.archives.utils.FourFileUtils;
import com.dorvonia.utils.NanoIdUtils;
import com.dorvonia.utils.PageUtil;
import com.dorvonia.utils.SecurityUtils;
import com.dorvonia.utils.StringUtils;
import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;
import java.util.stream.Collectors;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import lombok.RequiredArgsConstructor;
import org.apache.commons.codec.binary.Base64;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@RequiredArgsConstructor
public class CollectServiceImpl implements CollectService {

    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
    SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    @PersistenceContext
    EntityManager entityManager;

    @Value("${file.windows.path}")
    private String prefixPath;
    @Value("${accessFile.location}")
    private String location;
    @Value("${python.url}")
    private String pythonURL;
    @Value("${file.windows.flat}")
    private String chunkPath;

    @Value("${neo4j.url}")
    private String NEO4J_URI;
    @Value("${neo4j.username}")
    private String NEO4J_USER;
    @Value("${neo4j.password}")
    private String NEO4J_PASSWORD;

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

    @Override
    public Object initCategoryView(String categoryId, Integer categoryLevel, String search,
                                   String retention, String security_class, String doc_type, String medium_type,
                                   String archive_year, String fonds_no, String project_class, String archive_ctg_no,
                                   String parentId, boolean ignore, Integer collectFormal, boolean isdel, Pageable page) {
        String username = SecurityUtils.getCurrentUsername();
        Map<String, Object> category = categoryArchivesRepository.findCategoryByPid(categoryId, categoryLevel);
        List<String> queryFields = archivesDictionaryRepository.findDisPlayField(category.get("id") + "");
        queryFields.add("id");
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
        String queryTable = category.get("en_name") + "";
        String quertOrder = "";
        String additional = " t where 1=1";
        Map<String, Object> params = new HashMap<>();
        Map<String, Object> params1 = new HashMap<>();
        String paramSQL = "select code from sys_param where id = 'collect_visit_permission' limit 0,1";
        List<Object[]> paramList = entityManager.createNativeQuery(paramSQL).getResultList();
        Object paramCode = paramList.get(0);
        if (categoryLevel != 4 && "2".equals(paramCode) && !StringUtils.isEmpty(username) && !"admin".equals(username)) {
            additional += " and t.create_by = :username";
            params.put("username", username);
        }
        if (categoryLevel == 1) {
            additional += isdel ? " " : " and is_delete_time is null";
        } else if (categoryLevel == 2 || categoryLevel == 3) {
            additional += isdel ? " and is_delete_time is not null " : " and is_delete_time is null";
        }
        if (!StringUtils.isEmpty(search)) {
            if (categoryLevel == 1) {
                additional += " and (t.maintitle like :search or t.project_no like :search)";
                params.put("search", "%" + search + "%");
            } else if (categoryLevel == 2 || categoryLevel == 3) {
                additional += " and (t.maintitle like :search or t.archive_no like :search)";
                params.put("search", "%" + search + "%");
            }
        }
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
        String additional1 = " ";
        if (!StringUtils.isEmpty(archive_year)) {
            additional1 = " and t.archive_year in (:archiveYears)";
            params1.put("archiveYears", Arrays.asList(archive_year.split(",")));
        }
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
        if (categoryLevel == 2 || categoryLevel == 3) {
            additional += collectFormal == 3 ? " and collect_formal = 3 " : " and collect_formal != 3 ";
        }
        Sort sort = page.getSort();
        Object[] objects = sort.get().toArray();
        for (Object obj : objects) {
            String[] splits = obj.toString().split(":");
            quertOrder += (splits[0].trim() + " " + splits[1].trim() + ",");
        }
        if (objects.length > 0) {
            quertOrder = " order by " + quertOrder.substring(0, quertOrder.length() - 1);
        }
        Query countQuery = entityManager.createNativeQuery("select count(1) from " + queryTable + additional + additional1);
        setParameters(countQuery, params);
        setParameters(countQuery, params1);
        List<Object[]> countList = countQuery.getResultList();
        Object count = countList.get(0);
        Integer pageNumber = page.getPageNumber();
        Integer pageSize = page.getPageSize();
        String appendLimit = " ";
        if (pageSize != 0 && null != pageSize) {
            appendLimit = " limit " + pageNumber * pageSize + "," + pageSize;
        }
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
        if (categoryLevel != 4) {
            Query yearQuery = entityManager.createNativeQuery("select archive_year from " + queryTable + additional +
                    " and archive_year is not null and archive_year != '' group by archive_year order by archive_year asc");
            setParameters(yearQuery, params);
            List<Object[]> yearGroup = yearQuery.getResultList();
            object.put("yearGroup", yearGroup);
        }
        return object;
    }

    @Override
    public Object initFileCategoryView(String categoryId, String archivesId, Pageable page) {
        JSONObject json = new JSONObject();
        Map<String, Object> category = categoryArchivesRepository.findCategoryByPid(categoryId, 4);
        List<ArchivesDictionary> queryShow = archivesDictionaryRepository.
                findAllByCategoryIdAndIsTypeOrderByIsSequenceAsc(category.get("id") + "", 3);
        json.put("queryShow", queryShow);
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
        Map<String, Object> category = categoryArchivesRepository.findCategoryByPid(dto.getCategoryId(), 4);
        Map<String, Object> pcategory = categoryArchivesRepository.findCategoryByPid(dto.getCategoryId(), 3);
        JSONArray jsons = new JSONArray(dto.getFileJsonString());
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

                KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance("RSA");
                keyPairGenerator.initialize(2048);
                KeyPair keyPair = keyPairGenerator.generateKeyPair();
                // 获取公钥
                String publicKey = Base64.encodeBase64String(keyPair.getPublic().getEncoded());
                // 获取私钥
                String privateKey = Base64.encodeBase64String(keyPair.getPrivate().getEncoded());
                String digitalSummary = null;
                String insertId = NanoIdUtils.randomNanoId();
                String insertKey = "id,";
                String insertValue = ":v0,";
                Map<String, Object> insertParams = new HashMap<>();
                insertParams.put("v0", insertId);
                for (String key : keys) {
                    insertKey += (key + ",");
                    String value;
                    if ("digital_summary".equals(key)) {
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
                if (result > 0) {
                    ArchivesSummaryFile asFile = new ArchivesSummaryFile();
                    asFile.setFileId(insertId);
                    asFile.setArchiveId(json.get("archive_id") == null ? null : json.get("archive_id") + "");
                    asFile.setFileType(json.get("file_type") == null ? null : json.get("file_type") + "");
                    asFile.setFileDpi(json.get("file_dpi") == null ? null : json.get("file_dpi") + "");
                    asFile.setFilePath(json.get("file_path") == null ? null : json.get("file_path") + "");
                    asFile.setFileName(json.get("file_name") == null ? null : json.get("file_name") + "");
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
                    List<String> passPath = new ArrayList<>();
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
                        int responseCode = conn.getResponseCode();
                        if (responseCode == 200) {
                            Scanner s = new Scanner(conn.getInputStream()).useDelimiter("\\A");
                            String response = s.hasNext() ? s.next() : "";
                            JSONObject returnJSON = new JSONObject(response);
                            String returnStatus = returnJSON.getStr("status");
                            if ("200".equals(returnStatus)) {
                                String updateSql = "update " + category.get("en_name") + " set is_analysis = 0 where id = '" + insertId + "'";
                                entityManager.createNativeQuery(updateSql).executeUpdate();
                                asFile.setIsAnalysis(0);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    asFile = archivesSummaryFileRepository.save(asFile);
                }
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

    private static void setParameters(Query query, Map<String, Object> params) {
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            query.setParameter(entry.getKey(), entry.getValue());
        }
    }
}
