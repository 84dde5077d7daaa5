/*
 * Creates notices and records what each one concerns, then serves paged lists and per-user read
 * and delete actions. Device alerts link the notice id to each device id. System notices create
 * one unread link per recipient user, stamped with the current user's name. Methods acting on the
 * caller's notices take the user from SecurityUtils, so they only touch that user's links, and
 * searches only wrap the text for a LIKE match.
 */
package com.dorvonia.modules.system.service.impl;

import com.dorvonia.modules.system.domain.Notice;
import com.dorvonia.modules.system.domain.NoticeDevices;
import com.dorvonia.modules.system.domain.NoticeUsers;
import com.dorvonia.modules.system.dto.NewsDTO;
import com.dorvonia.modules.system.dto.NoticeDTO;
import com.dorvonia.modules.system.repository.NoticeDeviceRepository;
import com.dorvonia.modules.system.repository.NoticeRepository;
import com.dorvonia.modules.system.repository.NoticeUsersRepository;
import com.dorvonia.modules.system.service.NoticeService;
import com.dorvonia.utils.NanoIdUtils;
import com.dorvonia.utils.SecurityUtils;
import com.dorvonia.utils.StringUtils;

import java.util.LinkedHashSet;
import java.util.Set;

import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class NoticeServiceImpl implements NoticeService {

    private final NoticeRepository noticeRepository;
    private final NoticeUsersRepository noticeUsersRepository;
    private final NoticeDeviceRepository noticeDeviceRepository;

    /**
     * 新增设备告警信息
     *
     * @param noticeDto
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void createDeviceNotice(NoticeDTO noticeDto) {
        Notice noticeEntity = new Notice();
        // A missing id is generated and written back into the dto, so the device links below and
        // the notice share the same id.
        if (StringUtils.isEmpty(noticeDto.getId())) {
            noticeDto.setId(NanoIdUtils.randomNanoId());
            noticeEntity.setId(noticeDto.getId());
        } else {
            noticeEntity.setId(noticeDto.getId());
        }
        noticeEntity.setNoticeType(noticeDto.getNoticeType());
        noticeEntity.setNoticeTitle(noticeDto.getNoticeTitle());
        noticeEntity.setNoticeContext(noticeDto.getNoticeContext());
        // A null device set throws NullPointerException. Each link is saved on its own with a
        // fresh id before the notice row is flushed, and rollbackFor = Exception.class rolls them
        // back on checked exceptions too.
        Set<String> deviceInfos = noticeDto.getDeviceInfoId();
        for (String d : deviceInfos) {
            NoticeDevices noticeDevices = new NoticeDevices();
            noticeDevices.setId(NanoIdUtils.randomNanoId());
            noticeDevices.setNoticeId(noticeDto.getId());
            noticeDevices.setDeviceInfoId(d);
            noticeDeviceRepository.save(noticeDevices);
        }

        noticeRepository.saveAndFlush(noticeEntity);
    }

    /**
     * 新增系统公告
     *
     * @param noticeDto
     */
    @Override
    @Transactional
    public void createNotice(NoticeDTO noticeDto) {
        Notice noticeEntity = new Notice();
        if (StringUtils.isEmpty(noticeDto.getId())) {
            noticeDto.setId(NanoIdUtils.randomNanoId());
            noticeEntity.setId(noticeDto.getId());
        } else {
            noticeEntity.setId(noticeDto.getId());
        }
        noticeEntity.setNoticeType(noticeDto.getNoticeType());
        noticeEntity.setNoticeTitle(noticeDto.getNoticeTitle());
        noticeEntity.setNoticeContext(noticeDto.getNoticeContext());
        Set<Long> userIds = noticeDto.getUserId();
        // The sender name is read once for all recipients; when it is empty each link records
        // "admin" instead. A null recipient set throws NullPointerException in the loop.
        String pushUser = SecurityUtils.getCurrentUsername();
        Set<NoticeUsers> noticeUsersList = new LinkedHashSet<>();
        for (Long userid : userIds) {
            NoticeUsers noticeUsers = new NoticeUsers();
            noticeUsers.setId(NanoIdUtils.randomNanoId());
            noticeUsers.setIsRead(false);
            noticeUsers.setUserId(userid);
            noticeUsers.setNoticeId(noticeDto.getId());
            if (!StringUtils.isEmpty(pushUser)) {
                noticeUsers.setPushUserName(pushUser);
            } else {
                noticeUsers.setPushUserName("admin");
            }
            // The instance returned by save is the one collected, and the LinkedHashSet keeps
            // recipient order when it is attached to the notice.
            noticeUsers = noticeUsersRepository.save(noticeUsers);
            noticeUsersList.add(noticeUsers);
        }
        noticeEntity.setNoticeUsers(noticeUsersList);
        noticeRepository.saveAndFlush(noticeEntity);
    }

    /**
     * 设备管理，信息公告
     *
     * @param search
     * @param startTime
     * @param endTime
     * @param noticeType
     * @param pageable
     * @return
     */
    @Override
    public Object initNotice(String search, String startTime, String endTime, Integer noticeType, Pageable pageable) {

        // Only search is normalised, e.g. "x" becomes "%x%"; empty start and end times are passed
        // on as they are rather than nulled.
        search = StringUtils.isEmpty(search) ? null : "%" + search + "%";

        return noticeRepository.initNotice(search, startTime, endTime, noticeType, pageable);
    }

    /**
     * 获取我的信息公告
     *
     * @param search
     * @param startTime
     * @param endTime
     * @param unread
     * @param noticeType
     * @param pageable
     * @return
     */
    @Override
    public Object mySystemNotice(Long userId, String search, String startTime, String endTime, Integer unread, Integer noticeType, Pageable pageable) {
        // Here the user id comes from the caller, not from SecurityUtils.
        search = StringUtils.isEmpty(search) ? null : "%" + search + "%";

        return noticeRepository.mySystemNotice(userId, search, startTime, endTime, unread, noticeType, pageable);
    }

    /**
     * 获取公告详情，并将该条公告标记已读
     *
     * @param id
     * @return
     */
    @Override
    @Transactional
    public Notice initNoticeDetails(String id) {
        // The notice is marked read for the current user before it is loaded, and an unknown id
        // still returns an empty Notice rather than null.
        Long userId = SecurityUtils.getCurrentUserId();
        noticeUsersRepository.readNotice(userId, id);
        return noticeRepository.findById(id).orElseGet(Notice::new);
    }

    /**
     * 删除mySystemNotice数据
     *
     * @param id
     */
    @Override
    @Transactional
    public void deleteMySystemNotice(String id) {
        Long userId = SecurityUtils.getCurrentUserId();
        noticeUsersRepository.deleteMySystemNotice(userId, id);
    }

    @Override
    @Transactional
    public void readedAll(NewsDTO dto) {
        Long userId = SecurityUtils.getCurrentUserId();
        // 代表前端点击的所有消息
        if (dto.getNewsType() == null) {
            noticeUsersRepository.readedSystemAll(userId);
        } else {
            // A non-null type picks the overload that also filters by newsType.
            noticeUsersRepository.readedSystemAll(userId, dto.getNewsType());
        }

    }

    @Override
    @Transactional
    public void deleteAllReaded(NewsDTO dto) {
        Long userId = SecurityUtils.getCurrentUserId();
        // A null newsType means all messages, as in readedAll, and any other value than 1 deletes
        // nothing.
        if (dto.getNewsType() == null || dto.getNewsType() == 1) {
            // The repository call takes only the user id, so null and 1 behave the same.
            noticeUsersRepository.deleteAllReaded(userId);
        }
    }

    public NoticeServiceImpl(final NoticeRepository noticeRepository, final NoticeUsersRepository noticeUsersRepository,
                             final NoticeDeviceRepository noticeDeviceRepository) {
        this.noticeRepository = noticeRepository;
        this.noticeUsersRepository = noticeUsersRepository;
        this.noticeDeviceRepository = noticeDeviceRepository;
    }

}
