/*
 * Converts metadata records between Metadata entities and MetadataDTO objects as a Spring
 * component that implements MetadataMapper. Both single-object methods copy the same nine
 * properties unchanged, so any property added later must be added to both directions. The list
 * methods loop over the single-object ones and share their null handling. The class holds no
 * fields, so calls share no state.
 */
package com.dorvonia.modules.system.mapstruct;

import com.dorvonia.modules.system.domain.Metadata;
import com.dorvonia.modules.system.dto.MetadataDTO;

import org.springframework.stereotype.Component;

@Component
public class MetadataMapperImpl implements MetadataMapper {

    /**
     * A null DTO gives null. Otherwise a new entity gets each of the nine values as is, with no
     * defaults filled in for nulls.
     */
    @Override
    public Metadata toEntity(MetadataDTO metadataDTO) {
        if ( metadataDTO == null ) {
            return null;
        }

        Metadata metadata = new Metadata();

        metadata.setId( metadataDTO.getId() );
        metadata.setParentsId( metadataDTO.getParentsId() );
        metadata.setMetadataName( metadataDTO.getMetadataName() );
        metadata.setMetadataType( metadataDTO.getMetadataType() );
        metadata.setMetadataStandardNumber( metadataDTO.getMetadataStandardNumber() );
        metadata.setMetadataStandardName( metadataDTO.getMetadataStandardName() );
        metadata.setMetadataStandardRange( metadataDTO.getMetadataStandardRange() );
        metadata.setIsDefault( metadataDTO.getIsDefault() );
        metadata.setIsSequence( metadataDTO.getIsSequence() );

        return metadata;
    }

    /**
     * Copies the same nine properties back in the same order as toEntity.
     */
    @Override
    public MetadataDTO toDto(Metadata metadata) {
        if ( metadata == null ) {
            return null;
        }

        MetadataDTO metadataDTO = new MetadataDTO();

        metadataDTO.setId( metadata.getId() );
        metadataDTO.setParentsId( metadata.getParentsId() );
        metadataDTO.setMetadataName( metadata.getMetadataName() );
        metadataDTO.setMetadataType( metadata.getMetadataType() );
        metadataDTO.setMetadataStandardNumber( metadata.getMetadataStandardNumber() );
        metadataDTO.setMetadataStandardName( metadata.getMetadataStandardName() );
        metadataDTO.setMetadataStandardRange( metadata.getMetadataStandardRange() );
        metadataDTO.setIsDefault( metadata.getIsDefault() );
        metadataDTO.setIsSequence( metadata.getIsSequence() );

        return metadataDTO;
    }

    /**
     * The result has the same length and order as the input. A null element becomes a null entry,
     * and a null list gives null.
     */
    @Override
    public java.util.List<Metadata> toEntity(java.util.List<MetadataDTO> dtoList) {
        if ( dtoList == null ) {
            return null;
        }

        java.util.List<Metadata> list = new java.util.ArrayList<Metadata>( dtoList.size() );
        for ( MetadataDTO metadataDTO : dtoList ) {
            list.add( toEntity( metadataDTO ) );
        }

        return list;
    }

    /**
     * Converts each entity in order through toDto, keeping nulls in place.
     */
    @Override
    public java.util.List<MetadataDTO> toDto(java.util.List<Metadata> entityList) {
        if ( entityList == null ) {
            return null;
        }

        java.util.List<MetadataDTO> list = new java.util.ArrayList<MetadataDTO>( entityList.size() );
        for ( Metadata metadata : entityList ) {
            list.add( toDto( metadata ) );
        }

        return list;
    }
}
