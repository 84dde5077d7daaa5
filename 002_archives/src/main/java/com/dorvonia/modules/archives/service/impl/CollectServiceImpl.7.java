package com.dorvonia.modules.archives.service.impl;
import cn.hutool.json.JSONObject;
import com.dorvonia.modules.archives.domain.ArchivesDictionary;
import com.dorvonia.modules.archives.domain.ArchivesOperateLog;
import com.dorvonia.modules.archives.domain.ArchivesSummary;
import com.dorvonia.modules.archives.domain.ArchivesSummaryFile;
import com.dorvonia.modules.archives.domain.Document;
import com.dorvonia.modules.archives.repository.ArchivesDictionaryRepository;
import com.dorvonia.modules.archives.repository.ArchivesOperateLogRepository;
import com.dorvonia.modules.archives.repository.ArchivesSummaryFileRepository;
import com.dorvonia.modules.archives.repository.ArchivesSummaryRepository;
import com.dorvonia.modules.archives.repository.CategoryArchivesRepository;
import com.dorvonia.modules.archives.repository.DocumentRepository;
import com.dorvonia.modules.archives.service.CollectService;
import com.dorvonia.modules.archives.service.dto.SingleDTO;
import com.dorvonia.utils.FileCopyUtil;
import com.dorvonia.utils.NanoIdUtils;
import com.dorvonia.utils.StringUtils;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class CollectServiceImpl implements CollectService {
    SimpleDateFormat sdf = new SimpleDateFormat("YYYYMMddHHmmss");

    @PersistenceContext
    EntityManager entityManager;

    @Value("${file.windows.path}")
    private String prefixPath;

    private final DocumentRepository documentRepository;

    private final CategoryArchivesRepository categoryArchivesRepository;

    private final ArchivesDictionaryRepository archivesDictionaryRepository;

    private final ArchivesSummaryRepository archivesSummaryRepository;

    private final ArchivesSummaryFileRepository archivesSummaryFileRepository;

    private final ArchivesOperateLogRepository archivesOperateLogRepository;

    public void moveFileSingle(String categoryId, String toCategoryId, String archivesId, String newArchivesId, boolean isReserve) {
        Map<String, Object> category = documentRepository.getCategoryByPidAndCategoryLevel(categoryId,4);
        Map<String, Object> toCategory = documentRepository.getCategoryByPidAndCategoryLevel(toCategoryId,4);
        Map<String, Object> ptoCategory = documentRepository.getCategoryByPidAndCategoryLevel(toCategoryId,3);
        String categoryIdAs = getcategoryAllParentsId(""+toCategory.get("pid"));
        String[] categoryIds = categoryIdAs.split(",");
        String path = "/category/";
        for (int i = 0; i < categoryIds.length; i++) {
            path += categoryIds[i]+"/";
        }
        String fileSql = "select id,file_type,file_dpi,file_path,file_thumbnail,file_name,file_size,last_modified,digital_summary,public_key,private_key,document_file_id,document_id from " + category.get("en_name") + " where archive_id = :archivesId";
        List<Object[]> lookFile = entityManager.createNativeQuery(fileSql).setParameter("archivesId", archivesId).getResultList();
        for (Object[] objects : lookFile) {
            try {
                if (null != objects[3] && !"".equals(objects[3])) {
                    String filePath = prefixPath + objects[3];
                    String insertId = NanoIdUtils.randomNanoId();
                    String newPath = path + insertId + "." + objects[1];
                    FileCopyUtil.copyFile(filePath, prefixPath + newPath);
                    File newFile = new File(prefixPath + newPath);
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
                    log.setArchivesId(archivesId);
                    log.setOperateType(17);
                    log.setRemarks("移动");
                    archivesOperateLogRepository.save(log);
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
        arrangePatentChild(toCategory, ptoCategory, newArchivesId);
        if (!isReserve) {
            String deleteSQL = "delete from " + category.get("en_name") + " where archive_id = :archivesId";
            Integer.valueOf(entityManager.createNativeQuery(deleteSQL).setParameter("archivesId", archivesId).executeUpdate());
            archivesSummaryFileRepository.deleteByArchiveid(archivesId);
        }
    }


    public List<String> findSonArchivesListByPid(String archivesPid) {
        return archivesSummaryRepository.findIdsByPid(archivesPid);
    }

    @Override
    public List<String> findSonArchivesListByPids(List<String> archivesPids) {
        return archivesSummaryRepository.findIdsByPids(archivesPids);
    }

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
        Integer count = Integer.parseInt("" + countList.get(0));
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
                    entityManager.createNativeQuery("update " + document.getEnName().replaceAll("file", "single") + " set is_quote = 2 where id = (select archive_id from " + document.getEnName() + " where id = :id)").setParameter("id", "" + objects[1]).executeUpdate();
                }
            }
            count += entityManager.createNativeQuery("delete from " + fileCategory.get("en_name") + " where archive_id = :archivesId and document_id is not null and document_file_id is not null ").setParameter("archivesId", archivesId).executeUpdate();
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

    @Override
    public String catalogDownload(String categoryId, Integer categoryLevel, String initPath,String path, List<String> archivesIds) {
        Map<String, Object> category = categoryArchivesRepository.findCategoryByPid(categoryId, categoryLevel);
        if (categoryLevel == 3) {
            Map<String, Object> pcategory = categoryArchivesRepository.findCategoryByPid(categoryId, 2);
            if(null != pcategory && null != pcategory.get("en_name")) {
                String sql = "select archive_no,maintitle from " + pcategory.get("en_name") + " where id in (select parent_id from " + category.get("en_name") + " where id in (:archivesIds) group by parent_id)";
                List<Object[]> list = entityManager.createNativeQuery(sql).setParameter("archivesIds", archivesIds).getResultList();
                Object[] objects = list.get(0);
                path = path + "\\" + objects[0] + "_" + objects[1];
            }
        }
        for (String archivesId : archivesIds) {
            String sql = "select archive_no,maintitle from " + category.get("en_name") + " where id = :archivesId";
            List<Object[]> list = entityManager.createNativeQuery(sql).setParameter("archivesId", archivesId).getResultList();
            Object[] objects = list.get(0);
            String newPath = path + "\\" + objects[0] + "_" + objects[1];
            if (categoryLevel == 2) {
                Map<String, Object> scategory = categoryArchivesRepository.findCategoryByPid(categoryId, 3);
                String sonsql = "select archive_no,maintitle from " + scategory.get("en_name") + " where parent_id = :archivesId";
                List<Object[]> list1 = entityManager.createNativeQuery(sonsql).setParameter("archivesId", archivesId).getResultList();
                for (int i = 0; i < list1.size(); i++) {
                    Object[] objects1 = list1.get(i);
                    String newPath1 = newPath + "\\" + objects1[0] + "_" + objects1[1];
                    File dir = new File(newPath1);
                    dir.mkdirs();
                }
                continue;
            }
            File dir = new File(newPath);
            dir.mkdirs();
        }
        String zipName = prefixPath + "\\zip\\" + sdf.format(new Date()) + ".zip";
        try {
            File sourceFolder = new File(initPath);
            FileOutputStream fos = new FileOutputStream(zipName);
            ZipOutputStream zipOutputStream = new ZipOutputStream(fos);
            // 调用辅助函数递归处理文件夹中的文件
            zipFiles(sourceFolder, sourceFolder.getName(), zipOutputStream);
            zipOutputStream.close();
            fos.close();
            deleteFolder(sourceFolder);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return zipName;
    }

    // 辅助函数：递归处理文件夹中的文件
    private void zipFiles(File folder, String path, ZipOutputStream zipOutputStream) throws IOException {
        File[] files = folder.listFiles();

        for (File file : files) {
            if (file.isDirectory()) {
                // 递归处理子文件夹
                zipFiles(file, path + "\\" + file.getName(), zipOutputStream);
            } else {
                // 将文件添加到ZIP文件中
                FileInputStream fis = new FileInputStream(file);
                ZipEntry zipEntry = new ZipEntry(path + "\\" + file.getName());
                zipOutputStream.putNextEntry(zipEntry);

                byte[] buffer = new byte[1024];
                int length;
                while ((length = fis.read(buffer)) > 0) {
                    zipOutputStream.write(buffer, 0, length);
                }

                zipOutputStream.closeEntry();
                fis.close();
            }
        }
        if(files.length == 0 && !StringUtils.isEmpty(folder.getName())){
            ZipEntry zipEntry = new ZipEntry(path + "\\");
            zipOutputStream.putNextEntry(zipEntry);
        }
    }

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
}
