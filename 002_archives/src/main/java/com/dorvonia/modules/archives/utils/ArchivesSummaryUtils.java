/*
 * Copies one archive row's column values onto an ArchivesSummary entity by matching column names
 * to reflected fields, then stamps the archive id, collect state and category ids and saves it.
 * The name-to-field map is built once by summaryFields when the class loads, and every addSummary
 * call only reads it.
 */
package com.dorvonia.modules.archives.utils;

import com.dorvonia.modules.archives.domain.ArchivesSummary;
import com.dorvonia.modules.archives.repository.ArchivesSummaryRepository;

import cn.hutool.core.convert.Convert;
import cn.hutool.core.util.StrUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

import javax.persistence.Column;

/**
 * 档案摘要表 archives_summary 的同步：每条档案写入门类表后，同样的字段值也写入摘要表
 */
public class ArchivesSummaryUtils {

    /**
     * 摘要实体的属性，按列名索引（只在类加载时反射一次）
     */
    private static final Map<String, Field> FIELDS = summaryFields();

    /**
     * 将 columns（逗号分隔的列名）与 values（逐列对应的值）中摘要表有的列写入 summary
     * （写成 SQL 字符串字面量的值，如 'abc'，存引号内的 abc），再设置档案id、整理状态和门类信息（category：sys_category 行），保存并返回
     */
    public static ArchivesSummary addSummary(String columns, String[] values, String archivesId, Integer collectFormal,
                                             Map<String, Object> category, ArchivesSummary summary,
                                             ArchivesSummaryRepository archivesSummaryRepository) {
        // Names and values are paired by position, and the loop stops at the shorter array, so
        // surplus names or values are ignored.
        String[] names = columns.split(",");
        for (int i = 0; i < names.length && i < values.length; i++) {
            // A column the summary entity lacks gives null here and is skipped.
            Field field = FIELDS.get(names[i].trim());
            if (field != null) {
                // Quotes are removed only when both ends are quotes and the length exceeds one,
                // e.g. 'abc' becomes abc, while a lone ' is kept as it is.
                String value = values[i] != null && values[i].length() > 1 && values[i].startsWith("'") && values[i].endsWith("'")
                        ? values[i].substring(1, values[i].length() - 1) : values[i];
                try {
                    // Converts the text to the field's own type with a null default, so text that
                    // cannot be converted leaves the field null rather than throwing.
                    field.set(summary, value == null ? null : Convert.convertQuietly(field.getType(), value, null));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        summary.setArchivesId(archivesId);
        summary.setCollectFormal(collectFormal);
        // Concatenating with an empty string turns each map value into text; a missing key gives
        // the text null.
        summary.setCategoryId("" + category.get("id"));
        summary.setCategoryPid("" + category.get("pid"));
        summary.setCategoryLevel("" + category.get("category_level"));
        return archivesSummaryRepository.save(summary);
    }

    /**
     * 摘要实体（含父类）的属性，按列名（下划线形式）索引
     */
    private static Map<String, Field> summaryFields() {
        Map<String, Field> fields = new HashMap<>();
        // Walks from ArchivesSummary up through its superclasses, stopping before Object.
        for (Class<?> c = ArchivesSummary.class; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                Column column = field.getAnnotation(Column.class);
                // A non-empty @Column name wins, otherwise the Java field name is used; either is
                // turned into underscore case, e.g. archivesId becomes archives_id.
                String name = StrUtil.toUnderlineCase(column != null && !column.name().isEmpty() ? column.name() : field.getName());
                // Subclass fields are visited first, so on a name clash the subclass field shadows
                // the parent's.
                if (!fields.containsKey(name)) {
                    // Needed so that field.set in addSummary can write private fields.
                    field.setAccessible(true);
                    fields.put(name, field);
                }
            }
        }
        return fields;
    }
}
