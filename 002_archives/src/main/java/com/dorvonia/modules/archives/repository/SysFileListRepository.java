package com.dorvonia.modules.archives.repository;

import com.dorvonia.modules.archives.domain.SysFileList;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;

/**
 * 文件 Repository
 *
 */
public interface SysFileListRepository extends JpaRepository<SysFileList, Long>, JpaSpecificationExecutor<SysFileList> {
	//根据标识查询是否存在当前文件
	SysFileList findFirstByIdentifier(String identifier);
}
