/*
 * Service contract for notices. It covers creating device and general notices, a paged admin
 * search, a per-user paged inbox, detail lookup, deleting one entry, marking all read and deleting
 * all read entries.
 */
package com.dorvonia.modules.system.service;

import com.dorvonia.modules.system.domain.Notice;
import com.dorvonia.modules.system.dto.NewsDTO;
import com.dorvonia.modules.system.dto.NoticeDTO;

import org.springframework.data.domain.Pageable;

public interface NoticeService {

    void createDeviceNotice(NoticeDTO noticeDTO);

    void createNotice(NoticeDTO noticeDTO);


    Object  initNotice(String title, String status, String send_time, Integer type, Pageable pageable);

    /**
     * Scoped to one userId and adding a load_state filter on top of the filters used by
     * initNotice.
     */
    Object  mySystemNotice(Long userId, String title, String status, String send_time, Integer type, Integer load_state, Pageable pageable);

    Notice  initNoticeDetails(String id);

    void deleteMySystemNotice(String id);

    /**
     * Both bulk actions take a NewsDTO rather than an id list, so which entries are affected comes
     * from that object.
     */
    void readedAll(NewsDTO newsDTO);

    void deleteAllReaded(NewsDTO newsDTO);
}
