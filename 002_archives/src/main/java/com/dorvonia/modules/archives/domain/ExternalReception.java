/*
 * Maps one row of external_reception, a receipt record with an outcome code and a free-text note,
 * whose key Hibernate generates.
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
 * 对外接受表
 */
@Entity
@Table(name = "external_reception")
public class ExternalReception  extends BaseEntity implements Serializable {

    /**
     * Hibernate's uuid strategy fills this with a 32-character hex string when the row is saved,
     * so new records need no setId call. ExternalReceptionDetails rows refer back to this key
     * through parentsId.
     */
    @Id
    @Column(name = "id")
    @GeneratedValue(generator = "idGenerator")
    @GenericGenerator(name = "idGenerator", strategy = "uuid")
    private String id;

    //接收状态 1.成功 2.失败
    @Column(name = "reception_type")
    @ApiModelProperty(value = "接收状态 1.成功 2.失败")
    private Integer receptionType;

    //接受说明
    @Column(name = "illustrate")
    @ApiModelProperty(value = "接受说明")
    private String illustrate;

    public String getId() {
        return id;
    }

    public Integer getReceptionType() {
        return receptionType;
    }

    public String getIllustrate() {
        return illustrate;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Accepts any Integer, including null and codes other than 1 and 2. Nothing here limits the
     * value to the two documented states.
     */
    public void setReceptionType(Integer receptionType) {
        this.receptionType = receptionType;
    }

    public void setIllustrate(String illustrate) {
        this.illustrate = illustrate;
    }
}
