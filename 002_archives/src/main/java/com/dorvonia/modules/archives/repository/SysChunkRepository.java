package com.dorvonia.modules.archives.repository;

import com.dorvonia.modules.archives.domain.SysChunk;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;

/**
 * 分块记录 Repository
 *
 */
public interface SysChunkRepository extends JpaRepository<SysChunk, Long>, JpaSpecificationExecutor<SysChunk> {
	//根据标识查询所有当前文件的所有分片
	List<SysChunk> findAllByIdentifier(String identifier);
	//根据文件标识删除所有分片
	@Modifying
	@Query("delete from SysChunk where identifier = ?1")
	void deleteByIdentifier(String identifier);
}
