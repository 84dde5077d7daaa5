/*
 * Tests archive classes and archive scopes through the HTTP API, all created under the seed
 * category ROOT with names that carry a random NanoId. Constants and helpers come from
 * CategoryTest. createClass makes a root class and finds its id by name, and the scope test hangs
 * its scopes on such a class. Each test builds a small tree, edits and exports it, then deletes
 * it, with the class removed last.
 */
package com.dorvonia.modules.system;

import static com.dorvonia.modules.system.CategoryTest.ROOT;
import static com.dorvonia.modules.system.CategoryTest.find;
import static com.dorvonia.modules.system.CategoryTest.map;
import static com.dorvonia.modules.system.CategoryTest.ok;
import static com.dorvonia.modules.system.CategoryTest.values;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dorvonia.ApiTest;
import com.dorvonia.utils.NanoIdUtils;

import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.Test;
import org.springframework.http.ResponseEntity;

/**
 * S31 档案分类、S32 归档范围（挂在种子门类根节点下，名称各次不同）
 */
class ArchivesClassScopeTest extends ApiTest {

    /**
     * Returns the first two bytes of the body as text; an xlsx file is a zip, so a valid export
     * starts with "PK".
     */
    static String xlsx(ResponseEntity<byte[]> answer) {
        return new String(answer.getBody(), 0, 2);
    }

    /** 在种子门类根下新建一个根分类，返回其 id */
    String createClass(String name) throws Exception {
        // Code ZH and sequence 1 are fixed, and only the name tells classes apart.
        ok(post("/api/archivesClass/editArchivesClass", map("categoryId", ROOT, "name", name, "code", "ZH", "classSeq", 1)));
        // size=1000 keeps the new class on the single page that is searched by name.
        return find(get("/api/archivesClass/initArchivesClass?categoryId=" + ROOT + "&size=1000").getJSONObject("data").getJSONArray("content"), "name", name).getString("id");
    }

    @Test
    void s31_archivesClasses() throws Exception {
        String name = "分类" + NanoIdUtils.randomNanoId();
        String id = createClass(name);
        // Children are created in reverse, 2 then 1, with classSeq equal to i, so the next check
        // shows that children come back ordered by classSeq and not by insertion.
        for (int i = 2; i >= 1; i--) {
            ok(post("/api/archivesClass/editArchivesClass", map("categoryId", ROOT, "pid", id, "name", name + i, "code", "ZH0" + i, "classSeq", i)));
        }
        JSONArray sons = get("/api/archivesClass/getSonArchivesClass?pid=" + id).getJSONArray("data");
        assertEquals(Arrays.asList(name + 1, name + 2), values(sons, "name"));
        JSONObject node = find(get("/api/archivesClass/getArchivesClassTree?categoryId=" + ROOT).getJSONArray("data"), "id", id);
        assertEquals(2, node.getJSONArray("childArchivesClass").size());
        // The list entry of the parent reports its two children in sonNum.
        assertEquals(2, find(get("/api/archivesClass/initArchivesClass?categoryId=" + ROOT + "&size=1000").getJSONObject("data").getJSONArray("content"), "id", id).getIntValue("sonNum"));

        String son = sons.getJSONObject(0).getString("id");
        // Renaming the first child and raising its classSeq to 3 moves it after name+2, so it is
        // read back at index 1.
        ok(post("/api/archivesClass/editArchivesClass", map("id", son, "categoryId", ROOT, "pid", id, "name", name + "改", "code", "ZH01", "classSeq", 3)));
        assertEquals(name + "改", get("/api/archivesClass/getSonArchivesClass?pid=" + id).getJSONArray("data").getJSONObject(1).getString("name"));
        // Both ids are passed joined by a comma, and the export must be an xlsx.
        assertEquals("PK", xlsx(rest.getForEntity("/api/archivesClass/download?classIds=" + id + "," + son, byte[].class)));

        // 有子分类的不删，返回 0
        assertEquals(0, post("/api/archivesClass/delArchivesClass", Collections.singletonList(id)).getIntValue("data"));
        // The parent with children returned 0 deleted; after both children are deleted (2), the
        // parent, now childless, deletes with 1.
        assertEquals(2, post("/api/archivesClass/delArchivesClass", Arrays.asList(son, sons.getJSONObject(1).getString("id"))).getIntValue("data"));
        assertEquals(1, post("/api/archivesClass/delArchivesClass", Collections.singletonList(id)).getIntValue("data"));
        assertTrue(get("/api/archivesClass/getSonArchivesClass?pid=" + id).getJSONArray("data").isEmpty());
        assertNull(find(get("/api/archivesClass/getArchivesClassTree?categoryId=" + ROOT).getJSONArray("data"), "id", id));
    }

