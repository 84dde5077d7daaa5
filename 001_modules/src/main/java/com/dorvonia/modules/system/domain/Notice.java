/*
 * JPA entity for a notice row in sys_notice, holding its type, title, text and a linked business
 * id, plus two child sets of recipient users and devices. The children point back through their
 * noticeId field, and loading a notice fetches both sets at once. Saving or deleting a notice
 * carries over to the child rows under the cascade rules on those sets.
 */
package com.dorvonia.modules.system.domain;

import com.dorvonia.base.BaseEntity;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;

@Entity
@Table(name="sys_notice")
public class Notice extends BaseEntity implements Serializable {

    /**
     * No generator is declared, so the id must be assigned before the entity is persisted; it is
     * required non-null only when the Update validation group is checked.
     */
    @Id
    @Column(name = "id")
    @NotNull(groups = {Update.class})
    @ApiModelProperty(value = "id",hidden = true)
    private String id;

    @Column(name = "notice_type")
    @ApiModelProperty("消息类型 1.系统通知")
    private Integer noticeType;

    @Column(name = "notice_title")
    @ApiModelProperty("消息标题")
    private String noticeTitle;

    @Column(name = "notice_context")
    @ApiModelProperty("消息内容")
    private String noticeContext;

    @Column(name = "business_id")
    @ApiModelProperty("业务id")
    private String businessId;

    /**
     * Cascade covers only persist and remove: persisting a notice also inserts new entries of this
     * set, and deleting it deletes them, but merging a detached notice does not merge changes in
     * the set.
     */
    @OneToMany(mappedBy="noticeId", cascade = {CascadeType.PERSIST,CascadeType.REMOVE},fetch = FetchType.EAGER)
    private Set<NoticeUsers> noticeUsers;

    /**
     * Same cascade and eager loading as noticeUsers, so loading one notice loads both child sets.
     */
    @OneToMany(mappedBy="noticeId", cascade = {CascadeType.PERSIST,CascadeType.REMOVE},fetch = FetchType.EAGER)
    private Set<NoticeDevices> noticeDevices;

    public String getId() {
        return id;
    }

    public Integer getNoticeType() {
        return noticeType;
    }

    public String getNoticeTitle() {
        return noticeTitle;
    }

    public String getNoticeContext() {
        return noticeContext;
    }

    public String getBusinessId() {
        return businessId;
    }

    public Set<NoticeUsers> getNoticeUsers() {
        return noticeUsers;
    }

    public Set<NoticeDevices> getNoticeDevices() {
        return noticeDevices;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setNoticeType(Integer noticeType) {
        this.noticeType = noticeType;
    }

    public void setNoticeTitle(String noticeTitle) {
        this.noticeTitle = noticeTitle;
    }

    public void setNoticeContext(String noticeContext) {
        this.noticeContext = noticeContext;
    }

    public void setBusinessId(String businessId) {
        this.businessId = businessId;
    }

    public void setNoticeUsers(Set<NoticeUsers> noticeUsers) {
        this.noticeUsers = noticeUsers;
    }

    public void setNoticeDevices(Set<NoticeDevices> noticeDevices) {
        this.noticeDevices = noticeDevices;
    }
}
