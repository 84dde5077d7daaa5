package com.dorvonia.modules.system.mapstruct;

import com.dorvonia.base.BaseMapper;
import com.dorvonia.modules.archives.domain.DocumentDictionary;
import com.dorvonia.modules.system.dto.DocumentDictionaryDTO;

import org.mapstruct.Mapper;
import org.mapstruct.ReportingPolicy;

/*
 * project: dorvonia
 * module: system
 * description: 文档 字典表
 */

@Mapper(componentModel = "spring",unmappedTargetPolicy = ReportingPolicy.IGNORE)
public interface DocumentDictionaryMapper extends BaseMapper<DocumentDictionaryDTO, DocumentDictionary> {

}
