/*
 * Declares a Spring-managed MapStruct mapper between MetadataDTO and Metadata, and it stays silent
 * about target properties that have no source.
 */
package com.dorvonia.modules.system.mapstruct;

import com.dorvonia.base.BaseMapper;
import com.dorvonia.modules.system.domain.Metadata;
import com.dorvonia.modules.system.dto.MetadataDTO;

import org.mapstruct.Mapper;
import org.mapstruct.ReportingPolicy;

@Mapper(componentModel = "spring", unmappedTargetPolicy = ReportingPolicy.IGNORE)
public interface MetadataMapper extends BaseMapper<MetadataDTO, Metadata> {
}
