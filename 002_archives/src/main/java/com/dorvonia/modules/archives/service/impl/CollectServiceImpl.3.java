package com.dorvonia.modules.archives.service.impl;
import cn.hutool.json.JSONObject;

import com.dorvonia.exception.BaseException;
import com.dorvonia.modules.archives.domain.ArchivesDictionary;
import com.dorvonia.modules.archives.domain.ArchivesOperateLog;
import com.dorvonia.modules.archives.domain.ArchivesSummary;
import com.dorvonia.modules.archives.repository.ArchivesDictionaryRepository;
import com.dorvonia.modules.archives.repository.ArchivesOperateLogRepository;
import com.dorvonia.modules.archives.repository.ArchivesSummaryRepository;
import com.dorvonia.modules.archives.repository.DocumentRepository;
import com.dorvonia.modules.archives.service.CollectService;
import com.dorvonia.modules.archives.service.dto.SingleDTO;
import com.dorvonia.modules.archives.utils.ArchivesSummaryUtils;
import com.dorvonia.utils.ApiResponse;
import com.dorvonia.utils.NanoIdUtils;
import com.dorvonia.utils.SecurityUtils;
import com.dorvonia.utils.StringUtils;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;
import lombok.RequiredArgsConstructor;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

// Adds, looks up, edits and removes archive records of a category.
@Service
@RequiredArgsConstructor
public class CollectServiceImpl implements CollectService {

	SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	@PersistenceContext
	EntityManager entityManager;

	private final DocumentRepository documentRepository;
	private final ArchivesDictionaryRepository archivesDictionaryRepository;
	private final ArchivesSummaryRepository archivesSummaryRepository;
	private final ArchivesOperateLogRepository archivesOperateLogRepository;

