package com.dorvonia.modules.archives.service.impl;

import cn.hutool.json.JSONObject;
import com.dorvonia.modules.archives.domain.ArchivesOperateLog;
import com.dorvonia.modules.archives.domain.ArchivesSummaryFile;
import com.dorvonia.modules.archives.domain.Document;
import com.dorvonia.modules.archives.repository.ArchivesOperateLogRepository;
import com.dorvonia.modules.archives.repository.ArchivesSummaryFileRepository;
import com.dorvonia.modules.archives.repository.CategoryArchivesRepository;
import com.dorvonia.modules.archives.repository.DocumentRepository;
import com.dorvonia.modules.archives.service.CollectService;
import com.dorvonia.modules.archives.service.dto.ArchivesFileDTO;
import com.dorvonia.modules.archives.service.dto.DelArchivesFileDTO;
import com.dorvonia.modules.archives.utils.FourFileUtils;
import com.dorvonia.utils.NanoIdUtils;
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
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Scanner;
import java.util.Set;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import lombok.RequiredArgsConstructor;
import org.apache.commons.codec.binary.Base64;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@RequiredArgsConstructor
public class CollectServiceImpl implements CollectService {
    @PersistenceContext
    EntityManager entityManager;
    @Value("${file.windows.path}")
    private String prefixPath;
    @Value("${accessFile.location}")
    private String location;
    @Value("${python.url}")
    private String pythonURL;

    private final DocumentRepository documentRepository;
    private final CategoryArchivesRepository categoryArchivesRepository;
    private final ArchivesSummaryFileRepository archivesSummaryFileRepository;

    private final ArchivesOperateLogRepository archivesOperateLogRepository;

    //上传电子原文
    @Override
    @Transactional
    public void addArchivesFile(String categoryId, JSONObject json) {
        try {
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
            Query insertQuery = entityManager.createNativeQuery(sql);
            for (int i = 0; i < params.size(); i++) {
                insertQuery.setParameter(i + 1, params.get(i));
            }
            int result = insertQuery.executeUpdate();

            //写入电子原文汇总表
            if (result > 0) {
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
        String pid = "";
        // The category tables are looked up from the first DTO only, so every DTO in the list must
        // belong to that category. An empty list throws here.
        Map<String, Object> category = categoryArchivesRepository.findCategoryByPid(dtos.get(0).getCategoryId(), 4);
        Map<String, Object> pcategory = categoryArchivesRepository.findCategoryByPid(dtos.get(0).getCategoryId(), 3);
        Set<String> suffixFilePids = new HashSet<>();
        for (DelArchivesFileDTO dto : dtos) {
            pid = dto.getArchivesId();
            String deleteSql = "delete from " + category.get("en_name") + " where id = ?1";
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

}
