/*
 * Service contract for ArchivesScope records. It covers paged text search, tree and child lookups,
 * saving from a DTO, bulk delete, fetching by ids or by category id, and a detail view by id.
 */
package com.dorvonia.modules.system.service;

import com.dorvonia.modules.system.domain.ArchivesScope;
import com.dorvonia.modules.system.dto.ArchivesScopeDTO;

import java.util.List;

import org.springframework.data.domain.Pageable;

public interface ArchivesScopeService {
    Object initArchivesScope(String querySearch, Pageable pageable);

    Object getArchivesScopeTree(String id);

    void edit(ArchivesScopeDTO archivesScopeDTO);

    List<ArchivesScope> getSonArchivesScope(String scopeId);

    Object delArchivesScope(List<String> ids);

    List<ArchivesScope> findByIds(List<String> ids);

    List<ArchivesScope> getArchivesScopeByCategoryId(String categoryId);

    /**
     * Returns Object, so the shape of the detail result is set by the implementation rather than
     * by this interface.
     */
    Object findDetailsById(String id);
}
