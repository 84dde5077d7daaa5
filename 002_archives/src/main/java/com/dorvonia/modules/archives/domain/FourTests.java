/*
 * Maps one row of four_tests, a configurable detection item grouped under a primary and a
 * secondary class, with a code, project, objective, object, basis, method and an on/off switch.
 * The descriptive columns from primary_class_id through detection_according appear again under the
 * same names in four_tests_report_details. detection_method and is_open exist only here. Access is
 * through plain getters and setters with no validation.
 */
package com.dorvonia.modules.archives.domain;

import com.dorvonia.base.BaseEntity;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;

/**
 * 四性检测表
 */
@Entity
@Table(name = "four_tests")
public class FourTests extends BaseEntity implements Serializable{

    /**
     * Hibernate's uuid generator fills this when the row is saved, so code that creates a new item
     * can leave id null.
     */
    @Id
    @Column(name = "id")
    @GeneratedValue(generator = "idGenerator")
    @GenericGenerator(name = "idGenerator", strategy = "uuid")
    private String id;

    //一级分类
    @Column(name = "primary_class_id")
    @ApiModelProperty(value = "一级分类")
    private String primaryClassId;

    //二级分类
    @Column(name = "secondary_class_id")
    @ApiModelProperty(value = "二级分类")
    private String secondaryClassId;

    //检测编号
    @Column(name = "detection_code")
    @ApiModelProperty(value = "检测编号")
    private String detectionCode;

    //检测项目
    @Column(name = "detection_project")
    @ApiModelProperty(value = "检测项目")
    private String detectionProject;

    //检测目的
    @Column(name = "detection_objective")
    @ApiModelProperty(value = "检测目的")
    private String detectionObjective;

    //检测对象
    @Column(name = "detection_object")
    @ApiModelProperty(value = "检测对象")
    private String detectionObject;

    //依据和方法
    @Column(name = "detection_according")
    @ApiModelProperty(value = "依据和方法")
    private String detectionAccording;

    //检测方法
    @Column(name = "detection_method")
    @ApiModelProperty(value = "检测方法")
    private String detectionMethod;

    //是否开启
    @Column(name = "is_open")
    @ApiModelProperty(value = "是否开启")
    private Boolean isOpen;

    public String getId() {
        return id;
    }

    public String getPrimaryClassId() {
        return primaryClassId;
    }

    /**
     * The two class ids are independent strings. Nothing here checks that the secondary class
     * belongs to the primary one.
     */
    public String getSecondaryClassId() {
        return secondaryClassId;
    }

    public String getDetectionCode() {
        return detectionCode;
    }

    public String getDetectionProject() {
        return detectionProject;
    }

    public String getDetectionObjective() {
        return detectionObjective;
    }

    public String getDetectionObject() {
        return detectionObject;
    }

    public String getDetectionAccording() {
        return detectionAccording;
    }

    public String getDetectionMethod() {
        return detectionMethod;
    }

    /**
     * Returns the switch as a Boolean, which is null when the column is empty. Unboxing it in a
     * condition then throws NullPointerException, so callers must handle null explicitly.
     */
    public Boolean getIsOpen() {
        return isOpen;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPrimaryClassId(String primaryClassId) {
        this.primaryClassId = primaryClassId;
    }

    public void setSecondaryClassId(String secondaryClassId) {
        this.secondaryClassId = secondaryClassId;
    }

    public void setDetectionCode(String detectionCode) {
        this.detectionCode = detectionCode;
    }

    public void setDetectionProject(String detectionProject) {
        this.detectionProject = detectionProject;
    }

    public void setDetectionObjective(String detectionObjective) {
        this.detectionObjective = detectionObjective;
    }

    public void setDetectionObject(String detectionObject) {
        this.detectionObject = detectionObject;
    }

    public void setDetectionAccording(String detectionAccording) {
        this.detectionAccording = detectionAccording;
    }

    public void setDetectionMethod(String detectionMethod) {
        this.detectionMethod = detectionMethod;
    }

    /**
     * Changes only the in-memory value. It reaches the database when a managed entity is flushed,
     * or when a detached one is merged and saved.
     */
    public void setIsOpen(Boolean isOpen) {
        this.isOpen = isOpen;
    }
}
