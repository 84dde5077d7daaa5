/*
 * Exposes REST endpoints under /api/ai for AI-assisted cataloguing records and AI research
 * records, and most of them hand their work to AIService and wrap the result in ApiResponse. The
 * two upload endpoints save each multipart file under the configured prefixPath with a random UUID
 * name. They then POST the saved absolute paths as JSON to a service at the configured python.url,
 * together with the fonds code that CollectService finds for the current user. For cataloguing,
 * the record made by AIService.addAssistEnterFiles is deleted again if that remote call does not
 * return 200; for research, the saved files are removed after the call whatever its outcome.
 */
package com.dorvonia.modules.archives.controller;

import cn.hutool.json.JSONArray;
import cn.hutool.json.JSONObject;

import com.dorvonia.annotaion.rest.AnonymousPostMapping;
import com.dorvonia.modules.archives.domain.AssistEnter;
import com.dorvonia.modules.archives.service.AIService;
import com.dorvonia.modules.archives.service.CollectService;
import com.dorvonia.modules.archives.service.dto.ResearchAIDTO;
import com.dorvonia.modules.archives.service.dto.SingleDTO;
import com.dorvonia.utils.ApiResponse;
import com.dorvonia.utils.SecurityUtils;
import com.dorvonia.utils.enums.ResponseStatus;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.UUID;

import lombok.RequiredArgsConstructor;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.domain.Pageable;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

@RestController
@RequiredArgsConstructor
@Api(tags = "AI管理")
@RequestMapping("/api/ai")
public class AIController {

    /**
     * Local root directory; relative paths such as /assist_enter/<uuid>.pdf are appended to it to
     * form the file's location on disk.
     */
    @Value("${file.windows.path}")
    private String prefixPath;
    @Value("${python.url}")
    private String pythonURL;

    private final AIService aiService;
    private final CollectService collectService;

    /**
     * AI辅助著录列表（预归档电子文件）
     * @param search
     * @param startTime
     * @param endTime
     * @param page
     * @return
     */
    @ApiOperation("AI辅助著录列表")
    @GetMapping("/initAssistEnter")
    public ApiResponse<Object> initAssistEnter(String search, String startTime, String endTime, Boolean isAnalysis, Boolean isHandle, Pageable page) {
        // The keyword, time range, both flags and paging go to the service unchanged, and its
        // result is wrapped as success.
        return ApiResponse.success(aiService.initAssistEnter(search, startTime, endTime, isAnalysis, isHandle, page));
    }

    /**
     * 根据辅助著录获取上传附件
     * @param anId
     * @return
     */
    @ApiOperation("根据辅助著录获取上传附件")
    @GetMapping("/initAssistEnterTemp")
    public ApiResponse<Object> initAssistEnterTemp(String anId) {
        // The record id is forwarded as given and the service's result is wrapped as success.
        return ApiResponse.success(aiService.initAssistEnterTemp(anId));
    }

    /**
     * 删除AI辅助著录列表
     * @param anId
     * @return
     */
    @ApiOperation("删除AI辅助著录")
    @PostMapping("/delAssistEnter")
    public ApiResponse<Object> delAssistEnter(@Validated @RequestBody List<String> anId) {
        // All listed records go to the service in one call; success is reported unless the service
        // throws.
        aiService.deleteAssistEnter(anId);
        return ApiResponse.success(ResponseStatus.SUCCESS);
    }

    /**
     * AI辅助著录解析完成
     * @param json
     * @return
     */
    @ApiOperation("AI辅助著录解析完成")
    @AnonymousPostMapping("/assistEnterAnalysis")
    public ApiResponse<Object> assistEnterAnalysis(@Validated @RequestBody String json) {
        // The body is parsed as raw JSON rather than bound to a DTO.
        JSONObject jsonObject = new JSONObject(json);
        // The id becomes a string by concatenation, so a numeric id turns into its decimal text
        // and a missing id key into the text null.
        return ApiResponse.success(aiService.assistEnterAnalysis(jsonObject.get("id") + ""));
    }

