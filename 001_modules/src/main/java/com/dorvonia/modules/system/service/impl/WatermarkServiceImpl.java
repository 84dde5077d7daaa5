/*
 * Reads and saves the watermark setting through WatermarkRepository. initWatermark returns
 * whatever the repository's initWatermark query yields. editWatermark assigns a fresh NanoId when
 * the id is empty, so saveAndFlush inserts a new row; otherwise it saves over the row with the
 * given id.
 */
package com.dorvonia.modules.system.service.impl;

import com.dorvonia.modules.system.domain.Watermark;
import com.dorvonia.modules.system.repository.WatermarkRepository;
import com.dorvonia.modules.system.service.WatermarkService;
import com.dorvonia.utils.NanoIdUtils;
import com.dorvonia.utils.StringUtils;

import lombok.AllArgsConstructor;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@AllArgsConstructor
public class WatermarkServiceImpl implements WatermarkService {

    private final WatermarkRepository watermarkRepository;

    @Override
    public Watermark initWatermark() {
        return watermarkRepository.initWatermark();
    }

    @Override
    @Transactional
    public void editWatermark(Watermark watermark) {
        if(StringUtils.isEmpty(watermark.getId())){
            watermark.setId(NanoIdUtils.randomNanoId());
        }
        watermarkRepository.saveAndFlush(watermark);
    }

}
