/*
 * Holds one post's id, name, order and description as a mutable bean, with direct accessors and no
 * validation.
 */
package com.dorvonia.modules.system.dto;

public class PostsDTO {
    /**
     * 岗位id
     */
    private Long id;
    /**
     * 岗位名称
     */
    private String postName;

    /**
     * 岗位顺序
     */
    private Integer postOrder;

    /**
     * 岗位描述
     */
    private String postRemarks;

    public Long getId() {
        return this.id;
    }

    public String getPostName() {
        return this.postName;
    }

    /**
     * Returned boxed, so a post with no order set yields null, and sorting posts by this value
     * needs a null-safe comparator.
     */
    public Integer getPostOrder() {
        return this.postOrder;
    }

    public String getPostRemarks() {
        return this.postRemarks;
    }

    public void setId(final Long id) {
        this.id = id;
    }

    public void setPostName(final String postName) {
        this.postName = postName;
    }

    public void setPostOrder(final Integer postOrder) {
        this.postOrder = postOrder;
    }

    public void setPostRemarks(final String postRemarks) {
        this.postRemarks = postRemarks;
    }
}
