/*
 * Converts between DocumentDictionary entities and DTOs and persists them through
 * DocumentDictionaryRepository. The nested dictionary reference goes through DictionaryMapper, and
 * mateData is copied directly, in most conversions. create, update and delete read the owning
 * Document for its enName and then run a native ALTER TABLE through the EntityManager. They do
 * this after or before the repository write in the same method. The other methods load rows by id,
 * overwrite a few input, display, order or queue values, and save them; several of them throw
 * BaseException at the first id that is not found.
 */
package com.dorvonia.modules.system.service.impl;

import com.dorvonia.exception.BaseException;
import com.dorvonia.modules.archives.domain.Dictionary;
import com.dorvonia.modules.archives.domain.Document;
import com.dorvonia.modules.archives.domain.DocumentDictionary;
import com.dorvonia.modules.archives.repository.DocumentDictionaryRepository;
import com.dorvonia.modules.archives.repository.DocumentRepository;
import com.dorvonia.modules.system.dto.ArchivesDictionaryFastDTO;
import com.dorvonia.modules.system.dto.ArchivesDisplaySmallDTO;
import com.dorvonia.modules.system.dto.DictionaryDTO;
import com.dorvonia.modules.system.dto.DocumentDictionaryDTO;
import com.dorvonia.modules.system.mapstruct.DictionaryMapper;
import com.dorvonia.modules.system.mapstruct.DocumentDictionaryMapper;
import com.dorvonia.modules.system.service.DocumentDictionaryService;
import com.dorvonia.utils.NanoIdUtils;
import com.dorvonia.utils.StringUtils;
import com.dorvonia.utils.ValidationUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.transaction.Transactional;

import org.springframework.stereotype.Service;

/**
 * Manages the field definitions of a document. create, update and delete also change the
 * document's physical table, so a stored definition and its column are added, changed or removed
 * together.
 */
@Service
public class DocumentDictionaryServiceImpl implements DocumentDictionaryService {

	/**
	 * Used only for the native ALTER TABLE statements built in create, update and delete.
	 */
	@PersistenceContext
	EntityManager entityManager;
	private final DocumentRepository documentRepository;
	private final DocumentDictionaryRepository documentDictionaryRepository;
	private final DocumentDictionaryMapper documentDictionaryMapper;
	private final DictionaryMapper dictionaryMapper;
	
	/**
	 * Each DTO becomes a new row with a fresh NanoId, replacing whatever id toEntity produced.
	 * Unlike create, there is no duplicate-name check and no column is added to the document's
	 * table. The whole list is written and flushed in one call.
	 */
	@Override
	@Transactional
	public void saveAll(List<DocumentDictionaryDTO> documentDictionaries) {
		List<DocumentDictionary> list=new ArrayList<>();
		for (DocumentDictionaryDTO dto : documentDictionaries) {
			DocumentDictionary documentDictionary = documentDictionaryMapper.toEntity(dto);
			documentDictionary.setId(NanoIdUtils.randomNanoId());
			// The dictionary reference and mateData are set explicitly on top of the mapper
			// output, as in create and in most of the read methods.
			documentDictionary.setDictionaryId(dictionaryMapper.toEntity(dto.getDictionaryId()));
			documentDictionary.setMateData(dto.getMateData());
			list.add(documentDictionary);
		}
		documentDictionaryRepository.saveAllAndFlush(list);
	}

	/**
	 * Loads the document's definitions through the repository query filtered by isType. Each is
	 * converted to a DTO, and isSequence, the dictionary DTO and mateData are then set explicitly.
	 */
	@Override
	public List<DocumentDictionaryDTO> initDocumentField(String documentId, Integer isType) {
		List<DocumentDictionary> dictionaries=documentDictionaryRepository.findAllByDocumentId(documentId,isType);
		List<DocumentDictionaryDTO> list=new ArrayList<>();
		dictionaries.forEach(dictionary->{
			DocumentDictionaryDTO dto=documentDictionaryMapper.toDto(dictionary);
			dto.setIsSequence(dictionary.getIsSequence());
			dto.setDictionaryId(dictionaryMapper.toDto(dictionary.getDictionaryId()));
			dto.setMateData(dictionary.getMateData());
			list.add(dto);
		});
		return list;
	}

