/*
 * Describes one department with its fonds id, parent id, code, names, status, remarks and sort
 * order, and can nest child departments to form a tree. The parent link is held twice, as
 * deptsParentsId on the child and as membership in the parent's childDepts, and this class does
 * not keep the two in step. Setters return void.
 */
package com.dorvonia.modules.system.dto;

import java.util.List;

public class DeptsDTO {

    /**
     * 部门主键
     */
    private Integer id;

    /**
     * 全宗主键
     */
    private Integer fondsId;

    /**
     * 上级部门主键
     */
    private Integer deptsParentsId;

    /**
     * 部门编码
     */
    private String deptsCode;

    /**
     * 部门名称
     */
    private String deptsName;

    /**
     * 部门简称
     */
    private String deptsAbbr;

    /**
     * 部门状态（0不启用，1启用）
     */
    private Integer deptsStatus;

    /**
     * 部门描述
     */
    private String deptsRemarks;

    /**
     * 排序
     */
    private Integer deptsOrders;

    /**
     * 子部门（如果存在）
     */
    private List<DeptsDTO> childDepts;

    public Integer getId() {
        return id;
    }

    public Integer getFondsId() {
        return fondsId;
    }

    public Integer getDeptsParentsId() {
        return deptsParentsId;
    }

    public String getDeptsCode() {
        return deptsCode;
    }

    public String getDeptsName() {
        return deptsName;
    }

    public String getDeptsAbbr() {
        return deptsAbbr;
    }

    public Integer getDeptsStatus() {
        return deptsStatus;
    }

    public String getDeptsRemarks() {
        return deptsRemarks;
    }

    public Integer getDeptsOrders() {
        return deptsOrders;
    }

    /**
     * Returns the stored child list itself, which is null when no children were set, so callers
     * walking the tree must test for null.
     */
    public List<DeptsDTO> getChildDepts() {
        return childDepts;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setFondsId(Integer fondsId) {
        this.fondsId = fondsId;
    }

    public void setDeptsParentsId(Integer deptsParentsId) {
        this.deptsParentsId = deptsParentsId;
    }

    public void setDeptsCode(String deptsCode) {
        this.deptsCode = deptsCode;
    }

    public void setDeptsName(String deptsName) {
        this.deptsName = deptsName;
    }

    public void setDeptsAbbr(String deptsAbbr) {
        this.deptsAbbr = deptsAbbr;
    }

    /**
     * Accepts any Integer, including null; the 0/1 meaning in the field comment is not checked
     * here.
     */
    public void setDeptsStatus(Integer deptsStatus) {
        this.deptsStatus = deptsStatus;
    }

    public void setDeptsRemarks(String deptsRemarks) {
        this.deptsRemarks = deptsRemarks;
    }

    /**
     * Sort key only; nothing in this class orders childDepts by it, so any ordering is left to the
     * code that fills the list.
     */
    public void setDeptsOrders(Integer deptsOrders) {
        this.deptsOrders = deptsOrders;
    }

    public void setChildDepts(List<DeptsDTO> childDepts) {
        this.childDepts = childDepts;
    }
}
