/*
 * Serves the department screens as column maps: a keyword search, a page of top-level departments,
 * per-parent child lists and lookups by id, each joined to sys_fonds for the fonds name. Most of
 * the map queries also carry sonNum, the count of direct children, so a tree client knows which
 * nodes expand. Optional filters are written as MySQL if(?n is null,1=1,...), so a null argument
 * drops that condition. Entity lookups over parent links, a sum of child head counts, and a bulk
 * status update and delete support tree maintenance.
 */
package com.dorvonia.modules.system.repository;

import com.dorvonia.modules.system.domain.Depts;

import java.util.List;
import java.util.Map;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;

public interface DeptsRepository extends JpaRepository<Depts, Integer>, JpaSpecificationExecutor<Depts> {

    /**
     * Five LIKE selects on depts_code, depts_name, depts_name_py, depts_abbr and depts_abbr_py are
     * combined with UNION, which removes duplicates, so a department matching in two columns
     * appears once. The keyword has no null guard: a null makes every LIKE unknown and nothing
     * matches, and the caller supplies any wildcards. Departments whose fonds_id has no sys_fonds
     * row are dropped by the inner join. Newest updates come first. The countQuery repeats the
     * union and every filter and must stay identical, or page totals stop matching the rows.
     */
    @Query(value = "select t.depts_id as deptsId,t.fonds_id as fondsId,f.fonds_name as fondsName,t.depts_parents_id as deptsParentsId," +
            "t.depts_code as deptsCode,t.depts_name as deptsName,t.depts_name_py as deptsNamePy,t.depts_abbr as deptsAbbr," +
            "t.depts_abbr_py as deptsAbbrPy,t.depts_peo_num as deptsPeoNum,t.depts_total_peo_num as deptsTotalPeoNum," +
            "t.depts_remarks as deptsRemarks,t.depts_status as deptsStatus,t.depts_orders as deptsOrders," +
            "t.create_time as createTime,t.update_time as updateTime,(select count(1) from sys_depts where t.depts_id = depts_parents_id) as sonNum " +
            "from (select * from sys_depts where depts_code like ?1 union select * from sys_depts where depts_name like ?1 " +
            "union select * from sys_depts where depts_name_py like ?1 union select * from sys_depts where depts_abbr like ?1 " +
            "union select * from sys_depts where depts_abbr_py like ?1 ) t " +
            "inner join sys_fonds f on t.fonds_id = f.fonds_id " +
            "where if(?2 is null,1=1,depts_status = ?2) and if(?3 is null,1=1,t.fonds_id = ?3) " +
            "and if(?4 is null,1=1,f.fonds_name like ?4)" +
            "and if(?5 is null,1=1,t.create_time >= ?5) and if(?6 is null,1=1,t.create_time <= ?6) " +
            "order by t.update_time desc ",
            countQuery = "select count(1) from (select * from sys_depts where depts_code like ?1 union select * from sys_depts where depts_name like ?1 " +
            "union select * from sys_depts where depts_name_py like ?1 union select * from sys_depts where depts_abbr like ?1 " +
            "union select * from sys_depts where depts_abbr_py like ?1 ) t inner join sys_fonds f on t.fonds_id = f.fonds_id " +
            "where if(?2 is null,1=1,depts_status = ?2) and if(?3 is null,1=1,t.fonds_id = ?3) and if(?4 is null,1=1,f.fonds_name like ?4) " +
            "and if(?5 is null,1=1,t.create_time >= ?5) and if(?6 is null,1=1,t.create_time <= ?6)",
            nativeQuery = true)
    Page<Map<String, Object>> initDeptsList(String keyword, Integer deptsStatus, String fondsId, String fondsName, String createTimeStart, String createTimeEnd, Pageable pageable);



