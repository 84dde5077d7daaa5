/*
 * Converts between DeptsDTO and Depts in either direction, singly or as lists, as the Spring bean
 * that satisfies DeptsMapper injection. The single-object methods copy eight properties one to
 * one; the parent link is one of them, but it travels only as its id. The list methods walk the
 * input and hand each element to the single-object overload of the same direction.
 */
package com.dorvonia.modules.system.mapstruct;

import com.dorvonia.modules.system.domain.Depts;
import com.dorvonia.modules.system.dto.DeptsDTO;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Component;

@Component
public class DeptsMapperImpl implements DeptsMapper {

    @Override
    public Depts toEntity(DeptsDTO dto) {
        // A null DTO returns null at once, before any Depts is built.
        if ( dto == null ) {
            return null;
        }

        Depts depts = new Depts();

        depts.setId( dto.getId() );
        // The parent link is carried as its id only, so converting one Depts never converts its
        // parent.
        depts.setDeptsParentsId( dto.getDeptsParentsId() );
        depts.setDeptsCode( dto.getDeptsCode() );
        depts.setDeptsName( dto.getDeptsName() );
        depts.setDeptsAbbr( dto.getDeptsAbbr() );
        depts.setDeptsStatus( dto.getDeptsStatus() );
        depts.setDeptsRemarks( dto.getDeptsRemarks() );
        depts.setDeptsOrders( dto.getDeptsOrders() );

        return depts;
    }

    @Override
    public DeptsDTO toDto(Depts entity) {
        if ( entity == null ) {
            return null;
        }

        DeptsDTO deptsDTO = new DeptsDTO();

        deptsDTO.setId( entity.getId() );
        deptsDTO.setDeptsParentsId( entity.getDeptsParentsId() );
        deptsDTO.setDeptsCode( entity.getDeptsCode() );
        deptsDTO.setDeptsName( entity.getDeptsName() );
        deptsDTO.setDeptsAbbr( entity.getDeptsAbbr() );
        deptsDTO.setDeptsStatus( entity.getDeptsStatus() );
        deptsDTO.setDeptsRemarks( entity.getDeptsRemarks() );
        deptsDTO.setDeptsOrders( entity.getDeptsOrders() );

        return deptsDTO;
    }

    @Override
    public List<Depts> toEntity(List<DeptsDTO> dtoList) {
        if ( dtoList == null ) {
            return null;
        }

        // Capacity matches the input size because each element adds exactly one entry; for example
        // [d1, null] becomes [e1, null].
        List<Depts> list = new ArrayList<Depts>( dtoList.size() );
        for ( DeptsDTO deptsDTO : dtoList ) {
            list.add( toEntity( deptsDTO ) );
        }

        return list;
    }

    @Override
    public List<DeptsDTO> toDto(List<Depts> entityList) {
        if ( entityList == null ) {
            return null;
        }

        // The same rule applies in this direction: one entry per element, in input order, with
        // null elements kept as null.
        List<DeptsDTO> list = new ArrayList<DeptsDTO>( entityList.size() );
        for ( Depts depts : entityList ) {
            list.add( toDto( depts ) );
        }

        return list;
    }
}
