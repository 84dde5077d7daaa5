/*
 * Carries one field-matching rule: its name, the archive category and category sub-field it
 * applies to, and its detail rows. The details are held as domain FieldMateDetails objects rather
 * than a DTO type, so this class depends on the domain package.
 */
package com.dorvonia.modules.system.dto;

import com.dorvonia.modules.system.domain.FieldMateDetails;

import java.util.List;

public class FieldMateDTO {
    /**
     * id
     */
    private String id;

    /**
     * 规则名称
     */
    private String ruleName;

    /**
     * 档案分类
     */
    private String categoryId;

    /**
     * 档案分类子字段
     */
    private String documentId;

    /**
     * 规则明细
     */
    private List<FieldMateDetails> fieldMateDetails;

    public String getId() {
        return id;
    }

    public String getRuleName() {
        return ruleName;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getDocumentId() {
        return documentId;
    }

    /**
     * Returns the stored list itself, or null until set; edits to it change this rule's details.
     */
    public List<FieldMateDetails> getFieldMateDetails() {
        return fieldMateDetails;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setRuleName(String ruleName) {
        this.ruleName = ruleName;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public void setDocumentId(String documentId) {
        this.documentId = documentId;
    }

    public void setFieldMateDetails(List<FieldMateDetails> fieldMateDetails) {
        this.fieldMateDetails = fieldMateDetails;
    }
}
