/*
 * Manages archive classes stored through a JPA repository and mirrors each one as a CategoryClass
 * node in Neo4j. The class tree is built by taking a category's root rows, then calling
 * findSonByPid once per node, recursing depth first. Saving writes the row first, then merges the
 * node and its parent link in the graph. Deletion goes ahead only when none of the given ids has
 * children, and removes graph nodes before rows. Neo4j errors are printed and swallowed, so they
 * never undo the relational work.
 */
package com.dorvonia.modules.system.service.impl;

import com.alibaba.fastjson.JSONArray;
import com.dorvonia.modules.system.domain.ArchivesClass;
import com.dorvonia.modules.system.dto.ArchivesClassDTO;
import com.dorvonia.modules.system.mapstruct.ArchivesClassMapper;
import com.dorvonia.modules.system.repository.ArchivesClassRepository;
import com.dorvonia.modules.system.service.ArchivesClassService;

import java.util.List;
import java.util.Map;

import lombok.RequiredArgsConstructor;
import org.neo4j.driver.AuthTokens;
import org.neo4j.driver.Driver;
import org.neo4j.driver.GraphDatabase;
import org.neo4j.driver.Session;
import org.neo4j.driver.Transaction;
import org.neo4j.driver.Values;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@RequiredArgsConstructor
public class ArchivesClassServiceImpl implements ArchivesClassService {

    private final ArchivesClassRepository archivesClassRepository;
    private final ArchivesClassMapper archivesClassMapper;

    /* Neo4j */
    @Value("${neo4j.url}")
    private String NEO4J_URI;
    /**
     * Credentials for the Neo4j driver. Each save and delete opens its own driver with these and
     * the URI, and closes it afterwards.
     */
    @Value("${neo4j.username}")
    private String NEO4J_USER;
    @Value("${neo4j.password}")
    private String NEO4J_PASSWORD;

    /**
     * 加载档案类目管理
     * @param categoryId
     * @param page
     * @return
     */
    @Override
    public Object initArchivesClass(String categoryId, Pageable page) {
        // Paging and filtering by category are done entirely in the repository query.
        return archivesClassRepository.initArchivesClass(categoryId,page);
    }

    /**
     * 加载档案类目树
     * @param categoryId
     * @return
     */
    @Override
    public Object getArchivesClassTree(String categoryId) {
        // Rows come back as maps; the fastjson JSONArray converts them to DTOs by matching keys to
        // properties.
        List<Map<String,Object>> list=archivesClassRepository.findRootArchivesClassTree(categoryId);
        JSONArray jsonArray = new JSONArray();
        jsonArray.addAll(list);
        List<ArchivesClassDTO> dtos = jsonArray.toJavaList(ArchivesClassDTO.class);
        // Nodes without children keep childArchivesClass unset rather than getting an empty list.
        for (ArchivesClassDTO dto : dtos) {
            List<Map<String,Object>> sonList=archivesClassRepository.findSonByPid(dto.getId());
            if (sonList.size() > 0) {
                JSONArray sonArray = new JSONArray();
                sonArray.addAll(sonList);
                List<ArchivesClassDTO> sondtos = sonArray.toJavaList(ArchivesClassDTO.class);
                dto.setChildArchivesClass(sondtos);
                // The tree costs one query per node plus the root query. For example, 2 roots with
                // 3 leaves each take 1 + 2 + 6 = 9 queries.
                getRecurrenceArchivesClass(sondtos);
            }
        }
        return dtos;
    }

    /**
     * 组装递归 类目树
     * @param queryDTOs
     */
    private void getRecurrenceArchivesClass(List<ArchivesClassDTO> queryDTOs) {
        // Recursion stops at the first level that returns no children.
        for (ArchivesClassDTO dto : queryDTOs) {
            List<Map<String,Object>> sonList=archivesClassRepository.findSonByPid(dto.getId());
            if (sonList.size() > 0) {
                JSONArray sonArray = new JSONArray();
                sonArray.addAll(sonList);
                List<ArchivesClassDTO> sondtos = sonArray.toJavaList(ArchivesClassDTO.class);
                dto.setChildArchivesClass(sondtos);
                getRecurrenceArchivesClass(sondtos);
            }
        }
    }

