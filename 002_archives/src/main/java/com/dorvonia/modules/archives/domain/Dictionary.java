/*
 * Maps one row of sys_dictionary to a JPA entity holding a name, code, parent reference, sort
 * order and remarks. DocumentDictionary points at these rows through its dictionary_id join
 * column. The class inherits BaseEntity's shared mapping and has only plain void setters.
 */
package com.dorvonia.modules.archives.domain;

import com.dorvonia.base.BaseEntity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;

/**
 * 系统数据字典。
 */
@Entity
@Table(name = "sys_dictionary")
public class Dictionary extends BaseEntity implements Serializable {
    
    /**
     * The key column is dictionary_id, which DocumentDictionary's join references. Hibernate's
     * uuid generator assigns it as a 32-character hex string on first persist.
     */
    @Id
    @Column(name = "dictionary_id")
    @GeneratedValue(generator = "idGenerator")
    @GenericGenerator(name = "idGenerator", strategy = "uuid")
    private String id;
    
    // 字典名称
    @Column(name = "dictionary_name")
    private String dictionaryName;
    
    //字典代码
    @Column(name = "dictionary_code")
    private String dictionaryCode;
    
    // 字典父级
    @Column(name = "dictionary_parents")
    private String dictionaryParents;
    
    // 字典排序
    @Column(name = "dictionary_order")
    private Integer dictionaryOrder;
    
    // 字典备注
    @Column(name = "dictionary_remarks")
    private String dictionaryRemarks;
    
    
    public String getId() {
        return id;
    }
    
    public String getDictionaryName() {
        return dictionaryName;
    }
    
    public String getDictionaryCode() {
        return dictionaryCode;
    }
    
    /**
     * The parent is a plain string, so JPA neither resolves it to a Dictionary nor checks that it
     * exists. Walking the hierarchy requires a lookup by id.
     */
    public String getDictionaryParents() {
        return dictionaryParents;
    }
    
    /**
     * dictionaryOrder is Integer and may be null, so sorting code that unboxes it must handle
     * missing values.
     */
    public Integer getDictionaryOrder() {
        return dictionaryOrder;
    }
    
    public String getDictionaryRemarks() {
        return dictionaryRemarks;
    }
    
    public void setId(final String id) {
        this.id = id;
    }
    
    public void setDictionaryName(final String dictionaryName) {
        this.dictionaryName = dictionaryName;
    }
    
    public void setDictionaryCode(final String dictionaryCode) {
        this.dictionaryCode = dictionaryCode;
    }
    
    public void setDictionaryParents(final String dictionaryParents) {
        this.dictionaryParents = dictionaryParents;
    }
    
    public void setDictionaryOrder(final Integer dictionaryOrder) {
        this.dictionaryOrder = dictionaryOrder;
    }
    
    public void setDictionaryRemarks(final String dictionaryRemarks) {
        this.dictionaryRemarks = dictionaryRemarks;
    }
}
