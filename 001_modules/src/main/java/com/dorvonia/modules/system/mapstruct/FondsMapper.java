package com.dorvonia.modules.system.mapstruct;

import com.dorvonia.base.BaseMapper;
import com.dorvonia.modules.system.domain.Fonds;
import com.dorvonia.modules.system.dto.FondsDTO;

import org.mapstruct.Mapper;
import org.mapstruct.ReportingPolicy;

/*
 * project: dorvonia
 * module: system
 * description: 全宗管理
 */

@Mapper(componentModel = "spring",unmappedTargetPolicy = ReportingPolicy.IGNORE)
public interface FondsMapper extends BaseMapper<FondsDTO, Fonds> {

}
