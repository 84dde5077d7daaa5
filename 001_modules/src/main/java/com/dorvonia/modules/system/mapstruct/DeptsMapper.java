/*
 * Declares DeptsDTO and Depts conversion through BaseMapper, with MapStruct providing a Spring
 * bean that ignores unmatched target properties.
 */
package com.dorvonia.modules.system.mapstruct;

import com.dorvonia.base.BaseMapper;
import com.dorvonia.modules.system.domain.Depts;
import com.dorvonia.modules.system.dto.DeptsDTO;

import org.mapstruct.Mapper;
import org.mapstruct.ReportingPolicy;

@Mapper(componentModel = "spring",unmappedTargetPolicy = ReportingPolicy.IGNORE)
public interface DeptsMapper extends BaseMapper<DeptsDTO, Depts> {

}
