package com.dorvonia.modules.system.service;

import com.dorvonia.modules.system.domain.Special;
import com.dorvonia.modules.system.dto.SpecialDTO;

import java.util.List;
import java.util.Set;

/**
 * Special tree with String ids. updateSort receives a Set, so each DTO must carry its own sort
 * value.
 */
public interface SpecialService {
    /**
     * 新增或修改专题
     * @param resources
     */
    void editSpecial(SpecialDTO resources);

    /**
     * 加载
     * @return
     */
    List<Special> buildTree();

    /**
     * 加载指定节点信息
     * @param pid
     * @return
     */
    List<Special> getChildren(String pid);

    /**
     * 删除专题
     * @param id
     */
    void delete(String id);

    /**
     * 专题排序
     * @param resources
     */
    void updateSort(Set<SpecialDTO> resources);
}
