/*
 * Serves the archive collection library's REST endpoints under /api/collect. Most handlers pass
 * their parameters straight to CollectService or FourPerformCheckServce and wrap the result in
 * ApiResponse. The file handlers store uploads under prefixPath, in a folder chain built from the
 * category's ancestor ids, with UUID file names, then hand the stored path and metadata to the
 * service. catalogUpload, batchMount and externalReception share one zip extraction loop: it
 * strips each entry's top folder, keeps the output inside a working folder, writes through
 * catalogUploadWriteFile and passes the extracted paths on. The Excel exports build a workbook
 * with ExcelUtil and write it to the response, and AI-assisted entry posts JSON to the analysis
 * service at pythonURL on port 5051.
 */
package com.dorvonia.modules.archives.controller;

import cn.hutool.json.JSONArray;
import cn.hutool.json.JSONObject;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.dorvonia.annotaion.rest.AnonymousGetMapping;
import com.dorvonia.annotaion.rest.AnonymousPostMapping;
import com.dorvonia.modules.archives.domain.ExternalReception;
import com.dorvonia.modules.archives.domain.FourTestsReportDetails;
import com.dorvonia.modules.archives.domain.MountFile;
import com.dorvonia.modules.archives.domain.vo.FileChunkCheckResponse;
import com.dorvonia.modules.archives.domain.vo.FileChunkRequest;
import com.dorvonia.modules.archives.service.CollectService;
import com.dorvonia.modules.archives.service.FourPerformCheckServce;
import com.dorvonia.modules.archives.service.dto.ArchivesAdjustDTO;
import com.dorvonia.modules.archives.service.dto.ArchivesFileDTO;
import com.dorvonia.modules.archives.service.dto.ArchivesMoveDTO;
import com.dorvonia.modules.archives.service.dto.BatchUpdateDTO;
import com.dorvonia.modules.archives.service.dto.BecomeDocumentDTO;
import com.dorvonia.modules.archives.service.dto.DelArchivesFileDTO;
import com.dorvonia.modules.archives.service.dto.FourCheckDTO;
import com.dorvonia.modules.archives.service.dto.InsertArchivesDTO;
import com.dorvonia.modules.archives.service.dto.MarkDTO;
import com.dorvonia.modules.archives.service.dto.SingleDTO;
import com.dorvonia.modules.archives.service.dto.TransferConfirmDTO;
import com.dorvonia.utils.ApiResponse;
import com.dorvonia.utils.ExcelUtil;
import com.dorvonia.utils.SecurityUtils;
import com.dorvonia.utils.StringUtils;
import com.dorvonia.utils.enums.ResponseStatus;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import lombok.SneakyThrows;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Scanner;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.imageio.ImageIO;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.PictureData;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.util.IOUtils;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.domain.Pageable;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

/**
 *
 * 档案管理-收集库管理
 *
 */
@RestController
@Api(tags = "收集库管理")
@RequestMapping("/api/collect")
public class CollectController {

	/**
	 * Root folder on disk for every stored file. Relative paths are appended to it by plain string
	 * concatenation, so the path fragment returned to clients is what later calls must append
	 * again.
	 */
	@Value("${file.windows.path}")
	private String prefixPath;
	/**
	 * Base address of the analysis service. Both AI calls append ":5051/..." to it, so it must
	 * hold only a scheme and host, with no port or trailing path.
	 */
	@Value("${python.url}")
	private String pythonURL;

    /**
     * Used only by uploadAssistEnterFiles, for its native dictionary query.
     */
    @PersistenceContext
    EntityManager entityManager;

	/**
	 * Set once by the constructor. Nearly every endpoint delegates to this service.
	 */
	private final CollectService collectService;
	/**
	 * Runs four-property checks (四性检测) for fourCheck, the report endpoints and becomeDocument.
	 */
	private final FourPerformCheckServce fourPerformCheckServce;

	/**
	 * Returns the list-column definition for the given category and level, unchanged from the
	 * service.
	 */
	@ApiOperation("根据门类父id获取列表列")
	@AnonymousGetMapping(value = "/initCategoryViewTable")
	public ApiResponse<Object> initCategoryViewTable(String categoryId, Integer categoryLevel) {
		return ApiResponse.success(collectService.initCategoryViewTable(categoryId,categoryLevel));
	}

	/**
	 * Paged list of archives for a category, passing every filter string to the service untouched.
	 * Only collectFormal is rewritten before the call.
	 */
	@ApiOperation("根据门类父id获取列表")
	@AnonymousGetMapping(value = "/initCategoryView")
	public ApiResponse<Object> initCategoryView(String categoryId, Integer categoryLevel, String search,
										   String retention, String security_class, String doc_type,
										   String medium_type, String archive_year,
										   String fonds_no, String project_class,
										   String archive_ctg_no, String parentId,
										   boolean ignore, Integer collectFormal,
										   boolean isdel, Pageable page) {
		// Only the presence of collectFormal matters here. An omitted value becomes 1 (收集), and
		// any supplied value, even 1, becomes 2 (正式归档).
		collectFormal = collectFormal == null ? 1 : 2;//1:收集，2:正式归档
		return ApiResponse.success(collectService.initCategoryView(categoryId, categoryLevel,search,retention,
				security_class, doc_type, medium_type, archive_year,
				fonds_no, project_class, archive_ctg_no, parentId, ignore, collectFormal, isdel, page));
	}

	/**
	 * Pages the electronic originals attached to one archive.
	 */
	@ApiOperation("根据门类父id获取电子原文列表")
	@AnonymousGetMapping(value = "/initFileCategoryView")
	public ApiResponse<Object> initFileCategoryView(String categoryId, String archivesId, Pageable page) {
		return ApiResponse.success(collectService.initFileCategoryView(categoryId, archivesId, page));
	}

	/**
	 * Same inputs as initFileCategoryView, but the service returns the marked/annotation variant
	 * of the file list.
	 */
	@ApiOperation("根据门类父id获取电子原文列表")
	@AnonymousGetMapping(value = "/initFileMarkCategoryView")
	public ApiResponse<Object> initFileMarkCategoryView(String categoryId, String archivesId,  Pageable page) {
		return ApiResponse.success(collectService.initFileMarkCategoryView(categoryId, archivesId, page));
	}
	
	/**
	 * Returns whatever the service computes as the highest item number inside the given volume.
	 */
	@ApiOperation("通过案卷id获取最大件号")
	@GetMapping(value = "/getMaxItemNoByParentId")
	public ApiResponse<Object> getMaxItemNoByParentId(String archivesId){
		return ApiResponse.success(collectService.getMaxItemNoByParentId(archivesId));
	}
	
	/**
	 * Metadata for one archive, keyed by category, level and archive id.
	 */
	@ApiOperation("收集库元数据")
	@GetMapping(value = "/archivesMetadata")
	public ApiResponse<Object> archivesMetadata(String categoryId, Integer categoryLevel, String archivesId) {
		return ApiResponse.success(collectService.archivesMetadata(categoryId,categoryLevel,archivesId));
	}

    /**
     * Adds one file record from a JSON body. uploadFiles uses the service overload that takes a
     * category id and a JSONObject instead.
     */
    @ApiOperation("添加电子原文")
    @PostMapping("/addArchivesFile")
    public ApiResponse<Object> addArchivesFile(@Validated @RequestBody ArchivesFileDTO dto) {
        collectService.addArchivesFile(dto);
        return ApiResponse.success(ResponseStatus.SUCCESS);
    }

	/**
	 * Accepts a list so that several originals are removed in one request.
	 */
	@ApiOperation("删除电子原文")
	@PostMapping("/deleteArchivesFile")
	public ApiResponse<Object> deleteArchivesFile(@Validated @RequestBody List<DelArchivesFileDTO> dtos) {
		collectService.deleteArchivesFile(dtos);
		return ApiResponse.success(ResponseStatus.SUCCESS);
	}

    /**
     * Mapped with AnonymousPostMapping, unlike its neighbouring write endpoints, and records the
     * parse status carried in the DTO.
     */
    @ApiOperation("更改电子原文解析状态")
    @AnonymousPostMapping("/isAnalysisOk")
    public ApiResponse<Object> isAnalysisOk(@Validated @RequestBody ArchivesFileDTO dto) {
        collectService.isAnalysisOk(dto);
        return ApiResponse.success(ResponseStatus.SUCCESS);
    }
    
