/*
 * Maintains the department tree. It creates and updates departments and lists them with filters.
 * It also deletes departments along with those descendants the repository reports as deletable,
 * and builds the nested tree. Head counts are recomputed for a department and then for each
 * ancestor in turn up to the root, so parent totals include their children's figures.
 */
package com.dorvonia.modules.system.service.impl;

import com.dorvonia.modules.system.domain.Depts;
import com.dorvonia.modules.system.domain.Fonds;
import com.dorvonia.modules.system.dto.DeptsDTO;
import com.dorvonia.modules.system.mapstruct.DeptsMapper;
import com.dorvonia.modules.system.repository.DeptsRepository;
import com.dorvonia.modules.system.repository.UserRepository;
import com.dorvonia.modules.system.service.DeptsService;
import com.dorvonia.utils.ChinesePinyinUtil;
import com.dorvonia.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class DeptsServiceImpl implements DeptsService {

    private final DeptsRepository deptsRepository;
    private final UserRepository  userRepository;
    private final DeptsMapper     deptsMapper;

    @Override
    @Transactional
    public void edit(DeptsDTO dto) {
        Depts depts = new Depts();
        if (null == dto.getId()) {
            // A new department is mapped whole from the DTO. It is linked to its fonds by an
            // id-only stub and starts with zero direct and total staff.
            depts = deptsMapper.toEntity(dto);
            Fonds fonds = new Fonds();
            fonds.setId(dto.getFondsId());
            depts.setFonds(fonds);
            depts.setDeptsPeoNum(0);
            depts.setDeptsTotalPeoNum(0);
        } else {
            // Throws NoSuchElementException when no row has this id. Only the fields listed below
            // are copied, so the fonds link and head counts stay as stored.
            depts = deptsRepository.findById(dto.getId()).get();
            depts.setDeptsParentsId(dto.getDeptsParentsId());
            depts.setDeptsCode(dto.getDeptsCode());
            depts.setDeptsName(dto.getDeptsName());
            depts.setDeptsAbbr(dto.getDeptsAbbr());
            depts.setDeptsRemarks(dto.getDeptsRemarks());
            depts.setDeptsOrders(dto.getDeptsOrders());
        }
        // Pinyin initials are recomputed from the entity's current name and abbreviation on both
        // paths, so they keep matching the saved text.
        depts.setDeptsNamePy(ChinesePinyinUtil.getPinYinHeadChar(depts.getDeptsName()));
        depts.setDeptsAbbrPy(ChinesePinyinUtil.getPinYinHeadChar(depts.getDeptsAbbr()));
        deptsRepository.saveAndFlush(depts);

    }

    @Override
    public Object initDeptsList(String search, Integer status, String fondsNo, String fondsName, String startTime,
            String endTime, Pageable page) {
        // Blank filters become null, and name filters are wrapped as LIKE patterns. For example,
        // search "hr" becomes "%hr%".
        search = StringUtils.isEmpty(search) ? null : "%" + search + "%";
        fondsNo = StringUtils.isEmpty(fondsNo) ? null : fondsNo;
        fondsName = StringUtils.isEmpty(fondsName) ? null : "%" + fondsName + "%";
        startTime = StringUtils.isEmpty(startTime) ? null : startTime;
        endTime = StringUtils.isEmpty(endTime) ? null : endTime;
        // After the wrapping above, search is either null or a pattern, so a null search selects
        // the query without a search term.
        if (StringUtils.isEmpty(search)) {
            return deptsRepository.initDeptsNotSearchList(status, fondsNo, fondsName, startTime, endTime, page);
        }
        return deptsRepository.initDeptsList(search, status, fondsNo, fondsName, startTime, endTime, page);
    }

    @Override
    public Object getSonDepts(Integer pid) {
        return deptsRepository.getSonDepts(pid);
    }

    @Override
    @Transactional
    public Object delDepts(List<Integer> deptsIds) {
        // Only the ids returned by findNotConDeptsIds are deleted, along with their descendants
        // that pass the same check.
        List<Integer> delIds = deptsRepository.findNotConDeptsIds(deptsIds);
        List<Integer> delAllIds = new ArrayList<>();
        delAllIds = getRecurrenceDeptsIds(delIds, delAllIds);
        if (delAllIds.size() > 0) {
            deptsRepository.deleteByIds(delAllIds);
        }
        return delAllIds.size();
    }

    @Override
    public List<Map<String, Object>> findByIds(List<Integer> deptsIds) {
        return deptsRepository.findByIds(deptsIds);
    }

    @Override
    @Transactional
    public void updateDeptsStatus(Integer deptsId, Integer deptsStatus) {
        deptsRepository.updateDeptsStatus(deptsId, deptsStatus);
    }



    /** 递归查询下级ID */
    private List<Integer> getRecurrenceDeptsIds(List<Integer> queryIds, List<Integer> returnIds) {
        for (Integer deptsId : queryIds) {
            returnIds.add(deptsId);
            List<Integer> sonIds = deptsRepository.findDeptsIdByParentsId(deptsId);
            if (sonIds.size() == 0) {
                continue;
            }
            // 查询出未被引用的部组ID
            List<Integer> delIds = deptsRepository.findNotConDeptsIds(sonIds);
            // 循环查询子级
            if (null == delIds || delIds.size() == 0) {
                continue;
            }
            returnIds = getRecurrenceDeptsIds(delIds, returnIds);
        }
        return returnIds;
    }

    /**
     * Child departments are attached in place. This costs one findAllByPid query for each
     * department in the tree.
     */
    @Override
    public Object getDeptsTree() {
        // 先查出所有根组织机构
        List<DeptsDTO> dtos = deptsMapper.toDto(deptsRepository.findAllByRoot());
        for (DeptsDTO dto : dtos) {
            // 查询是否有子
            List<DeptsDTO> deptSonDTO = deptsMapper.toDto(deptsRepository.findAllByPid(dto.getId()));
            if (deptSonDTO.size() > 0) {
                dto.setChildDepts(deptSonDTO);
                // 递归循环查询子部门机构
                getRecurrenceDepts(deptSonDTO);
            }
        }
        return dtos;
    }

    /** 递归查询部组机构 */
    private void getRecurrenceDepts(List<DeptsDTO> queryDTOs) {
        for (DeptsDTO dto : queryDTOs) {
            // 查询是否有子
            List<DeptsDTO> deptSonDTO = deptsMapper.toDto(deptsRepository.findAllByPid(dto.getId()));
            if (deptSonDTO.size() > 0) {
                dto.setChildDepts(deptSonDTO);

                // 递归循环查询子部门机构
                getRecurrenceDepts(deptSonDTO);
            }
        }
    }

    @Override
    @Transactional
    public void countUserNum(Integer deptsId) {
        // Sets the direct count from users in this department. The total adds the figure returned
        // by getSonDeptsPeoNum.
        Depts depts = deptsRepository.findById(deptsId).get();
        Integer deptUserNum = userRepository.countByDeptId(deptsId);
        depts.setDeptsPeoNum(deptUserNum);

        Integer sonDeptUserNum = deptsRepository.getSonDeptsPeoNum(deptsId);
        depts.setDeptsTotalPeoNum(deptUserNum + sonDeptUserNum);

        // Flushing before moving to the parent writes this department's new totals, so the
        // parent's recount reads them.
        depts = deptsRepository.saveAndFlush(depts);

        if (null != depts.getDeptsParentsId()) {
            countSuperiorUserNum(depts.getDeptsParentsId());
        }
    }

    /**
     * Repeats the same recount for each ancestor and stops at the department whose parent id is
     * null. It runs inside the caller's transaction when reached from countUserNum.
     */
    public void countSuperiorUserNum(Integer deptsId) {
        Depts depts = deptsRepository.findById(deptsId).get();
        Integer deptUserNum = userRepository.countByDeptId(deptsId);
        depts.setDeptsPeoNum(deptUserNum);

        Integer sonDeptUserNum = deptsRepository.getSonDeptsPeoNum(deptsId);
        depts.setDeptsTotalPeoNum(deptUserNum + sonDeptUserNum);

        depts = deptsRepository.saveAndFlush(depts);

        if (null != depts.getDeptsParentsId()) {
            countSuperiorUserNum(depts.getDeptsParentsId());
        }
    }

    public DeptsServiceImpl(final DeptsRepository deptsRepository, final UserRepository userRepository,
            final DeptsMapper deptsMapper) {
        this.deptsRepository = deptsRepository;
        this.userRepository  = userRepository;
        this.deptsMapper     = deptsMapper;
    }

}
