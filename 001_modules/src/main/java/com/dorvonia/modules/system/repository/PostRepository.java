/*
 * Reads posts from sys_post, keyed by Long. It offers a paged name search, an id filter for posts
 * no user holds, and the users of one post, with their fonds, post and department names resolved
 * by subqueries.
 */
package com.dorvonia.modules.system.repository;

import com.dorvonia.modules.system.domain.SysPost;

import java.util.List;
import java.util.Map;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;

/**
 * 岗位

 */
public interface PostRepository extends JpaRepository<SysPost,Long>, JpaSpecificationExecutor<SysPost> {

    /**
     * A null postName turns the filter off; otherwise it goes to LIKE as given, e.g. "%manager%".
     * Results come in post_order ascending. Because the query selects every column, rows map
     * straight to SysPost entities.
     */
    @Query(nativeQuery = true,value = "select * from sys_post where if(?1 is null,1=1,post_name like ?1) order by post_order asc ")
    Page<SysPost> initPostList(String postName,Pageable pageable);


    /**
     * Ids among the given postIds of posts that no row in sys_users_post references, meaning posts
     * without any assigned user.
     */
    @Query(nativeQuery = true,value = "select t.post_id from sys_post t where t.post_id in (?1) and t.post_id not in (select up.post_id from sys_users_post up group by up.post_id)")
    List<Long> findNotConPostIds(List<Long> postIds);

    /**
     * 根据岗位Id
     * @param postId
     * @return
     */
    @Query(nativeQuery = true,value = "select u.user_id as userId," +
            "u.username," +
            "u.nick_name as nickName," +
            "(select f.fonds_name from sys_fonds f where f.fonds_id = u.fonds_id) as fondsName," +
            "(select p.post_name from sys_post p where p.post_id = up.post_id) as postName," +
            "(select d.depts_name from sys_depts d where d.depts_id = u.dept_id ) as deptsName " +
            "from sys_user u " +
            "inner join sys_users_post up on u.user_id = up.user_id " +
            "where up.post_id = ?1 ")
    List<Map<String,Object>> findUserByPost(String postId);
}
