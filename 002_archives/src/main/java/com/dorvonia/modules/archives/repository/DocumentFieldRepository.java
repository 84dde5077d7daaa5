package com.dorvonia.modules.archives.repository;

import com.dorvonia.modules.archives.domain.DocumentField;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;

/**
 * <p>
 * 文件信息表 repository 接口
 * </p>
 */
public interface DocumentFieldRepository extends JpaRepository<DocumentField, String>, JpaSpecificationExecutor<DocumentField> {
    //根据fieldName查询字段id
    @Query(nativeQuery = true, value = "select id from document_field where field_name = ?1 and is_type = ?2 limit 0,1 ")
    String findIdFirstByFieldName(String fieldName, Integer isType);

    //查询所有所需要字段，定义序号升序排序
    @Query(value = "from DocumentField where isType = ?1 order by isSequence asc")
    List<DocumentField> findAllByIsType(Integer isType);

    /**
     * 按照表的类别 查询字段
     *
     * @param tableType 为1时查询 is_type 不为3 的字段，否则查询 is_type 为3 的字段
     * @return 结果
     */
    @Query(nativeQuery = true, value = "select * from document_field where if(?1 = 1,is_type != 3,is_type = 3) ")
    List<DocumentField> findAllByBuildTable(Integer tableType);
}
