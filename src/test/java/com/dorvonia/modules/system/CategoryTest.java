/*
 * Drives the archive category endpoints over HTTP and checks what they do both through later API
 * reads and directly in the MySQL schema through information_schema. One category with arrangement
 * type 2 is created once before all tests, and its 文件表 child is reused by the field, number-rule,
 * filing-seal, filter and flow tests. Because those tests share it, fields, rules and bindings
 * added by one test stay visible to the others. The create and delete tests build and remove their
 * own categories. The static helpers map and find are also imported by other test classes.
 */
package com.dorvonia.modules.system;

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

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpMethod;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * S1–S7 档案门类、著录项、档号规则、归档章、公共筛选、流程绑定、门类字段模板
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class CategoryTest extends ApiTest {

    /**
     * Id passed as pid for every category created here and looked up as a node in the menu trees,
     * so it must exist in the seed data.
     */
    static final String ROOT = "934F43EED6B86A5A28F162";

    /**
     * Used to read information_schema and to insert rows that the API offers no way to create.
     */
    @Autowired
    JdbcTemplate jdbc;

    /** 本类共用的门类（组卷：案卷表、文件表、电子原文表）及其文件表 */
    JSONObject category;
    /**
     * Id of the shared category; endpoints keyed by the parent category, such as getAllSetting or
     * addCategoryScreen, receive this value.
     */
    String id;
    /**
     * Row of the shared category's 文件表 child: its id is the categoryId for field-level endpoints
     * and its enName is the physical table name.
     */
    JSONObject single;

    /**
     * Per-class lifecycle lets this be an instance method, so the created category lives in fields
     * that every test of this instance reads.
     */
    @BeforeAll
    void setUp() throws Exception {
        category = createCategory(2);
        id = category.getString("id");
        // If arrangement type 2 produced no 文件表 child this is null, and every test that reads
        // single fails with a NullPointerException.
        single = child(id, "文件表");
    }

    /** 在门类根下新建门类，返回它在 getChildren 中的行；表名后缀精确到秒，故先等过一秒 */
    JSONObject createCategory(int arrangeType) throws Exception {
        // 1100 ms rather than exactly one second leaves a margin so two creations in a row never
        // land in the same second.
        Thread.sleep(1100);
        // The same random name is sent as both cnName and code, so neither duplicate-name nor
        // duplicate-code checks can trip across runs.
        String name = "门类" + NanoIdUtils.randomNanoId();
        assertEquals(200, post("/api/category/editCategory", map("cnName", name, "code", name, "pid", ROOT, "isType", 2,
                "isCase", 0, "arrangeType", arrangeType, "categorySeq", 9)).getIntValue("code"));
        // The new category is found again by name among ROOT's children, which is how its id is
        // obtained.
        return child(ROOT, name);
    }

    /**
     * Issues one GET for the children of pid and returns the first row whose cnName matches, or
     * null if none does.
     */
    JSONObject child(String pid, String cnName) throws Exception {
        return find(get("/api/category/getChildren?categoryId=" + pid).getJSONArray("data"), "cnName", cnName);
    }

    /**
     * Matches with value.equals, so value must not be null and must have the same Java type
     * fastjson parsed: an Integer never equals a String. Non-object elements throw
     * ClassCastException; no match returns null.
     */
    static JSONObject find(JSONArray list, String key, Object value) {
        return list.stream().map(o -> (JSONObject) o).filter(o -> value.equals(o.get(key))).findFirst().orElse(null);
    }

    /**
     * The whole response is passed as the failure message, so a failed call shows the server's
     * message.
     */
    static void ok(JSONObject answer) {
        assertEquals(200, answer.getIntValue("code"), answer.toJSONString());
    }

    /** 列表中各行的 key 值 */
    static List<Object> values(JSONArray list, String key) {
        // Keeps list order; a row lacking the key contributes a null entry.
        return list.stream().map(o -> ((JSONObject) o).get(key)).collect(Collectors.toList());
    }

    /**
     * Reads alternating key, value arguments; an odd count throws ArrayIndexOutOfBoundsException,
     * a non-String key throws ClassCastException, a repeated key keeps its last value, and null
     * values are allowed.
     */
    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    /**
     * Covers PUT and DELETE calls; it fetches a token with login() on every call and parses the
     * body as JSON.
     */
    JSONObject send(HttpMethod method, String url, Object body) throws Exception {
        return JSON.parseObject(exchange(method, url, body, login()).getBody());
    }

    boolean tableExists(String table) {
        // database() limits the count to the schema of the current connection, so tables with the
        // same name in other schemas are ignored.
        return jdbc.queryForObject("select count(1) from information_schema.tables where table_schema = database() and table_name = ?",
                Integer.class, table) == 1;
    }

    boolean columnExists(String table, String column) {
        return jdbc.queryForObject("select count(1) from information_schema.columns where table_schema = database() and table_name = ? and column_name = ?",
                Integer.class, table, column) == 1;
    }

    @Test
    void s1_categories() throws Exception {
        // Uses its own category so that deleting it at the end leaves the shared one intact;
        // arrangement type 3 yields the four tables checked below.
        JSONObject c = createCategory(3);
        String id = c.getString("id");
        // Each child's enName is a physical table name, and each one is asserted to exist.
        List<Object> tables = values(get("/api/category/getChildren?categoryId=" + id).getJSONArray("data"), "enName");
        assertEquals(4, tables.size());
        tables.forEach(t -> assertTrue(tableExists((String) t), (String) t));
        // A newly created 文件表 carries the archival_category_code column.
        assertTrue(columnExists(child(id, "文件表").getString("enName"), "archival_category_code"));

        JSONObject root = find(get("/api/category/menu").getJSONArray("data"), "id", ROOT);
        JSONObject node = find(root.getJSONArray("children"), "id", id);
        // The menu lists the four child tables in this fixed order, unlike the set comparison used
        // for type 1.
        assertEquals(Arrays.asList("项目表", "案卷表", "文件表", "电子原文表"), values(node.getJSONArray("children"), "cnName"));
        assertNotNull(find(get("/api/category/menuByFondsId?fondsId=1").getJSONArray("data"), "id", ROOT));
        // Relies on seed data in which the first fonds has number J001.
        assertEquals("J001", get("/api/category/fondMenu").getJSONArray("data").getJSONObject(0).getString("fondsNo"));

        ok(send(HttpMethod.PUT, "/api/category/sort", Collections.singletonList(map("id", id, "categorySeq", 5))));
        // The sort result is read back by name because the row id does not change.
        assertEquals(5, child(ROOT, c.getString("cnName")).getIntValue("categorySeq"));

        // A different code but the same name must be rejected, which isolates the name check.
        JSONObject again = post("/api/category/editCategory", map("cnName", c.getString("cnName"), "code", "X" + id, "pid", ROOT, "isType", 2, "arrangeType", 1));
        assertEquals("门类名称不能重复", again.getString("message"));
        // Edit is keyed by id with no pid; the rename and isCase 1 are both verified by looking up
        // the new name.
        JSONObject edit = post("/api/category/editCategory", map("id", id, "cnName", c.getString("cnName") + "改", "code", c.getString("code"), "isType", 2, "isCase", 1));
        ok(edit);
        assertTrue(child(ROOT, c.getString("cnName") + "改").getBooleanValue("isCase"));

        ok(send(HttpMethod.DELETE, "/api/category/delete?id=" + id, null));
        // Deleting a category drops each of its physical tables as well as the tree rows.
        tables.forEach(t -> assertFalse(tableExists((String) t), (String) t));
        assertTrue(get("/api/category/getChildren?categoryId=" + id).getJSONArray("data").isEmpty());
        assertNull(child(ROOT, c.getString("cnName") + "改"));
    }

    @Test
    void s1_deleteRulesAndArrangeTypes() throws Exception {
        // Arrangement type 1 yields only 文件表 and 电子原文表; sets are compared because this check does
        // not depend on order.
        JSONObject c = createCategory(1);
        String cid = c.getString("id");
        assertEquals(new HashSet<>(Arrays.asList("文件表", "电子原文表")), new HashSet<>(values(get("/api/category/getChildren?categoryId=" + cid).getJSONArray("data"), "cnName")));
        // Same code with a new name isolates the duplicate-code check.
        JSONObject repeat = post("/api/category/editCategory", map("cnName", "X" + cid, "code", c.getString("code"), "pid", ROOT, "isType", 2, "arrangeType", 1));
        assertEquals("编码不能重复", repeat.getString("message"));
        String table = child(cid, "文件表").getString("enName");
        String archive = NanoIdUtils.randomNanoId();
        // A row in archives_summary whose category_pid is the category is enough to block
        // deletion.
        jdbc.update("insert into archives_summary (archives_id, category_pid) values (?, ?)", archive, cid);
        JSONObject refused = send(HttpMethod.DELETE, "/api/category/delete?id=" + cid, null);
        // This refusal reports in the msg field, not message, unlike the validation errors above.
        assertEquals("该门类存在档案信息，不可删除", refused.getString("msg"));
        // A refused delete must leave the physical table in place.
        assertTrue(tableExists(table));
        jdbc.update("delete from archives_summary where archives_id = ?", archive);
        ok(send(HttpMethod.DELETE, "/api/category/delete?id=" + cid, null));
        assertFalse(tableExists(table));
        // An empty id is reported with its own message instead of a 200.
        assertEquals("id异常", send(HttpMethod.DELETE, "/api/category/delete?id=", null).getString("msg"));
    }

    /** 文件表著录项中名为 fieldName 的一项 */
    JSONObject field(String fieldName) throws Exception {
        // Fetches the whole field list of the shared 文件表 on every call, so it always sees the
        // latest state; it returns null once the field is deleted.
        return find(get("/api/category/initCategoryField?categoryId=" + single.getString("id")).getJSONArray("data"), "fieldName", fieldName);
    }

    @Test
    void s2_categoryFields() throws Exception {
        String sid = single.getString("id");
        String table = single.getString("enName");
        Map<String, Object> dto = map("categoryId", sid, "fieldName", "remark2", "fieldCnName", "备注2", "isDataType", 1,
                "isDataTypeDetails", "varchar", "isColumnLength", 50, "isType", 2, "isInput", true, "isDefaultValue", "无", "dictionaryId", map("id", ""));
        // Creating the field also adds a varchar column named remark2 to the physical table.
        ok(post("/api/category/editArchivesDictionary", dto));
        assertTrue(columnExists(table, "remark2"));
        // Resending the same body without an id is treated as a new field and collides on the
        // identifier.
        assertEquals("字段标识不能重复", post("/api/category/editArchivesDictionary", dto).getString("message"));
        String fid = field("remark2").getString("id");
        // Adding the id turns the same body into an update of the existing field.
        dto.put("id", fid);
        dto.put("fieldCnName", "备注二");
        dto.put("isColumnLength", 80);
        ok(post("/api/category/editArchivesDictionary", dto));
        assertEquals("备注二", field("remark2").getString("fieldCnName"));
        // 表列随字段长度改
        assertEquals(80, jdbc.queryForObject("select character_maximum_length from information_schema.columns where table_schema = database() and table_name = ? and column_name = 'remark2'",
                Integer.class, table));
        // Another field of this table already uses the Chinese name 题名, so the update is refused
        // on the name.
        dto.put("fieldCnName", "题名");
        assertEquals("字段名称不能重复", post("/api/category/editArchivesDictionary", dto).getString("message"));

        // These endpoints take the parent category id plus categoryLevel=3, and the test expects
        // them to resolve to the 文件表 fields.
        String byPid = "?categoryId=" + id + "&categoryLevel=3";
        assertNotNull(find(get("/api/category/categoryFieldManage?categoryId=" + sid).getJSONArray("data"), "fieldName", "remark2"));
        assertNotNull(find(get("/api/category/initCategoryFieldByPid" + byPid).getJSONArray("data"), "fieldName", "remark2"));
        JSONArray input = get("/api/category/initCategoryInputFieldByPid" + byPid).getJSONArray("data");
        assertNotNull(find(input, "fieldName", "remark2"));
        // The input-field list also contains the built-in is_entity field.
        assertNotNull(find(input, "fieldName", "is_entity"));
        ok(post("/api/category/editFast", Collections.singletonList(map("id", fid, "isInput", false, "isRequired", true, "isSequence", 30))));
        // After editFast sets isInput false, the field drops out of the input list.
        assertNull(find(get("/api/category/initCategoryInputFieldByPid" + byPid).getJSONArray("data"), "fieldName", "remark2"));

        // maintitle is a built-in field used as a second row in the ordering calls.
        String tid = field("maintitle").getString("id");
        assertEquals(200, send(HttpMethod.PUT, "/api/category/changeDisplayState", Arrays.asList(
                map("id", fid, "isDisplay", true, "displayLength", 120, "isSequence", 31), map("id", tid, "isDisplay", true, "displayLength", 300))).getIntValue("code"));
        // createListDisplay sets displayLength to 150, replacing the 120 sent by
        // changeDisplayState.
        ok(post("/api/category/createListDisplay", Collections.singletonList(map("id", fid, "isDisplay", true, "displayLength", 150))));
        assertNotNull(find(get("/api/category/getIsDisPlayState?isDisPlayState=true&categoryId=" + sid).getJSONArray("data"), "id", fid));
        ok(send(HttpMethod.PUT, "/api/category/display-order", Arrays.asList(map("id", fid, "displayOrder", 1), map("id", tid, "displayOrder", 2))));
        // The view table returns exactly these two displayed fields, sorted by displayOrder 1 then
        // 2.
        assertEquals(Arrays.asList("remark2", "maintitle"), values(get("/api/category/initArchivesViewTable?categoryId=" + sid).getJSONArray("data"), "fieldName"));
        ok(send(HttpMethod.PUT, "/api/category/update-queue", Arrays.asList(map("id", fid, "queue", 2), map("id", tid, "queue", 1))));
        ok(send(HttpMethod.PUT, "/api/category/orderby", Collections.singletonList(map("id", fid, "queue", 3, "displayOrderBy", "desc"))));
        ok(send(HttpMethod.PUT, "/api/category/upardicSort", Arrays.asList(map("id", fid, "isSequence", 1), map("id", tid, "isSequence", 2))));
        JSONObject f = field("remark2");
        // Expected values trace the calls above: displayLength 150 comes from createListDisplay,
        // queue 3 from orderby overriding the earlier 2, and isSequence 1 from upardicSort
        // overriding 30 and 31.
        assertEquals(Arrays.asList(true, 150, 1, 3, "desc", 1), Arrays.asList(f.getBoolean("isDisplay"), f.getInteger("displayLength"),
                f.getInteger("displayOrder"), f.getInteger("queue"), f.getString("displayOrderBy"), f.getInteger("isSequence")));
        // At this point maintitle holds queue 1, and a single-row request asking for queue 1 is
        // answered with 数据异常.
        assertEquals("数据异常", send(HttpMethod.PUT, "/api/category/update-queue", Collections.singletonList(map("id", fid, "queue", 1))).getString("message"));

        ok(send(HttpMethod.DELETE, "/api/category/deleteArchivesDictionary?id=" + fid, null));
        // Deleting the field drops its column from the physical table.
        assertFalse(columnExists(table, "remark2"));
        assertNull(field("remark2"));
    }

    @Test
    void s3_archiveNumberRules() throws Exception {
        String sid = single.getString("id");
        // Dictionary ids of two built-in fields become the parts of the archive-number rule.
        String year = field("archive_year").getString("id");
        String retention = field("retention").getString("id");
        assertEquals(200, post("/api/category/createSetting", Arrays.asList(
                map("categoryId", sid, "dictionaryId", year, "fieldName", "archive_year", "fieldCnName", "年度", "connector", "-"),
                map("categoryId", sid, "dictionaryId", retention, "fieldName", "retention", "fieldCnName", "保管期限", "connector", "-"))).getIntValue("code"));
        // Rules are read through the parent category id at level 3.
        String url = "/api/category/getAllSetting?categoryId=" + id + "&categoryLevel=3";
        JSONArray rules = get(url).getJSONArray("data");
        // Exactly two rules exist because no other test adds rules to the shared category.
        assertEquals(2, rules.size());
        // Sequences are assigned in creation order, so year comes before retention.
        assertTrue(rules.getJSONObject(0).getIntValue("sequence") < rules.getJSONObject(1).getIntValue("sequence"));
        // auto-state is false while the field takes part in a rule and turns true once it is
        // removed, as checked at the end.
        assertFalse(get("/api/category/auto-state?dicId=" + year).getBooleanValue("data"));
        // Adding a field to a rule sets its isDisplayformat flag.
        assertTrue(field("archive_year").getBooleanValue("isDisplayformat"));

        JSONObject first = rules.getJSONObject(0);
        JSONObject second = rules.getJSONObject(1);
        // The rule object read back is sent as is with only its connector changed.
        first.put("connector", ".");
        ok(send(HttpMethod.PUT, "/api/category/updateSetting", Collections.singletonList(first)));
        // Swapping the two sequence values reverses the order; for example, rules with 1 and 2
        // become 2 and 1.
        assertEquals(200, send(HttpMethod.PUT, "/api/category/squenceSetting", Arrays.asList(
                map("id", first.getString("id"), "sequence", second.getIntValue("sequence")),
                map("id", second.getString("id"), "sequence", first.getIntValue("sequence")))).getIntValue("code"));
        rules = get(url).getJSONArray("data");
        // After the swap the former first rule sits at index 1, still carrying the "." connector.
        assertEquals(Arrays.asList(second.get("id"), first.get("id")), values(rules, "id"));
        assertEquals(".", rules.getJSONObject(1).getString("connector"));

        ok(send(HttpMethod.DELETE, "/api/category/deleteSetting", Collections.singletonList(second)));
        assertEquals(1, get(url).getJSONArray("data").size());
        assertTrue(get("/api/category/auto-state?dicId=" + second.getString("dictionaryId")).getBooleanValue("data"));
        // An empty rule list is refused.
        assertEquals("数据异常", post("/api/category/createSetting", Collections.emptyList()).getString("message"));
    }

    @Test
    void s4_filingSeal() throws Exception {
        String fmt = "1"; // 种子数据中的归档章格式
        assertNotNull(find(get("/api/category/getFilingsealFormat").getJSONArray("data"), "id", fmt));
        // Relies on the seeded format having exactly six detail rows.
        assertEquals(6, get("/api/category/getFilingsealFormatDtails?filingId=" + fmt).getJSONArray("data").size());
        ok(post("/api/category/enabledFilingseal", map("id", id, "isFiling", true)));
        ok(post("/api/category/editCategoryFilingseal", map("id", id, "filingId", fmt, "filingPosition", 2)));
        JSONObject c = child(ROOT, category.getString("cnName"));
        // Reads the shared category back by name to check all three seal settings at once.
        assertEquals(Arrays.asList(true, fmt, 2), Arrays.asList(c.getBoolean("isFiling"), c.getString("filingId"), c.getInteger("filingPosition")));
    }

    @Test
    void s5_publicFilters() throws Exception {
        // retention is added twice and both calls answer 200, yet only two filters are stored, so
        // a repeated field is not saved twice.
        for (String field : Arrays.asList("retention", "security_class", "retention")) {
            ok(post("/api/category/addCategoryScreen", map("categoryId", id, "fieldId", field)));
        }
        JSONObject page = get("/api/category/getCategoryScreen?categoryId=" + id).getJSONObject("data");
        assertEquals(2, page.getIntValue("totalElements"));
        assertNotNull(find(page.getJSONArray("content"), "fieldId", "security_class"));
        // Deletion takes the list of filter row ids read from the page.
        ok(post("/api/category/delCategoryScreen", values(page.getJSONArray("content"), "id")));
        assertEquals(0, get("/api/category/getCategoryScreen?categoryId=" + id).getJSONObject("data").getIntValue("totalElements"));
    }

    @Test
    void s6_flowBinding() throws Exception {
        // Relies on seven base flows in the seed data.
        assertEquals(7, get("/api/category/initCategoryFlowBase").getJSONArray("data").size());
        Map<String, Object> dto = map("categoryId", id, "flowManageId", "1", "flowId", "archiving", "flowName", "一级审批", "flowKey", "archiving",
                "detailsDTOs", Collections.singletonList(map("taskId", "usertask1", "postId", 1)));
        ok(post("/api/category/flowbinding", dto));
        String url = "/api/category/getCategoryFlow?categoryId=" + id + "&manageId=1";
        JSONObject flow = get(url).getJSONObject("data");
        // A fresh binding has status 1 and keeps its task details.
        assertEquals(Arrays.asList("archiving", 1, "usertask1"), Arrays.asList(flow.getString("flowKey"), flow.getInteger("status"),
                flow.getJSONArray("categoryFlowDetails").getJSONObject(0).getString("taskId")));
        // Rebinding with the same category and manage id but a new flow key and two tasks replaces
        // the first binding.
        dto.putAll(map("flowKey", "twoStepApproval", "flowName", "二级审批", "detailsDTOs", Arrays.asList(map("taskId", "usertask1", "postId", 1), map("taskId", "usertask2", "postId", 2))));
        ok(post("/api/category/flowbinding", dto));
        JSONArray bound = get("/api/category/initFlowByCategoryId?categoryId=" + id).getJSONArray("data");
        assertEquals(1, bound.size());
        // The binding row keeps its id; only its flow key and details change.
        assertEquals(flow.getString("id"), bound.getJSONObject(0).getString("id"));
        assertEquals(2, get(url).getJSONObject("data").getJSONArray("categoryFlowDetails").size());
        ok(post("/api/category/changeCategoryState", map("id", flow.getString("id"), "status", 0)));
        // Status 0 is stored without undoing the second binding's flow key.
        assertEquals(Arrays.asList("twoStepApproval", 0), Arrays.asList(get(url).getJSONObject("data").getString("flowKey"), get(url).getJSONObject("data").getInteger("status")));
    }

    @Test
    void s7_fieldTemplates() throws Exception {
        // The millisecond timestamp keeps the template field name unique across runs.
        assertFieldTemplates("/api/categoryField", 3, "f_" + System.currentTimeMillis(), 2, 11, "int");
    }
}
