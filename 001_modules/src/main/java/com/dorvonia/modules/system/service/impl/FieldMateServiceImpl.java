/*
 * Maintains field-matching rules, where each FieldMate header links a Category to a Document and
 * owns FieldMateDetails rows. editFieldMate updates an existing header or creates a new one, then
 * replaces its details by deleting them by pid and saving the submitted ones. Validation failures
 * return a message string, and success returns null. The read methods combine header queries with
 * detail queries. findAllByIds also swaps the category and document references for the rows found
 * through CategoryService and DocumentService.
 */
package com.dorvonia.modules.system.service.impl;

import com.dorvonia.modules.archives.domain.Document;
import com.dorvonia.modules.system.domain.Category;
import com.dorvonia.modules.system.domain.FieldMate;
import com.dorvonia.modules.system.domain.FieldMateDetails;
import com.dorvonia.modules.system.dto.FieldMateDTO;
import com.dorvonia.modules.system.repository.FieldMateDetailsRepository;
import com.dorvonia.modules.system.repository.FieldMateRepository;
import com.dorvonia.modules.system.service.CategoryService;
import com.dorvonia.modules.system.service.DocumentService;
import com.dorvonia.modules.system.service.FieldMateService;
import com.dorvonia.utils.NanoIdUtils;
import com.dorvonia.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.transaction.Transactional;

import lombok.RequiredArgsConstructor;

import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;

/**
 * 字段匹配 - 实现类
 */
@RequiredArgsConstructor
@Service
public class FieldMateServiceImpl implements FieldMateService {

    private final FieldMateRepository fieldMateRepository;

    private final FieldMateDetailsRepository fieldMateDetailsRepository;

    private final CategoryService categoryService;

    private final DocumentService documentService;

    /**
     * @TODO 校验数据唯一性
     * @param categoryId   分类ID
     * @param documentId   门类ID
     * @return
     */
    @Override
    public Map<String, Object> checkRepeat(String categoryId, String documentId) {
        // Returns the repository's map for this category and document pair, which callers use to
        // detect an existing rule.
        return fieldMateRepository.findByCategoryIdAndDocumentId(categoryId, documentId);
    }

    /**
     * @TODO 编辑
     * @param dto  数据
     */
    @Transactional // 开启事务
    @Override
    public String editFieldMate(FieldMateDTO dto) {
    	FieldMate fieldMate = null;
    	// 规则名称不能重复！
    	FieldMate fieldMateName = fieldMateRepository.findFirstByRuleName(dto.getRuleName());
    	// A non-empty id updates the rule; otherwise a new rule is created after the name and
    	// association checks.
    	if(!StringUtils.isEmpty(dto.getId())) { // 编辑
    		fieldMateName  = fieldMateRepository.findFirstByRuleName(dto.getRuleName());
    		// The name is rejected only when it belongs to another rule, so keeping a rule's own
    		// name passes.
    		if(null != fieldMateName && !fieldMateName.getId().equals(dto.getId())) {
                return "规则名称不能重复";
            }
    		// get() throws NoSuchElementException for an unknown id; on edit, only the name and
    		// count change, while the category and document stay as stored.
    		fieldMate = fieldMateRepository.findById(dto.getId()).get();
    		fieldMate.setRuleName(dto.getRuleName());
    		// mateNum is the number of submitted detail rows; for example, five rows in the DTO
    		// store 5.
    		fieldMate.setMateNum(dto.getFieldMateDetails().size());
    		fieldMate = fieldMateRepository.saveAndFlush(fieldMate);
    	}else { // 新增
    		
    		// 校验唯一性
    		if(null != fieldMateName) {
    			return "规则名称不能重复";
    		}
    		
    		// 判断源分类是否已经关联了目标门类
    		Integer count = fieldMateRepository.findIsAssociation(dto.getCategoryId(), dto.getDocumentId());

    		// Any existing rule for this category and document pair blocks creation, so each pair
    		// gets at most one rule.
    		if(count > 0) {
    			return "源分类已与目标门类关联";
    		}
    		
    		fieldMate = new FieldMate();
    		fieldMate.setId(NanoIdUtils.randomNanoId());
    		fieldMate.setRuleName(dto.getRuleName());// 规则名称
    		// Document and Category instances carrying only an id act as foreign-key references
    		// for the new header.
    		Document document = new Document();
    		document.setId(dto.getDocumentId());
    		Category category = new Category();
    		category.setId(dto.getCategoryId());
    		fieldMate.setDocumentId(document);
    		fieldMate.setCategoryId(category);
    		fieldMate.setMateNum(dto.getFieldMateDetails().size());
    		// 新增并返回数据 用于子表使用
    		fieldMate = fieldMateRepository.saveAndFlush(fieldMate);
    	}
        // 第二是插入字段配置
        List<FieldMateDetails> fieldMateDetailsList = new ArrayList<>();
        
        // 删除该规则下已有的字段配置
        fieldMateDetailsRepository.deleteByPid(fieldMate.getId());
        
        // The submitted details are saved as entities after each gets the saved header as pid;
        // since the old rows were deleted just before, the stored set always equals the submitted
        // one.
        for (FieldMateDetails fieldMateDetails : dto.getFieldMateDetails()){
        	fieldMateDetails.setPid(fieldMate);
            fieldMateDetailsList.add(fieldMateDetails);
        }
        // 批量插入字段配置
        fieldMateDetailsRepository.saveAllAndFlush(fieldMateDetailsList);
        // Null signals success; errors are returned rather than thrown, so callers must check for
        // a message.
        return null;
    }


