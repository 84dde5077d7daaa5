/*
 * Reads and writes FourTests records through FourTestsRepository: a paged search with the text
 * wrapped as a LIKE pattern, an upsert from FourTestsDTO, and a lookup by a list of string ids.
 */
package com.dorvonia.modules.system.service.impl;

import com.dorvonia.modules.archives.domain.FourTests;
import com.dorvonia.modules.archives.repository.FourTestsRepository;
import com.dorvonia.modules.system.dto.FourTestsDTO;
import com.dorvonia.modules.system.service.FourTestsService;
import com.dorvonia.utils.StringUtils;

import java.util.List;

import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class FourTestsServiceImpl implements FourTestsService {

    private final FourTestsRepository fourTestsRepository;

    @Override
    public Object initFourTests(String search, Integer isOpen, String primaryClassId, String secondaryClassId, Pageable page) {
        // Empty search becomes null, otherwise e.g. "x" becomes "%x%"; the other filters pass
        // through unchanged.
        search = StringUtils.isEmpty(search) ? null : "%" + search + "%";
        return fourTestsRepository.initFourTests(search, isOpen, primaryClassId, secondaryClassId, page);
    }

    /**
     * 添加、修改（四性检验）
     *
     * @param dto
     */
    @Override
    @Transactional
    public void edit(FourTestsDTO dto) {
        FourTests fourTests = new FourTests();
        // With an id, the stored record is loaded and updated; an unknown id falls back to a new
        // entity, and because the dto's id is never copied onto it, the given id is not applied to
        // that record.
        if (!StringUtils.isEmpty(dto.getId())) {
            fourTests = fourTestsRepository.findById(dto.getId()).orElseGet(FourTests::new);
        } else {
            fourTests = new FourTests();
        }
        // Only the listed fields are copied, so any other stored columns keep their values on
        // update.
        fourTests.setPrimaryClassId(dto.getPrimaryClassId());
        fourTests.setSecondaryClassId(dto.getSecondaryClassId());
        fourTests.setDetectionCode(dto.getDetectionCode());
        fourTests.setDetectionProject(dto.getDetectionProject());
        fourTests.setDetectionObjective(dto.getDetectionObjective());
        fourTests.setDetectionObject(dto.getDetectionObject());
        fourTests.setDetectionAccording(dto.getDetectionAccording());
        fourTests.setDetectionMethod(dto.getDetectionMethod());
        fourTests.setIsOpen(dto.getIsOpen());
        fourTestsRepository.saveAndFlush(fourTests);
    }

    @Override
    public List<FourTests> findByIds(List<String> ids) {
        return fourTestsRepository.findAllById(ids);
    }

    public FourTestsServiceImpl(final FourTestsRepository fourTestsRepository) {
        this.fourTestsRepository = fourTestsRepository;
    }

}
