/*
 * Service contract for Document records. It covers saving from a DTO, the full tree and children,
 * delete, sort updates, parent and child id lookups, and a menu tree built from a list of color
 * ids and a property value.
 */
package com.dorvonia.modules.system.service;

import cn.hutool.json.JSONArray;

import com.dorvonia.modules.archives.domain.Document;
import com.dorvonia.modules.system.dto.DocumentDTO;

import java.util.List;
import java.util.Set;

public interface DocumentService {
    void editDocument(DocumentDTO documentDTO);

    List<Document> buildTree() ;

    /**
     * Returns a hutool JSONArray rather than Document entities, so callers receive ready JSON
     * nodes.
     */
    JSONArray getMenuTreePerpare(List<Integer> colorIdsList, Integer propertyValue) ;


    List<Document> getChildren(String documentId);

    boolean delete(String id);

    void updateSort(Set<DocumentDTO> documentDTOS);

    String findSonIdByDocumentId(String documentId);

    Document findDocumentBySonId(String sonId);
}
