/*
 * Service contract for Dictionary entries. It covers saving with a response, paged search,
 * children by pid, fetching and deleting by ids, and a full tree or a tree for one category.
 */
package com.dorvonia.modules.system.service;

import com.dorvonia.modules.archives.domain.Dictionary;
import com.dorvonia.modules.system.dto.DictionaryDTO;
import com.dorvonia.utils.ApiResponse;

import java.util.List;

import org.springframework.data.domain.Pageable;

public interface DictionaryService {
    /**
     * Returns an ApiResponse, so the outcome of a save can be reported to the caller instead of
     * being void.
     */
    ApiResponse<Object> edit(DictionaryDTO dictionaryDTO);

    Object initDictionaryList(String querySearch, Pageable pageable);

    Object getSonDictionaryList(String pid);

    List<Dictionary> findAllByIds(List<String> dictionaryIds);

    /**
     * Returns an Integer result for the delete, unlike delete methods elsewhere that return void.
     */
    Integer delDictionary(List<String> dictionaryIds);

    Object initDictionaryTree();

    Object getDictionaryTreeByCategoryId(String categoryId);
}
