package com.dorvonia.modules.archives.service.impl;
import com.dorvonia.modules.archives.domain.ArchivesDictionary;
import com.dorvonia.modules.archives.domain.ArchivesOperateLog;
import com.dorvonia.modules.archives.domain.ArchivesSummary;
import com.dorvonia.modules.archives.domain.ArchivesSummaryFile;
import com.dorvonia.modules.archives.domain.Document;
import com.dorvonia.modules.archives.domain.ExternalReception;
import com.dorvonia.modules.archives.domain.ExternalReceptionDetails;
import com.dorvonia.modules.archives.domain.MountFile;
import com.dorvonia.modules.archives.repository.ArchivesDictionaryRepository;
import com.dorvonia.modules.archives.repository.ArchivesOperateLogRepository;
import com.dorvonia.modules.archives.repository.ArchivesSummaryFileRepository;
import com.dorvonia.modules.archives.repository.ArchivesSummaryRepository;
import com.dorvonia.modules.archives.repository.CategoryArchivesRepository;
import com.dorvonia.modules.archives.repository.DocumentRepository;
import com.dorvonia.modules.archives.repository.ExternalReceptionDetailsRepository;
import com.dorvonia.modules.archives.repository.ExternalReceptionRepository;
import com.dorvonia.modules.archives.service.CollectService;
import com.dorvonia.modules.archives.utils.ArchivesSummaryUtils;
import com.dorvonia.utils.ApiResponse;
import com.dorvonia.utils.FileCopyUtil;
import com.dorvonia.utils.NanoIdUtils;
import com.dorvonia.utils.SecurityUtils;
import com.dorvonia.utils.StringUtils;
import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.charset.Charset;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.imageio.ImageIO;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import lombok.RequiredArgsConstructor;
import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.neo4j.driver.Session;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 采集服务实现：外部接收XML条目与电子原文、远程挂接压缩包、全宗信息查询。
 */
