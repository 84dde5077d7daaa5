/*
 * Exposes two REST endpoints under /api/watermark, each handing straight off to WatermarkService.
 * A GET returns the service's watermark data wrapped in ApiResponse. A POST validates a Watermark
 * body, passes it to the service and replies with a fixed success status. The controller keeps no
 * state beyond the injected service.
 */
package com.dorvonia.modules.system.controller;

import com.dorvonia.annotaion.rest.AnonymousGetMapping;
import com.dorvonia.annotaion.rest.AnonymousPostMapping;
import com.dorvonia.annotation.Log;
import com.dorvonia.modules.system.domain.Watermark;
import com.dorvonia.modules.system.service.WatermarkService;
import com.dorvonia.utils.ApiResponse;
import com.dorvonia.utils.enums.ResponseStatus;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import lombok.RequiredArgsConstructor;

import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@Api(tags = "系统：水印管理")
@RequestMapping("/api/watermark")
@RequiredArgsConstructor
public class WatermarkController {

    /**
     * Injected through the Lombok-generated constructor because the field is final.
     */
    private final WatermarkService watermarkService;

    @AnonymousGetMapping("initWatermark")
    @ApiOperation("水印管理基础信息")
    public ApiResponse<Object> initWatermark() {
        return ApiResponse.success(watermarkService.initWatermark());
    }

    @Log("编辑水印管理")
    @ApiOperation("编辑水印管理")
    @PostMapping("editWatermark")
    public ApiResponse<Object> editWatermark(@Validated @RequestBody Watermark watermark) {
        // Bean validation of the request body runs before this method is entered, so an invalid
        // Watermark never reaches the service.
        watermarkService.editWatermark(watermark);
        // The success status is returned only when editWatermark returns normally; an exception
        // from the service skips this line.
        return ApiResponse.success(ResponseStatus.SUCCESS);
    }
}