	/**
	 * Same conversion as initDocumentField, but the rows come from the repository's manage query,
	 * which takes only the document id.
	 */
	@Override
	public List<DocumentDictionaryDTO> documentFieldManage(String documentId) {
		List<DocumentDictionary> dictionaries=documentDictionaryRepository.findManageByDocumentId(documentId);
		List<DocumentDictionaryDTO> list=new ArrayList<>();
		dictionaries.forEach(dictionary->{
			DocumentDictionaryDTO dto=documentDictionaryMapper.toDto(dictionary);
			dto.setIsSequence(dictionary.getIsSequence());
			dto.setDictionaryId(dictionaryMapper.toDto(dictionary.getDictionaryId()));
			dto.setMateData(dictionary.getMateData());
			list.add(dto);
		});
		return list;
	}

	/**
	 * Both duplicate lookups run before either check, so when fieldName and fieldCnName both
	 * collide, only the fieldName message is thrown. The row is saved with isInput forced to true
	 * before the column is added.
	 */
	@Override
	@Transactional
	public void create(DocumentDictionaryDTO documentDictionaryDTO) {
		DocumentDictionary ddy = documentDictionaryMapper.toEntity(documentDictionaryDTO);
		
		DocumentDictionary ddyByFieldName = documentDictionaryRepository.findFirstByDocumentIdAndFieldName(documentDictionaryDTO.getDocumentId(),documentDictionaryDTO.getFieldName());
		DocumentDictionary ddyByFieldCnName = documentDictionaryRepository.findFirstByDocumentIdAndFieldCnName(documentDictionaryDTO.getDocumentId(),documentDictionaryDTO.getFieldCnName());
		if (ddyByFieldName != null) {
			throw new BaseException("字段标识不能重复");
		}
		if (ddyByFieldCnName != null) {
			throw new BaseException("字段名称不能重复");
		}

		ddy.setId(NanoIdUtils.randomNanoId());
		ddy.setDictionaryId(dictionaryMapper.toEntity(documentDictionaryDTO.getDictionaryId()));
		ddy.setMateData(documentDictionaryDTO.getMateData());
		
		ddy.setIsInput(true);
		documentDictionaryRepository.save(ddy);
			

		// add the matching column to the document's table
		String colType = (documentDictionaryDTO.getIsDataType() == 1) ? "varchar" : "int";
		// Builds the column type from isDataType, where 1 gives varchar and any other value gives
		// int. For example, type 1 with length 20 gives "varchar(20) ". A null length becomes the
		// text "null" through String.valueOf, and parseInt then throws NumberFormatException.
		colType += "(" + Integer.parseInt(String.valueOf(documentDictionaryDTO.getIsColumnLength()).trim()) + ") ";
		String adddefault = " ";
		// A default is appended only when isDefaultValue is non-empty. For data type 2 the text is
		// parsed as a BigDecimal, so "007" becomes default 7 and non-numeric text throws. Every
		// other type is single-quoted with inner quotes doubled, so it's becomes default 'it''s'.
		if ( !StringUtils.isEmpty(documentDictionaryDTO.getIsDefaultValue())) {
			adddefault = " default ";
			adddefault += (documentDictionaryDTO.getIsDataType() == 2) ? 
					new BigDecimal(documentDictionaryDTO.getIsDefaultValue().trim()).toPlainString() : "'" + documentDictionaryDTO.getIsDefaultValue().replace("'", "''") + "'";
		}

		// get() throws NoSuchElementException when the document id is unknown, and this happens
		// after the row was already saved above.
		Document document=documentRepository.findById(documentDictionaryDTO.getDocumentId()).get();
		
		// Example result: alter table T add `f` varchar(20)  default 'x' comment 'label'. The
		// field name is backtick-quoted, and quotes in fieldCnName are doubled; a null fieldCnName
		// becomes the text null.
		String sql = "alter table " + document.getEnName() + " add " + quoteIdentifier(ddy.getFieldName())
				+ " " + colType + adddefault + " comment '" + String.valueOf(ddy.getFieldCnName()).replace("'", "''") + "'";
		entityManager.createNativeQuery(sql).executeUpdate();
	}

