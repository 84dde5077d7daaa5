package com.dorvonia.modules.archives.service.impl;

import cn.hutool.json.JSONObject;
import com.dorvonia.modules.archives.domain.ArchivesOperateLog;
import com.dorvonia.modules.archives.domain.ArchivesSummary;
import com.dorvonia.modules.archives.repository.ArchivesOperateLogRepository;
import com.dorvonia.modules.archives.repository.ArchivesSummaryRepository;
import com.dorvonia.modules.archives.repository.DocumentRepository;
import com.dorvonia.modules.archives.service.CollectService;
import com.dorvonia.modules.archives.service.dto.SingleDTO;
import com.dorvonia.utils.ApiResponse;
import com.dorvonia.utils.StringUtils;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import lombok.RequiredArgsConstructor;
import org.neo4j.driver.AuthTokens;
import org.neo4j.driver.Driver;
import org.neo4j.driver.GraphDatabase;
import org.neo4j.driver.Session;
import org.neo4j.driver.Transaction;
import org.neo4j.driver.Values;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@RequiredArgsConstructor
public class CollectServiceImpl implements CollectService {

    /**
     * Formats the delete time written into the SQL literals. Every row marked in one call gets the
     * same value.
     */
    SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    @PersistenceContext
    EntityManager entityManager;

    @Value("${file.windows.path}")
    private String prefixPath;

    @Value("${neo4j.url}")
    private String NEO4J_URI;

    @Value("${neo4j.username}")
    private String NEO4J_USER;

    @Value("${neo4j.password}")
    private String NEO4J_PASSWORD;

    private final DocumentRepository documentRepository;

    private final ArchivesSummaryRepository archivesSummaryRepository;

    private final ArchivesOperateLogRepository archivesOperateLogRepository;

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
            String delTime = sdf1.format(now);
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
        for (String archivesId:dto.getArchivesIds()){
            Optional<ArchivesSummary> optional = archivesSummaryRepository.findById(archivesId);
            if(optional.isPresent()){
                ArchivesSummary archivesSummary = optional.get();
                //删除下级
                if(categoryLevel<3){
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
                    List<Object[]> fileList = entityManager.createNativeQuery(fileSql)
                            .setParameter("archiveId", archivesSummary.getArchivesId()).getResultList();
                    for (Object[] objs:fileList){
                        String documentFileId =""+objs[1];
                        // A null document_file_id becomes the text "null" through string
                        // concatenation, which is why that literal is checked as well as
                        // emptiness.
                        if(!"null".equals(documentFileId) && !StringUtils.isEmpty(documentFileId)){
                            String documentTableSql = "select en_name from sys_document where id = :id";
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
        List<ArchivesSummary> archivesSummaryList = archivesSummaryRepository.findArchivesByPid(pid);
        for (ArchivesSummary archivesSummary:archivesSummaryList){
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
            entityManager.createNativeQuery(sql).setParameter("id", archivesSummary.getArchivesId()).executeUpdate();
            //删除数据汇总表中数据
            archivesSummaryRepository.delete(archivesSummary);

        }
    }

}
