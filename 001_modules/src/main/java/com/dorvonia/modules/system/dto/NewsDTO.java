/*
 * Carries a news notice id together with its type code as a two-field mutable bean. Both fields
 * start as null and are set independently.
 */
package com.dorvonia.modules.system.dto;

public class NewsDTO {
    /**
     * 新闻公告id
     */
    private String noticeId;

    /**
     * 公告类型
     */
    private Integer newsType;

    public String getNoticeId() {
        return this.noticeId;
    }

    public Integer getNewsType() {
        return this.newsType;
    }

    public void setNoticeId(final String noticeId) {
        this.noticeId = noticeId;
    }

    public void setNewsType(final Integer newsType) {
        this.newsType = newsType;
    }
}
