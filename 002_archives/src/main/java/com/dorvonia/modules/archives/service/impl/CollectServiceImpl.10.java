package com.dorvonia.modules.archives.service.impl;
import com.dorvonia.modules.archives.domain.ArchivesOperateLog;
import com.dorvonia.modules.archives.domain.ArchivesSummaryFile;
import com.dorvonia.modules.archives.domain.ExternalReception;
import com.dorvonia.modules.archives.domain.MountFile;
import com.dorvonia.modules.archives.domain.MountFileDetails;
import com.dorvonia.modules.archives.repository.ArchivesOperateLogRepository;
import com.dorvonia.modules.archives.repository.ArchivesSummaryFileRepository;
import com.dorvonia.modules.archives.repository.CategoryArchivesRepository;
import com.dorvonia.modules.archives.repository.ExternalReceptionRepository;
import com.dorvonia.modules.archives.repository.MountFileDetailsRepository;
import com.dorvonia.modules.archives.repository.MountFileRepository;
import com.dorvonia.modules.archives.service.CollectService;
import com.dorvonia.modules.archives.utils.FourFileUtils;
import com.dorvonia.utils.FileCopyUtil;
import com.dorvonia.utils.NanoIdUtils;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.sql.Timestamp;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.apache.commons.codec.binary.Base64;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class CollectServiceImpl implements CollectService {

    @PersistenceContext
    EntityManager entityManager;

    @Value("${file.windows.path}")
    private String prefixPath;

    private final CategoryArchivesRepository categoryArchivesRepository;

    private final ArchivesSummaryFileRepository archivesSummaryFileRepository;

    private final MountFileRepository mountFileRepository;

    private final MountFileDetailsRepository mountFileDetailsRepository;

    private final ExternalReceptionRepository externalReceptionRepository;

    private final ArchivesOperateLogRepository archivesOperateLogRepository;

    /**
     * 批量挂接
     */
    @Override
    @Transactional
    public MountFile batchMount(Integer fondsId, String categoryId, Integer mountType, Integer checkRepeatType, Integer matchingMode, List<String> fields, List<String> filePaths) {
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

            String queryField = filePath.substring(filePath.lastIndexOf("/") + 1, filePath.lastIndexOf("."));
            //如果文件路径并非 "/" 分割，那么按 "\" 分割
            if (queryField.lastIndexOf("\\") != -1) {
                queryField = queryField.substring(queryField.lastIndexOf("\\") + 1);
            }

            String fieldsString = fields.stream().map(String::valueOf).collect(Collectors.joining(","));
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
                        }
                    } else {
                        details.setReason("\u5df2\u5b58\u5728\u540c\u540d\u6587\u4ef6\uff0c\u8df3\u8fc7");
                    }
                }
                details.setMountResult(1);
                mountFileDetailsRepository.saveAndFlush(details);
                arrangePatentChild(filecategory, category, archivesId);
            }
        }
        mountFile.setSuccessNum(successNum);
        mountFile.setFailNum(filePaths.size() - successNum);
        mountFile = mountFileRepository.saveAndFlush(mountFile);
        return mountFile;
    }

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
        ExternalReception er = new ExternalReception();
        er.setReceptionType(1);
        return externalReceptionRepository.saveAndFlush(er);
    }

    @Override
    @Transactional
    public void editExternalReception(ExternalReception er) {
        externalReceptionRepository.saveAndFlush(er);
    }
}
