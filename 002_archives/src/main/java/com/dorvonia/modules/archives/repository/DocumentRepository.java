/*
 * Reads Document rows from sys_document, and also runs native SQL against sys_category,
 * archives_no_setting, sys_dictionary and sys_user, returning scalars or column maps. Documents
 * form a tree through pid. The child lookups pick one child by an enName prefix, either
 * document_single or document_file. Methods with a single-value return give null when nothing
 * matches. Spring Data throws when a query without limit matches more than one row.
 */
package com.dorvonia.modules.archives.repository;

import com.dorvonia.modules.archives.domain.Document;

import java.util.List;
import java.util.Map;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;

/**
 * <p>
 * 文件信息表 repository 接口
 * </p>
 */
public interface DocumentRepository extends JpaRepository<Document, String>, JpaSpecificationExecutor<Document> {

    /**
     * Returns every document, ordered by category_seq ascending, with no filter.
     */
    @Query(nativeQuery = true, value = "select * from sys_document order by category_seq asc")
    List<Document> findAllOrderBySeq();

    /**
     * Uses the same category_seq ordering as findAllOrderBySeq, keeping only rows with the given
     * is_type.
     */
    @Query(nativeQuery = true, value = "select * from sys_document where is_type = ?1 order by category_seq asc")
    List<Document> findIsTypeOrderBySeq(Integer isType);

    /**
     * Returns a scalar id. It gives null when no document has this cnName and throws when several
     * do.
     */
    @Query(value = "select id from Document where cnName = ?1")
    String getDocumentIdByCnName(String cnName);

    /**
     * Returns the direct children of one parent, ordered by category_seq; an unknown pid gives an
     * empty list.
     */
    @Query(nativeQuery = true, value = "select * from sys_document where pid = ?1 order by category_seq asc")
    List<Document> findAllByPid(String pid);

    /**
     * In LIKE, the underscore matches any one character, so this matches enName values that start
     * with "document", any character, then "single". The return is a single entity, so two
     * matching children make the call throw.
     */
    @Query("from Document where pid = ?1 and enName like 'document_single%' ")
    Document findSingleByPid(String pid);

    /**
     * Uses the same pattern as findSingleByPid but with the document_file prefix. It has the same
     * single-result rule.
     */
    @Query("from Document where pid = ?1 and enName like 'document_file%' ")
    Document findFileByPid(String pid);

    /**
     * Uses the same predicate as findSingleByPid but returns only the child's enName.
     */
    @Query(value = "select enName from Document where pid = ?1 and enName like 'document_single%' ")
    String findSingleTableName(String pid);

    /**
     * Matches the argument against the pid column and returns the id of the same child that
     * findSingleByPid loads.
     */
    @Query(value = "select id from Document where pid = ?1 and enName like 'document_single%'")
    String findSonIdByDocumentId(String pid);

    /**
     * 按照类别id 查询类别信息
     * @param categoryId 类别id
     * @return 结果
     */
    @Query(nativeQuery = true,value = "select * from sys_category where id = ?1")
    Map<String,Object> getCategoryByCategoryId(String categoryId);

    /**
     * 按照pid和类别级别 查询类别信息
     * @param pid pid
     * @param categoryLevel 类别级别
     * @return 结果
     */
    @Query(nativeQuery = true,value = "select * from sys_category where pid = ?1 and category_level = ?2")
    Map<String,Object> getCategoryByPidAndCategoryLevel(String pid,Integer categoryLevel);

    /**
     * 根据类别id 查询其下英文名称以 file_ 开头的子类别英文名称
     * @param categoryId 类别id
     * @return 结果
     */
    @Query(nativeQuery = true,value = "select en_name from sys_category where pid = (select id from sys_category where id = ?1 limit 0,1) and en_name like 'file_%' limit 0,1")
    String getFileCategoryTableBySameCategoryId(String categoryId);

    /**
     * 按照文件名称 查询类别id
     * @param tableName 文件名称
     * @return 结果
     */
    @Query(nativeQuery = true,value = "select id from sys_category where en_name = ?1 limit 0,1")
    String findCategoryIdByTableName(String tableName);

    /**
     * 文件id 查询组id
     * @param id 文件id
     * @return 结果
     */
    @Query("select pid from Document where id = ?1")
    String findPidById(String id);

    /**
     * 按照类别id 查询档号设置
     * @param categoryId 类别id
     * @return 结果
     */
    @Query(value = "select field_name as fieldName,connector as connector from archives_no_setting where category_id = ?1 ORDER BY sequence ASC",nativeQuery = true)
    List<Map<String,String>> getArchivesNoSetting(String categoryId);

    /**
     * 按照类别id 查询档号设置中档号序号字段名称
     * @param categoryId 类别id
     * @return 结果
     */
    @Query(value = "select field_name as fieldName from archives_no_setting where category_id = ?1 and connector = '' limit 0,1",nativeQuery = true)
    String getSequenceByCategoryId(String categoryId);

    /**
     * 按照类别id 查询类别的子类别数量
     * @param pid 类别id
     * @return 结果
     */
    @Query(value = "select count(1) from sys_category where pid = ?1",nativeQuery = true)
    Integer getCategorySonNum(String pid);

    /**
     * 按照父级字典编号和字典名称 查询对应的字典编号
     * @param dictionaryCode 父级字典编号
     * @param dictionaryName 字典名称
     * @return 结果
     */
    @Query(value = "select dictionary_code from sys_dictionary where dictionary_parents = (select dictionary_id from sys_dictionary where dictionary_code = ?1 limit 0,1) and dictionary_name = ?2 limit 0,1",nativeQuery = true)
    String getDictionaryCode(String dictionaryCode,String dictionaryName);

    /**
     * Native lookup in sys_user returning fonds_id. It gives null for an unknown username and
     * throws if the username appears twice.
     */
    @Query(value = "select fonds_id from sys_user where username = ?1 ",nativeQuery = true)
    Integer findFondsIdByUserName(String username);
}
