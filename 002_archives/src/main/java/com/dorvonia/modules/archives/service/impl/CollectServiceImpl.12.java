package com.dorvonia.modules.archives.service.impl;

import cn.hutool.json.JSONArray;
import cn.hutool.json.JSONObject;
import com.dorvonia.modules.archives.domain.ArchivesSummaryFile;
import com.dorvonia.modules.archives.domain.ArchivesSummaryFileMark;
import com.dorvonia.modules.archives.domain.ArchivesSummaryMark;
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
import com.dorvonia.modules.archives.service.dto.MarkDTO;
import com.dorvonia.utils.SecurityUtils;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import org.neo4j.driver.AuthTokens;
import org.neo4j.driver.Driver;
import org.neo4j.driver.GraphDatabase;
import org.neo4j.driver.Session;
import org.neo4j.driver.Transaction;
import org.neo4j.driver.Values;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Collection service: runs manual analysis, reads and writes analysed text,
 * manages file and archive marks, and updates the Neo4j keyword graph for them.
 */
@Service
public class CollectServiceImpl implements CollectService {


    @PersistenceContext
    EntityManager entityManager ;


    @Value("${file.windows.path}")  // 从配置文件中读取 file.windows.path 的值
    private String prefixPath;

    @Value("${python.url}")  // 从配置文件中读取 python.url 的值
    private String pythonURL;

    @Value("${neo4j.url}")
    private String NEO4J_URI ;
    @Value("${neo4j.username}")
    private String NEO4J_USER ;
    @Value("${neo4j.password}")
    private String NEO4J_PASSWORD ;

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
            asFile.setIsAnalysis(0);
            asFile = archivesSummaryFileRepository.saveAndFlush(asFile) ;

            Set<String> pmarkSet = archivesSummaryMarkRepository.findAllByArchivesId(dto.getArchivesId()) ;
            Set<String> fileMarkAllSet = archivesSummaryFileMarkRepository.findAllByArchives(dto.getArchivesId());

            Set<String> paddSet = new HashSet<>(fileMarkAllSet) ;
            paddSet.removeAll(pmarkSet) ;

            Set<String> pdelSet = new HashSet<>(pmarkSet) ;
            pdelSet.removeAll(dto.getMarkSet()) ;

            for (String s : paddSet) {
                int count = archivesSummaryMarkRepository.countByMark(s) ;
                if(count <=1 ){
                    Driver driver = GraphDatabase.driver(NEO4J_URI, AuthTokens.basic(NEO4J_USER, NEO4J_PASSWORD));
                    try (Session session = driver.session()) {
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


            if(paddSet.size()>0){
                archivesSummaryMarkRepository.deleteByArchivesIdAndMarks(dto.getArchivesId(), paddSet);
            }

            for (String s : paddSet) {
                int count = archivesSummaryMarkRepository.countByMark(s) ;

                ArchivesSummaryMark archivesSummaryMark = new ArchivesSummaryMark() ;
                archivesSummaryMark.setArchivesId(dto.getArchivesId());
                archivesSummaryMark.setTitle(s);

                archivesSummaryMark = archivesSummaryMarkRepository.saveAndFlush(archivesSummaryMark) ;
                if(count>0){
                    // 新增neo4j
                    Driver driver = GraphDatabase.driver(NEO4J_URI, AuthTokens.basic(NEO4J_USER, NEO4J_PASSWORD));
                    try (Session session = driver.session()) {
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

        return "新增标注" + addSet.size()+"个，删除标注"+delSet.size()+"个。"   ;
    }

    @Override
    public String getMaxItemNoByParentId(String archivesId) {
        return archivesSummaryRepository.getMaxItemNoByParentId(archivesId);
    }

    @Override
    public boolean isPowerByFondsIdAndCategoryId(Integer fondsId, String categoryId) {
        boolean isok = false ;
        Integer count = archivesSummaryRepository.countByFondsIdAndCategoryId(fondsId,categoryId) ;
        if(count>0) {
            isok =  true ;
        }
        return isok;
    }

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

    public CollectServiceImpl(final DocumentRepository documentRepository, final CategoryArchivesRepository categoryArchivesRepository, final ArchivesDictionaryRepository archivesDictionaryRepository, final ArchivesSummaryRepository archivesSummaryRepository, final ArchivesSummaryMarkRepository archivesSummaryMarkRepository, final ArchivesSummaryFileRepository archivesSummaryFileRepository, final ArchivesSummaryFileMarkRepository archivesSummaryFileMarkRepository, final BusinessFlowRepository businessFlowRepository, final BusinessFlowDetailsRepository businessFlowDetailsRepository, final MountFileRepository mountFileRepository, final MountFileDetailsRepository mountFileDetailsRepository, final ExternalReceptionRepository externalReceptionRepository, final ExternalReceptionDetailsRepository externalReceptionDetailsRepository, final ArchivesSearchLogRepository archivesSearchLogRepository, final ArchivesOperateLogRepository archivesOperateLogRepository, final SysFileListService sysFileListService, final SysChunkService sysChunkService, final FourPerformCheckServce fourPerformCheckServce, final ControlService controlService) {
        this.documentRepository = documentRepository;
        this.categoryArchivesRepository = categoryArchivesRepository;
        this.archivesDictionaryRepository = archivesDictionaryRepository;
        this.archivesSummaryRepository = archivesSummaryRepository;
        this.archivesSummaryMarkRepository = archivesSummaryMarkRepository;
        this.archivesSummaryFileRepository = archivesSummaryFileRepository;
        this.archivesSummaryFileMarkRepository = archivesSummaryFileMarkRepository;
        this.businessFlowRepository = businessFlowRepository;
        this.businessFlowDetailsRepository = businessFlowDetailsRepository;
        this.mountFileRepository = mountFileRepository;
        this.mountFileDetailsRepository = mountFileDetailsRepository;
        this.externalReceptionRepository = externalReceptionRepository;
        this.externalReceptionDetailsRepository = externalReceptionDetailsRepository;
        this.archivesSearchLogRepository = archivesSearchLogRepository;
        this.archivesOperateLogRepository = archivesOperateLogRepository;
        this.sysFileListService = sysFileListService;
        this.sysChunkService = sysChunkService;
        this.fourPerformCheckServce = fourPerformCheckServce;
        this.controlService = controlService;
    }
}
