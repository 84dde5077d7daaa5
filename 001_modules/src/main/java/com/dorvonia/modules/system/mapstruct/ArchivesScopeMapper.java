/*
 * Declares ArchivesScopeDTO and ArchivesScope conversion through BaseMapper; MapStruct provides a
 * Spring bean and ignores target properties lacking a source.
 */
package com.dorvonia.modules.system.mapstruct;

import com.dorvonia.base.BaseMapper;
import com.dorvonia.modules.system.domain.ArchivesScope;
import com.dorvonia.modules.system.dto.ArchivesScopeDTO;

import org.mapstruct.Mapper;
import org.mapstruct.ReportingPolicy;

@Mapper(componentModel = "spring",unmappedTargetPolicy = ReportingPolicy.IGNORE)
public interface ArchivesScopeMapper extends BaseMapper<ArchivesScopeDTO, ArchivesScope> {

}
