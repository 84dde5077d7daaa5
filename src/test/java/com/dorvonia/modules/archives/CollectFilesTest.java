/*
 * Tests the download and upload of electronic-file catalogue zips, and external reception, under
 * /api/collect/. Results are checked through the API and through direct JDBC reads. createCategory
 * creates one category with a fresh code, reads back its id and the name of its level-4 file
 * table, and adds a volume holding two items plus one loose item. The helpers resolve records by
 * archive number: id() reads archives_summary, dir() predicts folder names, and file() reads the
 * file table. Downloads are checked by zip entry names. Uploads and reception packages are built
 * with zip(), and their effects are read back from the database and from files under root.
 */
package com.dorvonia.modules.archives;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dorvonia.ApiTest;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * A10 电子文件目录下载/上传，A12 外部接收
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class CollectFilesTest extends ApiTest {

    /**
     * Prefix for every collect endpoint used here.
     */
    private static final String C = "/api/collect/";

    /**
     * Reads ids, table names and file rows that the API calls here do not return.
     */
    @Autowired
    JdbcTemplate jdbc;

    /**
     * Root directory: uploaded zips are written here, and stored file_path values are resolved
     * against it.
     */
    @Value("${file.windows.path}")
    String root;

    /** 门类 id、门类目录名（名称_id）、电子原文表 */
    String cat, folder, fileTable;
    /** 案卷及其两件、未组卷的一件：档号 */
    String vol, item1, item2, loose;

    /**
     * Runs once for the class under the PER_CLASS lifecycle, so the fields set here are shared by
     * both tests.
     */
    @BeforeAll
    void createCategory() throws Exception {
        // An "F" prefix plus up to eight digits from nanoTime; the code also prefixes every
        // archive number, keeping runs apart.
        String code = "F" + System.nanoTime() % 100000000;
        // Creates the category under a fixed parent id; the API reports SUCCESS in data.
        assertEquals("SUCCESS", post("/api/category/editCategory", Map.of("cnName", "目录" + code, "code", code,
                "pid", "934F43EED6B86A5A28F162", "isType", 2, "isCase", 0, "arrangeType", 2, "categorySeq", 1)).getString("data"));
        // The new category id is not taken from the create response; it is read back by its code.
        cat = jdbc.queryForObject("select id from sys_category where code = ?", String.class, code);
        // Matches the category directory name in downloaded zips: the Chinese name, an underscore,
        // then the id.
        folder = "目录" + code + "_" + cat;
        // The level-4 child category holds electronic file rows; its en_name is the table queried
        // by file().
        fileTable = jdbc.queryForObject("select en_name from sys_category where pid = ? and category_level = 4", String.class, cat);
        // Makes sure the zip directory exists under root before the first download or upload.
        Files.createDirectories(Paths.get(root, "zip"));
        vol = code + "-V";
        item1 = code + "-1";
        item2 = code + "-2";
        loose = code + "-3";
        // The volume is level 2 and its id becomes the parentsId of the two level-3 items; loose
        // has no parent.
        String volId = add(2, vol, null);
        add(3, item1, volId);
        add(3, item2, volId);
        add(3, loose, null);
    }

    /** 著录一条（题名 = "题" + 档号，全宗 1），返回其 id */
    private String add(int level, String archiveNo, String parentsId) throws Exception {
        // The title is "题" plus the archive number, so dir() can predict folder names; every
        // record belongs to fonds 1.
        String json = JSON.toJSONString(Map.of("maintitle", "题" + archiveNo, "archive_no", archiveNo, "fonds_affiliation", 1));
        // Map.of rejects null values, so the body is copied into a HashMap and the possibly null
        // parentsId is put separately.
        JSONObject body = new JSONObject(new HashMap<>(Map.of("categoryId", cat, "categoryLevel", level, "jsonString", json)));
        body.put("parentsId", parentsId);
        // The response must report exactly one row updated.
        assertEquals("成功更新1条数据。", post(C + "addArchives", body).getString("data"));
        // queryForObject requires exactly one row, so archive numbers must be unique in
        // archives_summary.
        return id(archiveNo);
    }

    private String id(String archiveNo) {
        return jdbc.queryForObject("select archives_id from archives_summary where archive_no = ?", String.class, archiveNo);
    }

    /** 目录名：档号_题名 */
    private static String dir(String archiveNo) {
        // For example dir("X-1") gives "X-1_题X-1/", matching the title set by add().
        return archiveNo + "_题" + archiveNo + "/";
    }

    /**
     * Maps each archive number to its id, downloads the catalogue zip for those ids at the given
     * level, and returns only the entry names.
     */
    private Set<String> download(int level, String... archiveNos) throws Exception {
        List<String> ids = new ArrayList<>();
        for (String n : archiveNos) ids.add(id(n));
        byte[] zip = rest.getForObject(C + "catalogDownload?categoryId=" + cat + "&categoryLevel=" + level
                + "&archivesIds=" + String.join(",", ids), byte[].class);
        Set<String> names = new HashSet<>();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            // Entry contents are never read; the tests compare names only.
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) names.add(e.getName());
        }
        return names;
    }

    /** zip（GBK 文件名，同 Windows 压缩工具），条目名 → 内容 */
    private static byte[] zip(Map<String, String> entries) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Entry names are encoded in GBK, as Windows archivers write them, while contents stay
        // UTF-8.
        try (ZipOutputStream zip = new ZipOutputStream(out, Charset.forName("GBK"))) {
            for (Map.Entry<String, String> e : entries.entrySet()) {
                zip.putNextEntry(new ZipEntry(e.getKey()));
                // Contents are written as UTF-8 bytes, which is also the charset Files.readString
                // uses when reading them back.
                zip.write(e.getValue().getBytes("UTF-8"));
            }
        }
        return out.toByteArray();
    }

    /** 压缩包先放到 file.windows.path 下（同分片上传的结果），再目录上传 */
    private JSONObject catalogUpload(Map<String, String> entries) throws Exception {
        // The nanoTime suffix keeps each call's zip file separate under root.
        String name = "up" + System.nanoTime() + ".zip";
        Files.write(Paths.get(root, name), zip(entries));
        // Only the file name is sent as upfilePath, with fonds 1 and the admin token from login().
        return multipart(C + "catalogUpload", Map.of("upfilePath", name, "fondsId", "1"), login());
    }

    private String file(String archiveNo, String column) {
        // The column name is concatenated into the SQL, and queryForObject expects exactly one
        // file row per record.
        return jdbc.queryForObject("select " + column + " from " + fileTable + " where archive_id = ?", String.class, id(archiveNo));
    }

    @Test
    void a10_catalogueDownloadAndUpload() throws Exception {
        String top = "档案门类/" + folder + "/";
        // Both item folders sit inside the volume folder; the expected set has no separate entry
        // for the volume alone.
        Set<String> volume = Set.of(top + dir(vol) + dir(item1), top + dir(vol) + dir(item2));
        // Downloading the two items at level 3, or their volume at level 2, must yield the same
        // two nested paths.
        assertEquals(volume, download(3, item1, item2));
        assertEquals(volume, download(2, vol));
        // The loose item's folder sits directly under the category folder.
        assertEquals(Set.of(top + dir(loose)), download(3, loose));

        // LinkedHashMap keeps the insertion order of entries inside the zip.
        Map<String, String> entries = new LinkedHashMap<>();
        entries.put(top + dir(vol) + dir(item1) + "甲.txt", "first");
        entries.put(top + dir(vol) + dir(item2) + "乙.txt", "second");
        // NONE-1 matches no record, so this file is expected to fail.
        entries.put(top + dir("NONE-1") + "丙.txt", "third");
        JSONObject answer = catalogUpload(entries).getJSONObject("data");
        JSONObject mount = answer.getJSONObject("mountFile");
        // Three files in total: two mounted on item1 and item2, one failed.
        assertEquals(List.of(3, 2, 1), List.of(mount.getIntValue("total"), mount.getIntValue("successNum"), mount.getIntValue("failNum")));
        // The failure text is the archive number, "搜索失败:", and the bracketed list of its files.
        assertEquals(List.of("NONE-1搜索失败:[丙.txt]"), answer.getJSONArray("failArchives").toJavaList(String.class));
        // The mounted file keeps the name it had inside the zip.
        assertEquals("甲.txt", file(item1, "file_name"));
        // file_path is relative to root; reading it back must give the content packed for item2.
        assertEquals("second", Files.readString(Paths.get(root, file(item2, "file_path"))));
        // 目录名不含门类
        assertEquals("未识别到正确的门类数据", catalogUpload(Map.of("x/y/z.txt", "z")).getString("msg"));
    }

    /** 一个案卷两件，件甲带电子原文；案卷 xml 排在最后（倒序处理，先建案卷） */
    @Test
    void a12_externalReception() throws Exception {
        // n keeps titles and archive numbers unique; base is package, fonds J001, the category
        // folder, then a volume folder.
        String n = "E" + System.nanoTime(), base = "包/J001/" + folder + "/卷_v" + n + "/";
        Map<String, String> entries = new LinkedHashMap<>();
        // Each item folder holds one XML description; only the first item also carries an
        // electronic-original subfolder.
        entries.put(base + "件甲_a" + n + "/a.xml", xml("件甲" + n, n + "-1"));
        entries.put(base + "件甲_a" + n + "/电子原文/甲.txt", "original");
        entries.put(base + "件乙_b" + n + "/b.xml", xml("件乙" + n, n + "-2"));
        entries.put(base + "v.xml", xml("卷" + n, n + "-V"));
        // The package goes up as a multipart file named pkg.zip, and success is reported in data.
        assertEquals("外部接收成功", multipart(C + "externalReception", Map.of("file", file("pkg.zip", zip(entries))), login()).getString("data"));
        // The volume record is created from v.xml with archive number n-V.
        String volId = id(n + "-V");
        // Both items must point to the volume; queryForList returns their two parent_id values.
        assertEquals(List.of(volId, volId), jdbc.queryForList("select parent_id from archives_summary where archive_no in (?, ?)",
                String.class, n + "-1", n + "-2"));
        // The original packed under the first item is stored at its file_path, relative to root.
        assertEquals("original", Files.readString(Paths.get(root, file(n + "-1", "file_path"))));

        // The parents_id of a reception detail row is the id of its reception batch.
        String receptionId = jdbc.queryForObject("select parents_id from external_reception_details where archives_no = ?", String.class, n + "-V");
        // The batch must appear within the first 100 rows of the reception list.
        assertTrue(get(C + "initExternalReceptionList?size=100").getJSONObject("data").getJSONArray("content")
                .toJavaList(JSONObject.class).stream().anyMatch(r -> receptionId.equals(r.getString("id"))));
        // The batch has three details: the volume and its two items.
        assertEquals(3, get(C + "initExternalReceptionDetailsList?receptionId=" + receptionId).getJSONArray("data").size());
        try (XSSFWorkbook wb = new XSSFWorkbook(new ByteArrayInputStream(
                rest.getForObject(C + "exportExternalReception?receptionIds=" + receptionId, byte[].class)))) {
            // The last row of the exported sheet must read "成功" in its third column.
            assertEquals("成功", wb.getSheetAt(0).getRow(wb.getSheetAt(0).getLastRowNum()).getCell(2).getStringCellValue());
        }
        // 包内没有门类目录：记为失败
        assertEquals("外部接收失败", multipart(C + "externalReception", Map.of("file", file("pkg.zip", zip(Map.of("包/x.xml", xml("x", "x"))))), login()).getString("msg"));
        // The failure reason is read from the newest reception row by create_time.
        assertEquals("请检查zip包格式是否正确", jdbc.queryForObject("select illustrate from external_reception order by create_time desc limit 1", String.class));
    }

    private static String xml(String title, String archiveNo) {
        // Minimal description holding only a title and an archive number under the
        // content-description element.
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><档案><内容描述><题名>" + title + "</题名><档号>" + archiveNo + "</档号></内容描述></档案>";
    }
}
