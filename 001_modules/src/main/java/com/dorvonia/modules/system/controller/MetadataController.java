/*
 * Exposes metadata endpoints under /api/metadata that pass each request to MetadataService and
 * wrap the result in ApiResponse.success. The read path either loads every Metadata record and has
 * the service turn the flat list into a tree of DTOs, or returns one record together with its info
 * rows. For info rows, the controller parses the raw JSON body itself and pulls out metadataId and
 * an info array before calling the service. The only state is the injected service.
 */
package com.dorvonia.modules.system.controller;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dorvonia.annotaion.rest.AnonymousGetMapping;
import com.dorvonia.annotation.Log;
import com.dorvonia.modules.system.domain.Metadata;
import com.dorvonia.modules.system.dto.MetadataDTO;
import com.dorvonia.modules.system.dto.MetadataInfoDTO;
import com.dorvonia.modules.system.service.MetadataService;
import com.dorvonia.utils.ApiResponse;
import com.dorvonia.utils.StringUtils;
import com.dorvonia.utils.enums.ResponseStatus;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.List;

import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 元数据控制器
 */
@RestController
@Api(tags = "系统：元数据管理")
@RequestMapping("/api/metadata")
public class MetadataController {

    private final MetadataService metadataService;

    public MetadataController(MetadataService metadataService) {
        this.metadataService = metadataService;
    }

    @ApiOperation("获取元数据菜单")
    @AnonymousGetMapping("/buildMetadata")
    public ApiResponse<Object> buildMetadata() {
        List<Metadata> medadataList = metadataService.findAll();
        // buildTree receives the complete flat list from findAll, and the nesting is built in the
        // service rather than here.
        List<MetadataDTO> medadatas = metadataService.buildTree(medadataList);
        return ApiResponse.success(medadatas);
    }

    @Log("编辑元数据")
    @ApiOperation("编辑元数据")
    @PostMapping("editMetadata")
    public ApiResponse<Object> editMetadata(@Validated @RequestBody MetadataDTO dto) {
        metadataService.edit(dto);
        return ApiResponse.success(ResponseStatus.SUCCESS);
    }

    @ApiOperation("获取元数据详情")
    @AnonymousGetMapping("/getMetaInfo")
    public ApiResponse<Object> getMetaInfo(String metadataId) {
        Metadata metadata = metadataService.findById(metadataId);
        // Clears the entity's own info collection, so the response carries the info rows only
        // through the separate infos field built below.
        metadata.setMetadataInfos(null);
        // findById above takes the raw string, but here it is parsed with Long.parseLong, which
        // throws NumberFormatException for a value that is not numeric.
        List<MetadataInfoDTO> infos = metadataService.getMetadataInfos(Long.parseLong(metadataId));
        JSONObject jsonObject = new JSONObject();
        // The infos field holds a JSON string rather than an array. An empty list keeps this
        // initial value, and otherwise the list is serialized, so two DTOs become a string holding
        // a two-element array.
        String returnjson = "";
        if (infos.size() != 0) {
            returnjson = JSONObject.toJSON(infos).toString();
        }
        jsonObject.put("metadata", metadata);
        jsonObject.put("infos", returnjson);
        return ApiResponse.success(jsonObject);
    }

    @Log("编辑元数据详细信息")
    @ApiOperation("编辑元数据详细信息")
    @PostMapping("editMetadataInfo")
    public ApiResponse<Object> editMetadataInfo(@Validated @RequestBody String json) {
        JSONObject jsonObject = JSONObject.parseObject(json);
        // Concatenating with an empty string turns a missing metadataId into the text "null"
        // instead of a null reference.
        String metadataId = "" + jsonObject.get("metadataId");
        String info = jsonObject.get("info") == null ? "" : "" + jsonObject.get("info");
        // A missing or empty info value passes a null array to the service. Otherwise its text is
        // parsed as a JSON array.
        JSONArray jsonArray = StringUtils.isEmpty(info) ? null : JSONArray.parseArray(info);
        metadataService.editMetadataInfo(metadataId, jsonArray);
        return ApiResponse.success(ResponseStatus.SUCCESS);
    }

    @ApiOperation("删除元数据方案")
    @PostMapping("/delMetadata")
    public ApiResponse<Object> delMetadata(@Validated @RequestBody Long metadataId) {
        // The service's return value becomes the response payload unchanged.
        return ApiResponse.success(metadataService.delMetadata(metadataId));
    }

    @ApiOperation("删除档案元数据")
    @PostMapping("/delMetadataInfos")
    public ApiResponse<Object> delMetadataInfos(@Validated @RequestBody List<Long> metadataInfoIds) {
        return ApiResponse.success(metadataService.delMetadataInfos(metadataInfoIds));
    }
}
