/*
 * Drives the system settings endpoints: data dictionaries with their quick-filter tree and Excel
 * export, the maintenance-code check, four-property detection items, metadata schemes with their
 * items and tree, and the watermark. Most tests build names or codes from a random nano id, so
 * repeated runs against the same database do not hit uniqueness checks. Each test creates its own
 * data through the API, reads it back, and checks the result. Some also verify or clean up rows
 * directly with JdbcTemplate.
 */
package com.dorvonia.modules.system;

import static com.dorvonia.modules.system.CategoryTest.find;
import static com.dorvonia.modules.system.CategoryTest.map;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dorvonia.ApiTest;
import com.dorvonia.utils.NanoIdUtils;

import java.net.URI;
import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.web.util.UriComponentsBuilder;

/**
 * S10 数据字典、S11 维护验证、S16 四性检测项、S18 元数据方案、S30 水印
 */
class SettingsTest extends ApiTest {

    /**
     * Used to check or delete rows directly when the API response alone does not show the effect.
     */
    @Autowired
    JdbcTemplate jdbc;

    /**
     * A download passes only if the body is over 100 bytes and opens with the characters P and K,
     * as a zip-based xlsx file does; the content itself is not read.
     */
    void assertXlsx(String url) {
        byte[] body = rest.getForObject(url, byte[].class);
        assertTrue(body.length > 100 && body[0] == 'P' && body[1] == 'K', url);
    }

    /**
     * Every dictionary added here gets order 1; pass null as parent for a top-level entry or a
     * dictionary id to add a child under it.
     */
    JSONObject addDictionary(String name, String code, String parent) throws Exception {
        return post("/api/dictionary/editDictionary", map("dictionaryName", name, "dictionaryCode", code, "dictionaryParents", parent, "dictionaryOrder", 1));
    }

    @Test
    void s10_dictionary() throws Exception {
        // The random code keeps the top-level entry unique across runs, so the blurry search below
        // finds exactly this one first.
        String code = "D" + NanoIdUtils.randomNanoId();
        assertEquals(200, addDictionary("字典" + code, code, null).getIntValue("code"));
        String id = get("/api/dictionary/initDictionaryList?blurry=" + code).getJSONObject("data").getJSONArray("content").getJSONObject(0).getString("dictionaryId");
        assertEquals(200, addDictionary("甲", "A", id).getIntValue("code"));
        assertEquals(200, addDictionary("乙", "B", id).getIntValue("code"));
        // Code "A" already exists under the same parent, so a third child with that code is
        // refused with this message.
        assertEquals("字典代码不可重复！", addDictionary("丙", "A", id).getString("msg"));
        JSONArray sons = get("/api/dictionary/getSonDictionaryList?pid=" + id).getJSONArray("data");
        assertEquals(2, sons.size());
        String sonA = find(sons, "dictionaryCode", "A").getString("dictionaryId");
        // Sending the id turns the same endpoint into an update; the code stays "A", so the
        // duplicate check must not count the row against itself.
        assertEquals(200, post("/api/dictionary/editDictionary", map("id", sonA, "dictionaryName", "甲改", "dictionaryCode", "A", "dictionaryParents", id)).getIntValue("code"));
        JSONObject node = find(get("/api/dictionary/initDictionaryTree").getJSONArray("data"), "id", id);
        assertNotNull(find(node.getJSONArray("childDictionarys"), "dictionaryName", "甲改"));
        // 门类快速筛选：该门类的公共筛选字段连同子项，另附当前用户的全宗范围
        String categoryId = NanoIdUtils.randomNanoId();
        post("/api/category/addCategoryScreen", map("categoryId", categoryId, "fieldId", id));
        JSONObject quick = get("/api/dictionary/getDictionaryTreeByCategoryId?categoryId=" + categoryId).getJSONObject("data");
        // The first dictionary is this test's parent, and both children A and B come with it.
        assertEquals(2, quick.getJSONArray("dictionarys").getJSONObject(0).getJSONArray("childDictionarys").size());
        assertFalse(quick.getJSONArray("fonds").isEmpty());
        assertXlsx("/api/dictionary/download?dictionaryIds=" + id + "," + sonA);
        // 删除上级连同子项
        assertEquals(1, post("/api/dictionary/delDictionary", Collections.singletonList(id)).getIntValue("data"));
        // The SQL checks both the parent row and any row naming it as parent, so children left
        // behind would make the count above 0.
        assertEquals(0, jdbc.queryForObject("select count(*) from sys_dictionary where dictionary_id = ? or dictionary_parents = ?", Integer.class, id, id));
    }

    @Test
    void s11_maintenanceCodeWrongOrGarbledIsFalse() throws Exception {
        // Three inputs that must all be refused: an encrypted wrong code, an encrypted empty
        // string, and text that was never encrypted.
        for (String code : Arrays.asList(encrypt("not-the-code"), encrypt(""), "garbled")) {
            // The code goes in as a template variable, so encode() percent-encodes reserved
            // characters in it such as '+', '/' or '=', which could otherwise change on the way to
            // the server.
            URI uri = UriComponentsBuilder.fromUriString(rest.getRootUri() + "/api/dictionary/maintenanceVerification")
                    .queryParam("code", "{code}").encode().buildAndExpand(code).toUri();
            // data must be exactly Boolean.FALSE, so a null or an error response fails too.
            assertEquals(Boolean.FALSE, JSON.parseObject(rest.getForObject(uri, String.class)).get("data"), code);
        }
    }