    /**
     * Without a keyword, only top-level departments (null depts_parents_id) are paged, with the
     * same optional status, fonds, fonds-name and inclusive create_time filters, ordered by
     * depts_orders for tree display. As above, the countQuery must carry the same conditions.
     */
    @Query(value = "select t.depts_id as deptsId,t.fonds_id as fondsId,f.fonds_name as fondsName,t.depts_parents_id as deptsParentsId," +
            "t.depts_code as deptsCode,t.depts_name as deptsName,t.depts_name_py as deptsNamePy,t.depts_abbr as deptsAbbr," +
            "t.depts_abbr_py as deptsAbbrPy,t.depts_peo_num as deptsPeoNum,t.depts_total_peo_num as deptsTotalPeoNum," +
            "t.depts_remarks as deptsRemarks,t.depts_status as deptsStatus,t.depts_orders as deptsOrders," +
            "t.create_time as createTime,t.update_time as updateTime, (select count(1) from sys_depts where t.depts_id = depts_parents_id) as sonNum " +
            "from sys_depts t inner join sys_fonds f on t.fonds_id = f.fonds_id " +
            "where t.depts_parents_id is null and " +
            "if(?1 is null,1=1,depts_status = ?1) and if(?2 is null,1=1,t.fonds_id = ?2) and if(?3 is null,1=1,f.fonds_name like ?3)" +
            "and if(?4 is null,1=1,t.create_time >= ?4) and if(?5 is null,1=1,t.create_time <= ?5) " +
            "order by t.depts_orders asc ",
            countQuery = "select count(1) from sys_depts t inner join sys_fonds f on t.fonds_id = f.fonds_id where t.depts_parents_id is null and " +
            "if(?1 is null,1=1,depts_status = ?1) and if(?2 is null,1=1,t.fonds_id = ?2) and if(?3 is null,1=1,f.fonds_name like ?3) " +
            "and if(?4 is null,1=1,t.create_time >= ?4) and if(?5 is null,1=1,t.create_time <= ?5)",
            nativeQuery = true)
    Page<Map<String, Object>> initDeptsNotSearchList(Integer deptsStatus, String fondsId, String fondsName, String createTimeStart, String createTimeEnd, Pageable pageable);


    /**
     * Direct children of one parent in depts_orders order, each with its own sonNum so the client
     * can tell which ones expand further.
     */
    @Query(value = "select t.depts_id as deptsId,t.fonds_id as fondsId,f.fonds_name as fondsName,t.depts_parents_id as deptsParentsId," +
            "t.depts_code as deptsCode,t.depts_name as deptsName,t.depts_name_py as deptsNamePy,t.depts_abbr as deptsAbbr," +
            "t.depts_abbr_py as deptsAbbrPy,t.depts_peo_num as deptsPeoNum,t.depts_total_peo_num as deptsTotalPeoNum," +
            "t.depts_remarks as deptsRemarks,t.depts_status as deptsStatus,t.depts_orders as deptsOrders," +
            "t.create_time as createTime,t.update_time as updateTime, (select count(1) from sys_depts where t.depts_id = depts_parents_id) as sonNum " +
            "from sys_depts t inner join sys_fonds f on t.fonds_id = f.fonds_id " +
            "where t.depts_parents_id = ?1 order by t.depts_orders asc ",
            nativeQuery = true)
    List<Map<String, Object>> initDeptsSonList(String parentId);


    /**
     * Same rows as initDeptsSonList but unordered and keyed by an Integer parent id.
     */
    @Query(value = "select t.depts_id as deptsId,t.fonds_id as fondsId,f.fonds_name as fondsName,t.depts_parents_id as deptsParentsId," +
            "t.depts_code as deptsCode,t.depts_name as deptsName,t.depts_name_py as deptsNamePy,t.depts_abbr as deptsAbbr," +
            "t.depts_abbr_py as deptsAbbrPy,t.depts_peo_num as deptsPeoNum,t.depts_total_peo_num as deptsTotalPeoNum," +
            "t.depts_remarks as deptsRemarks,t.depts_status as deptsStatus,t.depts_orders as deptsOrders," +
            "t.create_time as createTime,t.update_time as updateTime, (select count(1) from sys_depts where t.depts_id = depts_parents_id) as sonNum " +
            "from sys_depts t inner join sys_fonds f on t.fonds_id = f.fonds_id " +
            "where t.depts_parents_id = ?1 ",
            nativeQuery = true)
    List<Map<String, Object>> getSonDepts(Integer parentId);


