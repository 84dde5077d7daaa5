/*
 * Maintains metadata definitions and their nested information items. buildTree turns a flat
 * metadata list into roots with their direct children in memory. Information items are saved from
 * a fastjson array and read back as a tree by querying each node's children recursively, one
 * repository call per node. Writes either map a new row from the DTO or load the existing row by
 * id and copy selected fields.
 */
package com.dorvonia.modules.system.service.impl;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dorvonia.modules.system.domain.Metadata;
import com.dorvonia.modules.system.domain.MetadataInfo;
import com.dorvonia.modules.system.dto.MetadataDTO;
import com.dorvonia.modules.system.dto.MetadataInfoDTO;
import com.dorvonia.modules.system.repository.MetadataInfoRepository;
import com.dorvonia.modules.system.repository.MetadataRepository;
import com.dorvonia.modules.system.service.MetadataService;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.modelmapper.ModelMapper;
import org.modelmapper.TypeToken;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class MetadataServiceImpl implements MetadataService {
    private final MetadataRepository metadataRepository;
    private final MetadataInfoRepository metadataInfoRepository;

    /**
     * A default-configured ModelMapper used for Metadata to MetadataDTO conversion in buildTree
     * and edit.
     */
    ModelMapper modelMapper = new ModelMapper();

    /**
     * @return 获取全部元数据
     */
    @Override
    public List<Metadata> findAll() {
        return metadataRepository.findAll();
    }


    /**
     * 创建分类树结构
     *
     * @param metadatas 数据库分类结构
     * @return MetadataDTO转化成树
     */
    @Override
    public List<MetadataDTO> buildTree(List<Metadata> metadatas) {
        List<MetadataDTO> newTrees = new ArrayList<>();
        // Every item is mapped once up front; each mapped item is then compared with every entity,
        // so the work grows with the square of the list size.
        List<MetadataDTO> trees = modelMapper.map(metadatas, new TypeToken<List<MetadataDTO>>() {
        }.getType());
        Set<Long> ids = new HashSet<>();

        for (MetadataDTO dto : trees) {
            if (null == dto.getParentsId()) {
                //父id为空证明该类是一级分类
                newTrees.add(dto);
            }
            for (Metadata it : metadatas) {
                // 找出当前节点的直接子节点
                if (dto.getId().equals(it.getParentsId())) {
                    if (dto.getChildren() == null) {
                        dto.setChildren(new ArrayList<>());
                    }
                    // The child added is a new DTO mapped from the entity, not the item from trees
                    // that gets its own children list, so returned nodes carry their direct
                    // children. Each child id is recorded for the fallback below.
                    dto.getChildren().add(modelMapper.map(it, MetadataDTO.class));
                    ids.add(it.getId());
                }
            }
        }
        // Without any root, the result falls back to every item that is no item's child.
        if (newTrees.size() == 0) {
            // Example: items 1 (parent 9) and 2 (parent 1) give no root and ids {2}, so the result
            // is item 1 with child 2.
            newTrees = trees.stream().filter(s -> !ids.contains(s.getId())).collect(Collectors.toList());
        }
        return newTrees;

    }

    @Override
    @Transactional
    public void edit(MetadataDTO dto) {
        Metadata metadata = new Metadata();
        // A null id creates a row from the whole DTO; otherwise get() throws
        // NoSuchElementException for an unknown id, and only the fields below are updated.
        if (null == dto.getId()) {
            metadata = modelMapper.map(dto,Metadata.class);
        }else {
            metadata = metadataRepository.findById(dto.getId()).get();
            // 其他信息插入数据，父id不需要重新赋值绑定即可获取id
            metadata.setMetadataName(dto.getMetadataName());
            metadata.setMetadataType(dto.getMetadataType());
            metadata.setMetadataStandardNumber(dto.getMetadataStandardNumber());
            metadata.setMetadataStandardName(dto.getMetadataStandardName());
            metadata.setMetadataStandardRange(dto.getMetadataStandardRange());
            metadata.setIsDefault(dto.getIsDefault());
            metadata.setIsSequence(dto.getIsSequence());
        }
        metadataRepository.saveAndFlush(metadata);
    }

    @Override
    public Metadata findById(String metedataId) {
        // Long.parseLong throws NumberFormatException on non-numeric input; an unknown id returns
        // an empty Metadata rather than null.
        return metadataRepository.findById(Long.parseLong(metedataId)).orElseGet(Metadata::new);
    }

    /**
     * 根据json数组保存元数据的信息项
     */
    @Override
    @Transactional
    public void editMetadataInfo(String metadataId, JSONArray jsonArray) {
        // A null or empty array changes nothing. Loading the metadata first makes an unknown id
        // fail with NoSuchElementException before any item is saved.
        if (jsonArray != null && jsonArray.size() != 0) {
            Metadata metadata = metadataRepository.findById(Long.parseLong(metadataId)).get();
            Set<MetadataInfo> set = new HashSet<>();
            for (int i = 0; i < jsonArray.size(); i++) {
                // Each element must be a JSON object, or the cast throws ClassCastException.
                JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                MetadataInfo info = new MetadataInfo();
                // Values are converted through their string form, e.g. the number 7 becomes "7"
                // and then 7L; an absent key stays null, and a null id leaves the item without an
                // id.
                info.setId(jsonObject.get("metadataInfoId") == null ? null : Long.parseLong("" + jsonObject.get("metadataInfoId")));
                info.setInfoParentId(jsonObject.get("parentInfoId") == null ? null : Long.parseLong("" + jsonObject.get("parentInfoId")));
                // The item refers to its metadata through a new instance carrying only the id, not
                // the loaded entity.
                Metadata thismeta = new Metadata();
                thismeta.setId(metadata.getId());
                info.setMetadata(thismeta);
                info.setInfoCode(jsonObject.get("infoCode") == null ? null : jsonObject.get("infoCode") + "");
                info.setInfoName(jsonObject.get("infoName") == null ? null : jsonObject.get("infoName") + "");
                info.setFieldName(jsonObject.get("fieldName") == null ? null : jsonObject.get("fieldName") + "");
                info.setFieldCnName(jsonObject.get("fieldCnName") == null ? null : jsonObject.get("fieldCnName") + "");
                info.setIsSequence(jsonObject.get("isSequence") == null ? null : Integer.parseInt("" + jsonObject.get("isSequence")));
                set.add(info);
            }
            metadataInfoRepository.saveAllAndFlush(set);
        }
    }

    /**
     * 删除数据类型信息
     */
    @Override
    @Transactional
    public Object delMetadata(Long metadataId) {
        metadataRepository.deleteById(metadataId);
        return metadataId;
    }

    @Override
    @Transactional
    public Object delMetadataInfos(List<Long> metadataInfoIds) {
        metadataInfoRepository.deleteAllById(metadataInfoIds);
        // The count is the number of ids requested, not a number confirmed by the delete.
        return metadataInfoIds.size();
    }

    /**
     * 获取数据信息结构
     */
    @Override
    public List<MetadataInfoDTO> getMetadataInfos(Long metadataId) {
        List<MetadataInfoDTO> returnDTO = new ArrayList<>();
        // The repository supplies the starting items; each one's children are fetched by parent id
        // and expanded by getRecurrenceInfos.
        Set<MetadataInfo> infos = metadataInfoRepository.getMetadataInfos(metadataId);
        for (MetadataInfo info : infos) {
            MetadataInfoDTO dto = new MetadataInfoDTO();
            dto.setId(info.getId());
            dto.setInfoParentId(info.getInfoParentId());
            dto.setMetadata(info.getMetadata());
            dto.setInfoCode(info.getInfoCode());
            dto.setInfoName(info.getInfoName());
            dto.setFieldName(info.getFieldName());
            dto.setFieldCnName(info.getFieldCnName());
            dto.setIsSequence(info.getIsSequence());
            //递归遍历子节点字段
            List<MetadataInfo> childInfo = metadataInfoRepository.getInfoByPid(info.getId());
            dto.setChildren(getRecurrenceInfos(childInfo));
            returnDTO.add(dto);
        }
        return returnDTO;
    }

    /**
     * Copies each item into a DTO and recurses on the items whose parent id is its id, stopping at
     * items with none; the parent links must hold no cycle for this to end. Its field copying
     * matches getMetadataInfos, so both must change together.
     */
    public List<MetadataInfoDTO> getRecurrenceInfos(List<MetadataInfo> infos) {
        List<MetadataInfoDTO> returnDTO = new ArrayList<>();
        for (MetadataInfo info : infos) {
            MetadataInfoDTO dto = new MetadataInfoDTO();
            dto.setId(info.getId());
            dto.setInfoParentId(info.getInfoParentId());
            dto.setMetadata(info.getMetadata());
            dto.setInfoCode(info.getInfoCode());
            dto.setInfoName(info.getInfoName());
            dto.setFieldName(info.getFieldName());
            dto.setFieldCnName(info.getFieldCnName());
            dto.setIsSequence(info.getIsSequence());
            //递归遍历子节点字段
            List<MetadataInfo> childInfo = metadataInfoRepository.getInfoByPid(info.getId());
            dto.setChildren(getRecurrenceInfos(childInfo));
            returnDTO.add(dto);
        }
        return returnDTO;
    }

    public MetadataServiceImpl(final MetadataRepository metadataRepository,
                               final MetadataInfoRepository metadataInfoRepository) {
        this.metadataRepository = metadataRepository;
        this.metadataInfoRepository = metadataInfoRepository;
    }

}