    /**
     * 新增或修改档案类目
     * @param dto
     */
    @Override
    @Transactional
    public void edit(ArchivesClassDTO dto) {
        ArchivesClass archivesClass = new ArchivesClass();
        if (dto.getId() != null) {
            // An id that matches no row falls back to a fresh entity instead of failing.
            archivesClass = archivesClassRepository.findById(dto.getId()).orElseGet(ArchivesClass::new);
        }
        // Every field is overwritten from the DTO, so a null in the DTO clears that column.
        archivesClass.setPid(dto.getPid());
        archivesClass.setCategoryId(dto.getCategoryId());
        archivesClass.setName(dto.getName());
        archivesClass.setCode(dto.getCode());
        archivesClass.setClassSeq(dto.getClassSeq());
        archivesClass.setRemark(dto.getRemark());
        // Flushing first makes the stored id and values available to the graph write below.
        archivesClass = archivesClassRepository.saveAndFlush(archivesClass);
        // 更新类目节点信息至neo4j图数据
        Driver driver = GraphDatabase.driver(NEO4J_URI, AuthTokens.basic(NEO4J_USER, NEO4J_PASSWORD));
        try (Session session = driver.session()) {
            try (Transaction tx = session.beginTransaction()) {
                String cypherQuery = "";
                // A class with no pid hangs under its Category node, keyed by categoryId.
                // Otherwise it hangs under the parent CategoryClass. If MATCH finds no parent, the
                // MERGE steps that follow do nothing.
                if (archivesClass.getPid() == null) {
                    cypherQuery += "MATCH (p:Category {id: $parentId})";
                } else {
                    cypherQuery += "MATCH (p:CategoryClass {id: $parentId})";
                }
                // MERGE on id makes repeated saves update title and code on the same node instead
                // of creating duplicates.
                cypherQuery += "MERGE (c:CategoryClass {id:$id}) ON CREATE SET c.title=$title, c.code=$code ON MATCH SET c.title=$title, c.code=$code ";
                if (archivesClass.getPid() == null) {
                    cypherQuery += "MERGE (c)-[:SUB_CATEGORY_OF]->(p) ";
                } else {
                    cypherQuery += "MERGE (c)-[:SUB_ClASS_OF]->(p) ";
                }
                // 根节点挂在门类下，其余挂在上级类目下
                Object parentId = archivesClass.getPid() == null ? archivesClass.getCategoryId() : archivesClass.getPid();
                tx.run(cypherQuery, Values.parameters("parentId", parentId, "id", archivesClass.getId(), "title", archivesClass.getName(), "code", archivesClass.getCode()));
                tx.commit();
            }
        } catch (Exception e) {
            // The exception is not rethrown, so the relational save still commits when the graph
            // write fails.
            e.printStackTrace();
        } finally {
            // Closed in finally, so the driver is released on both success and failure.
            driver.close();
        }
    }
    /**
     * 加载档案分类（用于） 本类的排序
     * @param pid
     * @return
     */
    @Override
    public List<Map<String, Object>> getSonArchivesClass(String pid) {
        // Returns the children of one parent, used for ordering siblings.
        return archivesClassRepository.getSonArchivesClass(pid);
    }

    /**
     * 删除档案类目信息
     * @param ids
     * @return
     */
    @Override
    @Transactional
    public Object delArchivesClass(List<String> ids) {
        // The count covers all ids together, so one id with children blocks the whole batch.
        Integer sonnum = archivesClassRepository.findSonCount(ids);
        if (sonnum == 0) {
            // 删除neo4j类目节点信息
            Driver driver = GraphDatabase.driver(NEO4J_URI, AuthTokens.basic(NEO4J_USER, NEO4J_PASSWORD));
            try (Session session = driver.session()) {
                // Each id gets its own graph transaction. MERGE followed by DETACH DELETE removes
                // the node and its relationships. An absent node is created and removed again,
                // leaving the graph unchanged.
                for (String delId:ids){
                    try (Transaction tx = session.beginTransaction()) {
                        String cypherQuery = "MERGE (c:CategoryClass {id:$id}) DETACH DELETE c ";
                        tx.run(cypherQuery, Values.parameters("id", delId));
                        tx.commit();
                    }
                }
            } catch (Exception e) {
                // Graph errors are swallowed, and the rows are still deleted afterwards.
                e.printStackTrace();
            } finally {
                driver.close();
            }
            // 删除档案类目信息
            archivesClassRepository.deleteAllByIdInBatch(ids);
        }
        // For ids [a, b] with no children, this returns 2 and both are removed. If a has a child,
        // it returns 0 and nothing is removed.
        return sonnum == 0 ? ids.size() : 0;
    }
    /**
     * 查询档案类目信息
     * @param ids
     * @return
     */
    @Override
    public List<ArchivesClass> findByIds(List<String> ids) {
        // Ids that match no row are simply absent from the result.
        return archivesClassRepository.findAllById(ids);
    }

    /**
     * 下载档案类目树
     * @param data
     * @return
     */
    @Override
    public  List<Map<String, Object>> downloadByIds(List<String> data) {
        return archivesClassRepository.downloadByIds(data);
    }

}
