/*
 * Manages a tree of dictionary entries, where each row points to its parent through
 * dictionaryParents, and copies some entries into a Neo4j graph. An entry is copied when its
 * parent's code is security_class, secrecy_period or retention. Editing checks that the code is
 * unique under its parent, saves the row, then merges a matching graph node. Deleting gathers the
 * chosen entries and every descendant, removes their graph nodes, then deletes the rows in one
 * transaction. The read methods build nested DTO trees by running one child query per node.
 */
package com.dorvonia.modules.system.service.impl;

import cn.hutool.json.JSONObject;

import com.dorvonia.modules.archives.domain.Dictionary;
import com.dorvonia.modules.archives.repository.DictionaryRepository;
import com.dorvonia.modules.system.dto.DictionaryDTO;
import com.dorvonia.modules.system.mapstruct.DictionaryMapper;
import com.dorvonia.modules.system.mapstruct.FondsMapper;
import com.dorvonia.modules.system.repository.FondsRepository;
import com.dorvonia.modules.system.service.DictionaryService;
import com.dorvonia.utils.ApiResponse;
import com.dorvonia.utils.SecurityUtils;
import com.dorvonia.utils.StringUtils;
import com.dorvonia.utils.enums.ResponseStatus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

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

/**
* 数据库表的数据 对应数据库中的数据字典
*/
@Service
@RequiredArgsConstructor
public class DictionaryServiceImpl implements DictionaryService {

    private final DictionaryRepository dictionaryRepository;
    private final DictionaryMapper dictionaryMapper;
    /**
     * Used only to load the current user's fonds range in getDictionaryTreeByCategoryId.
     */
    private final FondsRepository fondsRepository;
    private final FondsMapper fondsMapper;

    /**
     * Neo4j connection settings; each graph write opens and closes its own driver with them.
     */
    @Value("${neo4j.url}")
    private String NEO4J_URI;
    @Value("${neo4j.username}")
    private String NEO4J_USER;
    @Value("${neo4j.password}")
    private String NEO4J_PASSWORD;


