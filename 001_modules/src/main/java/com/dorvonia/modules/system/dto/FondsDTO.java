/*
 * Carries one fonds record as a mutable bean: its scalar columns plus the departments and
 * categories linked to it. Every accessor reads or writes its field directly, with no validation,
 * defaults or copying, so a new instance holds null in each field until a setter is called. The
 * order of setter calls does not matter, because no field depends on another.
 */
package com.dorvonia.modules.system.dto;

import java.util.List;
import java.util.Set;

public class FondsDTO {
    /**
     * 全宗id
     */
    private Integer id;

    /**
     * 全宗号
     */
    private String fondsNo;
    /**
     * 全宗名称
     */
    private String fondsName;
    /**
     * 全宗名称拼音
     */
    private String fondsNamePy;
    /**
     * 全宗名简称
     */
    private String fondsNameAbbr;
    /**
     * 全宗名简称拼音
     */
    private String fondsNameAbbrPy;
    /**
     * 全宗状态
     */
    private Integer fondsStatus;
    /**
     * 全宗描述
     */
    private String fondsRemarks;
    /**
     * 全宗顺序
     */
    private Integer fondsOrders;
    /**
     * 部门
     */
    private List<DeptsDTO> depts;
    /**
     * 类别
     */
    private Set<CategoryDTO> categorys;

    /**
     * The id is a boxed Integer, so null means not yet assigned, and auto-unboxing it to int while
     * it is null throws NullPointerException.
     */
    public Integer getId() {
        return this.id;
    }

    public String getFondsNo() {
        return this.fondsNo;
    }

    public String getFondsName() {
        return this.fondsName;
    }

    public String getFondsNamePy() {
        return this.fondsNamePy;
    }

    public String getFondsNameAbbr() {
        return this.fondsNameAbbr;
    }

    public String getFondsNameAbbrPy() {
        return this.fondsNameAbbrPy;
    }

    public Integer getFondsStatus() {
        return this.fondsStatus;
    }

    public String getFondsRemarks() {
        return this.fondsRemarks;
    }

    public Integer getFondsOrders() {
        return this.fondsOrders;
    }

    /**
     * Returns the stored list itself, so adding or removing departments through the result changes
     * this DTO. A List keeps insertion order and may hold the same department twice.
     */
    public List<DeptsDTO> getDepts() {
        return this.depts;
    }

    public Set<CategoryDTO> getCategorys() {
        return this.categorys;
    }

    public void setId(final Integer id) {
        this.id = id;
    }

    public void setFondsNo(final String fondsNo) {
        this.fondsNo = fondsNo;
    }

    public void setFondsName(final String fondsName) {
        this.fondsName = fondsName;
    }

    public void setFondsNamePy(final String fondsNamePy) {
        this.fondsNamePy = fondsNamePy;
    }

    public void setFondsNameAbbr(final String fondsNameAbbr) {
        this.fondsNameAbbr = fondsNameAbbr;
    }

    public void setFondsNameAbbrPy(final String fondsNameAbbrPy) {
        this.fondsNameAbbrPy = fondsNameAbbrPy;
    }

    public void setFondsStatus(final Integer fondsStatus) {
        this.fondsStatus = fondsStatus;
    }

    public void setFondsRemarks(final String fondsRemarks) {
        this.fondsRemarks = fondsRemarks;
    }

    public void setFondsOrders(final Integer fondsOrders) {
        this.fondsOrders = fondsOrders;
    }

    public void setDepts(final List<DeptsDTO> depts) {
        this.depts = depts;
    }

    /**
     * Keeps the caller's set by reference, so later changes the caller makes to it show through
     * getCategorys. Which entries count as duplicates depends on how CategoryDTO defines equals
     * and hashCode.
     */
    public void setCategorys(final Set<CategoryDTO> categorys) {
        this.categorys = categorys;
    }
}
