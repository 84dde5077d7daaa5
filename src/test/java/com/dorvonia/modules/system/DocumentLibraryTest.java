/*
 * Tests document library endpoints: building a library with its physical tables, managing its
 * fields and display settings, and field templates. Each test creates its own library through
 * newLibrary, so tests share no state. HTTP and JDBC helpers come from the LibraryApiTest base
 * class. Field changes are checked in the physical table through column counts and
 * information_schema.
 */
package com.dorvonia.modules.system;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dorvonia.modules.LibraryApiTest;

import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpMethod;

/**
 * S12 文件库结构、S13 文件库字段与显示设置、S27 文件库字段模板
 */
class DocumentLibraryTest extends LibraryApiTest {

    /**
     * Counts matching tables in the current schema only.
     */
    private boolean tableExists(String table) {
        return jdbc.queryForObject("select count(*) from information_schema.tables where table_schema = database() and table_name = ?", Integer.class, table) > 0;
    }

    @Test
    void S12_libraryStructure() throws Exception {
        // uid() keeps the name unique across runs so the duplicate check is not hit by accident.
        String name = "收文" + uid();
        String id = newLibrary(name);
        JSONArray children = get("/api/document/getChildren?documentId=" + id).getJSONArray("data");
        // A new library has exactly two children, 文件表 first.
        assertEquals(Arrays.asList("文件表", "电子原文表"), children.stream().map(o -> ((JSONObject) o).getString("cnName")).collect(java.util.stream.Collectors.toList()));
        String single = children.getJSONObject(0).getString("enName");
        // The 文件表 table name has the prefix document_single_, and both child tables must exist.
        assertTrue(single.startsWith("document_single_") && tableExists(single) && tableExists(children.getJSONObject(1).getString("enName")));
        // For role 1 and fonds 1, the first entry pairs fonds J001 with a document list that
        // includes the new library.
        JSONArray perpare = get("/api/document/menu_perpare?roleIds=1&fondsId=1").getJSONArray("data");
        assertEquals("J001", perpare.getJSONObject(0).getJSONObject("fonds").getString("fonds_no"));
        assertTrue(find(perpare.getJSONObject(0).getJSONArray("document"), "id", id) != null);
        // 重名被拒
        assertEquals("文件库名称不能重复", post("/api/document/editDocument", map("cnName", name, "pid", "0", "isType", 2)).getString("message"));
        // 改名、排序
        assertEquals(200, post("/api/document/editDocument", map("id", id, "cnName", name + "改", "categorySeq", 3)).getIntValue("code"));
        assertEquals(200, send(HttpMethod.PUT, "/api/document/sort", Collections.singletonList(map("id", id, "categorySeq", 7))).getIntValue("code"));
        JSONObject node = find(get("/api/document/menu").getJSONArray("data"), "id", id);
        assertEquals(name + "改", node.getString("cnName"));
        assertEquals(7, node.getIntValue("categorySeq"));
        // 空库可删，表随之删除
        assertEquals(200, send(HttpMethod.DELETE, "/api/document/delete?id=" + id, null).getIntValue("code"));
        // Only the 文件表 table is rechecked after deletion.
        assertFalse(tableExists(single));
        assertEquals(null, find(get("/api/document/menu").getJSONArray("data"), "id", id));
    }

