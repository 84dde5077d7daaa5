/*
 * Exposes REST endpoints under /api/remoteConnection that hand listing, editing, lookup, deletion
 * and connection tests of remote connection settings to RemoteConnectionService and wrap the
 * results in ApiResponse. The download endpoint turns the selected records into an Excel workbook
 * and writes it straight to the servlet response. getFileByRemoteConnection loads a stored
 * connection by id and, by its protocol code, lists names under rootDirectory plus a
 * caller-supplied subpath: 1 reads the server's own file system, 2 uses an FTP client, and 3 uses
 * an SFTP session built with the configured known-hosts file. The subpath is rejected before any
 * lookup if it holds a parent-directory segment.
 */
package com.dorvonia.modules.system.controller;

import com.dorvonia.annotaion.rest.AnonymousGetMapping;
import com.dorvonia.modules.security.common.ExcelUtil;
import com.dorvonia.modules.system.domain.RemoteConnection;
import com.dorvonia.modules.system.service.RemoteConnectionService;
import com.dorvonia.utils.ApiResponse;
import com.dorvonia.utils.StringUtils;
import com.dorvonia.utils.enums.ResponseStatus;
import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Session;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.domain.Pageable;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

/**
 * 远程挂接设置
 */
@RestController
@Api(tags = "系统：远程挂接设置")
@RequestMapping("/api/remoteConnection")
public class RemoteConnectionController {

    private final RemoteConnectionService remoteConnectionService;

    /**
     * Path given to JSch as its known-hosts source; because strict host key checking is on, an
     * SFTP host whose key is not listed there fails to connect, and the listing then returns the
     * sftp error.
     */
    @Value("${sftp.known-hosts}")
    private String knownHosts;

    public RemoteConnectionController(RemoteConnectionService remoteConnectionService) {
        this.remoteConnectionService = remoteConnectionService;
    }

    @ApiOperation("远程挂接列表")
    @GetMapping("initRemoteConnection")
    public ApiResponse<Object> initRemoteConnection(String search, Integer protocol, String startTime, String endTime, Pageable pageable) {
        return ApiResponse.success(remoteConnectionService.initRemoteConnection(search, protocol, startTime, endTime, pageable));
    }

    @ApiOperation("编辑远程挂接设置")
    @PostMapping("editRemoteConnection")
    public ApiResponse<Object> editRemoteConnection(@RequestBody RemoteConnection remoteConnection) {
        return ApiResponse.success(remoteConnectionService.edit(remoteConnection));
    }

    @ApiOperation("根据id查看详情")
    @GetMapping("findDetailsById")
    public ApiResponse<Object> findDetailsById(String id) {
        return ApiResponse.success(remoteConnectionService.findDetailsById(id));
    }

    @ApiOperation("根据类别获取全部信息")
    @GetMapping("findDetailsByProtocol")
    public ApiResponse<Object> findDetailsByProtocol(Integer protocol) {
        return ApiResponse.success(remoteConnectionService.findDetailsByProtocol(protocol));
    }

    @ApiOperation("删除远程挂接")
    @PostMapping("/delMetadataInfos")
    public ApiResponse<Object> delByIds(@Validated @RequestBody List<String> ids) {
        // A null or empty id list returns error 500 without calling the service; otherwise the
        // reply carries a fixed SUCCESS status, not anything delByIds returns.
        if(ids != null && ids.size() > 0) {
            remoteConnectionService.delByIds(ids);
        }else{
            return ApiResponse.error(500, "id异常");
        }
        return ApiResponse.success(ResponseStatus.SUCCESS);
    }

    @ApiOperation("测试远程连接地址")
    @GetMapping("isConnect")
    public ApiResponse<Object> isConnect(Integer protocol, String cAddress, Integer cPort, String account, String cPassword, String rootDirectory) {
        // The service builds the whole ApiResponse itself, so this endpoint does not wrap it
        // again.
        return remoteConnectionService.isConnect(protocol, cAddress, cPort, account, cPassword, rootDirectory);
    }

