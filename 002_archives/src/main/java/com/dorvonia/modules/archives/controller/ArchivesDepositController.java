/*
 * REST endpoints for managing archive boxes: listing, duplicate checks, new box codes and
 * barcodes, editing, packing and unpacking, binding and unbinding tags, and Excel exports of the
 * box and tag logs. Most handlers pass their request parameters straight to ArchivesDepositService
 * and wrap the result in ApiResponse.success. Deletion and tag binding decide things in the
 * controller before calling the service. The two export handlers turn log rows into a string grid,
 * build an HSSF workbook with ExcelUtil and write it to the servlet response.
 */
package com.dorvonia.modules.archives.controller;

import cn.hutool.json.JSONObject;

import com.dorvonia.annotaion.rest.AnonymousGetMapping;
import com.dorvonia.annotation.Log;
import com.dorvonia.modules.archives.domain.ArchivesCase;
import com.dorvonia.modules.archives.domain.ArchivesCaseLog;
import com.dorvonia.modules.archives.domain.ArchivesTagLog;
import com.dorvonia.modules.archives.service.ArchivesDepositService;
import com.dorvonia.modules.archives.service.dto.ArchivesCaseCartoningDTO;
import com.dorvonia.modules.archives.service.dto.CaseDTO;
import com.dorvonia.utils.ApiResponse;
import com.dorvonia.utils.ExcelUtil;
import com.dorvonia.utils.enums.ResponseStatus;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.springframework.data.domain.Pageable;
import org.springframework.util.StringUtils;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

/**
 * 档案保管
 */
@RestController
@Api(tags = "档案保管")
@RequestMapping("/api/archivesDeposit")
public class ArchivesDepositController {
	
	/**
	 * Set once by the constructor at the end of the class and shared by every handler.
	 */
	private final ArchivesDepositService archivesDepositService;
	
	SimpleDateFormat sdf = new SimpleDateFormat("YYYYMMdd");
	
	@ApiOperation("档案盒列表")
	@GetMapping("/initCaseList")
	public ApiResponse<Object> initCaseList(Integer storageType, String tid, String caseName, String caseCode, String barcode, Pageable page){
		return ApiResponse.success(archivesDepositService.initCaseList(storageType, tid, caseName,caseCode,barcode, page));
	}
	
	@ApiOperation("档案盒名称是否重复")
	@GetMapping("/caseNameIsRepeat")
	public ApiResponse<Object> caseNameIsRepeat(String caseId,String caseName){
		return ApiResponse.success(archivesDepositService.caseNameIsRepeat(caseId,caseName));
	}
	
	@ApiOperation("档案盒条形码是否重复")
	@GetMapping("/barcodeIsRepeat")
	public ApiResponse<Object> barcodeIsRepeat(String caseId,String barcode){
		return ApiResponse.success(archivesDepositService.barcodeIsRepeat(caseId,barcode));
	}
	
	@ApiOperation("获取新盒号")
	@AnonymousGetMapping("/getNewCaseCode")
	public ApiResponse<Object> getNewCaseCode(){
		return ApiResponse.success(archivesDepositService.getNewCaseCode());
	}
	
	@ApiOperation("获取新条形码")
	@AnonymousGetMapping("/getNewBarcode")
	public ApiResponse<Object> getNewBarcode(){
		return ApiResponse.success(archivesDepositService.getNewBarcode());
	}
	
	@ApiOperation("档案盒编辑")
	@PostMapping("/editCase")
	@Log(value = "档案盒编辑", apiAddress = "/api/archivesDeposit/editCase")
	public ApiResponse<Object> edit(@Validated @RequestBody CaseDTO dto){
		return ApiResponse.success(archivesDepositService.editCase(dto));
	}
	
	@ApiOperation("查看盒内详情")
	@GetMapping("/findInCase")
	public ApiResponse<Object> findInCase(String caseId){
		return ApiResponse.success(archivesDepositService.findInCase(caseId));
	}
	
	@ApiOperation("查看盒内档案详情")
	@GetMapping("/findArchiveInCase")
	public ApiResponse<Object> findArchiveInCase(String caseId,String archivesId){
		// Uses the two-argument overload of findInCase, so the lookup is narrowed to one archive
		// inside the box.
		return ApiResponse.success(archivesDepositService.findInCase(caseId, archivesId));
	}
	
	@ApiOperation("查看卷内盒内详情")
	@GetMapping("/findAllInCase")
	public ApiResponse<Object> findAllInCase(String caseId){
		return ApiResponse.success(archivesDepositService.findAllInCase(caseId));
	}
	
