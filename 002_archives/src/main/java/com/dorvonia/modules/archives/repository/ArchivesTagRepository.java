/*
 * Manages tag rows. Two JPQL updates change a tag by its tid, a native paged query lists titled
 * tags, and a count reports tags with is_type 1. That count is limited by fonds through the parent
 * archive summary when any bound fonds value is non-null.
 */
package com.dorvonia.modules.archives.repository;

import com.dorvonia.modules.archives.domain.ArchivesTag;

import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;

/**
 * The updates here name the entity and its fields (ArchivesTag, parentsId) rather than table
 * columns. unbindTag clears parentsId and title and sets isType to 0; the summary-side tid is
 * cleared separately by ArchivesSummaryRepository.unbindTag.
 */
public interface ArchivesTagRepository extends JpaRepository<ArchivesTag, String>,
        JpaSpecificationExecutor<ArchivesTag> {

    /**
     * 标签解绑
     * @param tid
     */
    @Modifying
    @Query(value = "update ArchivesTag set parentsId = null,isType = 0,title = null where tid = ?1")
    void unbindTag(String tid);

    /**
     * 更新冻结状态
     * @param tid
     * @param eas
     */
    @Modifying
    @Query(value = "update ArchivesTag set eas = ?2 where tid = ?1")
    void updateEasByTid(String tid,Integer eas);

    /**
     * Lists only tags with a non-null title, so a tag reset by unbindTag, which nulls the title,
     * never appears. A non-null isBinding is matched against is_type, and tid and title take
     * caller-supplied like patterns.
     */
    @Query(nativeQuery = true, value = "select * from archives_tag where title is not null and if(?1 is null,1=1,tid like ?1) and if(?2 is null,1=1,title like ?2) and if(?3 is null,1=1,is_type = ?3)")
    Page<ArchivesTag> initTagList(String tid, String title, Integer isBinding, Pageable pageable);

    /**
     * 获取档案标签数量
     *
     * @param fondsAffiliations
     * @return
     */
    @Query(nativeQuery = true, value = "select count(1) from archives_tag t where t.is_type = 1 " +
            "and if(coalesce(?1) is null,1=1,t.parents_id in (select asy.archives_id from archives_summary asy where asy.archives_id = t.parents_id and asy.fonds_affiliation in (?1)))")
    Integer getArchivesTagNum(List<String> fondsAffiliations);
}
