/*
 * Declares post management: saving a post from a DTO, a paged list filtered by post name, the full
 * list, users linked to selected posts, and lookup or deletion by lists of post ids.
 */
package com.dorvonia.modules.system.service;

import com.dorvonia.modules.system.domain.SysPost;
import com.dorvonia.modules.system.dto.PostsDTO;

import java.util.List;
import java.util.Map;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;

public interface PostService {

    /**
     * 编辑
     * @param posts
     */
    void edit(PostsDTO posts);

    /**
     * 加载岗位列表
     * @param postname
     * @param page
     * @return
     */
    Page<SysPost> initPostList(String postname, Pageable page);



    /**
     * Unpaged and unfiltered counterpart of initPostList.
     */
    List<SysPost> getPostAll();

    /**
     * 查询选中岗位对应的用户
     * @param data
     * @return
     */
    List<Map<String, Object>> findUserByPost(String data);

    Integer delPosts(List<Long> postIds);

    List<SysPost> findByIds(List<Long> postIds);

}
