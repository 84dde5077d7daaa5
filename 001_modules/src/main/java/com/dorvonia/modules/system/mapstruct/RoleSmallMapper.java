/*
 * Declares a Spring-managed MapStruct mapper from Role to the smaller RoleSmallDTO; role
 * properties with no counterpart are left out.
 */
package com.dorvonia.modules.system.mapstruct;

import com.dorvonia.base.BaseMapper;
import com.dorvonia.modules.security.service.dto.RoleSmallDTO;
import com.dorvonia.modules.system.domain.Role;

import org.mapstruct.Mapper;
import org.mapstruct.ReportingPolicy;

@Mapper(componentModel = "spring", unmappedTargetPolicy = ReportingPolicy.IGNORE)
public interface RoleSmallMapper extends BaseMapper<RoleSmallDTO, Role> {
}