	/**
	 * Copies the editable values onto the stored row rather than saving the mapped DTO. documentId
	 * is not copied, so the row stays on its document. The column is altered only afterwards, and
	 * only when the name or length changed.
	 */
	@Override
	@Transactional
	public void update(DocumentDictionaryDTO documentDictionaryDTO) {
		DocumentDictionary documentDictionary = documentDictionaryMapper.toEntity(documentDictionaryDTO);
		// For an unknown id, orElseGet supplies an empty entity, so the id passed to
		// ValidationUtil.isNull on the next line is null in that case.
		DocumentDictionary documentDictionaryDb = documentDictionaryRepository.findById(documentDictionary.getId()).orElseGet(DocumentDictionary::new);
		ValidationUtil.isNull(documentDictionaryDb.getId(), "DocumentDictionary", "id", documentDictionary.getId());
		// The old name and length are captured before being overwritten: the change test below
		// compares against them, and the ALTER statement needs the old column name.
		String oldFieldName = documentDictionaryDb.getFieldName();
		Integer oldColumnLength = documentDictionaryDb.getIsColumnLength();
		documentDictionaryDb.setFieldName(documentDictionary.getFieldName());
		documentDictionaryDb.setFieldCnName(documentDictionary.getFieldCnName());
		documentDictionaryDb.setIsDefaultValue(documentDictionary.getIsDefaultValue());
		documentDictionaryDb.setMateData(documentDictionary.getMateData());
		documentDictionaryDb.setDictionaryId(dictionaryMapper.toEntity(documentDictionaryDTO.getDictionaryId()));
		
		documentDictionaryDb.setIsInput(documentDictionary.getIsInput());
		
		documentDictionaryDb.setIsInputClass(documentDictionary.getIsInputClass());
		documentDictionaryDb.setIsDataTypeDetails(documentDictionary.getIsDataTypeDetails());
		documentDictionaryDb.setIsColumnLength(documentDictionary.getIsColumnLength());
		documentDictionaryDb.setIsColumnType(documentDictionary.getIsColumnType());
		
		documentDictionaryDb.setIsSequence(documentDictionary.getIsSequence());
		documentDictionaryDb.setIsType(documentDictionary.getIsType());
		documentDictionaryDb.setIsSystem(documentDictionary.getIsSystem());
		documentDictionaryDb.setIsLine(documentDictionary.getIsLine());
		documentDictionaryDb.setIsInput(documentDictionary.getIsInput());
		documentDictionaryDb.setIsRequired(documentDictionary.getIsRequired());
		documentDictionaryDb.setIsAutomatic(documentDictionary.getIsAutomatic());
		documentDictionaryDb.setIsAdd(documentDictionary.getIsAdd());
		documentDictionaryDb.setIsSearch(documentDictionary.getIsSearch());
		documentDictionaryDb.setIsInherit(documentDictionary.getIsInherit());
		documentDictionaryDb.setIsFilling(documentDictionary.getIsFilling());
		documentDictionaryDb.setFillingDigit(documentDictionary.getFillingDigit());
		documentDictionaryDb.setIsRepeat(documentDictionary.getIsRepeat());
		documentDictionaryDb.setIsDisplay(documentDictionary.getIsDisplay());
		documentDictionaryDb.setDisplayOrder(documentDictionary.getDisplayOrder());
		documentDictionaryDb.setIsDisplayformat(documentDictionary.getIsDisplayformat());
		documentDictionaryDb.setEditLength(documentDictionary.getEditLength());
		documentDictionaryDb.setDisplayformatType(documentDictionary.getDisplayformatType());
		documentDictionaryDb.setDisplayLength(documentDictionary.getDisplayLength());
		
		documentDictionaryRepository.save(documentDictionaryDb);
		// A new field name or length changes the document's column too, with the type, default
		// and comment the field now has.
		if (!Objects.equals(oldFieldName, documentDictionaryDb.getFieldName()) || !Objects.equals(oldColumnLength, documentDictionaryDb.getIsColumnLength())) {
			// The type comes from isDataTypeDetails, not from isDataType as in create, and any
			// default is always single-quoted. For example, renaming a to b with varchar length 50
			// gives: alter table T change `a` `b` varchar(50) comment '...'. A change only to the
			// default, type or fieldCnName leaves the column untouched.
			Document document = documentRepository.findById(documentDictionaryDb.getDocumentId()).get();
			String sql = "alter table " + document.getEnName() + " change " + quoteIdentifier(oldFieldName) + " " + quoteIdentifier(documentDictionaryDb.getFieldName())
					+ " " + documentDictionaryDb.getIsDataTypeDetails() + "(" + documentDictionaryDb.getIsColumnLength() + ")"
					+ (StringUtils.isEmpty(documentDictionaryDb.getIsDefaultValue()) ? "" : " default '" + documentDictionaryDb.getIsDefaultValue().replace("'", "''") + "'")
					+ " comment '" + String.valueOf(documentDictionaryDb.getFieldCnName()).replace("'", "''") + "'";
			entityManager.createNativeQuery(sql).executeUpdate();
		}
	}

