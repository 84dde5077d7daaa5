/*
 * Lets callers create notices and list them under /api/notice, with storage and queries left to
 * NoticeService. create chooses the kind of notice by which target field of the DTO is filled.
 * initNotice is registered through AnonymousGetMapping and passes its filters and paging straight
 * to the service.
 */
package com.dorvonia.modules.system.controller;

import com.dorvonia.annotaion.rest.AnonymousGetMapping;
import com.dorvonia.modules.system.dto.NoticeDTO;
import com.dorvonia.modules.system.service.NoticeService;
import com.dorvonia.utils.ApiResponse;
import com.dorvonia.utils.enums.ResponseStatus;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import org.springframework.data.domain.Pageable;
import org.springframework.util.ObjectUtils;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 通知管理控制器
 */
@RestController
@Api(tags = "系统：通知管理")
@RequestMapping("/api/notice")
public class NoticeController {

    private final NoticeService noticeService;

    public NoticeController(NoticeService noticeService) {
        this.noticeService = noticeService;
    }

    @ApiOperation("添加通知信息")
    @PostMapping("create")
    public ApiResponse<Object> create(@RequestBody NoticeDTO noticeDto) {
        // A device target takes priority: a DTO with both deviceInfoId and userId creates only a
        // device notice. ObjectUtils.isEmpty counts null, empty strings and empty collections as
        // empty.
        if (!ObjectUtils.isEmpty(noticeDto.getDeviceInfoId())) {
            noticeService.createDeviceNotice(noticeDto);
            return ApiResponse.success(ResponseStatus.SUCCESS);
        }else if (!ObjectUtils.isEmpty(noticeDto.getUserId())) {
            noticeService.createNotice(noticeDto);
            return ApiResponse.success(ResponseStatus.SUCCESS);
        }
        // Reached only when neither target is set, so nothing is created and a FAIL status is
        // returned as an error.
        return ApiResponse.error(ResponseStatus.FAIL);
    }

    @ApiOperation("通知列表")
    @AnonymousGetMapping("initNotice")
    public ApiResponse<Object> initNotice(String search, String startTime, String endTime, Integer noticeType,
            Pageable pageable) {
        // Filters and the Pageable are forwarded unchanged, and the service's result, whatever it
        // is, becomes the payload.
        return ApiResponse.success(noticeService.initNotice(search, startTime, endTime, noticeType, pageable));
    }
}
