package com.dorvonia.modules.system.mapstruct;

import com.dorvonia.base.BaseMapper;
import com.dorvonia.modules.archives.domain.Dictionary;
import com.dorvonia.modules.system.dto.DictionaryDTO;

import org.mapstruct.Mapper;
import org.mapstruct.ReportingPolicy;

/*
 * project: dorvonia
 * module: system
 * description: 字典表
 */

@Mapper(componentModel = "spring",unmappedTargetPolicy = ReportingPolicy.IGNORE)
public interface DictionaryMapper extends BaseMapper<DictionaryDTO, Dictionary> {


}