	/**
	 * Loads the row and its document before deleting, because the field name and table name are
	 * still needed for the DROP COLUMN. An unknown id, or a missing document, makes get() throw
	 * before anything is deleted.
	 */
	@Override
	@Transactional
	public void delete(String id) {
		DocumentDictionary documentDictionary=documentDictionaryRepository.findById(id).get();
		Document document=documentRepository.findById(documentDictionary.getDocumentId()).get();
		documentDictionaryRepository.deleteById(id);
		String sql="alter table "+document.getEnName()+" DROP COLUMN "+quoteIdentifier(documentDictionary.getFieldName());
		entityManager.createNativeQuery(sql).executeUpdate();
		
	}

	/**
	 * Wraps a name in backticks and doubles any backtick inside it, so a`b becomes `a``b`.
	 * String.valueOf turns null into `null`.
	 */
	private static String quoteIdentifier(String name) {
		return "`" + String.valueOf(name).replace("`", "``") + "`";
	}

	/**
	 * Returns true when fieldName is free in the document, or when it is held by the record with
	 * the given id, so an edited field may keep its own name. Returns false only when a different
	 * record holds it. Only the first match from the repository is checked.
	 */
	@Override
	public boolean isFieldRepeat(String documentId, String fieldName, String id) {
		DocumentDictionary documentDictionary=documentDictionaryRepository.findFirstByDocumentIdAndFieldName(documentId, fieldName);
		if (documentDictionary==null) {
			return true;
		}
		if (documentDictionary.getId().equals(id)) {
			return true;
		}
		return false;
	}

	/**
	 * Same rule as isFieldRepeat, applied to fieldCnName: true means free or held by the record
	 * with the given id, false means a different record holds it.
	 */
	@Override
	public boolean isFieldCnRepeat(String documentId, String fieldCnName, String id) {
		DocumentDictionary documentDictionary=documentDictionaryRepository.findFirstByDocumentIdAndFieldCnName(documentId, fieldCnName);
		if (documentDictionary==null) {
			return true;
		}
		if (documentDictionary.getId().equals(id)) {
			return true;
		}
		return false;
	}	
	/**
	 * Ids that are not found are skipped without error. Found rows get isInput, isRequired and
	 * isSequence from the DTO and are written and flushed in one call.
	 */
	@Override
	@Transactional
	public void editFast(List<ArchivesDictionaryFastDTO> archivesDictionaryFastDtoDto) {
		List<DocumentDictionary> list = new ArrayList<>();
		for(ArchivesDictionaryFastDTO dto : archivesDictionaryFastDtoDto) {
			Optional<DocumentDictionary> optional = documentDictionaryRepository.findById(dto.getId());
			if(optional.isPresent()) {
				DocumentDictionary documentDictionary = optional.get();
				documentDictionary.setIsInput(dto.getIsInput());
				documentDictionary.setIsRequired(dto.getIsRequired());
				documentDictionary.setIsSequence(dto.getIsSequence());
				list.add(documentDictionary);
			}
		}
		documentDictionaryRepository.saveAllAndFlush(list);
		
	}

