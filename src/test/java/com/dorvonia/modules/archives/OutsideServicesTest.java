/*
 * Checks features that depend on services outside the application, verifying both replies and
 * database rows through jdbc. setUp must run first: it points the analysis stub's callback at this
 * run's random port, creates a category with a random code, adds one archive to it and starts
 * RemoteServers, which tearDown closes. Uploads of text originals finish only after the stub calls
 * back, so uploadAnalysedText and the AI test poll with await. Titles and archive numbers carry
 * code, which keeps lookups by them apart from other runs.
 */
package com.dorvonia.modules.archives;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dorvonia.ApiTest;
import com.dorvonia.RemoteServers;
import com.dorvonia.utils.NanoIdUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.stream.Stream;
import java.util.zip.ZipOutputStream;

import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.web.server.LocalServerPort;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.web.client.RestTemplate;

/**
 * 调用程序外服务的作业：文本解析服务（stubs/analysis，回调本程序）、Neo4j（stubs/neo4j）、FTP/SFTP（内嵌）。
 * A5 电子原文解析回调，A7 解析文本与标注，A11 批量/远程挂接，A14 AI辅助著录，A15 AI编研，A16 知识图谱
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class OutsideServicesTest extends ApiTest {

    /**
     * %s is appended to the first line, which A14 expects as the title; A14 also expects the date
     * line as created_date, and A7 expects the repeated phrase as the first keyword.
     */
    static final String TEXT = "关于档案数字化工作的通知%s\n2024年3月5日\n档案数字化工作是档案管理的重要内容。各部门要做好档案数字化工作。\n";

    /**
     * Random port the server listens on in this run; sent to the analysis stub as its callback
     * address.
     */
    @LocalServerPort
    int port;
    @Autowired
    JdbcTemplate jdbc;
    @Value("${file.windows.path}")
    String root;

    String code;
    String categoryId;
    RemoteServers servers;

    @BeforeAll
    void setUp() throws Exception {
        // 解析服务的回调地址指向本次随机端口
        new RestTemplate().postForObject("http://127.0.0.1:5051/stub/callback", Map.of("url", "http://127.0.0.1:" + port), String.class);
        // O plus the first six letters or digits of a nanoid; substring throws if fewer than six
        // remain after filtering.
        code = "O" + NanoIdUtils.randomNanoId().replaceAll("[^A-Za-z0-9]", "").substring(0, 6);
        assertEquals("SUCCESS", post("/api/category/editCategory", Map.of("cnName", "外部服务" + code, "code", code,
                "pid", "934F43EED6B86A5A28F162", "isType", 2, "isCase", 0, "arrangeType", 2, "categorySeq", 1)).getString("data"));
        // The category id is read back by its code, which must match exactly one row.
        categoryId = jdbc.queryForObject("select id from sys_category where code = ?", String.class, code);
        // This archive is the one A16 expects as a knowledge-graph node after sync.
        addArchive("外部服务档案" + code, "J001-" + code + "-0001");
        servers = new RemoteServers();
    }

    @AfterAll
    void tearDown() throws Exception {
        servers.close();
    }

    /** 著录一条文件级档案（全宗 J001 / id 1），返回其 id */
    String addArchive(String title, String archiveNo) throws Exception {
        String json = JSON.toJSONString(Map.of("maintitle", title, "archive_no", archiveNo, "fonds_no", "J001", "fonds_affiliation", 1));
        assertEquals("成功更新1条数据。", post("/api/collect/addArchives",
                Map.of("categoryId", categoryId, "categoryLevel", 3, "jsonString", json, "fondsAffiliation", 1)).getString("data"));
        // queryForObject throws unless exactly one row has this archive_no, so archive numbers
        // must be unique.
        return jdbc.queryForObject("select archives_id from archives_summary where archive_no = ?", String.class, archiveNo);
    }

    /** 以 admin 的令牌 multipart POST，pairs：名、值交替 */
    JSONObject multipart(String url, Object... pairs) throws Exception {
        Map<String, Object> parts = new LinkedHashMap<>();
        // pairs must have even length; an odd length throws ArrayIndexOutOfBoundsException and a
        // non-String name throws ClassCastException. LinkedHashMap keeps the parts in the given
        // order.
        for (int i = 0; i < pairs.length; i += 2) {
            parts.put((String) pairs[i], pairs[i + 1]);
        }
        return multipart(url, parts, login());
    }

    static <T> T await(Callable<T> probe) throws Exception {
        // Up to 60 probes, each followed by a 500 ms sleep, about 30 seconds in all; the first
        // non-null result is returned, and a probe exception ends the wait at once.
        for (int i = 0; i < 60; i++, Thread.sleep(500)) {
            T value = probe.call();
            if (value != null) return value;
        }
        throw new AssertionError("timed out");
    }

    /** 新著录一条档案并上传一个文本电子原文，等解析服务回调后返回该电子原文行 */
    JSONObject uploadAnalysedText(String text) throws Exception {
        // An 8-character nanoid suffix gives each upload its own archive.
        String archivesId = addArchive("电子原文", "J001-" + code + "-" + NanoIdUtils.randomNanoId().substring(0, 8));
        assertEquals("成功1条；失败0条", multipart("/api/collect/uploadFiles", "files", file("a.txt", text.getBytes(StandardCharsets.UTF_8)),
                "categoryId", categoryId, "archivesId", archivesId,
                "fileJsonString", "[{\"file_name\":\"a.txt\",\"file_type\":\"txt\",\"file_size\":" + text.length() + "}]").getString("data"));
        return await(() -> {
            JSONArray files = get("/api/collect/initFileCategoryView?categoryId=" + categoryId + "&archivesId=" + archivesId)
                    .getJSONObject("data").getJSONArray("returnlist");
            // Polls until the first file row has is_analysis 1 and returns that row; null keeps
            // await waiting.
            return Integer.valueOf(1).equals(files.getJSONObject(0).getInteger("is_analysis")) ? files.getJSONObject(0) : null;
        });
    }

    @Test
    void A5_eFileAnalysedThroughCallback() throws Exception {
        JSONObject row = uploadAnalysedText(String.format(TEXT, ""));
        assertEquals("a.txt", row.getString("file_name"));
        // The flag is also checked in archives_summary_file by the file id.
        assertEquals(1, jdbc.queryForObject("select is_analysis from archives_summary_file where file_id = ?", Integer.class, row.getString("id")));
    }

    @Test
    void A7_parsedTextAndMarks() throws Exception {
        JSONObject row = uploadAnalysedText(String.format(TEXT, ""));
        String fileId = row.getString("id");
        String archivesId = row.getString("archive_id");
        String textUrl = "/api/collect/getAnalysisedText?filePath=" + row.getString("file_path");
        // The reply's data is itself a JSON string and is parsed a second time.
        JSONObject parsed = JSON.parseObject(get(textUrl).getString("data"));
        assertTrue(parsed.getJSONArray("data").getJSONObject(0).getString("content").startsWith("关于档案数字化工作的通知"));
        String keyword = parsed.getJSONArray("keywords").getJSONObject(0).getString("word");
        assertEquals("档案数字化工作", keyword);

        // Map.of is copied into a HashMap because fastjson's JSONObject uses the given map
        // directly, and markSet is replaced below.
        JSONObject mark = new JSONObject(new HashMap<>(Map.of("fileId", fileId, "archivesId", archivesId, "categoryId", categoryId, "markSet", List.of(keyword))));
        assertEquals("新增标注1个，删除标注0个。", post("/api/collect/editMarkByFileId", mark).getString("data"));
        mark.put("markSet", List.of("会议"));
        // Replacing the set with 会议 adds one mark and removes the earlier keyword.
        assertEquals("新增标注1个，删除标注1个。", post("/api/collect/editMarkByFileId", mark).getString("data"));
        assertEquals(List.of("会议"), get("/api/collect/getMarkByFileId?fileId=" + fileId).getJSONArray("data"));
        // 档案的标注随之更新，文件记为已标注
        assertEquals(List.of("会议"), jdbc.queryForList("select title from archives_summary_mark where archives_id = ?", String.class, archivesId));
        assertEquals(1, jdbc.queryForObject("select is_mark from archives_summary_file where file_id = ?", Integer.class, fileId));

        // Overwrites the stored parsed text; the reply is not checked, only the text read back.
        post("/api/collect/setAnalysisedText", Map.of("filePath", row.getString("file_path"), "context", "{\"data\":[{\"content\":\"人工校对后的文本\"}]}"));
        assertTrue(get(textUrl).getString("data").contains("人工校对后的文本"));
        // 手动重新解析：解析服务按原文重写解析结果
        String files = JSON.toJSONString(List.of(Map.of("id", fileId, "file_path", row.getString("file_path"))));
        // One file is sent for re-analysis, and the text must again contain the original first
        // line.
        assertEquals(1, post("/api/collect/manualAnalysis", Map.of("categoryId", categoryId, "fileJsonString", files)).getIntValue("data"));
        assertTrue(get(textUrl).getString("data").contains("关于档案数字化工作的通知"));
    }

    @Test
    void A11_batchAndRemoteMount() throws Exception {
        // The zip entry is named after this archive number, and the mount parameters below name
        // archive_no as the field.
        String archiveNo = "J001-" + code + "-M01";
        String mountedId = addArchive("挂接档案", archiveNo);
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("pkg/" + archiveNo + ".txt"));
            out.write("mounted".getBytes(StandardCharsets.UTF_8));
        }
        // The same zip is placed in the RemoteServers root so FTP and SFTP can serve it as
        // /code.zip.
        Files.write(servers.root.resolve(code + ".zip"), zip.toByteArray());
        // Parameters shared by the local mount and both remote mounts.
        Object[] mount = {"fondsId", 1, "categoryId", categoryId, "checkRepeatType", 3, "matchingMode", 1, "fields", "archive_no"};

        String upfilePath = multipart("/api/collect/uploadFile", "file", file("u.zip", zip.toByteArray()), "categoryId", categoryId).getString("data");
        // The path returned by uploadFile is mounted with mountType 1.
        JSONObject uploaded = multipart("/api/collect/batchMount", Stream.concat(Arrays.stream(mount), Stream.of("upfilePath", upfilePath, "mountType", 1)).toArray());
        assertEquals(1, uploaded.getJSONObject("data").getIntValue("successNum"), uploaded.toJSONString());
        // Each pair is a protocol number and its port: 2 with the FTP port, 3 with the SFTP port.
        for (int[] pp : new int[][]{{2, servers.ftpPort}, {3, servers.sftpPort}}) {
            JSONObject remote = multipart("/api/collect/remoteMount", Stream.concat(Arrays.stream(mount), Stream.of("protocol", pp[0],
                    "zipFilePath", "/" + code + ".zip", "cAddress", "127.0.0.1", "cPort", pp[1], "account", RemoteServers.USER,
                    "cPassword", RemoteServers.PASSWORD)).toArray());
            assertEquals(1, remote.getJSONObject("data").getIntValue("successNum"), "protocol " + pp[0] + ": " + remote.toJSONString());
        }
        // One local and two remote mounts give three mount records and three file rows on the
        // archive.
        assertEquals(3, get("/api/collect/initMountList?fondsId=1&categoryId=" + categoryId).getJSONObject("data").getIntValue("totalElements"));
        assertEquals(3, jdbc.queryForObject("select count(1) from archives_summary_file where archive_id = ?", Integer.class, mountedId));
        // 挂接的文件名不带路径；文件夹中没有名字里带反斜杠的文件
        assertEquals(List.of(archiveNo + ".txt"), jdbc.queryForList("select distinct file_name from archives_summary_file where archive_id = ?", String.class, mountedId));
        // Files.walk covers the whole storage root and is closed by the try block.
        try (Stream<Path> files = Files.walk(Paths.get(root))) {
            assertEquals(List.of(), files.filter(f -> f.getFileName().toString().contains("\\")).collect(Collectors.toList()));
        }
    }

    @Test
    void A14_aiAssistedCataloguing() throws Exception {
        String title = "关于档案数字化工作的通知" + code;
        byte[] text = String.format(TEXT, code).getBytes(StandardCharsets.UTF_8);
        // The AI upload returns a record id; await polls the list until that record shows
        // isAnalysis true.
        String anId = multipart("/api/ai/uploadAssistEnterFiles", "files", file("a.txt", text),
                "fileJsonString", "[{\"file_name\":\"a.txt\",\"file_type\":\"txt\"}]").getJSONObject("data").getString("id");
        await(() -> get("/api/ai/initAssistEnter").getJSONArray("data").stream().map(o -> (JSONObject) o)
                .filter(a -> anId.equals(a.getString("id")) && a.getBooleanValue("isAnalysis")).findFirst().orElse(null));
        JSONObject prompt = get("/api/ai/doHandleEnterAnalysis?categoryId=" + categoryId + "&anId=" + anId).getJSONObject("data");
        // The prompt context starts with the title, and the query names the maintitle field.
        assertTrue(prompt.getString("context").startsWith(title), prompt.toJSONString());
        assertTrue(prompt.getString("query").contains("\"maintitle\""));

        // 著录项由解析服务从原文得出（题名取首行，形成时间取文中日期）
        JSONObject ai = multipart("/api/collect/uploadAssistEnterFiles", "files", file("a.txt", text), "categoryId", categoryId,
                "fileJsonString", "[{\"file_name\":\"a.txt\",\"file_type\":\"txt\"}]").getJSONObject("data");
        JSONObject fields = ai.getJSONObject("result");
        assertEquals(title, fields.getString("maintitle"), ai.toJSONString());
        assertEquals("2024-03-05", fields.getString("created_date"));
        // The stored result fetched by code J001 and id must serialise the same as the reply.
        assertEquals(ai.toJSONString(), JSON.parseObject(get("/api/collect/getAIResultZhulu?code=J001&id=" + ai.getString("id")).getString("data")).toJSONString());

        // Saving the fields creates an archive whose created_date begins with 2024-03-05.
        assertEquals("成功更新1条数据。", post("/api/ai/handleEnterAnalysis", Map.of("categoryId", categoryId, "assistEnterId", anId,
                "jsonString", fields.toJSONString(), "fondsAffiliation", 1)).getString("data"));
        assertTrue(jdbc.queryForObject("select created_date from archives_summary where maintitle = ?", String.class, title).startsWith("2024-03-05"));
    }

    @Test
    void A15_aiResearchParsesUploadedFile() throws Exception {
        ByteArrayOutputStream docx = new ByteArrayOutputStream();
        // Builds a one-paragraph docx in memory with Apache POI.
        try (XWPFDocument doc = new XWPFDocument()) {
            doc.createParagraph().createRun().setText("编研专题：档案数字化" + code);
            doc.write(docx);
        }
        JSONObject parsed = multipart("/api/ai/uploadAIResearchFiles", "files", file("r.docx", docx.toByteArray())).getJSONObject("data");
        assertEquals("编研专题：档案数字化" + code, parsed.getString("content"), parsed.toJSONString());
        // The server must delete the uploaded file after parsing it.
        assertFalse(new File(parsed.getJSONArray("data").getJSONObject(0).getString("file_path")).exists(), "uploaded file not deleted");

        JSONObject saved = post("/api/ai/editResearchAI", Map.of("researchTitle", "编研" + code, "researchType", "1",
                "researchContext", parsed.getString("content"))).getJSONObject("data");
        // Saved research must echo the parsed content.
        assertEquals(parsed.getString("content"), saved.getString("researchContext"));
    }

    @Test
    void A16_knowledgeGraph() throws Exception {
        assertEquals("SUCCESS", post("/api/archivesClass/editArchivesClass", Map.of("categoryId", categoryId, "name", "综合类" + code,
                "code", "ZH", "classSeq", 1)).getString("data"));
        String show = "/api/aineo/initShowByCategory?tableName=Category&searchKey=code&searchValue=" + code;
        // Before sync, the category and its class are already among the node titles.
        assertTrue(titles(get(show)).containsAll(List.of("外部服务" + code, "综合类" + code)));

        // Sync must report a positive count; afterwards the archive node and a HAS_CATEGORY line
        // are present.
        assertTrue(get("/api/aineo/syncKnowledgeGraph").getIntValue("data") > 0);
        JSONObject graph = get(show);
        assertTrue(titles(graph).containsAll(List.of("外部服务" + code, "综合类" + code, "外部服务档案" + code)), graph.toJSONString());
        assertTrue(graph.getJSONObject("data").getJSONArray("lines").stream().anyMatch(l -> "HAS_CATEGORY".equals(((JSONObject) l).getString("type"))));
    }

    static List<String> titles(JSONObject graph) {
        // Collects properties.title of every node; a node without a title gives null.
        return graph.getJSONObject("data").getJSONArray("nodes").stream()
                .map(n -> ((JSONObject) n).getJSONObject("properties").getString("title")).toList();
    }
}
