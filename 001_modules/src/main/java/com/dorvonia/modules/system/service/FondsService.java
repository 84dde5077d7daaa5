/*
 * Service contract for fonds records. It covers saving from a DTO, a filtered paged list, bulk
 * delete, list all, a status change, fetching by ids, a detail view, linking fonds to categories
 * and a paged search by category.
 */
package com.dorvonia.modules.system.service;

import com.dorvonia.modules.system.domain.Fonds;
import com.dorvonia.modules.system.dto.FondsDTO;

import java.util.List;

import org.springframework.data.domain.Pageable;

public interface FondsService{
    void edit(FondsDTO fondsDTO);

  /**
   * Each filter is its own argument next to the Pageable, with catId as an Integer and the rest as
   * Strings.
   */
  Object initFondsList(String fondsName, Integer catId, String fondsCode, String principal, Pageable pageable);

    Object  delFonds(List<Integer> fondsIds);

    List<FondsDTO> findAll();

    void updateFondsStatus(Integer id, Integer status);

    List<Fonds> findAllByIds(List<Integer> fondsIds);

    FondsDTO getFondsDetail(Integer id);

    void fondsCategory(FondsDTO fondsDTO);

    /**
     * Pages fonds for one category, with classification and fondsName as extra filters.
     */
    Object initFondsByCategoryId(String categoryId, String classification,String fondsName, Pageable pageable);
}
