/*
 * Exposes REST endpoints under /api/control for listing archives by category, exporting Excel
 * sheets, home-page statistics, print data, and the business-flow workflow (starting a flow, then
 * confirming each flow type). Each endpoint reads request parameters or a validated DTO, sometimes
 * adds the current username from SecurityUtils, and hands off to ControlService. CollectService is
 * used only for category lookups and row data in the archive export. Most results are wrapped in
 * ApiResponse.success, but the confirm endpoints return the service's own ApiResponse unchanged.
 * Both export endpoints build an XSSFWorkbook with ExcelUtil.createUnifyExcel and stream it into
 * the servlet response instead of returning a body.
 */
package com.dorvonia.modules.archives.controller;

import cn.hutool.json.JSONObject;

import com.dorvonia.annotaion.rest.AnonymousGetMapping;
import com.dorvonia.annotaion.rest.AnonymousPostMapping;
import com.dorvonia.modules.archives.domain.BusinessFlow;
import com.dorvonia.modules.archives.service.CollectService;
import com.dorvonia.modules.archives.service.ControlService;
import com.dorvonia.modules.archives.service.dto.BecomeDocumentDTO;
import com.dorvonia.modules.archives.service.dto.TransferConfirmDTO;
import com.dorvonia.utils.ApiResponse;
import com.dorvonia.utils.ExcelUtil;
import com.dorvonia.utils.SecurityUtils;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import lombok.RequiredArgsConstructor;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.springframework.data.domain.Pageable;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * Lombok generates a constructor over the two final service fields, and Spring injects them
 * through it.
 */
@RestController
@Api(tags = "管理库管理")
@RequestMapping("/api/control")
@RequiredArgsConstructor
public class ControlController {
	
	/**
	 * Read only by exportDate, for the category maps and the exported rows.
	 */
	private final CollectService collectService;
    private final ControlService controlService;

    @ApiOperation("根据门类父id获取列表")
    @AnonymousGetMapping(value = "/initCategoryView")
    public ApiResponse<Object> initCategoryView(String categoryId, Integer categoryLevel, String checkTypes,
    		String search, String archive_year, String fonds_no, String parentId, boolean isdel, Pageable page) {
    	// All filters pass through unchanged. Because isdel is a primitive boolean, Spring binds
    	// it as false when the parameter is absent.
    	return ApiResponse.success(controlService.initCategoryView(categoryId, categoryLevel, checkTypes, search, archive_year, fonds_no, parentId, isdel, page));
    }
    
