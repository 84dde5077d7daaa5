/*
 * JPA entity linking one notice to one recipient user in sys_notice_users, with a read flag and
 * the name of who pushed it; rows belong to a notice through the plain noticeId string column.
 */
package com.dorvonia.modules.system.domain;

import com.dorvonia.base.BaseEntity;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.sql.Timestamp;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;

@Entity
@Table(name = "sys_notice_users")
public class NoticeUsers extends BaseEntity implements Serializable {

    /**
     * Hibernate's uuid strategy fills this id with a generated hex string on persist, so new rows
     * are created with it unset.
     */
    @Id
    @Column(name = "id")
    @GeneratedValue(generator = "idGenerator")
    @GenericGenerator(name="idGenerator",  strategy = "uuid")
    private String id;

    @Column(name = "notice_id")
    @ApiModelProperty("通知id")
    private String noticeId;

    @Column(name = "user_id")
    @ApiModelProperty("用户id")
    private Long userId;

    /**
     * A Boolean rather than boolean, so a row may hold null as well as true or false.
     */
    @Column(name = "is_read")
    @ApiModelProperty("阅读状态")
    private Boolean isRead;

    @Column(name="push_user_name")
    @ApiModelProperty("推送人")
    private String pushUserName;

    /**
     * Stored in column is_delete_time, and the overridden accessors below make the inherited
     * getUpdateTime and setUpdateTime work on this field, so for this entity updateTime means that
     * column.
     */
    @Column(name="is_delete_time")
    @ApiModelProperty("删除时间")
    private Timestamp updateTime;

    public String getId() {
        return id;
    }

    public String getNoticeId() {
        return noticeId;
    }

    public Long getUserId() {
        return userId;
    }

    public Boolean getIsRead() {
        return isRead;
    }

    public String getPushUserName() {
        return pushUserName;
    }

    @Override
    public Timestamp getUpdateTime() {
        return updateTime;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setNoticeId(String noticeId) {
        this.noticeId = noticeId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public void setIsRead(Boolean isRead) {
        this.isRead = isRead;
    }

    public void setPushUserName(String pushUserName) {
        this.pushUserName = pushUserName;
    }

    @Override
    public void setUpdateTime(Timestamp updateTime) {
        this.updateTime = updateTime;
    }
}
