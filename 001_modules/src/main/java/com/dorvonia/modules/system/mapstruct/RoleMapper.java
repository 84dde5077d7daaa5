/*
 * Declares a Spring-managed role mapper that hands nested user and fonds values to UserMapper and
 * FondsMapper.
 */
package com.dorvonia.modules.system.mapstruct;

import com.dorvonia.base.BaseMapper;
import com.dorvonia.modules.system.domain.Role;
import com.dorvonia.modules.system.dto.RoleDTO;

import org.mapstruct.Mapper;
import org.mapstruct.ReportingPolicy;

@Mapper(componentModel = "spring", uses = {UserMapper.class, FondsMapper.class}, unmappedTargetPolicy = ReportingPolicy.IGNORE)
public interface RoleMapper extends BaseMapper<RoleDTO, Role> {
}