    /**
     * AI辅助著录档案预生成
     * @param categoryId
     * @param anId
     * @return
     */
    @ApiOperation("AI辅助著录预生成档案")
    @GetMapping("/doHandleEnterAnalysis")
    public ApiResponse<Object> doHandleEnterAnalysis(String categoryId, String anId) {
        // Both ids are forwarded unchecked and the service result is wrapped as success.
        return ApiResponse.success(aiService.doHandleEnterAnalysis(categoryId, anId));
    }

    /**
     * AI辅助著录生成档案
     * @param dto
     * @return
     */
    @ApiOperation("AI辅助著录生成档案")
    @PostMapping("/handleEnterAnalysis")
    public ApiResponse<Object> handleEnterAnalysis(@Validated @RequestBody SingleDTO dto) {
        // Unlike the other endpoints, the service builds the ApiResponse itself, so it can return
        // its own error status.
        return aiService.handleEnterAnalysis(dto);
    }

    /**
     * AI辅助著录上传附件
     * @param files
     * @param fileJsonString
     * @return
     */
    @ApiOperation(value = "AI辅助著录入上传附件")
    @PostMapping(value = "/uploadAssistEnterFiles", consumes = { "multipart/*" }
            , headers = { "content-type=multipart/form-data" })
    @ResponseBody
    public ApiResponse<Object> uploadAssistEnterFiles(@ApiParam(value = "文件流", required = true, allowMultiple = true) @RequestParam("files") MultipartFile[] files,
                                      @ApiParam(value = "预归档电子原文json，必填") @RequestParam(value = "fileJsonString",required = false) @Validated String fileJsonString) {
        // Never filled, so the keywords field is sent as the string {}.
        JSONObject keywords = new JSONObject();
        String path = "/assist_enter/";

        // Entry i is taken for files[i], so the array needs at least one JSON object per file; the
        // parameter is marked optional but is parsed in every call.
        JSONArray jsons = new JSONArray(fileJsonString);
        // Absolute paths of files already saved, kept for the remote request and for cleanup if a
        // later file fails.
        List<String> passPath = new ArrayList<>();
        List<JSONObject> fileJson = new ArrayList<>();

        for(int i = 0; i < files.length; i ++){
            MultipartFile file = files[i];
            String originalFilename = file.getOriginalFilename();
            // The extension starts at the last dot, so scan.v2.pdf gives .pdf and a name without a
            // dot gets none; the UUID name keeps uploads with equal names apart.
            int dotIndex = originalFilename.lastIndexOf(".");
            String fileType = dotIndex >= 0 ? originalFilename.substring(dotIndex, originalFilename.length()) : "";
            String newPath = path + UUID.randomUUID() + fileType;
            File dest = new File(prefixPath + newPath);
            // 判断文件父目录是否存在
            if (!dest.getParentFile().exists()) {
                // mkdirs creates the whole directory chain, so the first upload also works on an
                // empty prefixPath.
                dest.getParentFile().mkdirs();
            }
            try {
                file.transferTo(dest);
                // This file's metadata object gets the relative path and the disk timestamp taken
                // after the write.
                JSONObject json = (JSONObject) jsons.get(i);
                json.put("file_path", newPath);
                json.put("last_modified", dest.lastModified());
                fileJson.add(json);
                passPath.add(prefixPath + newPath);
            } catch (Exception e){
                e.printStackTrace();
                // Rolls back the whole batch: the partly written file and every earlier one are
                // deleted, and no record is created.
                dest.delete();
                for (String p : passPath) {
                    new File(p).delete();
                }
                return ApiResponse.error(500, "文件上传失败");
            }
        }

        // The record is created before the remote call so its id can be sent; it is deleted again
        // below if that call fails.
        AssistEnter assistEnter = aiService.addAssistEnterFiles(fileJson);
        // True only when files is empty, in which case the record is returned without contacting
        // the remote service.
        if (passPath.size() <= 0) {
            return ApiResponse.success(assistEnter);
        }

        String username = SecurityUtils.getCurrentUsername();
        // The current user's fonds code goes into the request as code.
        String fondsCode = collectService.findFondsCodeByUsername(username);

        JSONObject josnPOST = new JSONObject();
        josnPOST.put("id", assistEnter.getId());
        josnPOST.put("code", fondsCode);
        josnPOST.put("type", "zhulu");
        josnPOST.put("save_path", "");
        josnPOST.put("path", passPath.toArray());
        josnPOST.put("keywords", keywords.toString());

        try {
            // 创建URL对象
            URL requestURL = new URL(pythonURL + ":5051/file_upload");
            // 打开连接
            HttpURLConnection conn = (HttpURLConnection) requestURL.openConnection();
            // 设置请求方式为POST
            conn.setRequestMethod("POST");
            // 设置请求是否包含请求体
            conn.setDoOutput(true);
            // 设置请求头
            conn.setRequestProperty("Content-Type", "application/json");

            // 构建请求体
            String jsonInputString = josnPOST.toString();
            byte[] input = jsonInputString.getBytes(StandardCharsets.UTF_8);
            // The length is counted in UTF-8 bytes, not characters, because any non-ASCII text
            // takes several bytes per character.
            conn.setRequestProperty("Content-Length", Integer.toString(input.length));

            // 获取连接的输出流，并写入请求体
            try (OutputStream os = conn.getOutputStream()) {
                os.write(input);
            }

            // 获取响应
            int responseCode = conn.getResponseCode();
            if(responseCode == 200){
                // 读取响应
                Scanner s = new Scanner(conn.getInputStream()).useDelimiter("\\A");
                String response = s.hasNext() ? s.next() : "";

                JSONObject returnJSON = new JSONObject(response);
                // The client gets the remote JSON reply as is, not the created record.
                return ApiResponse.success(returnJSON);
            } else {
                // Any status other than 200 is reported as a timeout and the created record is
                // removed; the saved files stay on disk.
                aiService.deleteAssistEnter(assistEnter.getId());
                return ApiResponse.error(500, "服务器超时");
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Connection errors, write failures and replies that fail to parse all take this path.
            aiService.deleteAssistEnter(assistEnter.getId());
            return ApiResponse.error(500, "服务器超时");
        }
    }

    /**
     * Saves files the same way as uploadAssistEnterFiles but without per-file metadata or a stored
     * record, sends their paths to another port of the remote service, and returns its parsed
     * reply.
     */
    @ApiOperation(value = "AI编研上传文件")
    @PostMapping(value = "/uploadAIResearchFiles", consumes = { "multipart/*" }
            , headers = { "content-type=multipart/form-data" })
    @ResponseBody
    public ApiResponse<Object> uploadAIResearchFiles(@ApiParam(value = "文件流", required = true, allowMultiple = true) @RequestParam("files") MultipartFile[] files) {
        JSONObject keywords = new JSONObject();
        String path = "/research_ai/";

        List<String> passPath = new ArrayList<>();

        for(int i = 0; i < files.length; i ++){
            MultipartFile file = files[i];
            String originalFilename = file.getOriginalFilename();
            int dotIndex = originalFilename.lastIndexOf(".");
            String fileType = dotIndex >= 0 ? originalFilename.substring(dotIndex, originalFilename.length()) : "";
            String newPath = path + UUID.randomUUID() + fileType;
            File dest = new File(prefixPath + newPath);
            // 判断文件父目录是否存在
            if (!dest.getParentFile().exists()) {
                dest.getParentFile().mkdirs();
            }
            try {
                file.transferTo(dest);
                // Only the absolute path is kept, since no metadata is stored for research
                // uploads.
                passPath.add(prefixPath + newPath);
            } catch (Exception e){
                e.printStackTrace();
                dest.delete();
                for (String p : passPath) {
                    new File(p).delete();
                }
                return ApiResponse.error(500, "文件上传失败");
            }
        }

        // With no files there is no remote call, and success is returned with a null body.
        if (passPath.size() <= 0) {
            return ApiResponse.success(null);
        }

        String username = SecurityUtils.getCurrentUsername();
        String fondsCode = collectService.findFondsCodeByUsername(username);

        JSONObject josnPOST = new JSONObject();
        // Only the fonds code and the paths are sent here.
        josnPOST.put("code", fondsCode);
        josnPOST.put("path", passPath.toArray());

        try {
            // 创建URL对象
            URL requestURL = new URL(pythonURL + ":5052/fileParsing");
            // 打开连接
            HttpURLConnection conn = (HttpURLConnection) requestURL.openConnection();
            // 设置请求方式为POST
            conn.setRequestMethod("POST");
            // 设置请求是否包含请求体
            conn.setDoOutput(true);
            // 设置请求头
            conn.setRequestProperty("Content-Type", "application/json");

            // 构建请求体
            String jsonInputString = josnPOST.toString();
            byte[] input = jsonInputString.getBytes(StandardCharsets.UTF_8);
            conn.setRequestProperty("Content-Length", Integer.toString(input.length));

            // 获取连接的输出流，并写入请求体
            try (OutputStream os = conn.getOutputStream()) {
                os.write(input);
            }

            // 获取响应
            int responseCode = conn.getResponseCode();
            if(responseCode == 200){
                // 读取响应
                Scanner s = new Scanner(conn.getInputStream()).useDelimiter("\\A");
                String response = s.hasNext() ? s.next() : "";

                JSONObject returnJSON = new JSONObject(response);

                // The local copies are only needed while the remote service reads them, so they
                // are deleted after a 200 reply, with each result printed to standard output.
                for(String filePath : passPath) {
                    File file = new File(filePath);
                    if (file.exists()) {
                        // 删除文件并检查是否成功
                        if (file.delete()) {
                            System.out.println("文件删除成功。");
                        } else {
                            System.out.println("文件删除失败。");
                        }
                    } else {
                        System.out.println("文件不存在。");
                    }
                }
                return ApiResponse.success(returnJSON);
            } else {
                // The same cleanup runs on a non-200 status, which is reported as a timeout.
                for(String filePath : passPath) {
                    File file = new File(filePath);
                    if (file.exists()) {
                        // 删除文件并检查是否成功
                        if (file.delete()) {
                            System.out.println("文件删除成功。");
                        } else {
                            System.out.println("文件删除失败。");
                        }
                    } else {
                        System.out.println("文件不存在。");
                    }
                }
                return ApiResponse.error(500, "服务器超时");
            }
        } catch (Exception e) {
            // Cleanup also runs when the request throws, so every branch after saving tries to
            // delete the files.
            for(String filePath : passPath) {
                File file = new File(filePath);
                if (file.exists()) {
                    // 删除文件并检查是否成功
                    if (file.delete()) {
                        System.out.println("文件删除成功。");
                    } else {
                        System.out.println("文件删除失败。");
                    }
                } else {
                    System.out.println("文件不存在。");
                }
            }
            e.printStackTrace();
            return ApiResponse.error(500, "服务器超时");
        }
    }

    @ApiOperation("初始化AI编研")
    @GetMapping("/initResearchAI")
    public ApiResponse<Object> initResearchAI(String search, Pageable page) {
        // The search text and paging go to the service unchanged.
        return ApiResponse.success(aiService.initResearchAI(search, page));
    }

    @ApiOperation("编辑AI编研")
    @PostMapping("/editResearchAI")
    public ApiResponse<Object> editResearchAI(@Validated @RequestBody ResearchAIDTO dto) {
        // The DTO is validated on binding and the service result is wrapped as success.
        return ApiResponse.success(aiService.editResearchAI(dto));
    }

    @ApiOperation("删除AI编研")
    @PostMapping("/delResearchAI")
    public ApiResponse<Object> delResearchAI(@Validated @RequestBody List<String> ids) {
        // Bulk deletion by id, reported the same way as delAssistEnter.
        aiService.delResearchAI(ids);
        return ApiResponse.success(ResponseStatus.SUCCESS);
    }
}