	@ApiOperation("删除盒")
	@PostMapping("/del")
	@Log(value = "删除盒", apiAddress = "/api/case/del")
	public ApiResponse<Object> del(@Validated @RequestBody List<String> caseId){
		// Boxes are split into those that can be removed and those that must stay. An id with no
		// matching box is skipped and appears in neither list.
		List<ArchivesCase> doDel = new ArrayList<>();
		List<ArchivesCase> noDel = new ArrayList<>();
		for (String id : caseId) {
			ArchivesCase archivesCase = archivesDepositService.findCaseById(id);
			if(null != archivesCase) {
				// A box can be deleted only when it has no folder location (null or empty) and a
				// deposit count of zero. For example, a box with an empty location and 0 deposits
				// goes to doDel, while a box holding 3 deposits goes to noDel.
				if(StringUtils.isEmpty(archivesCase.getFolderLocation()) && archivesCase.getDepositNum()==0) {
					doDel.add(archivesCase);
				}else {
					noDel.add(archivesCase);
				}
			}
		}
		// The batch delete runs only when at least one box qualifies, so an all-blocked request
		// changes nothing.
		if(doDel.size()!=0) {
			archivesDepositService.batchDelCase(doDel);
		}
		// Both lists are returned so the caller can see which boxes were deleted and which were
		// refused.
		JSONObject json = new JSONObject();
		json.put("doDel", doDel);
		json.put("noDel", noDel);
		return ApiResponse.success(json);
	}
	
	@ApiOperation("装盒")
	@PostMapping("/cartoning")
	@Log(value = "装盒", apiAddress = "/api/archivesDeposit/cartoning")
	public ApiResponse<Object> cartoning(@Validated @RequestBody List<ArchivesCaseCartoningDTO> dtos) {
		return ApiResponse.success(archivesDepositService.cartoning(dtos));
	}
	
	@ApiOperation("拆盒")
	@PostMapping("/unpacking")
	@Log(value = "拆盒", apiAddress = "/api/archivesDeposit/unpacking")
	public ApiResponse<Object> unpacking(@Validated @RequestBody List<String> caseId) {
		// Every call passes true as the second argument to the service.
		return ApiResponse.success(archivesDepositService.unpacking(caseId, true));
	}
	
	@ApiOperation("档案盒装盒列表")
	@GetMapping("/initCartoningList")
	public ApiResponse<Object> initCartoningList(String tid, String caseName, String caseCode, String barcode,Integer caseType,String caseFonds,String categoryId,Integer collectFormal, Pageable page){
		return ApiResponse.success(archivesDepositService.initCartoningList(tid, caseName,caseCode,barcode,caseType,caseFonds,categoryId,collectFormal, page));
	}
	
	@ApiOperation("档案盒记录")
	@GetMapping("/initCaseLog")
	public ApiResponse<Object> initCaseLog(Integer operationType, String caseName, String tid, String barcode, String caseCode, String startTime,String endTime, Pageable page){
		return ApiResponse.success(archivesDepositService.initCaseLog(operationType, caseName, tid, barcode, caseCode, startTime,endTime, page));
	}
	
	@ApiOperation("导出盒日志记录")
	@AnonymousGetMapping("/exportCaseLogList")
	@ResponseBody
	public void exportCaseLogList(HttpServletResponse response, @RequestParam("logIds")List<Integer> logIds) {
		// The same pattern formats each row's operation time and the timestamp in the download
		// file name.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		List<ArchivesCaseLog> logs = archivesDepositService.initCaseLogList(logIds);
		String[] Etitle = { "序号", "类型", "盒号", "盒名称", "TID","条形码","操作人", "操作时间"};
		// One row per returned log, in the order the service gives them; if there are no logs, the
		// grid has zero rows.
		String[][] content = new String[logs.size()][];
		for (int i = 0; i < logs.size(); i++) {
			content[i] = new String[Etitle.length];
			ArchivesCaseLog log = logs.get(i);
			// The serial number column starts at 1, not at the list index 0.
			content[i][0] = (i + 1) + "";
			// Operation type 1 is labelled as packing; any other value is labelled as unpacking.
			content[i][1] = log.getOperationType()==1?"装盒":"拆盒";
			content[i][2] = log.getCaseCode();
			content[i][3] = log.getCaseName();
			content[i][4] = log.getTid();
			content[i][5] = log.getBarcode();
			content[i][6] = log.getCreateBy();
			// The stored creation time is rebuilt as a java.util.Date from its epoch milliseconds
			// before formatting.
			content[i][7] = format.format(new Date(log.getCreateTime().getTime()));
		}
		HSSFWorkbook wb = ExcelUtil.getHSSFWorkbook("sheet", Etitle, content, null);
		try {
			// The file name is the fixed title followed by the current time in the pattern above.
			ExcelUtil.setResponseHeader(response, "档案盒记录"+format.format(new Date()));
			OutputStream os = response.getOutputStream();
			wb.write(os);
			os.flush();
			os.close();
		} catch (Exception e) {
			// Failures are only printed, so the client may get a partial or empty body and no
			// error status.
			e.printStackTrace();
		}
	}
	
