/*
 * One detail row of a category flow, pairing a task id string with an Integer post id; unlike its
 * String-keyed parent, its own id is an Integer.
 */
package com.dorvonia.modules.system.dto;

public class CategoryFlowDetailsDTO {
    /**
     * id
     */
    private Integer id;

    /**
     * 档案分类流程ID
     */
    private String taskId;

    /**
     * 岗位ID
     */
    private Integer postId;

    public Integer getId() {
        return id;
    }

    public String getTaskId() {
        return taskId;
    }

    public Integer getPostId() {
        return postId;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public void setPostId(Integer postId) {
        this.postId = postId;
    }
}