	@Override
	@Transactional
	public ApiResponse<Object> addArchives(SingleDTO dto) {

		String username = SecurityUtils.getCurrentUsername();

		Map<String, Object> category = documentRepository.getCategoryByPidAndCategoryLevel(dto.getCategoryId(), dto.getCategoryLevel());
		Map<String, Object> ycategory = documentRepository.getCategoryByCategoryId(dto.getCategoryId());

		JSONObject json = new JSONObject(dto.getJsonString());

		// When archive_no is absent this yields the string "null", and the repeat check runs on
		// that.
		String updateArchiveNo = "" + json.get("archive_no");

		Integer allcount = archivesSummaryRepository.isRepeatAllByArchivesNo(null, updateArchiveNo);
		if (allcount > 0) {
			return ApiResponse.error(500, "保存失败，档号已存在");
		}
		List<ArchivesDictionary> showFiled = archivesDictionaryRepository.findAllByCategoryIdAndIsTypeAndIsInputOrderByIsSequenceAsc("" + category.get("id"), 2, true);
		List<String> filedNameList = new ArrayList<>();

		ArchivesDictionary addFondsAffiliation = new ArchivesDictionary();
		addFondsAffiliation.setFieldName("fonds_affiliation");
		addFondsAffiliation.setFieldCnName("所属全宗");
		addFondsAffiliation.setIsDataType(2);
		showFiled.add(addFondsAffiliation);

		String insertFiled = "category_id,category_name,child,collect_formal,is_fourcheck,open_state,process_status,";
		List<Object> insertParams = new ArrayList<>();
		// The two bound values and the five literals (0,1,0,0,1) pair up with the first seven
		// columns of insertFiled. The seven entries added to insertValueList below must follow the
		// same order.
		String insertValue = bind(insertParams, "" + category.get("id")) + "," + bind(insertParams, "" + ycategory.get("cn_name")) + ",0,1,0,0,1,";
		List<String> insertValueList = new ArrayList<>();
		insertValueList.add("" + category.get("id"));
		insertValueList.add("" + ycategory.get("cn_name"));
		insertValueList.add("0");
		insertValueList.add("1");
		insertValueList.add("0");
		insertValueList.add("0");
		insertValueList.add("1");
		// Level 4 records are inserted without create_by.
		if (dto.getCategoryLevel() != 4) {
			insertFiled = insertFiled + "create_by,";
			insertValue = insertValue + bind(insertParams, username) + ",";
			insertValueList.add(username);
		}

		if (!StringUtils.isEmpty(dto.getParentsId())) {
			// get() throws if the parent id has no summary row.
			ArchivesSummary parentArchives = archivesSummaryRepository.findById(dto.getParentsId()).get();
			// A collect_formal of 2 blocks the operation; the message calls this archiving in
			// progress.
			if (parentArchives.getCollectFormal() == 2) {
				return ApiResponse.error(500, "该档案处于归档中，不可操作");
			}
			insertFiled = insertFiled + "parent_id,";
			insertValue = insertValue + bind(insertParams, dto.getParentsId()) + ",";
			insertValueList.add(dto.getParentsId());
		}

		// 二、三级类附加是否实体字段
		if (dto.getCategoryLevel() == 2 || dto.getCategoryLevel() == 3) {
			ArchivesDictionary isEntity = new ArchivesDictionary();
			isEntity.setFieldName("is_entity");
			isEntity.setIsDataType(2);
			showFiled.add(isEntity);
		}

		for (ArchivesDictionary archivesDictionary : showFiled) {
			filedNameList.add(archivesDictionary.getFieldName());

			if (null != archivesDictionary.getIsRequired() && archivesDictionary.getIsRequired() && (null == json.get(archivesDictionary.getFieldName()) || "null".equals(json.get(archivesDictionary.getFieldName())) || "".equals(json.get(archivesDictionary.getFieldName())))) {
				json.put(archivesDictionary.getFieldName(), "");
			}

			if (null != archivesDictionary.getIsRepeat() && archivesDictionary.getIsRepeat() && null != json.get(archivesDictionary.getFieldName()) && !"".equals(json.get(archivesDictionary.getFieldName())) && !"null".equals(json.get(archivesDictionary.getFieldName()))) {
				// Table and column names come from the category and dictionary rows and are
				// spliced into the text; only the compared value is bound. This query does not
				// filter on is_delete_time, so rows carrying a delete time still count as
				// duplicates here.
				String thissql = "select id," + archivesDictionary.getFieldName() + ",is_delete_time from " + category.get("en_name") + " where " + archivesDictionary.getFieldName() + " = ?1 ";
				List<Object[]> list = entityManager.createNativeQuery(thissql).setParameter(1, json.get(archivesDictionary.getFieldName())).getResultList();

				if (list.size() != 0) {
					for (Object[] objs : list) {
						// equals is type-sensitive, so a match requires the JSON value and the
						// column value to be the same Java type.
						if (json.get(archivesDictionary.getFieldName()).equals(objs[1])) {
							throw new BaseException(archivesDictionary.getFieldCnName() + "不可重复");
						}
					}
				}
			}

			insertFiled = insertFiled + archivesDictionary.getFieldName() + ",";
			insertValue = insertValue + bindValue(insertParams, archivesDictionary, json.get(archivesDictionary.getFieldName())) + ",";
			insertValueList.add(null != json.get(archivesDictionary.getFieldName()) && !"null".equals("" + json.get(archivesDictionary.getFieldName())) ? ("" + json.get(archivesDictionary.getFieldName())) : null);
		}

		// Removes the trailing comma; an empty string stays empty.
		insertFiled = (insertFiled.length() != 0 ? insertFiled.substring(0, insertFiled.length() - 1) : "");
		insertValue = (insertValue.length() != 0 ? insertValue.substring(0, insertValue.length() - 1) : "");

		String insertId = NanoIdUtils.randomNanoId();
		String now = sdf1.format(new Date());
		insertFiled = "id,create_time," + insertFiled;
		// id and create_time are inlined as literals rather than bound, so prepending them does
		// not renumber the placeholders already written into insertValue.
		insertValue = "'" + insertId + "','" + now + "'," + insertValue;
		// insertValueList must stay parallel to insertFiled column by column for addSummary.
		// Inserting now and then id at index 0 leaves the order id, create_time, matching the
		// prefix added above.
		insertValueList.add(0, now);
		insertValueList.add(0, insertId);

		String sql = "insert into " + category.get("en_name") + " (" + insertFiled + ") values (" + insertValue + ")";
		int result = executeUpdate(sql, insertParams);

		if (result > 0) {
			ArchivesSummary archivesSummary = new ArchivesSummary();
			archivesSummary.setIsFourcheck(0);
			archivesSummary.setIsEntity(1);
			archivesSummary.setOpenState(0);
			archivesSummary.setProcessStatus(1);
			archivesSummary = ArchivesSummaryUtils.addSummary(insertFiled, insertValueList.toArray(new String[insertValueList.size()]), insertId, 1, category, archivesSummary, archivesSummaryRepository);

			// 操作日志
			ArchivesOperateLog log = new ArchivesOperateLog();
			log.setArchivesId(archivesSummary.getArchivesId());
			log.setOperateType(8);
			log.setRemarks("添加档案");
			archivesOperateLogRepository.save(log);

			// 整理父级案卷
			if (!StringUtils.isEmpty(dto.getParentsId()) && !"null".equals(dto.getParentsId())) {
				// The parent lives in the table one level up from this category.
				Map<String, Object> pcategory = documentRepository.getCategoryByPidAndCategoryLevel(dto.getCategoryId(), dto.getCategoryLevel() - 1);
				arrangePatentChild(category, pcategory, dto.getParentsId());
			}

			// 新增案卷时关联所选子级档案
			if (dto.getCategoryLevel() == 2 && dto.getArchivesIds() != null && dto.getArchivesIds().size() > 0) {

				// Children selected for a new level 2 record live one level down. Both the
				// category table and the summary row get the new parent id.
				Map<String, Object> sonCategory = documentRepository.getCategoryByPidAndCategoryLevel(dto.getCategoryId(), dto.getCategoryLevel() + 1);

				for (String archivesId : dto.getArchivesIds()) {
					String updateSonSQL = "update " + sonCategory.get("en_name") + " set parent_id = ?1 where id = ?2";
					entityManager.createNativeQuery(updateSonSQL).setParameter(1, insertId).setParameter(2, archivesId).executeUpdate();

					// 更新档案汇总表的父级ID
					ArchivesSummary sonSummary = archivesSummaryRepository.findById(archivesId).orElseGet(ArchivesSummary::new);
					if (null != sonSummary) {
						sonSummary.setParentId(insertId);
						archivesSummaryRepository.saveAndFlush(sonSummary);

						// 操作日志
						ArchivesOperateLog sonlog = new ArchivesOperateLog();
						sonlog.setArchivesId(sonSummary.getArchivesId());
						sonlog.setOperateType(9);
						sonlog.setRemarks("组卷");
						archivesOperateLogRepository.save(sonlog);
					}
				}

				// 整理新建案卷
				arrangePatentChild(sonCategory, category, insertId);
			}
		}

		return ApiResponse.success("成功更新" + result + "条数据。");
	}

