/*
 * Declares the Spring-injectable MapStruct converter between ArchivesDictionaryDTO and the
 * ArchivesDictionary entity. Target properties with no source counterpart are ignored without
 * warnings.
 */
package com.dorvonia.modules.system.mapstruct;

import com.dorvonia.base.BaseMapper;
import com.dorvonia.modules.archives.domain.ArchivesDictionary;
import com.dorvonia.modules.system.dto.ArchivesDictionaryDTO;

import org.mapstruct.Mapper;
import org.mapstruct.ReportingPolicy;

@Mapper(componentModel = "spring", unmappedTargetPolicy = ReportingPolicy.IGNORE)
public interface ArchivesDictionaryMapper extends BaseMapper<ArchivesDictionaryDTO, ArchivesDictionary>{
}