@Service
@RequiredArgsConstructor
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
    private final ExternalReceptionRepository externalReceptionRepository;
    private final ExternalReceptionDetailsRepository externalReceptionDetailsRepository;
    private final ArchivesOperateLogRepository archivesOperateLogRepository;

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
        for (String path:filePaths){
            if("xml".equals(path.substring(path.lastIndexOf(".")+1, path.length()))&&!Arrays.asList(path.split("\\\\")).contains("电子原文")){
                xmlSpiltLengs.add(path.split("\\\\").length);
                xmlPaths.add(path);
            }
        }
        //清除列表
        filePaths.removeAll(xmlPaths);
        //存放电子档案与条目对应的id
        Map<String,String> fileParentsIds=new HashMap<>();
        int minSetValue=xmlSpiltLengs.size()>1?xmlSpiltLengs.iterator().next():0;
        //记录档案内部id
        Map<String,String> recordParentsId=new HashMap<>();
        //遍历xml文件
        for (int i=xmlPaths.size();i>0;i--) {
            String xmlPath=xmlPaths.get(i-1);
            String[] splits = xmlPath.split("\\\\");
            String xmlName = splits[splits.length - 1];
            String insertId = NanoIdUtils.randomNanoId();
            String now = sdf1.format(new Date());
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
            Map<String, Object> category = categoryArchivesRepository.findCategoryByPid(splits[splits.length - 3].split("_")[1], minSetValue ==splits.length&&xmlSpiltLengs.size()!=1?2:3);
            if (category.size() == 0) {
                category = categoryArchivesRepository.findCategoryByPid(splits[splits.length - 4].split("_")[1], minSetValue ==splits.length&&xmlSpiltLengs.size()!=1?2:3);
            }
            try {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                //禁止解析外部实体
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                DocumentBuilder db = factory.newDocumentBuilder();
                org.w3c.dom.Document doc = db.parse(new File(xmlPath));
                NodeList nodeList = doc.getElementsByTagName("内容描述");
                //获取分类名称
                Map<String, Object> ycategory = categoryArchivesRepository.findCategoryById("" + category.get("pid"));
                //拼接sql
                String insertFiled = "id,create_time,category_id,category_name,child,collect_formal,is_entity,is_fourcheck,open_state,process_status,fonds_affiliation";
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
                            ArchivesDictionary ad = archivesDictionaryRepository.findFirstByCategoryIdAndFieldCnName("" + category.get("id"), childNodes.item(k).getNodeName());
                            if (null != ad) {
                                insertFiled = insertFiled + "," + ad.getFieldName();
                                String textContext = childNodes.item(k).getTextContent();
                                if (StringUtils.isEmpty(textContext)) {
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
                    fileParentsIds.put(xmlPath.substring(0,xmlPath.lastIndexOf("\\")),insertId);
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
                    if (!StringUtils.isEmpty(parentId)&&!"null".equals(parentId)) {
                        Map<String, Object> pcategory = documentRepository.getCategoryByPidAndCategoryLevel("" + category.get("pid"), 2);
                        arrangePatentChild(category,pcategory,parentId);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            for (String path:filePaths) {
                //根据路径获取文件
                File thisFile=new File(path);
                //入库文件
                String[] splits = path.split("\\\\");
                String fileParentsId=fileParentsIds.get(path.substring(0,path.lastIndexOf("电子原文")-1));
                if(Arrays.asList(splits).contains("电子原文")&&!StringUtils.isEmpty(fileParentsId)){
                    Map<String, Object> category = categoryArchivesRepository.findCategoryByPid(splits[splits.length - 4].split("_")[1], 4);
                    if (category.size() == 0) {
                        category = categoryArchivesRepository.findCategoryByPid(splits[splits.length - 5].split("_")[1], 4);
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
                                int width = bufferedImage.getWidth();
                                int height = bufferedImage.getHeight();
                                fileDpi=width+"px*"+height+"px";
                                break;
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                        }
                    }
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

    @Override
    @Transactional
    public ApiResponse<Object> remoteMount(Integer fondsId, String categoryId, Integer checkRepeatType, List<String> fields, Integer matchingMode, Integer protocol, String zipFilePath, String cAddress, Integer cPort, String account, String cPassword) {
        String userName = SecurityUtils.getCurrentUsername();
        String descDir = prefixPath + "\\" + userName + "\\";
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
                String fileName= zipFilePath.lastIndexOf("/") == -1 ? zipFilePath : zipFilePath.substring(zipFilePath.lastIndexOf("/") + 1, zipFilePath.length());
                //下载文件到本地
                OutputStream outputStream = new FileOutputStream(descDir + fileName);
                success = ftpClient.retrieveFile("/" + new String(fileName.getBytes("GBK"), "ISO-8859-1"), outputStream);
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
                session = jsch.getSession(account, cAddress, cPort);
                session.setConfig("StrictHostKeyChecking", "no");  // 配置配置第一次登录的安全提示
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
        try {
            InputStream input = new FileInputStream(file);
            ZipInputStream zipInputStream = new ZipInputStream(input, Charset.forName("GBK"));//防止中文目录，乱码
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
                //创建上级目录，文件夹条目直接跳过
                String DirOutPath = outPath.substring(0, outPath.lastIndexOf('/'));
                File outFile = new File(DirOutPath);
                if (!outFile.exists()) {
                    outFile.mkdirs();
                }
                if (new File(outPath).isDirectory()) {
                    continue;
                }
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

    @Override
    public String findFondsCodeByUsername(String username) {
        String sql = "select fonds_no from sys_user u " +
                "inner join sys_fonds f on u.fonds_id = f.fonds_id " +
                "where u.username = ?1 limit 0,1";
        List<Object[]> list = entityManager.createNativeQuery(sql).setParameter(1, SecurityUtils.getCurrentUsername()).getResultList();
        String fondsCode = list.isEmpty() || list.get(0) == null ? null : list.get(0) + "";
        return fondsCode;
    }

    @Override
    public Integer findFondsIdseByUsername(String username) {
        String sql = "select fonds_id from sys_user u " +
                "inner join sys_fonds f on u.fonds_id = f.fonds_id " +
                "where u.username = ?1 limit 0,1";
        List<Object[]> list = entityManager.createNativeQuery(sql).setParameter(1, SecurityUtils.getCurrentUsername()).getResultList();
        Integer fondsCode = list.isEmpty() || list.get(0) == null ? null : Integer.parseInt(list.get(0) + "");
        return fondsCode;
    }

    //将压缩包解压后数据写到相应的路径中去
    public String catalogUploadWriteFile(String filePath, ZipInputStream zipInputStream) {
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
}