    @Test
    void s16_fourTests() throws Exception {
        String code = "T-" + NanoIdUtils.randomNanoId();
        assertEquals(200, post("/api/fourTests/editFourTests", map("primaryClassId", "真实性检测", "detectionCode", code,
                "detectionProject", "测试项", "detectionMethod", "GD_1_1", "isOpen", false)).getIntValue("code"));
        // isOpen is added last: "0" finds items switched off, "1" items switched on.
        String url = "/api/fourTests/initFourTests?search=" + code + "&isOpen=";
        JSONObject row = get(url + "0").getJSONObject("data").getJSONArray("content").getJSONObject(0);
        assertEquals(0, get(url + "1").getJSONObject("data").getJSONArray("content").size());
        // The row read back serves as the edit body, so every other field is saved unchanged and
        // only isOpen flips.
        row.put("isOpen", true);
        assertEquals(200, post("/api/fourTests/editFourTests", row).getIntValue("code"));
        assertEquals(1, get(url + "1").getJSONObject("data").getJSONArray("content").size());
        assertXlsx("/api/fourTests/download?ids=" + row.getString("id"));
        // Deleted by SQL at the end, so the item does not remain in the table after the run.
        jdbc.update("delete from four_tests where id = ?", row.getString("id"));
    }

    @Test
    void s18_metadataSchemes() throws Exception {
        String name = "DA/T 46 " + NanoIdUtils.randomNanoId();
        // isSequence 1 places this scheme after the child added later with isSequence 0.
        assertEquals(200, post("/api/metadata/editMetadata", map("metadataName", name, "isSequence", 1)).getIntValue("code"));
        JSONObject scheme = find(get("/api/metadata/buildMetadata").getJSONArray("data"), "metadataName", name);
        Long id = scheme.getLong("id");
        // Including the id makes this an update that sets metadataType, which getMetaInfo is
        // checked for below.
        assertEquals(200, post("/api/metadata/editMetadata", map("id", id, "metadataName", name, "metadataType", "文书", "isSequence", 1)).getIntValue("code"));
        JSONArray items = new JSONArray(Arrays.asList(map("infoCode", "M1", "infoName", "题名", "fieldName", "maintitle", "isSequence", 1),
                map("infoCode", "M2", "infoName", "日期", "fieldName", "date", "isSequence", 2)));
        // The items are sent as a JSON string in the info field, not as a nested array.
        assertEquals(200, post("/api/metadata/editMetadataInfo", map("metadataId", id, "info", items.toJSONString())).getIntValue("code"));
        JSONObject info = get("/api/metadata/getMetaInfo?metadataId=" + id).getJSONObject("data");
        assertEquals("文书", info.getJSONObject("metadata").getString("metadataType"));
        // infos also comes back as a JSON string, so it is parsed before its two rows are counted.
        JSONArray saved = JSONArray.parseArray(info.getString("infos"));
        assertEquals(2, saved.size());
        assertEquals(1, post("/api/metadata/delMetadataInfos", Collections.singletonList(find(saved, "infoCode", "M1").getLong("id"))).getIntValue("data"));
        assertEquals(1, JSONArray.parseArray(get("/api/metadata/getMetaInfo?metadataId=" + id).getJSONObject("data").getString("infos")).size());
        // 排序在前的下级不列作一级，一级也只列一次
        assertEquals(200, post("/api/metadata/editMetadata", map("metadataName", name + " 下级", "isSequence", 0, "parentsId", id)).getIntValue("code"));
        JSONArray tree = get("/api/metadata/buildMetadata").getJSONArray("data");
        // The child's name also starts with name, so a count of 1 proves the child sorted before
        // its parent is not listed at top level.
        assertEquals(1, tree.stream().filter(m -> ((JSONObject) m).getString("metadataName").startsWith(name)).count());
        JSONObject child = find(tree, "metadataName", name).getJSONArray("children").getJSONObject(0);
        assertEquals(name + " 下级", child.getString("metadataName"));
        // The child is deleted before its parent; each delete returns the id it removed.
        assertEquals(child.getLong("id"), post("/api/metadata/delMetadata", child.getLong("id")).getLong("data"));
        assertEquals(id, post("/api/metadata/delMetadata", id).getLong("data"));
        // After both deletes, nothing with this name is left in the tree.
        assertNull(find(get("/api/metadata/buildMetadata").getJSONArray("data"), "metadataName", name));
    }

    @Test
    void s30_watermark() throws Exception {
        // data is null when no watermark exists yet; one is created first so the edit below has an
        // id.
        JSONObject mark = get("/api/watermark/initWatermark").getJSONObject("data");
        if (mark == null) {
            assertEquals(200, post("/api/watermark/editWatermark", map("watermarkType", "文字", "context", "初始", "isEnable", false)).getIntValue("code"));
            mark = get("/api/watermark/initWatermark").getJSONObject("data");
        }
        String text = "内部资料" + NanoIdUtils.randomNanoId();
        mark.put("context", text);
        mark.put("transparency", "0.3");
        // The body carries the id read back, so this is an update; the id check below fails if a
        // second watermark is inserted.
        assertEquals(200, post("/api/watermark/editWatermark", mark).getIntValue("code"));
        JSONObject now = get("/api/watermark/initWatermark").getJSONObject("data");
        assertEquals(mark.getString("id"), now.getString("id"));
        assertEquals(text, now.getString("context"));
    }
}
