/*
 * Maps one row of business_flow_details to a mutable JPA entity, with a getter and a void setter
 * for each column. Hibernate reads and writes the fields directly, because @Id sits on a field, so
 * the accessors serve only application code and serializers. Every column uses a wrapper or
 * reference type, so any value may be null after a load. Unlike the other entities in this
 * package, it does not extend BaseEntity.
 */
package com.dorvonia.modules.archives.domain;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.sql.Timestamp;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;

/**
 * <p>
 * 档案明细
 * </p>
 *
 */
@Entity
@Table(name = "business_flow_details")
public class BusinessFlowDetails implements Serializable {

    /**
     * Hibernate's uuid generator fills the key when the entity is first persisted, as a
     * 32-character hexadecimal string, so new instances normally leave it null.
     */
    @Id
    @Column(name = "id")
    @GeneratedValue(generator = "idGenerator")
    @GenericGenerator(name = "idGenerator", strategy = "uuid")
    private String id;

    /**
     * The parent flow and the archive are held as plain string ids, not JPA associations, so
     * nothing is joined, cascaded or checked for existence on load or save.
     */
    @Column(name = "business_flow_id")
    @ApiModelProperty(value = "主表id")
    private String businessFlowId;

    @Column(name = "archives_id")
    @ApiModelProperty(value = "案卷id")
    private String archivesId;

    @Column(name = "archive_no")
    @ApiModelProperty(value = "档号")
    private String archiveNo;

    @Column(name = "category_id")
    @ApiModelProperty(value = "门类id")
    private String categoryId;

    @Column(name = "category_pid")
    @ApiModelProperty(value = "门类父级id")
    private String categoryPid;

    /**
     * categoryLevel and utilizeState are Integer, so unboxing either one into an int, as in a
     * switch or an arithmetic comparison, throws NullPointerException when the column is null.
     */
    @Column(name = "category_level")
    @ApiModelProperty(value = "门类级别")
    private Integer categoryLevel;

    @Column(name = "category_name")
    @ApiModelProperty(value = "门类名称")
    private String categoryName;

    @Column(name = "utilize_type")
    @ApiModelProperty(value = "利用方式")
    private String utilizeType;

    @Column(name = "utilize_state")
    @ApiModelProperty(value = "实体利用状态")
    private Integer utilizeState;

    /**
     * java.sql.Timestamp carries nanosecond precision, and the database column may round or
     * truncate it, so a value read back need not equal the one written.
     */
    @Column(name = "return_time")
    @ApiModelProperty(value = "实体档案归还时间")
    private Timestamp returnTime;

    public String getId() {
        return id;
    }

    public String getBusinessFlowId() {
        return businessFlowId;
    }

    public String getArchivesId() {
        return archivesId;
    }

    public String getArchiveNo() {
        return archiveNo;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getCategoryPid() {
        return categoryPid;
    }

    public Integer getCategoryLevel() {
        return categoryLevel;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getUtilizeType() {
        return utilizeType;
    }

    public Integer getUtilizeState() {
        return utilizeState;
    }

    public Timestamp getReturnTime() {
        return returnTime;
    }

    /**
     * JPA does not let the identifier of a managed entity change, so call this only on new or
     * detached instances.
     */
    public void setId(final String id) {
        this.id = id;
    }

    public void setBusinessFlowId(final String businessFlowId) {
        this.businessFlowId = businessFlowId;
    }

    public void setArchivesId(final String archivesId) {
        this.archivesId = archivesId;
    }

    public void setArchiveNo(final String archiveNo) {
        this.archiveNo = archiveNo;
    }

    public void setCategoryId(final String categoryId) {
        this.categoryId = categoryId;
    }

    public void setCategoryPid(final String categoryPid) {
        this.categoryPid = categoryPid;
    }

    public void setCategoryLevel(final Integer categoryLevel) {
        this.categoryLevel = categoryLevel;
    }

    public void setCategoryName(final String categoryName) {
        this.categoryName = categoryName;
    }

    public void setUtilizeType(final String utilizeType) {
        this.utilizeType = utilizeType;
    }

    public void setUtilizeState(final Integer utilizeState) {
        this.utilizeState = utilizeState;
    }

    /**
     * On a managed entity, passing null here clears return_time at the next flush through dirty
     * checking.
     */
    public void setReturnTime(final Timestamp returnTime) {
        this.returnTime = returnTime;
    }
}
