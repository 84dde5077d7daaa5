/*
 * Reads the sys_dictionary tree, where each entry points to its parent through dictionary_parents
 * and root entries have no parent. Root and child listings return maps with sonNum, a count of
 * direct children. The JPQL methods return Dictionary entities sorted by dictionary_order.
 */
package com.dorvonia.modules.archives.repository;

import com.dorvonia.modules.archives.domain.Dictionary;

import java.util.List;
import java.util.Map;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;

public interface DictionaryRepository extends JpaRepository<Dictionary, String>, JpaSpecificationExecutor<Dictionary> {

    /**
     * Pages root entries without a keyword. sonNum counts only direct children, so a leaf shows 0.
     */
    @Query(value = "select t.dictionary_id as dictionaryId,t.dictionary_name as dictionaryName,t.dictionary_code as dictionaryCode,t.dictionary_parents as dictionaryParents,t.dictionary_order as dictionaryOrder,t.dictionary_remarks as dictionaryRemarks,t.create_by as createBy,t.update_by as updateBy,t.create_time as createTime,t.update_time as updateTime,(select count(1) from sys_dictionary s where s.dictionary_parents = t.dictionary_id) as sonNum from sys_dictionary t where t.dictionary_parents is null order by dictionary_order asc",
            countQuery = "select count(1) from sys_dictionary t where t.dictionary_parents is null",
            nativeQuery = true)
    Page<Map<String, Object>> initDictionaryNotSearchList(Pageable pageable);

    /**
     * Pages root entries whose name or code matches keyword. keyword is a LIKE pattern, so callers
     * add wildcards, and a null keyword matches no rows.
     */
    @Query(value = "select t.dictionary_id as dictionaryId,t.dictionary_name as dictionaryName,t.dictionary_code as dictionaryCode,t.dictionary_parents as dictionaryParents,t.dictionary_order as dictionaryOrder,t.dictionary_remarks as dictionaryRemarks,t.create_by as createBy,t.update_by as updateBy,t.create_time as createTime,t.update_time as updateTime,(select count(1) from sys_dictionary s where s.dictionary_parents = t.dictionary_id) as sonNum from sys_dictionary t where (t.dictionary_name like ?1 or t.dictionary_code like ?1) and t.dictionary_parents is null order by dictionary_order asc",
            countQuery = "select count(1) from sys_dictionary t where (t.dictionary_name like ?1 or t.dictionary_code like ?1) and t.dictionary_parents is null",
            nativeQuery = true)
    Page<Map<String, Object>> initDictionaryList(String keyword, Pageable pageable);

    /**
     * Lists all direct children of pid, unpaged, with the same columns and sonNum.
     */
    @Query(value = "select t.dictionary_id as dictionaryId,t.dictionary_name as dictionaryName,t.dictionary_code as dictionaryCode,t.dictionary_parents as dictionaryParents,t.dictionary_order as dictionaryOrder,t.dictionary_remarks as dictionaryRemarks,t.create_by as createBy,t.update_by as updateBy,t.create_time as createTime,t.update_time as updateTime,(select count(1) from sys_dictionary s where s.dictionary_parents = t.dictionary_id) as sonNum from sys_dictionary t where t.dictionary_parents = ?1 order by dictionary_order asc",
            nativeQuery = true)
    List<Map<String, Object>> initDictionaryByPid(String pid);


    /**
     * Returns the ids of direct children only; grandchildren need a further call for each child
     * id.
     */
    @Query(value = "select dictionary_id from sys_dictionary where dictionary_parents = ?1",
            nativeQuery = true)
    List<String> findDictionaryIdByParentsId(String pid);

    @Query("from Dictionary d where d.dictionaryParents is null order by d.dictionaryOrder asc")
    List<Dictionary> findAllByRoot();

    @Query("from Dictionary d where d.dictionaryParents = ?1 order by d.dictionaryOrder asc")
    List<Dictionary> findAllByPid(String dictionaryId);

    /**
     * A null dictionaryParents searches root entries; any other value searches that parent's
     * children. Only the first match is returned, so a code repeated under one parent yields just
     * one of the ids.
     */
    @Query(value = "select dictionary_id from sys_dictionary where 1=1 and if(?1 is null,dictionary_parents is null,dictionary_parents = ?1) and dictionary_code = ?2 limit 0,1",
            nativeQuery = true)
    String findIdByPidAndDictionaryCode(String dictionaryParents, String dictionaryCode);


    /**
     * Returns the dictionary entries whose ids appear as field_id in category_screen for the
     * category. An id listed twice still yields one entry, because IN only tests membership.
     */
    @Query(value = "select * from sys_dictionary where dictionary_id in " +
            "(select field_id from category_screen where category_id = ?1) order by dictionary_order asc",
            nativeQuery = true)
    List<Dictionary> getDictionaryTreeByCategoryId(String categoryId);

    @Query(value = "select * from sys_dictionary where dictionary_id in ?1",
            nativeQuery = true)
    List<Dictionary> findAllByIds(List<String> catModifyDepictIds);

    /**
     * Fetches the parent of currentPid. For a root entry the inner select yields null,
     * dictionary_id = null matches nothing, and no row is returned.
     */
    @Query(value = "select * from sys_dictionary where dictionary_id = (select dictionary_parents from sys_dictionary where dictionary_id = ?1) limit 0,1",
            nativeQuery = true)
    Dictionary findParentById(String currentPid);
}
