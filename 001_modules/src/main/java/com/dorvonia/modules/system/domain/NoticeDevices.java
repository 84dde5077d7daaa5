/*
 * Link row tying a notice to one device, with both held as plain id strings.
 */
package com.dorvonia.modules.system.domain;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

/**
 * 通知关联的硬件设备（id 由 NanoIdUtils 赋值）
 */
@Getter
@Setter
@Entity
@Table(name = "sys_notice_devices")
public class NoticeDevices implements Serializable {

    /**
     * No JPA generator is declared, so the id must be filled in before save.
     */
    @Id
    @Column(name = "id")
    private String id;

    /**
     * A plain id string; JPA neither loads the notice nor checks that it exists.
     */
    @Column(name = "notice_id")
    @ApiModelProperty("通知id")
    private String noticeId;

    @Column(name = "device_info_id")
    @ApiModelProperty("设备id")
    private String deviceInfoId;
}
