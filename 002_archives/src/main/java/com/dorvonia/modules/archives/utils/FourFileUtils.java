package com.dorvonia.modules.archives.utils;

import cn.hutool.crypto.digest.DigestUtil;

import java.io.File;

/**
 * 四性检测用的文件工具
 */
public class FourFileUtils {

    /**
     * 文件数字摘要：文件内容的 SHA-256（64 位小写十六进制），存入 digital_summary，真实性检测 GD_1_1 重新计算比对
     */
    public static String getDigitalSummary(File file) {
        return DigestUtil.sha256Hex(file);
    }
}
