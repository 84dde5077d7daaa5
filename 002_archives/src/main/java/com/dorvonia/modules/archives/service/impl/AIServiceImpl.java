/*
 * Manages batches of uploaded files that are turned into archive records with help from an
 * external analysis step. addAssistEnterFiles saves an AssistEnter header and one
 * assist_enter_temp row per file, each with a digest and its own RSA key pair.
 * doHandleEnterAnalysis builds a prompt from the category's input fields and gathers text from the
 * JSON analysis files beside each upload. handleEnterAnalysis takes the filled-in form, inserts
 * the archive row and summary, copies the files and analysis folders into the category tree, and
 * adds a file row per upload. Native SQL here binds values through addParameter and setParameters,
 * which must share one list; the research records are plain list, save and delete calls.
 */
package com.dorvonia.modules.archives.service.impl;

import cn.hutool.json.JSONArray;
import cn.hutool.json.JSONObject;

import com.dorvonia.exception.BaseException;
import com.dorvonia.modules.archives.domain.ArchivesDictionary;
import com.dorvonia.modules.archives.domain.ArchivesOperateLog;
import com.dorvonia.modules.archives.domain.ArchivesResearchAI;
import com.dorvonia.modules.archives.domain.ArchivesSummary;
import com.dorvonia.modules.archives.domain.ArchivesSummaryFile;
import com.dorvonia.modules.archives.domain.AssistEnter;
import com.dorvonia.modules.archives.domain.AssistEnterTemp;
import com.dorvonia.modules.archives.repository.ArchivesDictionaryRepository;
import com.dorvonia.modules.archives.repository.ArchivesOperateLogRepository;
import com.dorvonia.modules.archives.repository.ArchivesResearchAIRepository;
import com.dorvonia.modules.archives.repository.ArchivesSummaryFileRepository;
import com.dorvonia.modules.archives.repository.ArchivesSummaryRepository;
import com.dorvonia.modules.archives.repository.AssistEnterRepository;
import com.dorvonia.modules.archives.repository.AssistEnterTempRepository;
import com.dorvonia.modules.archives.service.AIService;
import com.dorvonia.modules.archives.service.CollectService;
import com.dorvonia.modules.archives.service.dto.ResearchAIDTO;
import com.dorvonia.modules.archives.service.dto.SingleDTO;
import com.dorvonia.modules.archives.utils.ArchivesSummaryUtils;
import com.dorvonia.modules.archives.utils.FourFileUtils;
import com.dorvonia.utils.ApiResponse;
import com.dorvonia.utils.NanoIdUtils;
import com.dorvonia.utils.SecurityUtils;
import com.dorvonia.utils.StringUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import lombok.RequiredArgsConstructor;
import org.apache.commons.codec.binary.Base64;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Spring builds this service through the Lombok constructor for the final repository and service
 * fields, while entityManager and the two path settings are injected into their fields.
 */
@Service
@RequiredArgsConstructor
public class AIServiceImpl implements AIService {

    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");

    @PersistenceContext
    EntityManager entityManager;

    /**
     * Root prepended to file_path only when computing the digest in addAssistEnterFiles.
     */
    @Value("${accessFile.location}")
    private String location;

    /**
     * Root prepended to stored relative paths when files and analysis folders are deleted, read or
     * copied.
     */
    @Value("${file.windows.path}")
    private String prefixPath;

    private final CollectService collectService;

    private final AssistEnterRepository assistEnterRepository;

    private final AssistEnterTempRepository assistEnterTempRepository;

    private final ArchivesDictionaryRepository archivesDictionaryRepository;

    private final ArchivesSummaryRepository archivesSummaryRepository;

    private final ArchivesOperateLogRepository archivesOperateLogRepository;

    private final ArchivesSummaryFileRepository archivesSummaryFileRepository;

    private final ArchivesResearchAIRepository archivesResearchAIRepository;

