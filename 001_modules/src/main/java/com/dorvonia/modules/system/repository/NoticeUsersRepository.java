/*
 * Tracks each user's copy of a notice in sys_notice_users: reading sets is_read to 1, and deleting
 * stamps is_delete_time instead of removing the row.
 */
package com.dorvonia.modules.system.repository;

import com.dorvonia.modules.system.domain.NoticeUsers;

import java.sql.Timestamp;
import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;

/**
 * 系统通知用户关联

 */
public interface NoticeUsersRepository extends JpaRepository<NoticeUsers,String>, JpaSpecificationExecutor<NoticeUsers> {


    /**
     * 根据用户Id
     * @param
     * @return
     */
    @Query(value = "SELECT * FROM sys_notice_users WHERE user_id=?1 AND  create_time>?2 AND create_time<?3 ",nativeQuery = true)
    List<NoticeUsers> findByUserId(Long userId, Timestamp start, Timestamp end);


    /**
     * Unlike the Timestamp overload, no time window applies, and read or deleted links are
     * returned too.
     */
    List<NoticeUsers> findByUserId(Long userId);

    /**
     * Touches only the link of this user and notice; a link that is already read is rewritten
     * unchanged.
     */
    @Modifying
    @Query(nativeQuery = true, value = "update sys_notice_users set is_read = 1 where user_id = ?1 and notice_id = ?2")
    void readNotice(Long userId, String noticeId);

    /**
     * The is_read = 0 guard limits the write to rows that actually change.
     */
    @Modifying
    @Query(nativeQuery = true, value = "update sys_notice_users set is_read = 1 where is_read = 0 and user_id = ?1")
    void readedSystemAll(Long userId);

    /**
     * Like the overload above, but only for notices whose sys_notice.notice_type equals
     * noticeType.
     */
    @Modifying
    @Query(nativeQuery = true, value = "update sys_notice_users set is_read = 1 where is_read = 0 and user_id = ?1 and notice_id in (select sn.id from sys_notice sn where sn.notice_type = ?2)")
    void readedSystemAll(Long userId, Integer noticeType);

    /**
     * The is_delete_time guard keeps the first deletion time if this is called twice.
     */
    @Modifying
    @Query(nativeQuery = true, value = "update sys_notice_users set is_delete_time = now() where is_delete_time is null and user_id = ?1 and notice_id = ?2")
    void deleteMySystemNotice(Long userId, String noticeId);

    /**
     * Soft-deletes only read links, so unread notices stay listed.
     */
    @Modifying
    @Query(nativeQuery = true, value = "update sys_notice_users set is_delete_time = now() where is_delete_time is null and is_read = 1 and user_id = ?1 ")
    void deleteAllReaded(Long userId);
}
