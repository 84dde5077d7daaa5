/*
 * Serves an archive catalogue whose records sit in per-category tables, by building native SQL at
 * run time and driving Flowable approval processes for business flows on those records. A list
 * call resolves the category row, takes its table name from en_name, splices configured columns
 * and filter text into the query and binds the values by name. A flow is created by
 * intoFlowBusiness or intoFlowBusinessByUtilize, which save a BusinessFlow with one detail row per
 * archive and mark the archives as in process. Each confirm method then checks isApprovalAuth and
 * completes the current task; only when the process has ended does it change the archive rows, set
 * the final status, write operate logs and, for offline transfer, build a zip package. Notices go
 * to sys_notice and sys_notice_users through the shared EntityManager inside each method's
 * transaction.
 */
package com.dorvonia.modules.archives.service.impl;

import cn.hutool.json.JSONArray;
import cn.hutool.json.JSONObject;

import com.dorvonia.modules.archives.domain.ArchivesDictionary;
import com.dorvonia.modules.archives.domain.ArchivesOperateLog;
import com.dorvonia.modules.archives.domain.ArchivesSummary;
import com.dorvonia.modules.archives.domain.ArchivesSummaryFile;
import com.dorvonia.modules.archives.domain.BusinessFlow;
import com.dorvonia.modules.archives.domain.BusinessFlowDetails;
import com.dorvonia.modules.archives.domain.vo.BusinessFlowVO;
import com.dorvonia.modules.archives.repository.ArchivesBorrowCarRepository;
import com.dorvonia.modules.archives.repository.ArchivesCaseRepository;
import com.dorvonia.modules.archives.repository.ArchivesDictionaryRepository;
import com.dorvonia.modules.archives.repository.ArchivesOperateLogRepository;
import com.dorvonia.modules.archives.repository.ArchivesSummaryFileRepository;
import com.dorvonia.modules.archives.repository.ArchivesSummaryRepository;
import com.dorvonia.modules.archives.repository.ArchivesTagRepository;
import com.dorvonia.modules.archives.repository.BusinessFlowDetailsRepository;
import com.dorvonia.modules.archives.repository.BusinessFlowRepository;
import com.dorvonia.modules.archives.repository.CategoryArchivesRepository;
import com.dorvonia.modules.archives.service.ControlService;
import com.dorvonia.modules.archives.service.dto.BecomeDocumentDTO;
import com.dorvonia.modules.archives.service.dto.BecomeDocumentUtilizeDTO;
import com.dorvonia.utils.ApiResponse;
import com.dorvonia.utils.FileCopyUtil;
import com.dorvonia.utils.NanoIdUtils;
import com.dorvonia.utils.PageUtil;
import com.dorvonia.utils.SecurityUtils;
import com.dorvonia.utils.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import lombok.RequiredArgsConstructor;
import lombok.SneakyThrows;

import org.flowable.engine.ProcessEngine;
import org.flowable.engine.ProcessEngines;
import org.flowable.engine.RuntimeService;
import org.flowable.engine.TaskService;
import org.flowable.engine.runtime.ProcessInstance;
import org.flowable.task.api.Task;
import org.flowable.task.api.TaskQuery;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

/**
 * Spring keeps one shared instance of this class. RequiredArgsConstructor injects the final
 * repositories, and the EntityManager and the two path properties are set as plain fields. No
 * method keeps per-call data in a field, so concurrent requests share only these injected objects.
 */
@Service
@RequiredArgsConstructor
public class ControlServiceImpl implements ControlService {
	
	private final CategoryArchivesRepository categoryArchivesRepository;

	private final ArchivesDictionaryRepository archivesDictionaryRepository;

	private final ArchivesSummaryRepository archivesSummaryRepository;

	private final ArchivesSummaryFileRepository archivesSummaryFileRepository;

	private final ArchivesCaseRepository caseRepository;

	private final BusinessFlowRepository businessFlowRepository;

	private final BusinessFlowDetailsRepository businessFlowDetailsRepository;

	private final ArchivesTagRepository archivesTagRepository;

	private final ArchivesBorrowCarRepository archivesBorrowCarRepository;

	private final ArchivesOperateLogRepository archivesOperateLogRepository;

    @PersistenceContext
    EntityManager entityManager;

    /**
     * Staging root for offline transfer packages. A UUID or a fonds name is appended to it with no
     * separator in between, so the configured value has to end with a path separator.
     */
    @Value("${file.windows.offlineFolder}")
    private String offlineFolder;

	/**
	 * Root for stored files: stored file paths are appended to it when originals are copied or
	 * read, and the transfer zip goes into its offlineTransfer subfolder. Like offlineFolder, it
	 * must end with a separator for these joins to land inside it.
	 */
	@Value("${file.windows.path}")
	private String prefixPath;

	/**
	 * Builds one SELECT over the category's own table from the display fields plus fixed columns,
	 * a WHERE string grown step by step, an optional ORDER BY and LIMIT, and a count that uses the
	 * same filters. Returns JSON with the page, the category row, the level and, for levels other
	 * than 4, the distinct years that match. Rows come back as maps keyed by queryFields, so that
	 * list has to stay in the same order as the select list.
	 */
	@Override
	public Object initCategoryView(String categoryId, Integer categoryLevel,String checkTypes,String search,String archive_year,String fonds_no,String parentId, boolean isdel, Pageable page) {
		/**
		 * 初始化分类视图
		 * categoryId 案卷级大分类id
		 * categoryLevel 当前初始化的层级
		 * checkTypes 筛选条件
		 * search 搜索内容
		 * archive_year 年度
		 * fonds_no 全宗
		 * parentId 当层级为文件级的时候,parentId为卷id
		 * page 分页条件
		 */
		Map<String,Object> category = categoryArchivesRepository.findCategoryByPid(categoryId,categoryLevel);
		
		// Display columns of the resolved category id. Entries are added to this list below, so
		// the repository must return a modifiable list, or add throws
		// UnsupportedOperationException.
		List<String> queryFields = archivesDictionaryRepository.findDisPlayField(category.get("id")+"");
		// Fixed columns follow the configured ones. A column's position in this list is the
		// position of its value in each result row.
		queryFields.add("id");
		// Level 4 rows are files under an archive and get file columns. Every other level gets the
		// state columns that the filters and status labels read.
		if(categoryLevel !=4) {
			queryFields.add("child");
			queryFields.add("collect_formal");
			queryFields.add("is_entity");
			queryFields.add("tid");
			queryFields.add("case_no");
			queryFields.add("folder_location");
			queryFields.add("open_state");
			queryFields.add("process_status");
		}else {
			queryFields.add("file_name");
			queryFields.add("file_size");
			queryFields.add("file_type");
			queryFields.add("file_path");
			queryFields.add("sequence");
			queryFields.add("archive_id");
			queryFields.add("file_dpi");
			queryFields.add("file_thumbnail");
			queryFields.add("create_time");
			queryFields.add("document_id");
			queryFields.add("document_file_id");
		}

		// Comma-joined select list, e.g. [maintitle, archive_year, id] gives
		// 'maintitle,archive_year,id'. At level 1 the 'child' entry is later replaced by a
		// subquery.
		String queryField = queryFields.stream().map(String::valueOf)
				.collect(Collectors.joining(","));
		// The table name comes from the category row and goes into the SQL text, because table
		// names can't be bound. Filter values below are bound by name instead.
		String queryTable = category.get("en_name")+"";
		String quertOrder = "";
		// The alias t and the always-true 1=1 let every later condition start with ' and',
		// whichever ones end up being added.
		String additional = " t where 1=1";
		// 绑定到查询条件上的参数
		Map<String,Object> params = new HashMap<>();
		// Year values are kept apart from params because the year filter sits in additional1,
		// which the yearGroup query leaves out. Binding archiveYears on that query would name a
		// parameter it lacks.
		Map<String,Object> yearParams = new HashMap<>();
		
		// The delete filter depends on level. Level 1 with isdel adds nothing, so deleted and live
		// rows show together. Levels 2 and 3 show only deleted rows when isdel is set and only
		// live rows otherwise. Level 4 has no delete filter.
		if(categoryLevel == 1){
			additional+=isdel?" ":" and is_delete_time is null";
		}else if(categoryLevel == 2 || categoryLevel == 3){
			additional+=isdel?" and is_delete_time is not null ":" and is_delete_time is null";
		}
		// A constant empty column is added to the select for levels other than 1. It is not in
		// queryFields, so the mapping loop, which stops at queryFields.size(), never reads it.
		String isBorrowQuery = ",'' as is_borrow";
		String additional1 = StringUtils.isEmpty(archive_year)?" ":" and t.archive_year in (:archiveYears)";
		if(!StringUtils.isEmpty(archive_year)){
			// The comma list becomes an IN list, e.g. '2020,2021' binds ['2020','2021'].
			yearParams.put("archiveYears", Arrays.asList(archive_year.split(",")));
		}
		if(categoryLevel != 4){
			// The fonds filter applies to every level except 4; file rows are not filtered by
			// fonds_affiliation.
			additional+=StringUtils.isEmpty(fonds_no)?" ":" and t.fonds_affiliation in (:fondsNos)";
			if(!StringUtils.isEmpty(fonds_no)){
				params.put("fondsNos", Arrays.asList(fonds_no.split(",")));
			}
		}
		
		// A null or empty value becomes ''. That splits into a single empty code, which falls to
		// the default case and adds no condition.
		checkTypes = StringUtils.isEmpty(checkTypes)?"":checkTypes;
		// Copied into an ArrayList because the list from Arrays.asList is fixed-size, and the
		// removals below would throw on it.
		List<String> checkTypeList = new ArrayList<>(Arrays.asList(checkTypes.split(",")));
		// When both codes of a yes/no pair are chosen, they cancel out and neither filter applies.
		// Example: '1,2,12' leaves only '12', which adds ' and is_entity = 0'. remove drops one
		// occurrence at a time, so '1,1,2' still leaves one '1'.
		if(checkTypeList.contains("1") && checkTypeList.contains("2")){
			checkTypeList.remove("1");
			checkTypeList.remove("2");
		}
		if(checkTypeList.contains("3") && checkTypeList.contains("4")){
			checkTypeList.remove("3");
			checkTypeList.remove("4");
		}
		// Codes 5 to 8 and codes 9 to 11 are removed only when the whole group is present. Their
		// switch cases add no condition either way.
		if(checkTypeList.contains("5") && checkTypeList.contains("6") && checkTypeList.contains("7") && checkTypeList.contains("8")){
			checkTypeList.remove("5");
			checkTypeList.remove("6");
			checkTypeList.remove("7");
			checkTypeList.remove("8");
		}
		if(checkTypeList.contains("9") && checkTypeList.contains("10") && checkTypeList.contains("11")){
			checkTypeList.remove("9");
			checkTypeList.remove("10");
			checkTypeList.remove("11");
		}
		if(checkTypeList.contains("12") && checkTypeList.contains("13")){
			checkTypeList.remove("12");
			checkTypeList.remove("13");
		}
		if(checkTypeList.contains("14") && checkTypeList.contains("15")){
			checkTypeList.remove("14");
			checkTypeList.remove("15");
		}
		// Each remaining code appends one condition; unknown codes are ignored.
		for(String check : checkTypeList){
			switch (check) {
				case "1":
					additional+=" and tid is null";
					break;
				case "2":
					additional+=" and tid is not null";
					break;
				case "3":
					additional+=" and case_no is null";
					break;
				case "4":
					additional+=" and case_no is not null";
					break;
				case "5":
					break;
				case "6":
					break;
				case "7":
					break;
				case "8":
					break;
				case "9":
					break;
				case "10":
					break;
				case "11":
					break;
				case "12":
					additional+=" and is_entity = 0";
					break;
				case "13":
					additional+=" and is_entity = 1";
					break;
				case "14":
					additional+=" and open_state = 0";
					break;
				case "15":
					additional+=" and open_state = 1";
					break;
				default:
					break;
			}
		}
		// Levels 2 and 3 list only rows with collect_formal = 3, the same condition the level 1
		// child count uses.
		if(categoryLevel == 2 || categoryLevel == 3){
			additional+=" and collect_formal = 3";
		}

		// One bound value serves both LIKE columns and is wrapped in % for a substring match.
		// Level 1 also searches project_no, levels 2 and 3 search archive_no, and level 4 ignores
		// search.
		if(!StringUtils.isEmpty(search)){
			if(categoryLevel == 1){
				additional+=" and (t.maintitle like :search or t.project_no like :search)";
				params.put("search", "%"+search+"%");
			}else if(categoryLevel == 2 || categoryLevel == 3){
				additional+=" and (t.maintitle like :search or t.archive_no like :search)";
				params.put("search", "%"+search+"%");
			}
		}
		// Parent scoping. Level 2 filters by parent only when an id is given. Level 3 without an
		// id shows only rows with no parent, and with an id shows that parent's children. Level 4
		// matches archive_id instead.
		if(categoryLevel == 2 && !StringUtils.isEmpty(parentId)){
			additional+=" and parent_id = :parentId";
			params.put("parentId", parentId);
		}else if(categoryLevel == 3){
			if(StringUtils.isEmpty(parentId)){
				additional+=" and parent_id is null";
			}else{
				additional+=" and parent_id = :parentId";
				params.put("parentId", parentId);
			}
		}else if(categoryLevel == 4 && !StringUtils.isEmpty(parentId)){
			additional+=" and archive_id = :parentId";
			params.put("parentId", parentId);
		}
		// Sort properties go into the SQL text, so only names made of letters, digits, underscores
		// and dots are kept; others are skipped. Example: archive_year desc then id asc gives '
		// order by archive_year DESC,id ASC'.
		Sort sort = page.getSort();
		Object[] objects = sort.get().toArray();
		for (Object obj : objects) {
			Sort.Order order = (Sort.Order) obj;
			if(!order.getProperty().matches("[A-Za-z0-9_.]+")){
				continue;
			}
			quertOrder+=order.getProperty()+" "+order.getDirection().name()+",";
		}
		// Drops the trailing comma left by the loop. When no property passed the check, no ORDER
		// BY is added.
		if(!quertOrder.isEmpty()){
			quertOrder=" order by " + quertOrder.substring(0,quertOrder.length()-1);
		}
		
		// The count runs with every filter, years included, so the total matches the list query
		// before paging.
		Query countQuery = this.entityManager.createNativeQuery("select count(1) from "+queryTable+additional+additional1);
		params.forEach(countQuery::setParameter);
		yearParams.forEach(countQuery::setParameter);
		List<Object[]> countList = countQuery.getResultList();
		// A native query that selects one column yields plain values, so this first element is the
		// count itself.
		Object count = countList.get(0);
		Integer pageNumber = page.getPageNumber();
		Integer pageSize = page.getPageSize();
		String appendLimit = " ";
		// A page size of 0 means no LIMIT. Otherwise the clause is offset,count: page 2 with size
		// 10 gives ' limit 20,10'.
		if(pageSize != 0 && null != pageSize){
			appendLimit= " limit " + pageNumber*pageSize + "," + pageSize;
		}
		// At level 1 the 'child' column becomes a subquery. It counts formal rows (collect_formal
		// = 3) in the table whose name has 'project' replaced by 'archives', linked by parent_id =
		// t.id, in the same deleted or live state as the list.
		if(categoryLevel == 1){
			String appendProChild = isdel?" AND as1.is_delete_time IS NOT NULL":" AND as1.is_delete_time IS NULL";
			queryField = queryField.replace("child","(select count(1) from "+queryTable.replaceAll("project","archives")+" as1 where as1.parent_id = t.id and as1.collect_formal = 3 "+appendProChild+") as child");
		} else {
			queryField+=isBorrowQuery;
		}
		Query listQuery = this.entityManager.createNativeQuery("select "+queryField+" from "+queryTable+additional+additional1+quertOrder+appendLimit);
		params.forEach(listQuery::setParameter);
		yearParams.forEach(listQuery::setParameter);
		List<Object[]> list = listQuery.getResultList();

		List<Map> returnlist = new ArrayList<>();
		// Each row becomes a map keyed by queryFields in order, with nulls turned into '' for the
		// client.
		for (Object[] objs : list) {
			Map map = new HashMap();
			for (int i = 0; i < queryFields.size(); i++) {
				// 对null数据的兼容
				map.put(queryFields.get(i), objs[i]==null?"":objs[i]);
			}
			returnlist.add(map);
		}
		
		JSONObject object = new JSONObject();
		object.put("list", PageUtil.toPage(returnlist,count));
		object.put("category", category);
		object.put("categoryLevel", categoryLevel);
		// Distinct non-empty years under the same filters except the year filter itself, sorted
		// ascending, so the choice of years stays complete while some are selected. Only params
		// are bound because additional1 is left out.
		if(categoryLevel != 4){
			Query yearQuery = this.entityManager.createNativeQuery("select archive_year from "+queryTable+additional+" and archive_year is not null and archive_year != ''"+" group by archive_year"+" order by archive_year asc");
			params.forEach(yearQuery::setParameter);
			List<Object[]> yearGroup = yearQuery.getResultList();
			object.put("yearGroup", yearGroup);
		}
		return object;
	}