	@ApiOperation("绑定标签")
	@PostMapping("/bingdingLabel")
	@Log(value = "绑定标签", apiAddress = "/api/archivesDeposit/bingdingLabel")
	public ApiResponse<Object> bingdingLabel(@Validated @RequestBody CaseDTO dto) {
		// The returned tag type tells whether the TID is already bound; zero is treated as not
		// bound.
		Integer tagType = archivesDepositService.findIsBingdingLabel(dto.getTid());
		// A missing coverLabel flag counts as false, so by default an existing binding is kept.
		boolean coverLabel = null == dto.getCoverLabel() ? false : dto.getCoverLabel();
		// If the TID is already bound (non-zero type) and overwriting was not requested, the
		// handler returns the LABEL_BOUND message inside a success response and never calls
		// addTag. For example, tagType 2 with coverLabel null stops here, while tagType 2 with
		// coverLabel true goes on to rebind.
		if((0 != tagType) && !coverLabel) {
			return ApiResponse.success(ResponseStatus.LABEL_BOUND.getMessage());
		}
		// The current tag type is passed on, so addTag can tell a new binding from an overwrite.
		return ApiResponse.success(archivesDepositService.addTag(dto.getId(), dto.getTid(), dto.getLabelType(), tagType));
	}
	
	@ApiOperation("解绑标签")
	@PostMapping("/unbindTag")
	@Log(value = "解绑标签", apiAddress = "/api/archivesDeposit/unbindTag")
	public ApiResponse<Object> unbindTag(@Validated @RequestBody List<CaseDTO> dtos) {
		return ApiResponse.success(archivesDepositService.unbindTag(dtos));
	}
	
	@ApiOperation("标签列表")
	@GetMapping("/initTagList")
	public ApiResponse<Object> initTagList(String tid,String query,Integer isType, Pageable page){
		return ApiResponse.success(archivesDepositService.initTagList(tid, query,isType, page));
	}
	
	@ApiOperation("标签使用列表")
	@GetMapping("/initTagLogList")
	public ApiResponse<Object> initTagLogList(String tid,String title,Integer operType,Integer bindingType, Pageable page){
		return ApiResponse.success(archivesDepositService.initTagLogList(tid,title,operType,bindingType, page));
	}
	
	@ApiOperation("根据tid更改报警信息")
	@PostMapping("/updateEasByTid")
	@Log(value = "根据tid更改报警信息", apiAddress = "/api/archivesDeposit/updateEasByTid")
	public ApiResponse<Object> updateEasByTid(@Validated @RequestBody List<CaseDTO> dtos) {
		return ApiResponse.success(archivesDepositService.updateEasByTid(dtos));
	}
	
	@ApiOperation("导出标签使用信息")
	@AnonymousGetMapping("/exportTagLogList")
	@ResponseBody
	public void exportTagLogList(HttpServletResponse response,String tid,String title,Integer operType,Integer bindingType) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Uses the same filters as the paged tag log list, but fetches every matching row.
		List<ArchivesTagLog> tagLogs = archivesDepositService.initTagLogListAll(tid,title,operType,bindingType);
		String[] Etitle = { "序号", "类型", "TID", "绑定对象", "标签名称", "操作时间"};
		String[][] content = new String[tagLogs.size()][];
		for (int i = 0; i < tagLogs.size(); i++) {
			content[i] = new String[Etitle.length];
			ArchivesTagLog log = tagLogs.get(i);
			content[i][0] = (i + 1) + "";
			// Operation type 1 is shown as binding; every other value is shown as unbinding.
			content[i][1] = log.getOperType()==1?"绑定":"解绑";
			content[i][2] = log.getTid();
			// Binding type 1 means an archive and 2 means a box; any other value falls through to
			// the 层位 label.
			content[i][3] = log.getBindingType()==1?"档案":log.getBindingType()==2?"档案盒":"层位";
			content[i][4] = log.getTitle();
			content[i][5] = format.format(new Date(log.getCreateTime().getTime()));
		}
		HSSFWorkbook wb = ExcelUtil.getHSSFWorkbook("sheet", Etitle, content, null);
		try {
			ExcelUtil.setResponseHeader(response, "标签使用记录"+format.format(new Date()));
			OutputStream os = response.getOutputStream();
			wb.write(os);
			os.flush();
			os.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Constructor injection fills the final service field, so the controller cannot exist without
	 * the service.
	 */
	public ArchivesDepositController(ArchivesDepositService archivesDepositService) {
		this.archivesDepositService = archivesDepositService;
	}
}
