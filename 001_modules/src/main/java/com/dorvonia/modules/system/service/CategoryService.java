/*
 * Service contract for archive categories. It covers tree building, optionally limited by level, a
 * fonds menu tree, children, sorting and delete. It also covers filing-seal formats and their
 * details, category screens with paging, the archives view table, parent and child lookups between
 * levels, and binding workflows to categories.
 */
package com.dorvonia.modules.system.service;

import com.dorvonia.modules.system.domain.Category;
import com.dorvonia.modules.system.domain.CategoryScreen;
import com.dorvonia.modules.system.domain.FilingsealFormat;
import com.dorvonia.modules.system.domain.FilingsealFormatDetails;
import com.dorvonia.modules.system.domain.vo.CategoryFlowVO;
import com.dorvonia.modules.system.dto.CategoryDTO;
import com.dorvonia.modules.system.dto.CategoryFlowDTO;
import com.dorvonia.modules.system.dto.FondMenuTreeDTO;
import com.dorvonia.utils.ApiResponse;

import java.util.List;
import java.util.Set;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;

public interface CategoryService {
    void editCategory(CategoryDTO categoryDTO);

    List<Category> buildTree();

    /**
     * Overload of buildTree that takes a level argument; the no-argument form takes no level.
     */
    List<Category> buildTree(Integer level);

    List<FondMenuTreeDTO> getFondMenuTree();

    List<Category> getChildren(String categoryId);

    boolean delete(String categoryId);

    void updateSort(Set<CategoryDTO> categorys);

    void enabledFilingseal(CategoryDTO categoryDTO);

    List<FilingsealFormat> getFilingsealFormat();

    List<FilingsealFormatDetails> getFilingsealFormatDtails(String id);

    void editCategoryFilingseal(CategoryDTO categoryDTO);

    Page<CategoryScreen> getCategoryScreen(String categoryId, Pageable pageable);

    void addCategoryScreen(CategoryScreen categoryScreen);

    void delCategoryScreen(List<String> ids);

    Object initArchivesViewTable(String category);

    /**
     * findSonIdByCategoryId goes from a category and level to a child id as a String, and
     * findCategoryBySonId goes the other way, from a child id to its Category.
     */
    String findSonIdByCategoryId(String id, Integer level);

    Category findCategoryBySonId(String id);

    Category findByIdAndLevel(String id, Integer level);

    List initCategoryFlowBase();

    List initFlowByCategoryId(String categoryId);

    /**
     * flowbinding returns nothing, while changeCategoryState wraps its outcome in an ApiResponse,
     * so callers read state-change results from that response rather than from an exception alone.
     */
    void flowbinding(CategoryFlowDTO categoryFlowDTO);

    ApiResponse<Object> changeCategoryState(CategoryFlowDTO categoryFlowDTO);

    /**
     * Looks up the flow settings for a category and one categoryState value, returned as a
     * CategoryFlowVO.
     */
    CategoryFlowVO getCategoryFlowById(String categoryId,String categoryState);
}
