/*
 * Lombok generates accessors, equals, hashCode, toString, a builder and both constructors; the
 * Boolean fields stay null unless set.
 */
package com.dorvonia.modules.archives.domain.vo;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class FileChunkCheckResponse {
    private Boolean skipUpload;
    private String url;
    private List<Integer> uploaded;
    private Boolean needMerge;
}
