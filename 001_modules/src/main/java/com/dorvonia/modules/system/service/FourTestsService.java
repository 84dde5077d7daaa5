/*
 * Service contract for FourTests entries: a filtered paged search, save from a DTO, and fetch by
 * ids.
 */
package com.dorvonia.modules.system.service;

import com.dorvonia.modules.archives.domain.FourTests;
import com.dorvonia.modules.system.dto.FourTestsDTO;

import java.util.List;

import org.springframework.data.domain.Pageable;

public interface FourTestsService {
    /**
     * Filters on a text query, an Integer type, and isTests and applicability passed as Strings.
     */
    Object initFourTests(String querySearch, Integer type, String isTests, String applicability, Pageable pageable);

    void edit(FourTestsDTO fourTestsDTO);

    List<FourTests> findByIds(List<String> fourTestsIds);
}
