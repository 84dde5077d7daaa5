/*
 * Declares a Spring-managed MapStruct mapper between PostsDTO and SysPost, with unmatched target
 * properties ignored and not reported.
 */
package com.dorvonia.modules.system.mapstruct;

import com.dorvonia.base.BaseMapper;
import com.dorvonia.modules.system.domain.SysPost;
import com.dorvonia.modules.system.dto.PostsDTO;

import org.mapstruct.Mapper;
import org.mapstruct.ReportingPolicy;

@Mapper(componentModel = "spring", unmappedTargetPolicy = ReportingPolicy.IGNORE)
public interface PostMapper extends BaseMapper<PostsDTO, SysPost> {
}
