/*
 * Forms the top level of a tree: one fonds, named and numbered, with its archive categories as
 * CategoryDTO nodes whose children nest deeper.
 */
package com.dorvonia.modules.system.dto;

import java.util.List;

public class FondMenuTreeDTO {

    /**
     * 全宗名称
     */
    private String fondName;

    /**
     * 全宗ID
     */
    private Integer fondsId;

    /**
     * 编码规则
     */
    private String fondsNo;

    /**
     * 档案分类集合（节点集合） 子节点
     */
    List<CategoryDTO> categoryList;

    public String getFondName() {
        return fondName;
    }

    public Integer getFondsId() {
        return fondsId;
    }

    public String getFondsNo() {
        return fondsNo;
    }

    /**
     * Returns the list itself. The field has package access, so code in the same package may also
     * set it directly.
     */
    public List<CategoryDTO> getCategoryList() {
        return categoryList;
    }

    public void setFondName(String fondName) {
        this.fondName = fondName;
    }

    public void setFondsId(Integer fondsId) {
        this.fondsId = fondsId;
    }

    public void setFondsNo(String fondsNo) {
        this.fondsNo = fondsNo;
    }

    public void setCategoryList(List<CategoryDTO> categoryList) {
        this.categoryList = categoryList;
    }
}