	/**
	 * Only isDisplayformat changes. The row is flushed immediately, after the same missing-id
	 * check that update uses.
	 */
	@Override
	@Transactional
	public void updateIsDisplayFormat(String id, Boolean isDisplayformat) {
		DocumentDictionary entity=documentDictionaryRepository.findById(id).orElseGet(DocumentDictionary::new);
		ValidationUtil.isNull(entity.getId(), "DocumentDictionary", "id", id);
		
		entity.setIsDisplayformat(isDisplayformat);
		
		documentDictionaryRepository.saveAndFlush(entity);
		
	}

	/**
	 * Every id goes through the missing-id check before being added to the list. Five display and
	 * order values are copied, and the list is saved with saveAll, without a flush.
	 */
	@Override
	@Transactional
	public void changeDisplayState(Set<ArchivesDisplaySmallDTO> archivesDictionarySmallDTOS) {
		List<DocumentDictionary> list=new ArrayList<>();
		for (ArchivesDisplaySmallDTO dto : archivesDictionarySmallDTOS) {
			DocumentDictionary entity=documentDictionaryRepository.findById(dto.getId()).orElseGet(DocumentDictionary::new);
			ValidationUtil.isNull(entity.getId(), "DocumentDictionary", "id", dto.getId());
			entity.setIsDisplay(dto.getIsDisplay());
			entity.setDisplayformatType(dto.getDisplayformatType());
			entity.setDisplayLength(dto.getDisplayLength());
			entity.setIsSequence(dto.getIsSequence());
			entity.setDisplayOrderBy(dto.getDisplayOrderBy());
			list.add(entity);
		}
		documentDictionaryRepository.saveAll(list);
		
	}

	/**
	 * Unknown ids are ignored. displayOrder is not taken from the DTO: it is the stored value plus
	 * one, or 1 when it was null, so a stored 3 becomes 4. Length, format type and isDisplay are
	 * copied from the item.
	 */
	@Override
	@Transactional
	public void createListDisplay(Set<ArchivesDisplaySmallDTO> archivesDisplaySmallDTO) {
		archivesDisplaySmallDTO.forEach(item->{
			DocumentDictionary documentDictionary =documentDictionaryRepository.findById(item.getId()).orElse(null);
			if (documentDictionary!=null) {
				
				if (documentDictionary.getDisplayOrder()==null) {
					
					documentDictionary.setDisplayOrder(1);
				}else {
					Integer num=documentDictionary.getDisplayOrder()+1; 
					
					documentDictionary.setDisplayOrder(num);
				}
				documentDictionary.setDisplayLength(item.getDisplayLength());
				documentDictionary.setDisplayformatType(item.getDisplayformatType());
				documentDictionary.setIsDisplay(item.getIsDisplay());
				
				documentDictionaryRepository.save(documentDictionary);
			}
			
		});
	}

	/**
	 * Sets displayOrder from each item and throws BaseException at the first id not found. Items
	 * are handled in the Set's own iteration order, so rows ahead of the missing one have already
	 * been passed to save.
	 */
	@Override
	@Transactional
	public void updateDisplaryOrder(Set<ArchivesDisplaySmallDTO> archivesDisplaySmallDTO) {
		archivesDisplaySmallDTO.forEach(item->{
			DocumentDictionary documentDictionary =documentDictionaryRepository.findById(item.getId()).orElse(null);
			if (documentDictionary!=null) {
				
				documentDictionary.setDisplayOrder(item.getDisplayOrder());
				
				documentDictionaryRepository.save(documentDictionary);
			}else {
				throw new BaseException("没有找到数据");
			}
		});
	}

