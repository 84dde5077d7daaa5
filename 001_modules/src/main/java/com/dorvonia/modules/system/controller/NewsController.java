/*
 * Serves the current user's notice inbox under /api/news, passing each request to NoticeService
 * and wrapping the result in ApiResponse. The list query takes the user id from SecurityUtils
 * rather than from the request, so it depends on the security context holding a logged-in user.
 * The other endpoints read a NewsDTO body and either forward only its noticeId or hand over the
 * whole DTO. The endpoints that change data return a fixed SUCCESS status instead of a service
 * result.
 */
package com.dorvonia.modules.system.controller;

import com.dorvonia.modules.system.dto.NewsDTO;
import com.dorvonia.modules.system.service.NoticeService;
import com.dorvonia.utils.ApiResponse;
import com.dorvonia.utils.SecurityUtils;
import com.dorvonia.utils.enums.ResponseStatus;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import org.springframework.data.domain.Pageable;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 消息中心控制器
 */
@RestController
@Api(tags = "系统：消息中心")
@RequestMapping("/api/news")
public class NewsController {

    private final NoticeService noticeService;

    public NewsController(NoticeService noticeService) {
        this.noticeService = noticeService;
    }

    @ApiOperation("我的通知")
    @GetMapping("mySystemNotice")
    public ApiResponse<Object> mySystemNotice(String search, String startTime, String endTime, Integer unread,
            Integer noticeType, Pageable pageable) {
        // The user id comes from the security context, and the request has no user parameter that
        // could replace it.
        Long userId = SecurityUtils.getCurrentUserId();
        // Every filter, including unread and noticeType, is forwarded as given and may be null.
        // How nulls narrow the query is decided in the service.
        return ApiResponse
                .success(noticeService.mySystemNotice(userId, search, startTime, endTime, unread, noticeType, pageable));
    }

    @ApiOperation("通知详情")
    @PostMapping("initNoticeDetails")
    public ApiResponse<Object> initNoticeDetails(@Validated @RequestBody NewsDTO dto) {
        return ApiResponse.success(noticeService.initNoticeDetails(dto.getNoticeId()));
    }

    @ApiOperation("全部已读")
    @PostMapping("readedAll")
    public ApiResponse<Object> readedAll(@Validated @RequestBody NewsDTO dto) {
        // The whole DTO is passed, so the service decides which of its fields limit which notices
        // are marked read.
        noticeService.readedAll(dto);
        return ApiResponse.success(ResponseStatus.SUCCESS);
    }

    @ApiOperation("删除我的系统通知")
    @PostMapping("deleteMySystemNotice")
    public ApiResponse<Object> deleteMySystemNotice(@Validated @RequestBody NewsDTO dto) {
        // Only noticeId is forwarded, and any other fields in the DTO are ignored here.
        noticeService.deleteMySystemNotice(dto.getNoticeId());
        return ApiResponse.success(ResponseStatus.SUCCESS);
    }

    @ApiOperation("删除全部已读")
    @PostMapping("deleteAllReaded")
    public ApiResponse<Object> deleteAllReaded(@Validated @RequestBody NewsDTO dto) {
        // As with readedAll, the full DTO goes to the service, which picks the fields that scope
        // the deletion.
        noticeService.deleteAllReaded(dto);
        return ApiResponse.success(ResponseStatus.SUCCESS);
    }
}