    @ApiOperation("导出远程挂接信息")
    @AnonymousGetMapping("/download")
    @ResponseBody
    public void download(HttpServletResponse response, @RequestParam("ids") List<String> ids) {
        //设置编码格式
        response.setContentType("text/html;charset=UTF-8");
        response.setCharacterEncoding("UTF-8");
        //查询数据
        List<RemoteConnection> remoteConnectionAll = remoteConnectionService.findAllByIds(ids);
        //获取表格
        XSSFWorkbook wb = ExcelUtil.createRemoteConnectionExcel("远程挂接", remoteConnectionAll);
        try {
            //解析响应体
            ExcelUtil.setResponseHeader(response,"远程挂接" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            OutputStream os = response.getOutputStream();
            wb.write(os);
            os.flush();
            os.close();
        } catch (Exception e) {
            //关闭浏览器后抛出异常java.io.IOException，可忽略
            e.printStackTrace();
        }
    }

    @ApiOperation("根据挂接地址获取文件")
    @GetMapping("getFileByRemoteConnection")
    public ApiResponse<Object> getFileByRemoteConnection(String id, String sonPath) {
        // A missing subpath becomes empty so the root itself is listed. The subpath is appended to
        // rootDirectory with no separator added, so root "/data" with subpath "/in" gives
        // "/data/in".
        sonPath = StringUtils.isEmpty(sonPath) ? "" : sonPath;
        // The path check runs before the database lookup, so a rejected path never touches the
        // stored connection.
        if (leavesRootDirectory(sonPath)) {
            return ApiResponse.error(500, "路径异常");
        }
        RemoteConnection remoteConnection = remoteConnectionService.findDetailsById(id);
        if (remoteConnection == null) {
            // An unknown id is not treated as an error: the reply is success with null data.
            return ApiResponse.success(null);
        }
        if (remoteConnection.getProtocol() == 1) {
            // Names of every entry, directories included, are returned. A path that is missing or
            // is not a directory falls through to the final success(null).
            File dir = new File(remoteConnection.getRootDirectory() + sonPath);
            if (dir.exists() && dir.isDirectory()) {
                //判断用户选择的是不是文件夹
                if (!dir.exists() || !dir.isDirectory()) {
                } else {
                    //获取文件夹下的所有文件
                    File[] files = dir.listFiles();
                    List fileNames = new ArrayList();
                    for (File file: files) {
                        fileNames.add(file.getName());
                    }
                    return ApiResponse.success(fileNames);
                }
            }
        } else if (remoteConnection.getProtocol() == 2) {
            // 2 ftp
            FTPClient ftpClient = new FTPClient();
            try {
                // Connect failures are reported apart from login failures, so the message points
                // at the address and port.
                ftpClient.connect(remoteConnection.getCAddress(), remoteConnection.getCPort());
            } catch (IOException e) {
                return ApiResponse.error(500, "ftp连接失败，请检查地址和端口号");
            }
            try {
                boolean isLogin = ftpClient.login(remoteConnection.getAccount(), remoteConnection.getCPassword());
                if (!isLogin) {
                    ftpClient.disconnect();
                    return ApiResponse.error(500, "ftp连接失败，请检查账号或密码");
                }
                // GBK is set before the directory change and the listing, so both the path sent
                // and the names read back use that charset.
                ftpClient.setControlEncoding("GBK");
                //进入到文件夹
                if (!ftpClient.changeWorkingDirectory(remoteConnection.getRootDirectory() + sonPath)) {
                    ftpClient.disconnect();
                    return ApiResponse.error(500, "路径异常");
                }
                //获取文件夹下的所有文件
                FTPFile[] files = ftpClient.listFiles();
                List fileNames = new ArrayList();
                for (FTPFile file: files) {
                    // Only regular files are returned; subdirectories and links are left out.
                    if (file.isFile()) {
                        fileNames.add(file.getName());
                    }
                }
                ftpClient.disconnect();
                return ApiResponse.success(fileNames);
            } catch (IOException e) {
                // Any IO failure after connecting still tries to disconnect, and a failure while
                // disconnecting is only printed.
                try {
                    ftpClient.disconnect();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
                return ApiResponse.error(500, "ftp连接失败，请检查账号或密码");
            }
        } else if (remoteConnection.getProtocol() == 3) {
            // 3 sftp
            JSch jsch = new JSch();
            Session session = null;
            Channel channel = null;
            ChannelSftp sftpChannel = null;
            List fileNames = new ArrayList();
            try {
                // Loaded before the session connects, because StrictHostKeyChecking=yes makes the
                // handshake reject any host key not found in this file.
                jsch.setKnownHosts(knownHosts);
                // 通过用户名,主机地址,端口号获取session会话
                session = jsch.getSession(remoteConnection.getAccount(), remoteConnection.getCAddress(), remoteConnection.getCPort());
                // 远程主机的公钥须在 known_hosts 中
                session.setConfig("StrictHostKeyChecking","yes");
                session.setPassword(remoteConnection.getCPassword());
                session.connect();
                if (!session.isConnected()) {
                    if (session != null) {
                        session.disconnect();
                    }
                    return ApiResponse.error(500, "sftp连接失败，请检查连接");
                }
                // 开启连接
                channel = session.openChannel("sftp");
                channel.connect();
                // 处理channel通道
                sftpChannel = (ChannelSftp) channel;
                Class classInfo = ChannelSftp.class;
                // Through reflection, this overwrites the private server_version that connect
                // negotiated and sets it to 2. JSch's setFilenameEncoding reads this field and
                // refuses a charset other than UTF-8 for versions 3 to 5, and the next line asks
                // for GBK.
                Field field = classInfo.getDeclaredField("server_version");
                field.setAccessible(true);
                field.set(sftpChannel, 2);
                sftpChannel.setFilenameEncoding("GBK");
                //进入到文件夹 获取文件夹下的所有文件
                Vector<ChannelSftp.LsEntry> list = sftpChannel.ls(remoteConnection.getRootDirectory() + sonPath);
                for (ChannelSftp.LsEntry entry:list){
                    // The suffix runs from the last dot, so "a.tar.zip" gives ".zip" and is kept.
                    // "a.ZIP" and names with no dot are skipped, since the comparison is
                    // case-sensitive.
                    String houzhui = entry.getFilename().lastIndexOf(".") == -1 ? "" : entry.getFilename().substring(entry.getFilename().lastIndexOf("."), entry.getFilename().length());
                    if (".zip".equals(houzhui) && !entry.getFilename().equals(".") && !entry.getFilename().equals("..")) {
                        fileNames.add(entry.getFilename());
                    }
                }
                // Channel and session are closed innermost first on both the success path and the
                // exception path.
                if (sftpChannel != null) {
                    sftpChannel.exit();
                }
                if (channel != null) {
                    channel.disconnect();
                }
                if (session != null) {
                    session.disconnect();
                }
                return ApiResponse.success(fileNames);
            } catch (Exception e) {
                e.printStackTrace();
                if (sftpChannel != null) {
                    sftpChannel.exit();
                }
                if (channel != null) {
                    channel.disconnect();
                }
                if (session != null) {
                    session.disconnect();
                }
                return ApiResponse.error(500, "sftp连接失败，请检查连接");
            }
        }
        // Reached for protocol codes other than 1 to 3 and for a local path that is not an
        // existing directory.
        return ApiResponse.success(null);
    }

    /**
     * Splits on both / and \ and returns true when any segment, after trimming spaces, is exactly
     * "..". So "a/../b" and "a\ .. \b" are rejected, while "a/..b" and "" pass.
     */
    private static boolean leavesRootDirectory(String sonPath) {
        for (String part : sonPath.split("[/\\\\]")) {
            if ("..".equals(part.trim())) {
                return true;
            }
        }
        return false;
    }
}