	@Override
	public Object getDetailsById(String categoryId, Integer categoryLevel, String id) {
		JSONObject json = new JSONObject();
		Map<String, Object> category = documentRepository.getCategoryByPidAndCategoryLevel(categoryId, categoryLevel);
		List<ArchivesDictionary> showFiled = archivesDictionaryRepository.findAllByCategoryIdAndIsTypeAndIsInputOrderByIsSequenceAsc("" + category.get("id"), 2, true);
		if (categoryLevel == 2 || categoryLevel == 3) {
			ArchivesDictionary archivesDictionary = new ArchivesDictionary();
			archivesDictionary.setFieldName("is_entity");
			showFiled.add(archivesDictionary);
		}

		List<String> queryFields = new ArrayList<>();
		for (ArchivesDictionary archivesDictionary : showFiled) {
			queryFields.add(archivesDictionary.getFieldName());
		}
		queryFields.add("id");

		String queryField = queryFields.stream().map(String::valueOf).collect(Collectors.joining(","));
		// Columns are selected in queryFields order with id last, so index i of the row matches
		// queryFields.get(i).
		List<Object[]> list = entityManager.createNativeQuery("select " + queryField + " from " + category.get("en_name") + " where id = ?1").setParameter(1, id).getResultList();
		// echo is only added when the id exists; showFiled is always returned.
		Object[] doeditEntity = list.size() > 0 ? list.get(0) : null;
		if (null != doeditEntity) {
			JSONObject echo = new JSONObject();
			for (int i = 0; i < queryFields.size(); i++) {
				// Null column values are echoed as empty strings.
				echo.put(queryFields.get(i), doeditEntity[i] == null ? "" : doeditEntity[i]);
			}
			json.put("echo", echo);
		}

		json.put("showFiled", showFiled);
		return json;
	}

