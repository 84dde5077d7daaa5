/*
 * Builds one-sheet XLSX workbooks for the system-management list exports. Each public create
 * method takes one of three routes: mapExcel for query-result maps, beanExcel for entity lists
 * read by reflection, or a custom five-column layout for field-mate rules. Every route ends in
 * write, which puts the header row at index 0 and the data from index 1 through writeRow of the
 * shared utils ExcelUtil. setResponseHeader only hands off to the method of the same name there.
 */
package com.dorvonia.modules.security.common;

import com.dorvonia.modules.archives.domain.CategoryField;
import com.dorvonia.modules.archives.domain.DocumentField;
import com.dorvonia.modules.archives.domain.FourTests;
import com.dorvonia.modules.system.domain.ArchivesScope;
import com.dorvonia.modules.system.domain.FieldMate;
import com.dorvonia.modules.system.domain.FieldMateDetails;
import com.dorvonia.modules.system.domain.Fonds;
import com.dorvonia.modules.system.domain.RemoteConnection;
import com.dorvonia.modules.system.domain.SpecialField;
import com.dorvonia.modules.system.domain.SysPost;

import io.swagger.annotations.ApiModelProperty;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.temporal.TemporalAccessor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.util.WorkbookUtil;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * 系统管理各列表的 Excel 导出。第 1 行为表头，其后每条数据一行，工作表名为 title。
 * Map 数据的表头取第一行的键；实体数据的表头取各简单属性的 @ApiModelProperty 说明（没有时用属性名），
 * 跳过 hidden 属性与关联对象/集合。
 */
public class ExcelUtil {

    /**
     * 设置下载响应头，文件名为 fileName + ".xlsx"（UTF-8 编码）
     */
    public static void setResponseHeader(HttpServletResponse response, String fileName) throws UnsupportedEncodingException {
        com.dorvonia.utils.ExcelUtil.setResponseHeader(response, fileName);
    }

    public static XSSFWorkbook createArchivesClassExcel(String title, List<Map<String, Object>> list) {
        return mapExcel(title, list);
    }

    public static XSSFWorkbook createArchivesScopeExcel(String title, List<ArchivesScope> list) {
        return beanExcel(title, list, ArchivesScope.class);
    }

    public static XSSFWorkbook createDeptsExcel(String title, List<Map<String, Object>> list) {
        return mapExcel(title, list);
    }

    public static XSSFWorkbook createDictionaryExcel(String title, List<com.dorvonia.modules.archives.domain.Dictionary> list) {
        return beanExcel(title, list, com.dorvonia.modules.archives.domain.Dictionary.class);
    }

    public static XSSFWorkbook createDocumentFieldExcel(String title, List<DocumentField> list) {
        return beanExcel(title, list, DocumentField.class);
    }

    public static XSSFWorkbook createErrorLogExcel(String title, List<Map<String, Object>> list) {
        return mapExcel(title, list);
    }

    public static XSSFWorkbook createFieldExcel(String title, List<CategoryField> list) {
        return beanExcel(title, list, CategoryField.class);
    }

    /**
     * 每条规则一行：规则名称、门类、预归档库、对应数量，及各对字段（预归档库字段 → 门类字段，每对一行）
     */
    public static XSSFWorkbook createFieldMatesExcel(String title, List<Map<String, Object>> list) {
        List<List<Object>> rows = new ArrayList<>();
        for (Map<String, Object> map : list) {
            // Each map must hold a FieldMate under "fieldMate" and a list of FieldMateDetails
            // under "fieldMateDetails"; if the list is absent, the loop throws a
            // NullPointerException.
            FieldMate mate = (FieldMate) map.get("fieldMate");
            List<String> pairs = new ArrayList<>();
            for (Object o : (List<?>) map.get("fieldMateDetails")) {
                FieldMateDetails details = (FieldMateDetails) o;
                // Each pair reads as "cnName(name) → cnName(name)", e.g. "Title(title) →
                // Title(tm)", with the pre-archive field first and the category field second.
                pairs.add(details.getDocumentFieldId().getFieldCnName() + "(" + details.getDocumentFieldId().getFieldName() + ") → "
                        + details.getCategoryFieldId().getFieldCnName() + "(" + details.getCategoryFieldId().getFieldName() + ")");
            }
            // Five cells per rule. The pairs are joined with newlines into one cell, so a rule
            // with three pairs shows three lines in its last column.
            rows.add(Arrays.asList(mate.getRuleName(), mate.getCategoryId().getCnName(), mate.getDocumentId().getCnName(),
                    mate.getMateNum(), String.join("\n", pairs)));
        }
        // These five headers must stay in the same order as the five values built above.
        return write(title, Arrays.asList("规则名称", "门类", "预归档库", "对应数量", "字段对应"), rows);
    }

    public static XSSFWorkbook createFondsExcel(String title, List<Fonds> list) {
        return beanExcel(title, list, Fonds.class);
    }

