/*
 * Manages fonds records in the relational store and mirrors them as Fonds nodes in a Neo4j graph.
 * edit and delFonds write through the JPA repository first. They then build a new driver and
 * session from the three injected neo4j properties and run Cypher in one graph transaction, all
 * inside the same Spring transaction. The other methods are repository reads and updates, with
 * search text wrapped as a LIKE pattern and entities mapped by the MapStruct mappers or a
 * ModelMapper.
 */
package com.dorvonia.modules.system.service.impl;

import com.dorvonia.modules.system.domain.Category;
import com.dorvonia.modules.system.domain.Fonds;
import com.dorvonia.modules.system.dto.FondsDTO;
import com.dorvonia.modules.system.mapstruct.DeptsMapper;
import com.dorvonia.modules.system.mapstruct.FondsMapper;
import com.dorvonia.modules.system.repository.DeptsRepository;
import com.dorvonia.modules.system.repository.FondsRepository;
import com.dorvonia.modules.system.service.FondsService;
import com.dorvonia.utils.ChinesePinyinUtil;
import com.dorvonia.utils.StringUtils;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.modelmapper.ModelMapper;
import org.modelmapper.TypeToken;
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
public class FondsServiceImpl implements FondsService {

    private final FondsRepository fondsRepository;
    private final DeptsRepository deptsRepository;

    private final FondsMapper fondsMapper;
    private final DeptsMapper deptsMapper;

    /**
     * A default-configured ModelMapper owned by this instance rather than injected; fondsCategory
     * uses it for category sets and getFondsDetail for the entity.
     */
    ModelMapper modelMapper = new ModelMapper();


    /**
     * The graph store's connection settings, read from the neo4j.url, neo4j.username and
     * neo4j.password properties; edit and delFonds build a new driver from them on every call.
     */
    @Value("${neo4j.url}")
    private String NEO4J_URI;
    @Value("${neo4j.username}")
    private String NEO4J_USER;
    @Value("${neo4j.password}")
    private String NEO4J_PASSWORD;

