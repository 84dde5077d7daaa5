/*
 * Service contract for Metadata. It covers fetching all records and building them into a DTO tree,
 * saving and single lookup. It also covers bulk edit of metadata info from a fastjson array,
 * deletes, and the info list for one metadata id.
 */
package com.dorvonia.modules.system.service;

import com.alibaba.fastjson.JSONArray;
import com.dorvonia.modules.system.domain.Metadata;
import com.dorvonia.modules.system.dto.MetadataDTO;
import com.dorvonia.modules.system.dto.MetadataInfoDTO;

import java.util.List;

public interface MetadataService {

    List<Metadata> findAll();

    /**
     * Takes the flat list as an argument, for example the result of findAll, and returns it as
     * MetadataDTO tree nodes.
     */
    List<MetadataDTO> buildTree(List<Metadata> allMateData);

    void edit(MetadataDTO metadataDTO);

    Metadata findById(String registId);

    /**
     * params is a fastjson JSONArray, and isMetadataOn is passed as a String.
     */
    void editMetadataInfo(String isMetadataOn, JSONArray params);

    Object delMetadata(Long registId);

    Object delMetadataInfos(List<Long> ids);

    List<MetadataInfoDTO>  getMetadataInfos(Long metadataId);
}
