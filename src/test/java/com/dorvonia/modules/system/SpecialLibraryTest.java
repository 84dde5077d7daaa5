/*
 * Tests the special library ("专题库") endpoints: creating a library with its two tables, renaming,
 * sorting and deleting it, editing a table's fields and display settings, and the field templates.
 * newSpecial creates each library under root "0" and returns its id. The tests then work through
 * getChildren and initSpecialField, and check physical columns with the inherited columns helper.
 * Names come from uid so runs do not hit the name-uniqueness check.
 */
package com.dorvonia.modules.system;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dorvonia.modules.LibraryApiTest;

import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpMethod;

/**
 * S24 专题库结构、S25 专题库字段与显示设置、S26 专题库字段模板
 */
class SpecialLibraryTest extends LibraryApiTest {

    /**
     * Lists the nodes under a library id; for "0" these are the top-level libraries, and for a
     * library its table nodes.
     */
    private JSONArray children(String id) throws Exception {
        return get("/api/special/getChildren?specialId=" + id).getJSONArray("data");
    }

    /** 新建专题库（表名后缀到秒，先等一秒），返回其 id */
    private String newSpecial(String name) throws Exception {
        // Sleeping 1100 rather than 1000 ms makes sure the clock passes into a new second even
        // when called just after one started.
        Thread.sleep(1100);
        assertEquals(200, post("/api/special/editSpecial", map("cnName", name, "pid", "0", "isType", 2, "categorySeq", 9)).getIntValue("code"));
        // The new library is found again by its unique name among root's children, because the
        // save response is not used for the id.
        return find(children("0"), "cnName", name).getString("id");
    }

    @Test
    void S24_specialStructure() throws Exception {
        String name = "专题" + uid();
        String id = newSpecial(name);
        JSONArray tables = children(id);
        // Every new library gets exactly two tables, told apart by their Chinese names and their
        // enName prefixes.
        assertEquals(2, tables.size());
        JSONObject single = find(tables, "cnName", "文件表");
        assertTrue(single.getString("enName").startsWith("special_single_"));
        assertTrue(find(tables, "cnName", "电子原文表").getString("enName").startsWith("special_file_"));
        // Each table is created with a starter column: maintitle for the file table, file_path for
        // the electronic original table.
        assertEquals(1, columns(single.getString("enName"), "maintitle"));
        assertEquals(1, columns(find(tables, "cnName", "电子原文表").getString("enName"), "file_path"));
        // This rejection puts its text in message, not msg.
        assertEquals("文件库名称不能重复", post("/api/special/editSpecial", map("cnName", name, "pid", "0", "isType", 2)).getString("message"));
        assertEquals(200, post("/api/special/editSpecial", map("id", id, "cnName", name + "改", "categorySeq", 2)).getIntValue("code"));
        // The sort body is a list, so several libraries can be reordered in one PUT; only
        // categorySeq 6 is expected afterwards.
        assertEquals(200, send(HttpMethod.PUT, "/api/special/sort", Collections.singletonList(map("id", id, "categorySeq", 6))).getIntValue("code"));
        JSONObject node = find(children("0"), "id", id);
        assertEquals(name + "改", node.getString("cnName"));
        assertEquals(6, node.getIntValue("categorySeq"));
        // 删除：库与其表节点、字段行删除（物理表保留）
        assertEquals(200, send(HttpMethod.DELETE, "/api/special/delete?id=" + id, null).getIntValue("code"));
        assertNull(find(children("0"), "id", id));
        // The library's table nodes are gone, not only the library itself.
        assertEquals(0, children(id).size());
        // The field rows of the file table are deleted as well, found through the table id saved
        // before the delete.
        assertEquals(0, get("/api/special/initSpecialField?specialId=" + single.getString("id")).getJSONArray("data").size());
    }

