/*
 * Integration tests that drive the pre-archive HTTP API in three areas: field mapping rules
 * between a library and a category, records with electronic files, and turning records into items
 * of the collection library. setUp runs once for the shared instance because of the PER_CLASS
 * lifecycle. It creates a category under ROOT, links it to fonds 1, creates a library, and makes
 * title and document number list columns, and the tests reuse the ids it stores in the fields.
 * addRecord uploads each content string as a file and saves a record, and list searches the
 * library. assertCopies reads the server tables through JDBC and compares the files on disk under
 * path with the expected contents. Those table names are built from the category suffix, so they
 * only exist after setUp.
 */
package com.dorvonia.modules.archives;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dorvonia.modules.LibraryApiTest;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpMethod;

/**
 * S14 字段对应、A27 预归档库档案、A28 预归档 → 收集库（成件、合并、移动）
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class PreArchiveTest extends LibraryApiTest {

    /**
     * Parent category under which setUp creates the test category; the same id is passed to
     * getChildren to find the new category again by name.
     */
    private static final String ROOT = "934F43EED6B86A5A28F162";

    /**
     * Server file root taken from the file.windows.path property; stored file_path values are
     * relative and are appended to it to reach the files on disk.
     */
    @Value("${file.windows.path}")
    private String path;

    /** 门类（文件表 + 电子原文表）及其文件表；预归档库及其文件表 */
    private String category, suffix, categorySingle, lib, libSingle;

    /**
     * Each step depends on the one before it: the category id is found by name among ROOT's
     * children, its suffix gives the file table name single_<suffix> looked up by enName, and the
     * library's first child is taken as its file table.
     */
    @BeforeAll
    void setUp() throws Exception {
        // The name carries uid() so that find can pick this category out of ROOT's children by
        // cnName.
        String name = "文书" + uid();
        // Only the reply code is checked here; the id of the new category is recovered by name on
        // the next line.
        assertEquals(200, post("/api/category/editCategory", map("cnName", name, "code", "C" + uid(), "pid", ROOT, "isType", 2,
                "isCase", 0, "arrangeType", 1, "categorySeq", 1)).getIntValue("code"));
        JSONObject cat = find(get("/api/category/getChildren?categoryId=" + ROOT).getJSONArray("data"), "cnName", name);
        category = cat.getString("id");
        suffix = cat.getString("suffix");
        // Links the category to fonds 1 directly in the database, which matches the
        // fondsAffiliation 1 that records are saved and converted with.
        jdbc.update("insert into sys_fonds_category (fonds_id, category_id) values (1, ?)", category);
        categorySingle = find(get("/api/category/getChildren?categoryId=" + category).getJSONArray("data"), "enName", "single_" + suffix).getString("id");
        lib = newLibrary("收文" + uid());
        // The first child of the library is its file table; later field lookups and the list
        // display settings go through this id.
        libSingle = get("/api/document/getChildren?documentId=" + lib).getJSONArray("data").getJSONObject(0).getString("id");
        // 题名、文号显示在列表中
        String fields = "/api/document/initDocumentField?documentId=" + libSingle;
        // Marks maintitle and doc_no as displayed in the list; dictionaryId fetches the whole
        // field list on each call, so the same URL is requested twice.
        assertEquals(200, post("/api/document/createListDisplay", Arrays.asList(map("id", dictionaryId(fields, "maintitle"), "isDisplay", true),
                map("id", dictionaryId(fields, "doc_no"), "isDisplay", true))).getIntValue("code"));
    }

    /** 上传一个电子文件，返回其相对路径 */
    private String upload(String content) throws Exception {
        // Sends a one-file multipart request with the UTF-8 bytes of content as a.pdf into lib,
        // authenticated with login(), and returns the data string of the reply, which callers use
        // as file_path.
        return multipart("/api/re-document/uploadFile", Map.of("file", file("a.pdf", content.getBytes(StandardCharsets.UTF_8)), "documentId", lib), login())
                .getString("data");
    }

    /** 著录一条预归档档案，电子文件内容为 "content of 题名" 及 more 各项，返回其 id */
    private String addRecord(String title, String... more) throws Exception {
        JSONArray files = new JSONArray();
        List<String> contents = new ArrayList<>(Arrays.asList(more));
        // The title content goes in at index 0, so it always becomes sequence 1 and the extra
        // contents follow in order.
        contents.add(0, "content of " + title);
        for (String content : contents) {
            // sequence is files.size()+1 at the moment of adding, so entries are numbered 1, 2,
            // ... in order; for example addRecord("T", "x") gives "content of T" as 1 and "x" as
            // 2. Empty id and archive_id mark the entries as new.
            files.add(map("id", "", "archive_id", "", "file_path", upload(content), "file_name", "a.pdf", "file_type", "pdf", "file_size", 12, "last_modified", "", "sequence", files.size() + 1));
        }
        // Saves a new record, since no id is sent, with fonds 1 and the file list as a JSON
        // string.
        JSONObject answer = post("/api/re-document/editDocument", map("documentId", lib, "jsonString", map("maintitle", title).toJSONString(),
                "fileJsonString", files.toJSONString(), "fondsAffiliation", 1));
        assertEquals("成功更新1条数据。", answer.getJSONObject("data").getString("data"));
        // The id comes from the first search hit for the title, so the title must be unique in lib
        // for this to return the new record.
        return list(title).getJSONObject(0).getString("id");
    }

    /**
     * Searches lib by text, first page with up to 10 rows, and returns the content array of the
     * paged list.
     */
    private JSONArray list(String search) throws Exception {
        return get("/api/re-document/initPreDocument?documentId=" + lib + "&page=0&size=10&search=" + search)
                .getJSONObject("data").getJSONObject("list").getJSONArray("content");
    }

    /**
     * Fetches the field list at url and returns the id of the entry whose fieldName equals the
     * given name.
     */
    private String dictionaryId(String url, String fieldName) throws Exception {
        return find(get(url).getJSONArray("data"), "fieldName", fieldName).getString("id");
    }

    /** 字段对应：预归档库文件表与门类文件表的同名字段 */
    private JSONObject pair(String fieldName) throws Exception {
        // Pairs the category field and the library field of the same name by their ids, in the
        // shape each fieldMateDetails entry takes.
        return map("categoryFieldId", map("id", dictionaryId("/api/category/initCategoryField?categoryId=" + categorySingle, fieldName)),
                "documentFieldId", map("id", dictionaryId("/api/document/initDocumentField?documentId=" + libSingle, fieldName)));
    }

    @Test
    void S14_fieldMapping() throws Exception {
        String rule = "规则" + uid();
        JSONObject dto = map("ruleName", rule, "categoryId", category, "documentId", lib, "fieldMateDetails", Arrays.asList(pair("maintitle"), pair("doc_no")));
        // Before any rule exists, checkRepeat for this category and library returns an empty
        // object.
        assertTrue(get("/api/fieldMate/checkRepeat?categoryId=" + category + "&documentId=" + lib).getJSONObject("data").isEmpty());
        assertEquals(200, post("/api/fieldMate/editFieldMate", dto).getIntValue("code"));
        // Posting the same dto a second time is refused on its rule name.
        assertEquals("规则名称不能重复", post("/api/fieldMate/editFieldMate", dto).getString("msg"));
        dto.put("ruleName", rule + "2");
        // With a fresh name the post is still refused, because this category and library already
        // have a rule.
        assertEquals("源分类已与目标门类关联", post("/api/fieldMate/editFieldMate", dto).getString("msg"));
        // checkRepeat now returns the rule that was saved first.
        assertEquals(rule, get("/api/fieldMate/checkRepeat?categoryId=" + category + "&documentId=" + lib).getJSONObject("data").getString("ruleName"));
        // 同一门类的第二条规则（另一预归档库）：每页 1 条时列出 2 条中的 1 条
        assertEquals(200, post("/api/fieldMate/editFieldMate", map("ruleName", rule + "乙", "categoryId", category, "documentId", newLibrary("收文" + uid()),
                "fieldMateDetails", Collections.emptyList())).getIntValue("code"));
        // After a second rule for the same category but a new library, the list filtered by
        // category alone covers both rules.
        assertFirstOf(2, "/api/fieldMate/initFieldMateList?categoryId=" + category);
        // Filtering by lib as well leaves only the first rule, and its mate_num counts its two
        // field pairs.
        JSONObject row = get("/api/fieldMate/initFieldMateList?categoryId=" + category + "&documentId=" + lib).getJSONObject("data").getJSONArray("content").getJSONObject(0);
        String id = row.getString("id");
        assertEquals(2, row.getIntValue("mate_num"));
        JSONObject detail = get("/api/fieldMate/initFieldMate?id=" + id).getJSONObject("data");
        assertEquals(rule, detail.getString("ruleName"));
        // Compared as sets, so the order of the returned details does not matter.
        assertEquals(new HashSet<>(Arrays.asList("maintitle", "doc_no")), detail.getJSONArray("fieldMateDetails").stream()
                .map(o -> ((JSONObject) o).getJSONObject("documentFieldId").getString("fieldName")).collect(Collectors.toSet()));
        assertEquals(id, get("/api/fieldMate/getMateByDocumentId?documentId=" + lib).getJSONArray("data").getJSONObject(0).getString("id"));
        assertEquals(id, get("/api/fieldMate/getMateByDocumentIdShow?documentId=" + lib + "&fondsId=1").getJSONArray("data").getJSONObject(0).getString("id"));
        // Both mapped pairs come back for this category and library.
        assertEquals(2, get("/api/fieldMate/getDetailsByDocumentIdAndCategoryId?categoryId=" + category + "&documentId=" + lib).getJSONArray("data").size());
        // 导出：规则名与两对字段可读
        try (XSSFWorkbook wb = new XSSFWorkbook(new ByteArrayInputStream(rest.getForObject("/api/fieldMate/download?fieldMates=" + id, byte[].class)))) {
            // Row 0 is the header, so the rule sits in row 1, with the rule name in column 0 and
            // the mapped pairs in column 4 as "label(field) → label(field)".
            Row exported = wb.getSheetAt(0).getRow(1);
            assertEquals(rule, exported.getCell(0).getStringCellValue());
            String pairs = exported.getCell(4).getStringCellValue();
            assertTrue(pairs.contains("题名(maintitle) → 题名(maintitle)") && pairs.contains("文号(doc_no) → 文号(doc_no)"), pairs);
        }
        // 编辑规则名，再删除
        dto.put("id", id);
        // dto now holds the id and the name rule+"2" set earlier, so this post updates the
        // existing rule and does not create one.
        assertEquals(200, post("/api/fieldMate/editFieldMate", dto).getIntValue("code"));
        assertEquals(rule + "2", get("/api/fieldMate/initFieldMate?id=" + id).getJSONObject("data").getString("ruleName"));
        // Delete takes a list of ids in the body; afterwards no rule is found for lib.
        assertEquals(200, send(HttpMethod.DELETE, "/api/fieldMate/delete", Collections.singletonList(id)).getIntValue("code"));
        assertEquals(0, get("/api/fieldMate/getMateByDocumentId?documentId=" + lib).getJSONArray("data").size());
    }

    @Test
    void A27_preArchiveRecords() throws Exception {
        String title = "来文" + uid();
        // addRecord asserts the save and returns the new id through a search by title.
        String id = addRecord(title);
        assertEquals(title, list(title).getJSONObject(0).getString("maintitle"));
        assertNotNull(find(get("/api/re-document/initDocumentsViewTable?documentId=" + lib).getJSONArray("data"), "fieldName", "maintitle"));
        // The edit form returns the field values under echo, the first file under fileecho and the
        // form fields under showFiled.
        JSONObject form = get("/api/re-document/doeditDocument?documentId=" + lib + "&archivesId=" + id).getJSONObject("data");
        assertEquals(title, form.getJSONObject("echo").getString("maintitle"));
        assertEquals("a.pdf", form.getJSONObject("fileecho").getString("file_name"));
        assertNotNull(find(form.getJSONArray("showFiled"), "fieldName", "maintitle"));
        // Without archivesId the existing title counts as a repeat; with the record's own id it
        // does not, so an edit may keep its own title.
        assertEquals(true, get("/api/re-document/doeditIsRepeat?documentId=" + lib + "&fieldName=maintitle&value=" + title).getBoolean("data"));
        assertEquals(false, get("/api/re-document/doeditIsRepeat?documentId=" + lib + "&archivesId=" + id + "&fieldName=maintitle&value=" + title).getBoolean("data"));
        assertEquals(title, find(get("/api/re-document/archivesDetails?documentId=" + lib + "&archivesId=" + id).getJSONArray("data"), "fieldName", "maintitle").getString("context"));
        // The metadata text uses the field label as the tag around the value.
        assertTrue(get("/api/re-document/archivesMetadata?documentId=" + lib + "&archivesId=" + id).getString("data").contains("<题名>" + title + "</题名>"));
        JSONObject file = get("/api/re-document/getFileListByDocumentId?documentId=" + lib + "&archivesId=" + id).getJSONObject("data").getJSONArray("returnlist").getJSONObject(0);
        assertNotNull(file.getString("digital_summary"));
        // file_path is relative to path, and the file must exist on disk.
        assertTrue(new File(path + file.getString("file_path")).isFile());
        String base64 = get("/api/re-document/getBase64ByFileId?documentId=" + lib + "&fileId=" + file.getString("id")).getString("data");
        // The Base64 returned decodes to exactly the uploaded bytes.
        assertArrayEquals(("content of " + title).getBytes(StandardCharsets.UTF_8), java.util.Base64.getDecoder().decode(base64));
        // The first two bytes "PK" are the ZIP signature, so the download is a zip file.
        assertEquals("PK", new String(rest.getForObject("/api/re-document/download?documentId=" + lib + "&ids=" + id, byte[].class), 0, 2));
        // 修改
        JSONObject answer = post("/api/re-document/editDocument", map("id", id, "documentId", lib, "jsonString", map("maintitle", title + "改").toJSONString(), "fileJsonString", "[]"));
        assertEquals("成功更新1条数据。", answer.getJSONObject("data").getString("data"));
        // The search text is still the old title, which is a prefix of the new one, so the edited
        // record is found.
        assertEquals(title + "改", list(title).getJSONObject(0).getString("maintitle"));
        // 改电子文件信息时保留其摘要
        post("/api/re-document/editDocument", map("id", id, "documentId", lib, "jsonString", map("maintitle", title + "改").toJSONString(), "fileJsonString", "[{\"file_name\":\"b.pdf\"}]"));
        // Sending a file entry with only file_name renames the file, while digital_summary keeps
        // its earlier value.
        JSONObject edited = get("/api/re-document/getFileListByDocumentId?documentId=" + lib + "&archivesId=" + id).getJSONObject("data").getJSONArray("returnlist").getJSONObject(0);
        assertEquals("b.pdf", edited.getString("file_name"));
        assertEquals(file.getString("digital_summary"), edited.getString("digital_summary"));
        // 原无电子文件的档案，修改时加入的文件归于该档案
        String bare = "无件" + uid();
        // Saved with an empty file list, so this record starts without files.
        post("/api/re-document/editDocument", map("documentId", lib, "jsonString", map("maintitle", bare).toJSONString(), "fileJsonString", "[]", "fondsAffiliation", 1));
        String bareId = list(bare).getJSONObject(0).getString("id");
        JSONArray added = new JSONArray();
        // The new entry has empty id and archive_id; after the record is saved again with bareId,
        // the file belongs to that record.
        added.add(map("id", "", "archive_id", "", "file_path", upload("x"), "file_name", "c.pdf", "file_type", "pdf", "file_size", 1, "last_modified", "", "sequence", 1));
        post("/api/re-document/editDocument", map("id", bareId, "documentId", lib, "jsonString", map("maintitle", bare).toJSONString(), "fileJsonString", added.toJSONString()));
        assertEquals(1, get("/api/re-document/getFileListByDocumentId?documentId=" + lib + "&archivesId=" + bareId).getJSONObject("data").getJSONArray("returnlist").size());
        // 有档案的库不可删除
        assertEquals("该门类存在档案信息，不可删除", send(HttpMethod.DELETE, "/api/document/delete?id=" + lib, null).getString("msg"));
        // 分组下的库有档案时，分组也不可删除
        String group = "分组" + uid();
        // isType 1 at pid "0" creates a top-level group; isType 2 below it creates a library
        // inside the group.
        assertEquals(200, post("/api/document/editDocument", map("cnName", group, "pid", "0", "isType", 1)).getIntValue("code"));
        String groupId = find(get("/api/document/menu").getJSONArray("data"), "cnName", group).getString("id");
        Thread.sleep(1100);
        assertEquals(200, post("/api/document/editDocument", map("cnName", group + "库", "pid", groupId, "isType", 2)).getIntValue("code"));
        String inGroup = find(get("/api/document/getChildren?documentId=" + groupId).getJSONArray("data"), "cnName", group + "库").getString("id");
        post("/api/re-document/editDocument", map("documentId", inGroup, "jsonString", map("maintitle", group).toJSONString(), "fileJsonString", "[]", "fondsAffiliation", 1));
        // Deleting the group is refused because a library under it holds a record.
        assertEquals("该门类存在档案信息，不可删除", send(HttpMethod.DELETE, "/api/document/delete?id=" + groupId, null).getString("msg"));
        // 删除后不再列出
        assertEquals(1, post("/api/re-document/deleteDocument", map("documentId", lib, "ids", Collections.singletonList(id))).getIntValue("data"));
        // After the delete the old title finds nothing, so the edited record is no longer listed.
        assertEquals(0, list(title).size());
    }

    @Test
    void A27_requiredFieldIsChecked() throws Exception {
        // Uses its own library, so making maintitle required there leaves lib unchanged.
        String other = newLibrary("必填" + uid());
        String single = get("/api/document/getChildren?documentId=" + other).getJSONArray("data").getJSONObject(0).getString("id");
        String maintitle = dictionaryId("/api/document/initDocumentField?documentId=" + single, "maintitle");
        // editFast marks the field as an input field and as required.
        post("/api/document/editFast", Collections.singletonList(map("id", maintitle, "isInput", true, "isRequired", true)));
        // An empty maintitle is rejected, and the message sits inside data rather than at the top
        // level of the reply.
        JSONObject answer = post("/api/re-document/editDocument", map("documentId", other, "jsonString", "{\"maintitle\":\"\"}", "fileJsonString", "[]"));
        assertEquals("maintitle不可为空！", answer.getJSONObject("data").getString("msg"));
    }

    /** 档案的每个电子文件：自己的 id 及摘要文件行，各有其内容的副本 */
    private void assertCopies(String archiveId, String... contents) throws Exception {
        // Reads each file row of the item from file_<suffix> and the UTF-8 text of the file it
        // points to under path.
        List<Map<String, Object>> rows = jdbc.queryForList("select id, file_path from file_" + suffix + " where archive_id = ?", archiveId);
        List<String> read = new ArrayList<>();
        for (Map<String, Object> row : rows) {
            read.add(new String(Files.readAllBytes(Paths.get(path + row.get("file_path"))), StandardCharsets.UTF_8));
        }
        // Set equality checks the contents, and the size check catches duplicates the sets would
        // hide; for example, expected a, b against read a, a, b passes the first check and fails
        // the second.
        assertEquals(new HashSet<>(Arrays.asList(contents)), new HashSet<>(read));
        assertEquals(contents.length, read.size());
        // The file row ids and the ids in archives_summary_file for this item must be the same
        // set, with none missing and none extra.
        assertEquals(rows.stream().map(row -> row.get("id")).collect(Collectors.toSet()),
                new HashSet<>(jdbc.queryForList("select file_id from archives_summary_file where archive_id = ?", Object.class, archiveId)));
    }

    @Test
    void A28_toCollectionLibrary() throws Exception {
        String titleA = "成件" + uid();
        // a has two files and b one, so the conversion should copy three files.
        String a = addRecord(titleA, "第二个文件"), b = addRecord("成件" + uid());
        // 批量成件：每条一件，电子文件随之复制
        JSONObject batch = map("documentId", lib, "categoryId", category, "archivesIds", Arrays.asList(a, b), "fondsAffiliation", "1",
                "archival_category_code", "WS", "dtos", Collections.singletonList(map("getType", 1, "documentValue", "maintitle", "categoryValue", "maintitle")));
        // Batch conversion makes one item per record, with maintitle mapped to maintitle.
        assertEquals(200, post("/api/re-document/batchToFile", batch).getIntValue("code"));
        String single = "single_" + suffix, efile = "file_" + suffix;
        // Both records became items with fonds_affiliation 1; the count relies on the prefix that
        // both titles share.
        assertEquals(2, jdbc.queryForObject("select count(*) from " + single + " where maintitle like '成件%' and fonds_affiliation = 1", Integer.class));
        // Every file_path in the whole table must point to an existing file.
        for (String p : jdbc.queryForList("select file_path from " + efile, String.class)) {
            assertTrue(new File(path + p).isFile(), p);
        }
        // The table belongs to the category made in setUp, so at this point it holds only the
        // three copies from a and b.
        assertEquals(3, jdbc.queryForObject("select count(*) from " + efile, Integer.class));
        assertCopies(jdbc.queryForObject("select id from " + single + " where maintitle = ?", String.class, titleA), "content of " + titleA, "第二个文件");
        // Converted records leave the pre-archive list.
        assertEquals(0, list("成件").size());
        // 合并成件：多条并为一件；档号重复被拒
        String titleC = "合并" + uid(), titleD = "合并" + uid();
        // c has two files and d one, so the merged item should end up with three.
        String c = addRecord(titleC, "丙的第二个文件"), d = addRecord(titleD);
        String no = "J001-WS-" + uid();
        // The archive number goes both in archivesNo and in archive_no of the item's fields.
        JSONObject merge = map("documentId", lib, "categoryId", category, "archivesIds", Arrays.asList(c, d), "archivesNo", no, "fondsAffiliation", "1",
                "archival_category_code", "WS", "jsonString", map("maintitle", "合并件", "archive_no", no).toJSONString());
        assertEquals(200, post("/api/re-document/mergeToFile", merge).getIntValue("code"));
        String merged = jdbc.queryForObject("select id from " + single + " where archive_no = ?", String.class, no);
        // The merged item holds the files of both c and d.
        assertCopies(merged, "content of " + titleC, "丙的第二个文件", "content of " + titleD);
        // Sending the same merge again is refused because the archive number is already taken.
        assertEquals("档号重复，无法合并成件", post("/api/re-document/mergeToFile", merge).getString("msg"));
        // 移动：文件并入已有的件
        String e = addRecord("移动" + uid());
        // archivesId names the existing item that e's files join.
        JSONObject move = map("documentId", lib, "categoryId", category, "archivesIds", Collections.singletonList(e), "archivesId", merged);
        assertEquals(200, post("/api/re-document/move", move).getIntValue("code"));
        // The three files from the merge plus e's one give 4.
        assertEquals(4, jdbc.queryForObject("select count(*) from " + efile + " where archive_id = ?", Integer.class, merged));
        // The item's child column holds the same count, 4.
        assertEquals(4, jdbc.queryForObject("select child from " + single + " where id = ?", Integer.class, merged));
    }
}
