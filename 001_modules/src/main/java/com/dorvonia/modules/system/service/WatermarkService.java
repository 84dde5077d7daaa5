/*
 * Declares reading the current watermark settings and saving edited ones.
 */
package com.dorvonia.modules.system.service;

import com.dorvonia.modules.system.domain.Watermark;

public interface WatermarkService {
    /**
     * 初始化水印信息
     * @return
     */
    Watermark initWatermark();

    /**
     * 修改水印信息
     * @param resources
     */
    void editWatermark(Watermark resources);
}
