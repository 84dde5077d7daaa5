/*
 * Exercises the remote connection endpoints against an FTP and an SFTP server that RemoteServers
 * runs inside the test for the whole class. The servers start once before any test, with two files
 * written into their shared root, and are closed after all tests. For each protocol the test
 * checks a live connection, saves a connection record, then lists the remote root through the
 * saved id. It ends by checking the error messages for a wrong password and for an SFTP host name
 * that the known hosts do not cover.
 */
package com.dorvonia.modules.system;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.dorvonia.ApiTest;
import com.dorvonia.RemoteServers;

import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * S22 远程挂接设置：对内嵌的 FTP / SFTP 服务器测试连接、浏览文件
 */
class RemoteConnectionTest extends ApiTest {

    static RemoteServers servers;

    @BeforeAll
    static void start() throws Exception {
        servers = new RemoteServers();
        Files.writeString(servers.root.resolve("notes.txt"), "remote");
        // The two files have different extensions so the listing can tell the protocols apart:
        // both must show batch.zip, and only FTP shows notes.txt.
        Files.write(servers.root.resolve("batch.zip"), new byte[]{'P', 'K', 5, 6});
    }

    @AfterAll
    static void stop() throws Exception {
        servers.close();
    }

    private JSONObject isConnect(int protocol, int port, String password) throws Exception {
        return isConnect(protocol, "127.0.0.1", port, password);
    }

    /**
     * The query is built by plain concatenation, so each value passed must be safe in a URL as it
     * stands; the account is always RemoteServers.USER.
     */
    private JSONObject isConnect(int protocol, String address, int port, String password) throws Exception {
        return get("/api/remoteConnection/isConnect?protocol=" + protocol + "&cAddress=" + address + "&cPort=" + port
                + "&account=" + RemoteServers.USER + "&cPassword=" + password);
    }

    @Test
    void S22_remoteConnections() throws Exception {
        // Each pair is a protocol code and its server port: 2 with the FTP port, 3 with the SFTP
        // port.
        int[][] protocolPorts = {{2, servers.ftpPort}, {3, servers.sftpPort}};
        for (int[] pp : protocolPorts) {
            assertEquals(true, isConnect(pp[0], pp[1], RemoteServers.PASSWORD).get("data"), "protocol " + pp[0]);

            Map<String, Object> body = new HashMap<>();
            body.put("name", "S22-" + pp[0]);
            body.put("protocol", pp[0]);
            body.put("caddress", "127.0.0.1");
            body.put("cport", pp[1]);
            body.put("account", RemoteServers.USER);
            body.put("cpassword", RemoteServers.PASSWORD);
            body.put("rootDirectory", "/");
            // Only the id from data.id is kept, because the listing call below finds the saved
            // connection by that id alone.
            String id = post("/api/remoteConnection/editRemoteConnection", body).getJSONObject("data").getString("id");

            List<Object> files = get("/api/remoteConnection/getFileByRemoteConnection?id=" + id).getJSONArray("data");
            assertTrue(files.contains("batch.zip"), "protocol " + pp[0] + ": " + files);
            // FTP 列出全部文件，SFTP 只列 zip
            assertEquals(pp[0] == 2, files.contains("notes.txt"), "protocol " + pp[0] + ": " + files);
        }
        // The error messages differ by protocol, so each is checked with the right password
        // swapped for "wrong".
        assertEquals("ftp连接失败，请检查账号或密码", isConnect(2, servers.ftpPort, "wrong").getString("msg"));
        assertEquals("sftp连接失败，请检查连接", isConnect(3, servers.sftpPort, "wrong").getString("msg"));
        // known_hosts 只记了 [127.0.0.1]:端口，按 localhost 连接时主机公钥未知
        assertEquals("sftp连接失败，请检查连接", isConnect(3, "localhost", servers.sftpPort, RemoteServers.PASSWORD).getString("msg"));
    }
}
