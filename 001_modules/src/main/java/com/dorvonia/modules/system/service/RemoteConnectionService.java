package com.dorvonia.modules.system.service;

import com.dorvonia.modules.system.domain.RemoteConnection;
import com.dorvonia.utils.ApiResponse;

import java.util.List;

import org.springframework.data.domain.Pageable;

/**
 * Remote connection operations. Connection ids are Strings, unlike the Long ids of posts, roles
 * and users.
 */
public interface RemoteConnectionService {

    /**
     * 分页查询远程连接列表
     * @param keyword
     * @param data
     * @param host
     * @param database
     * @param page
     * @return
     */
    Object initRemoteConnection(String keyword, Integer data, String host, String database, Pageable page);

    /**
     * 新建连接
     * @param resources
     * @return
     */
    RemoteConnection edit(RemoteConnection resources);

    /**
     * 查询远程连接信息
     * @param id
     * @return
     */
    RemoteConnection findDetailsById(String id);

    /**
     * 删除连接信息
     * @param ids
     */
    void delByIds(List<String> ids);

    List<RemoteConnection> findAllByIds(List<String> ids);

    /**
     * Takes raw connection parameters rather than a stored id, so a connection can be checked
     * before it is saved through edit.
     */
    ApiResponse<Object> isConnect(Integer mode, String host, Integer port, String username, String password, String database);

    /**
     * 根据连接方式查询连接信息
     * @param mode
     * @return
     */
    List<RemoteConnection> findDetailsByProtocol(Integer mode);
}
