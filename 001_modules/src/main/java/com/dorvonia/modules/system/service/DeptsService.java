/*
 * Service contract for departments. It covers saving from a DTO, a filtered paged list, children
 * and tree views, bulk delete, fetching by ids as map rows, a status change, and recounting users
 * for one department.
 */
package com.dorvonia.modules.system.service;

import com.dorvonia.modules.system.dto.DeptsDTO;

import java.util.List;
import java.util.Map;

import org.springframework.data.domain.Pageable;

public interface DeptsService {

    void edit(DeptsDTO deptsDTO);

    /**
     * Every filter is passed as its own argument, with status and level as Strings and
     * deptsCategory as an Integer, alongside the Pageable.
     */
    Object initDeptsList(String depsName, Integer deptsCategory, String manager, String code, String status,String level,Pageable pageable);

    Object  getSonDepts(Integer deptsId);

    Object delDepts(List<Integer> deptsIds);

    List<Map<String, Object>>  findByIds(List<Integer> ids);

    void updateDeptsStatus(Integer id, Integer status);

    Object getDeptsTree();

    /**
     * Returns nothing, so any count it works out is kept by the implementation rather than handed
     * back to the caller.
     */
    void countUserNum(Integer deptsId);
}
