package com.dorvonia.modules.system.dto;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * 档案类目；也由 fastjson 从查询行（id, pid, categoryId, categoryName, name, code, classSeq, remark,
 * createTime, sonNum）转换，组装成类目树
 */
@Getter
@Setter
public class ArchivesClassDTO {

    private String id;

    /**
     * 上级类目id
     */
    private String pid;

    /**
     * 门类id
     */
    private String categoryId;

    /**
     * 门类名称
     */
    private String categoryName;

    /**
     * 类目名称
     */
    private String name;

    /**
     * 类目代码
     */
    private String code;

    /**
     * 排序
     */
    private Integer classSeq;

    /**
     * 备注
     */
    private String remark;

    private java.sql.Timestamp createTime;

    /**
     * 下级类目数
     */
    private Integer sonNum;

    /**
     * 下级类目
     */
    private List<ArchivesClassDTO> childArchivesClass;
}
