/*
 * Service contract for the field dictionary of a document type. It covers bulk and single save,
 * field listing for input, management and display, and duplicate checks on field names. It also
 * covers quick edits and several ordering and display-state updates driven by sets of
 * ArchivesDisplaySmallDTO.
 */
package com.dorvonia.modules.system.service;

import com.dorvonia.modules.system.dto.ArchivesDictionaryFastDTO;
import com.dorvonia.modules.system.dto.ArchivesDisplaySmallDTO;
import com.dorvonia.modules.system.dto.DocumentDictionaryDTO;

import java.util.List;
import java.util.Set;

public interface DocumentDictionaryService {
    void saveAll(List<DocumentDictionaryDTO> documentDictionaryDTOS);

    /**
     * isInput is an Integer argument passed along with the document id to choose which field list
     * is returned.
     */
    List<DocumentDictionaryDTO> initDocumentField(String documentId, Integer isInput);

    List<DocumentDictionaryDTO> documentFieldManage(String documentId);

    void create(DocumentDictionaryDTO documentDictionaryDTO);

    void update(DocumentDictionaryDTO documentDictionaryDTO);

    void delete(String documentId);

    /**
     * Both duplicate checks also take an id argument alongside the document id and name.
     */
    boolean isFieldRepeat(String documentId, String fieldName, String id);

    boolean isFieldCnRepeat(String documentId, String fieldCnName, String id);

    void editFast(List<ArchivesDictionaryFastDTO> archivesDictionaryFastDTOS);

    void updateIsDisplayFormat(String id, Boolean isDisplay);

    void changeDisplayState(Set<ArchivesDisplaySmallDTO> archivesDisplaySmallDTOS);

    void createListDisplay(Set<ArchivesDisplaySmallDTO> archivesDisplaySmallDTOS);

    void updateDisplaryOrder(Set<ArchivesDisplaySmallDTO> archivesDisplaySmallDTOS);

    void updateArcQueue(Set<ArchivesDisplaySmallDTO> archivesDisplaySmallDTOS);

    void updateOrderBy(Set<ArchivesDisplaySmallDTO> archivesDisplaySmallDTOS);

    /**
     * Takes one id and returns DocumentDictionaryDTOs, with no extra flag, unlike
     * initDocumentField and getIsDisPlayState.
     */
    List<DocumentDictionaryDTO> initDocumentFieldByShow(String id);

    List<DocumentDictionaryDTO> getIsDisPlayState(Boolean isDisplay, String id);

    /**
     * The only ordering update here that takes a List rather than a Set, so the caller's order and
     * any duplicates reach the implementation.
     */
    void upardicSort(List<ArchivesDisplaySmallDTO> archivesDisplaySmallDTOS);
}
