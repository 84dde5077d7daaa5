/*
 * Service contract for ArchivesClass records. It covers paged search by a text query, tree and
 * child lookups by id, saving from a DTO, bulk delete by ids, and fetching by ids as entities or
 * as map rows for download.
 */
package com.dorvonia.modules.system.service;

import com.dorvonia.modules.system.domain.ArchivesClass;
import com.dorvonia.modules.system.dto.ArchivesClassDTO;

import java.util.List;
import java.util.Map;

import org.springframework.data.domain.Pageable;

public interface ArchivesClassService {
    Object initArchivesClass(String querySearch, Pageable pageable);

    Object getArchivesClassTree(String id);

    void edit(ArchivesClassDTO archivesClassDTO);

    List<Map<String,Object>> getSonArchivesClass(String classId);

    Object delArchivesClass(List<String> ids);

    List<ArchivesClass> findByIds(List<String> ids);

    /**
     * Unlike findByIds, this returns plain maps rather than ArchivesClass entities.
     */
    List<Map<String,Object>> downloadByIds(List<String> ids);
}
