/*
 * Carries one notice with its type, title and content, plus the sets of user ids and device-info
 * ids it is addressed to. Accessors store and return fields directly, so the recipient sets are
 * shared with whoever passed them in.
 */
package com.dorvonia.modules.system.dto;

import java.util.Set;

public class NoticeDTO {
    /**
     * 公告id
     */
    private String id;
    /**
     *公告类型
     */
    private Integer noticeType;

    /**
     *标题
     */
    private String noticeTitle;

    /**
     *内容
     */
    private String noticeContext;

    /**
     * 用户id
     */
    private Set<Long> userId;

    /**
     * 设备信息id
     */
    private Set<String> deviceInfoId;

    public String getId() {
        return this.id;
    }

    public Integer getNoticeType() {
        return this.noticeType;
    }

    public String getNoticeTitle() {
        return this.noticeTitle;
    }

    public String getNoticeContext() {
        return this.noticeContext;
    }

    /**
     * Holds many ids despite the singular name. In a HashSet or TreeSet, Long values compare by
     * value, so adding the same user id twice keeps one entry.
     */
    public Set<Long> getUserId() {
        return this.userId;
    }

    public Set<String> getDeviceInfoId() {
        return this.deviceInfoId;
    }

    public void setId(final String id) {
        this.id = id;
    }

    public void setNoticeType(final Integer noticeType) {
        this.noticeType = noticeType;
    }

    public void setNoticeTitle(final String noticeTitle) {
        this.noticeTitle = noticeTitle;
    }

    public void setNoticeContext(final String noticeContext) {
        this.noticeContext = noticeContext;
    }

    public void setUserId(final Set<Long> userId) {
        this.userId = userId;
    }

    public void setDeviceInfoId(final Set<String> deviceInfoId) {
        this.deviceInfoId = deviceInfoId;
    }
}