    /**
     * Children of pid that no sys_user row points at through dept_id; the group by only reduces
     * the subquery to distinct dept ids.
     */
    @Query(value = "select t.depts_id from sys_depts t where t.depts_parents_id = ?1 " +
            "and t.depts_id not in (select u.dept_id from sys_user u group by u.dept_id )", nativeQuery = true)
    List<Integer> findDeptsIdByParentsId(Integer pid);


    /**
     * coalesce over the expanded list is null only when every element is null, and then the id
     * restriction is dropped; otherwise only the listed ids are checked for having no users.
     */
    @Query(value = "select t.depts_id from sys_depts t where if(coalesce(?1) is null,1=1,t.depts_id in (?1)) " +
            "and t.depts_id not in (select u.dept_id from sys_user u group by u.dept_id)",
            nativeQuery = true)
    List<Integer> findNotConDeptsIds(List<Integer> deptsIds);

    /**
     * Detail rows for the listed ids without sonNum or ordering; ids without a matching sys_fonds
     * row are left out by the inner join.
     */
    @Query(value = "select t.depts_id as deptsId,t.fonds_id as fondsId,f.fonds_name as fondsName,t.depts_parents_id as deptsParentsId," +
            "t.depts_code as deptsCode,t.depts_name as deptsName,t.depts_name_py as deptsNamePy,t.depts_abbr as deptsAbbr," +
            "t.depts_abbr_py as deptsAbbrPy,t.depts_peo_num as deptsPeoNum,t.depts_total_peo_num as deptsTotalPeoNum," +
            "t.depts_remarks as deptsRemarks,t.depts_status as deptsStatus,t.depts_orders as deptsOrders," +
            "t.create_time as createTime,t.update_time as updateTime " +
            "from sys_depts t inner join sys_fonds f on t.fonds_id = f.fonds_id " +
            "where t.depts_id in ?1 ",
            nativeQuery = true)
    List<Map<String, Object>> findByIds(List<Integer> ids);


    /**
     * Sets one department's status; the persistence context is not cleared afterwards, so Depts
     * entities already loaded keep the old value.
     */
    @Modifying
    @Query(value = "update sys_depts set depts_status = ?2 where depts_id = ?1",
            nativeQuery = true)
    void updateDeptsStatus(Integer ids, Integer state);


    /**
     * Bulk delete by an id list that bypasses entity removal, so no JPA cascades or callbacks run
     * for the removed rows.
     */
    @Modifying
    @Query(value = "delete from sys_depts where depts_id in ?1",
            nativeQuery = true)
    void deleteByIds(List<Integer> ids);

    /**
     * All departments of a fonds as entities, unordered.
     */
    @Query(value = "select * from sys_depts where fonds_id = ?1",
            nativeQuery = true)
    List<Depts> findDeptByFonds(Integer fondsId);


    /**
     * Entity forms of the root and child lookups, neither ordered; a head-count sum over children
     * follows, where ifnull turns no children into 0, e.g. children with 3 and 5 people give 8.
     */
    @Query(value = "select * from sys_depts where depts_parents_id is null",
            nativeQuery = true)
    List<Depts> findAllByRoot();


    @Query(value = "select * from sys_depts where depts_parents_id = ?1",
            nativeQuery = true)
    List<Depts> findAllByPid(Integer id);

    /**
     * 根据父部门id查询子部门的人数之和
     */
    @Query(value = "select ifnull(sum(depts_peo_num),0) from sys_depts where depts_parents_id = ?1",
            nativeQuery = true)
    Integer getSonDeptsPeoNum(Integer parentId);
}