	@Override
	@Transactional
	public ApiResponse<Object> editArchives(SingleDTO dto) {

		ArchivesSummary archivesSummary = archivesSummaryRepository.findById(dto.getArchivesId()).get();

		if (archivesSummary.getCollectFormal() == 2) {
			return ApiResponse.error(500, "该档案处于归档中，不可操作");
		}
		if (archivesSummary.getProcessStatus() != 1) {
			return ApiResponse.error(500, "该档案处于流程中，不可操作");
		}

		Map<String, Object> category = documentRepository.getCategoryByPidAndCategoryLevel(dto.getCategoryId(), dto.getCategoryLevel());
		List<ArchivesDictionary> showFiled = archivesDictionaryRepository.findAllByCategoryIdAndIsTypeAndIsInputOrderByIsSequenceAsc("" + category.get("id"), 2, true);
		JSONObject json = new JSONObject(dto.getJsonString());

		String updateArchiveNo = "" + json.get("archive_no");

		// The archive number is checked for repeats only when the stored one is non-null and the
		// new one differs. The current record is excluded by its id.
		if (null != archivesSummary.getArchiveNo() && !archivesSummary.getArchiveNo().equals(updateArchiveNo)) {
			Integer allcount = archivesSummaryRepository.isRepeatAllByArchivesNo(dto.getArchivesId(), updateArchiveNo);
			if (allcount > 0) {
				return ApiResponse.error(500, "修改失败，档号已存在");
			}
		}

		// 二、三级类附加是否实体字段
		if (dto.getCategoryLevel() == 2 || dto.getCategoryLevel() == 3) {
			ArchivesDictionary isEntity = new ArchivesDictionary();
			isEntity.setFieldName("is_entity");
			isEntity.setIsDataType(2);
			showFiled.add(isEntity);
		}

		String updateValue = "";
		List<Object> updateParams = new ArrayList<>();

		String insertFiled = "";
		String insertValue = "";
		List<String> insertValueList = new ArrayList<>();

		for (ArchivesDictionary archivesDictionary : showFiled) {
			// Unlike in addArchives, a missing required field rejects the edit before any SQL
			// runs.
			if (null != archivesDictionary.getIsRequired() && archivesDictionary.getIsRequired() && (null == json.get(archivesDictionary.getFieldName()) || "null".equals(json.get(archivesDictionary.getFieldName())) || "".equals(json.get(archivesDictionary.getFieldName())))) {
				return ApiResponse.error(50001, archivesDictionary.getFieldName() + "不可为空！");
			}

			if (null != archivesDictionary.getIsRepeat() && archivesDictionary.getIsRepeat() && null != json.get(archivesDictionary.getFieldName()) && !"".equals(json.get(archivesDictionary.getFieldName())) && !"null".equals(json.get(archivesDictionary.getFieldName()))) {
				// Only rows without a delete time count, and the record being edited is skipped by
				// id below.
				String thissql = "select id," + archivesDictionary.getFieldName() + " from " + category.get("en_name") + " where " + archivesDictionary.getFieldName() + " = ?1 and is_delete_time is null ";
				List<Object[]> list = entityManager.createNativeQuery(thissql).setParameter(1, json.get(archivesDictionary.getFieldName())).getResultList();
				if (list.size() != 0) {
					for (Object[] objs : list) {
						if (json.get(archivesDictionary.getFieldName()).equals(objs[1]) && (dto.getArchivesId() == null || !dto.getArchivesId().equals(objs[0]))) {
							return ApiResponse.error(50002, archivesDictionary.getFieldCnName() + "不可重复");
						}
					}
				}
			}

			String thisValue = archivesDictionary.getIsDataType() == 1 ? (json.get(archivesDictionary.getFieldName()) != null && !"null".equals("" + json.get(archivesDictionary.getFieldName())) ? ((archivesDictionary.getIsDataType() == 1 ? "'" + json.get(archivesDictionary.getFieldName()) + "'" : ("" + json.get(archivesDictionary.getFieldName())))) : null) : (StringUtils.isEmpty("" + json.get(archivesDictionary.getFieldName())) ? null : ("" + json.get(archivesDictionary.getFieldName())));
			updateValue = updateValue + archivesDictionary.getFieldName() + "=" + bindValue(updateParams, archivesDictionary, json.get(archivesDictionary.getFieldName())) + ",";

			insertFiled = insertFiled + archivesDictionary.getFieldName() + ",";
			insertValue = insertValue + thisValue + ",";
			insertValueList.add(json.get(archivesDictionary.getFieldName()) != null && !"null".equals("" + json.get(archivesDictionary.getFieldName())) ? ("" + json.get(archivesDictionary.getFieldName())) : null);
		}

		updateValue = (updateValue.length() != 0 ? updateValue.substring(0, updateValue.length() - 1) : "");

		// The id is bound last, so it takes the highest placeholder number after all the SET
		// values.
		String sql = "update " + category.get("en_name") + " set " + updateValue + " where id = " + bind(updateParams, dto.getArchivesId());
		int result = executeUpdate(sql, updateParams);

		if (result > 0) {
			insertFiled = (insertFiled.length() != 0 ? insertFiled.substring(0, insertFiled.length() - 1) : "");
			insertValue = (insertValue.length() != 0 ? insertValue.substring(0, insertValue.length() - 1) : "");
			// The summary keeps the record's existing collect_formal rather than resetting it.
			archivesSummary = ArchivesSummaryUtils.addSummary(insertFiled, insertValueList.toArray(new String[insertValueList.size()]), dto.getArchivesId(), archivesSummary.getCollectFormal(), category, archivesSummary, archivesSummaryRepository);

			// 操作日志
			ArchivesOperateLog log = new ArchivesOperateLog();
			log.setArchivesId(archivesSummary.getArchivesId());
			log.setOperateType(9);
			log.setRemarks("编辑档案");
			archivesOperateLogRepository.save(log);
		}

		return ApiResponse.success("成功更新" + result + "条数据。");
	}

