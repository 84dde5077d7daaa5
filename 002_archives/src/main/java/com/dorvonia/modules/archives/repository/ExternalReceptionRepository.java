package com.dorvonia.modules.archives.repository;

import com.dorvonia.modules.archives.domain.ExternalReception;

import java.util.List;
import java.util.Map;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;

/**
 * <p>
 * 对外接收 repository 接口
 * </p>
 */
public interface ExternalReceptionRepository extends JpaRepository<ExternalReception, String>, JpaSpecificationExecutor<ExternalReception> {
    //初始化对外接收列表
    @Query(nativeQuery = true, value = "select * from external_reception t where 1=1 " +
            "and if(?1 is null,1=1,t.create_time >= ?1) " +
            "and if(?2 is null,1=1,t.create_time <= ?2) order by t.create_time desc ")
    Page<ExternalReception> initExternalReceptionList(String startTime,
                                                      String endTime,
                                                      Pageable pageable);

    /**
     * 根据传输标识导出
     *
     * @param ids 传输标识
     * @return 结果
     */
    @Query(value = "select " +
            "id," +
            "if(reception_type = 1,'成功','失败') as receptionType," +
            "illustrate," +
            "create_by as createBy," +
            "DATE_FORMAT(create_time, '%Y-%m-%d %H:%i:%s') AS createTime " +
            "from external_reception where id in ?1", nativeQuery = true)
    List<Map<String, Object>> exportExternalReception(List<String> ids);

}