    public static XSSFWorkbook createFourTestsExcel(String title, List<FourTests> list) {
        return beanExcel(title, list, FourTests.class);
    }

    public static XSSFWorkbook createLogExcel(String title, List<Map<String, Object>> list) {
        return mapExcel(title, list);
    }

    public static XSSFWorkbook createLoginLogExcel(String title, List<Map<String, Object>> list) {
        return mapExcel(title, list);
    }

    public static XSSFWorkbook createPostsExcel(String title, List<SysPost> list) {
        return beanExcel(title, list, SysPost.class);
    }

    public static XSSFWorkbook createRemoteConnectionExcel(String title, List<RemoteConnection> list) {
        return beanExcel(title, list, RemoteConnection.class);
    }

    public static XSSFWorkbook createRoleExcel(String title, List<Map<String, Object>> list) {
        return mapExcel(title, list);
    }

    public static XSSFWorkbook createSpecialFieldExcel(String title, List<SpecialField> list) {
        return beanExcel(title, list, SpecialField.class);
    }

    public static XSSFWorkbook createUsersExcel(String title, List<Map<String, Object>> list) {
        return mapExcel(title, list);
    }

    /**
     * 查询结果（列别名 → 值）：表头为第一行的键
     */
    private static XSSFWorkbook mapExcel(String title, List<Map<String, Object>> list) {
        List<String> headers = new ArrayList<>();
        // A null or empty list gives a sheet that holds only an empty header row.
        if (list != null && !list.isEmpty()) {
            // Columns follow the first map's key order. Keys that only later maps have are not
            // exported, and keys that a later map lacks give null cells.
            headers.addAll(list.get(0).keySet());
        }
        List<List<Object>> rows = new ArrayList<>();
        if (list != null) {
            for (Map<String, Object> map : list) {
                List<Object> row = new ArrayList<>();
                for (String key : headers) {
                    row.add(map.get(key));
                }
                rows.add(row);
            }
        }
        return write(title, headers, rows);
    }

    /**
     * 实体：本类声明的简单属性（字符串、数字、布尔、日期），表头为 @ApiModelProperty 说明或属性名
     */
    private static XSSFWorkbook beanExcel(String title, List<?> list, Class<?> type) {
        List<Field> fields = new ArrayList<>();
        List<String> headers = new ArrayList<>();
        // getDeclaredFields covers only the type's own fields, so superclass fields never appear.
        // Column order is the order that reflection returns.
        for (Field field : type.getDeclaredFields()) {
            ApiModelProperty property = field.getAnnotation(ApiModelProperty.class);
            // Static fields, non-simple types such as entity references and collections, and
            // properties marked hidden are skipped.
            if (Modifier.isStatic(field.getModifiers()) || !isSimple(field.getType())
                    || (property != null && property.hidden())) {
                continue;
            }
            // Private fields are made readable once per field, not once per row.
            field.setAccessible(true);
            fields.add(field);
            // For example, @ApiModelProperty("Fonds number") on fondsNo gives the header "Fonds
            // number"; with no annotation or an empty value, the header is "fondsNo".
            headers.add(property != null && !property.value().isEmpty() ? property.value() : field.getName());
        }
        List<List<Object>> rows = new ArrayList<>();
        if (list != null) {
            for (Object bean : list) {
                List<Object> row = new ArrayList<>();
                for (Field field : fields) {
                    try {
                        // Each list element must be an instance of type; any other object makes
                        // field.get throw IllegalArgumentException, which is not caught here.
                        row.add(field.get(bean));
                    } catch (IllegalAccessException e) {
                        // An unreadable field still takes a null cell, so the cells stay aligned
                        // with the headers.
                        row.add(null);
                    }
                }
                rows.add(row);
            }
        }
        return write(title, headers, rows);
    }

    private static boolean isSimple(Class<?> c) {
        // Primitives, enums, strings, numbers, Boolean, Character, java.util.Date and its
        // subclasses such as java.sql.Timestamp, and java.time values count as simple; anything
        // else is left out of the export.
        return c.isPrimitive() || c.isEnum() || CharSequence.class.isAssignableFrom(c) || Number.class.isAssignableFrom(c)
                || Boolean.class == c || Character.class == c || Date.class.isAssignableFrom(c)
                || TemporalAccessor.class.isAssignableFrom(c);
    }

    private static XSSFWorkbook write(String title, List<String> headers, List<List<Object>> rows) {
        XSSFWorkbook wb = new XSSFWorkbook();
        // createSafeSheetName replaces characters that Excel forbids and cuts the name to 31
        // characters, so a long title still gives a valid sheet.
        Sheet sheet = wb.createSheet(WorkbookUtil.createSafeSheetName(title));
        com.dorvonia.utils.ExcelUtil.writeRow(sheet, 0, new ArrayList<>(headers));
        for (int r = 0; r < rows.size(); r++) {
            // Data rows are shifted by one because row 0 holds the headers.
            com.dorvonia.utils.ExcelUtil.writeRow(sheet, r + 1, rows.get(r));
        }
        return wb;
    }
}
