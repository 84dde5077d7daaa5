/*
 * Manages posts and keeps one ActIdGroup row in step with each post, keyed by the post id in
 * string form. edit saves the post first so its id is known, then updates or creates the group
 * with that id. delPosts removes only the post ids that the repository returns as deletable, along
 * with the groups that have the same ids. The list methods pass straight through to
 * PostRepository, and the search term is wrapped for a like match.
 */
package com.dorvonia.modules.system.service.impl;

import com.dorvonia.modules.system.domain.ActIdGroup;
import com.dorvonia.modules.system.domain.SysPost;
import com.dorvonia.modules.system.dto.PostsDTO;
import com.dorvonia.modules.system.mapstruct.PostMapper;
import com.dorvonia.modules.system.repository.ActIdGroupRepository;
import com.dorvonia.modules.system.repository.PostRepository;
import com.dorvonia.modules.system.service.PostService;
import com.dorvonia.utils.StringUtils;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class PostServiceImpl implements PostService {
    private final PostRepository postRepository;

    private final ActIdGroupRepository actIdGroupRepository;

    private final PostMapper postMapper;

    @Override
    @Transactional
    public void edit(PostsDTO dto) {
        SysPost sysPost = postMapper.toEntity(dto);
        // The post is saved and flushed first so the returned entity carries the id that becomes
        // the group key below.
        sysPost = postRepository.saveAndFlush(sysPost);
        ActIdGroup actIdGroup = null;
        // Group ids are the post id as text, e.g. post 42 maps to group "42".
        Optional<ActIdGroup> optional = actIdGroupRepository.findById("" + sysPost.getId());
        if (optional.isPresent()) {
            actIdGroup = optional.get();
            // An existing group has its rev raised by one, e.g. 3 becomes 4, while a new group
            // starts at 1; both are typed "assignment".
            actIdGroup.setRev(actIdGroup.getRev() + 1);
            actIdGroup.setType("assignment");
        } else {
            actIdGroup = new ActIdGroup();
            actIdGroup.setId("" + sysPost.getId());
            actIdGroup.setRev(1);
            actIdGroup.setType("assignment");
        }
        // The group name is reset from the post name on every edit, so renaming a post renames its
        // group.
        actIdGroup.setName(sysPost.getPostName());
        actIdGroupRepository.saveAndFlush(actIdGroup);
    }

    @Override
    public Page<SysPost> initPostList(String search, Pageable page) {
        // A null or empty term becomes null, and any other term is wrapped for a like match, e.g.
        // "dev" becomes "%dev%".
        search = StringUtils.isEmpty(search) ? null : "%" + search + "%";
        return postRepository.initPostList(search, page);
    }

    @Override
    public List<SysPost> getPostAll() {
        return postRepository.findAll();
    }

    @Override
    public List<Map<String, Object>> findUserByPost(String postId) {
        return postRepository.findUserByPost(postId);
    }

    @Override
    @Transactional
    public Integer delPosts(List<Long> postIds) {
        // Only the ids that findNotConPostIds returns are deleted, and the others are left
        // untouched; the return value counts only the deleted ones, e.g. 2 of 5 requested.
        List<Long> delPostIds = postRepository.findNotConPostIds(postIds);
        if (delPostIds.size() != 0) {
            postRepository.deleteAllById(delPostIds);
            // The ids are converted to strings to match the group keys written by edit.
            List<String> delsPostIds = delPostIds.stream()
                    .map(a -> a.toString())
                    .collect(Collectors.toList());
            actIdGroupRepository.deleteAllById(delsPostIds);
        }
        return delPostIds.size();
    }

    @Override
    public List<SysPost> findByIds(List<Long> postIds) {
        return postRepository.findAllById(postIds);
    }

    public PostServiceImpl(final PostRepository postRepository, final ActIdGroupRepository actIdGroupRepository,
            final PostMapper postMapper) {
        this.postRepository = postRepository;
        this.actIdGroupRepository = actIdGroupRepository;
        this.postMapper = postMapper;
    }
}