    /**
     * SneakyThrows lets transferTo's checked IOException escape unchecked. For an ancestor chain
     * "a,b,c" and the file "scan.pdf", the file lands at prefixPath + "category/a/b/c/<uuid>.pdf"
     * and "/category/a/b/c/<uuid>.pdf" is returned.
     */
    @SneakyThrows
    @ApiOperation("上传档案附件")
	@PostMapping(value = "/uploadFile", consumes = "multipart/*", headers = "content-type=multipart/form-data")
	public ApiResponse<Object> uploadFile(@ApiParam(value = "文件流",required = true, allowMultiple = true) @RequestParam("file") MultipartFile file, @ApiParam(value="门类id，必填") @RequestParam(required = false) @Validated String categoryId){
		// The service returns the category's ancestor ids as one comma-separated string, and each
		// id becomes one folder level in that order.
		String categoryIdAs = collectService.getcategoryAllParentsId(categoryId);
		String[] categoryIds = categoryIdAs.split(",");
		String path = "category/";
		String analysisPath = "file_analysis/";
		for (int i = 0; i < categoryIds.length; i++) {
			path = path + categoryIds[i] + "/";
		}
		String originalFilename = file.getOriginalFilename();
		// The original name must contain a dot. The extension keeps the dot and its case, so
		// "scan.PDF" yields ".PDF".
		String fileType = originalFilename.substring(originalFilename.lastIndexOf("."),originalFilename.length());
		// A random UUID name keeps two uploads with the same original name from overwriting each
		// other.
		String newFileName = ""+UUID.randomUUID();
		path =path.trim() + newFileName.trim() + fileType;
		File dest = new File(prefixPath+path);
		// mkdirs creates the whole category folder chain on the first upload into a new category.
		if (!dest.getParentFile().exists()) {
			dest.getParentFile().mkdirs();
		}
		file.transferTo(dest);

		// The leading slash is added so the returned value has the same "/category/..." form that
		// uploadFiles stores.
		return ApiResponse.success("/" + path);
	}

	/**
	 * Stores several files and creates one record per file. files[i] is paired with element i of
	 * the JSON array fileJsonString by position, so the array needs at least as many objects as
	 * there are files.
	 */
	@SneakyThrows
	@ApiOperation("上传档案附件2")
	@PostMapping(value = "/uploadFiles", consumes = "multipart/*", headers = "content-type=multipart/form-data")
	@ResponseBody
	public ApiResponse<Object> uploadFiles(@ApiParam(value = "文件流",required = true, allowMultiple = true) @RequestParam("files") MultipartFile[] files
			,@ApiParam(value="门类id，必填") @RequestParam(required = false) @Validated String categoryId
			, @ApiParam(value="档案id，必填") @RequestParam(required = false) @Validated String archivesId
			, @ApiParam(value="预归档电子原文json，必填") @RequestParam(required = false) @Validated String fileJsonString){
		String categoryIdAs = collectService.getcategoryAllParentsId(categoryId);
		String[] categoryIds = categoryIdAs.split(",");
		// Here the path starts with a slash, so the file_path written into each record reads
		// "/category/<ids>/<uuid>.<ext>".
		String path = "/category/";
		for (int i = 0; i < categoryIds.length; i++) {
			path = path + categoryIds[i] + "/";
		}
		List<String> nextPathList = new ArrayList<>();
		JSONArray jsons = new JSONArray(fileJsonString);
		// Per-file counters. One failing file does not stop the loop; it only raises errorNum.
		Integer okNum = 0;
		Integer errorNum = 0;
		int length = files.length;
		for (int i = 0; i < length; i++) {
			MultipartFile file = files[i];
			String originalFilename = file.getOriginalFilename();
			String fileType = originalFilename.substring(originalFilename.lastIndexOf("."),originalFilename.length());
			String newPath =path.trim() + UUID.randomUUID() + fileType;
			File dest = new File(prefixPath + newPath);
			if (!dest.getParentFile().exists()) {
				dest.getParentFile().mkdirs();
			}
			// Any exception inside this block counts the file as failed: the disk write, a missing
			// or non-object JSON element, or the service call.
			try {
				file.transferTo(dest);
				JSONObject json = (JSONObject) jsons.get(i);
				// The JSON element is enriched with the stored path, the owning archive and the
				// file's on-disk modification time in epoch milliseconds before the record is
				// saved.
				json.put("file_path", newPath);
				json.put("archive_id", archivesId);
				json.put("last_modified", dest.lastModified());
				collectService.addArchivesFile(categoryId, json);
				okNum = okNum + 1;
				nextPathList.add(newPath);
			} catch (Exception e) {
				errorNum = errorNum + 1;
			}
		}
		// With three files of which one fails, the reply is "成功2条；失败1条". The reply reports success
		// even when every file failed.
		return ApiResponse.success("成功" + okNum + "条；失败" + errorNum + "条");
	}
	
	/**
	 * The service builds the ApiResponse itself, so it alone decides between success and error.
	 */
	@ApiOperation("添加项目/卷内/文件")
    @PostMapping("/addArchives")
	public ApiResponse<Object> addArchives(@Validated @RequestBody SingleDTO dto) {
		return collectService.addArchives(dto);
	}
	
	/**
	 * Returns the detail record for id within the given category and level.
	 */
	@ApiOperation("根据id获取详细信息")
	@AnonymousGetMapping("/getDetailsById")
	public ApiResponse<Object> getDetailsById(String categoryId, Integer categoryLevel, String id){
		return ApiResponse.success(collectService.getDetailsById(categoryId,categoryLevel,id));
	}
	
	/**
	 * As with addArchives, the service's ApiResponse is returned as-is.
	 */
	@ApiOperation("编辑项目/卷内/文件")
    @PostMapping("/editArchives")
	public ApiResponse<Object> editArchives(@Validated @RequestBody SingleDTO dto) {
		 return collectService.editArchives(dto);
	}
	
	/**
	 * Takes items out of their volume; the DTO fields used are decided by the service.
	 */
	@ApiOperation("移出卷内")
    @PostMapping("/removeArchivesSingle")
	public ApiResponse<Object> removeArchivesSingle(@Validated @RequestBody SingleDTO dto){
		return ApiResponse.success(collectService.removeArchivesSingle(dto));
	}
	
	/**
	 * Soft deletion. The deleting user is always taken from the security context, overwriting any
	 * delMan sent in the body.
	 */
	@ApiOperation("删除档案")
    @PostMapping("/delArchives")
	public ApiResponse<Object> delArchives(@Validated @RequestBody SingleDTO dto){
		dto.setDelMan(SecurityUtils.getCurrentUsername());
	    return collectService.delArchives(dto);
	}
	
	/**
	 * Reverses delArchives for the records named in the DTO.
	 */
	@ApiOperation("恢复档案")
	@PostMapping("/restoreArchives")
	public ApiResponse<Object> restoreArchives(@Validated @RequestBody SingleDTO dto){
		return ApiResponse.success(collectService.restoreArchives(dto));
	}
	
	/**
	 * Duplicate check on the archive number that skips deleted records, whereas
	 * isRepeatAllByArchivesNo below includes them.
	 */
	@ApiOperation("根据档号判断是否重复(除去删除)")
	@AnonymousGetMapping("/isRepeatByArchivesNo")
	public ApiResponse<Object> isRepeatByArchivesNo(String archivesId, String archivesNo){
		return ApiResponse.success(collectService.isRepeatByArchivesNo(archivesId,archivesNo));
	}
	
	@ApiOperation("根据档号判断是否重复")
	@AnonymousGetMapping("/isRepeatAllByArchivesNo")
	public ApiResponse<Object> isRepeatAllByArchivesNo(String archivesId, String archivesNo){
		return ApiResponse.success(collectService.isRepeatAllByArchivesNo(archivesId,archivesNo));
	}
	
	/**
	 * Permanent removal, as opposed to the recoverable delArchives.
	 */
	@ApiOperation("彻底删除档案")
	@PostMapping("/completeDelArchives")
	public ApiResponse<Object> completeDelArchives(@Validated @RequestBody SingleDTO dto){
		return ApiResponse.success(collectService.completeDelArchives(dto));
	}