    /**
     * 添加、修改（全宗）
     *
     * @param dto
     */
    @Override
    @Transactional
    public void edit(FondsDTO dto) {

        Fonds fonds = fondsMapper.toEntity(dto);
        // Any abbreviation values sent in the dto are overwritten with whatever getPinYinHeadChar
        // returns for the name and for its short form.
        fonds.setFondsNamePy(ChinesePinyinUtil.getPinYinHeadChar(fonds.getFondsName()));
        fonds.setFondsNameAbbrPy(ChinesePinyinUtil.getPinYinHeadChar(fonds.getFondsNameAbbr()));

        // The saved instance is kept because its id, assigned on insert, becomes the key of the
        // graph node.
        fonds = fondsRepository.saveAndFlush(fonds);
        //需要将全宗保存到图数据库

        try (Driver driver = GraphDatabase.driver(NEO4J_URI, AuthTokens.basic(NEO4J_USER, NEO4J_PASSWORD));
             Session session = driver.session()) {

            // Only failures inside the graph transaction are caught and printed, so the relational
            // save still commits; failures building the driver or opening the session propagate
            // out of the method.
            try (Transaction tx = session.beginTransaction()) {
                //merge
                String cypherQuery = "MERGE (c:Fonds {id:$id}) ON CREATE SET c.title=$title, c.code=$code,c.type=1,c.case=1 " +
                        "ON MATCH SET c.title=$title, c.code=$code ";
                // The id goes through its decimal string into BigInteger and then to long, e.g. 42
                // becomes "42" and then 42L.
                tx.run(cypherQuery,
                        Values.parameters("id", new BigInteger("" + fonds.getId()).longValue(), "title", fonds.getFondsName(), "code", fonds.getFondsNo()));
                tx.commit();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * 全宗添加 分类信息
     *
     * @param dto
     */
    @Override
    @Transactional
    public void fondsCategory(FondsDTO dto) {

        // get() throws NoSuchElementException for an unknown id; the mapped set replaces the
        // entity's current categories.
        Fonds fonds = fondsRepository.findById(dto.getId()).get();
        fonds.setCategorys(modelMapper.map(dto.getCategorys(), new TypeToken<Set<Category>>() {
        }.getType()));
        fondsRepository.saveAndFlush(fonds);
    }

    /**
     * 全宗查询
     *
     * @param search
     * @param status
     * @param startTime
     * @param endTime
     * @param page
     * @return
     */
    @Override
    public Object initFondsList(String search, Integer status, String startTime, String endTime, Pageable page) {
        // Blank inputs become null, and search is wrapped for a LIKE match, e.g. "abc" becomes
        // "%abc%".
        search = StringUtils.isEmpty(search) ? null : "%" + search + "%";
        startTime = StringUtils.isEmpty(startTime) ? null : startTime;
        endTime = StringUtils.isEmpty(endTime) ? null : endTime;

        // After wrapping, search is either null or a pattern, so the unfiltered query runs exactly
        // when no search text was given.
        if (StringUtils.isEmpty(search)) {
            return fondsRepository.initFondsNotSearchList(status, startTime, endTime, page);
        } else {
            return fondsRepository.initFondsList(search, status, startTime, endTime, page);
        }


    }

    /**
     * 全宗删除
     *
     * @param fondsIds
     * @return
     */
    @Override
    @Transactional
    public Object delFonds(List<Integer> fondsIds) {
        // Only the ids the repository returns are deleted and counted, e.g. asking for [1, 2, 3]
        // with [1, 3] returned deletes two and returns 2.
        List<Integer> delFonds = fondsRepository.findByDelFondsId(fondsIds);
        if (delFonds.size() > 0) {
            fondsRepository.deleteRoleRange(delFonds);
            fondsRepository.delAllByIds(delFonds);
            // 同步删除图数据库中的全宗节点
            try (Driver driver = GraphDatabase.driver(NEO4J_URI, AuthTokens.basic(NEO4J_USER, NEO4J_PASSWORD));
                 Session session = driver.session()) {
                try (Transaction tx = session.beginTransaction()) {
                    // All node deletions commit together in one graph transaction; DETACH DELETE
                    // also drops the node's relationships, and an id with no node matches nothing.
                    for (Integer fondsId : delFonds) {
                        String cypherQuery = "MATCH (c:Fonds {id:$id}) DETACH DELETE c ";
                        tx.run(cypherQuery,
                                Values.parameters("id", new BigInteger("" + fondsId).longValue()));
                    }
                    tx.commit();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // 返回删除的数量
        return delFonds.size();
    }


    /**
     * 全库检索， 获取所有的全库
     *
     * @return
     */
    @Override
    public List<FondsDTO> findAll() {
        List<Fonds> fonds = fondsRepository.findAll();
        List<FondsDTO> fondDtos = new ArrayList<>();
        for (Fonds fond : fonds) {
            FondsDTO dto = fondsMapper.toDto(fond);
            // One department query runs per fonds, so the query count grows with the number of
            // fonds.
            dto.setDepts(deptsMapper.toDto(deptsRepository.findDeptByFonds(dto.getId())));
            fondDtos.add(dto);
        }
        return fondDtos;
    }

    /**
     * 全宗停用，启用
     *
     * @param fondsId
     * @param fondsStatus
     */
    @Override
    @Transactional
    public void updateFondsStatus(Integer fondsId, Integer fondsStatus) {
        fondsRepository.updateFondsStatus(fondsId, fondsStatus);

    }

    /**
     * 根据全宗idList查询全宗信息
     *
     * @param fondsIds
     * @return
     */
    @Override
    public List<Fonds> findAllByIds(List<Integer> fondsIds) {
        return fondsRepository.findAllById(fondsIds);
    }

    @Override
    public FondsDTO getFondsDetail(Integer fondsId) {
        // An unknown id yields a DTO mapped from an empty Fonds rather than null.
        Fonds fonds = fondsRepository.findById(fondsId).orElseGet(Fonds::new);
        return modelMapper.map(fonds, FondsDTO.class);
    }

    @Override
    public Object initFondsByCategoryId(String categoryId, String archivesId, String search, Pageable page) {
        // Only search is normalised here; categoryId and archivesId pass through unchanged.
        search = StringUtils.isEmpty(search) ? null : "%" + search + "%";
        return fondsRepository.initFondsByCategoryId(categoryId, archivesId, search, page);
    }

    public FondsServiceImpl(final FondsRepository fondsRepository, final DeptsRepository deptsRepository,
                            final FondsMapper fondsMapper, final DeptsMapper deptsMapper) {
        this.fondsRepository = fondsRepository;
        this.deptsRepository = deptsRepository;
        this.fondsMapper = fondsMapper;
        this.deptsMapper = deptsMapper;
    }

}
