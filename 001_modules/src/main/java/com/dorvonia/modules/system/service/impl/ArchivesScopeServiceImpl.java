/*
 * Manages archive scopes, which form a parent–child tree within a category. It builds that tree as
 * nested DTOs, creates and updates single scopes, and deletes scopes together with all their
 * descendants. Both the tree build and the delete walk downward one level at a time, with one
 * repository query per node. Lookups and paging are passed straight through to the repository.
 */
package com.dorvonia.modules.system.service.impl;

import com.dorvonia.modules.system.domain.ArchivesClass;
import com.dorvonia.modules.system.domain.ArchivesScope;
import com.dorvonia.modules.system.domain.Category;
import com.dorvonia.modules.system.dto.ArchivesScopeDTO;
import com.dorvonia.modules.system.mapstruct.ArchivesScopeMapper;
import com.dorvonia.modules.system.repository.ArchivesScopeRepository;
import com.dorvonia.modules.system.service.ArchivesScopeService;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class ArchivesScopeServiceImpl implements ArchivesScopeService {

    private final ArchivesScopeRepository archivesScopeRepository;
    private final ArchivesScopeMapper archivesScopeMapper;

    @Override
    public Object initArchivesScope(String categoryId, Pageable page) {
        return archivesScopeRepository.initArchivesScope(categoryId, page);
    }

    /**
     * Builds the tree in depth-first order. The roots come from findAllByRoot, each child list is
     * attached to its parent DTO, and getRecurrenceArchivesScopes fills deeper levels in place. A
     * tree of N scopes costs N + 1 child queries.
     */
    @Override
    public Object getArchivesScopeTree(String categoryId) {
        List<ArchivesScopeDTO> list = new ArrayList<>();
        List<ArchivesScope> archivesScopes = archivesScopeRepository.findAllByRoot(categoryId);
        for (ArchivesScope archivesScope : archivesScopes) {
            ArchivesScopeDTO dto = archivesScopeMapper.toDto(archivesScope);
            // 查询是否有子
            List<ArchivesScopeDTO> child = archivesScopeMapper.toDto(
                    archivesScopeRepository.getSonArchivesScope(archivesScope.getId()));
            // Leaves get no child list assigned, so their archivesScopeDTOs keeps whatever value
            // the mapper produced.
            if (child.size() > 0) {
                dto.setArchivesScopeDTOs(child);
                // 循环查询子级
                getRecurrenceArchivesScopes(child);
            }
            list.add(dto);
        }
        return list;
    }

    /** 递归查询子级 */
    public void getRecurrenceArchivesScopes(List<ArchivesScopeDTO> queryDTOs) {
        for (ArchivesScopeDTO dto : queryDTOs) {
            // 查询是否有子
            List<ArchivesScopeDTO> child = archivesScopeMapper.toDto(
                    archivesScopeRepository.getSonArchivesScope(dto.getId()));
            if (child.size() > 0) {
                dto.setArchivesScopeDTOs(child);
                // 循环查询子级
                getRecurrenceArchivesScopes(child);
            }
        }
    }

    @Override
    @Transactional
    public void edit(ArchivesScopeDTO dto) {
        ArchivesScope archivesScope = new ArchivesScope();
        if (dto.getId() != null) {
            // An id that matches no row yields a fresh entity, so the save inserts a new scope
            // instead of failing.
            archivesScope = archivesScopeRepository.findById(dto.getId()).orElseGet(ArchivesScope::new);
        }
        archivesScope.setPid(dto.getPid());
        // Category and ArchivesClass are stub objects that carry only an id, so the save links the
        // scope to existing rows by key.
        Category category = new Category();
        category.setId(dto.getCategoryId());
        archivesScope.setCategory(category);
        //设置档案分类
        ArchivesClass archivesClass = new ArchivesClass();
        archivesClass.setId(dto.getArchivesClassId());
        archivesScope.setArchivesClass(archivesClass);
        archivesScope.setScopeName(dto.getScopeName());
        archivesScope.setScopeCode(dto.getScopeCode());
        archivesScope.setRetention(dto.getRetention());
        archivesScopeRepository.saveAndFlush(archivesScope);
    }

    @Override
    public List<ArchivesScope> getSonArchivesScope(String pid) {
        return archivesScopeRepository.getSonArchivesScope(pid);
    }

    @Override
    @Transactional
    public Object delArchivesScope(List<String> scopeIds) {
        // A set keeps each id once, even when a requested id is also a descendant of another
        // requested id. For example, deleting [A, B] where B is A's child, and A also has children
        // C and D, collects {A, B, C, D} and returns 4.
        Set<String> delId = new HashSet<>();
        for (String id : scopeIds) {
            delId.add(id);
            List<String> ids = archivesScopeRepository.getIdByPid(id);
            if (ids.size() != 0) {
                delId = getIdsByPid(delId, ids);
            }
        }

        archivesScopeRepository.deleteAllByIdInBatch(delId.stream().toList());
        // The count is the number of distinct ids sent to the batch delete.
        return delId.size();
    }

    /**
     * Adds each id and then all of its descendants into the shared set. It returns the same set
     * object, so the caller's reassignment keeps the same reference.
     */
    private Set<String> getIdsByPid(Set<String> delId, List<String> scopeIds) {
        for (String id : scopeIds) {
            delId.add(id);
            List<String> ids = archivesScopeRepository.getIdByPid(id);
            if (!(ids.size() == 0)) {
                delId = getIdsByPid(delId, ids);
            }
        }

        return delId;
    }

    @Override
    public List<ArchivesScope> findByIds(List<String> scopeIds) {
        return archivesScopeRepository.findAllById(scopeIds);
    }

    @Override
    public List<ArchivesScope> getArchivesScopeByCategoryId(String categoryId) {
        return archivesScopeRepository.getArchivesScopeByCategoryId(categoryId);
    }

    @Override
    public Object findDetailsById(String id) {
        // A missing id gives an empty entity, not null.
        ArchivesScope archivesScope = archivesScopeRepository.findById(id).orElseGet(ArchivesScope::new);
        return archivesScope;
    }

    public ArchivesScopeServiceImpl(final ArchivesScopeRepository archivesScopeRepository,
            final ArchivesScopeMapper archivesScopeMapper) {
        this.archivesScopeRepository = archivesScopeRepository;
        this.archivesScopeMapper = archivesScopeMapper;
    }

}