	/**
	 * Labels of the input fields (isType 2, isInput true) in sequence order, followed by fixed
	 * status labels: four for level 2 and six for level 3. This list lines up index by index with
	 * getCategoryInputMark.
	 */
	@Override
	public List<String> getCategoryInput(String categoryId,Integer categoryLevel) {
		// 寻找字段中文名列表
		List<ArchivesDictionary> inputs = archivesDictionaryRepository.findAllByCategoryIdAndIsTypeAndIsInputOrderByIsSequenceAsc(categoryId,2,true);
		List<String> returns = new ArrayList<>();
		for (ArchivesDictionary ad : inputs) {
			returns.add(ad.getFieldCnName());
		}
		
		if(categoryLevel == 2){
			returns.add("装盒");
			returns.add("入库");
			returns.add("开放");
			returns.add("实体");
		}
		if(categoryLevel == 3){
			returns.add("标签");
			returns.add("装盒");
			returns.add("入库");
			returns.add("借阅");
			returns.add("开放");
			returns.add("实体");
		}
		return returns;
	}

	/**
	 * Same fields as getCategoryInput but given as column names, followed by MySQL if()
	 * expressions that turn state columns into label columns. At level 3 the borrow column is
	 * constant text. Entry i here pairs with label i in getCategoryInput.
	 */
	@Override
	public List<String> getCategoryInputMark(String categoryId,Integer categoryLevel) {
		// 寻找fieldName列表
		List<ArchivesDictionary> inputs = archivesDictionaryRepository.findAllByCategoryIdAndIsTypeAndIsInputOrderByIsSequenceAsc(categoryId,2,true);
		List<String> returns = new ArrayList<>();
		for (ArchivesDictionary ad : inputs) {
			returns.add(ad.getFieldName());
		}

		if(categoryLevel == 2){
			returns.add("if(case_no is null,'未装','已装') as show_case_no");
			returns.add("if(folder_location is null,'未入','已入') as show_folder_location");
			returns.add("if(open_state = 0,'未开放','已开放') as show_open_state");
			returns.add("if(is_entity = 0,'无','有') as show_is_entity");
		}
		if(categoryLevel == 3){
			returns.add("if(tid is null,'未绑','已绑') as show_tid");
			returns.add("if(case_no is null,'未装','已装') as show_case_no");
			returns.add("if(folder_location is null,'未入','已入') as show_folder_location");
			returns.add("'暂无信息' as show_is_borrow");
			returns.add("if(open_state = 0,'未开放','已开放') as show_open_state");
			returns.add("if(is_entity = 0,'无','有') as show_is_entity");
		}
		return returns;
	}

	/**
	 * Loads the rows with the given ids from the category table for printing: the display fields
	 * plus, for levels 2 and 3, label columns built with if(). queryShow gets a header object for
	 * each added column and queryFields gets the map key, both in step with the SELECT list. Map
	 * keys come from queryFields by position, not from the SQL aliases.
	 */
	@Override
	public Object getPrintData(String categoryId, Integer categoryLevel, List<String> archivesIds, String templateId) {
		Map<String,Object> category = categoryArchivesRepository.findCategoryByPid(categoryId,categoryLevel);
		// 寻找显示字段列表
		List<ArchivesDictionary> queryShow = archivesDictionaryRepository.findDisPlay(category.get("id")+"");
		List<String> queryFields = archivesDictionaryRepository.findDisPlayField(category.get("id")+"");
		String queryField = queryFields.stream().map(String::valueOf)
			.collect(Collectors.joining(","));
		// The first added expression starts with a comma to follow the display fields. Each ends
		// with a comma except the last, so the select list closes without a trailing comma.
		if(categoryLevel == 2){
			// 装盒
			ArchivesDictionary a1 = new ArchivesDictionary();
			queryFields.add("show_case_no");
			a1.setFieldName("show_case_no");
			a1.setFieldCnName("装盒");
			queryShow.add(a1);
			queryField+=",if(case_no is null,'未装','已装') as show_case_no,";

			// 入库
			ArchivesDictionary a2 = new ArchivesDictionary();
			queryFields.add("show_folder_location");
			a2.setFieldName("show_folder_location");
			a2.setFieldCnName("入库");
			queryShow.add(a2);
			queryField+="if(folder_location is null,'未入','已入') as show_folder_location,";

			// 开放
			ArchivesDictionary a3 = new ArchivesDictionary();
			queryFields.add("show_open_state");
			a3.setFieldName("show_open_state");
			a3.setFieldCnName("开放");
			queryShow.add(a3);
			queryField+="if(open_state = 0,'未开放','已开放') as show_open_state,";

			// 实体
			ArchivesDictionary a4 = new ArchivesDictionary();
			queryFields.add("show_entity");
			a4.setFieldName("show_entity");
			a4.setFieldCnName("实体");
			queryShow.add(a4);
			queryField+="if(is_entity = 0,'无','有') as show_entity";
		}
		if(categoryLevel == 3){
			// 标签
			ArchivesDictionary a5 = new ArchivesDictionary();
			queryFields.add("show_tid");
			a5.setFieldName("show_tid");
			a5.setFieldCnName("标签");
			queryShow.add(a5);
			queryField+=",if(tid is null,'未绑','已绑') as show_tid,";

			// 装盒
			ArchivesDictionary a1 = new ArchivesDictionary();
			queryFields.add("show_case_no");
			a1.setFieldName("show_case_no");
			a1.setFieldCnName("装盒");
			queryShow.add(a1);
			queryField+="if(case_no is null,'未装','已装') as show_case_no,";

			// 入库
			ArchivesDictionary a2 = new ArchivesDictionary();
			queryFields.add("show_folder_location");
			a2.setFieldName("show_folder_location");
			a2.setFieldCnName("入库");
			queryShow.add(a2);
			queryField+="if(folder_location is null,'未入','已入') as show_folder_location,";

			// 借阅
			ArchivesDictionary a6 = new ArchivesDictionary();
			queryFields.add("show_is_borrow");
			a6.setFieldName("show_is_borrow");
			a6.setFieldCnName("借阅");
			queryShow.add(a6);
			queryField+="'暂无信息' as show_is_borrow,";

			// 开放
			ArchivesDictionary a3 = new ArchivesDictionary();
			queryFields.add("show_open_state");
			a3.setFieldName("show_open_state");
			a3.setFieldCnName("开放");
			queryShow.add(a3);
			queryField+="if(open_state = 0,'未开放','已开放') as show_open_state,";

			// 实体
			ArchivesDictionary a4 = new ArchivesDictionary();
			queryFields.add("show_entity");
			a4.setFieldName("show_entity");
			a4.setFieldCnName("实体");
			queryShow.add(a4);
			queryField+="if(is_entity = 0,'无','有') as show_is_entity";
		}
		// The ids are bound as one IN list parameter.
		String sql = "select " + queryField + " from " + category.get("en_name") +  " where id in (:archivesIds)";

		List<Object[]> list = this.entityManager.createNativeQuery(sql).setParameter("archivesIds", archivesIds).getResultList();
		List<Map> returnlist = new ArrayList<>();
		for (Object[] objs : list) {
			Map map = new HashMap();
			for (int i = 0; i < queryFields.size(); i++) {
				map.put(queryFields.get(i), objs[i]==null?"":objs[i]);
			}
			returnlist.add(map);
		}

		JSONObject json = new JSONObject();
		json.put("queryShow", queryShow);
		json.put("list", returnlist);

		return json;
	}