    /**
     * 编辑数据字典
     *
     * @param dto
     * @return com.dorvonia.utils.ApiResponse<java.lang.Object>
     */
    @Override
    @Transactional
    public ApiResponse<Object> edit(DictionaryDTO dto) {
        Dictionary dictionary = dictionaryMapper.toEntity(dto);
        // Id of an existing entry with the same parent and code, or empty when there is none; both
        // branches below check against it.
        String did = dictionaryRepository.findIdByPidAndDictionaryCode(dictionary.getDictionaryParents(), dictionary.getDictionaryCode());
        // A new entry (no id) is rejected on any match. An existing entry may match only itself:
        // renaming entry A while keeping its code finds did equal to A and passes.
        if (StringUtils.isEmpty(dictionary.getId())) {
            if (!StringUtils.isEmpty(did)) {
                return ApiResponse.error(500, "字典代码不可重复！");
            }
        } else {
            if (!StringUtils.isEmpty(did) && !dictionary.getId().equals(did)) {
                return ApiResponse.error(500, "字典代码不可重复！");
            }
        }
        // The saved entity returned here supplies the id used as the graph node id below.
        dictionary = dictionaryRepository.saveAndFlush(dictionary);
        // A null parent gives an empty Optional, so root entries are never copied to the graph.
        Optional<Dictionary> optional = Optional.ofNullable(dictionary.getDictionaryParents()).flatMap(dictionaryRepository::findById);
        if (optional.isPresent()) {
            Dictionary parentDic = optional.get();
            String cypherQuery = "";
            // The parent's code picks the node label; children of any other parent leave
            // cypherQuery empty and skip Neo4j.
            if ("security_class".equals(parentDic.getDictionaryCode())) {
                // MERGE keyed on id creates the node or updates it, and sets the same title and
                // code in both cases.
                cypherQuery = "MERGE (c:SecurityClass {id:$id}) ON CREATE SET c.title=$title, c.code=$code ON MATCH SET c.title=$title, c.code=$code ";
            } else if ("secrecy_period".equals(parentDic.getDictionaryCode())) {
                cypherQuery = "MERGE (c:SecrecyPeriod {id:$id}) ON CREATE SET c.title=$title, c.code=$code ON MATCH SET c.title=$title, c.code=$code ";
            } else if ("retention".equals(parentDic.getDictionaryCode())) {
                cypherQuery = "MERGE (c:Retention {id:$id}) ON CREATE SET c.title=$title, c.code=$code ON MATCH SET c.title=$title, c.code=$code ";
            }
            if (!StringUtils.isEmpty(cypherQuery)) {
                try (Driver driver = GraphDatabase.driver(NEO4J_URI, AuthTokens.basic(NEO4J_USER, NEO4J_PASSWORD));
                     Session session = driver.session()) {
                    try (Transaction tx = session.beginTransaction()) {
                        tx.run(cypherQuery, Values.parameters("id", dictionary.getId(), "title", dictionary.getDictionaryName(), "code", dictionary.getDictionaryCode()));
                        tx.commit();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return ApiResponse.success(ResponseStatus.SUCCESS);
    }

    /**
     * 初始化数据字典
     *
     * @return java.lang.Object
     */
    @Override
    public Object initDictionaryList(String search, Pageable page) {
        //模糊查询
        search = StringUtils.isEmpty(search) ? null : "%" + search + "%";
        // Search was already wrapped in percent signs above, so it is empty here only when no
        // keyword was given.
        if (StringUtils.isEmpty(search)) {
            //不根据  名称和编号查询
            return dictionaryRepository.initDictionaryNotSearchList( page);
        } else {
            // The wrapped pattern gives a contains-match, for example "abc" becomes "%abc%".
            return dictionaryRepository.initDictionaryList(search,  page);
        }
    }

    /**
     * 获取子级数据字典
     * @param pid
     * @return java.lang.Object
     */
    @Override
    public Object getSonDictionaryList(String pid) {
        return dictionaryRepository.initDictionaryByPid(pid);
    }


    /**
     * 批量获取数据对象
     *
     * @param ids
     * @return java.util.List<com.dorvonia.modules.archives.domain.Dictionary>
     */
    @Override
    public List<Dictionary> findAllByIds(List<String> ids) {
        List<Dictionary> returnList = new ArrayList<>();
        for (String id : ids) {
            // A missing id yields an empty Dictionary, so the result has the same size and order
            // as ids.
            returnList.add(dictionaryRepository.findById(id).orElseGet(Dictionary::new));
        }
        return returnList;
    }

    /**
     * 批量删除数据对象
     *
     * @param ids
     * @return java.lang.Integer
     */
    @Override
    @Transactional
    public Integer delDictionary(List<String> ids) {
        //然后递归一下把所有的子级的ID查出来
        List<String> delAllIds = new ArrayList<>();
        // Holds the requested ids plus all descendants, each parent listed before its children.
        delAllIds = this.getRecurrenceDictionaryIds(ids, delAllIds);
        for (String delId : delAllIds) {
            // An id with no parent falls back to an empty Dictionary, whose null code matches no
            // branch, so no graph call is made.
            Dictionary parentDic = Optional.ofNullable(dictionaryRepository.findParentById(delId)).orElseGet(Dictionary::new);
            String cypherQuery = "";
            if ("security_class".equals(parentDic.getDictionaryCode())) {
                // MERGE finds the node, or creates it if absent, and DETACH DELETE then removes it
                // together with its relationships.
                cypherQuery = "MERGE (c:SecurityClass {id:$id}) DETACH DELETE c ";
            } else if ("secrecy_period".equals(parentDic.getDictionaryCode())) {
                cypherQuery = "MERGE (c:SecrecyPeriod {id:$id}) DETACH DELETE c ";
            } else if ("retention".equals(parentDic.getDictionaryCode())) {
                cypherQuery = "MERGE (c:Retention {id:$id}) DETACH DELETE c ";
            }
            if (!StringUtils.isEmpty(cypherQuery)) {
                try (Driver driver = GraphDatabase.driver(NEO4J_URI, AuthTokens.basic(NEO4J_USER, NEO4J_PASSWORD));
                     Session session = driver.session()) {
                    try (Transaction tx = session.beginTransaction()) {
                        tx.run(cypherQuery, Values.parameters("id", delId));
                        tx.commit();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // Rows are removed only after every graph delete has been tried, inside this method's
        // transaction.
        dictionaryRepository.deleteAllById(delAllIds);//删除所有的主子级ID
        // Counts only the requested ids, not the descendants that were deleted with them.
        return ids.size();
    }

    /**
     * 递归获取数据字典的ids 与其下的所有子级的ids
     *
     * @param queryIds 原数据字典ids
     * @param returnIds     返回值  此方法可复用
     * @return java.util.List<java.lang.String>
     */
    private List<String> getRecurrenceDictionaryIds(List<String> queryIds, List<String> returnIds) {
        for (String dictionaryId : queryIds) {
            returnIds.add(dictionaryId);
            // Depth-first: each id is followed straight away by its whole subtree.
            List<String> sonIds = dictionaryRepository.findDictionaryIdByParentsId(dictionaryId);
            // Null or empty children end this branch of the recursion.
            if (null != sonIds && sonIds.size() != 0) {
                returnIds = this.getRecurrenceDictionaryIds(sonIds, returnIds);
            }

        }
        // The same list is passed down and returned, so it accumulates across calls; ids [A] with
        // A→B→C gives [A, B, C].
        return returnIds;
    }

    /**
     * 获取完整的数据字典树形结构
     *
     * @return java.lang.Object
     */
    @Override
    public Object initDictionaryTree() {
        //先查看根节点数据字典
        List<DictionaryDTO> dtos = dictionaryMapper.toDto(dictionaryRepository.findAllByRoot());
        // Only the first level of children is loaded here; getRecurrenceDics then fills the deeper
        // levels, at the cost of one query per node.
        for (DictionaryDTO dto : dtos) {
            //判断其下是否有子数据字典
            List<DictionaryDTO> dicSonDTO = dictionaryMapper.toDto(dictionaryRepository.findAllByPid(dto.getId()));
            if (dicSonDTO.size() > 0) {
                dto.setChildDictionarys(dicSonDTO);
                this.getRecurrenceDics(dicSonDTO);
            }
        }
        return dtos;
    }

    /**
     * Builds the dictionary tree for one category and returns it in a JSON object under
     * "dictionarys", next to the current user's fonds under "fonds".
     */
    @Override
    public Object getDictionaryTreeByCategoryId(String categoryId) {
        //先按门类查询数据字典
        List<DictionaryDTO> dtos = dictionaryMapper.toDto(dictionaryRepository.getDictionaryTreeByCategoryId(categoryId));
        for (DictionaryDTO dto : dtos) {
            //判断其下是否有子数据字典
            List<DictionaryDTO> dicSonDTO = dictionaryMapper.toDto(dictionaryRepository.findAllByPid(dto.getId()));
            if (dicSonDTO.size() > 0) {
                dto.setChildDictionarys(dicSonDTO);
                this.getRecurrenceDics(dicSonDTO);
            }
        }
        // Fonds rows are looked up by the logged-in username from SecurityUtils.
        List<Map<String, Object>> fonds = fondsRepository.initFontRange(SecurityUtils.getCurrentUsername());
        JSONObject json = new JSONObject() ;
        json.put("fonds",fonds) ;
        json.put("dictionarys",dtos) ;
        return json ;
    }


    /**
     * 递归查询数据字典 回归树形结构
     *
     * @param queryDTOs
     * @return void
     */
    private void getRecurrenceDics(List<DictionaryDTO> queryDTOs) {
        // Sets childDictionarys on the given DTOs in place; nodes with no children are left
        // unchanged, which ends the recursion.
        for (DictionaryDTO dto : queryDTOs) {
            List<DictionaryDTO> dicSonDTO = dictionaryMapper.toDto(dictionaryRepository.findAllByPid(dto.getId()));
            if (dicSonDTO.size() > 0) {
                dto.setChildDictionarys(dicSonDTO);
                this.getRecurrenceDics(dicSonDTO);
            }
        }
    }

}
