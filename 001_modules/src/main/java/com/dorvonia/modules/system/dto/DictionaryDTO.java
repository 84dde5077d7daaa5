/*
 * Holds one global dictionary entry with its name, code, parent id, order and remarks, and nests
 * child entries of the same type to form a tree. It defines no equals or hashCode, so two
 * instances are equal only when they are the same object. This also affects DocumentDictionaryDTO
 * equality, where this type is embedded.
 */
package com.dorvonia.modules.system.dto;

import java.util.List;

/**
 * 全局字典实体类
 */
public class DictionaryDTO {

    /**
     * id
     */
    private String id;

    /**
     * 数据字典名称
     */
    private String dictionaryName;

    /**
     * 数据字典代码
     */
    private String dictionaryCode;

    /**
     * 数据字典上级ID
     */
    private String dictionaryParents;

    /**
     * 排序
     */
    private Integer dictionaryOrder;

    /**
     * 描述
     */
    private String dictionaryRemarks;

    /**
     * 子字典
     */
    List<DictionaryDTO> childDictionarys;


    public String getId() {
        return id;
    }

    public String getDictionaryName() {
        return dictionaryName;
    }

    public String getDictionaryCode() {
        return dictionaryCode;
    }

    public String getDictionaryParents() {
        return dictionaryParents;
    }

    public Integer getDictionaryOrder() {
        return dictionaryOrder;
    }

    public String getDictionaryRemarks() {
        return dictionaryRemarks;
    }

    /**
     * Returns the stored list itself. The field has package access, so classes in this package can
     * also read or replace it without this getter.
     */
    public List<DictionaryDTO> getChildDictionarys() {
        return childDictionarys;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setDictionaryName(String dictionaryName) {
        this.dictionaryName = dictionaryName;
    }

    public void setDictionaryCode(String dictionaryCode) {
        this.dictionaryCode = dictionaryCode;
    }

    public void setDictionaryParents(String dictionaryParents) {
        this.dictionaryParents = dictionaryParents;
    }

    public void setDictionaryOrder(Integer dictionaryOrder) {
        this.dictionaryOrder = dictionaryOrder;
    }

    public void setDictionaryRemarks(String dictionaryRemarks) {
        this.dictionaryRemarks = dictionaryRemarks;
    }

    /**
     * Keeps the caller's list reference rather than copying it.
     */
    public void setChildDictionarys(List<DictionaryDTO> childDictionarys) {
        this.childDictionarys = childDictionarys;
    }
}
