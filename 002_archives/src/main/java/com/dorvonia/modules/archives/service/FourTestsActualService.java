package com.dorvonia.modules.archives.service;

import java.io.File;
import java.util.List;

/**
 * 四性检测具体检测项目
 */
public interface FourTestsActualService {

    /**
     * 档案著录封面信息完整性GD_1_1
     */
    boolean GD_1_1(File file, String filePath);
    /**
     * 档案卷内目录、备考表齐全性GD_1_2
     */
    boolean GD_1_2();
    /**
     * 档案卷内目录完整性杠GD_1_3
     */
    boolean GD_1_3();
    /**
     * 档案卷内目录编号/档号完整性GD_1_4
     */
    boolean GD_1_4();
    /**
     * 档案卷内目录格式准确性GD_1_5
     */
    boolean GD_1_5();
    /**
     * 档案卷内目录排列与中间目录页级目录的一致性GD_1_6
     */
    boolean GD_1_6();
    /**
     * 档案签章完整性GD_1_7
     */
    boolean GD_1_7();
    /**
     * 档案页码完整性GD_1_8
     */
    boolean GD_1_8();
    /**
     * 档案-数字化档案内容匹配性GD_1_10
     */
    boolean GD_1_10();
    /**
     * 档案信息著录对应页码的准确性GD_1_11
     */
    boolean GD_1_11();
    /**
     * 纸质档案双套归档完整性GD_1_12
     */
    boolean GD_1_12();
    /**
     * 纸质档案双套归档一致性GD_1_13
     */
    boolean GD_1_13();
    /**
     * 数字化加工主（从）文件著录完整性GD_1_14
     */
    boolean GD_1_14();
    /**
     * 数字化加工主（从）文件完整性GD_2_1
     */
    boolean GD_2_1(Integer fondsId, List<String> collectCode);
    /**
     * 数字化加工主（从）文件完整性GD_2_2
     */
    boolean GD_2_2(Integer fondsId, List<String> collectCode);
    /**
     * 数字化加工主（从）文件唯一性GD_2_3
     */
    boolean GD_2_3();
    /**
     * 数字化主件、带水印阅览件、不带水印阅览件准确性GD_2_4
     */
    boolean GD_2_4();
    /**
     * 全文文件OCR识别准确性GD_2_5
     */
    boolean GD_2_5();
    /**
     * 数字化加工主件副件格式正确性GD_2_6
     */
    boolean GD_2_6();
    /**
     * 数字化主件（关键字段）识别准确性GD_2_9
     */
    boolean GD_2_9();
    /**
     * 光盘文件夹和文件组成结构正确性GD_2_11
     */
    boolean GD_2_11();
    /**
     * 档案管理数据元素完整性GD_3_1
     */
    boolean GD_3_1();
    /**
     * 档案管理数据元素准确性GD_3_2
     */
    boolean GD_3_2();
    /**
     * 册内目录级管理数据元素完整性GD_3_3
     */
    boolean GD_3_3();
    /**
     * 档案号唯一性GD_3_6
     */
    boolean GD_3_6();
    /**
     * 业务流程标记关键词规范性GD_3_8
     */
    boolean GD_3_8();
}
