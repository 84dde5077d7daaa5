/*
 * Reads four-tests check definitions. It offers a paged search with optional filters and a list of
 * every definition whose is_open is true.
 */
package com.dorvonia.modules.archives.repository;

import com.dorvonia.modules.archives.domain.FourTests;

import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;

/**
 * <p>
 * 四性检测表 repository 接口
 * </p>
 */
public interface FourTestsRepository extends JpaRepository<FourTests, String>, JpaSpecificationExecutor<FourTests> {
    /**
     * Each if(?n is null,1=1,...) drops its filter when that argument is null, so all nulls page
     * through every row. The keyword is used as a LIKE pattern as given, so a substring match
     * needs the caller to add % signs. There is no order by, so row order depends on the Pageable
     * sort.
     */
    @Query(nativeQuery = true, value = "select * from four_tests where if(?1 is null,1=1,(detection_code like ?1 or detection_project like ?1)) " +
            "and if(?2 is null,1=1,is_open = ?2) " +
            "and if(?3 is null,1=1,primary_class_id = ?3) " +
            "and if(?4 is null,1=1,secondary_class_id = ?4) ")
    Page<FourTests> initFourTests(String keyword,
                                  Integer isOpen,
                                  String primaryClassId,
                                  String secondaryClassId,
                                  Pageable pageable);

    /**
     * 获取所有启用的四性检测
     * @return 结果
     */
    @Query(nativeQuery = true, value = "select * from four_tests where is_open = true ")
    List<FourTests> getOpenChecks();
}
