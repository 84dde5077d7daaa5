package com.dorvonia.modules.system.repository;

import com.dorvonia.modules.system.domain.NoticeDevices;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;

/**
 * 硬件状态
 */
public interface NoticeDeviceRepository extends JpaRepository<NoticeDevices,String>, JpaSpecificationExecutor<NoticeDevices> {
}
