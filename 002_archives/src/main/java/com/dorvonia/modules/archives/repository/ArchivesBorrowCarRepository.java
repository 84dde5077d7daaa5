/*
 * Serves a user's borrow cart. Native MySQL queries list the archives a given creator has put in
 * the cart, check whether an archive is already there, and remove chosen archives from it. The
 * listing joins each cart row to its archive summary and returns only summaries with
 * collect_formal 3 and no deletion time. A cart row whose archive fails those checks stays stored
 * but is not listed.
 */
package com.dorvonia.modules.archives.repository;

import com.dorvonia.modules.archives.domain.ArchivesBorrowCar;

import java.util.List;
import java.util.Map;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;

public interface ArchivesBorrowCarRepository extends JpaRepository<ArchivesBorrowCar, String>, JpaSpecificationExecutor<ArchivesBorrowCar> {
	
	/**
	 * Each row comes back as a map keyed by the column aliases, with the category name and class
	 * name looked up per row. A null keyword skips the text filter; otherwise the keyword is
	 * matched with LIKE against title and archive number joined together, so the caller supplies
	 * any % wildcards. The count query repeats the same join and filters and must stay in step for
	 * page totals to match.
	 */
	@SuppressWarnings("unchecked")
	@Query(value = "select asy.archives_id as archivesId,"
					+ "asy.maintitle,"
					+ "asy.archive_no as archiveNo,"
					+ "asy.category_pid as categoryPid,"
					+ "asy.category_level as categoryLevel,"
					+ "asy.process_status as processStatus,"
					+ "DATE_FORMAT(car.create_time,'%Y-%m-%d %H:%i:%s') as createTime,"
					+ "asy.is_entity as isEntity,"
					+ "(select c.cn_name from sys_category c where c.id = asy.category_pid) as categoryName,"
					+ "(select ac.name from archives_class ac where asy.archive_ctg_no = ac.id) as archivesClassName "
				 + "from archives_borrow_car car "
				 + "inner join archives_summary asy on car.archives_id = asy.archives_id "
				 + "where car.create_by = ?1 "
				 + "and asy.collect_formal = 3 "
				 + "and asy.is_delete_time is null "
				 + "and if(?2 is null,1=1,concat(asy.maintitle,asy.archive_no) like ?2) "
				 + "order by car.create_time desc ",
				countQuery = "select count(1)"
						 + " from archives_borrow_car car "
						 + "inner join archives_summary asy on car.archives_id = asy.archives_id "
						 + "where car.create_by = ?1 "
						 + "and asy.collect_formal = 3 "
						 + "and asy.is_delete_time is null and if(?2 is null,1=1,concat(asy.maintitle,asy.archive_no) like ?2) ",nativeQuery = true)
    Page<Map<String, Object>> initborrowCar(String createBy, String keyword,Pageable pageable);

    /**
     * A count above 0 means this creator already has the archive in the cart.
     */
    @Query(value = "select count(1) from archives_borrow_car where archives_id = ?1 and create_by = ?2",nativeQuery = true)
    Integer countByArchivesIdAndCreateBy(String archivesId, String createBy);

    /**
     * Deletes only the cart rows of the user passed as sessionCtgNo whose archive id is in the
     * list. As a modifying query, it needs a transaction opened by the caller.
     */
    @Modifying
    @Query(value = "delete from archives_borrow_car where create_by = ?1 and archives_id in ?2",nativeQuery = true)
    void clearAddUtilize(String sessionCtgNo, List<String> ids);
}
