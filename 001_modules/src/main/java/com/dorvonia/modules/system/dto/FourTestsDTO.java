/*
 * Holds one detection-topic record as a mutable bean: an id, two classification ids, six
 * descriptive strings and a public/non-public flag. Each getter returns its field and each setter
 * overwrites it, with no checks, trimming or defaults, so unset fields stay null. The
 * classification ids are strings, like the record id, and nothing here checks that the secondary
 * class belongs to the primary one.
 */
package com.dorvonia.modules.system.dto;

public class FourTestsDTO {
    private String id;

    /**
     * 一级分类id
     */
    private String primaryClassId;

    /**
     * 二级分类id
     */
    private String secondaryClassId;

    /**
     * 档号
     */
    private String detectionCode;

    /**
     * 专题名称
     */
    private String detectionProject;

    /**
     * 检测目的
     */
    private String detectionObjective;

    /**
     * 检测对象
     */
    private String detectionObject;

    /**
     * 依据标准
     */
    private String detectionAccording;

    /**
     * 检测方法
     */
    private String detectionMethod;

    /**
     * 是否公开，1：公开、0：不公开
     */
    private Boolean isOpen;

    public String getId() {
        return this.id;
    }

    public String getPrimaryClassId() {
        return this.primaryClassId;
    }

    public String getSecondaryClassId() {
        return this.secondaryClassId;
    }

    public String getDetectionCode() {
        return this.detectionCode;
    }

    public String getDetectionProject() {
        return this.detectionProject;
    }

    public String getDetectionObjective() {
        return this.detectionObjective;
    }

    public String getDetectionObject() {
        return this.detectionObject;
    }

    public String getDetectionAccording() {
        return this.detectionAccording;
    }

    public String getDetectionMethod() {
        return this.detectionMethod;
    }

    /**
     * The wrapper Boolean allows three states: true, false, and null for not given, so callers
     * must null-check it before using it in a condition. Because the getter is named getIsOpen,
     * JavaBeans introspection reports the property as isOpen rather than open.
     */
    public Boolean getIsOpen() {
        return this.isOpen;
    }

    public void setId(final String id) {
        this.id = id;
    }

    public void setPrimaryClassId(final String primaryClassId) {
        this.primaryClassId = primaryClassId;
    }

    public void setSecondaryClassId(final String secondaryClassId) {
        this.secondaryClassId = secondaryClassId;
    }

    public void setDetectionCode(final String detectionCode) {
        this.detectionCode = detectionCode;
    }

    public void setDetectionProject(final String detectionProject) {
        this.detectionProject = detectionProject;
    }

    public void setDetectionObjective(final String detectionObjective) {
        this.detectionObjective = detectionObjective;
    }

    public void setDetectionObject(final String detectionObject) {
        this.detectionObject = detectionObject;
    }

    public void setDetectionAccording(final String detectionAccording) {
        this.detectionAccording = detectionAccording;
    }

    public void setDetectionMethod(final String detectionMethod) {
        this.detectionMethod = detectionMethod;
    }

    /**
     * Stores the value as given, and passing null returns the flag to unset.
     */
    public void setIsOpen(final Boolean isOpen) {
        this.isOpen = isOpen;
    }
}
