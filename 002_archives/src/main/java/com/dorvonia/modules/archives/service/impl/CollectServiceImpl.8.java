package com.dorvonia.modules.archives.service.impl;

import cn.hutool.core.io.FileUtil;
import cn.hutool.json.JSONArray;
import cn.hutool.json.JSONObject;
import com.dorvonia.modules.archives.domain.ArchivesOperateLog;
import com.dorvonia.modules.archives.domain.ArchivesSummaryFile;
import com.dorvonia.modules.archives.domain.MountFileDetails;
import com.dorvonia.modules.archives.domain.SysChunk;
import com.dorvonia.modules.archives.domain.SysFileList;
import com.dorvonia.modules.archives.domain.vo.FileChunkCheckResponse;
import com.dorvonia.modules.archives.domain.vo.FileChunkRequest;
import com.dorvonia.modules.archives.repository.ArchivesOperateLogRepository;
import com.dorvonia.modules.archives.repository.ArchivesSummaryFileRepository;
import com.dorvonia.modules.archives.repository.ArchivesSummaryRepository;
import com.dorvonia.modules.archives.repository.CategoryArchivesRepository;
import com.dorvonia.modules.archives.repository.DocumentRepository;
import com.dorvonia.modules.archives.repository.MountFileDetailsRepository;
import com.dorvonia.modules.archives.service.CollectService;
import com.dorvonia.modules.archives.service.SysChunkService;
import com.dorvonia.modules.archives.service.SysFileListService;
import com.dorvonia.modules.archives.service.dto.BecomeDocumentDTO;
import com.dorvonia.modules.archives.utils.FourFileUtils;
import com.dorvonia.utils.FileCopyUtil;
import com.dorvonia.utils.NanoIdUtils;
import com.dorvonia.utils.SecurityUtils;
import com.dorvonia.utils.StringUtils;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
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

    @Value("${file.windows.flat}")
    private String chunkPath;

    private final DocumentRepository documentRepository;
    private final CategoryArchivesRepository categoryArchivesRepository;
    private final ArchivesSummaryRepository archivesSummaryRepository;
    private final ArchivesSummaryFileRepository archivesSummaryFileRepository;
    private final MountFileDetailsRepository mountFileDetailsRepository;
    private final ArchivesOperateLogRepository archivesOperateLogRepository;
    private final SysFileListService sysFileListService;
    private final SysChunkService sysChunkService;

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
            String newPath = path + insertId + "." + fileExtension;
            //收集原文到工作目录:复制到工作目录
            try {
                FileCopyUtil.copyFile(filePath, prefixPath + newPath);
            } catch (Exception e) {
                e.printStackTrace();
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
            details.setMountResult(1);
            details.setReason("成功添加电子原文");
            details.setArchivesId(archivesId);
            details.setArchivesNo("" + objects[3]);
            details.setMaintitle("" + objects[2]);
            mountFileDetailsRepository.saveAndFlush(details);
        }
        return returnString;
    }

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

    @Override
    @Transactional
    public FileChunkCheckResponse upload(FileChunkRequest fileChunkRequest) throws IOException {
        String username = SecurityUtils.getCurrentUsername();
        String path = chunkPath + username + "\\\\" + File.separator + fileChunkRequest.getIdentifier();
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
        if (chunkNumberList.size() == fileChunkRequest.getTotalChunks()) {
            response.setNeedMerge(Boolean.TRUE);
        }
        return response;
    }

    @Override
    @Transactional
    public String merge(FileChunkRequest fileChunkRequest) {
        String repath = "";
        Integer totalChunks = fileChunkRequest.getTotalChunks();
        String username = SecurityUtils.getCurrentUsername();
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
            String suffix = fileName.substring(fileName.lastIndexOf("."), fileName.length());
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
            fileList.sort(Comparator.comparingInt(o -> Integer.parseInt(o.getName())));
            RandomAccessFile randomAccessFileWriter;
            RandomAccessFile randomAccessFileReader;
            try {
                randomAccessFileWriter = new RandomAccessFile(mergeFile, "rw");
                byte[] bytes = new byte[1024];
                for (File chunk : chunks) {
                    randomAccessFileReader = new RandomAccessFile(chunk, "r");
                    int len;
                    while ((len = randomAccessFileReader.read(bytes)) != -1) {
                        randomAccessFileWriter.write(bytes, 0, len);
                    }
                    randomAccessFileReader.close();
                }
                randomAccessFileWriter.close();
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
                    String insertKey = "id,", insertValue = "?1,";
                    for (String key : keys) {
                        insertKey = insertKey + quoteColumn(key) + ",";
                        if ("digital_summary".equals(key)) {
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

    private static String quoteColumn(String name) {
        return "`" + name.replace("`", "``") + "`";
    }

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
}