    @Test
    void S25_specialFieldsAndDisplay() throws Exception {
        JSONObject single = find(children(newSpecial("专题" + uid())), "cnName", "文件表");
        String sid = single.getString("id");
        JSONObject field = map("specialId", sid, "fieldName", "topic", "fieldCnName", "主题", "isDataType", 1,
                "isDataTypeDetails", "varchar", "isColumnLength", 50, "isType", 2);
        assertEquals(200, post("/api/special/editSpecialDictionary", field).getIntValue("code"));
        // Saving the field adds a real column to the table, so columns counts 1.
        assertEquals(1, columns(single.getString("enName"), "topic"));
        assertEquals("字段标识不能重复", post("/api/special/editSpecialDictionary", field).getString("message"));
        // With no isDataType the save is refused before the field name is checked.
        assertEquals("数据类型不能为空", post("/api/special/editSpecialDictionary", map("fieldName", "a", "fieldCnName", "b")).getString("message"));
        JSONArray fields = get("/api/special/initSpecialField?specialId=" + sid).getJSONArray("data");
        String id = find(fields, "fieldName", "topic").getString("id");
        String other = find(fields, "fieldName", "maintitle").getString("id");
        // Adding the id turns the repeated save into an update; changing fieldName to topic2 also
        // renames the column.
        field.put("id", id);
        field.put("fieldCnName", "专题主题");
        field.put("fieldName", "topic2");
        assertEquals(200, post("/api/special/editSpecialDictionary", field).getIntValue("code"));
        // 表列随字段标识改名
        assertEquals(Arrays.asList(0, 1), Arrays.asList(columns(single.getString("enName"), "topic"), columns(single.getString("enName"), "topic2")));
        // The calls from here to orderby each change some display properties of the same field,
        // and a later call overwrites an earlier one: displayLength is 80 after createListDisplay
        // and 90 after changeDisplayState.
        assertEquals(200, post("/api/special/editFast", Collections.singletonList(map("id", id, "isInput", true, "isRequired", true, "isSequence", 5))).getIntValue("code"));
        assertEquals(200, post("/api/special/createSetting", Collections.singletonList(map("dictionaryId", id))).getIntValue("code"));
        assertEquals(200, post("/api/special/createListDisplay", Collections.singletonList(map("id", id, "isDisplay", true, "displayLength", 80))).getIntValue("code"));
        assertEquals(200, send(HttpMethod.PUT, "/api/special/display-order", Collections.singletonList(map("id", id, "displayOrder", 3))).getIntValue("code"));
        // Queues are given for two fields at once, so topic2 moves to 2 behind maintitle at 1.
        assertEquals(200, send(HttpMethod.PUT, "/api/special/update-queue", Arrays.asList(map("id", id, "queue", 2), map("id", other, "queue", 1))).getIntValue("code"));
        assertEquals(200, send(HttpMethod.PUT, "/api/special/changeDisplayState", Collections.singletonList(map("id", id, "isDisplay", true, "displayLength", 90))).getIntValue("code"));
        assertEquals(200, send(HttpMethod.PUT, "/api/special/orderby", Collections.singletonList(map("id", id, "queue", 2, "displayOrderBy", "asc"))).getIntValue("code"));
        assertTrue(find(get("/api/special/initSpecialFieldByShow?id=" + sid).getJSONArray("data"), "id", id) != null);
        JSONObject saved = find(get("/api/special/initSpecialField?specialId=" + sid).getJSONArray("data"), "id", id);
        // The read-back must keep each setting from the calls above: the renamed Chinese name,
        // display order 3, queue 2, ascending order, and the later length 90.
        assertEquals(Arrays.asList("专题主题", true, true, 3, 2, "asc", 90, true), Arrays.asList(saved.getString("fieldCnName"), saved.getBoolean("isRequired"),
                saved.getBoolean("isDisplayformat"), saved.getInteger("displayOrder"), saved.getInteger("queue"), saved.getString("displayOrderBy"),
                saved.getInteger("displayLength"), saved.getBoolean("isDisplay")));
    }

    @Test
    void S26_specialFieldTemplates() throws Exception {
        // Runs the shared field-template checks against /api/specialField, with a name from uid
        // prefixed by "s".
        assertFieldTemplates("/api/specialField", 2, "s" + uid(), 2, 11, "int");
    }
}