    /**
     * @TODO 删除字段匹配
     * @param ids   字段匹配ID
     */
    @Transactional
    @Override
    public void delete(List<String> ids) {

        // 删除关联的字段配置
        fieldMateDetailsRepository.deleteByPids(ids);
        // 执行删除
        fieldMateRepository.deleteAllById(ids);
    }


    /**
     * @TODO 列表展示
     */
    @Override
    public Object initFieldMateList(String ruleName, String categoryId, String documentId, Pageable page) {
        // 判断规则名称是否存在
        ruleName = StringUtils.isEmpty(ruleName)? null : "%" + ruleName + "%";
        // 判断分类ID是否存在
        categoryId = StringUtils.isEmpty(categoryId)? null : categoryId;
        // 判断门类ID是否存在
        documentId = StringUtils.isEmpty(documentId)? null : documentId;

        // 查询所需的字段信息列表
        return fieldMateRepository.initFieldMateList(ruleName, categoryId, documentId, page);
    }



    /**
     * @TODO 初始化数据信息
     * @param id
     * @return
     */
    @Override
    public Map<String, Object> initFieldMate(String id) {
        // 查询当前字段配置主表信息
        Map<String, Object> map = fieldMateRepository.findByCategoryIdAndDocumentId(id);
        // 接收数据结果集
        Map<String, Object> returnMap = new HashMap<>();
        // 字段配置信息 - 二次查询
        List<FieldMateDetails> fieldMateDetails = new ArrayList<>();
        // 有主表数据才进行子表查询
        if(null != map.get("id")){
            // Details are looked up only when the header map holds an id; otherwise an empty list
            // is returned.
            fieldMateDetails = fieldMateDetailsRepository.findAllByFieldMateId(map.get("id") + "");
        }
        // 逐次添加至 Map
        returnMap.putAll(map);
        // The details sit beside the header columns and replace any header column that is also
        // named "fieldMateDetails".
        returnMap.put("fieldMateDetails", fieldMateDetails);
        return returnMap;
    }

    /**
     * @TODO 根据主键获取字段配置列表
     * @param ids 字段配置主键
     * @return
     */
    @Override
    public List<Map<String, Object>> findAllByIds(List<String> ids) {
    	List<Map<String,Object>> list = new ArrayList<>();
        List<FieldMate> fieldMates = fieldMateRepository.findAllById(ids);
    	for(FieldMate fieldMate : fieldMates) {
    		Map<String,Object> map = new HashMap<>();
            // The category reference is replaced by the row found from its pid.
            Category category = categoryService.findCategoryBySonId(fieldMate.getCategoryId().getPid());
            fieldMate.setCategoryId(category);
            // The document reference is replaced in the same way; a missing document gives an
            // empty Document, not null.
            Document document = documentService.findDocumentBySonId(fieldMate.getDocumentId().getPid());
            fieldMate.setDocumentId(document);
    		map.put("fieldMate", fieldMate);
            // Each header costs three further queries: one for its category, one for its document
            // and one for its details.
            map.put("fieldMateDetails", fieldMateDetailsRepository.findAllByFieldMateId(fieldMate.getId()));
    		list.add(map);
    	}

        return list;
    }

    /**
     * 通过当前门类查询属于当前门类的字段匹配规则
     */
    @Override
    public Object getMateByDocumentId(String documentId) {
        // Returns every rule whose target document matches, with no fonds filter.
        List<FieldMate> fieldMates=fieldMateRepository.findAllByDocumentId(documentId);
        return fieldMates;
    }


    @Override
    public Object getMateByDocumentIdShow(String documentId,Integer fondsId) {
        // Unlike getMateByDocumentId, this also narrows the rules by fondsId.
        List<FieldMate> fieldMates = fieldMateRepository.getMateByDocumentIdAndFondsId(documentId,fondsId);
        return fieldMates;
    }

    /**
     * @TODO 通过分类 ID 查询字段配置子表信息
     * @param categoryId
     * @return
     */
    @Override
    public List<FieldMateDetails> getDetailsByDocumentIdAndCategoryId(String categoryId, String documentId) {
        // Details are selected by both category and document id, that is, the rows of the one rule
        // linking the pair.
        return fieldMateDetailsRepository.findAllByCidAndDid(categoryId, documentId);
    }
}