    @ApiOperation("导出选中数据")
    @GetMapping(value = "/exportDate")
    public void exportDate(HttpServletResponse response, 
							@RequestParam("categoryId") String categoryId,
							@RequestParam("categoryLevel") Integer categoryLevel, 
							@RequestParam("archivesIds") List<String> archivesIds) {
		// The category row for categoryId; its cn_name is used both as the sheet title and as the
		// download file name.
		Map<String, Object> init = collectService.findCategoryById(categoryId);
		// The child category at categoryLevel. Its id, rather than categoryId, selects the column
		// names and field keys.
		Map<String, Object> category = collectService.findCategoryByPidAndLevel(categoryId, categoryLevel);
    	List<String> titles = controlService.getCategoryInput((category.get("id") + ""), categoryLevel);
    	// Only the headers get the extra first column, so titles always has one more entry than
    	// mark; with 4 fields that is 5 headers against 4 keys.
    	titles.add(0, "序号");
    	List<String> mark = controlService.getCategoryInputMark((category.get("id") + ""), categoryLevel);

    	// Data rows come from findDate, restricted to the selected archivesIds and keyed by the
    	// entries in mark.
    	XSSFWorkbook wb = ExcelUtil.createUnifyExcel((init.get("cn_name") + ""), 
    													mark.toArray(String[]::new),
    													titles.toArray(new String[titles.size()]), 
    													collectService.findDate(category, mark, archivesIds));
    	// The download headers are set before the stream is opened and written. Any failure,
    	// including an IOException from writing, is rethrown unchecked.
    	try {
    		ExcelUtil.setResponseHeader(response, (init.get("cn_name") + ""));
			OutputStream os = response.getOutputStream();
			wb.write(os);
			os.flush();
			os.close();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
    }
    
    /**
     * The Java method is named getPrintData even though it serves /getMainData; it overloads the
     * print endpoint below by parameter type.
     */
    @ApiOperation("获取主页基础数据")
    @GetMapping(value = "/getMainData")
    public ApiResponse<Object> getPrintData(@RequestParam("fondsAffiliations") List<String> fondsAffiliations) {
    	// The username is used only to fetch the current user's business flows; every other figure
    	// is scoped by fondsAffiliations alone.
    	String username = SecurityUtils.getCurrentUsername();
    	
    	// Each statistic is a separate service call over the same fondsAffiliations list, so one
    	// request makes about a dozen service calls.
    	Integer caseNum = controlService.getCaseNum(fondsAffiliations);
		Integer archivesNum = controlService.getArchivesNum(fondsAffiliations);
		Integer documentNum = controlService.getDocumentNum(fondsAffiliations);
		Integer fileNum = controlService.getFileNum(fondsAffiliations);
		List<BusinessFlow> flows = controlService.getDoBusinessFlow(username);
		Integer archivesTotalNum = controlService.getArchivesTotalNum(fondsAffiliations);
		Integer archivesTagNum = controlService.getArchivesTagNum(fondsAffiliations);
		Integer installNum = controlService.getInstallNum(fondsAffiliations);
		Integer storageNum = controlService.getStorageNum(fondsAffiliations);
		Integer borrowNum = 0;
		Integer openNum = controlService.getOpenNum(fondsAffiliations);
		Integer entityNum = controlService.getEntityNum(fondsAffiliations);
		Integer approveNum = controlService.getApproveNum(fondsAffiliations);
		JSONObject statisNumJSON = controlService.getStatisBd(fondsAffiliations);
		Map<String, Integer> typeGroupBy = controlService.getTypeGroupBy(fondsAffiliations);
    	
    	// These keys are the field names the client reads from the response, so renaming one
    	// changes the API.
    	JSONObject json = new JSONObject();
    	json.put("archivesNum", archivesNum);
    	json.put("caseNum", caseNum);
    	json.put("documentNum", documentNum);
    	json.put("fileNum", fileNum);
    	json.put("flows", flows);
    	json.put("archivesTotalNum", archivesTotalNum);
    	json.put("archivesTagNum", archivesTagNum);
    	json.put("installNum", installNum);
    	json.put("storageNum", storageNum);
    	json.put("borrowNum", borrowNum);
    	json.put("openNum", openNum);
    	json.put("entityNum", entityNum);
    	json.put("approveNum", approveNum);
    	json.put("statisNumJSON", statisNumJSON);
    	json.put("typeGroupBy", typeGroupBy);
    	return ApiResponse.success(json);
    }
    
    @ApiOperation("获取打印数据")
    @GetMapping(value = "/getPrintData")
    public ApiResponse<Object> getPrintData(String categoryId, Integer categoryLevel, String archivesIds, String templateId) {
    	// archivesIds is a comma-separated string: "a1,a2" becomes ["a1","a2"]. Arrays.asList
    	// returns a fixed-size list, and a missing archivesIds makes split throw.
    	List<String> ids = Arrays.asList(archivesIds.split(","));
    	return ApiResponse.success(controlService.getPrintData(categoryId, categoryLevel, ids, templateId));
    }
   
    @ApiOperation("进入流程")
	@PostMapping(value = "/intoFlowBusiness")
	public ApiResponse<Object> intoFlowBusiness(@Validated @RequestBody BecomeDocumentDTO dto) {
		// The number of the selected archives that are already in a flow is checked before
		// anything new is started.
		Integer flowCount = controlService.findInFlowCount(dto.getArchivesIds());
		String top = "";
		// The label is used only in the error message. Business types outside 2–7 keep an empty
		// label, and switching on the Integer unboxes it first.
		switch (dto.getBusinessType()) {
		case 2:
			top = "档案退回";
			break;
		case 3:
			top = "开放审核";
			break;
		case 4:
			top = "销毁鉴定";
			break;
		case 5:
			top = "档案利用";
			break;
		case 6:
			top = "在线移交";
			break;
		case 7:
			top = "离线移交";
			break;
		}
		// Example: businessType 4 with 3 archives already in a flow returns code 5001 with
		// "销毁鉴定中有3个档案正在流程中，无法进行操作".
		if(flowCount > 0) {
			return ApiResponse.error(5001, top + "中有" + flowCount + "个档案正在流程中，无法进行操作");
		}
		// Utilization (type 5) has its own service entry point; every other type shares
		// intoFlowBusiness.
		if(dto.getBusinessType() == 5) {
			return ApiResponse.success(controlService.intoFlowBusinessByUtilize(dto));
		} else {
			return ApiResponse.success(controlService.intoFlowBusiness(dto));
		}
	}
    
    @ApiOperation("档案退回流程确定")
	@PostMapping(value = "/archivesReturnConfirm")
	public ApiResponse<Object> archivesReturnConfirm(@Validated @RequestBody TransferConfirmDTO dto) {
		// The service builds the ApiResponse itself, so it decides whether the result is a success
		// or an error.
		return controlService.archivesReturnConfirm(dto.getId(), dto.getOpinion(), dto.isPass());
	}
    
    @ApiOperation("档案开放流程确定")
	@PostMapping(value = "/archivesOpenConfirm")
	public ApiResponse<Object> archivesOpenConfirm(@Validated @RequestBody TransferConfirmDTO dto) {
		return controlService.archivesOpenConfirm(dto.getId(), dto.getOpinion(), dto.isPass());
	}
    
    @ApiOperation("档案销毁流程确定")
	@PostMapping(value = "/archivesDestructionConfirm")
	public ApiResponse<Object> archivesDestructionConfirm(@Validated @RequestBody TransferConfirmDTO dto) {
    	// Unlike the return, open and transfer confirmations, destruction confirmation also passes
    	// the acting username.
    	String username = SecurityUtils.getCurrentUsername();
		return controlService.archivesDestructionConfirm(dto.getId(), username, dto.getOpinion(), dto.isPass());
	}
    
    @ApiOperation("在线移交流程确定")
	@PostMapping(value = "/transferConfirm")
	public ApiResponse<Object> transferConfirm(@Validated @RequestBody TransferConfirmDTO dto) {
		return controlService.transferConfirm(dto.getId(), dto.getOpinion(), dto.isPass());
	}
    
    @ApiOperation("利用流程确定")
   	@PostMapping(value = "/utilizeConfirm")
   	public ApiResponse<Object> utilizeConfirm(@Validated @RequestBody TransferConfirmDTO dto) {
   		// Utilization confirmation also forwards the DTO's extra map, which the other confirm
   		// endpoints ignore.
   		return controlService.utilizeConfirm(dto.getId(), dto.getOpinion(), dto.isPass(), dto.getMap());
   	}
    
    @ApiOperation("获取业务流程列表")
   	@AnonymousGetMapping(value = "/getBusinessFlowHistory")
   	public ApiResponse<Object> getBusinessFlowHistory(String search, Integer businessType, Integer status, Pageable page) {
   		return ApiResponse.success(controlService.getBusinessFlowHistory(search, businessType, status, page));
   	}
    
    @ApiOperation("获取业务流程id获取详情信息")
   	@AnonymousGetMapping(value = "/getBusinessFlowDetails")
   	public ApiResponse<Object> getBusinessFlowDetails(String businessId, Pageable page) {
   		return ApiResponse.success(controlService.getBusinessFlowDetails(businessId, page));
   	}
    
    @ApiOperation("获取业务流程id获取详情信息-消息进入")
   	@AnonymousGetMapping(value = "/handBusinessFlowDetails")
   	public ApiResponse<Object> handBusinessFlowDetails(String businessId, Pageable page) {
    	// Approval rights are checked before any details load. A false result returns code 500
    	// saying another administrator has already approved the flow.
    	boolean isok = controlService.isApprovalAuth(businessId);
    	if(isok) {
    		return ApiResponse.success(controlService.getBusinessFlowDetails(businessId, page));
    	} else {
    		return ApiResponse.error(500, "该流程已被其他管理员审批");
    	}
   	}
    
    @ApiOperation("导出清册数据")
   	@AnonymousGetMapping(value = "/exportBusinessFlow")
   	public void exportBusinessFlow(HttpServletResponse response, 
   										@RequestParam("businessType") Integer businessType,
										@RequestParam("businessIds") List<String> businessIds) {
    	// Same type-to-label mapping as intoFlowBusiness; here the label becomes the sheet title
    	// and the file name, and it is an empty string for unmatched types.
    	String top = "";
		switch (businessType) {
		case 2:
			top = "档案退回";
			break;
		case 3:
			top = "开放审核";
			break;
		case 4:
			top = "销毁鉴定";
			break;
		case 5:
			top = "档案利用";
			break;
		case 6:
			top = "在线移交";
			break;
		case 7:
			top = "离线移交";
			break;
		}
    	// Six headers against five field keys, following the same extra-first-header layout as
    	// exportDate.
    	List<String> titles = new ArrayList<>();
    	titles.add("序号");
    	titles.add("标题");
    	titles.add("申请理由");
    	titles.add("申请人");
    	titles.add("申请部门");
    	titles.add("申请时间");
    	List<String> mark = new ArrayList<>();
    	mark.add("title");
    	mark.add("reason");
    	mark.add("applicant");
    	mark.add("deptsName");
    	mark.add("createTime");
    	// Rows come from the service for the chosen businessIds and are read through the five keys
    	// in mark.
    	XSSFWorkbook wb = ExcelUtil.createUnifyExcel(top, 
				mark.toArray(String[]::new),
				titles.toArray(new String[titles.size()]), 
				controlService.exportBusinessFlow(businessIds));
		try {
			ExcelUtil.setResponseHeader(response, top);
			OutputStream os = response.getOutputStream();
			wb.write(os);
			os.flush();
			os.close();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
   	}
    
    @ApiOperation("离线移交流程确定")
	@PostMapping(value = "/offlineTransferConfirm")
	public ApiResponse<Object> offlineTransferConfirm(HttpServletResponse response, 
			@Validated @RequestBody TransferConfirmDTO dto) throws IOException {
		// Unlike the other confirm endpoints, this one passes the servlet response to the service
		// and declares IOException instead of wrapping it.
		return controlService.offlineTransferConfirm(response, dto.getId(), dto.getOpinion(), dto.isPass());
	}
    
    @ApiOperation("根据利用方式查看是否有权限")
   	@GetMapping(value = "/isAuthByLookType")
   	public ApiResponse<Object> isAuthByLookType(String archivesId) {
    	String username = SecurityUtils.getCurrentUsername();
   		// Access is decided from the logged-in username together with the archive id.
   		return ApiResponse.success(controlService.isAuthByLookAnnex(username, archivesId));
   	}
    
    @ApiOperation("根据电子原文id返回base64格式")
  	@GetMapping(value = "/getBase64ByFileId")
  	public Object getBase64ByFileId(String fileId) {
  		return ApiResponse.success(controlService.getBase64ByFileId(fileId));
  	}
    
    @ApiOperation("根据档案获得操作记录")
  	@GetMapping(value = "/getArchivesOperateLog")
  	public Object getArchivesOperateLog(String archivesId, Integer operateType, 
  			String startTime, String endTime, Pageable page) {
  		// The time range is passed through as raw strings; parsing and filtering are left to the
  		// service.
  		return ApiResponse.success(controlService.getArchivesOperateLog(archivesId, operateType, startTime, endTime, page));
  	}
}
