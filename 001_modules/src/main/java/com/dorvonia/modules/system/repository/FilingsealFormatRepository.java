package com.dorvonia.modules.system.repository;

import com.dorvonia.modules.system.domain.FilingsealFormat;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;

/**
 * 归档章格式设置

 */
public interface FilingsealFormatRepository extends JpaRepository<FilingsealFormat,String>, JpaSpecificationExecutor<FilingsealFormat> {

}
