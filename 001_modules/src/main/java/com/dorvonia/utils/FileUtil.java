/*
 * Helpers for uploaded files: a size limit in megabytes, extension lookup, saving under a random
 * name, and deletion, with failures raised as BaseException.
 */
package com.dorvonia.utils;

import com.dorvonia.exception.BaseException;

import cn.hutool.core.io.file.FileNameUtil;

import java.io.File;
import java.io.IOException;

import org.springframework.web.multipart.MultipartFile;

/**
 * 上传文件的处理（头像等）
 */
public class FileUtil {

    /**
     * 文件大小校验，maxSize 单位 MB，size 单位字节
     */
    public static void checkSize(long maxSize, long size) {
        // The limit is inclusive: maxSize 5 allows up to 5 × 1024 × 1024 = 5242880 bytes.
        if (size > maxSize * 1024 * 1024) {
            throw new BaseException("文件超出规定大小：" + maxSize + "MB");
        }
    }

    /**
     * 扩展名（不含点）
     */
    public static String getExtensionName(String filename) {
        return FileNameUtil.extName(filename);
    }

    /**
     * 存入目录 dir，文件名为新的 NanoId 加原扩展名，返回存好的文件
     */
    public static File upload(MultipartFile file, String dir) {
        String ext = getExtensionName(file.getOriginalFilename());
        // The random name keeps two uploads with the same original name apart; a file without an
        // extension is stored with no trailing dot.
        String name = NanoIdUtils.randomNanoId() + (StringUtils.isEmpty(ext) ? "" : "." + ext);
        File dest = new File(dir, name).getAbsoluteFile();
        try {
            // Creates the target folder first so transferTo can write into it.
            cn.hutool.core.io.FileUtil.mkParentDirs(dest);
            file.transferTo(dest);
        } catch (IOException e) {
            throw new BaseException("文件上传失败：" + e.getMessage());
        }
        return dest;
    }

    /**
     * 删除文件或目录
     */
    public static void del(String path) {
        cn.hutool.core.io.FileUtil.del(path);
    }
}
