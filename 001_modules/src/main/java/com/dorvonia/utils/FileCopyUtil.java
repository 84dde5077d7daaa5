/*
 * Copies a file to a destination path, creating missing parent folders first and overwriting an
 * existing target.
 */
package com.dorvonia.utils;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

/**
 * 文件复制
 */
public class FileCopyUtil {

    /**
     * 复制文件，目标目录不存在时先创建，目标已存在则覆盖
     */
    public static void copyFile(String src, String dest) throws IOException {
        Path target = Paths.get(dest);
        // A bare file name has no parent, so nothing is created and the copy lands in the working
        // directory.
        if (target.getParent() != null) {
            Files.createDirectories(target.getParent());
        }
        Files.copy(Paths.get(src), target, StandardCopyOption.REPLACE_EXISTING);
    }
}
