package com.dorvonia.modules.archives.repository;

import com.dorvonia.modules.archives.domain.MountFileDetails;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;

/**
 * <p>
 * 电子档案挂接详情 repository 接口
 * </p>
 */
public interface MountFileDetailsRepository extends JpaRepository<MountFileDetails, Long>, JpaSpecificationExecutor<MountFileDetails> {
    //初始化挂接详情列表
    @Query(nativeQuery = true, value = "select * from mount_file_details where mount_id = ?1 order by create_time desc")
    Page<MountFileDetails> initMountDetailsList(String mountId,Pageable pageable);

}
