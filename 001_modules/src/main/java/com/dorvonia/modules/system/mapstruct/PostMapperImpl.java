/*
 * Converts posts between SysPost entities and PostsDTO objects by copying four properties: id,
 * name, order and remarks. Single-object calls return null for null input. The list calls apply
 * them element by element, keeping order and any null entries.
 */
package com.dorvonia.modules.system.mapstruct;

import com.dorvonia.modules.system.domain.SysPost;
import com.dorvonia.modules.system.dto.PostsDTO;

import org.springframework.stereotype.Component;

@Component
public class PostMapperImpl implements PostMapper {

    /**
     * Builds a new SysPost from the DTO's four values. A null DTO gives null.
     */
    @Override
    public SysPost toEntity(PostsDTO postsDto) {
        if ( postsDto == null ) {
            return null;
        }

        SysPost sysPost = new SysPost();

        sysPost.setId( postsDto.getId() );
        sysPost.setPostName( postsDto.getPostName() );
        sysPost.setPostOrder( postsDto.getPostOrder() );
        sysPost.setPostRemarks( postsDto.getPostRemarks() );

        return sysPost;
    }

    @Override
    public PostsDTO toDto(SysPost entity) {
        if ( entity == null ) {
            return null;
        }

        PostsDTO postsDTO = new PostsDTO();

        postsDTO.setId( entity.getId() );
        postsDTO.setPostName( entity.getPostName() );
        postsDTO.setPostOrder( entity.getPostOrder() );
        postsDTO.setPostRemarks( entity.getPostRemarks() );

        return postsDTO;
    }

    /**
     * Presizes the result to the input length and converts each DTO in turn.
     */
    @Override
    public java.util.List<SysPost> toEntity(java.util.List<PostsDTO> dtoList) {
        if ( dtoList == null ) {
            return null;
        }

        java.util.List<SysPost> list = new java.util.ArrayList<SysPost>( dtoList.size() );
        for ( PostsDTO postsDTO : dtoList ) {
            list.add( toEntity( postsDTO ) );
        }

        return list;
    }

    /**
     * The result keeps the entity order, and a null list gives null.
     */
    @Override
    public java.util.List<PostsDTO> toDto(java.util.List<SysPost> entityList) {
        if ( entityList == null ) {
            return null;
        }

        java.util.List<PostsDTO> list = new java.util.ArrayList<PostsDTO>( entityList.size() );
        for ( SysPost sysPost : entityList ) {
            list.add( toDto( sysPost ) );
        }

        return list;
    }
}
