/*
 * Stores remote connection records through the repository and checks whether a given connection
 * works. isConnect branches on protocol: 1 checks that rootDirectory is an existing local
 * directory, 2 connects and logs in with Apache Commons Net FTPClient, and 3 opens a JSch SSH
 * session with strict host key checking. Any other value returns an error. The FTP and SFTP checks
 * open their own connection and close it before returning, and each branch returns success(true)
 * or a 500 error with a message.
 */
package com.dorvonia.modules.system.service.impl;

import com.dorvonia.modules.system.domain.RemoteConnection;
import com.dorvonia.modules.system.repository.RemoteConnectionRepository;
import com.dorvonia.modules.system.service.RemoteConnectionService;
import com.dorvonia.utils.ApiResponse;
import com.dorvonia.utils.StringUtils;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Session;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.commons.net.ftp.FTPClient;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class RemoteConnectionServiceImpl implements RemoteConnectionService {
    private final RemoteConnectionRepository remoteConnectionRepository;

    /**
     * Known-hosts file given to JSch; because StrictHostKeyChecking is yes, a host missing from
     * this file or presenting a different key fails the SFTP check.
     */
    @Value("${sftp.known-hosts}")
    private String knownHosts;

    @Override
    public Object initRemoteConnection(String search, Integer protocol, String startTime, String endTime, Pageable pageable) {
        // A null or empty term becomes null, and any other term is wrapped for a like match, e.g.
        // "db" becomes "%db%".
        search = StringUtils.isEmpty(search) ? null : "%" + search + "%";
        return remoteConnectionRepository.initRemoteConnection(search, protocol, startTime, endTime, pageable);
    }

    @Override
    @Transactional
    public RemoteConnection edit(RemoteConnection remoteConnection) {
        return remoteConnectionRepository.saveAndFlush(remoteConnection);
    }

    @Override
    public RemoteConnection findDetailsById(String id) {
        // An unknown id returns a new empty RemoteConnection rather than null.
        return remoteConnectionRepository.findById(id).orElseGet(RemoteConnection::new);
    }

    @Override
    @Transactional
    public void delByIds(List<String> ids) {
        remoteConnectionRepository.deleteByIds(ids);
    }

    @Override
    public List<RemoteConnection> findAllByIds(List<String> ids) {
        return remoteConnectionRepository.findAllByIds(ids);
    }

    @Override
    public ApiResponse<Object> isConnect(Integer protocol, String cAddress, Integer cPort, String account, String cPassword, String rootDirectory) {
        // protocol is unboxed for these comparisons, so a null protocol throws
        // NullPointerException rather than reaching the final else.
        if (protocol == 1) {
            File file = new File(rootDirectory);
            if (file.exists() && file.isDirectory()) {
                return ApiResponse.success(true);
            } else {
                return ApiResponse.error(500, "根目录路径不存在");
            }
        } else if (protocol == 2) {
            FTPClient ftpClient = new FTPClient();
            try {
                // Connect and login failures are caught separately so the message points either at
                // the address and port or at the account and password.
                ftpClient.connect(cAddress, cPort);
            } catch (IOException e) {
                return ApiResponse.error(500, "ftp连接失败，请检查地址和端口号");
            }

            try {
                boolean isLogin = ftpClient.login(account, cPassword);
                if (!isLogin) {
                    // login returning false leaves the socket open, so it is disconnected before
                    // the error is returned.
                    ftpClient.disconnect();
                    return ApiResponse.error(500, "ftp连接失败，请检查账号或密码");
                }
            } catch (IOException e) {
                // Any failure during this disconnect is only printed, and the login error is still
                // returned.
                try {
                    ftpClient.disconnect();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
                return ApiResponse.error(500, "ftp连接失败，请检查账号或密码");
            }
            try {
                // A disconnect failure after a successful login is only printed and does not
                // change the success result.
                ftpClient.disconnect();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            return ApiResponse.success(true);

        } else if (protocol == 3) {
            JSch jsch = new JSch();
            Session session = null;
            try {
                // The known hosts must be loaded before the session connects so that the strict
                // check below has keys to compare against.
                jsch.setKnownHosts(knownHosts);
                session = jsch.getSession(account, cAddress, cPort);
                session.setConfig("StrictHostKeyChecking", "yes");
                session.setPassword(cPassword);
                // connect throws on authentication, host key or network failure, which the catch
                // turns into the same error response.
                session.connect();
                if (session.isConnected() == false) {
                    if (session != null) {
                        session.disconnect();
                    }
                    return ApiResponse.error(500, "sftp连接失败，请检查连接");
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (session != null) {
                    session.disconnect();
                }
                return ApiResponse.error(500, "sftp连接失败，请检查连接");
            }
            // A successful check still closes the session so that no SSH connection is left open.
            if (session != null) {
                session.disconnect();
            }
            return ApiResponse.success(true);
        } else {
            return ApiResponse.error(500, "找不到该协议");
        }
    }

    @Override
    public List<RemoteConnection> findDetailsByProtocol(Integer protocol) {
        return remoteConnectionRepository.findAllByProtocol(protocol);
    }

    public RemoteConnectionServiceImpl(RemoteConnectionRepository remoteConnectionRepository) {
        this.remoteConnectionRepository = remoteConnectionRepository;
    }
}