    @Test
    void s32_archivesScopes() throws Exception {
        String name = "会议纪要" + NanoIdUtils.randomNanoId();
        String cls = createClass("分类" + name);
        // Root scope of the new class with retention 永久.
        ok(post("/api/archivesScope/editArchivesScope", map("categoryId", ROOT, "archivesClassId", cls, "scopeName", name, "scopeCode", "01", "retention", "永久")));
        JSONObject root = find(get("/api/archivesScope/getArchivesScopeByCategoryId?categoryId=" + ROOT).getJSONArray("data"), "scopeName", name);
        String id = root.getString("id");
        assertNotNull(find(get("/api/archivesScope/initArchivesScope?categoryId=" + ROOT + "&size=1000").getJSONObject("data").getJSONArray("content"), "id", id));
        // Child scope with code 0101, then a grandchild under it with 010101.
        ok(post("/api/archivesScope/editArchivesScope", map("categoryId", ROOT, "archivesClassId", cls, "pid", id, "scopeName", name + "1", "scopeCode", "0101", "retention", "30年")));
        String son = get("/api/archivesScope/getSonArchivesScope?pid=" + id).getJSONArray("data").getJSONObject(0).getString("id");
        ok(post("/api/archivesScope/editArchivesScope", map("categoryId", ROOT, "archivesClassId", cls, "pid", son, "scopeName", name + "11", "scopeCode", "010101", "retention", "10年")));

        JSONObject node = find(get("/api/archivesScope/getArchivesScopeTree?categoryId=" + ROOT).getJSONArray("data"), "id", id);
        // The tree nests children under archivesScopeDTOs: root, then child, then grandchild.
        assertEquals(name + "11", node.getJSONArray("archivesScopeDTOs").getJSONObject(0).getJSONArray("archivesScopeDTOs").getJSONObject(0).getString("scopeName"));
        // The child is edited in place under the same parent, changing its name and retention.
        ok(post("/api/archivesScope/editArchivesScope", map("id", son, "categoryId", ROOT, "archivesClassId", cls, "pid", id, "scopeName", name + "改", "scopeCode", "0101", "retention", "长期")));
        assertEquals("长期", get("/api/archivesScope/findDetailsById?id=" + son).getJSONObject("data").getString("retention"));
        assertEquals("PK", xlsx(rest.getForEntity("/api/archivesScope/download?classIds=" + id + "," + son, byte[].class)));

        // 删除整棵子树，返回删除的条数
        assertEquals(3, post("/api/archivesScope/delArchivesScope", Arrays.asList(id, son)).getIntValue("data"));
        // Deleting the root and child returned 3, so the grandchild went too although its id was
        // not passed.
        assertNull(find(get("/api/archivesScope/getArchivesScopeByCategoryId?categoryId=" + ROOT).getJSONArray("data"), "scopeName", name + "11"));
        // For a deleted id the reply still carries a data object, but it has no scopeName.
        assertNull(get("/api/archivesScope/findDetailsById?id=" + son).getJSONObject("data").getString("scopeName"));
        // The class is deleted only after its scopes are gone.
        assertEquals(1, post("/api/archivesClass/delArchivesClass", Collections.singletonList(cls)).getIntValue("data"));
    }
}
