/*
 * Stores and queries archive boxes: paged listings with optional filters, tag binding by tid,
 * packing and unpacking updates, and the next daily box code and barcode. cartoning reads
 * archives_case_cartoning and archives_summary to pick the new collect_formal, so a box's link
 * rows should exist before it runs. getDepositNum counts a box's distinct linked records from the
 * same link table.
 */
package com.dorvonia.modules.archives.repository;

import com.dorvonia.modules.archives.domain.ArchivesCase;

import java.util.List;
import java.util.Map;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.transaction.annotation.Transactional;

public interface ArchivesCaseRepository extends JpaRepository<ArchivesCase, String>, JpaSpecificationExecutor<ArchivesCase> {

    /**
     * Returns maps keyed by the camel-case aliases plus cnName, the category name looked up from
     * category_pid. Null arguments drop their filter, and text arguments are LIKE patterns that
     * carry their own wildcards. The count query repeats the same filters.
     */
    @SuppressWarnings("unchecked")
	@Query(value = "select id,case_code as caseCode,case_name as caseName,case_type as caseType,case_specs as caseSpecs,"+
            "collect_formal as collectFormal,"
            + "case_fonds AS caseFonds,case_year AS caseYear,case_retention AS caseRetention,"
            + "case_class AS caseClass,start_item_no AS startItemNo,end_item_no AS endItemNo,"
            + "boxing_by AS boxingBy,boxing_time AS boxingTime,inspect_by AS inspectBy,"
            + "inspect_time AS inspectTime,case_notes AS caseNotes,category_id AS categoryId,"
            + "category_pid AS categoryPid,tid,barcode,shelf_id as shelfId,folder_location AS folderLocation,"
            + "folder_location_details AS folderLocationDetails,deposit_num AS depositNum,"
            + "storage_type AS storageType,storage_time AS storageTime,"
            + "(select c.cn_name from sys_category c where c.id = category_pid) as cnName "
            + "from archives_case where if(?1 is null,1=1,case_name like ?1) "
            + "and if(?2 is null,1=1,case_code like ?2) and if(?3 is null,1=1,tid like ?3)"
            + " and if(?4 is null,1=1,barcode like ?4) and if(?5 is null,1=1,storage_type = ?5) ",
            		countQuery = "select count(1)"
                    + " from archives_case where if(?1 is null,1=1,case_name like ?1) and if(?2 is null,1=1,case_code like ?2) and if(?3 is null,1=1,tid like ?3) and if(?4 is null,1=1,barcode like ?4) and if(?5 is null,1=1,storage_type = ?5) ",nativeQuery = true)
    public Page<Map<String, Object>> initCaseList(String caseName, String caseCode, String tid, String barcode, Integer storageType, Pageable pageable);

    /**
     * JPQL count of every box, whatever its type; the overload at the end counts only boxes with a
     * non-zero type.
     */
    @Query(value = "select count(id) from ArchivesCase")
    public Integer getCaseNum();

    public List<ArchivesCase> findAllByCaseName(String caseName);

    public List<ArchivesCase> findAllByBarcode(String barcode);

    @Query(value = "from ArchivesCase where id = ?1")
    public ArchivesCase findCaseById(String id);

    /**
     * Returns the number of rows updated, which is 0 when no box has that id.
     */
    @Modifying
    @Query("update ArchivesCase set tid = ?1 where id = ?2 ")
    public Integer bindTag(String tid, String id);

    /**
     * Clears the tag from every box that carries it, so afterwards the tid is bound to no box.
     */
    @Modifying
    @Query("update ArchivesCase set tid = null where tid = ?1")
    public void unbindTag(String tid);

    /**
     * Sets the box's type and packer and stamps boxing_time with the database clock.
     * collect_formal is copied from the summary of the first linked record: 3 stays 3, any other
     * value becomes 1, and with no link row the subquery yields NULL. The update runs
     * transactionally and rolls back on any exception.
     */
    @Modifying
    @Transactional(rollbackFor=Exception.class)
    @Query(nativeQuery = true, value = "update archives_case set case_type = ?2,boxing_by = ?3,boxing_time = now(),collect_formal = (select if(asy.collect_formal = 3,3,1) from archives_summary asy where asy.archives_id = (select acc.parent_id from archives_case_cartoning acc where acc.case_id = ?1 limit 0,1)) where id = ?1")
    public Integer cartoning(String caseId, Integer caseType, String createBy);

