/*
 * Stores remote connection history rows in sys_remote_connection, keyed by String id. It offers a
 * filtered page query, bulk delete by ids, and lists by ids or by protocol, newest first.
 */
package com.dorvonia.modules.system.repository;

import com.dorvonia.modules.system.domain.RemoteConnection;

import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;

/**
 * 远程连接历史
 * @description RemoteConnection Repository
 */
public interface RemoteConnectionRepository extends JpaRepository<RemoteConnection,String>, JpaSpecificationExecutor<RemoteConnection> {

    /**
     * Each null argument switches its filter off. name goes to LIKE as given, and both time bounds
     * are inclusive.
     */
    @Query(nativeQuery = true,value = "select * from sys_remote_connection " +
            "where 1=1 " +
            "and if(?1 is null,1=1,name like ?1) " +
            "and if(?2 is null,1=1,protocol = ?2) " +
            "and if(?3 is null,1=1,create_time >= ?3) " +
            "and if(?4 is null,1=1,create_time <= ?4) ")
    Page<RemoteConnection> initRemoteConnection(String name,Integer protocol, String createTimeStart, String createTimeEnd, Pageable pageable);

    /**
     * A JPQL bulk delete removes rows directly without loading entities, so it needs a
     * transaction.
     */
    @Modifying
    @Query("delete from RemoteConnection where id in ?1")
    void deleteByIds(List<String> ids);

    /**
     * Ids with no row are simply absent from the result.
     */
    @Query(nativeQuery = true,value = "select * from sys_remote_connection where id in ?1 order by create_time desc")
    List<RemoteConnection> findAllByIds(List<String> ids);

    @Query(nativeQuery = true,value = "select * from sys_remote_connection where protocol = ?1 order by create_time desc")
    List<RemoteConnection> findAllByProtocol(Integer protocol);
}