	@Override
	public void updateArcQueue(Set<ArchivesDisplaySmallDTO> archivesDisplaySmallDTO) {
		archivesDisplaySmallDTO.forEach(item->{
			DocumentDictionary documentDictionary =documentDictionaryRepository.findById(item.getId()).orElse(null);
			if (documentDictionary!=null) {
				
				documentDictionary.setQueue(item.getQueue());
				
				documentDictionaryRepository.save(documentDictionary);
			}else {
				throw new BaseException("没有找到数据");
			}
		});
		
	}

	@Override
	public void updateOrderBy(Set<ArchivesDisplaySmallDTO> archivesDisplaySmallDTOS) {
		archivesDisplaySmallDTOS.forEach(item->{
			DocumentDictionary documentDictionary =documentDictionaryRepository.findById(item.getId()).orElse(null);
			if (documentDictionary!=null) {
				
				documentDictionary.setQueue(item.getQueue());
				
				documentDictionary.setDisplayOrderBy(item.getDisplayOrderBy());
				
				documentDictionaryRepository.save(documentDictionary);
			}else {
				throw new BaseException("没有找到数据");
			}
		});
		
	}

	/**
	 * Uses the mapper output alone: unlike initDocumentField, it does not set isSequence, the
	 * dictionary DTO or mateData explicitly.
	 */
	@Override
	public List<DocumentDictionaryDTO> initDocumentFieldByShow(String documentId) {
		List<DocumentDictionary> documentDictionary= documentDictionaryRepository.initDocumentFieldByShow(documentId);
		List<DocumentDictionaryDTO> list=new ArrayList<>();
		documentDictionary.forEach(item->{
			DocumentDictionaryDTO dictionary =documentDictionaryMapper.toDto(item);
			list.add(dictionary);
		});
		
		return list;
	}

	/**
	 * Lists the document's rows whose isDisplay equals the given flag, with the dictionary DTO and
	 * mateData set explicitly on each.
	 */
	@Override
	public List<DocumentDictionaryDTO> getIsDisPlayState(Boolean isDisPlayState, String documentId) {
		List<DocumentDictionary> list =documentDictionaryRepository.findByIsDisplayAndDocumentId(isDisPlayState, documentId) ;
		List<DocumentDictionaryDTO> listDto =new ArrayList<>();
		list.forEach(item->{
			DocumentDictionaryDTO document=documentDictionaryMapper.toDto(item);
			document.setDictionaryId(dictionaryMapper.toDto(item.getDictionaryId()));
			document.setMateData(item.getMateData());
			listDto.add(document);
		});
		
		return listDto;
	}

	/**
	 * Copies isSequence from each DTO onto its row, then saves the whole list with one saveAll
	 * call.
	 */
	@Override
	@Transactional
	public void upardicSort(List<ArchivesDisplaySmallDTO> arcDicDto) {
		
		List<DocumentDictionary> list =new ArrayList<>();
			for (ArchivesDisplaySmallDTO dto: arcDicDto) {
				DocumentDictionary dictionary =documentDictionaryRepository.findById(dto.getId()).orElseGet(DocumentDictionary::new);
				dictionary.setIsSequence(dto.getIsSequence());
				list.add(dictionary);
		
			}
		
				documentDictionaryRepository.saveAll(list);
		
		
		
	}

	public DocumentDictionaryServiceImpl(final DocumentRepository documentRepository,
			final DocumentDictionaryRepository documentDictionaryRepository,
			final DocumentDictionaryMapper documentDictionaryMapper, final DictionaryMapper dictionaryMapper) {
		this.documentRepository = documentRepository;
		this.documentDictionaryRepository = documentDictionaryRepository;
		this.documentDictionaryMapper = documentDictionaryMapper;
		this.dictionaryMapper = dictionaryMapper;
	}

}
