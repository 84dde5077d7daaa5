package com.dorvonia.modules.archives.repository;

import com.dorvonia.modules.archives.domain.ExternalReceptionDetails;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;

/**
 * <p>
 * 对外接收详情 repository 接口
 * </p>
 */
public interface ExternalReceptionDetailsRepository extends JpaRepository<ExternalReceptionDetails, String>, JpaSpecificationExecutor<ExternalReceptionDetails> {

    //初始化对外接收详情列表
    @Query("from ExternalReceptionDetails where parentsId = ?1")
    List<ExternalReceptionDetails> initExternalReceptionDetailsList(String parentsId);
}
