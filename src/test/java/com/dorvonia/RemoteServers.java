/*
 * Runs an FTP server and an SFTP server on the loopback address, both serving one temp directory
 * under one account. The constructor starts both servers and writes the SFTP host key into the
 * known_hosts file the application reads, and close stops them. The public root, ftpPort and
 * sftpPort fields tell callers where the servers listen and where they store files.
 */
package com.dorvonia;

import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.apache.sshd.common.config.keys.PublicKeyEntry;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;

/**
 * 测试用的 FTP（Apache FtpServer）与 SFTP（Apache MINA SSHD）服务器：回环地址、随机端口，
 * 一个账号，两者的根目录都是同一个临时目录 root
 */
public class RemoteServers implements AutoCloseable {

    public static final String USER = "archives-ftp";
    public static final String PASSWORD = "archives-ftp-pw";
    /** 程序读的 known_hosts（ApiTest 设的 sftp.known-hosts） */
    public static final Path KNOWN_HOSTS = Path.of(System.getProperty("java.io.tmpdir"), "archives-known_hosts");

    public final Path root;
    public final int ftpPort;
    public final int sftpPort;
    private final FtpServer ftp;
    private final SshServer sftp;

    public RemoteServers() throws Exception {
        root = Files.createTempDirectory("remote-");
        // The FTP listener needs a concrete port, so one is taken from a socket that is opened and
        // closed straight away.
        ftpPort = freePort();
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        listener.setPort(ftpPort);
        factory.addListener("default", listener.createListener());
        UserManager users = new PropertiesUserManagerFactory().createUserManager();
        BaseUser user = new BaseUser();
        user.setName(USER);
        user.setPassword(PASSWORD);
        user.setHomeDirectory(root.toString());
        // WritePermission lets the account upload and create files; without it the account could
        // only read.
        user.setAuthorities(Collections.singletonList(new WritePermission()));
        users.save(user);
        factory.setUserManager(users);
        ftp = factory.createServer();
        ftp.start();

        sftp = SshServer.setUpDefaultServer();
        sftp.setHost("127.0.0.1");
        // Port 0 lets the operating system pick a port, and the real one is read back after start.
        sftp.setPort(0);
        // The host key file sits beside root rather than inside it, so neither server exposes it.
        sftp.setKeyPairProvider(new SimpleGeneratorHostKeyProvider(root.getParent().resolve(root.getFileName() + ".hostkey")));
        sftp.setPasswordAuthenticator((name, password, session) -> USER.equals(name) && PASSWORD.equals(password));
        sftp.setSubsystemFactories(List.of(new SftpSubsystemFactory()));
        // Every SFTP session sees root as its filesystem root, matching the FTP home directory.
        sftp.setFileSystemFactory(new VirtualFileSystemFactory(root));
        sftp.start();
        sftpPort = sftp.getPort();
        // Overwrites the file with a single line in the bracketed [host]:port form used for
        // non-default ports, holding the public half of the provider's first key pair.
        Files.writeString(KNOWN_HOSTS, "[127.0.0.1]:" + sftpPort + " "
                + PublicKeyEntry.toString(sftp.getKeyPairProvider().loadKeys(null).iterator().next().getPublic()) + "\n");
    }

    private static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    @Override
    public void close() throws Exception {
        ftp.stop();
        // Passing true stops the SSH server at once instead of waiting for open sessions to close.
        sftp.stop(true);
    }
}