    @Test
    void S13_libraryFieldsAndDisplay() throws Exception {
        String lib = newLibrary("发文" + uid());
        JSONObject single = get("/api/document/getChildren?documentId=" + lib).getJSONArray("data").getJSONObject(0);
        String sid = single.getString("id");
        // Created without an id, so the post adds a field and a varchar(100) column.
        JSONObject field = map("documentId", sid, "fieldName", "sender", "fieldCnName", "来文单位", "isDataType", 1,
                "isDataTypeDetails", "varchar", "isColumnLength", 100, "isType", 2, "isInput", true);
        assertEquals(200, post("/api/document/editDocumentDictionary", field).getIntValue("code"));
        // columns returns a count, 1 meaning the column exists.
        assertEquals(1, columns(single.getString("enName"), "sender"));
        assertEquals("字段标识不能重复", post("/api/document/editDocumentDictionary", field).getString("message"));
        // A body without fieldCnName is rejected before any identifier check.
        assertEquals("字段名字不能为空", post("/api/document/editDocumentDictionary", map("documentId", sid, "fieldName", "x")).getString("message"));
        String id = find(get("/api/document/documentFieldManage?documentId=" + sid).getJSONArray("data"), "fieldName", "sender").getString("id");
        assertTrue(find(get("/api/document/initDocumentFieldByPid?documentId=" + lib).getJSONArray("data"), "id", id) != null);
        // maintitle of the same table serves as the second row in the queue and sort calls.
        String other = find(get("/api/document/initDocumentField?documentId=" + sid + "&isType=2").getJSONArray("data"), "fieldName", "maintitle").getString("id");
        // 改名、快速设置、规则字段、列表显示与排序
        field.put("id", id);
        field.put("fieldCnName", "来文机关");
        // Changing fieldName on update renames the physical column.
        field.put("fieldName", "sender2");
        assertEquals(200, post("/api/document/editDocumentDictionary", field).getIntValue("code"));
        // 表列随字段标识改名
        assertEquals(Arrays.asList(0, 1), Arrays.asList(columns(single.getString("enName"), "sender"), columns(single.getString("enName"), "sender2")));
        assertEquals(200, post("/api/document/editFast", Collections.singletonList(map("id", id, "isInput", true, "isRequired", true, "isSequence", 5))).getIntValue("code"));
        // A rule entry needs only the dictionary id; it also sets isDisplayformat, checked below.
        assertEquals(200, post("/api/document/createSetting", Collections.singletonList(map("dictionaryId", id))).getIntValue("code"));
        assertEquals(200, post("/api/document/createListDisplay", Collections.singletonList(map("id", id, "isDisplay", true, "displayLength", 120))).getIntValue("code"));
        assertEquals(200, send(HttpMethod.PUT, "/api/document/display-order", Collections.singletonList(map("id", id, "displayOrder", 4))).getIntValue("code"));
        assertEquals(200, send(HttpMethod.PUT, "/api/document/update-queue", Arrays.asList(map("id", id, "queue", 2), map("id", other, "queue", 1))).getIntValue("code"));
        assertEquals(200, send(HttpMethod.PUT, "/api/document/orderby", Collections.singletonList(map("id", id, "queue", 2, "displayOrderBy", "desc"))).getIntValue("code"));
        assertEquals(200, send(HttpMethod.PUT, "/api/document/upardicSort", Arrays.asList(map("id", id, "isSequence", 6), map("id", other, "isSequence", 1))).getIntValue("code"));
        assertTrue(find(get("/api/document/initDocumentFieldByShow?id=" + sid).getJSONArray("data"), "id", id) != null);
        JSONObject shown = find(get("/api/document/getIsDisPlayState?isDisPlayState=true&documentId=" + sid).getJSONArray("data"), "id", id);
        assertEquals("来文机关", shown.getString("fieldCnName"));
        // Expected values trace the calls: displayOrder 4, queue 2 from both queue calls, desc,
        // isSequence 6 from upardicSort overriding editFast's 5, displayLength 120, and the two
        // flags from createSetting and editFast.
        assertEquals(Arrays.asList(4, 2, "desc", 6, 120, true, true), Arrays.asList(shown.getInteger("displayOrder"), shown.getInteger("queue"),
                shown.getString("displayOrderBy"), shown.getInteger("isSequence"), shown.getInteger("displayLength"), shown.getBoolean("isDisplayformat"), shown.getBoolean("isRequired")));
        assertEquals(200, send(HttpMethod.PUT, "/api/document/changeDisplayState", Collections.singletonList(map("id", id, "isDisplay", false))).getIntValue("code"));
        // Hiding the field moves it to the list queried with isDisPlayState=false.
        assertTrue(find(get("/api/document/getIsDisPlayState?isDisPlayState=false&documentId=" + sid).getJSONArray("data"), "id", id) != null);
        // 删除字段，列随之删除
        assertEquals(200, send(HttpMethod.DELETE, "/api/document/deleteDocumentDictionary?id=" + id, null).getIntValue("code"));
        // Deleting the field removes it from the field list.
        assertEquals(null, find(get("/api/document/initDocumentField?documentId=" + sid).getJSONArray("data"), "id", id));
    }

    @Test
    void S27_libraryFieldTemplates() throws Exception {
        // uid() keeps the template field name unique across runs.
        assertFieldTemplates("/api/documentField", 2, "t" + uid(), 1, 50, "varchar");
    }
}
