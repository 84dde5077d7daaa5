/*
 * Manages MetadataInfo rows as a tree under a Metadata: getMetadataInfos returns the top-level
 * rows and getInfoByPid the children of one row, both ordered by isSequence.
 */
package com.dorvonia.modules.system.repository;

import com.dorvonia.modules.system.domain.MetadataInfo;

import java.util.List;
import java.util.Set;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;

/**
 * 元数据Mate
 */

public interface MetadataInfoRepository extends JpaRepository<MetadataInfo,Long>, JpaSpecificationExecutor<MetadataInfo> {

    /**
     * 根据档案元数据
     * @param id
     */
    @Modifying
    @Query("delete from MetadataInfo where metadata.id = ?1")
    void deleteByMetadataId(Long id);

    /**
     * Only rows with a null infoParentId count as roots of the given metadata id.
     */
    @Query(" from MetadataInfo where metadata.id = ?1 and infoParentId is null order by isSequence asc")
    Set<MetadataInfo> getMetadataInfos(Long id);

    /**
     * Lists direct children only; grandchildren need another call per child.
     */
    @Query(" from MetadataInfo where infoParentId = ?1 order by isSequence asc")
    List<MetadataInfo> getInfoByPid(Long pid);
}
