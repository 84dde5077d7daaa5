/*
 * Converts each DocumentField into its own HashMap of three entries and keeps list order, so the
 * result lines up index by index with the input.
 */
package com.dorvonia.modules.system.common;

import com.dorvonia.modules.archives.domain.DocumentField;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 将模板字段转换为建表用的 Map 列表：fieldName（列名）、isDataTypeDetails（类型）、isColumnLength（长度）
 */
public class DocumentListToMap {

    /**
     * An empty list yields an empty list, and a null list throws NullPointerException at the loop.
     * Null field values are stored as null entries.
     */
    public static List<Map<String, Object>> getMaps(List<DocumentField> list) {
        List<Map<String, Object>> maps = new ArrayList<>();
        for (DocumentField field : list) {
            Map<String, Object> map = new HashMap<>();
            map.put("fieldName", field.getFieldName());
            map.put("isDataTypeDetails", field.getIsDataTypeDetails());
            map.put("isColumnLength", field.getIsColumnLength());
            maps.add(map);
        }
        return maps;
    }
}
