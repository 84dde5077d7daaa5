/*
 * Converts between DictionaryDTO and the archives-module Dictionary, one object or a list at a
 * time, as the Spring bean behind DictionaryMapper. Six properties, the parent and order values
 * among them, are copied directly from getter to setter. The list methods delegate each element to
 * the single-object overload, so all null handling comes from those two methods.
 */
package com.dorvonia.modules.system.mapstruct;

import com.dorvonia.modules.archives.domain.Dictionary;
import com.dorvonia.modules.system.dto.DictionaryDTO;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Component;

@Component
public class DictionaryMapperImpl implements DictionaryMapper {

    @Override
    public Dictionary toEntity(DictionaryDTO dto) {
        // A null DTO gives null, which the list method passes through as a null entry.
        if ( dto == null ) {
            return null;
        }

        Dictionary dictionary = new Dictionary();

        dictionary.setId( dto.getId() );
        dictionary.setDictionaryName( dto.getDictionaryName() );
        dictionary.setDictionaryCode( dto.getDictionaryCode() );
        // The parent value is copied as stored, with no lookup, so no hierarchy is walked here.
        // DocumentDictionaryMapperImpl repeats this six-property copy in its own helpers, so a
        // change here must be made there as well.
        dictionary.setDictionaryParents( dto.getDictionaryParents() );
        dictionary.setDictionaryOrder( dto.getDictionaryOrder() );
        dictionary.setDictionaryRemarks( dto.getDictionaryRemarks() );

        return dictionary;
    }

    @Override
    public DictionaryDTO toDto(Dictionary entity) {
        if ( entity == null ) {
            return null;
        }

        DictionaryDTO dictionaryDTO = new DictionaryDTO();

        dictionaryDTO.setId( entity.getId() );
        dictionaryDTO.setDictionaryName( entity.getDictionaryName() );
        dictionaryDTO.setDictionaryCode( entity.getDictionaryCode() );
        dictionaryDTO.setDictionaryParents( entity.getDictionaryParents() );
        dictionaryDTO.setDictionaryOrder( entity.getDictionaryOrder() );
        dictionaryDTO.setDictionaryRemarks( entity.getDictionaryRemarks() );

        return dictionaryDTO;
    }

    @Override
    public List<Dictionary> toEntity(List<DictionaryDTO> dtoList) {
        if ( dtoList == null ) {
            return null;
        }

        // Presized to the input; order and length are preserved, an empty list maps to an empty
        // list, and only a null list returns null.
        List<Dictionary> list = new ArrayList<Dictionary>( dtoList.size() );
        for ( DictionaryDTO dictionaryDTO : dtoList ) {
            list.add( toEntity( dictionaryDTO ) );
        }

        return list;
    }

    @Override
    public List<DictionaryDTO> toDto(List<Dictionary> entityList) {
        if ( entityList == null ) {
            return null;
        }

        List<DictionaryDTO> list = new ArrayList<DictionaryDTO>( entityList.size() );
        for ( Dictionary dictionary : entityList ) {
            list.add( toDto( dictionary ) );
        }

        return list;
    }
}