    /**
     * Returns a box to the empty state: type, deposit count and collect_formal go to 0, and the
     * packer, boxing time and both category fields are cleared.
     */
    @Modifying
    @Transactional(rollbackFor=Exception.class)
    @Query(nativeQuery = true, value = "update archives_case set case_type = 0,deposit_num = 0,boxing_by = null,boxing_time = null,category_id = null,category_pid = null,collect_formal=0 where id = ?1")
    public Integer unpacking(String caseId);

    /**
     * Groups the box's links by parent_id, so a record linked more than once counts once. For
     * example, links with parents A, A and B give 2.
     */
    @Query(value = "select count(1) from (select parent_id from archives_case_cartoning where case_id = ?1 group by parent_id) t", nativeQuery = true)
    public Integer getDepositNum(String caseId);

    /**
     * Builds the next box code from the three-character prefix, today's date as yyyyMMdd in
     * characters 4 to 11, and a four-digit sequence from character 12. Today's highest suffix plus
     * one is zero-padded: 0007 gives 0008, and no code for today gives 0001. MAX compares the
     * suffixes as strings, which matches number order only while every suffix has four digits.
     */
    @Query(value = "SELECT CONCAT('档案盒', DATE_FORMAT(CURDATE(), '%Y%m%d'), LPAD(IFNULL(MAX(SUBSTRING(case_code, 12)), 0) + 1, 4, '0')) AS newcode FROM archives_case WHERE SUBSTRING(case_code, 4, 8) = DATE_FORMAT(CURDATE(), '%Y%m%d')", nativeQuery = true)
    public String getNewCaseCode();
    
    /**
     * Uses the same scheme for barcodes: H, then the date in characters 2 to 9, then the sequence
     * from character 10.
     */
    @Query(value = "SELECT CONCAT('H', DATE_FORMAT(CURDATE(), '%Y%m%d'), LPAD(IFNULL(MAX(SUBSTRING(barcode, 10)), 0) + 1, 4, '0')) AS newcode FROM archives_case WHERE SUBSTRING(barcode, 2, 8) = DATE_FORMAT(CURDATE(), '%Y%m%d')", nativeQuery = true)
    public String getNewBarcode();

    /**
     * Lists boxes with no folder location. Null text filters are skipped, and case_type must be 0
     * or isFormal; a null isFormal leaves only type 0. When categoryPid is set, empty boxes (type
     * 0) must have no category and other boxes must match it. When selectedCaseType is null only
     * empty boxes remain; otherwise a box must be type 0 or that type.
     */
    @Query(value = "select * from archives_case where folder_location is null and case_type in (0,?5) and if(?1 is null,1=1,case_name like ?1) and if(?2 is null,1=1,case_code like ?2) and if(?3 is null,1=1,tid like ?3) and if(?4 is null,1=1,barcode like ?4) and if(?6 is null,1=1,case_fonds = ?6) and if(?7 is null,1=1,if(case_type = 0,category_pid is null,category_pid = ?7)) and if(?8 is null,case_type = 0,case_type in (0,?8)) ", nativeQuery = true)
    public Page<ArchivesCase> initCartoningList(String caseName, String caseCode, String tid, String barcode, Integer isFormal, String fonds, String categoryPid, Integer selectedCaseType, Pageable pageable);

    /**
     * When fondsIds is null, every box with a non-zero type is counted. Otherwise only boxes whose
     * case_fonds equals the fonds_no of one of those sys_fonds ids are counted.
     */
    @Query(value = "select count(1) from archives_case where case_type !=0 and if(coalesce(?1) is null,1=1,case_fonds in (select f.fonds_no from sys_fonds f where f.fonds_id in (?1)))", nativeQuery = true)
    public Integer getCaseNum(List<String> fondsIds);
}