    @Override
    @Transactional
    public AssistEnter addAssistEnterFiles(List<JSONObject> fileJson) {
        AssistEnter assistEnter = new AssistEnter();
        // fileNum is the entry count; an empty list gives a header with 0 and no temp rows.
        assistEnter.setFileNum(fileJson.size());
        assistEnter.setIsAnalysis(false);
        assistEnter.setIsHandle(false);
        assistEnter = assistEnterRepository.save(assistEnter);
        try {
            for (JSONObject jsonObject : fileJson) {
                // A fresh 2048-bit RSA pair is made per file, and both keys are stored
                // Base64-encoded.
                KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance("RSA");
                keyPairGenerator.initialize(2048);
                KeyPair keyPair = keyPairGenerator.generateKeyPair();

                String publicKey = Base64.encodeBase64String(keyPair.getPublic().getEncoded());
                String privateKey = Base64.encodeBase64String(keyPair.getPrivate().getEncoded());
                // The keys are copied into a new set so the three extra column names do not change
                // jsonObject. If the JSON already carries one of them, the set keeps one entry and
                // the computed value is used. Set order is arbitrary, but columns and values are
                // appended in the same loop, so they stay aligned.
                Set<String> keys = new HashSet<>(jsonObject.keySet());
                keys.add("digital_summary");
                keys.add("public_key");
                keys.add("private_key");
                List<Object> params = new ArrayList<>();
                String digitalSummary = null;
                String insertId = NanoIdUtils.randomNanoId();
                // The generated id is always the first column and takes placeholder ?1.
                String insertKey = "id,";
                String insertValue = addParameter(params, insertId) + ",";
                for (String key : keys) {
                    // Column names cannot be bound as parameters, so each key must be letters,
                    // digits or underscore; any other key throws and rolls back the whole batch.
                    if (!key.matches("[A-Za-z0-9_]+")) {
                        throw new IllegalArgumentException(key);
                    }
                    insertKey += key + ",";
                    if ("digital_summary".equals(key)) {
                        // The digest is read from the file at location + file_path; an empty
                        // digest is written as a SQL null literal.
                        digitalSummary = FourFileUtils.getDigitalSummary(new File(location + jsonObject.get("file_path")));
                        insertValue += (StringUtils.isEmpty(digitalSummary) ? "null," : addParameter(params, digitalSummary) + ",");
                    } else if ("public_key".equals(key)) {
                        insertValue += (StringUtils.isEmpty(publicKey) ? "null," : addParameter(params, publicKey) + ",");
                    } else if ("private_key".equals(key)) {
                        insertValue += (StringUtils.isEmpty(privateKey) ? "null," : addParameter(params, privateKey) + ",");
                    } else {
                        // Null values become a null literal that uses no placeholder; others are
                        // bound as text, so numbers and booleans arrive as strings.
                        insertValue += (jsonObject.get(key) == null ? "" + "null," : addParameter(params, "" + jsonObject.get(key)) + ",");
                    }
                }
                // Example: keys file_path and file_name plus the three extras give "id,<five
                // keys>,an_id" with ?1 to ?7 when no value is null. A null literal uses no number,
                // so numbering follows params.size().
                insertKey += "an_id";
                insertValue += addParameter(params, "" + assistEnter.getId());
                String sql = "insert into assist_enter_temp (" + insertKey + ") values (" + insertValue + ")";
                setParameters(entityManager.createNativeQuery(sql), params).executeUpdate();
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return assistEnter;
    }

    @Override
    @Transactional
    public void deleteAssistEnter(String anId) {
        Optional<AssistEnter> optional = assistEnterRepository.findById(anId);
        if (optional.isPresent()) {
            AssistEnter assistEnter = optional.get();
            List<AssistEnterTemp> list = assistEnterTempRepository.findAllByAnId(anId);
            for (AssistEnterTemp temp : list) {
                File file = new File(prefixPath + temp.getFilePath());
                if (file.exists()) {
                    if (file.delete()) {
                        System.out.println("文件删除成功。");
                    } else {
                        System.out.println("文件删除失败。");
                    }
                } else {
                    System.out.println("文件不存在。");
                }
                // The row is removed whether or not its file existed, so a missing file never
                // blocks cleanup.
                assistEnterTempRepository.delete(temp);
            }
            assistEnterRepository.delete(assistEnter);
        }
    }

    @Override
    @Transactional
    public void deleteAssistEnter(List<String> anIds) {
        for (String anId : anIds) {
            deleteAssistEnter(anId);
        }
    }

    @Override
    @Transactional
    public AssistEnter assistEnterAnalysis(String anId) {
        Optional<AssistEnter> optional = assistEnterRepository.findById(anId);
        if (optional.isPresent()) {
            AssistEnter assistEnter = optional.get();
            assistEnter.setIsAnalysis(true);
            assistEnter.setAnalysisTime(new Timestamp(System.currentTimeMillis()));
            assistEnter = assistEnterRepository.saveAndFlush(assistEnter);
            return assistEnter;
        }
        return null;
    }

    @Override
    public Object initAssistEnter(String search, String startTime, String endTime, Boolean isAnalysis, Boolean isHandle, Pageable page) {
        search = StringUtils.isEmpty(search) ? null : "%" + search + "%";
        startTime = StringUtils.isEmpty(startTime) ? null : startTime;
        endTime = StringUtils.isEmpty(endTime) ? null : endTime;
        String username = SecurityUtils.getCurrentUsername();
        return assistEnterRepository.initAssistEnter(username, search, startTime, endTime, isAnalysis, isHandle, page);
    }

    @Override
    public Object initAssistEnterTemp(String anId) {
        return assistEnterTempRepository.findAllByAnId(anId);
    }

    @Override
    public JSONObject doHandleEnterAnalysis(String categoryId, String anId) {
        Map<String, Object> category = collectService.findCategoryById(categoryId);
        String categoryLevel = "" + category.get("category_level");
        // When the given category is not level 3, findCategoryByPidAndLevel(categoryId, 3) is
        // called and categoryId replaced each time until a level of "3" comes back. The level is
        // compared as text, so an Integer 3 matches through "" + value.
        if (!"3".equals(categoryLevel)) {
            while (true) {
                Map<String, Object> pcategory = collectService.findCategoryByPidAndLevel(categoryId, 3);
                categoryLevel = "" + pcategory.get("category_level");
                categoryId = "" + pcategory.get("id");
                if ("3".equals(categoryLevel)) {
                    break;
                }
            }
        }

        // Column 0 is the Chinese field name and column 1 the column name, ordered by is_sequence,
        // so the prompt lists fields in form order.
        String sql = "select field_cn_name,field_name from archives_dictionary where category_id = ?1 " +
                "and is_type = 2 and is_input =1 order by is_sequence asc";
        List<Object[]> list = entityManager.createNativeQuery(sql).setParameter(1, categoryId).getResultList();

        String query = "你是一个数据分析助手,你需要提取内容中的：\n";
        String append1 = "";
        JSONObject append2 = new JSONObject();
        // Fields whose Chinese name is in this list are left out of both the field list and the
        // JSON template.
        List<String> notcontains = new ArrayList<>();
        notcontains.add("全宗号");notcontains.add("档案门类代码");
        notcontains.add("保密期限");notcontains.add("分类号");notcontains.add("保管期限");
        notcontains.add("密级");notcontains.add("案卷号");notcontains.add("件号");notcontains.add("档号");

        for (Object[] objs : list) {
            String cnName = objs[0] == null ? null : "" + objs[0];
            if (cnName == null || objs[1] == null || notcontains.contains(cnName)) {
                continue;
            }
            append1 += cnName + "\n";
            // Each kept field becomes a key with an empty value in the template; a repeated
            // field_name keeps one key.
            append2.put("" + objs[1], "");
        }

        // Example: fields "题名"/title and "年度"/year list both Chinese names, one per line, then end
        // the prompt with a JSON object of title and year set to "".
        query += append1 + "然后生成对应的标准json格式，且字段对应的值的双引号不要漏了，如下：\n" + append2.toString();

        List<AssistEnterTemp> assistEnterTemps = assistEnterTempRepository.findAllByAnId(anId);
        StringBuilder sb = new StringBuilder();
        for (AssistEnterTemp temp : assistEnterTemps) {
            String filePath = temp.getFilePath();
            // The analysis folder is the upload path without its extension, e.g. /up/x/report.pdf
            // gives prefixPath + /up/x/report; folders that are absent or not directories are
            // skipped.
            String fileName = filePath.substring(0, filePath.lastIndexOf("."));
            // 指定文件夹路径
            File directory = new File(prefixPath + fileName);
            // 检查文件夹是否存在
            if (!directory.exists() || !directory.isDirectory()) {
                continue;
            }
            // 列出文件夹中的所有文件和子文件夹
            File[] files = directory.listFiles();
            if (files == null) {
                continue;
            }
            for (File file : files) {
                // 只处理json文件
                if (!file.isFile() || !file.getPath().contains(".json")) {
                    continue;
                }
                // 读取文件内容
                try (BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"))) {
                    String line;
                    String addContext = "";
                    // Lines are joined with no separator, so the file must still parse as one JSON
                    // document.
                    while ((line = br.readLine()) != null) {
                        addContext += line;
                    }
                    if (StringUtils.isEmpty(addContext)) {
                        continue;
                    }
                    // 拼接data中每项的content
                    JSONObject j1 = new JSONObject(addContext);
                    JSONArray jsonArray = new JSONArray(j1.get("data"));
                    for (Object o : jsonArray) {
                        JSONObject j = new JSONObject(o);
                        sb.append(j.get("content"));
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // context holds the StringBuilder itself, so it is serialised with the other fields.
        JSONObject returnJSON = new JSONObject();
        returnJSON.put("categoryId", categoryId);
        returnJSON.put("query", query);
        returnJSON.put("context", sb);
        return returnJSON;
    }

    @Override
    @Transactional
    public ApiResponse<Object> handleEnterAnalysis(SingleDTO dto) {
        String username = SecurityUtils.getCurrentUsername();
        Map<String, Object> category = collectService.findCategoryByPidAndLevel(dto.getCategoryId(), 3);
        AssistEnter assistEnter = assistEnterRepository.findById(dto.getAssistEnterId())
                .orElseThrow(() -> new BaseException("辅助著录记录不存在"));
        List<AssistEnterTemp> assistEnterTemps = assistEnterTempRepository.findAllByAnId(dto.getAssistEnterId());

        assistEnter.setIsHandle(true);
        assistEnter.setHandleTime(new Timestamp(System.currentTimeMillis()));
        assistEnter = assistEnterRepository.saveAndFlush(assistEnter);
        // 表单插入
        JSONObject json = new JSONObject(dto.getJsonString());
        // The columns to insert are the input fields of the level-3 category, plus two added
        // entries, fonds_affiliation and is_entity, both with data type 2.
        List<ArchivesDictionary> showFiled = archivesDictionaryRepository
                .findAllByCategoryIdAndIsTypeAndIsInputOrderByIsSequenceAsc("" + category.get("id"), 2, true);
        List<String> filedNameList = new ArrayList<>();

        ArchivesDictionary addFondsAffiliation = new ArchivesDictionary();
        addFondsAffiliation.setFieldName("fonds_affiliation");
        addFondsAffiliation.setFieldCnName("所属全宗");
        addFondsAffiliation.setIsDataType(2);
        showFiled.add(addFondsAffiliation);

        // The DTO's fonds_affiliation overwrites any value with that key in the submitted JSON.
        json.put("fonds_affiliation", dto.getFondsAffiliation());

        List<String> insertValueList = new ArrayList<>();
        List<Object> insertParams = new ArrayList<>();
        // Fixed leading columns: child is the number of temp files, then collect_formal 1,
        // is_fourcheck 0, open_state 0 and process_status 1 as literals. insertValueList mirrors
        // every column as text in the same order for the summary.
        String insertFiled = "category_id,category_name,child,collect_formal,is_fourcheck,open_state,process_status,create_by,";
        String insertValue = addParameter(insertParams, "" + category.get("id")) + ","
                + addParameter(insertParams, "" + category.get("cn_name")) + ","
                + assistEnterTemps.size() + ",1,0,0,1," + addParameter(insertParams, "" + username) + ",";
        insertValueList.add("" + category.get("id"));
        insertValueList.add("" + category.get("cn_name"));
        insertValueList.add("" + assistEnterTemps.size());
        insertValueList.add("1");
        insertValueList.add("0");
        insertValueList.add("0");
        insertValueList.add("1");
        insertValueList.add(username);

        ArchivesDictionary isEntity = new ArchivesDictionary();
        isEntity.setFieldName("is_entity");
        isEntity.setIsDataType(2);
        showFiled.add(isEntity);

        for (ArchivesDictionary archivesDictionary : showFiled) {
            filedNameList.add(archivesDictionary.getFieldName());
            // 必录
            if (null != archivesDictionary.getIsRequired() && archivesDictionary.getIsRequired()) {
                if (null == json.get(archivesDictionary.getFieldName())
                        || "null".equals(json.get(archivesDictionary.getFieldName()))
                        || "".equals(json.get(archivesDictionary.getFieldName()))) {
                    // Required fields are not rejected when empty; null, "null" or missing becomes
                    // "", which the value rule below still writes as SQL null for types other than
                    // 1.
                    json.put(archivesDictionary.getFieldName(), "");
                }
            }
            // 是否重复
            if (null != archivesDictionary.getIsRepeat() && archivesDictionary.getIsRepeat()) {
                if (null != json.get(archivesDictionary.getFieldName())
                        && !"".equals(json.get(archivesDictionary.getFieldName()))
                        && !"null".equals(json.get(archivesDictionary.getFieldName()))) {
                    String thissql = "select id," + archivesDictionary.getFieldName() + ",is_delete_time from "
                            + category.get("en_name") + " where " + archivesDictionary.getFieldName() + " = ?1 ";
                    List<Object[]> list = entityManager.createNativeQuery(thissql)
                            .setParameter(1, "" + json.get(archivesDictionary.getFieldName())).getResultList();
                    if (list.size() != 0) {
                        for (Object[] objs : list) {
                            if (("" + json.get(archivesDictionary.getFieldName())).equals("" + objs[1])) {
                                throw new BaseException(archivesDictionary.getFieldCnName() + "不可重复");
                            }
                        }
                    }
                }
            }
            insertFiled += archivesDictionary.getFieldName() + ",";
            // Type 1: null or "null" gives a null literal, anything else is bound as text, so ""
            // is stored as an empty string. Other types: empty, null or "null" gives a null
            // literal, else the original object is bound. Example: year "" is bound as "" with
            // type 1 but written as null with type 2.
            insertValue += archivesDictionary.getIsDataType() == 1 ? (null != json.get(archivesDictionary.getFieldName())
                    && !"null".equals("" + json.get(archivesDictionary.getFieldName()))
                            ? addParameter(insertParams, "" + json.get(archivesDictionary.getFieldName())) + "," : "" + "null,")
                    : (StringUtils.isEmpty("" + json.get(archivesDictionary.getFieldName()))
                            || null == json.get(archivesDictionary.getFieldName())
                            || "null".equals("" + json.get(archivesDictionary.getFieldName()))
                            ? "" + "null," : addParameter(insertParams, json.get(archivesDictionary.getFieldName())) + ",");
            // The summary copy keeps the value as text, or null when missing or "null", whatever
            // the data type.
            insertValueList.add(null != json.get(archivesDictionary.getFieldName())
                    && !"null".equals("" + json.get(archivesDictionary.getFieldName()))
                    ? "" + json.get(archivesDictionary.getFieldName()) : null);
        }
        // Both strings always end in a comma here because of the fixed prefix, so this drops
        // exactly that comma.
        insertFiled = insertFiled.length() != 0 ? insertFiled.substring(0, insertFiled.length() - 1) : "";
        insertValue = insertValue.length() != 0 ? insertValue.substring(0, insertValue.length() - 1) : "";
        String insertId = NanoIdUtils.randomNanoId();
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        // id and create_time get the highest placeholder numbers yet appear first; positional ?n
        // binds by number, so text order does not matter.
        insertFiled = "id,create_time," + insertFiled;
        insertValue = addParameter(insertParams, insertId) + "," + addParameter(insertParams, now) + "," + insertValue;
        // Inserting at 0 twice, now first then the id, leaves the list as [id, now, ...], matching
        // the column order.
        insertValueList.add(0, now);
        insertValueList.add(0, insertId);
        String sql = "insert into " + category.get("en_name") + " (" + insertFiled + ") values (" + insertValue
                + ")";

        // The summary and operation log are written only when the insert reports at least one row.
        int result = setParameters(entityManager.createNativeQuery(sql), insertParams).executeUpdate();
        // 表单pdf
        if(result > 0){
            ArchivesSummary archivesSummary = new ArchivesSummary();
            // 未四性检测
            archivesSummary.setIsFourcheck(0);
            archivesSummary.setIsEntity(1);
            // 未原文校验
            archivesSummary.setOpenState(0);
            // 业务状态为手动录件
            archivesSummary.setProcessStatus(1);
            // 添加pdf
            archivesSummary = ArchivesSummaryUtils.addSummary(insertFiled, insertValueList.toArray(new String[insertValueList.size()]), insertId, 1, category, archivesSummary, archivesSummaryRepository);
            // 保存操作日志
            ArchivesOperateLog log = new ArchivesOperateLog();
            log.setArchivesId(archivesSummary.getArchivesId());
            log.setOperateType(8);
            log.setRemarks("AI辅助著录" + "-新增档案");
            archivesOperateLogRepository.save(log);
        }

        // 把临时库文件插入主库并把对应的分析文件一并复制到对应本体库地址
        String categoryIdAs = collectService.getcategoryAllParentsId(dto.getCategoryId());
        String[] categoryIds = categoryIdAs.split(",");
        String path = "/category/";
        String newFoldPath = "/file_analysis/";
        for (int i = 0; i < categoryIds.length; i++) {
            path += categoryIds[i] + "/";
            newFoldPath += categoryIds[i] + "/";
        }
        // The level-4 category supplies the file table name and the id and pid stored on each
        // summary file row.
        Map<String, Object> pcategory = collectService.findCategoryByPidAndLevel(dto.getCategoryId(), 4);
        for (AssistEnterTemp assistEnterTemp : assistEnterTemps) {
            String oldFilePath = assistEnterTemp.getFilePath();
            String oldFileName = oldFilePath.substring(oldFilePath.lastIndexOf("/") + 1, oldFilePath.length());
            String newPath = path + oldFileName;
            try {
                // Parent folders are created first; Files.copy without options throws if the
                // target already exists, which rolls the transaction back.
                Files.createDirectories(Paths.get(prefixPath + newPath).getParent());
                Files.copy(Paths.get(prefixPath + assistEnterTemp.getFilePath()),
                        Paths.get(prefixPath + newPath));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            // Example: /up/x/report.pdf has its folder /up/x/report copied to
            // /file_analysis/a/b/c/report; copyFolder does nothing when the source folder is
            // absent.
            String oldFolderPath = oldFilePath.substring(0, oldFilePath.lastIndexOf("."));
            String newFolderPath = newFoldPath + oldFolderPath.substring(oldFolderPath.lastIndexOf("/") + 1,
                    oldFolderPath.length());
            copyFolder(new File(prefixPath + oldFolderPath), new File(prefixPath + newFolderPath));

            List<Object> fileParams = new ArrayList<>();
            // The file row reuses the temp row's id and points at the new archive through
            // archive_id; sequence and file size are bound as they are, the rest as text.
            String insertFileSql = "insert into " + pcategory.get("en_name")
                    + "(id,file_type,file_dpi,file_path,file_thumbnail,file_name,create_time,archive_id,sequence,file_size,last_modified,digital_summary,public_key,private_key) values ("
                    + addParameter(fileParams, "" + assistEnterTemp.getId()) + ","
                    + addParameter(fileParams, "" + assistEnterTemp.getFileType()) + ","
                    + addParameter(fileParams, "" + assistEnterTemp.getFileDpi()) + ","
                    + addParameter(fileParams, newPath) + ","
                    + addParameter(fileParams, "" + assistEnterTemp.getFileThumbnail()) + ","
                    + addParameter(fileParams, "" + assistEnterTemp.getFileName()) + ","
                    + addParameter(fileParams, "" + assistEnterTemp.getCreateTime()) + ","
                    + addParameter(fileParams, insertId) + ","
                    + addParameter(fileParams, assistEnterTemp.getSequence()) + ","
                    + addParameter(fileParams, assistEnterTemp.getFileSize()) + ","
                    + addParameter(fileParams, "" + assistEnterTemp.getLastModified()) + ","
                    + addParameter(fileParams, "" + assistEnterTemp.getDigitalSummary()) + ","
                    + addParameter(fileParams, "" + assistEnterTemp.getPublicKey()) + ","
                    + addParameter(fileParams, "" + assistEnterTemp.getPrivateKey()) + ")";
            int resultFile = setParameters(entityManager.createNativeQuery(insertFileSql), fileParams).executeUpdate();
            // The summary file row and its upload log are written only when the file insert
            // affected a row.
            if (resultFile > 0) {
                ArchivesSummaryFile asFile = new ArchivesSummaryFile();
                asFile.setFileId(assistEnterTemp.getId());
                asFile.setArchiveId(insertId);
                asFile.setFileType(assistEnterTemp.getFileType());
                asFile.setFileDpi(assistEnterTemp.getFileDpi());
                asFile.setFilePath(newPath);
                asFile.setFileName(assistEnterTemp.getFileName());
                asFile.setFileSize(assistEnterTemp.getFileSize());
                asFile.setLastModified(assistEnterTemp.getLastModified());
                asFile.setDigitalSummary(assistEnterTemp.getDigitalSummary());
                asFile.setPublicKey(assistEnterTemp.getPublicKey());
                asFile.setPrivateKey(assistEnterTemp.getPrivateKey());
                asFile.setCategoryId("" + pcategory.get("id"));
                asFile.setCategoryPid("" + pcategory.get("pid"));
                asFile.setCreateTime(new Timestamp(System.currentTimeMillis()));
                archivesSummaryFileRepository.save(asFile);
                // 保存操作日志
                ArchivesOperateLog log = new ArchivesOperateLog();
                log.setArchivesId(insertId);
                log.setOperateType(17);
                log.setRemarks("普通上传【" + assistEnterTemp.getFileName() + "】");
                archivesOperateLogRepository.save(log);
            }
        }
        return ApiResponse.success("成功更新" + result + "条数据。");
    }

    /**
     * Appends the value and returns its 1-based placeholder: with two values already in the list
     * it adds a third and returns "?3". The same list must later go to setParameters.
     */
    private static String addParameter(List<Object> params, Object value) {
        params.add(value);
        return "?" + params.size();
    }

    /**
     * Binds each value at index + 1, matching the numbers handed out by addParameter.
     */
    private static Query setParameters(Query query, List<Object> params) {
        for (int i = 0; i < params.size(); i++) {
            query.setParameter(i + 1, params.get(i));
        }
        return query;
    }

    /**
     * Copies recursively and does nothing when the source is missing. Existing target files are
     * overwritten, since FileOutputStream truncates them, and a failed file copy is rethrown as
     * RuntimeException.
     */
    public void copyFolder(File sourceFolder, File destinationFolder) {
        if (sourceFolder.exists()) {
            if (!destinationFolder.exists()) {
                destinationFolder.mkdirs();
            }

            File[] files = sourceFolder.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.isDirectory()) {
                        // 递归复制子文件夹
                        copyFolder(file, new File(destinationFolder, file.getName()));
                    } else {
                        // 复制文件
                        try (FileInputStream fis = new FileInputStream(file);
                                FileOutputStream fos = new FileOutputStream(
                                        new File(destinationFolder, file.getName()))) {
                            byte[] buffer = new byte[1024];
                            int length;
                            // read returns -1 at end of file, which ends the loop; with a
                            // 1024-byte buffer it never returns 0 before then.
                            while ((length = fis.read(buffer)) > 0) {
                                fos.write(buffer, 0, length);
                            }
                        } catch (IOException e) {
                            throw new RuntimeException(e);
                        }
                    }
                }
            }
        }
    }

    @Override
    public Object initResearchAI(String search, Pageable page) {
        search = StringUtils.isEmpty(search) ? null : "%" + search + "%";
        String username = SecurityUtils.getCurrentUsername();
        return archivesResearchAIRepository.initResearchAI(search, username, page);
    }

    @Override
    @Transactional
    public Object editResearchAI(ResearchAIDTO dto) {
        ArchivesResearchAI archivesResearchAI = null;
        if (StringUtils.isEmpty(dto.getId())) {
            archivesResearchAI = new ArchivesResearchAI();
        } else {
            archivesResearchAI = archivesResearchAIRepository.findById(dto.getId()).get();
        }
        archivesResearchAI.setResearchTitle(dto.getResearchTitle());
        archivesResearchAI.setResearchType(dto.getResearchType());
        archivesResearchAI.setResearchContext(dto.getResearchContext());
        return archivesResearchAIRepository.saveAndFlush(archivesResearchAI);
    }

    @Override
    @Transactional
    public void delResearchAI(List<String> ids) {
        // Deletion is left to the repository's deleteByIds, called once with the whole id list.
        archivesResearchAIRepository.deleteByIds(ids);
    }
}
