/*
 * Declares a Spring-managed MapStruct mapper between SpecialDictionaryDTO and SpecialDictionary,
 * and it ignores unmatched target properties without reporting them.
 */
package com.dorvonia.modules.system.mapstruct;

import com.dorvonia.base.BaseMapper;
import com.dorvonia.modules.system.domain.SpecialDictionary;
import com.dorvonia.modules.system.dto.SpecialDictionaryDTO;

import org.mapstruct.Mapper;
import org.mapstruct.ReportingPolicy;

@Mapper(componentModel = "spring", unmappedTargetPolicy = ReportingPolicy.IGNORE)
public interface SpecialDictionaryMapper extends BaseMapper<SpecialDictionaryDTO, SpecialDictionary> {
}
