/*
 * Declares a Spring-managed user mapper that delegates nested roles to RoleMapper and departments
 * to DeptsMapper; RoleMapper lists it back.
 */
package com.dorvonia.modules.system.mapstruct;

import com.dorvonia.base.BaseMapper;
import com.dorvonia.modules.system.domain.User;
import com.dorvonia.modules.system.dto.UserDTO;

import org.mapstruct.Mapper;
import org.mapstruct.ReportingPolicy;

@Mapper(componentModel = "spring", uses = {RoleMapper.class, DeptsMapper.class}, unmappedTargetPolicy = ReportingPolicy.IGNORE)
public interface UserMapper extends BaseMapper<UserDTO, User> {
}
