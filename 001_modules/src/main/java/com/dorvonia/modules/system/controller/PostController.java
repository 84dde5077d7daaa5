/*
 * Manages posts under /api/posts: editing, paged and full listing, looking up users by post,
 * deleting, and exporting, each handled through PostService. Most endpoints wrap the service
 * result in ApiResponse. download instead loads posts by id, builds an XSSF workbook with
 * ExcelUtil and streams it straight into the servlet response. In that path the response headers
 * are set through ExcelUtil before anything is written to the output stream, since headers cannot
 * change once the body has been committed.
 */
package com.dorvonia.modules.system.controller;

import com.dorvonia.annotaion.rest.AnonymousGetMapping;
import com.dorvonia.annotation.Log;
import com.dorvonia.modules.security.common.ExcelUtil;
import com.dorvonia.modules.system.domain.SysPost;
import com.dorvonia.modules.system.dto.PostsDTO;
import com.dorvonia.modules.system.service.PostService;
import com.dorvonia.utils.ApiResponse;
import com.dorvonia.utils.enums.ResponseStatus;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.springframework.data.domain.Pageable;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

/** 岗位控制器*/
@RestController
@Api(tags = "系统：岗位管理")
@RequestMapping("/api/posts")
public class PostController {

    private final PostService postService;

    public PostController(PostService postService) {
        this.postService = postService;
    }

    @Log("编辑岗位")
    @ApiOperation("编辑岗位")
    @PostMapping("editPost")
    public ApiResponse<Object> editPost(@Validated @RequestBody PostsDTO dto) {
        postService.edit(dto);
        return ApiResponse.success(ResponseStatus.SUCCESS);
    }

    @ApiOperation("岗位列表")
    @GetMapping("/initPostList")
    public ApiResponse<Object> initPostList(String blurry, Pageable page) {
        // blurry and the Pageable are handed to the service as they are, and its result becomes
        // the payload.
        return ApiResponse.success(postService.initPostList(blurry, page));
    }

    @ApiOperation("获取全部岗位")
    @GetMapping("/getPostAll")
    public ApiResponse<Object> getPostAll() {
        return ApiResponse.success(postService.getPostAll());
    }

    @ApiOperation("根据岗位查询用户信息")
    @GetMapping("/findUserByPost")
    public ApiResponse<Object> findUserByPost(String postId) {
        // postId stays a string here. Any conversion happens in the service.
        return ApiResponse.success(postService.findUserByPost(postId));
    }

    @ApiOperation("删除岗位")
    @PostMapping("/delPosts")
    public ApiResponse<Object> delPosts(@Validated @RequestBody List<Long> postIds) {
        // The ids come from a JSON array in the body, and the service's return value is sent back
        // as the payload.
        return ApiResponse.success(postService.delPosts(postIds));
    }

    @ApiOperation("导出岗位信息")
    @AnonymousGetMapping("/download")
    @ResponseBody
    public void download(HttpServletResponse response,
            @RequestParam("postsIds") List<Long> postsIds) {
        response.setContentType("text/html;charset=UTF-8");
        response.setCharacterEncoding("UTF-8");
        // postsIds is bound from the postsIds query parameter, so ?postsIds=1,2,3 gives a
        // three-element list, and the posts loaded for those ids fill the sheet.
        List<SysPost> postsAll = postService.findByIds(postsIds);
        XSSFWorkbook wb = ExcelUtil.createPostsExcel("岗位信息", postsAll);
        try {
            // The download name is the fixed title followed by the current time in yyyy-MM-dd
            // HH:mm:ss form. It must be set before the workbook is written below.
            ExcelUtil.setResponseHeader(response, "岗位信息" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            OutputStream os = response.getOutputStream();
            // The workbook is written straight into the response stream, then flushed and closed
            // here. This method therefore returns no body of its own.
            wb.write(os);
            os.flush();
            os.close();
        } catch (Exception e) {
            // Any failure while setting headers or writing is printed and then rethrown wrapped in
            // RuntimeException, so it reaches Spring's error handling after part of the file may
            // already have been sent.
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }
}
