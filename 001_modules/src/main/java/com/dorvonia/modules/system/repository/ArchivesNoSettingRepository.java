/*
 * Reads numbering settings for archives: a lookup by dictionary id, a per-category list in
 * sequence order, and the highest sequence in use.
 */
package com.dorvonia.modules.system.repository;

import com.dorvonia.modules.system.domain.ArchivesNoSetting;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;

public interface ArchivesNoSettingRepository extends JpaRepository<ArchivesNoSetting, String>, JpaSpecificationExecutor<ArchivesNoSetting> {
    ArchivesNoSetting findByDictionaryId(String id);

    /**
     * ifnull makes an empty table report 0 instead of null; with sequences 1, 4 and 2 it returns
     * 4. The maximum spans all categories.
     */
    @Query(value = "SELECT ifnull(MAX(sequence),0) AS maxsque FROM archives_no_setting", nativeQuery = true)
    Integer findByMax();

    @Query(value = "SELECT * FROM archives_no_setting WHERE category_id = ?1 ORDER BY sequence ASC", nativeQuery = true)
    List<ArchivesNoSetting> findByCategoryId(String categoryId);

}