	@Override
	@Transactional
	public Object removeArchivesSingle(SingleDTO dto) {

		String pid = null;
		int result = 0;

		Map<String, Object> category = documentRepository.getCategoryByPidAndCategoryLevel(dto.getCategoryId(), dto.getCategoryLevel());

		for (String archivesId : dto.getArchivesIds()) {
			// result counts category-table rows detached, and the method returns true if at least
			// one was.
			result += entityManager.createNativeQuery("update " + category.get("en_name") + " set parent_id = null where id = ?1").setParameter(1, archivesId).executeUpdate();

			Optional<ArchivesSummary> optional = archivesSummaryRepository.findById(archivesId);
			if (optional.isPresent()) {
				ArchivesSummary archivesSummary = optional.get();

				// pid holds the parent read from the summary. When no summary row exists, the
				// value from the previous iteration is used for the log and the arrange call.
				pid = archivesSummary.getParentId();

				archivesSummary.setParentId(null);
				archivesSummaryRepository.saveAndFlush(archivesSummary);

				// 操作日志
				ArchivesOperateLog log = new ArchivesOperateLog();
				log.setArchivesId(archivesSummary.getArchivesId());
				log.setOperateType(9);
				// 卷ID获卷号
				ArchivesSummary summarypp = archivesSummaryRepository.findByArchivesId(pid);
				log.setRemarks("从案卷中移出，原案卷【" + summarypp.getArchiveNo() + "】");
				archivesOperateLogRepository.save(log);
			}

			// 整理原父级案卷
			Map<String, Object> pcategory = documentRepository.getCategoryByPidAndCategoryLevel(dto.getCategoryId(), dto.getCategoryLevel() - 1);
			arrangePatentChild(category, pcategory, pid);
		}

		return result > 0;
	}

	/**
	 * Adds the value and returns its 1-based JDBC placeholder, so the first call gives "?1" and
	 * the third "?3". Placeholders must appear in the SQL in the same order as their bind calls,
	 * because executeUpdate sets them by list position.
	 */
	private static String bind(List<Object> params, Object value) {
		params.add(value);
		return "?" + params.size();
	}

	/**
	 * A type 1 value is bound as its text. Any other type is bound as the original object. Because
	 * "" + null is "null", a missing value and the string "null" both become a literal SQL null
	 * and take no placeholder. For types other than 1, an empty string does too.
	 */
	private static String bindValue(List<Object> params, ArchivesDictionary dictionary, Object value) {
		String text = "" + value;
		if (dictionary.getIsDataType() == 1) {
			return value != null && !"null".equals(text) ? bind(params, text) : "null";
		}
		return StringUtils.isEmpty(text) || "null".equals(text) ? "null" : bind(params, value);
	}

	/**
	 * Sets every collected parameter by its position, matching the numbers handed out by bind.
	 */
	private int executeUpdate(String sql, List<Object> params) {
		Query query = entityManager.createNativeQuery(sql);
		for (int i = 0; i < params.size(); i++) {
			query.setParameter(i + 1, params.get(i));
		}
		return query.executeUpdate();
	}

}
