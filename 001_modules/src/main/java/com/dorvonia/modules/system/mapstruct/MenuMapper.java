/*
 * Declares a Spring-managed MapStruct mapper between MenuDto and Menu; target properties with no
 * matching source are skipped silently.
 */
package com.dorvonia.modules.system.mapstruct;

import com.dorvonia.base.BaseMapper;
import com.dorvonia.modules.system.domain.Menu;
import com.dorvonia.modules.system.dto.MenuDto;

import org.mapstruct.Mapper;
import org.mapstruct.ReportingPolicy;

@Mapper(componentModel = "spring", unmappedTargetPolicy = ReportingPolicy.IGNORE)
public interface MenuMapper extends BaseMapper<MenuDto, Menu> {
}
