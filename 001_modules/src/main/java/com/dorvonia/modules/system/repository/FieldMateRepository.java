package com.dorvonia.modules.system.repository;

import com.dorvonia.modules.system.domain.FieldMate;

import java.util.List;
import java.util.Map;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;

/**
 * 自定义字段mate模型映射关系相关联
 * @description FieldMate Repository
 */
public interface FieldMateRepository extends JpaRepository<FieldMate,String>, JpaSpecificationExecutor<FieldMate> {
    /**
     * Derived query: returns null when no rule has this name. No sort is given, so if several rows
     * share the name, the database decides which one comes back.
     */
    FieldMate findFirstByRuleName(String ruleName);

    /**
     * Each null argument turns its filter off through if(?n is null,1=1,...). ruleName goes to
     * LIKE as given, so callers supply their own wildcards, e.g. "%seal%". categoryName and
     * documentName are the cn_name of the parent (pid) row of the referenced category or document,
     * not of that row itself. Newest update_time comes first.
     */
    @Query(nativeQuery = true,value = "select fm.*,(select cn_name from sys_category c1 where c1.id = (select pid from sys_category c2 where c2.id = fm.category_id limit 0,1)) as categoryName, (select cn_name from sys_document d1 where d1.id = (select pid from sys_document d2 where d2.id = fm.document_id limit 0,1)) as documentName from field_mate fm where if(?1 is null,1=1,fm.rule_name like ?1) and if(?2 is null,1=1,fm.category_id = ?2) and if(?3 is null,1=1,fm.document_id = ?3) order by update_time desc ",
            countQuery = "select count(1) from field_mate fm where if(?1 is null,1=1,fm.rule_name like ?1) and if(?2 is null,1=1,fm.category_id = ?2) and if(?3 is null,1=1,fm.document_id = ?3)")
    Page<Map<String,Object>> initFieldMateList(String ruleName,String categoryId,String documentId, Pageable pageable);

    /**
     * 判断指定门类ID列表和档案门类ID列表是否有配置自定义字段映射关系
     * @param mc_id
     * @param mc_mid
     * @return
     */
    @Query(nativeQuery = true,value = "select count(1) from field_mate where category_id = ?1 and document_id = ?2")
    Integer findIsAssociation(String mc_id, String mc_mid);

    /**
     * 根据指定id查询档案门类
     * @param id
     * @return
     */
    @Query(nativeQuery = true,value = "select fm.id,fm.rule_name as ruleName,(select cn_name from sys_category c1 where c1.id = (select pid from sys_category c2 where c2.id = fm.category_id limit 0,1)) as categoryName, (select cn_name from sys_document d1 where d1.id = (select pid from sys_document d2 where d2.id = fm.document_id limit 0,1)) as documentName from field_mate fm where fm.id = ?1")
    Map<String,Object> findByCategoryIdAndDocumentId(String id);

    /**
     * 根据指定门类ID类表和档案门类ID列表，查询出关联映射是否有关联的档案门类ID
     * @param mc_id
     * @param mc_mid
     * @return
     */
    @Query(nativeQuery = true,value = "select fm.id,fm.rule_name as ruleName,(select cn_name from sys_category c1 where c1.id = (select pid from sys_category c2 where c2.id = fm.category_id limit 0,1)) as categoryName, (select cn_name from sys_document d1 where d1.id = (select pid from sys_document d2 where d2.id = fm.document_id limit 0,1)) as documentName from field_mate fm where fm.category_id = ?1 and fm.document_id = ?2 limit 0,1")
    Map<String, Object> findByCategoryIdAndDocumentId(String category_id, String document_id);

    /**
     * 查询document_id下是否存在的FieldMate
     * @param document_id
     * @return
     */
    @Query(nativeQuery = true,value ="select * from field_mate where document_id in (select id from sys_document where pid = ?1 and en_name like '%single%')")
    List<FieldMate> findAllByDocumentId(String document_id);

    /**
     * 根据全宗id获取映射关系
     * @param mateMid
     * @param fondsId
     * @return
     */
    @Query(nativeQuery = true,value = "select * from field_mate where document_id in (select id from sys_document where pid = ?1 and en_name like '%single%') " +
            "and category_id in " +
            "(select c.id from sys_category c where c.category_level = 3 and c.pid in ( select sfc.category_id from sys_fonds_category sfc where sfc.fonds_id = ?2))")
    List<FieldMate> getMateByDocumentIdAndFondsId(String mateMid, Integer fondsId);
}