	/**
	 * Produces an empty import template. The child category at categoryLevel under categoryId
	 * supplies the column headers from its input fields, and the empty key array and empty data
	 * list leave the sheet with headers only.
	 */
	@ApiOperation("批量导入-导出模板")
	@AnonymousGetMapping("/exportTemplate")
	@ResponseBody
	public void exportTemplate(HttpServletResponse response, @RequestParam("categoryId")String categoryId, @RequestParam("categoryLevel")Integer categoryLevel, @RequestParam("categoryName")String categoryName){
		response.setContentType("text/html;charset=UTF-8");
		response.setCharacterEncoding("UTF-8");
		Map<String, Object> category = collectService.findCategoryByPidAndLevel(categoryId,categoryLevel);
		// The template's columns are the input fields of the resolved child category, not of
		// categoryId itself.
		List<String> titles = collectService.getCategoryInput(""+category.get("id"));
		XSSFWorkbook wb = ExcelUtil.createUnifyExcel(categoryName
				, new String[] {}
				, titles.toArray(new String[titles.size()])
				, new ArrayList<>());
		// Write errors are only printed, so a client may receive a partial or empty body with no
		// error status.
		try {
			ExcelUtil.setResponseHeader(response, categoryName);
			OutputStream os = response.getOutputStream();
			wb.write(os);
			os.flush();
			os.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Imports rows from the first sheet of the first uploaded workbook into the given category and
	 * level. parentsId, importType and replicated are passed through for the service to interpret.
	 */
	@ApiOperation("批量导入-导入")
	@PostMapping("/batchImport")
	@ResponseBody
	public ApiResponse<Object> batchImport(HttpServletResponse response, HttpServletRequest request,
									   @RequestParam("file") MultipartFile[] importPreviewfile,
									   @RequestParam("categoryId")String categoryId,
									   @RequestParam("categoryLevel")Integer categoryLevel,
									   @RequestParam("parentsId")String parentsId,
									   @RequestParam("importType")Integer importType,
									   @RequestParam("replicated")String replicated) {
		String result = "";
		InputStream inputStream = null;
		Workbook workbook = null;
		try {
			response.setContentType("text/json;charset=UTF-8");
			response.setCharacterEncoding("utf-8");
			request.setCharacterEncoding("utf-8");
			MultipartFile file = null;
			// Only the first file is used. An empty array, or an empty first file, ends with the
			// "upload an Excel file" error.
			if(importPreviewfile.length!=0) {
				file = importPreviewfile[0];
			}
			if (file == null || file.isEmpty()) {
				return ApiResponse.error(500, "请上传excel文件！");
			}
			inputStream = file.getInputStream();
			String fileName = file.getOriginalFilename();
			// The extension match is exact and case-sensitive, so ".xls" selects HSSFWorkbook,
			// ".xlsx" selects XSSFWorkbook, and ".XLSX" or ".csv" are rejected.
			String fileType = fileName.substring(fileName.lastIndexOf("."));
			Map<String, PictureData> maplist = null;
			// 根据不同版本创建不同的Workbook
			Sheet sheet = null;
			if (".xls".equals(fileType)) {
				workbook = new HSSFWorkbook(inputStream);
				sheet = workbook.getSheetAt(0);
			} else if (".xlsx".equals(fileType)) {
				workbook = new XSSFWorkbook(inputStream);
				sheet = workbook.getSheetAt(0);
			} else {
				return ApiResponse.error(500, "请上传excel文件！");
			}

			if (null == workbook) {
				return ApiResponse.error(500, "创建Excel工作薄为空！");
			}
			// The service reports its outcome as text. It must contain "成功" on success for the
			// check below to answer with success.
			result = collectService.batchImport(categoryId, categoryLevel, importType, replicated, sheet, parentsId);
		} catch (Exception e) {
			// An exception becomes a message starting with "导入失败：", which lacks "成功", so the
			// caller gets error 500 carrying that message.
			e.printStackTrace();
			result = "导入失败：" + e.getMessage();
		} finally {
			// The finally block also runs on the early returns above, so the workbook and stream
			// are closed on every path; closeQuietly accepts null for either.
			IOUtils.closeQuietly(workbook);
			IOUtils.closeQuietly(inputStream);
		}
		return result.contains("成功")?ApiResponse.success(result):ApiResponse.error(500, result);
	}

	/**
	 * Applies the DTO's field changes across the selected archives in one call.
	 */
	@ApiOperation("批量修改")
	@PostMapping("/batchUpdate")
	public ApiResponse<Object> batchUpdate(@Validated @RequestBody BatchUpdateDTO dto) {
		return ApiResponse.success(collectService.batchUpdate(dto));
	}

	/**
	 * 预调整 step for an archive adjustment. The same DTO type is then sent to archivesAdjust.
	 */
	@ApiOperation("档案预调整")
	@PostMapping("/doArchivesAdjust")
	public ApiResponse<Object> doArchivesAdjust(@Validated @RequestBody ArchivesAdjustDTO dto) {
		return ApiResponse.success(collectService.doArchivesAdjust(dto));
	}

	@ApiOperation("档案调整")
	@PostMapping("/archivesAdjust")
	public ApiResponse<Object> archivesAdjust(@Validated @RequestBody ArchivesAdjustDTO dto) {
		return ApiResponse.success(collectService.archivesAdjust(dto));
	}

	/**
	 * Renumbers archive numbers (档号). An updateType of 1 renumbers the selected archives using the
	 * category at the given level; any other value renumbers their children, using the category
	 * one level deeper and the child ids that the service finds under the selected parents.
	 */
	@ApiOperation("档号更新")
	@PostMapping("/updateArchivesNo")
	public ApiResponse<Object> updateArchivesNo(@Validated @RequestBody ArchivesAdjustDTO dto) {
		List<String> archivesIds = new ArrayList<>();
		if(dto.getUpdateType()==1) {
			Map<String, Object> category = collectService.findCategoryByPidAndLevel(dto.getCategoryId(), dto.getCategoryLevel());
			archivesIds = dto.getArchivesIds();
			return ApiResponse.success(collectService.archivesNoUpdate(category, archivesIds));
		}
		else {
			// For example, selecting volumes at level 2 with updateType 2 resolves the level-3
			// category and renumbers the items inside those volumes.
			Map<String, Object> category = collectService.findCategoryByPidAndLevel(dto.getCategoryId(), dto.getCategoryLevel()+1);
			archivesIds = collectService.findSonArchivesListByPids(dto.getArchivesIds());
			return ApiResponse.success(collectService.archivesNoUpdate(category, archivesIds));
		}
	}

	/**
	 * Breaks up the selected volumes (拆卷) within the category.
	 */
	@ApiOperation("拆卷")
	@PostMapping("/disbandArchives")
	public ApiResponse<Object> disbandArchives(@Validated @RequestBody ArchivesAdjustDTO dto) {
		collectService.disbandArchives(dto.getCategoryId(),dto.getArchivesIds());
		return ApiResponse.success(ResponseStatus.SUCCESS);
	}

	/**
	 * Merges volumes (合卷). The service receives both the selected ids and the single target id
	 * taken from the DTO.
	 */
	@ApiOperation("合卷")
	@PostMapping("/mergeArchives")
	public ApiResponse<Object> mergeArchives(@Validated @RequestBody ArchivesAdjustDTO dto) {
		collectService.mergeArchives(dto.getCategoryId(),dto.getArchivesIds(),dto.getArchivesId());
		return ApiResponse.success(ResponseStatus.SUCCESS);
	}

	/**
	 * Inserts the given archives under parentsId in the category.
	 */
	@ApiOperation("插件")
	@PostMapping("/insertSingle")
	public ApiResponse<Object> insertSingle(@Validated @RequestBody InsertArchivesDTO dto) {
		collectService.insertSingle(dto.getCategoryId(),dto.getParentsId(),dto.getArchivesIds());
		return ApiResponse.success(ResponseStatus.SUCCESS);
	}

	/**
	 * The whole DTO goes to moveSingle, which applies the move.
	 */
	@ApiOperation("移动")
	@PostMapping("/move")
	public ApiResponse<Object> move(@Validated @RequestBody ArchivesMoveDTO dto) {
		collectService.moveSingle(dto);
		return ApiResponse.success(ResponseStatus.SUCCESS);
	}

	/**
	 * archivesIds is a comma-separated string, e.g. "a,b" becomes ["a","b"]. Arrays.asList gives a
	 * fixed-size list, so the service cannot add to or remove from it.
	 */
	@ApiOperation("获取打印数据")
	@GetMapping("/getPrintData")
	public ApiResponse<Object> getPrintData(String categoryId, Integer categoryLevel, String archivesIds, String templateId) {
		List<String> ids = Arrays.asList(archivesIds.split(","));
		return ApiResponse.success(collectService.getPrintData(categoryId, categoryLevel,ids,templateId));
	}

	@ApiOperation("退回预归档库")
	@PostMapping("/returnReDocument")
	public ApiResponse<Object> returnReDocument(@Validated @RequestBody SingleDTO dto) {
		return ApiResponse.success(collectService.returnReDocument(dto));
	}
	/**
	 * Exports the selected archives to Excel. The sheet is named after the category's cn_name, the
	 * headers are the child category's input fields, and the rows come from findDate for the given
	 * ids.
	 */
	@ApiOperation("导出选中数据")
	@GetMapping("/exportDate")
	public void exportDate(HttpServletResponse response, @RequestParam("categoryId")String categoryId,
							   @RequestParam("categoryLevel")Integer categoryLevel,
							   @RequestParam("archivesIds") List<String>  archivesIds){
		Map<String, Object> init = collectService.findCategoryById(categoryId);
		Map<String, Object> category = collectService.findCategoryByPidAndLevel(categoryId,categoryLevel);
		List<String> titles = collectService.getCategoryInput(""+category.get("id"));
		// "序号" is inserted at the front, so titles always holds one entry more than mark, which
		// lists only the data keys.
		titles.add(0,"序号");
		List<String> mark = collectService.getCategoryInputMark(""+category.get("id"));
		XSSFWorkbook wb = ExcelUtil.createUnifyExcel(""+init.get("cn_name")
				, mark.toArray(String[]::new )
				, titles.toArray(new String[titles.size()])
				, collectService.findDate(category,mark,archivesIds));
		try {
			ExcelUtil.setResponseHeader(response, ""+init.get("cn_name"));
			OutputStream os = response.getOutputStream();
			wb.write(os);
			os.flush();
			os.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Has the service build a zip of the selected archives' files and streams it back as an
	 * attachment. If the zip file is missing, the headers are still sent, with an empty body.
	 */
	@ApiOperation("电子文件-目录下载")
	@AnonymousGetMapping("/catalogDownload")
	public void catalogDownload(HttpServletResponse response, @RequestParam("categoryId")String categoryId, @RequestParam("categoryLevel")Integer categoryLevel,
								   @RequestParam("archivesIds") List<String> archivesIds) {
		String path = prefixPath + "/档案门类/";
		String initPath = path;
		Map<String, Object> category = collectService.findCategoryById(categoryId);
		// The working folder is named "<cn_name>_<id>", the same "name_categoryId" pattern that
		// catalogUpload parses back out of uploaded folder names.
		path = path + "/" + category.get("cn_name") + "_"+category.get("id");
		String zipName = collectService.catalogDownload(categoryId,categoryLevel,initPath,path, archivesIds);
		// The download name is the part after the last '/', so the service must return a path
		// using forward slashes for this to strip the folders.
		String showName = zipName.substring(zipName.lastIndexOf("/")+1, zipName.length());
		response.setContentType("application/octet-stream");
		response.setHeader("Content-Disposition",
				"attachment;fileName=\"" + showName + "\"");
		// Lets a page from any origin read the download.
		response.setHeader("Access-Control-Allow-Origin", "*");
		try {
			File downloadFile = new File(zipName);
			if (downloadFile.exists()) {
				try (FileInputStream myStream = new FileInputStream(zipName)) {
					IOUtils.copy(myStream, response.getOutputStream());
				}
			}
			response.flushBuffer();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Takes a zip already stored under prefixPath and attaches every file in it to archives. The
	 * category is read from the folder names, and each batch is logged as a MountFile record of
	 * type 3. Each extracted file is removed after it is processed, and the whole per-user working
	 * folder is removed at the end.
	 */
	@ApiOperation("电子文件-目录上传")
	@PostMapping(value = "/catalogUpload", consumes = "multipart/*", headers = "content-type=multipart/form-data")
	public ApiResponse<Object> catalogUpload(String upfilePath, Integer fondsId){
		// Maps each failing archive name to the file names that failed under it.
		Map<String, List<String>> failMap = new HashMap<>();
		File file = new File(prefixPath+upfilePath);
		String username = SecurityUtils.getCurrentUsername();
		// Per-user extraction folder. java.io.File collapses the doubled separators when it builds
		// paths.
		String descDir = prefixPath + "//"+username+"//";
		int ok = 0;
		List<String> failArchives = new ArrayList<>();
		MountFile mountFile = new MountFile();
		mountFile.setMountType(3);//电子文件挂接
		mountFile.setFondsId(fondsId);
		// The MountFile row is saved before extraction so that its id can be passed with every
		// file. It is saved again with the counts once the loop finishes.
		mountFile = collectService.editMountFile(mountFile);
		try {
			// upfilePath is relative to prefixPath. If its canonical form leaves prefixPath (for
			// example through "../" segments), the request is refused before the zip is opened.
			if (!isInsideFolder(prefixPath, file.getPath())) {
				return ApiResponse.error(500, "文件路径不正确");
			}
			try (InputStream input = new FileInputStream(file);
				ZipInputStream zipInputStream = new ZipInputStream(input, Charset.forName("GBK"))) {//防止中文乱码
			ZipEntry zipEntry;
			while ((zipEntry= zipInputStream.getNextEntry()) != null){
				String zipEntryNameStr = zipEntry.getName();
				String zipEntryName = zipEntryNameStr;
				//只要/后的路径
				if(zipEntryNameStr.contains("/")) {
					String topDir = zipEntryNameStr.substring(0,zipEntryNameStr.indexOf("/"));
					zipEntryName = zipEntryNameStr.substring(topDir.length()+1);
				}
				// Replaces each pair of backslashes with '/', so the lastIndexOf('/') below finds
				// the parent folder.
				String outPath = (descDir+zipEntryName).replace("\\\\","/");
				// Entries whose resolved path would fall outside the user folder are skipped
				// rather than written.
				if (!isInsideFolder(descDir, outPath)) {
					continue;
				}
				File outFile = new File(outPath.substring(0,outPath.lastIndexOf('/')));
				if (!outFile.exists()){
					outFile.mkdirs();
				}
				// A directory entry such as "root/a/" maps to ".../a/". Its parent ".../a" was
				// just created above, so the entry is recognised as a directory here and skipped.
				if(new File(outPath).isDirectory()){
					continue;
				}
				// Copies only the current entry. On an IO error it returns null, and the file is
				// then skipped, though the temporary path is still deleted below.
				String filePath = catalogUploadWriteFile(outPath, zipInputStream);
				zipInputStream.closeEntry();
				if(!StringUtils.isEmpty(filePath)) {
					File thisFile = new File(filePath);
					String fileName = thisFile.getName();
					// The extension has no dot here, e.g. "photo.JPG" gives "JPG", which matches
					// "jpg" case-insensitively below.
					String fileExtension = fileName.substring(fileName.lastIndexOf(".")+1);
					String thisFilePath = thisFile.getPath();
					long fileSize = thisFile.length();
					String fileDpi = null;
					// Only these image types get a size string such as "1024px*768px". For any
					// other file, or an image ImageIO cannot decode (read returns null), fileDpi
					// stays null.
					String[] imageExtensions = {"jpg", "jpeg", "png", "gif", "bmp"};
					for (String ext : imageExtensions) {
						if (fileExtension.equalsIgnoreCase(ext)) {
							BufferedImage bufferedImage = ImageIO.read(thisFile);
							if (bufferedImage != null) {
								int width = bufferedImage.getWidth();
								int height = bufferedImage.getHeight();
								fileDpi = width+"px*"+height+"px";
								break;
							}
						}
					}
					//获取相对路径
					String fileRelativePath = thisFilePath.replace(descDir,"");
        	        // Splits on either separator so that paths built on Windows and Unix yield the
        	        // same segments.
        	        String[] array = fileRelativePath.split("[/\\\\]");
					
        	        //从目录名（名称_门类id）中解析门类id
        	        String categoryId = null;
        	        // The first segment that contains '_' and is longer than 22 characters is
        	        // taken as "名称_门类id", and the category id is everything after its first
        	        // underscore.
        	        for(String s:array) {
        	        	int index = s.indexOf("_");
        	        	if(index != -1 && s.length() > 22) {
        	        		categoryId = s.split("_", 2)[1];
        	        		break;
        	        	}
        	        }
					// An unrecognised category aborts the whole upload: the current file and the
					// user folder are deleted and an error is returned. Files handled in earlier
					// iterations stay as the service saved them.
					Map<String, Object> category = collectService.findCategoryById(categoryId);
					if(null==category || null==category.get("id")) {
						File deleteFile = new File(outPath);
						deleteFile.delete();
						File deleteFoler = new File(descDir);
						deleteFoler(deleteFoler);
						deleteFoler.delete();
						return ApiResponse.error(500, "未识别到正确的门类数据");
					}
					// The file category is the level-4 category. It is found under categoryId when
					// the matched category has no category_level, otherwise under the matched
					// category's pid.
					Map<String, Object> fileCategory = collectService.findCategoryByPidAndLevel((null==category.get("category_level")?categoryId:""+category.get("pid")),4);
					//检验该用户有没有该档案门类权限
					if(!collectService.isPowerByFondsIdAndCategoryId(fondsId,""+category.get("pid"))) {
						File deleteFile = new File(outPath);
						deleteFile.delete();
						File deleteFoler = new File(descDir);
						deleteFoler(deleteFoler);
						deleteFoler.delete();
						return ApiResponse.error(500, "当前账号暂无权限操作该档案门类数据");
					}
					// Builds the same "/category/<ancestor ids>/" storage prefix that the upload
					// endpoints use.
					String categoryIdAs = collectService.getcategoryAllParentsId(""+category.get("id"));
					String[] categoryIds = categoryIdAs.split(",");
					String path = "/category/";
					for (int j = 0; j < categoryIds.length; j++) {
						path = path + categoryIds[j] + "/";
					}
					// array[array.length-2] is the folder that directly contains the file; it
					// names the archive the file is matched to, so every file must sit inside at
					// least one folder. A non-empty return value is the name of an archive that
					// failed.
					String failName = collectService.saveFileToCatalogUpload(fondsId, mountFile.getId(), fileExtension, fileDpi, path, fileName, fileSize, array[array.length-2], fileCategory,filePath);
					if(!StringUtils.isEmpty(failName)) {
						// failArchives grows once per failed file, not once per distinct archive.
						// Two failed files under archive X give failArchives size 2 and failMap
						// {X:[a,b]}.
						failArchives.add(failName);
						List<String> failFileName = failMap.get(failName);
						if(null == failFileName) {
							failFileName = new ArrayList<>();
						}
						failFileName.add(fileName);
						failMap.put(failName, failFileName);
					}
					// ok counts every file written and handed to the service. The success count
					// below is ok minus the failures.
					ok = ok + 1;
				}
				// The service has already been given filePath, so it must be finished with the
				// file before it returns, because the extracted copy is deleted here.
				File deleteFile = new File(outPath);
				deleteFile.delete();
			}
			//更新挂接表
			mountFile.setTotal(ok);
			// For example, ok=5 with 2 failures gives total 5, successNum 3 and failNum 2.
			mountFile.setSuccessNum(ok-failArchives.size());
			mountFile.setFailNum(failArchives.size());
			mountFile = collectService.editMountFile(mountFile);
			//删除文件夹
			File deleteFoler = new File(descDir);
			deleteFoler(deleteFoler);
			deleteFoler.delete();
			}
		} catch (Exception e) {
			// Any exception, including an entry path too short for the folder lookup, returns a
			// generic error. The MountFile row keeps the values from its first save.
			e.printStackTrace();
			return ApiResponse.error(500, "目录上传失败");
		}
		JSONObject json = new JSONObject();
		json.put("mountFile", mountFile);
		List<String> returnFailArchives = new ArrayList<>();
		// Each entry becomes "name:[files]" through List.toString, e.g. "X:[a.pdf, b.pdf]".
		for(String key: failMap.keySet()) {
			returnFailArchives.add(key + ":" + failMap.get(key));
		}
		json.put("failArchives", returnFailArchives);
		return ApiResponse.success(json);
	}
	
	/**
	 * Copies the bytes of the zip entry currently open into filePath, in 4 KB chunks, creating or
	 * overwriting the file. read returns -1 at the end of the current entry, not of the whole
	 * archive, so the caller must call closeEntry and then getNextEntry afterwards.
	 */
	public String catalogUploadWriteFile(String filePath, ZipInputStream zipInputStream){
		int len;
		try(OutputStream outputStream = new FileOutputStream(filePath)){
			byte[] bytes = new byte[4096];
			while((len = zipInputStream.read(bytes)) != -1){
				outputStream.write(bytes, 0, len);
			}
			return filePath;
		} catch (IOException ex) {
			// IO errors are reported only on standard output. The null return tells callers to
			// skip the file.
			System.out.println("解压文件时，写出到文件出错");
			return null;
		}
	}
	
	/**
	 * Checks containment on canonical paths, so ".." segments and symbolic links are resolved
	 * before comparing. A trailing separator is added so that a sibling such as "/data/user2" does
	 * not count as inside "/data/user". Throws IOException when a canonical path cannot be
	 * computed.
	 */
	private boolean isInsideFolder(String folder, String outPath) throws IOException {
		String base = new File(folder).getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return new File(outPath).getCanonicalPath().startsWith(prefix);
	}

	/**
	 * Recursively deletes a folder's contents. For a plain file, listFiles returns null and the
	 * else branch deletes it, so the file.delete() that follows in the parent loop then simply
	 * returns false. A non-empty folder passed in itself is left in place for the caller to
	 * delete.
	 */
	public void deleteFoler(File f) {
		File[] files = f.listFiles();
		if(files!=null && files.length > 0) {
			for (File file : files) {
				deleteFoler(file);
				file.delete();
			}
		}
		else {
			f.delete();
		}
	}

    /**
     * GET and POST share the /upload path; the HTTP method selects checking the chunk state or
     * storing a chunk.
     */
    @ApiOperation("获取分片信息")
    @GetMapping("/upload")
    public ApiResponse<Object> checkFileChunk(@ModelAttribute FileChunkRequest fileChunkRequest){
    	// The request fields are bound from query or form parameters through ModelAttribute, not
    	// from a JSON body.
    	FileChunkCheckResponse fileChunkCheckResponse = collectService.checkFileChunk(fileChunkRequest);
		return ApiResponse.success(fileChunkCheckResponse);
    }
    
    /**
     * Stores one chunk after the GET check, and the service reports the updated chunk state.
     */
    @ApiOperation("分片信息校验之后开始分片上传文件")
    @PostMapping("/upload")
    public ApiResponse<Object> chunkUploadFile(@ModelAttribute FileChunkRequest fileChunkRequest) throws IOException{
    	FileChunkCheckResponse upload = collectService.upload(fileChunkRequest);
    	return ApiResponse.success(upload);
    }
    
    /**
     * Merges several files in one call. The returned paths are in the same order as the requests,
     * one per request.
     */
    @ApiOperation("合并分片")
    @PostMapping("/merge")
    public ApiResponse<Object> mergeChunk(@RequestBody List<FileChunkRequest> fileChunkRequests) throws IOException{
    	List<String> paths = new ArrayList<String>();
    	for(FileChunkRequest fr:fileChunkRequests) {
    		paths.add(collectService.merge(fr));
    	}
    	return ApiResponse.success(paths);
    }
    
    /**
     * Returns the quick-volume (快速组卷) preview that the service computes for the category and date
     * string.
     */
    @ApiOperation("预快速组卷")
	@GetMapping("/preFastToArchives")
    public ApiResponse<Object> preFastToArchives(String categoryId, String date){
    	return ApiResponse.success(collectService.preFastToArchives(categoryId, date));
    }
    
    /**
     * Runs the four-property check (四性检测) on the selected archives and returns the service's
     * result as-is.
     */
    @ApiOperation("四性检测")
	@PostMapping("/fourCheck")
    public ApiResponse<Object> fourCheck(@Validated @RequestBody FourCheckDTO dto){
    	return ApiResponse.success(fourPerformCheckServce.check(dto.getCategoryId(),dto.getCategoryLevel(),dto.getArchivesIds()));
    }
    
    /**
     * Pages the check records of one archive.
     */
    @ApiOperation("根据档案获取四性检测记录列表")
	@GetMapping("/getFourCheckRecord")
    public ApiResponse<Object> getFourCheckRecord(String archivesId, Pageable page){
    	return ApiResponse.success(fourPerformCheckServce.getFourCheckRecord(archivesId, page));
    }
    
    /**
     * Returns the report as a JSON object with "current" (report header) and "details" entries,
     * which exportFourCheckReport relies on.
     */
    @ApiOperation("根据检测单id获取四性检测记录")
	@AnonymousGetMapping("/getFourCheckRecordTreeByReportId")
    public ApiResponse<Object> getFourCheckRecordTreeByReportId(String reportId){
    	return ApiResponse.success(fourPerformCheckServce.getFourCheckRecordTreeByReportId(reportId));
    }
    
    /**
     * Turns one check report into an Excel file named "四性检测结果_<reportNo>".
     */
    @ApiOperation("导出四性检测报告")
	@AnonymousGetMapping("/exportFourCheckReport")
    public void exportFourCheckReport(HttpServletResponse response, @RequestParam("reportId")String reportId) {
    	JSONObject json = fourPerformCheckServce.getFourCheckRecordTreeByReportId(reportId);
    	// Unchecked casts: the service must put a Map under "current" and a list of
    	// FourTestsReportDetails under "details".
    	Map<String, Object> currentReportMap = (Map<String, Object>) json.get("current");
    	List<FourTestsReportDetails> reportDetailsList = (List<FourTestsReportDetails>) json.get("details");
    	ObjectMapper objectMapper = new ObjectMapper();
        TypeReference<List<Map<String, Object>>> typeRef = new TypeReference<List<Map<String, Object>>>() {};
        // Jackson converts each detail bean into a map keyed by its property names, which is the
        // row shape ExcelUtil expects.
        List<Map<String, Object>> data = objectMapper.convertValue(reportDetailsList, typeRef);
        XSSFWorkbook wb = ExcelUtil.createFourCheckExcel("四性检测结果_"+currentReportMap.get("reportNo")
													, currentReportMap
													, data);
		try {
			ExcelUtil.setResponseHeader(response, "四性检测结果_"+currentReportMap.get("reportNo"));
			OutputStream os = response.getOutputStream();
			wb.write(os);
			os.flush();
			os.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    
    /**
     * The only constructor, so Spring injects both services through it and the fields can stay
     * final.
     */
    public CollectController(final CollectService collectService, final FourPerformCheckServce fourPerformCheckServce) {
        this.collectService = collectService;
		this.fourPerformCheckServce = fourPerformCheckServce;
    }

	/**
	 * Builds a title of the form top title + username + "_" + fondsNo + "_" + yyyyMMdd + six
	 * random digits, e.g. "归档user1_F01_<yyyyMMdd>123456". The top title is looked up by
	 * businessType.
	 */
	@ApiOperation("获取业务流程标题")
	@GetMapping("/getBusinessFlowTitle")
	public ApiResponse<Object> getBusinessFlowTitle(String username, Integer businessType, String fondsNo){
		//随机数后缀
		Random random = new Random(System.currentTimeMillis());
		// nextInt(900000) gives 0..899999, and adding 100000 gives 100000..999999, so the suffix
		// always has six digits.
		int randomNum = random.nextInt(900000) + 100000;
		String topTitle = collectService.findTopTitleById(""+businessType);
		String title = topTitle + username + "_" + fondsNo + "_" + new SimpleDateFormat("yyyyMMdd").format(new Date())+randomNum;
		return ApiResponse.success(title);
	}

	/**
	 * Archives (归档) the selected records only after two gates: none of them may be in collect
	 * state 2, and every archive the service flags must pass a fresh four-property check.
	 */
	@ApiOperation("归档")
	@PostMapping("/becomeDocument")
	public ApiResponse<Object> becomeDocument(@Validated @RequestBody BecomeDocumentDTO dto) {
		boolean isok = true;
		JSONObject json = new JSONObject();
		// Any selected archive already in state 2 (正在归档, archiving in progress) blocks the whole
		// request with code 5001 and the count in the message.
		Integer collectFormalCount = collectService.countCollectFormal(dto.getArchivesIds(), 2);
		//验证选择的档案是否有正在归档的
		if (collectFormalCount > 0) {
			return ApiResponse.error(5001, "归档档案中有"+collectFormalCount+"个档案正在归档，无法进行归档操作");
		}
		//验证选择的档案是否做过四性检测/四性是否合格
		List<String> failArchivesIds = collectService.checkFourCheck(dto);
		if (failArchivesIds.size()!=0) {
			json = fourPerformCheckServce.check(dto.getCategoryId(),dto.getCategoryLevel(),failArchivesIds);
			// The check result must carry a Boolean under "result". When it is false, the full
			// check JSON is returned as the error text so the client can show why.
			isok = (Boolean) json.get("result");
		}
		if(isok) {
			return ApiResponse.success(collectService.becomeDocument(dto));
		}
		else {
			return ApiResponse.error(500, json.toString());
		}
	}

	/**
	 * Confirms the archiving. The service builds the whole response.
	 */
	@ApiOperation("归档确定")
	@PostMapping("/becomeDocumentConfirm")
	public ApiResponse<Object> becomeDocumentConfirm(@Validated @RequestBody TransferConfirmDTO dto) {
		return collectService.becomeDocumentConfirm(dto);
	}

	/**
	 * Extracts the uploaded zip into the per-user folder, using the same entry rules as
	 * catalogUpload, then mounts all extracted files in one service call. SneakyThrows is needed
	 * because isInsideFolder can throw IOException before the try block.
	 */
	@SneakyThrows
	@ApiOperation("批量挂接")
    @PostMapping(value = "/batchMount", consumes = "multipart/*", headers = "content-type=multipart/form-data")
	public ApiResponse<Object> batchMount(@ApiParam(value = "文件路径，必填") String upfilePath,
										  @ApiParam(value="全宗id，必填") @RequestParam(required = false) @Validated Integer fondsId,
										  @ApiParam(value="门类id，必填") @RequestParam(required = false) @Validated String categoryId,
										  @ApiParam(value="挂接方式，必填") @RequestParam(required = false) @Validated Integer mountType,
										  @ApiParam(value="重复验证方式，必填") @RequestParam(required = false) @Validated Integer checkRepeatType,
										  @ApiParam(value="匹配模式，必填") @RequestParam(required = false) @Validated Integer matchingMode,
										  @ApiParam(value="挂接详情，必填") @RequestParam(required = false) @Validated List<String> fields){
		String username = SecurityUtils.getCurrentUsername();
		String descDir = prefixPath + "//"+username+"//";
		File file = new File(prefixPath+upfilePath);
		List<String> filePaths=new ArrayList<String>();
		// The path check comes before the existence check, so a path outside prefixPath is refused
		// even when no such file exists.
		if (!isInsideFolder(prefixPath, file.getPath())) {
			return ApiResponse.error(500, "挂接失败，文件路径不正确");
		}
		if(!file.exists()){
			return ApiResponse.error(500, "挂接失败，文件不存在");
		}
		try {
			try (InputStream input = new FileInputStream(file);
				ZipInputStream zipInputStream = new ZipInputStream(input, Charset.forName("GBK"))) {//防止中文乱码
			ZipEntry zipEntry;
			while ((zipEntry= zipInputStream.getNextEntry()) != null){
				String zipEntryNameStr = zipEntry.getName();
				String zipEntryName = zipEntryNameStr;
				//只要/后的路径
				if(zipEntryNameStr.contains("/")) {
					String topDir = zipEntryNameStr.substring(0,zipEntryNameStr.indexOf("/"));
					zipEntryName = zipEntryNameStr.substring(topDir.length()+1);
				}
				String outPath = (descDir+zipEntryName).replace("\\\\","/");
				if (!isInsideFolder(descDir, outPath)) {
					continue;
				}
				File outFile = new File(outPath.substring(0,outPath.lastIndexOf('/')));
				if (!outFile.exists()){
					outFile.mkdirs();
				}
				if(new File(outPath).isDirectory()){
					continue;
				}
				String filePath = catalogUploadWriteFile(outPath, zipInputStream);
				zipInputStream.closeEntry();
				if(!StringUtils.isEmpty(filePath)) {
					// Only files written without error are passed on; directory entries and
					// skipped entries never reach the list.
					filePaths.add(filePath);
				}
			}
			}
			// The service receives every extracted path at once and returns the MountFile record
			// describing the batch.
			MountFile mountFile = collectService.batchMount(fondsId,categoryId,mountType,checkRepeatType,matchingMode,fields,filePaths);

			File deleteFile = new File(descDir);
			try {
				deleteFile.delete();
				// Removes the uploaded zip once the service has finished with the extracted files.
				file.delete();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return ApiResponse.success(mountFile);
		} catch (Exception e) {
			e.printStackTrace();
			return ApiResponse.error(500, "挂接失败");
		}
	}

	/**
	 * Forwards the remote source settings, including the account and password, unchanged to the
	 * service, which builds the reply.
	 */
	@SneakyThrows
	@ApiOperation("远程挂接")
	@PostMapping("/remoteMount")
	public ApiResponse<Object> remoteMount(@ApiParam(value="门类id，必填") @RequestParam(required = false) @Validated Integer fondsId,
										   @ApiParam(value="门类id，必填") @RequestParam(required = false) @Validated String categoryId,
										   @ApiParam(value="重复验证方式，必填") @RequestParam(required = false) @Validated Integer checkRepeatType,
										   @ApiParam(value="挂接详情，必填") @RequestParam(required = false) @Validated List<String> fields,
										   @ApiParam(value="匹配模式，必填") @RequestParam(required = false) @Validated Integer matchingMode,
										   @ApiParam(value="挂接类型，必填") @RequestParam(required = false) @Validated Integer protocol,
										   @ApiParam(value="文件路径，必填") @RequestParam(required = false) @Validated String zipFilePath,
										   @ApiParam(value="地址") @RequestParam(required = false) @Validated String cAddress,
										   @ApiParam(value="端口号") @RequestParam(required = false) @Validated Integer cPort,
										   @ApiParam(value="账号") @RequestParam(required = false) @Validated String account,
										   @ApiParam(value="密码") @RequestParam(required = false) @Validated String cPassword){
		return collectService.remoteMount(fondsId,categoryId,checkRepeatType,fields,matchingMode,
				protocol,zipFilePath,cAddress, cPort, account, cPassword);
	}

	/**
	 * Pages the mount batches, filtered by fonds, category and a time range given as strings.
	 */
	@ApiOperation("获取挂接列表")
	@AnonymousGetMapping(value = "/initMountList")
	public ApiResponse<Object> initMountList(Integer fondsId, String categoryId, String startTime, String endTime, Pageable page) {
		return ApiResponse.success(collectService.initMountList(fondsId,categoryId,startTime,endTime, page));
	}

	/**
	 * Pages the per-file results of one mount batch.
	 */
	@ApiOperation("根据挂接id获取详情列表")
	@AnonymousGetMapping(value = "/initMountDetailsList")
	public ApiResponse<Object> initMountDetailsList(String mountId, Pageable page) {
		return ApiResponse.success(collectService.initMountDetailsList(mountId, page));
	}
	
	/**
	 * Exports the chosen mount batches. The six titles start with "序号" and the five mark keys name
	 * the row fields ExcelUtil reads from each exported row.
	 */
	@ApiOperation("导出挂接数据")
	@AnonymousGetMapping("/exportMount")
	public void exportMount(HttpServletResponse response, @RequestParam("mountIds")List<String> mountIds){
		List<String> titles = new ArrayList<>();
		titles.add("序号");
		titles.add("操作人");
		titles.add("操作时间");
		titles.add("重复校验方式");
		titles.add("挂接字段");
		titles.add("挂接结果");
		List<String> mark = new ArrayList<>();
		mark.add("createBy");
		mark.add("createTime");
		mark.add("checkRepeatType");
		mark.add("queryDetails");
		mark.add("mountResult");
		XSSFWorkbook wb = ExcelUtil.createUnifyExcel("批量挂接"
													, mark.toArray(String[]::new )
													, titles.toArray(new String[titles.size()])
													, collectService.exportMount(mountIds));
		try {
			ExcelUtil.setResponseHeader(response, "批量挂接");
			OutputStream os = response.getOutputStream();
			wb.write(os);
			os.flush();
			os.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Receives a zip from an outside system. A reception record is created first, and its id names
	 * the extraction folder "offlineFolder/<id>/" under prefixPath.
	 */
	@SneakyThrows
	@ApiOperation("外部接收")
    @PostMapping(value = "/externalReception", consumes = "multipart/*", headers = "content-type=multipart/form-data")
	public ApiResponse<Object> externalReception(@ApiParam(value = "文件流",required = true, allowMultiple = true) @RequestParam("file") MultipartFile file){
		ExternalReception er = collectService.addExternalReception();
		String descDir = prefixPath + "offlineFolder/"+er.getId()+"/";
		try {
			List<String> filePaths=new ArrayList<String>();
			try (InputStream input = file.getInputStream();
				ZipInputStream zipInputStream = new ZipInputStream(input, Charset.forName("GBK"))) {//防止中文乱码
			ZipEntry zipEntry;
			while ((zipEntry= zipInputStream.getNextEntry()) != null){
				String zipEntryNameStr = zipEntry.getName();
				String zipEntryName = zipEntryNameStr;
				//只要/后的路径
				if(zipEntryNameStr.contains("/")) {
					String topDir = zipEntryNameStr.substring(0,zipEntryNameStr.indexOf("/"));
					zipEntryName = zipEntryNameStr.substring(topDir.length()+1);
				}
				// Unlike the other two zip handlers, this one does no backslash replacement and
				// takes the parent through getParentFile instead of searching for '/'.
				String outPath = (descDir+zipEntryName);
				if (!isInsideFolder(descDir, outPath)) {
					continue;
				}
				File outFile = new File(outPath).getParentFile();
				if (!outFile.exists()){
					outFile.mkdirs();
				}
				if(new File(outPath).isDirectory()){
					continue;
				}
				String filePath = catalogUploadWriteFile(outPath, zipInputStream);
				zipInputStream.closeEntry();
				if(!StringUtils.isEmpty(filePath)) {
					filePaths.add(filePath);
				}
			}
			}
			// The service gets the reception record and every extracted path.
			collectService.externalReception(er,filePaths);

			File deleteFile = new File(descDir);
			deleteFile.delete();
			return ApiResponse.success("外部接收成功");
		} catch (Exception e) {
			e.printStackTrace();
			// On any failure the record is marked with receptionType 2 and a note to check the zip
			// format, so the failed reception still shows in the list.
			er.setReceptionType(2);
			er.setIllustrate("请检查zip包格式是否正确");
			collectService.editExternalReception(er);
			return ApiResponse.error(500, "外部接收失败");
		}
	}

	/**
	 * Pages reception records between the given time strings.
	 */
	@ApiOperation("获取外部接收列表")
	@AnonymousGetMapping(value = "/initExternalReceptionList")
	public ApiResponse<Object> initExternalReceptionList(String startTime, String endTime, Pageable page) {
		return ApiResponse.success(collectService.initExternalReceptionList(startTime, endTime, page));
	}

	/**
	 * Lists the entries of one reception; this list is not paged.
	 */
	@ApiOperation("根据外部接收id获取详情列表")
	@AnonymousGetMapping(value = "/initExternalReceptionDetailsList")
	public ApiResponse<Object> initExternalReceptionDetailsList(String receptionId) {
		return ApiResponse.success(collectService.initExternalReceptionDetailsList(receptionId));
	}

	/**
	 * Exports reception records. The five mark keys follow the leading "序号" title, as in
	 * exportMount.
	 */
	@ApiOperation("导出外部接收数据")
	@AnonymousGetMapping("/exportExternalReception")
	public void exportExternalReception(HttpServletResponse response, @RequestParam("receptionIds")List<String> receptionIds){
		List<String> titles = new ArrayList<>();
		titles.add("序号");
		titles.add("接收编号");
		titles.add("接收状态");
		titles.add("接收说明");
		titles.add("操作人员");
		titles.add("操作时间");
		List<String> mark = new ArrayList<>();
		mark.add("id");
		mark.add("receptionType");
		mark.add("illustrate");
		mark.add("createBy");
		mark.add("createTime");
		XSSFWorkbook wb = ExcelUtil.createUnifyExcel("批量挂接"
				, mark.toArray(String[]::new )
				, titles.toArray(new String[titles.size()])
				, collectService.exportExternalReception(receptionIds));
		try {
			ExcelUtil.setResponseHeader(response, "批量挂接");
			OutputStream os = response.getOutputStream();
			wb.write(os);
			os.flush();
			os.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stores files for AI-assisted entry (著入) under "/assist_enter/<ancestor ids>/", saves one
	 * record per file, as uploadFiles does, and posts the absolute paths to the analysis service.
	 * The service's JSON is returned when it answers 200; otherwise the reply is the success and
	 * failure counts.
	 */
	@SneakyThrows
	@ApiOperation("AI辅助著入上传附件")
	@PostMapping(value = "/uploadAssistEnterFiles", consumes = "multipart/*", headers = "content-type=multipart/form-data")
	@ResponseBody
	public ApiResponse<Object> uploadAssistEnterFiles(@ApiParam(value = "文件流",required = true, allowMultiple = true) @RequestParam("files") MultipartFile[] files
			,@ApiParam(value="门类id，必填") @RequestParam(required = false) @Validated String categoryId
			, @ApiParam(value="档案id，必填") @RequestParam(required = false) @Validated String archivesId
			, @ApiParam(value="预归档电子原文json，必填") @RequestParam(required = false) @Validated String fileJsonString){

		JSONObject keywords = new JSONObject();
		String categoryIdAs = collectService.getcategoryAllParentsId(categoryId);
		String[] categoryIds = categoryIdAs.split(",");
		String path = "/assist_enter/";
		for (int i = 0; i < categoryIds.length; i++) {
			path = path + categoryIds[i] + "/";
			Map<String, Object> category = collectService.findCategoryById(categoryIds[i]);
			// The level is compared as text, so an Integer 3 and a String "3" both match. Only
			// level-3 ancestors contribute keyword fields.
			if("3".equals("" + category.get("category_level"))) {
				// Selects the input fields (is_type = 2, is_input = 1) of that category, ordered
				// by is_sequence. The ?1 placeholder is bound by position below.
				String sql = "select field_cn_name,field_name from archives_dictionary where category_id = ?1 and is_type = 2 and is_input =1 order by is_sequence asc";
				List<Object[]> list = entityManager.createNativeQuery(sql).setParameter(1, categoryIds[i]).getResultList();
				for(Object[] objs : list) {
					// Rows without a field_name are skipped. The result maps field_name to
					// field_cn_name, and a later category with the same field_name overwrites an
					// earlier one.
					if(objs[1] != null) {
						keywords.put(""+objs[1], ""+objs[0]);
					}
				}
			}
		}
		JSONArray jsons = new JSONArray(fileJsonString);
		Integer okNum = 0;
		Integer errorNum = 0;
		int length = files.length;
		List<String> passPath = new ArrayList<>();
		for (int i = 0; i < length; i++) {
			MultipartFile file = files[i];
			String originalFilename = file.getOriginalFilename();
			String fileType = originalFilename.substring(originalFilename.lastIndexOf("."),originalFilename.length());
			String newPath =path + UUID.randomUUID() + fileType;
			File dest = new File(prefixPath + newPath);
			if (!dest.getParentFile().exists()) {
				dest.getParentFile().mkdirs();
			}
			try {
				file.transferTo(dest);
				JSONObject json = (JSONObject) jsons.get(i);
				json.put("file_path", newPath);
				json.put("archive_id", archivesId);
				json.put("last_modified", dest.lastModified());
				collectService.addAssistEnterFiles(categoryId, json);
				okNum = okNum + 1;
				// Absolute paths are collected here, because the analysis service reads the files
				// from disk rather than receiving them in the request.
				passPath.add(prefixPath+newPath);
			} catch (Exception e) {
				errorNum = errorNum + 1;
			}
		}
		if(passPath.size()>0) {
			String username = SecurityUtils.getCurrentUsername();
			// "code" carries the fonds code of the current user.
			String fondsCode = collectService.findFondsCodeByUsername(username);
			JSONObject josnPOST = new JSONObject();
			josnPOST.put("code", fondsCode);
			josnPOST.put("path", passPath.toArray());
			// keywords is sent as a JSON string nested inside the JSON body, not as an object.
			josnPOST.put("keywords", keywords.toString());
			try {
				URL requestURL = new URL(pythonURL+":5051/file_upload/zhulu");// 5051
				HttpURLConnection conn = (HttpURLConnection) requestURL.openConnection();
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/json");
				String jsonInputString = josnPOST.toString();

				byte[] input = jsonInputString.getBytes(StandardCharsets.UTF_8);
				// Content-Length is the UTF-8 byte count, not the character count; each Chinese
				// character adds three bytes.
				conn.setRequestProperty("Content-Length", Integer.toString(input.length));

				try (OutputStream os = conn.getOutputStream()) {
					os.write(input);
				}

				// Read the response
				int responseCode = conn.getResponseCode();
				if (responseCode == HttpURLConnection.HTTP_OK) { // Check if the response code is 200 OK
					// The "\\A" delimiter makes the Scanner return the whole response body as one
					// token.
					Scanner s = new Scanner(conn.getInputStream()).useDelimiter("\\A");
					String response = s.hasNext() ? s.next() : "";
					JSONObject returnJSON = new JSONObject(response);
					return ApiResponse.success(returnJSON);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return ApiResponse.success("成功" + okNum + "条；失败" + errorNum + "条");
	}

	/**
	 * Asks the analysis service for the result identified by code and id. On a 200 answer the JSON
	 * is returned re-serialised as a string; on any error or other status the reply is a success
	 * carrying "".
	 */
	@ApiOperation("AI著入-得到AI返回结果")
	@AnonymousGetMapping(value = "/getAIResultZhulu")
	public ApiResponse<Object> getAIResultZhulu(String code, String id) {
		JSONObject josnPOST = new JSONObject();
		josnPOST.put("code", code);
		josnPOST.put("id", id);
		try {
			URL requestURL = new URL(pythonURL+":5051/get_ai_result/zhulu");// 5051
			HttpURLConnection conn = (HttpURLConnection) requestURL.openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json");
			String jsonInputString = josnPOST.toString();

			byte[] input = jsonInputString.getBytes(StandardCharsets.UTF_8);
			conn.setRequestProperty("Content-Length", Integer.toString(input.length));

			try (OutputStream os = conn.getOutputStream()) {
				os.write(input);
			}

			// Read the response
			int responseCode = conn.getResponseCode();
			if (responseCode == HttpURLConnection.HTTP_OK) { // Check if the response code is 200 OK
				Scanner s = new Scanner(conn.getInputStream()).useDelimiter("\\A");
				String response = s.hasNext() ? s.next() : "";
				JSONObject returnJSON = new JSONObject(response);
				return ApiResponse.success(returnJSON.toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ApiResponse.success("");
	}

    /**
     * Starts parsing one original by hand and returns what the service reports.
     */
    @ApiOperation("手动解析电子原文")
    @PostMapping("/manualAnalysis")
    public ApiResponse<Object> manualAnalysis(@Validated @RequestBody ArchivesFileDTO dto) {
    	return ApiResponse.success(collectService.manualAnalysis(dto));
    }

	/**
	 * Returns the stored parse text for the given file path.
	 */
	@ApiOperation("获取已解析的文本")
	@GetMapping("/getAnalysisedText")
	public ApiResponse<Object> getAnalysisedText(String filePath) {
		return ApiResponse.success(collectService.getAnalysisedText(filePath));
	}

	/**
	 * Saves edited parse text carried in the DTO.
	 */
	@ApiOperation("保存解析的文本")
	@PostMapping("/setAnalysisedText")
	public ApiResponse<Object> setAnalysisedText(@Validated @RequestBody ArchivesFileDTO dto) {
		collectService.setAnalysisedText(dto);
		return ApiResponse.success(ResponseStatus.SUCCESS);
	}

	/**
	 * Returns the annotations already stored for one original.
	 */
	@ApiOperation("根据电子原文id获取已有标注")
	@GetMapping("/getMarkByFileId")
	public ApiResponse<Object> getMarkByFileId(String fileId) {
		return ApiResponse.success(collectService.getMarkByFileId(fileId));
	}

	/**
	 * Stores the edited annotations and returns the service's result.
	 */
	@ApiOperation("编辑标注")
	@PostMapping("/editMarkByFileId")
	public ApiResponse<Object> editMarkByFileId(@Validated @RequestBody MarkDTO dto) {
		return ApiResponse.success(collectService.editMarkByFileId(dto));
	}

	/**
	 * Runs the service's lingshi routine on the named table and always answers with the fixed text
	 * "111".
	 */
	@ApiOperation("临时方法")
	@PostMapping("/lingshi")
	public ApiResponse<Object> lingshi(String tableName) {
		collectService.lingshi(tableName);
		return ApiResponse.success("111");
	}

}
