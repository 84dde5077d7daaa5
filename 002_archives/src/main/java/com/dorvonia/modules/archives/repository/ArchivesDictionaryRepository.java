/*
 * Reads the per-category field dictionary that sets which archive fields are displayed, entered,
 * repeated or managed, and in what order. Most methods filter by category id and sort by
 * display_order, is_sequence or queue, so one category's fields come back in different orders
 * depending on the method called. deleteByCategoryId removes a category's whole field set.
 */
package com.dorvonia.modules.archives.repository;

import com.dorvonia.modules.archives.domain.ArchivesDictionary;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.transaction.annotation.Transactional;

public interface ArchivesDictionaryRepository extends JpaRepository<ArchivesDictionary, String>, JpaSpecificationExecutor<ArchivesDictionary> {

    /**
     * Returns the column names of displayed fields. These pair by position with
     * findDisPlayCnField, which uses the same filter and order.
     */
    @Query(value = "select field_name from archives_dictionary where category_id = ?1 and is_display is true order by display_order asc", nativeQuery = true)
    List<String> findDisPlayField(String categoryId);

    @Query(value = "select field_cn_name from archives_dictionary where category_id = ?1 and is_display is true order by display_order asc", nativeQuery = true)
    List<String> findDisPlayCnField(String categoryId);

    /**
     * Spring Data builds this query from the method name, filtering on category and field type and
     * sorting by isSequence.
     */
    List<ArchivesDictionary> findAllByCategoryIdAndIsTypeOrderByIsSequenceAsc(String categoryId, Integer isType);

    /**
     * Returns the first matching row or null, so a duplicated definition raises no error.
     */
    ArchivesDictionary findFirstByCategoryIdAndFieldNameAndFieldCnName(String categoryId, String fieldName, String fieldCnName);

    ArchivesDictionary findFirstByCategoryIdAndFieldName(String categoryId, String fieldName);

    ArchivesDictionary findFirstByCategoryIdAndFieldCnName(String categoryId, String fieldCnName);

    List<ArchivesDictionary> findAllByCategoryIdAndIsTypeAndIsInputOrderByIsSequenceAsc(String categoryId, Integer isType, boolean isInput);
    
    List<ArchivesDictionary> findAllByCategoryIdAndIsTypeAndIsRepeat(String categoryId, Integer isType, boolean isRepeat);

    /**
     * Returns only the fieldName values instead of whole entities, using the same filter as the
     * method above.
     */
    @Query(value = "select fieldName from ArchivesDictionary where categoryId = ?1 and isType = ?2 and isRepeat = ?3")
    List<String> findFieldNameByCategoryIdAndIsTypeAndIsRepeat(String categoryId, Integer isType, boolean isRepeat);

    /**
     * 查询归档和管理字段list
     *
     * @param categoryId
     * @return
     */
    @Query(value = "from ArchivesDictionary where categoryId = ?1 and isType = 2 order by isInput desc,isSequence asc")
    List<ArchivesDictionary> findManageByCategoryId(String categoryId);

    /**
     * 查询归档字段
     *
     * @param categoryId
     * @return
     */
    @Query(value = "from ArchivesDictionary where categoryId = ?1 and isType = 2 and isInput = true order by isSequence asc")
    List<ArchivesDictionary> findInputByCategoryId(String categoryId);

    /**
     * 查询分类下全部字段，按序号排序
     *
     * @param categoryId
     * @return
     */
    List<ArchivesDictionary> findAllByCategoryIdOrderByIsSequenceAsc(String categoryId);

    /**
     * 查询显示字段
     *
     * @param categoryId
     * @return
     */
    @Query(value = "from ArchivesDictionary where categoryId = ?1 and isDisplay = true order by displayOrder asc")
    List<ArchivesDictionary> findDisPlay(String categoryId);
    
    /**
     * The declared query keeps every field of the category, displayed or not, and orders them by
     * displayOrder instead of a rule derived from the method name.
     */
    @Query(value = "from ArchivesDictionary where categoryId = ?1 order by displayOrder asc")
    List<ArchivesDictionary> findAllByCategoryId(String categoryId);

    List<ArchivesDictionary> findByCategoryIdAndIsTypeAndIsInput(String categoryId, Integer isType,Boolean isInput);
    
    List<ArchivesDictionary> findByCategoryIdAndIsType(String categoryId, Integer isType);
    
    /**
     * Searches every category and matches a row when either the column name or the display name
     * equals its argument.
     */
    @Query(value = "select * from archives_dictionary where field_name = ?1 or field_cn_name = ?2 ", nativeQuery = true)
    List<ArchivesDictionary> querybyName(String fieldName,String fieldCnName);

    /**
     * 查询显示字段
     *
     * @param isDisplay
     * @return
     */
    List<ArchivesDictionary> findByIsDisplayAndCategoryId(Boolean isDisplay,String categoryId);

    /**
     * Returns only displayed fields that have a queue value, ordered by queue; rows with a null
     * queue are left out.
     */
    @Query(value = "select * from archives_dictionary where category_id = ?1 and is_display = true and queue is not null order by queue asc ", nativeQuery = true)
    List<ArchivesDictionary> showCategoryOrderby(String categoryId);

    /**
     * Deletes every field row of the category in one native statement. It runs transactionally and
     * rolls back on any exception.
     */
    @Modifying
    @Transactional(rollbackFor=Exception.class)
    @Query(value = "delete from archives_dictionary where category_id = ?1",nativeQuery = true)
	void deleteByCategoryId(String categoryId);

    List<ArchivesDictionary> findByCategoryId(String categoryId);
}
