/*
 * Looks up CategoryField definitions by field name or is_type, through native SQL or JPQL on the
 * entity.
 */
package com.dorvonia.modules.archives.repository;

import com.dorvonia.modules.archives.domain.CategoryField;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;

public interface CategoryFieldRepository extends JpaRepository<CategoryField, String>, JpaSpecificationExecutor<CategoryField> {

	@Query(value = "select id from category_field where field_name = ?1 and is_type = ?2 limit 0,1 ", nativeQuery = true)
	String findIdFirstByFieldName(String camelToUnderline, Integer isType);

	@Query("from CategoryField c where c.isType = ?1 order by c.isSequence asc")
	List<CategoryField> findAllByIsType(Integer isType);

	/**
	 * buildType 1 returns every field whose is_type is not 3. Any other value returns only is_type
	 * 3, including null, since null = 1 is not true.
	 */
	@Query(value = "select * from category_field where if(?1 = 1,is_type != 3,is_type = 3) ", nativeQuery = true)
	List<CategoryField> findAllByBuildTable(Integer buildType);
}
