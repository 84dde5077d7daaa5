/*
 * Wraps a page's content and total count in an insertion-ordered map, so content is serialized
 * before totalElements.
 */
package com.dorvonia.utils;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.data.domain.Page;

/**
 * 分页结果：{"content": [...], "totalElements": n}
 */
public class PageUtil {

    public static Map<String, Object> toPage(Page<?> page) {
        return toPage(page.getContent(), page.getTotalElements());
    }

    /**
     * Also serves lists paged by hand; totalElements is stored exactly as given.
     */
    public static Map<String, Object> toPage(List<?> content, Object totalElements) {
        Map<String, Object> map = new LinkedHashMap<>(2);
        map.put("content", content);
        map.put("totalElements", totalElements);
        return map;
    }
}