	@Override
	public Integer findInFlowCount(List<String> archivesIds) {
        // 查询是否有流程
		return archivesSummaryRepository.findInFlowCount(archivesIds);
	}

	/**
	 * Opens a business flow over archives of one category. It gives the title a unique form,
	 * starts a process when a flow is configured, saves the flow and one detail per archive, marks
	 * the archives as in process and notifies the approvers of the first task. All writes share
	 * one transaction. SneakyThrows lets the date ParseException escape unchecked.
	 */
	@SneakyThrows
	@Transactional
	@Override
	public Object intoFlowBusiness(BecomeDocumentDTO dto) {
		/**
		 * fondsNo 全宗号
		 * applicant 申请人
		 * remarks 业务流程备注
		 * reason 案由
		 * targetFondsNo 目标全宗号
		 * startPosition 起始座位
		 * targetPosition 目标座位
		 * borrowReason 借阅事由
		 * title 流程标题 重复则将末六位替换为随机数值
		 * giveStartTime 赋权时间段开始
		 * giveEndTime 赋权时间段结束
		 */
		Map<String,Object> category = categoryArchivesRepository.findCategoryByPid(dto.getCategoryId(),dto.getCategoryLevel());
		// A title already in use gets a random numeric tail until no flow has it.
		String title = dto.getTitle();
		Integer titleCount = businessFlowRepository.countByTitle(title);
		if(titleCount > 0){
			title = this.getBusinessFlowTitle(title);
		}
		BusinessFlow businessFlow = new BusinessFlow();
		Integer status = 1;
		// Flow configuration for this category and business type. When one is found, a process
		// instance starts with the applicant in the variable shenpiren and the flow stays at
		// status 1. When none is found, the status is 3 and completeTime is now, so no approval
		// runs and no archive is marked.
		Map<String, Object> categoryFlow = this.categoryArchivesRepository.findCategoryFlowByCidAndManageId(dto.getCategoryId(),dto.getBusinessType()+"");
		if (categoryFlow != null && categoryFlow.size() != 0) {
			ProcessEngine processEngine = ProcessEngines.getDefaultProcessEngine();
			RuntimeService runtimeService = processEngine.getRuntimeService();
			Map<String, Object> variables = new HashMap();
			variables.put("shenpiren", dto.getApplicant());
			ProcessInstance holidayRequest = runtimeService.startProcessInstanceByKey(categoryFlow.get("flowKey")+"", variables);
			businessFlow.setFlowKey(categoryFlow.get("flowKey")+"");
			businessFlow.setProcInstId(holidayRequest.getId());
			businessFlow.setProcDefId(holidayRequest.getProcessDefinitionId());
		}else{
			status = 3;
			businessFlow.setCompleteTime(new java.sql.Timestamp(System.currentTimeMillis()));
		}

		businessFlow.setBusinessType(dto.getBusinessType());
		businessFlow.setTitle(title);
		businessFlow.setFondsNo(dto.getFondsNo());
		businessFlow.setApplicant(dto.getApplicant());
		businessFlow.setRemarks(dto.getRemarks());
		businessFlow.setReason(dto.getReason());
		businessFlow.setTargetFondsNo(dto.getTargetFondsNo());
		businessFlow.setStartPosition(dto.getStartPosition());
		businessFlow.setTargetPosition(dto.getTargetPosition());
		businessFlow.setBorrowReason(dto.getBorrowReason());
		businessFlow.setStatus(status);

		// Grant period strings must match yyyy-MM-dd HH:mm:ss; any other form throws
		// ParseException and the transaction rolls back. Empty values leave the field null.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		if(!StringUtils.isEmpty(dto.getGiveStartTime())){
			businessFlow.setGiveStartTime(new Timestamp(dateFormat.parse(dto.getGiveStartTime()).getTime()));
		}
		if(!StringUtils.isEmpty(dto.getGiveEndTime())){
			businessFlow.setGiveEndTime(new Timestamp(dateFormat.parse(dto.getGiveEndTime()).getTime()));
		}
		// Flushed first so the generated id exists for the detail rows and the notice inserts.
		businessFlow = businessFlowRepository.saveAndFlush(businessFlow);
		List<BusinessFlowDetails> businessFlowDetails = new ArrayList<>();
		Integer forIndex = 0;
		for(String archivesId : dto.getArchivesIds()){
			// get() throws NoSuchElementException for an id that has no summary row, which aborts
			// and rolls back the whole request.
			ArchivesSummary archivesSummary = archivesSummaryRepository.findById(archivesId).get();
			// The parent category row supplies the category name stored on the detail.
			Map<String, Object> pcategory = this.categoryArchivesRepository.findCategoryById(archivesSummary.getCategoryPid());
			BusinessFlowDetails details = new BusinessFlowDetails();
			details.setBusinessFlowId(businessFlow.getId());
			details.setArchivesId(archivesId);
			details.setArchiveNo(archivesSummary.getArchiveNo());
			details.setCategoryId(archivesSummary.getCategoryId());
			details.setCategoryPid(archivesSummary.getCategoryPid());
			// The summary keeps the level as text; a non-numeric value throws
			// NumberFormatException.
			details.setCategoryLevel(Integer.parseInt(archivesSummary.getCategoryLevel()));
			details.setCategoryName(pcategory.get("cn_name")+"");
			details = businessFlowDetailsRepository.saveAndFlush(details);
			businessFlowDetails.add(details);
			// Archives are marked only while the flow is pending: process_status becomes the
			// business type in the category table and in archives_summary. For level 2, the
			// children in the level 3 table and their summary rows, matched by parent_id, are
			// marked too.
			if(status != 3){
				this.entityManager.createNativeQuery("update "+category.get("en_name")+" set process_status = :processStatus where id = :archivesId")
					.setParameter("processStatus", dto.getBusinessType())
					.setParameter("archivesId", archivesId)
					.executeUpdate();
				this.entityManager.createNativeQuery("update archives_summary set process_status = :processStatus where archives_id = :archivesId")
					.setParameter("processStatus", dto.getBusinessType())
					.setParameter("archivesId", archivesId)
					.executeUpdate();
				if(dto.getCategoryLevel() == 2){
					Map<String,Object> sonCategory = categoryArchivesRepository.findCategoryByPid(dto.getCategoryId(),dto.getCategoryLevel()+1);
					this.entityManager.createNativeQuery("update "+sonCategory.get("en_name")+" set process_status = :processStatus where parent_id = :archivesId")
						.setParameter("processStatus", dto.getBusinessType())
						.setParameter("archivesId", archivesId)
						.executeUpdate();
					this.entityManager.createNativeQuery("update archives_summary set process_status = :processStatus where parent_id = :archivesId")
						.setParameter("processStatus", dto.getBusinessType())
						.setParameter("archivesId", archivesId)
						.executeUpdate();
				}
			}

			forIndex++;
		}
		// Notices go out only when a process was started, that is, when a flow key was set.
		if(!StringUtils.isEmpty(businessFlow.getFlowKey())){
			String insertId = NanoIdUtils.randomNanoId();
			String username = SecurityUtils.getCurrentUsername();
			// The reason, or '' when it is empty, becomes the notice body.
			String remind = StringUtils.isEmpty(businessFlow.getReason())?"":businessFlow.getReason();
			// 新增消息
			String noticeSQL = "insert into sys_notice(id,notice_type,notice_title,notice_context,business_id,create_by,create_time,update_by,update_time) "
			+"values (:id,2,:title,:context,:businessId,:username,now(),:username,now())";
			// Recipients are users whose fonds is one of their roles' fonds or the current user's
			// fonds, and who hold a post linked in category_flow_details to the newest unfinished
			// task (DURATION_ null) of this process. The flow config is matched by key, and by a
			// null category when the business type is 5, otherwise by the parent categories in
			// this flow's details.
			String noticeUserSQL = "SELECT su.user_id,su.username,su.nick_name FROM sys_user su INNER JOIN sys_users_post sup ON su.user_id = sup.user_id WHERE su.fonds_id in (select srf2.fonds_id from sys_users_roles sur2 inner join sys_roles_fonds srf2 on sur2.role_id = srf2.role_id where sur2.user_id = su.user_id union all select myu.fonds_id from sys_user myu where myu.fonds_id in (select myu1.fonds_id from sys_user myu1 where myu1.username = :username)) and sup.post_id IN (SELECT cfd.post_id FROM category_flow_details cfd WHERE cfd.task_id = (SELECT if(aht1.DURATION_ is null,aht1.TASK_DEF_KEY_,null) FROM act_hi_taskinst aht1 WHERE aht1.PROC_INST_ID_ = :procInstId order by aht1.START_TIME_ DESC limit 0,1) and cfd.cf_id IN (SELECT cf.id FROM category_flow cf WHERE cf.flow_key = :flowKey AND if(:businessType = 5,cf.category_id is null,cf.category_id IN (SELECT bfd.category_pid FROM business_flow_details bfd WHERE bfd.business_flow_id = :businessFlowId ))))";
			// The notice title is dto.getTitle(), the title as submitted, before any random tail
			// was added.
			this.entityManager.createNativeQuery(noticeSQL)
				.setParameter("id", insertId)
				.setParameter("title", dto.getTitle())
				.setParameter("context", remind)
				.setParameter("businessId", businessFlow.getId())
				.setParameter("username", username)
				.executeUpdate();
			List<Object[]> userList = this.entityManager.createNativeQuery(noticeUserSQL)
				.setParameter("username", username)
				.setParameter("procInstId", businessFlow.getProcInstId())
				.setParameter("flowKey", businessFlow.getFlowKey())
				.setParameter("businessType", dto.getBusinessType())
				.setParameter("businessFlowId", businessFlow.getId())
				.getResultList();
			// One unread link row per recipient, created and updated by the applicant.
			for (Object[] obj : userList) {
				String insertNUSQL = "insert into sys_notice_users(id,notice_id,user_id,is_read,push_user_name,is_delete_time,create_by,update_by,create_time,update_time) "
				+"values (:id,:noticeId,:userId,0,:pushUserName,null,:applicant,:applicant,now(),now())";
				this.entityManager.createNativeQuery(insertNUSQL)
					.setParameter("id", NanoIdUtils.randomNanoId())
					.setParameter("noticeId", insertId)
					.setParameter("userId", obj[0])
					.setParameter("pushUserName", obj[1])
					.setParameter("applicant", dto.getApplicant())
					.executeUpdate();
			}
		}
		JSONObject json = new JSONObject();
		json.put("businessFlow", businessFlow);
		json.put("businessFlowDetails", businessFlowDetails);
		return json;
	}

	/**
	 * Variant for utilization requests, whose archives may come from different categories: each
	 * utilizeDTO names its own category, archive and utilize type. The flow config is looked up
	 * with no category and manage id '5'. Each detail stores its utilizeType and a utilizeState of
	 * 1 when no process started, otherwise -1. The applicant's cart entries are then cleared, and
	 * approvers are notified as in intoFlowBusiness.
	 */
	@SneakyThrows
	@Transactional
	@Override
	public Object intoFlowBusinessByUtilize(BecomeDocumentDTO dto) {
		String title = dto.getTitle();
		Integer titleCount = businessFlowRepository.countByTitle(title);
		if(titleCount > 0){
			title = this.getBusinessFlowTitle(title);
		}
		BusinessFlow businessFlow = new BusinessFlow();
		Integer status = 1;
		Map<String, Object> categoryFlow = this.categoryArchivesRepository.findCategoryFlowByCidAndManageId(null,"5");
		if (categoryFlow != null && categoryFlow.size() != 0) {
			ProcessEngine processEngine = ProcessEngines.getDefaultProcessEngine();
			RuntimeService runtimeService = processEngine.getRuntimeService();
			Map<String, Object> variables = new HashMap();
			variables.put("shenpiren", dto.getApplicant());
			ProcessInstance holidayRequest = runtimeService.startProcessInstanceByKey(categoryFlow.get("flowKey")+"", variables);
			businessFlow.setFlowKey(categoryFlow.get("flowKey")+"");
			businessFlow.setProcInstId(holidayRequest.getId());
			businessFlow.setProcDefId(holidayRequest.getProcessDefinitionId());
		}else{
			status = 3;
			businessFlow.setCompleteTime(new java.sql.Timestamp(System.currentTimeMillis()));
		}

		businessFlow.setBusinessType(dto.getBusinessType());
		businessFlow.setTitle(title);
		businessFlow.setFondsNo(dto.getFondsNo());
		businessFlow.setApplicant(dto.getApplicant());
		businessFlow.setRemarks(dto.getRemarks());
		businessFlow.setReason(dto.getReason());
		businessFlow.setTargetFondsNo(dto.getTargetFondsNo());
		businessFlow.setStartPosition(dto.getStartPosition());
		businessFlow.setTargetPosition(dto.getTargetPosition());
		businessFlow.setBorrowReason(dto.getBorrowReason());
		businessFlow.setStatus(status);
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		if(!StringUtils.isEmpty(dto.getGiveStartTime())){
			businessFlow.setGiveStartTime(new Timestamp(dateFormat.parse(dto.getGiveStartTime()).getTime()));
		}
		if(!StringUtils.isEmpty(dto.getGiveEndTime())){
			businessFlow.setGiveEndTime(new Timestamp(dateFormat.parse(dto.getGiveEndTime()).getTime()));
		}
		businessFlow = businessFlowRepository.saveAndFlush(businessFlow);
		List<BusinessFlowDetails> businessFlowDetails = new ArrayList<>();
		for (BecomeDocumentUtilizeDTO utilizeDTO : dto.getUtilizeDTO()) {
			Map<String, Object> category = categoryArchivesRepository.findCategoryByPid(utilizeDTO.getCategoryId(),utilizeDTO.getCategoryLevel());
			ArchivesSummary archivesSummary = archivesSummaryRepository.findById(utilizeDTO.getArchivesId()).get();
			Map<String, Object> pcategory = this.categoryArchivesRepository.findCategoryById(archivesSummary.getCategoryPid());
			BusinessFlowDetails details = new BusinessFlowDetails();
			details.setBusinessFlowId(businessFlow.getId());
			details.setArchivesId(utilizeDTO.getArchivesId());
			details.setArchiveNo(archivesSummary.getArchiveNo());
			details.setCategoryId(archivesSummary.getCategoryId());
			details.setCategoryPid(archivesSummary.getCategoryPid());
			details.setCategoryLevel(Integer.parseInt(archivesSummary.getCategoryLevel()));
			details.setCategoryName(pcategory.get("cn_name")+"");
			details.setUtilizeType(utilizeDTO.getUtilizeType());
			details.setUtilizeState(status == 3? 1 : -1);
			details = businessFlowDetailsRepository.saveAndFlush(details);
			businessFlowDetails.add(details);
			if(status != 3){
				// Only entity borrowing marks the archive with the business type; other utilize
				// types write process_status 1. Example: '1,2' has no '4', so 1 is written, while
				// '1,4' writes dto.getBusinessType(). Children of a level 2 archive are not
				// updated here.
				String utilizeType = StringUtils.isEmpty(utilizeDTO.getUtilizeType())?"":utilizeDTO.getUtilizeType();
				Integer isEntity = utilizeType.indexOf("4");
				Integer processStatus = isEntity == -1?1:dto.getBusinessType();
				this.entityManager.createNativeQuery("update "+category.get("en_name")+" set process_status = :processStatus where id = :archivesId")
					.setParameter("processStatus", processStatus)
					.setParameter("archivesId", utilizeDTO.getArchivesId())
					.executeUpdate();
				this.entityManager.createNativeQuery("update archives_summary set process_status = :processStatus where archives_id = :archivesId")
					.setParameter("processStatus", processStatus)
					.setParameter("archivesId", utilizeDTO.getArchivesId())
					.executeUpdate();
			}
		}
		// Clears by dto.getArchivesIds(), not by the ids inside utilizeDTO, so the request has to
		// carry both lists for the cart to be emptied.
		archivesBorrowCarRepository.clearAddUtilize(dto.getApplicant(),dto.getArchivesIds());
		if(!StringUtils.isEmpty(businessFlow.getFlowKey())){
			String insertId = NanoIdUtils.randomNanoId();
			String username = SecurityUtils.getCurrentUsername();
			String borrowReason = StringUtils.isEmpty(businessFlow.getBorrowReason())?"":businessFlow.getBorrowReason();
			// 新增消息
			String noticeSQL = "insert into sys_notice(id,notice_type,notice_title,notice_context,business_id,create_by,create_time,update_by,update_time) "
			+"values (:id,2,:title,:context,:businessId,:username,now(),:username,now())";
			// Same recipient query as intoFlowBusiness, but the business type is fixed at 5 in the
			// text. The config therefore always matches by a null category, and no businessType
			// parameter is bound.
			String noticeUserSQL = "SELECT su.user_id,su.username,su.nick_name FROM sys_user su INNER JOIN sys_users_post sup ON su.user_id = sup.user_id WHERE su.fonds_id in (select srf2.fonds_id from sys_users_roles sur2 inner join sys_roles_fonds srf2 on sur2.role_id = srf2.role_id where sur2.user_id = su.user_id union all select myu.fonds_id from sys_user myu where myu.fonds_id in (select myu1.fonds_id from sys_user myu1 where myu1.username = :username)) and sup.post_id IN (SELECT cfd.post_id FROM category_flow_details cfd WHERE cfd.task_id = (SELECT if(aht1.DURATION_ is null,aht1.TASK_DEF_KEY_,null) FROM act_hi_taskinst aht1 WHERE aht1.PROC_INST_ID_ = :procInstId order by aht1.START_TIME_ DESC limit 0,1) and cfd.cf_id IN (SELECT cf.id FROM category_flow cf WHERE cf.flow_key = :flowKey AND if("+5+" = 5,cf.category_id is null,cf.category_id IN (SELECT bfd.category_pid FROM business_flow_details bfd WHERE bfd.business_flow_id = :businessFlowId ))))";
			this.entityManager.createNativeQuery(noticeSQL)
				.setParameter("id", insertId)
				.setParameter("title", dto.getTitle())
				.setParameter("context", borrowReason)
				.setParameter("businessId", businessFlow.getId())
				.setParameter("username", username)
				.executeUpdate();
			List<Object[]> userList = this.entityManager.createNativeQuery(noticeUserSQL)
				.setParameter("username", username)
				.setParameter("procInstId", businessFlow.getProcInstId())
				.setParameter("flowKey", businessFlow.getFlowKey())
				.setParameter("businessFlowId", businessFlow.getId())
				.getResultList();
			for (Object[] obj : userList) {
				String insertNUSQL = "insert into sys_notice_users(id,notice_id,user_id,is_read,push_user_name,is_delete_time,create_by,update_by,create_time,update_time) "
				+"values (:id,:noticeId,:userId,0,:pushUserName,null,:applicant,:applicant,now(),now())";
				this.entityManager.createNativeQuery(insertNUSQL)
					.setParameter("id", NanoIdUtils.randomNanoId())
					.setParameter("noticeId", insertId)
					.setParameter("userId", obj[0])
					.setParameter("pushUserName", obj[1])
					.setParameter("applicant", dto.getApplicant())
					.executeUpdate();
			}
		}
		JSONObject json = new JSONObject();
		json.put("businessFlow", businessFlow);
		json.put("businessFlowDetails", businessFlowDetails);
		return json;
	}


	/**
	 * 当标题相同时设置结尾为六个字符的随机数
	 * title 流程标题
	 * return 返回随机后的标题 
	 */
	private String getBusinessFlowTitle(String title){
		// Seeded from the clock. nextInt(900001) + 100000 can reach 1000000, so the tail is six
		// digits, or seven for that top value.
		Random random = new Random(System.currentTimeMillis());
        int randomNum = random.nextInt(900001) + 100000; // 生成范围在 100000 到 1000000 之间的随机数
		// Replaces the last six characters, or the whole title when it is shorter: 'Transfer-ab'
		// keeps 'Trans' and adds the digits. The method calls itself until the new title has a
		// count of zero.
		title = title.substring(0,Math.max(0,title.length()-6))+randomNum;  
		Integer titleCount = businessFlowRepository.countByTitle(title);
		if(titleCount > 0){
			title = this.getBusinessFlowTitle(title);
		}
		return title;
	}

	/**
	 * 退回业务确认
	 */
	@Transactional
	@Override
    public ApiResponse<Object> archivesReturnConfirm(String id,String opinion,boolean isPass){
		// A missing id gives an empty flow, but isApprovalAuth also returns false for a missing
		// id, so the error is returned before the empty object is used.
		BusinessFlow businessFlow = this.businessFlowRepository.findById(id).orElseGet(BusinessFlow::new);
		List<BusinessFlowDetails> detailsList = this.businessFlowDetailsRepository.findAllByBusinessFlowId(id);
		Map<String,Object> category = null;
		// Refuses unless the current user may approve this pending flow; the message says another
		// administrator has already approved it.
		if(!this.isApprovalAuth(id)){
			return ApiResponse.error(500,"该流程已被其他管理员审批");
		}
		String username = SecurityUtils.getCurrentUsername();
		ProcessEngine processEngine = ProcessEngines.getDefaultProcessEngine();
		TaskService taskService = processEngine.getTaskService();
		// The open task is found by process instance and by an assignee equal to the applicant.
		// singleResult expects at most one match and throws when several exist.
		Task task = taskService.createTaskQuery().processInstanceId(businessFlow.getProcInstId()).taskAssignee(businessFlow.getApplicant()).singleResult();
		Map<String, Object> processVariables = new HashMap();
		processVariables.put("loginName",username);
		// A non-empty opinion is stored as a task comment, and the task is resolved before it is
		// completed. loginName passes the approver's name to the process.
		if(!StringUtils.isEmpty(opinion)){
			taskService.addComment(task.getId(),businessFlow.getProcInstId(),opinion);
			taskService.resolveTask(task.getId());
		}

		taskService.complete(task.getId(),processVariables);
		// Positive when the process instance has ended with this completion. Only then do archive
		// rows change and the flow get a final status; otherwise it stays at status 1 for the next
		// approver.
		Integer isFlowEnd = businessFlowRepository.isFlowEnd(businessFlow.getProcInstId());
		List<String> archivesIds = new ArrayList<>();
		if(isFlowEnd > 0){
			for (BusinessFlowDetails details : detailsList) {
				// The table is resolved from the first detail and reused, so every detail of a
				// flow must belong to the same category and level.
				if(category == null){
					category = categoryArchivesRepository.findCategoryByPid(details.getCategoryPid(),details.getCategoryLevel());
				}
				// Every archive leaves the in-process state. A passed return also clears
				// is_fourcheck, sets collect_formal back to 1 and empties become_document_time.
				// The same SET clause goes to the item table, to its summary row and, for level 2,
				// to the children by parent_id.
				String updateField = "process_status=1";
				if(isPass){
					updateField+=",is_fourcheck=0,collect_formal = 1,become_document_time=null";
				}
				this.entityManager.createNativeQuery("update "+category.get("en_name")+" set "+updateField+" where id = :archivesId").setParameter("archivesId", details.getArchivesId()).executeUpdate();
				this.entityManager.createNativeQuery("update archives_summary set "+updateField+" where archives_id = :archivesId").setParameter("archivesId", details.getArchivesId()).executeUpdate();
				if(details.getCategoryLevel() == 2){
					Map<String,Object> sonCategory = categoryArchivesRepository.findCategoryByPid(details.getCategoryPid(),details.getCategoryLevel()+1);
					this.entityManager.createNativeQuery("update "+sonCategory.get("en_name")+" set "+updateField+" where parent_id = :archivesId").setParameter("archivesId", details.getArchivesId()).executeUpdate();
					this.entityManager.createNativeQuery("update archives_summary set "+updateField+" where parent_id = :archivesId").setParameter("archivesId", details.getArchivesId()).executeUpdate();
				}
				if(isPass){
					// On pass, boxes linked to the archive through archives_case_cartoning also go
					// back to collect_formal = 1.
					this.entityManager.createNativeQuery("update archives_case set collect_formal = 1 where id in (select case_id from archives_case_cartoning where parent_id = :archivesId)").setParameter("archivesId", details.getArchivesId()).executeUpdate();
				}
				archivesIds.add(details.getArchivesId());
			}
		}
		String msg = "档案退回审批成功";

		// Final status is 3 when passed and 4 when rejected.
		if(isFlowEnd > 0){
			businessFlow.setStatus(isPass?3:4);
			businessFlow.setCompleteTime(new java.sql.Timestamp(System.currentTimeMillis()));
			businessFlow.setOpinion(opinion);
			businessFlowRepository.saveAndFlush(businessFlow);
			msg = "档案退回审批已完成";
			// Writes one log row for each archive in the flow and one for each child id found by
			// parent, all with the same type, remarks and pass or reject opinion.
			for (String archivesId : archivesIds) {
				ArchivesOperateLog log = new ArchivesOperateLog();
				log.setArchivesId(archivesId);
				log.setOperateType(businessFlow.getBusinessType());
				log.setRemarks(opinion);
				log.setOpinion(isPass?"通过":"驳回");
				archivesOperateLogRepository.save(log);
				List<String> sonIds = archivesSummaryRepository.findIdsByPid(archivesId);
				for (String sonId : sonIds) {
					ArchivesOperateLog log1 = new ArchivesOperateLog();
					log1.setArchivesId(sonId);
					log1.setOperateType(businessFlow.getBusinessType());
					log1.setRemarks(opinion);
					log1.setOpinion(isPass?"通过":"驳回");
					archivesOperateLogRepository.save(log1);
				}
			}
		}

		// Notifies on every approval step, ended or not; the notice type follows isFlowEnd.
		this.sendMessage(username, businessFlow, isFlowEnd);

		return ApiResponse.success(msg);
	}

	/**
	 * Same approval steps as archivesReturnConfirm. When the process ends with a pass, open_state
	 * becomes 1 on the archive, on its summary and, for level 2, on its children.
	 */
	@Transactional
	@Override
	public ApiResponse<Object> archivesOpenConfirm(String id, String opinion, boolean isPass) {
		BusinessFlow businessFlow = this.businessFlowRepository.findById(id).orElseGet(BusinessFlow::new);
		List<BusinessFlowDetails> detailsList = this.businessFlowDetailsRepository.findAllByBusinessFlowId(id);
		Map<String,Object> category = null;
		if(!this.isApprovalAuth(id)){
			return ApiResponse.error(500,"该流程已被其他管理员审批");
		}
		String username = SecurityUtils.getCurrentUsername();
		ProcessEngine processEngine = ProcessEngines.getDefaultProcessEngine();
		TaskService taskService = processEngine.getTaskService();
		Task task = taskService.createTaskQuery().processInstanceId(businessFlow.getProcInstId()).taskAssignee(businessFlow.getApplicant()).singleResult();
		Map<String, Object> processVariables = new HashMap();
		processVariables.put("loginName",username);
		if(!StringUtils.isEmpty(opinion)){
			taskService.addComment(task.getId(),businessFlow.getProcInstId(),opinion);
			taskService.resolveTask(task.getId());
		}

		taskService.complete(task.getId(),processVariables);
		Integer isFlowEnd = businessFlowRepository.isFlowEnd(businessFlow.getProcInstId());
		List<String> archivesIds = new ArrayList<>();
		if(isFlowEnd > 0){
			for (BusinessFlowDetails details : detailsList) {
				if(category == null){
					category = categoryArchivesRepository.findCategoryByPid(details.getCategoryPid(),details.getCategoryLevel());
				}
				String updateField = "process_status=1";
				if(isPass){
					updateField+=",open_state=1";
				}
				this.entityManager.createNativeQuery("update "+category.get("en_name")+" set "+updateField+" where id = :archivesId").setParameter("archivesId", details.getArchivesId()).executeUpdate();
				this.entityManager.createNativeQuery("update archives_summary set "+updateField+" where archives_id = :archivesId").setParameter("archivesId", details.getArchivesId()).executeUpdate();
				if(details.getCategoryLevel() == 2){
					Map<String,Object> sonCategory = categoryArchivesRepository.findCategoryByPid(details.getCategoryPid(),details.getCategoryLevel()+1);
					this.entityManager.createNativeQuery("update "+sonCategory.get("en_name")+" set "+updateField+" where parent_id = :archivesId").setParameter("archivesId", details.getArchivesId()).executeUpdate();
					this.entityManager.createNativeQuery("update archives_summary set "+updateField+" where parent_id = :archivesId").setParameter("archivesId", details.getArchivesId()).executeUpdate();
				}

				archivesIds.add(details.getArchivesId());
			}
		}
		String msg = "档案开放审批成功";

		if(isFlowEnd > 0){
			businessFlow.setStatus(isPass?3:4);
			businessFlow.setCompleteTime(new java.sql.Timestamp(System.currentTimeMillis()));
			businessFlow.setOpinion(opinion);
			businessFlowRepository.saveAndFlush(businessFlow);
			for (String archivesId : archivesIds) {
				ArchivesOperateLog log = new ArchivesOperateLog();
				log.setArchivesId(archivesId);
				log.setOperateType(businessFlow.getBusinessType());
				log.setRemarks(opinion);
				log.setOpinion(isPass?"通过":"驳回");
				archivesOperateLogRepository.save(log);
				List<String> sonIds = archivesSummaryRepository.findIdsByPid(archivesId);
				for (String sonId : sonIds) {
					ArchivesOperateLog log1 = new ArchivesOperateLog();
					log1.setArchivesId(sonId);
					log1.setOperateType(businessFlow.getBusinessType());
					log1.setRemarks(opinion);
					log1.setOpinion(isPass?"通过":"驳回");
					archivesOperateLogRepository.save(log1);
				}
			}
			msg = "档案开放审批已完成";
		}

		this.sendMessage(username, businessFlow, isFlowEnd);

		return ApiResponse.success(msg);
	}

	/**
	 * Destruction approval with the same steps, except that the approver name comes from the
	 * username parameter. That name feeds loginName, is_delete_man and the notice, while
	 * isApprovalAuth still checks the logged-in user. On a passed end, is_delete_time is set,
	 * which moves the rows into the deleted view of initCategoryView.
	 */
	@Transactional
	@Override
	public ApiResponse<Object> archivesDestructionConfirm(String id, String username, String opinion, boolean isPass) {
		BusinessFlow businessFlow = this.businessFlowRepository.findById(id).orElseGet(BusinessFlow::new);
		List<BusinessFlowDetails> detailsList = this.businessFlowDetailsRepository.findAllByBusinessFlowId(id);
		Map<String,Object> category = null;
		Date now=new Date();
		// The deletion time is formatted once, so every row of one approval gets the same text
		// value.
		String delTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(now);
		if(!this.isApprovalAuth(id)){
			return ApiResponse.error(500,"该流程已被其他管理员审批");
		}
		ProcessEngine processEngine = ProcessEngines.getDefaultProcessEngine();
		TaskService taskService = processEngine.getTaskService();
		Task task = taskService.createTaskQuery().processInstanceId(businessFlow.getProcInstId()).taskAssignee(businessFlow.getApplicant()).singleResult();
		Map<String, Object> processVariables = new HashMap();
		processVariables.put("loginName",username);
		if(!StringUtils.isEmpty(opinion)){
			taskService.addComment(task.getId(),businessFlow.getProcInstId(),opinion);
			taskService.resolveTask(task.getId());
		}

		taskService.complete(task.getId(),processVariables);
		Integer isFlowEnd = businessFlowRepository.isFlowEnd(businessFlow.getProcInstId());
		List<String> archivesIds = new ArrayList<>();
		if(isFlowEnd > 0){
			for (BusinessFlowDetails details : detailsList) {
				if(category == null){
					category = categoryArchivesRepository.findCategoryByPid(details.getCategoryPid(),details.getCategoryLevel());
				}
				String updateField = "process_status=1";
				// Bound values travel in a map that grows with the SET clause, so
				// executeNativeUpdate never binds a name the SQL lacks. deleteTime and deleteMan
				// are added only when the clause gets them.
				Map<String, Object> updateParams = new HashMap<>();
				updateParams.put("archivesId", details.getArchivesId());
				if(isPass){
					updateField+=",is_delete_time=:deleteTime,is_delete_man=:deleteMan";
					updateParams.put("deleteTime", delTime);
					updateParams.put("deleteMan", username);
				}
				this.executeNativeUpdate("update "+category.get("en_name")+" set "+updateField+" where id = :archivesId", updateParams);
				this.executeNativeUpdate("update archives_summary set "+updateField+" where archives_id = :archivesId", updateParams);
				if(details.getCategoryLevel() == 2){
					Map<String,Object> sonCategory = categoryArchivesRepository.findCategoryByPid(details.getCategoryPid(),details.getCategoryLevel()+1);
					this.executeNativeUpdate("update "+sonCategory.get("en_name")+" set "+updateField+" where parent_id = :archivesId", updateParams);
					this.executeNativeUpdate("update archives_summary set "+updateField+" where parent_id = :archivesId", updateParams);
				}

				archivesIds.add(details.getArchivesId());
			}
		}
		String msg = "档案销毁审批成功";

		if(isFlowEnd > 0){
			businessFlow.setStatus(isPass?3:4);
			businessFlow.setCompleteTime(new java.sql.Timestamp(System.currentTimeMillis()));
			businessFlow.setOpinion(opinion);
			businessFlowRepository.saveAndFlush(businessFlow);
			for (String archivesId : archivesIds) {
				ArchivesOperateLog log = new ArchivesOperateLog();
				log.setArchivesId(archivesId);
				log.setOperateType(businessFlow.getBusinessType());
				log.setRemarks(opinion);
				log.setOpinion(isPass?"通过":"驳回");
				archivesOperateLogRepository.save(log);
				List<String> sonIds = archivesSummaryRepository.findIdsByPid(archivesId);
				for (String sonId : sonIds) {
					ArchivesOperateLog log1 = new ArchivesOperateLog();
					log1.setArchivesId(sonId);
					log1.setOperateType(businessFlow.getBusinessType());
					log1.setRemarks(opinion);
					log1.setOpinion(isPass?"通过":"驳回");
					archivesOperateLogRepository.save(log1);
				}
			}
			msg = "档案销毁审批已完成";
		}

		this.sendMessage(username, businessFlow, isFlowEnd);

		return ApiResponse.success(msg);
	}

	/**
	 * Online transfer approval with the same steps. A passed end moves the archive, its summary
	 * and its level 2 children to the flow's targetFondsNo, bound as the new fonds_affiliation.
	 */
	@Transactional
	@Override
	public ApiResponse<Object> transferConfirm(String id, String opinion, boolean isPass) {
		BusinessFlow businessFlow = this.businessFlowRepository.findById(id).orElseGet(BusinessFlow::new);
		List<BusinessFlowDetails> detailsList = this.businessFlowDetailsRepository.findAllByBusinessFlowId(id);
		Map<String,Object> category = null;
		if(!this.isApprovalAuth(id)){
			return ApiResponse.error(500,"该流程已被其他管理员审批");
		}
		String username = SecurityUtils.getCurrentUsername();
		ProcessEngine processEngine = ProcessEngines.getDefaultProcessEngine();
		TaskService taskService = processEngine.getTaskService();
		Task task = taskService.createTaskQuery().processInstanceId(businessFlow.getProcInstId()).taskAssignee(businessFlow.getApplicant()).singleResult();
		Map<String, Object> processVariables = new HashMap();
		processVariables.put("loginName",username);
		if(!StringUtils.isEmpty(opinion)){
			taskService.addComment(task.getId(),businessFlow.getProcInstId(),opinion);
			taskService.resolveTask(task.getId());
		}

		taskService.complete(task.getId(),processVariables);
		Integer isFlowEnd = businessFlowRepository.isFlowEnd(businessFlow.getProcInstId());
		List<String> archivesIds = new ArrayList<>();
		if(isFlowEnd > 0){
			for (BusinessFlowDetails details : detailsList) {
				if(category == null){
					category = categoryArchivesRepository.findCategoryByPid(details.getCategoryPid(),details.getCategoryLevel());
				}
				String updateField = "process_status=1";
				Map<String, Object> updateParams = new HashMap<>();
				updateParams.put("archivesId", details.getArchivesId());
				if(isPass){
					updateField+=",fonds_affiliation=:targetFondsNo";
					updateParams.put("targetFondsNo", businessFlow.getTargetFondsNo());
				}
				this.executeNativeUpdate("update "+category.get("en_name")+" set "+updateField+" where id = :archivesId", updateParams);
				this.executeNativeUpdate("update archives_summary set "+updateField+" where archives_id = :archivesId", updateParams);
				if(details.getCategoryLevel() == 2){
					Map<String,Object> sonCategory = categoryArchivesRepository.findCategoryByPid(details.getCategoryPid(),details.getCategoryLevel()+1);
					this.executeNativeUpdate("update "+sonCategory.get("en_name")+" set "+updateField+" where parent_id = :archivesId", updateParams);
					this.executeNativeUpdate("update archives_summary set "+updateField+" where parent_id = :archivesId", updateParams);
				}

				archivesIds.add(details.getArchivesId());
			}
		}
		String msg = "在线移交审批成功";

		if(isFlowEnd > 0){
			businessFlow.setStatus(isPass?3:4);
			businessFlow.setCompleteTime(new java.sql.Timestamp(System.currentTimeMillis()));
			businessFlow.setOpinion(opinion);
			businessFlowRepository.saveAndFlush(businessFlow);
			for (String archivesId : archivesIds) {
				ArchivesOperateLog log = new ArchivesOperateLog();
				log.setArchivesId(archivesId);
				log.setOperateType(businessFlow.getBusinessType());
				log.setRemarks(opinion);
				log.setOpinion(isPass?"通过":"驳回");
				archivesOperateLogRepository.save(log);
				List<String> sonIds = archivesSummaryRepository.findIdsByPid(archivesId);
				for (String sonId : sonIds) {
					ArchivesOperateLog log1 = new ArchivesOperateLog();
					log1.setArchivesId(sonId);
					log1.setOperateType(businessFlow.getBusinessType());
					log1.setRemarks(opinion);
					log1.setOpinion(isPass?"通过":"驳回");
					archivesOperateLogRepository.save(log1);
				}
			}
			msg = "在线移交审批已完成";
		}

		this.sendMessage(username, businessFlow, isFlowEnd);

		return ApiResponse.success(msg);
	}

	/**
	 * Utilization approval, where map gives the approver's decision for each archive id. On pass,
	 * entity borrows set to 1 are first checked against other flows. Conflicts are returned as a
	 * JSON array of archive id and number, without touching the task. After that the task
	 * completes and each detail's utilizeState is written.
	 */
	@Transactional
	@Override
	public ApiResponse<Object> utilizeConfirm(String id, String opinion, boolean isPass,Map<String,Integer> map) {
		BusinessFlow businessFlow = this.businessFlowRepository.findById(id).orElseGet(BusinessFlow::new);
		List<BusinessFlowDetails> detailsList = this.businessFlowDetailsRepository.findAllByBusinessFlowId(id);
		if(!this.isApprovalAuth(id)){
			return ApiResponse.error(500,"该流程已被其他管理员审批");
		}
		Map<String,Object> category = null;

		JSONArray array = new JSONArray();
		if(isPass){
			for(BusinessFlowDetails details : detailsList){
				String utilizeType = details.getUtilizeType();
				// Only entity borrows (type contains '4') that the approver set to 1 are counted.
				// countArchivesIdAndUtilizeState also receives this flow's id.
				if(!StringUtils.isEmpty(utilizeType) && utilizeType.contains("4")){
					if(Integer.valueOf(1).equals(map.get(details.getArchivesId()))){
						Integer borrowCount = businessFlowDetailsRepository.countArchivesIdAndUtilizeState(details.getArchivesId(),1,details.getBusinessFlowId());
						if(borrowCount > 0){
							JSONObject jsonObject = new JSONObject();
							jsonObject.put("archivesId",details.getArchivesId());
							jsonObject.put("archivesNo",details.getArchiveNo());
							array.add(jsonObject);
						}
					}
				}
			}

			// Any conflict stops the approval before the process moves, and the array's JSON text
			// becomes the error message.
			if(array.size() > 0){
				return ApiResponse.error(500,array.toString());
			}
		}

		String username = SecurityUtils.getCurrentUsername();
		ProcessEngine processEngine = ProcessEngines.getDefaultProcessEngine();
		TaskService taskService = processEngine.getTaskService();
		Task task = taskService.createTaskQuery().processInstanceId(businessFlow.getProcInstId()).taskAssignee(businessFlow.getApplicant()).singleResult();
		Map<String, Object> processVariables = new HashMap();
		processVariables.put("loginName",username);
		if(!StringUtils.isEmpty(opinion)){
			taskService.addComment(task.getId(),businessFlow.getProcInstId(),opinion);
			taskService.resolveTask(task.getId());
		}

		taskService.complete(task.getId(),processVariables);
		Integer isFlowEnd = businessFlowRepository.isFlowEnd(businessFlow.getProcInstId());

		for (BusinessFlowDetails details : detailsList) {
			// The table is looked up for each detail, so a utilization flow may mix categories.
			category = categoryArchivesRepository.findCategoryByPid(details.getCategoryPid(),details.getCategoryLevel());
			// An archive missing from map gets state 2.
			Integer utilizeState = map.get(details.getArchivesId()) == null?2:map.get(details.getArchivesId());
			utilizeState = utilizeState == null?-1:utilizeState;
			// When the process ends, every detail leaves the in-process state and stores its final
			// state. Before the end, states other than 1 are saved now, while a detail set to 1
			// keeps its earlier value until the last step.
			if(isFlowEnd > 0){
				String updateField = "process_status=1";
				this.entityManager.createNativeQuery("update "+category.get("en_name")+" set "+updateField+" where id = :archivesId").setParameter("archivesId", details.getArchivesId()).executeUpdate();
				this.entityManager.createNativeQuery("update archives_summary set "+updateField+" where archives_id = :archivesId").setParameter("archivesId", details.getArchivesId()).executeUpdate();
				
				details.setUtilizeState(utilizeState);
				businessFlowDetailsRepository.saveAndFlush(details);
			}else{
				if(utilizeState != 1){
					details.setUtilizeState(utilizeState);
					businessFlowDetailsRepository.saveAndFlush(details);
				}
			}
		}

		String msg = "档案赋权审批成功";

		if(isFlowEnd > 0){
			businessFlow.setOpinion(opinion);
			businessFlow.setStatus(isPass?3:4);
			businessFlow.setCompleteTime(new java.sql.Timestamp(System.currentTimeMillis()));
			businessFlowRepository.saveAndFlush(businessFlow);
			// Utilize codes turn into labels joined by commas; e.g. '1,4' gives the view and
			// entity borrow labels, and the trailing comma is cut off. contains finds a digit
			// anywhere, so the order of codes doesn't matter.
			for (BusinessFlowDetails details : detailsList) {
				String tUtilizeType = details.getUtilizeType();
				String addValue = "";
				if(!StringUtils.isEmpty(tUtilizeType)){
					if(tUtilizeType.contains("1")){
						addValue += "电子查看,";
					}
					if(tUtilizeType.contains("2")){
						addValue += "下载,";
					}
					if(tUtilizeType.contains("3")){
						addValue += "打印,";
					}
					if(tUtilizeType.contains("4")){
						addValue += "实体借阅,";
					}
				}
				addValue = StringUtils.isEmpty(addValue)?addValue:addValue.substring(0,addValue.length()-1);
				ArchivesOperateLog log = new ArchivesOperateLog();
				log.setArchivesId(details.getArchivesId());
				log.setOperateType(businessFlow.getBusinessType());
				log.setRemarks("赋权方式："+addValue+";审批意见："+opinion);
				log.setOpinion(isPass?"通过":"驳回");
				archivesOperateLogRepository.save(log);
				List<String> sonIds = archivesSummaryRepository.findIdsByPid(details.getArchivesId());
				for (String sonId : sonIds) {
					ArchivesOperateLog log1 = new ArchivesOperateLog();
					log1.setArchivesId(sonId);
					log1.setOperateType(businessFlow.getBusinessType());
					log1.setRemarks("赋权方式："+addValue+";审批意见："+opinion);
					log1.setOpinion(isPass?"通过":"驳回");
					archivesOperateLogRepository.save(log1);
				}
			}
			msg = "档案赋权审批已完成";
		}
		
		this.sendMessage(username,businessFlow,isFlowEnd);

		return ApiResponse.success(msg);
	}

	/**
	 * Offline transfer approval. After the last step it stages a folder tree for the fonds under
	 * offlineFolder plus a UUID, with a metadata XML for each archive and child and copies of
	 * their files. It zips that tree into prefixPath/offlineTransfer/title.zip, deletes the staged
	 * fonds folder and stores the zip path. isPass changes only the status and the log opinion,
	 * and sendMessage runs only at the end.
	 */
	@Transactional
	@Override
	public ApiResponse<Object> offlineTransferConfirm(HttpServletResponse response, String id, String opinion, boolean isPass) {
		BusinessFlow businessFlow = this.businessFlowRepository.findById(id).orElseGet(BusinessFlow::new);
		List<BusinessFlowDetails> detailsList = this.businessFlowDetailsRepository.findAllByBusinessFlowId(id);
		Map<String,Object> crownCategory = null;
		Map<String,Object> category = null;
		Map<String,Object> sonCategory = null;
		String fondsName = null;
		// One UUID per call keeps the staging folders of different approvals apart.
		String randomUUID = UUID.randomUUID().toString();
		List<String> archivesIds = new ArrayList<>();
		if(!this.isApprovalAuth(id)){
			return ApiResponse.error(500,"权限不足");
		}
		String username = SecurityUtils.getCurrentUsername();
		ProcessEngine processEngine = ProcessEngines.getDefaultProcessEngine();
		TaskService taskService = processEngine.getTaskService();
		Task task = taskService.createTaskQuery().processInstanceId(businessFlow.getProcInstId()).taskAssignee(businessFlow.getApplicant()).singleResult();
		Map<String, Object> processVariables = new HashMap();
		processVariables.put("loginName",username);
		if(!StringUtils.isEmpty(opinion)){
			taskService.addComment(task.getId(),businessFlow.getProcInstId(),opinion);
			taskService.resolveTask(task.getId());
		}

		taskService.complete(task.getId(),processVariables);
		Integer isFlowEnd = businessFlowRepository.isFlowEnd(businessFlow.getProcInstId());
		String msg = "离线移交审批成功";

		if(isFlowEnd > 0){

			for (BusinessFlowDetails details : detailsList) {
				if(category == null){
					category = categoryArchivesRepository.findCategoryByPid(details.getCategoryPid(),details.getCategoryLevel());
					// The parent category names the second folder level as name_id.
					crownCategory = categoryArchivesRepository.findCategoryById(details.getCategoryPid());
				}
				this.entityManager.createNativeQuery("update "+category.get("en_name")+" set process_status=1 where id = :archivesId").setParameter("archivesId", details.getArchivesId()).executeUpdate();
				this.entityManager.createNativeQuery("update archives_summary set process_status=1 where archives_id = :archivesId").setParameter("archivesId", details.getArchivesId()).executeUpdate();
				ArchivesSummary archivesSummary = archivesSummaryRepository.findById(details.getArchivesId()).get();
				archivesIds.add(details.getArchivesId());
				// The fonds name is read once, from the first archive's fonds_affiliation, and is
				// used for every archive in this flow.
				if(StringUtils.isEmpty(fondsName)){
					List<Object[]> list = this.entityManager.createNativeQuery("select fonds_name from sys_fonds where fonds_id = :fondsId").setParameter("fondsId", archivesSummary.getFondsAffiliation()).getResultList();
					fondsName = list.get(0)+"";
				}
				File initFolder = new File(offlineFolder+fondsName);
				initFolder.delete();
				// Archive folder path, e.g. offlineFolder + uuid/FondsA/Contracts_12/Title_a1b2.
				// Children get their own folders inside it.
				String initPath = offlineFolder+randomUUID+"/"+fondsName+"/"+crownCategory.get("cn_name")+"_"+crownCategory.get("id")+"/"+archivesSummary.getMaintitle()+"_"+archivesSummary.getArchivesId();
				this.createMetadataXML(archivesSummary,initPath);
				// 案卷级时一并处理其下级文件
				if(details.getCategoryLevel() == 2){
					if(sonCategory == null){
						sonCategory = categoryArchivesRepository.findCategoryByPid(details.getCategoryPid(),details.getCategoryLevel()+1);
					}
					this.entityManager.createNativeQuery("update "+sonCategory.get("en_name")+" set process_status=1 where parent_id = :archivesId").setParameter("archivesId", details.getArchivesId()).executeUpdate();
					this.entityManager.createNativeQuery("update archives_summary set process_status=1 where parent_id = :archivesId").setParameter("archivesId", details.getArchivesId()).executeUpdate();
					// Each child of a level 2 archive gets its own folder holding its own XML and
					// its files.
					List<ArchivesSummary> sonArchivesSummarys = archivesSummaryRepository.findArchivesByPid(details.getArchivesId());
					for (ArchivesSummary sonArchivesSummary : sonArchivesSummarys) {
						String sonPath = initPath + "/" + sonArchivesSummary.getMaintitle()+"_"+sonArchivesSummary.getArchivesId();
						this.createMetadataXML(sonArchivesSummary,sonPath);
						// File rows live in the table named like the child table with 'single'
						// replaced by 'file'. Each file is copied from prefixPath plus its stored
						// path into the child's originals folder under its file name. A failed
						// copy is rethrown unchecked, and the transaction rolls back.
						String fileSQL = "select file_path,file_name from "+sonCategory.get("en_name").toString().replaceAll("single","file")+" where archive_id = :archivesId";
						List<Object[]> fileList = this.entityManager.createNativeQuery(fileSQL).setParameter("archivesId", sonArchivesSummary.getArchivesId()).getResultList();
						if(fileList.size() >0){
							for (Object[] file : fileList) {
								String oldPath = file[0]+"";
								String fileName = file[1]+"";
								try {
									FileCopyUtil.copyFile(prefixPath+oldPath,sonPath + "/电子原文/" + fileName);
								} catch (IOException e) {
									throw new RuntimeException(e);
								}
							}
						}else{
							// A child without files still gets an empty originals folder, which
							// zipFiles keeps as a directory entry.
							File newNullFoler = new File(sonPath + "/电子原文");
							if(!newNullFoler.exists()){
								newNullFoler.mkdirs();
							}
						}
					}
					
				}else if(details.getCategoryLevel() == 3){
					// A level 3 archive copies its own files into its folder; no empty folder is
					// created when it has none.
					String fileSQL = "select file_path,file_name from "+category.get("en_name").toString().replaceAll("single","file")+" where archive_id = :archivesId";
					List<Object[]> fileList = this.entityManager.createNativeQuery(fileSQL).setParameter("archivesId", archivesSummary.getArchivesId()).getResultList();
					if(fileList.size() >0){
						for (Object[] file : fileList) {
							String oldPath = file[0]+"";
							String fileName = file[1]+"";
							try {
								FileCopyUtil.copyFile(prefixPath+oldPath,initPath + "/电子原文/" + fileName);
							} catch (IOException e) {
								throw new RuntimeException(e);
							}
						}
					}
				}
			}
			// Creates the output folder on first use.
			File newFoler = new File(prefixPath+"offlineTransfer");
			if(!newFoler.exists()){
				newFoler.mkdirs();
			}
			// Slashes and backslashes in the title become underscores so the zip is a single file
			// name, e.g. 'A/B' gives 'A_B.zip'. An existing zip with the same name is overwritten.
			String zipTitle = businessFlow.getTitle().replaceAll("[\\\\/]", "_");
			String zipName = prefixPath +"offlineTransfer/"+zipTitle+".zip";
			try {
				File sourceFolder = new File(offlineFolder+randomUUID+"/"+fondsName);

				try (FileOutputStream fos = new FileOutputStream(zipName);
					ZipOutputStream zipOutputStream = new ZipOutputStream(fos)) {

					// Entries are rooted at the fonds folder name, so the zip opens to one top
					// folder.
					zipFiles(sourceFolder, sourceFolder.getName(), zipOutputStream);

				}
				// Staging is removed only after try-with-resources has closed the zip stream.
				deleteFolder(sourceFolder);
			} catch (Exception e) {
				e.printStackTrace();
				throw new RuntimeException(e);
			}
			businessFlow.setOpinion(opinion);
			businessFlow.setCompleteTime(new java.sql.Timestamp(System.currentTimeMillis()));
			businessFlow.setStatus(isPass?3:4);
			// The stored path is relative to prefixPath.
			businessFlow.setZipPath("/offlineTransfer/"+zipTitle+".zip");

			// sendMessage reads the opinion from this object, which is set above but not yet
			// saved.
			this.sendMessage(username,businessFlow,isFlowEnd);

			businessFlowRepository.saveAndFlush(businessFlow);

			for (String archivesId : archivesIds) {
				ArchivesOperateLog log = new ArchivesOperateLog();
				log.setArchivesId(archivesId);
				log.setOperateType(businessFlow.getBusinessType());
				log.setRemarks(opinion);
				log.setOpinion(isPass?"通过":"驳回");
				archivesOperateLogRepository.save(log);
				List<String> sonIds = archivesSummaryRepository.findIdsByPid(archivesId);
				for (String sonId : sonIds) {
					ArchivesOperateLog log1 = new ArchivesOperateLog();
					log1.setArchivesId(sonId);
					log1.setOperateType(businessFlow.getBusinessType());
					log1.setRemarks(opinion);
					log1.setOpinion(isPass?"通过":"驳回");
					archivesOperateLogRepository.save(log1);
				}
			}

			msg = "离线移交审批已完成";
		}


		return ApiResponse.success(msg);
	}

	/**
	 * Writes one XML file named maintitle_archiveNo.xml into initPath, creating folders as needed.
	 * The root holds a content element with one child per input field, named by the field's label
	 * and holding the row's value as text. Errors, such as a label that is not a valid XML name,
	 * are printed and swallowed, so a failed XML never stops the transfer.
	 */
	private void createMetadataXML(ArchivesSummary archivesSummary, String initPath) {
		// The level text is parsed to pick the category row for the archive's own level.
		Map<String, Object> category = this.categoryArchivesRepository.findCategoryByPid(archivesSummary.getCategoryPid(),Integer.parseInt(archivesSummary.getCategoryLevel()));
		List<ArchivesDictionary> archivesDictionaries = this.archivesDictionaryRepository.findAllByCategoryIdAndIsTypeAndIsInputOrderByIsSequenceAsc(category.get("id")+"",2,true);
		List<String> queryFields = new ArrayList<>();
		List<String> queryCnFields = new ArrayList<>();
		for (ArchivesDictionary archivesDictionary : archivesDictionaries) {
			queryFields.add(archivesDictionary.getFieldName());
			queryCnFields.add(archivesDictionary.getFieldCnName());
		}
		String queryField = queryFields.stream().map(String::valueOf).collect(Collectors.joining(","));
		String queryTable = category.get("en_name")+"";
		List<Object[]> list = this.entityManager.createNativeQuery("select "+queryField+" from "+queryTable+" t where id = :archivesId").setParameter("archivesId", archivesSummary.getArchivesId()).getResultList();
		// When no row matches, an all-null array of the right length is used, so each element gets
		// empty text.
		Object[] doeditEntity = list.size() > 0?list.get(0):new Object[queryFields.size()];
		
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document document = builder.newDocument();

			Element rootElement = document.createElement("元数据信息");
			document.appendChild(rootElement);

			Element contextDesc = document.createElement("内容描述");
			for (int i = 0; i < queryFields.size(); i++) {
				Element newElement = document.createElement(queryCnFields.get(i));
				Text content = document.createTextNode( doeditEntity[i] == null?"":""+doeditEntity[i]);
				newElement.appendChild(content);
				contextDesc.appendChild(newElement);
			}
			rootElement.appendChild(contextDesc);
			TransformerFactory transformerFactory = TransformerFactory.newInstance();
			// The default transformer writes the document without indentation.
			Transformer transformer = transformerFactory.newTransformer();

			DOMSource source = new DOMSource(document);
			File newFoler = new File(initPath);
			if(!newFoler.exists()){
				newFoler.mkdirs();
			}
			try (FileOutputStream xmlOut = new FileOutputStream(initPath+"/"+archivesSummary.getMaintitle()+"_"+archivesSummary.getArchiveNo()+".xml")) {
				StreamResult result = new StreamResult(xmlOut);
				transformer.transform(source, result);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Adds every file under folder, recursing into subfolders, with entry names built from path,
	 * e.g. FondsA/Contracts_12/Title_a1b2/x.pdf. Files are streamed in 1 KB chunks. An empty
	 * folder gets a directory entry ending in '/', so empty folders survive in the zip.
	 */
	private void zipFiles(File folder, String path, ZipOutputStream zipOutputStream) throws IOException {
		File[] files = folder.listFiles();
		for (File file : files) {
			if (file.isDirectory()) {
				zipFiles(file,path + "/"+file.getName(), zipOutputStream);
			} else {
				try (FileInputStream fis = new FileInputStream(file)) {
					ZipEntry zipEntry = new ZipEntry(path + "/" + file.getName());
					zipOutputStream.putNextEntry(zipEntry);

					byte[] buffer = new byte[1024];
					int length;
					while ((length = fis.read(buffer)) > 0) {
						zipOutputStream.write(buffer, 0, length);
					}

					zipOutputStream.closeEntry();
				}
			}
		}
		if(files.length == 0 && !StringUtils.isEmpty(folder.getName())){
			ZipEntry zipEntry = new ZipEntry(path+"/");
			zipOutputStream.putNextEntry(zipEntry);
		}
	}

	/**
	 * Deletes depth first, because File.delete removes a directory only when it is empty. The
	 * results of delete are ignored.
	 */
	public static void deleteFolder(File folder) {
        if (folder.isDirectory()) {
            File[] files = folder.listFiles();
            if (files != null) {
                for (File file : files) {
                    deleteFolder(file);
                }
            }
        }
        folder.delete();
    }

	/**
	 * Binds each map entry by name and returns the number of rows updated. The map may hold only
	 * names that appear in sql, since JPA rejects an unknown parameter name.
	 */
	private int executeNativeUpdate(String sql, Map<String, Object> params) {
		Query query = this.entityManager.createNativeQuery(sql);
		params.forEach(query::setParameter);
		return query.executeUpdate();
	}

	@Override
	public Object getBusinessFlowHistory(String search,Integer businessType, Integer status, Pageable page) {
		// A null status defaults to 3, the status of passed or flow-less records. An empty search
		// becomes null; otherwise it becomes a %term% pattern for the repository query.
		status = status == null?3:status;
		search = StringUtils.isEmpty(search)?null:"%"+search+"%";
		return businessFlowRepository.getBusinessFlowHistory(search,businessType,status,page);
	}

	/**
	 * Grants approval only to a logged-in user, on a flow still at status 1, whose repository
	 * check counts above zero for the flow's process, key, type, id and applicant. Every confirm
	 * method calls this before touching the task.
	 */
	@Override
	public boolean isApprovalAuth(String businessId) {
		
		String username = SecurityUtils.getCurrentUsername();
		if(StringUtils.isEmpty(username)){
			return false;
		}
		BusinessFlow businessFlow = this.businessFlowRepository.findById(businessId).orElse(null);
		if(businessFlow == null || businessFlow.getStatus() != 1){
			return false;
		}
		Integer count = businessFlowRepository.isApprovalAuth(username,businessFlow.getProcInstId(),businessFlow.getFlowKey(),businessFlow.getBusinessType(),businessFlow.getId(),businessFlow.getApplicant());
		if(count == 0){
			return false;
		}
		return true;
	}

	@Override
	public Object getBusinessFlowDetails(String businessId, Pageable page) {
		// Packs the flow header map and one page of its details into a single view object.
		Map<String,Object> businessFlow = businessFlowRepository.findByBusinessFlowDetails(businessId);
		Page<Map<String,Object>> details = businessFlowDetailsRepository.findDetailsByBusinessFlowId(businessId,page);
		BusinessFlowVO vo = new BusinessFlowVO();
		vo.setBusinessFlow(businessFlow);
		vo.setDetails(details);
		return vo;
	}

	@Override
	public List<Map<String, Object>> exportBusinessFlow(List<String> businessIds) {
		return businessFlowRepository.exportBusinessFlow(businessIds);
	}

	/**
	 * Dashboard counts are each delegated to a repository and scoped to the given fonds
	 * affiliations.
	 */
	@Override
	public Integer getArchivesNum(List<String> fondsAffiliations) {
		return archivesSummaryRepository.getArchivesNum(fondsAffiliations);
	}

	@Override
	public Integer getArchivesTotalNum(List<String> fondsAffiliations) {
		return archivesSummaryRepository.getArchivesTotalNum(fondsAffiliations);
	}

	@Override
	public Integer getCaseNum(List<String> fondsAffiliations) {
		return caseRepository.getCaseNum(fondsAffiliations);
	}

	@Override
	public Integer getDocumentNum(List<String> fondsAffiliations) {
		return archivesSummaryRepository.getDocumentNum(fondsAffiliations);
	}

	@Override
	public Integer getFileNum(List<String> fondsAffiliations) {
		return archivesSummaryFileRepository.getFileNum(fondsAffiliations);
	}

	@Override
	public List<BusinessFlow> getDoBusinessFlow(String username) {
		return businessFlowRepository.findDoAllByApplicant(username);
	}

	@Override
	public Integer getArchivesTagNum(List<String> fondsAffiliations) {
		return archivesTagRepository.getArchivesTagNum(fondsAffiliations);
	}

	@Override
	public Integer getInstallNum(List<String> fondsAffiliations) {
		return archivesSummaryRepository.getInstallNum(fondsAffiliations);
	}

	@Override
	public Integer getStorageNum(List<String> fondsAffiliations) {
		return archivesSummaryRepository.getStorageNum(fondsAffiliations);
	}

	@Override
	public Integer getOpenNum(List<String> fondsAffiliations) {
		return archivesSummaryRepository.getOpenNum(fondsAffiliations);
	}

	@Override
	public Integer getEntityNum(List<String> fondsAffiliations) {
		return archivesSummaryRepository.getEntityNum(fondsAffiliations);
	}

	@Override
	public Integer getApproveNum(List<String> fondsAffiliations) {
		return archivesSummaryRepository.getApproveNum(fondsAffiliations);
	}

	/**
	 * Level 2 and level 3 statistics are returned side by side under 'archives' and 'singles'.
	 */
	@Override
	public JSONObject getStatisBd(List<String> fondsAffiliations) {
		List<Map<String, Object>> archives = archivesSummaryRepository.getStatisBd(2,fondsAffiliations);
		List<Map<String, Object>> singles = archivesSummaryRepository.getStatisBd(3,fondsAffiliations);
		JSONObject statisNumJSON = new JSONObject();
		statisNumJSON.put("archives", archives);
		statisNumJSON.put("singles", singles);
		return statisNumJSON;
	}

	/**
	 * Counts per authorised top category, keyed by its name: arrange_type 1 counts at level 3 and
	 * other values at level 2. Two categories with the same name overwrite each other's count in
	 * the map.
	 */
	@Override
	public Map<String, Integer> getTypeGroupBy(List<String> fondsAffiliations) {
		Map<String,Integer> map = new HashMap<>();
		List<Map<String, Object>> categorys = categoryArchivesRepository.getAuthCategoryPid(fondsAffiliations);
		for (Map<String, Object> category : categorys) {
			Integer arrangeType = Integer.parseInt(""+category.get("arrange_type"));
			Map<String,Object> sonCategory = categoryArchivesRepository.findCategoryByPid(category.get("id")+"",arrangeType == 1?3:2);
			map.put(category.get("cn_name")+"", archivesSummaryRepository.findBDCount(sonCategory.get("id")+"",fondsAffiliations));
		}
		return map;
	}

	/**
	 * Grants are found with LIKE patterns on the utilize codes: '%1%' for view, '%2%' for download
	 * and '%3%' for print, and any positive count gives true. The grant period comes from
	 * findAuthTerm.
	 */
	@Override
	public JSONObject isAuthByLookAnnex(String username, String archivesId) {
		JSONObject json = new JSONObject();
		Integer lookCount = businessFlowDetailsRepository.isAuthByLookAnnex(username,archivesId,"%1%");
		Integer downloadCount = businessFlowDetailsRepository.isAuthByLookAnnex(username,archivesId,"%2%");
		Integer printCount = businessFlowDetailsRepository.isAuthByLookAnnex(username,archivesId,"%3%");
		Map<String,Object> map = businessFlowDetailsRepository.findAuthTerm(username,archivesId);
		json.put("look", lookCount > 0 ? true : false);
		json.put("download", downloadCount > 0 ? true : false);
		json.put("print", printCount > 0 ? true : false);
		json.put("startTime", map.get("giveStartTime"));
		json.put("endTime", map.get("giveEndTime"));
		return json;
	}

	/**
	 * Returns the stored file's raw bytes; no Base64 encoding happens here. An unknown id, or any
	 * error while reading, gives null.
	 */
	@Override
	public byte[] getBase64ByFileId(String fileId) {
		byte[] image = null;
        byte[] buff = new byte[1024];
        try {
            ArchivesSummaryFile asFile = archivesSummaryFileRepository.findById(fileId).orElseGet(ArchivesSummaryFile::new);
            if(asFile == null || asFile.getFileId() == null){
                return null;
            }
            // Stored paths use '/', which is swapped for the platform separator before the first
            // character is dropped. E.g. '/upload/a.png' becomes 'upload\a.png' on Windows and is
            // then appended to prefixPath.
            String filePath = prefixPath + asFile.getFilePath().replaceAll("/", java.util.regex.Matcher.quoteReplacement(File.separator)).substring(1);
            File file = new File(filePath);
            try (InputStream pic = new FileInputStream(file)) {
                ByteArrayOutputStream swapStream = new ByteArrayOutputStream();
                int rc = 0;
                // Reads at most 100 bytes per call into the 1024-byte buffer until the end of the
                // stream.
                while ((rc = pic.read(buff, 0, 100)) > 0) {
                	swapStream.write(buff, 0, rc);
                }
                image = swapStream.toByteArray();
            }
            return image;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
	}

	@Override
	public Object getArchivesOperateLog(String archivesId, Integer operateType, String startTime, String endTime,Pageable page) {
		return this.archivesOperateLogRepository.getArchivesOperateLog(archivesId,operateType,startTime,endTime,page);
	}

    /**
     * Records one notice for an approval step, type 3 when the process has ended and 2 otherwise,
     * with the opinion as its body. Links it to each user named in the process's identity links.
     * When the acting user is not among them, one more row is added for the current user id.
     * Example: links for alice and bob with carol approving gives three rows.
     */
    private void sendMessage(String username, BusinessFlow businessFlow,Integer isFlowEnd){
		String insertId = NanoIdUtils.randomNanoId();
		Integer noticeType = isFlowEnd > 0?3:2;
		String noticeTitle = StringUtils.isEmpty(businessFlow.getOpinion())?"":businessFlow.getOpinion();
		// 新增消息
		String noticeSQL = "insert into sys_notice(id,notice_type,notice_title,notice_context,business_id,create_by,create_time,update_by,update_time) "
		+"values (:id,:noticeType,:title,:context,:businessId,:username,now(),:username,now())";
		// Recipients are users whose username appears as USER_ID_ in the history identity links of
		// this process instance.
		String noticeUserSQL = "SELECT su.user_id,su.username,su.nick_name FROM sys_user su where su.username in (select t.USER_ID_ from act_hi_identitylink t where t.PROC_INST_ID_ = :procInstId)";
		this.entityManager.createNativeQuery(noticeSQL)
			.setParameter("id", insertId)
			.setParameter("noticeType", noticeType)
			.setParameter("title", businessFlow.getTitle())
			.setParameter("context", noticeTitle)
			.setParameter("businessId", businessFlow.getId())
			.setParameter("username", username)
			.executeUpdate();
		List<Object[]> userList = this.entityManager.createNativeQuery(noticeUserSQL)
			.setParameter("procInstId", businessFlow.getProcInstId())
			.getResultList();
		// Set when the acting username is already among the recipients, so no second row is added
		// for them.
		boolean isPush = false;
		for (Object[] obj : userList) {
			if(username.equals(obj[1]+"")){
				isPush = true;
			}
			String insertNUSQL = "insert into sys_notice_users(id,notice_id,user_id,is_read,push_user_name,is_delete_time,create_by,update_by,create_time,update_time) "
			+"values (:id,:noticeId,:userId,0,:pushUserName,null,:applicant,:applicant,now(),now())";
			this.entityManager.createNativeQuery(insertNUSQL)
				.setParameter("id", NanoIdUtils.randomNanoId())
				.setParameter("noticeId", insertId)
				.setParameter("userId", obj[0])
				.setParameter("pushUserName", obj[1])
				.setParameter("applicant", businessFlow.getApplicant())
				.executeUpdate();
		}
		if(!isPush){
			String insertNUSQL = "insert into sys_notice_users(id,notice_id,user_id,is_read,push_user_name,is_delete_time,create_by,update_by,create_time,update_time) "
			+"values (:id,:noticeId,:userId,0,:pushUserName,null,:applicant,:applicant,now(),now())";
			this.entityManager.createNativeQuery(insertNUSQL)
				.setParameter("id", NanoIdUtils.randomNanoId())
				.setParameter("noticeId", insertId)
				.setParameter("userId", SecurityUtils.getCurrentUserId())
				.setParameter("pushUserName", username)
				.setParameter("applicant", businessFlow.getApplicant())
				.executeUpdate();
		}
	}



}
