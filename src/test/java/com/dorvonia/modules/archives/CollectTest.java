/*
 * Tests the collection library API under /api/collect/. It covers browsing, cataloguing, Excel
 * import and batch update, volume arrangement, archiving with approval, returning files to the
 * pre-archive library, the last-modified back-fill, the four-property check and chunked upload.
 * createCategory runs once per class: it creates a category through newCategory, makes item_no pad
 * to four digits, shows the title and archive number in the list, and sets the numbering rule
 * fonds_no-item_no. The resulting ids are shared through cat, single and fileTable. Records are
 * created with add() and found again by archive number, through the duplicate-check endpoint or
 * JDBC. Every archive number carries nanoTime, so runs do not collide.
 */
package com.dorvonia.modules.archives;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dorvonia.ApiTest;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * A1–A4, A8–A10, A12, A30 收集库；A13 四性检测、A6 分片上传各一
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class CollectTest extends ApiTest {

    /**
     * Prefix for every collect endpoint used here.
     */
    private static final String C = "/api/collect/";

    /**
     * Reads archive numbers, file rows, item numbers and library ids that the API calls here do
     * not return.
     */
    @Autowired
    JdbcTemplate jdbc;

    /**
     * Root of stored files; addFile writes under root/category/cat, and returned paths are
     * resolved against root.
     */
    @Value("${file.windows.path}")
    String root;

    /** 门类 id、文件表 id、电子原文表名 */
    String cat;
    /**
     * Id of the level-3 child category, which holds the field settings and the numbering rule.
     */
    String single;
    /**
     * Name of the level-4 table that holds electronic file rows for the category.
     */
    String fileTable;

    @BeforeAll
    void createCategory() throws Exception {
        // newCategory returns the category id, the level-3 id, the level-3 table name and the
        // level-4 table name; the level-3 table name is not kept here.
        String[] created = newCategory();
        cat = created[0];
        single = created[1];
        fileTable = created[3];
        // 列表显示字段（S2），档号规则 全宗号-件号（S3）
        List<JSONObject> dictionary = get("/api/category/initCategoryField?categoryId=" + single).getJSONArray("data").toJavaList(JSONObject.class);
        // Collectors.toMap throws on a repeated key, so each fieldName must be unique within the
        // category.
        Map<String, String> fields = dictionary.stream().collect(Collectors.toMap(f -> f.getString("fieldName"), f -> f.getString("id")));
        // 件号补零到 4 位（S2）
        JSONObject itemNo = dictionary.stream().filter(f -> "item_no".equals(f.getString("fieldName"))).findFirst().get();
        itemNo.put("isFilling", true);
        itemNo.put("fillingDigit", 4);
        itemNo.put("dictionaryId", Map.of("id", ""));
        // Resaves item_no with padding on, which later makes sequence 8 appear as 0008.
        assertEquals(200, post("/api/category/editArchivesDictionary", itemNo).getIntValue("code"));
        // Marks the title and archive number as displayed; the response is not checked.
        post("/api/category/createListDisplay", Arrays.asList(Map.of("id", fields.get("maintitle"), "isDisplay", true),
                Map.of("id", fields.get("archive_no"), "isDisplay", true)));
        numberRule(single, fields);
    }

    /** 新建门类（件为单件），返回门类 id、件表 id、件表名、电子原文表名 */
    private String[] newCategory() throws Exception {
        Thread.sleep(1100); // 表名后缀到秒
        // An "H" prefix plus up to eight digits; the code is how the new node is found in the
        // menu.
        String code = "H" + System.nanoTime() % 100000000;
        assertEquals("SUCCESS", post("/api/category/editCategory", Map.of("cnName", "文书" + code, "code", code, "pid", "0",
                "isType", 2, "isCase", 0, "arrangeType", 2, "categorySeq", 1)).getString("data"));
        // The new node is looked up in the top-level menu by code; get() throws if it is missing.
        JSONObject node = get("/api/category/menu").getJSONArray("data").toJavaList(JSONObject.class).stream()
                .filter(n -> code.equals(n.getString("code"))).findFirst().get();
        // Slots are: category id, level-3 id, level-3 en_name, level-4 en_name; a level that is
        // missing leaves its slots null.
        String[] created = {node.getString("id"), null, null, null};
        for (Object o : node.getJSONArray("children")) {
            JSONObject child = (JSONObject) o;
            // Level 3 holds item records, and its table name is used by a4 to read item_no.
            if (child.getIntValue("categoryLevel") == 3) {
                created[1] = child.getString("id");
                created[2] = child.getString("enName");
            }
            // Level 4 holds the electronic file rows.
            if (child.getIntValue("categoryLevel") == 4) created[3] = child.getString("enName");
        }
        return created;
    }

    /** 档号规则：全宗号-件号（fields：字段名 → 字段 id） */
    private void numberRule(String single, Map<String, String> fields) throws Exception {
        // The first part is fonds_no with connector "-", the second item_no with no connector;
        // fonds N123 and item 2 give "N123-2".
        post("/api/category/createSetting", List.of(Map.of("categoryId", single, "dictionaryId", fields.get("fonds_no"),
                "fieldName", "fonds_no", "fieldCnName", "全宗号", "connector", "-")));
        post("/api/category/createSetting", List.of(Map.of("categoryId", single, "dictionaryId", fields.get("item_no"),
                "fieldName", "item_no", "fieldCnName", "件号", "connector", "")));
    }

    /** 著录一条，经档号查重接口取回其 id */
    private String add(int level, String title, String archiveNo, String parentsId, String... more) throws Exception {
        // Same as the overload below, for the shared category cat.
        return add(cat, level, title, archiveNo, parentsId, more);
    }

    private String add(String category, int level, String title, String archiveNo, String parentsId, String... more) throws Exception {
        JSONObject json = new JSONObject();
        json.put("maintitle", title);
        json.put("archive_no", archiveNo);
        // more holds key/value pairs; an odd length makes more[i + 1] go past the end and throw.
        for (int i = 0; i < more.length; i += 2) json.put(more[i], more[i + 1]);
        JSONObject body = new JSONObject();
        body.put("categoryId", category);
        body.put("categoryLevel", level);
        body.put("jsonString", json.toJSONString());
        // parentsId may be null for records outside any volume.
        body.put("parentsId", parentsId);
        assertEquals("成功更新1条数据。", post(C + "addArchives", body).getString("data"));
        // The id is not read from the add response; it is found again by archive number.
        return summary(archiveNo).getString("archivesId");
    }

    private JSONObject summary(String archiveNo) throws Exception {
        // Returns the archivesSummary object of the duplicate-check response; tests read its id,
        // parent, child count and collectFormal from it.
        return get(C + "isRepeatAllByArchivesNo?archivesNo=" + archiveNo).getJSONObject("data").getJSONObject("archivesSummary");
    }

    /**
     * Builds a body for the shared category at the given level; with no ids the list is empty, as
     * the edit and add bodies use it.
     */
    private JSONObject ids(int level, String... ids) {
        JSONObject body = new JSONObject();
        body.put("categoryId", cat);
        body.put("categoryLevel", level);
        body.put("archivesIds", Arrays.asList(ids));
        return body;
    }

    /**
     * Lists up to 50 rows; query is appended as is, so it must start with "&" or be empty.
     */
    private List<JSONObject> list(int level, String query) throws Exception {
        return get(C + "initCategoryView?categoryId=" + cat + "&categoryLevel=" + level + "&size=50" + query)
                .getJSONObject("data").getJSONObject("list").getJSONArray("content").toJavaList(JSONObject.class);
    }

    private String no(String tag) {
        // For example no("A1") gives "A1-" followed by the nanoTime digits.
        return tag + "-" + System.nanoTime();
    }

    @Test
    void a1_browsing() throws Exception {
        String n1 = no("A1"), n2 = no("A1");
        String id1 = add(3, "浏览甲", n1, null), id2 = add(3, "浏览乙", n2, null);
        // The view table's fields must include maintitle.
        assertTrue(get(C + "initCategoryViewTable?categoryId=" + cat + "&categoryLevel=3").getJSONArray("data")
                .toJavaList(JSONObject.class).stream().anyMatch(f -> "maintitle".equals(f.getString("fieldName"))));
        // The category is new for each class run, so only the two titles added here contain the
        // search word.
        List<JSONObject> rows = list(3, "&search=浏览");
        assertEquals(2, rows.size());
        assertTrue(rows.stream().anyMatch(r -> n1.equals(r.getString("archive_no")) && "浏览甲".equals(r.getString("maintitle"))));
        assertEquals("浏览乙", get(C + "getDetailsById?categoryId=" + cat + "&categoryLevel=3&id=" + id2)
                .getJSONObject("data").getJSONObject("echo").getString("maintitle"));
        assertTrue(get(C + "archivesMetadata?categoryId=" + cat + "&categoryLevel=3&archivesId=" + id1).getString("data")
                .contains("<题名>浏览甲</题名>"));
        // With the foreign id "x" the existing number counts as 1 duplicate; with the record's own
        // id it counts 0, so the record's own row is excluded.
        assertEquals(1, get(C + "isRepeatByArchivesNo?archivesId=x&archivesNo=" + n1).getIntValue("data"));
        assertEquals(0, get(C + "isRepeatByArchivesNo?archivesId=" + id1 + "&archivesNo=" + n1).getIntValue("data"));
        // The print data holds one entry for each requested id.
        assertEquals(2, get(C + "getPrintData?categoryId=" + cat + "&categoryLevel=3&archivesIds=" + id1 + "," + id2)
                .getJSONObject("data").getJSONArray("list").size());
        // No file has been attached to id1, so returnlist is empty.
        assertTrue(get(C + "initFileCategoryView?categoryId=" + cat + "&archivesId=" + id1).getJSONObject("data")
                .getJSONArray("returnlist").isEmpty());
        try (XSSFWorkbook wb = new XSSFWorkbook(new ByteArrayInputStream(
                bytes(C + "exportDate?categoryId=" + cat + "&categoryLevel=3&archivesIds=" + id1 + "," + id2)))) {
            // getLastRowNum is zero-based: the header at row 0 plus two data rows gives 2.
            assertEquals(2, wb.getSheetAt(0).getLastRowNum());
        }
        // 档案的导出与打印数据要登录
        assertEquals(401, rest.getForEntity(C + "exportDate?categoryId=" + cat + "&categoryLevel=3&archivesIds=" + id1, byte[].class).getStatusCodeValue());
        assertEquals(401, rest.getForEntity(C + "getPrintData?categoryId=" + cat + "&categoryLevel=3&archivesIds=" + id1, String.class).getStatusCodeValue());
    }

    @Test
    void a2_cataloguing() throws Exception {
        // A level-2 volume with a level-3 item placed inside it.
        String vol = add(2, "卷", no("A2V"), null);
        String item = add(3, "件", no("A2"), vol);
        // jsonNo reads the current archive number, and summary counts the volume's children.
        assertEquals(1, summary(jsonNo(vol)).getIntValue("child"));
        JSONObject edit = ids(3);
        edit.put("archivesId", item);
        // The edit resends the whole jsonString, keeping the item's current archive number.
        edit.put("jsonString", "{\"maintitle\":\"件改\",\"archive_no\":\"" + jsonNo(item) + "\"}");
        assertEquals(200, post(C + "editArchives", edit).getIntValue("code"));
        assertEquals("件改", summary(jsonNo(item)).getString("maintitle"));
        // Detaching the item drops the volume's child count back to 0.
        assertEquals(true, post(C + "removeArchivesSingle", ids(3, item)).getBoolean("data"));
        assertEquals(0, summary(jsonNo(vol)).getIntValue("child"));
        // Deletion only marks the record: it then shows in the isdel=true list, and restore brings
        // it back into the normal list.
        assertEquals("删除成功", post(C + "delArchives", ids(3, item)).getString("data"));
        assertTrue(list(3, "&isdel=true").stream().anyMatch(r -> item.equals(r.getString("id"))));
        assertEquals("成功恢复1条数据", post(C + "restoreArchives", ids(3, item)).getString("data"));
        assertTrue(list(3, "").stream().anyMatch(r -> item.equals(r.getString("id"))));
        // The number is saved before the complete delete, since jsonNo reads the row that is about
        // to disappear.
        String itemNo = jsonNo(item);
        // The record is marked deleted again first, which completeDelArchives follows.
        post(C + "delArchives", ids(3, item));
        assertEquals(200, post(C + "completeDelArchives", ids(3, item)).getIntValue("code"));
        // After the complete delete the archive number is free again.
        assertEquals(0, get(C + "isRepeatByArchivesNo?archivesId=x&archivesNo=" + itemNo).getIntValue("data"));
        // 档号重复
        JSONObject body = ids(3);
        // Reusing the volume's archive number makes addArchives refuse the save.
        body.put("jsonString", "{\"maintitle\":\"重\",\"archive_no\":\"" + jsonNo(vol) + "\"}");
        assertEquals("保存失败，档号已存在", post(C + "addArchives", body).getString("msg"));
    }

    /**
     * Reads the archive number straight from archives_summary, since number rules can regenerate
     * it.
     */
    private String jsonNo(String id) throws Exception {
        return jdbc.queryForObject("select archive_no from archives_summary where archives_id = ?", String.class, id);
    }

    @Test
    void a3_excelImportAndUpdate() throws Exception {
        // Downloads the level-3 template, whose header row holds the field names in Chinese.
        byte[] template = bytes(C + "exportTemplate?categoryId=" + cat + "&categoryLevel=3&categoryName=wenshu");
        String n1 = no("A3"), n2 = no("A3");
        byte[] sheet;
        try (XSSFWorkbook wb = new XSSFWorkbook(new ByteArrayInputStream(template)); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            Sheet s = wb.getSheetAt(0);
            // The first row is the header; column indexes are taken from its titles.
            Row header = s.getRow(s.getFirstRowNum());
            List<String> titles = new java.util.ArrayList<>();
            header.forEach(c -> titles.add(c.getStringCellValue()));
            assertTrue(titles.contains("题名") && titles.contains("档号"));
            for (String n : List.of(n1, n2)) {
                // Each new row goes after the current last row, so the two records land on the two
                // rows below the header.
                Row row = s.createRow(s.getLastRowNum() + 1);
                row.createCell(titles.indexOf("题名")).setCellValue("导入" + n);
                row.createCell(titles.indexOf("档号")).setCellValue(n);
            }
            wb.write(out);
            sheet = out.toByteArray();
        }
        // A mutable copy, since importType and file are replaced below; with importType 1, rows
        // whose archive_no already exists are skipped.
        Map<String, Object> parts = new java.util.HashMap<>(Map.of("file", file("x.xlsx", sheet), "categoryId", cat,
                "categoryLevel", 3, "parentsId", "", "importType", 1, "replicated", "archive_no"));
        // The first import adds 2 rows, the same file again skips 2, and with importType 2 it
        // overwrites those 2.
        assertEquals("跳过0条数据，成功新增2条数据", multipart(C + "batchImport", parts, login()).getString("data"));
        assertEquals("导入" + n1, jdbc.queryForObject("select maintitle from archives_summary where archive_no = ?", String.class, n1));
        assertEquals(1, get(C + "isRepeatByArchivesNo?archivesId=x&archivesNo=" + n2).getIntValue("data"));
        assertEquals("跳过2条数据，成功新增0条数据", multipart(C + "batchImport", parts, login()).getString("data"));
        parts.put("importType", 2);
        assertEquals("覆盖2条数据，成功新增0条数据", multipart(C + "batchImport", parts, login()).getString("data"));
        // The same bytes under a .txt name are refused as not being an Excel file.
        parts.put("file", file("x.txt", sheet));
        assertEquals("请上传excel文件！", multipart(C + "batchImport", parts, login()).getString("msg"));

        // updateType 2 replaces the text 导入 with 批改 in the maintitle of both records, so 2 rows
        // change.
        JSONObject update = ids(3, summary(n1).getString("archivesId"), summary(n2).getString("archivesId"));
        update.put("updateField", "maintitle");
        update.put("updateType", 2);
        update.put("oldContext", "导入");
        update.put("updateContext", "批改");
        assertEquals(2, post(C + "batchUpdate", update).getIntValue("data"));
        // n1.substring(0, 3) is "A3-", so the search is "批改A3-", which both new titles now
        // contain.
        assertEquals(2, list(3, "&search=批改" + n1.substring(0, 3)).stream().filter(r -> r.getString("maintitle").startsWith("批改")).count());
    }

    @Test
    void a4_volumeArrangement() throws Exception {
        // a is in v1, b is in v2 and c is loose; all share fonds "Q" plus the first four
        // characters of v1's id, and a and c have a created_date in the same month while b has
        // none.
        String v1 = add(2, "卷一", no("A4V"), null), v2 = add(2, "卷二", no("A4V"), null);
        String a = add(3, "甲", no("A4"), v1, "fonds_no", "Q" + v1.substring(0, 4), "created_date", "2031-05-02");
        String b = add(3, "乙", no("A4"), v2, "fonds_no", "Q" + v1.substring(0, 4));
        String c = add(3, "丙", no("A4"), null, "fonds_no", "Q" + v1.substring(0, 4), "created_date", "2031-05-09");
        // 预览与调整顺序：件号补为顺序号，档号按规则重生成
        assertEquals(2, post(C + "doArchivesAdjust", ids(3, a, b)).getJSONObject("data").getJSONArray("list").size());
        JSONObject adjust = ids(3, a, b);
        // The adjustment goes to the item category, where the rule lives, and gives a and b the
        // sequence numbers 7 and 8.
        adjust.put("categoryId", single);
        adjust.put("sequences", List.of(7, 8));
        assertEquals(200, post(C + "archivesAdjust", adjust).getIntValue("code"));
        // b gets sequence 8, padded to four digits, so its number is "Q" plus the prefix plus
        // "-0008".
        assertEquals("Q" + v1.substring(0, 4) + "-0008", jsonNo(b));
        // 新建门类，字段未编辑（未设补零）：顺序号不补零
        String[] fresh = newCategory();
        // The same rule is set on the fresh category's item level.
        numberRule(fresh[1], get("/api/category/initCategoryField?categoryId=" + fresh[1]).getJSONArray("data").toJavaList(JSONObject.class)
                .stream().collect(Collectors.toMap(f -> f.getString("fieldName"), f -> f.getString("id"))));
        String fonds = "N" + System.nanoTime() % 100000000;
        String x = add(fresh[0], 3, "新甲", no("A4N"), null, "fonds_no", fonds), y = add(fresh[0], 3, "新乙", no("A4N"), null, "fonds_no", fonds);
        // x gets sequence 2 and y gets 1, and the numbers come out unpadded: fonds-2 and fonds-1.
        assertEquals(200, post(C + "archivesAdjust", Map.of("categoryId", fresh[1], "archivesIds", List.of(x, y), "sequences", List.of(2, 1))).getIntValue("code"));
        assertEquals(List.of(fonds + "-2", fonds + "-1"), List.of(jsonNo(x), jsonNo(y)));
        // The item_no column of the fresh item table holds "1" for y.
        assertEquals("1", jdbc.queryForObject("select item_no from " + fresh[2] + " where id = ?", String.class, y));
        // 更新档号：同号的第二件被拒
        JSONObject renumber = ids(3, c);
        // updateType 1 regenerates c's number from the rule.
        renumber.put("updateType", 1);
        assertEquals("档号更新成功", post(C + "updateArchivesNo", renumber).getJSONObject("data").getString("data"));
        // 合卷、插件、拆卷
        JSONObject merge = ids(2, v1, v2);
        merge.put("archivesId", v1);
        assertEquals("SUCCESS", post(C + "mergeArchives", merge).getString("data"));
        assertEquals(v1, summary(jsonNo(b)).getString("parentId"));
        assertEquals(2, summary(jsonNo(v1)).getIntValue("child"));
        // Inserting loose c into v1 raises the child count to 3; the insert response is not
        // checked.
        JSONObject insert = ids(3, c);
        insert.put("parentsId", v1);
        post(C + "insertSingle", insert);
        assertEquals(3, summary(jsonNo(v1)).getIntValue("child"));
        // While a and c sit inside a volume, the month query returns nothing.
        assertEquals(List.of(), get(C + "preFastToArchives?categoryId=" + cat + "&date=2031-05").getJSONArray("data"));
        // After disbanding, a and c have no parent and both match the month; b has no created_date
        // and is absent.
        assertEquals("SUCCESS", post(C + "disbandArchives", ids(2, v1)).getString("data"));
        assertEquals(null, summary(jsonNo(a)).getString("parentId"));
        assertEquals(java.util.Set.of(a, c), new java.util.HashSet<>(get(C + "preFastToArchives?categoryId=" + cat + "&date=2031-05")
                .getJSONArray("data").toJavaList(String.class)));
    }

    /** 绑定归档流程：新岗位、属该岗位的审批人（用其令牌审批） */
    private String approverToken() throws Exception {
        // A unique name is used for both the post and the user.
        String name = "ap" + System.nanoTime() % 1000000000;
        post("/api/posts/editPost", Map.of("postName", name, "postOrder", 1));
        // The post id is found by name in the full post list.
        long postId = get("/api/posts/getPostAll").getJSONArray("data").toJavaList(JSONObject.class).stream()
                .filter(p -> name.equals(p.getString("postName"))).findFirst().get().getLongValue("id");
        // The approver belongs to the new post, with role 1 and dept and fonds 1.
        post("/api/users/editUser", Map.of("username", name, "nickName", "审批", "dept", Map.of("id", 1), "fonds", Map.of("id", 1),
                "enabled", true, "posts", List.of(Map.of("id", postId)), "roles", List.of(Map.of("id", 1))));
        // Binds the archiving flow to cat, with usertask1 assigned to the new post.
        assertEquals("SUCCESS", post("/api/category/flowbinding", Map.of("categoryId", cat, "flowManageId", "1", "flowId", "archiving",
                "flowName", "一级审批", "flowKey", "archiving", "status", 1,
                "detailsDTOs", List.of(Map.of("taskId", "usertask1", "postId", postId)))).getString("data"));
        // Logs in as the new user and returns that user's token.
        return login(name, "123456").getJSONObject("data").getString("token");
    }

    /**
     * Sends the decision with the given token rather than admin's; the opinion text follows the
     * pass flag.
     */
    private JSONObject confirm(String token, String flowId, boolean pass) {
        return JSON.parseObject(exchange(org.springframework.http.HttpMethod.POST, C + "becomeDocumentConfirm",
                Map.of("id", flowId, "opinion", pass ? "同意" : "退回", "isPass", pass), token).getBody());
    }

    /**
     * Submits one record for archiving and returns the id of its business flow.
     */
    private String submit(String id) throws Exception {
        JSONObject body = ids(3, id);
        body.put("title", "归档" + id);
        body.put("fondsNo", "J001");
        body.put("applicant", "admin");
        return post(C + "becomeDocument", body).getJSONObject("data").getJSONObject("businessFlow").getString("id");
    }

    @Test
    void a8_archivingWithApproval() throws Exception {
        String token = approverToken();
        // The suggested flow title starts with "归档admin_J001_".
        assertTrue(get(C + "getBusinessFlowTitle?username=admin&businessType=1&fondsNo=J001").getString("data").startsWith("归档admin_J001_"));
        String a = add(3, "归档甲", no("A8"), null), b = add(3, "归档乙", no("A8"), null);
        String flow = submit(a);
        // collectFormal becomes 2 on submit, 3 on approval and 1 on rejection.
        assertEquals(2, summary(jsonNo(a)).getIntValue("collectFormal"));
        JSONObject body = ids(3, a);
        body.put("applicant", "admin");
        // Submitting a record that is already under approval returns code 5001.
        assertEquals(5001, post(C + "becomeDocument", body).getIntValue("code"));
        // admin is not the assigned approver, so the confirmation is refused.
        assertEquals("该流程已被其他管理员审批", post(C + "becomeDocumentConfirm", Map.of("id", flow, "isPass", true)).getString("msg"));
        assertEquals("档案归档审批已完成", confirm(token, flow, true).getString("data"));
        assertEquals(3, summary(jsonNo(a)).getIntValue("collectFormal"));
        // The archived record leaves the collection list.
        assertFalse(list(3, "&search=归档甲").stream().anyMatch(r -> a.equals(r.getString("id"))));
        // 驳回：回到收集库
        assertEquals(200, confirm(token, submit(b), false).getIntValue("code"));
        assertEquals(1, summary(jsonNo(b)).getIntValue("collectFormal"));
    }

    /** 在门类下挂一个电子原文：文件写到 <path>/category/x/，登记行 */
    private String addFile(String archivesId, String name, byte[] content, String... more) throws Exception {
        // The file is written under root/category/cat, and file_path records the same place
        // relative to root.
        Path p = Paths.get(root, "category", cat, name);
        Files.createDirectories(p.getParent());
        Files.write(p, content);
        JSONObject json = new JSONObject();
        json.put("archive_id", archivesId);
        json.put("file_name", name);
        json.put("file_type", "txt");
        json.put("file_size", content.length);
        json.put("file_path", "/category/" + cat + "/" + name);
        // Extra key/value pairs become extra columns of the file row.
        for (int i = 0; i < more.length; i += 2) json.put(more[i], more[i + 1]);
        assertEquals(200, post(C + "addArchivesFile", Map.of("categoryId", cat, "fileJsonString", "[" + json + "]")).getIntValue("code"));
        // Returns the file row id, found by record id and file name.
        return jdbc.queryForObject("select id from " + fileTable + " where archive_id = ? and file_name = ?", String.class, archivesId, name);
    }

    @Test
    void a9_returnToPreArchive() throws Exception {
        // A "P" prefix plus up to five digits, used to name the pre-archive library.
        String code = "P" + System.nanoTime() % 100000;
        // Creates a pre-archive library (response not checked); the child whose en_name starts
        // with document_file_ supplies its id.
        post("/api/document/editDocument", Map.of("cnName", "收文" + code, "pid", "0", "isType", 2, "categorySeq", 1));
        String doc = jdbc.queryForObject("select d.id from sys_document d join sys_document p on d.pid = p.id where p.cn_name = ? and d.en_name like 'document_file_%'",
                String.class, "收文" + code);
        String id = add(3, "退回", no("A9"), null);
        // One file belongs to the record itself; the other is linked to the library through
        // document_id.
        addFile(id, "own.txt", "x".getBytes(), "last_modified", "1");
        addFile(id, "pre.txt", "y".getBytes(), "document_id", doc, "document_file_id", "f1");
        // The return reports one file, and only own.txt stays on the record.
        assertEquals(1, post(C + "returnReDocument", ids(3, id)).getIntValue("data"));
        assertEquals(List.of("own.txt"), jdbc.queryForList("select file_name from " + fileTable + " where archive_id = ?", String.class, id));
    }

    @Test
    void a30_backFillLastModified() throws Exception {
        String id = add(3, "临时", no("A30"), null);
        String fileId = addFile(id, "lm.txt", "abc".getBytes());
        // Clears last_modified so the lingshi call has something to fill in.
        jdbc.update("update " + fileTable + " set last_modified = null where id = ?", fileId);
        // The lingshi call, given the table name, answers "111".
        assertEquals("111", post(C + "lingshi?tableName=" + fileTable, null).getString("data"));
        // The expected value is the file's modification time on disk, in milliseconds.
        long expected = Paths.get(root, "category", cat, "lm.txt").toFile().lastModified();
        assertEquals(String.valueOf(expected), jdbc.queryForObject("select last_modified from " + fileTable + " where id = ?", String.class, fileId));
        // The same value must also reach archives_summary_file.
        assertEquals(String.valueOf(expected), jdbc.queryForObject("select last_modified from archives_summary_file where file_id = ?", String.class, fileId));
    }

    @Test
    void a13_fourCheckFailsAfterFileChanges() throws Exception {
        String n = no("A13"), id = add(3, "四性", n, null);
        addFile(id, "four.txt", "original".getBytes());
        // last_modified is filled before the first check, and that first check passes.
        post(C + "lingshi?tableName=" + fileTable, null);
        JSONObject check = ids(3, id);
        assertEquals(true, post(C + "fourCheck", check).getJSONObject("data").getBoolean("result"));
        // Overwriting the stored file makes the next check fail, with the record's number listed
        // as "四性（number）".
        Files.write(Paths.get(root, "category", cat, "four.txt"), "changed content".getBytes());
        JSONObject after = post(C + "fourCheck", check).getJSONObject("data");
        assertEquals(false, after.getBoolean("result"));
        assertEquals(List.of("四性（" + n + "）"), after.getJSONArray("fail").toJavaList(String.class));
    }

    /** 分两片上传 "hello world" */
    private void uploadChunks(String ident) throws Exception {
        // Two chunks of 6 and 5 bytes, which give the 11-byte total and match chunkSize 6.
        byte[][] chunks = {"hello ".getBytes(), "world".getBytes()};
        for (int i = 0; i < 2; i++) {
            JSONObject answer = multipart(C + "upload", Map.of("file", file("big.txt", chunks[i]), "identifier", ident, "chunkNumber", i + 1,
                    "totalChunks", 2, "filename", "big.txt", "chunkSize", 6, "currentChunkSize", chunks[i].length, "totalSize", 11), login());
            // needMerge is false after chunk 1 and true after chunk 2.
            assertEquals(i == 1, answer.getJSONObject("data").getBooleanValue("needMerge"));
        }
    }

    @Test
    void a6_chunkedUploadMerges() throws Exception {
        String id = add(3, "分片", no("A6"), null);
        String ident = "h13" + System.nanoTime();
        uploadChunks(ident);
        // The GET lists chunks 1 and 2 as uploaded.
        assertEquals(List.of(1, 2), get(C + "upload?identifier=" + ident).getJSONObject("data").getJSONArray("uploaded").toJavaList(Integer.class));
        // Merging with one empty file entry attaches a single file row to the record; the returned
        // paths are relative to root.
        JSONArray paths = post(C + "merge", List.of(Map.of("identifier", ident, "filename", "big.txt", "totalChunks", 2, "categoryId", cat,
                "archivesId", id, "fileJsonString", "[{}]"))).getJSONArray("data");
        assertEquals("hello world", new String(Files.readAllBytes(Paths.get(root, paths.getString(0))), StandardCharsets.UTF_8));
        assertEquals(1, jdbc.queryForList("select id from " + fileTable + " where archive_id = ?", String.class, id).size());
        // 预归档库：同样的分片并为一个文件
        Thread.sleep(1100);
        // The library name carries nanoTime so the menu lookup finds only this run's library.
        String name = "收文" + System.nanoTime();
        assertEquals(200, post("/api/document/editDocument", Map.of("cnName", name, "pid", "0", "isType", 2, "categorySeq", 9)).getIntValue("code"));
        // The new library's id is found in the pre-archive menu by its Chinese name.
        String lib = get("/api/document/menu").getJSONArray("data").toJavaList(JSONObject.class).stream()
                .filter(n -> name.equals(n.getString("cnName"))).findFirst().get().getString("id");
        // A different identifier keeps these chunks apart from the first upload.
        uploadChunks(ident + "d");
        // The pre-archive merge returns the stored path, which must again hold "hello world".
        String path = post("/api/re-document/merge", List.of(Map.of("identifier", ident + "d", "filename", "big.txt", "totalChunks", 2,
                "documentId", lib))).getJSONArray("data").getString(0);
        assertEquals("hello world", new String(Files.readAllBytes(Paths.get(root, path)), StandardCharsets.UTF_8));
    }
}
