/*
 * Tests the archive search, borrowing and compilation endpoints under /api/archivesUtilize/
 * against two level-3 records created once before all tests. setUp uses inherited helpers to
 * create a category, add two records whose archive numbers and titles embed the inherited mark,
 * and archive both. Every test reads the resulting ids in a1 and a2. The search test runs keyword,
 * advanced and history queries. The borrowing test moves a1 through the borrow cart, a use
 * application and a return. The compilation test builds a project with sources, an online draft
 * and an attachment, then deletes them file first, then draft, then project.
 */
package com.dorvonia.modules.archives;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Value;

/**
 * A19 档案检索、A20 借阅利用、A21 档案编研
 */
class ArchivesUtilizeTest extends ArchivesApiTest {

    /**
     * Endpoint paths are appended directly to this prefix, so it ends with a slash.
     */
    private static final String URL = "/api/archivesUtilize/";

    /**
     * Root directory for uploaded research files; the relative path returned by uploadFile is
     * resolved against it to check that the file appears and later disappears.
     */
    @Value("${file.windows.path}")
    private String filePath;

    /**
     * Id returned by addRecord for the record titled with the meeting-minutes keyword; the
     * borrowing test and the first research source use it.
     */
    private String a1;
    private String a2;

    @BeforeAll
    void setUp() throws Exception {
        // The category must exist before addRecord runs, because the records and every search
        // scope use the inherited categoryId.
        createCategory();
        // Both records are added at level 3, the same level later sent as categoryLevel=3.
        a1 = addRecord(3, "UT-" + mark + "-1", "会议纪要" + mark);
        a2 = addRecord(3, "UT-" + mark + "-2", "年度报告" + mark);
        // Both records are archived before any test runs; the search assertions below expect both
        // of them to be found.
        archive(3, a1, a2);
    }

    @Test
    void A19_search() throws Exception {
        // The user's fonds list must contain fonds 1; an element passes if either its fonds_id or
        // its fondsId key is "1".
        assertTrue(get(URL + "initSearchFonds").getJSONArray("data").stream().anyMatch(f -> "1".equals(((JSONObject) f).getString("fonds_id"))
                || "1".equals(((JSONObject) f).getString("fondsId"))), "fonds of the user");
        assertEquals(200, get(URL + "initSearchCategory?search=").getIntValue("code"));
        // Only the test category is passed, so exactly one archive class is expected back.
        JSONArray classes = get(URL + "initSearchArchiveCtgNo?categoryIds=" + categoryId + "&search=").getJSONArray("data");
        assertEquals(1, classes.size());
        // Shared scope suffix: empty fonds and class filters, only the test category, first page
        // of ten rows.
        String scope = "&fondsNos=&categoryIds=" + categoryId + "&archiveCtgNos=&page=0&size=10";
        // 关键字以空格分隔，任一命中
        JSONArray hits = get(URL + "search?keywords=会议纪要" + mark + " 年度报告" + mark + "&categoryLevel=&searchFondsId=1" + scope)
                .getJSONObject("data").getJSONArray("content");
        // The two space-separated keywords each match a different record, so both records appear
        // on the page.
        assertEquals(2, hits.size());
        // With size=1 the page can hold at most one row, but totalElements must still count both
        // matches, so the total does not depend on the page size.
        assertEquals(2, get(URL + "search?keywords=会议纪要" + mark + " 年度报告" + mark + "&categoryLevel=&searchFondsId=1" + scope.replace("size=10", "size=1"))
                .getJSONObject("data").getLongValue("totalElements"));
        // 不给分类、全宗等可选条件时按用户可查范围检索
        assertEquals(200, get(URL + "search?keywords=会议纪要" + mark + "&searchFondsId=1&page=0&size=10").getIntValue("code"));
        // The condition is passed as a raw predicate on alias t and matches only a2's archive
        // number.
        JSONArray senior = get(URL + "seniorSearch?condition=t.archive_no='UT-" + mark + "-2'&categoryLevel=3" + scope)
                .getJSONObject("data").getJSONArray("content");
        assertEquals(1, senior.size());
        assertEquals(a2, senior.getJSONObject(0).getString("archivesId"));
        // 命中的字段同快速检索：题名、档号、文号、主题词
        assertEquals("年度报告" + mark + ",UT-" + mark + "-2", senior.getJSONObject(0).getString("matekey"));
        // Keyword searches are recorded in history, so a keyword sent earlier in this test must be
        // among the ten entries returned.
        assertTrue(get(URL + "searchHistory?pagesize=10").getJSONArray("data").contains("年度报告" + mark));
    }

    @Test
    void A20_borrowing() throws Exception {
        JSONObject item = new JSONObject();
        item.put("archivesId", a1);
        // The first add puts a1 in the cart and returns true; the same add again returns false, so
        // the cart refuses duplicates.
        assertEquals(true, post(URL + "addBorrowCar", item).get("data"));
        assertEquals(false, post(URL + "addBorrowCar", item).get("data"));
        // Searching the cart by the archive-number prefix finds only this run's record.
        assertEquals(1, get(URL + "initborrowCar?search=UT-" + mark).getJSONObject("data").getLongValue("totalElements"));
        // The ids list built here is reused for the cart removal and for the later return call.
        JSONObject del = new JSONObject();
        del.put("ids", Arrays.asList(a1));
        assertEquals(true, post(URL + "delBorrowCar", del).get("data"));
        // After removal the cart search finds nothing.
        assertEquals(0, get(URL + "initborrowCar?search=UT-" + mark).getJSONObject("data").getLongValue("totalElements"));

        // 利用申请（未绑定利用流程时直接通过），含实体借阅
        String title = "借阅" + mark + "000000";
        // Application of business type 5, with a validity window wide enough to cover the run.
        JSONObject apply = JSON.parseObject("{businessType:5,fondsNo:'J001',applicant:'admin',borrowReason:'查考',"
                + "giveStartTime:'2020-01-01 00:00:00',giveEndTime:'2099-01-01 00:00:00'}");
        apply.put("title", title);
        apply.put("archivesIds", Arrays.asList(a1));
        // utilizeType lists two comma-separated use types for a1 in the test category.
        apply.put("utilizeDTO", JSON.parseArray("[{categoryId:'" + categoryId + "',categoryLevel:3,archivesId:'" + a1 + "',utilizeType:'1,4'}]"));
        // The application is submitted through the control flow endpoint, not through this class's
        // URL prefix.
        assertEquals(200, post("/api/control/intoFlowBusiness", apply).getIntValue("code"));
        // The title carries the mark, so exactly one of the user's applications matches it.
        assertEquals(1, get(URL + "myUtilize?search=" + title).getJSONObject("data").getJSONArray("content").size());
        // The return endpoint reports one record returned for the single id in del.
        assertEquals(1, post(URL + "archivesReturn", del).getIntValue("data"));
        // Passes if any log row has this run's title or the same borrow reason.
        assertTrue(get(URL + "initborrowLog?borrowReason=查考&size=100").getJSONObject("data").getJSONArray("content").stream()
                .anyMatch(r -> title.equals(((JSONObject) r).getString("title")) || "查考".equals(((JSONObject) r).getString("borrowReason"))));
    }

    @Test
    void A21_compilationProjects() throws Exception {
        // The project has research type 1, user 1 as its only first-level editor, no second-level
        // editors, fonds 1, and admin as operator.
        JSONObject project = JSON.parseObject("{researchType:'1',editor1s:[1],editor2s:[],fondsAffiliation:'1',operator:'admin'}");
        project.put("title", "专题汇编" + mark);
        // The returned id links every later source, draft and file to this project.
        String researchId = post(URL + "editResearch", project).getJSONObject("data").getString("id");
        assertEquals(1, get(URL + "initResearchList?search=专题汇编" + mark).getJSONObject("data").getLongValue("totalElements"));
        assertEquals(200, get(URL + "initResearchDetails?researchId=" + researchId).getIntValue("code"));

        JSONObject source = JSON.parseObject("{operator:'admin'}");
        source.put("researchId", researchId);
        source.put("details", JSON.parseArray("[{archivesId:'" + a1 + "',maintitle:'一'},{archivesId:'" + a2 + "',maintitle:'二'}]"));
        // The first call adds both records; repeating it adds 0 because both records are already
        // sources of the project.
        assertEquals("成功添加2条素材", post(URL + "addResearchSource", source).getString("data"));
        assertEquals("成功添加0条素材", post(URL + "addResearchSource", source).getString("data"));
        // 非成员不得操作
        source.put("operator", "nobody" + mark);
        // The refusal comes back in msg rather than data.
        assertEquals("操作人员没有编辑权限！", post(URL + "addResearchSource", source).getString("msg"));
        // The refused call added nothing, so the list still holds exactly two sources.
        JSONArray sources = get(URL + "initResearchSourceList?researchId=" + researchId).getJSONObject("data").getJSONArray("content");
        assertEquals(2, sources.size());
        // Exports only the first source's id through the raw rest client; only a non-empty body is
        // checked.
        byte[] xlsx = rest.getForObject(URL + "exportResearchSource?researchId=" + researchId + "&sourceIds=" + sources.getJSONObject(0).get("id"), byte[].class);
        assertTrue(xlsx.length > 0);

        JSONObject online = JSON.parseObject("{operator:'admin',title:'初稿',context:'正文'}");
        online.put("researchId", researchId);
        // The new draft id is written back into online so the same object can be resent to change
        // its state.
        String onlineId = post(URL + "editResearchOnline", online).getJSONObject("data").getString("id");
        online.put("id", onlineId);
        online.put("status", 2);
        // Status 2 is sent here and then read back through the details endpoint.
        assertEquals(200, post(URL + "changeResearchOnlineState", online).getIntValue("code"));
        assertEquals(2, get(URL + "initResearchOnlineDetails?researchOnlineId=" + onlineId).getJSONObject("data").getIntValue("status"));

        // Multipart upload of a small text file tied to both the project and the draft; data is
        // the stored path relative to filePath.
        String path = multipart(URL + "uploadFile", Map.of("file", file("a.txt", "附件内容".getBytes()), "researchId", researchId, "researchOnlineId", onlineId),
                login()).getString("data");
        assertTrue(Files.exists(Paths.get(filePath, path)));
        JSONArray files = get(URL + "initResearchOnlineFileList?researchOnlineId=" + onlineId).getJSONObject("data").getJSONArray("content");
        assertEquals(1, files.size());
        // One body with admin as operator is reused for three deletes by swapping ids: the file,
        // then the draft, then the project.
        JSONObject del = JSON.parseObject("{operator:'admin'}");
        del.put("researchId", researchId);
        del.put("ids", Arrays.asList(files.getJSONObject(0).getString("id")));
        assertEquals(200, post(URL + "deleteResearchOnlineFile", del).getIntValue("code"));
        // Deleting the file row must also remove the stored file from disk.
        assertFalse(Files.exists(Paths.get(filePath, path)));
        // The draft export still returns a non-empty body after its attachment is gone.
        assertTrue(rest.getForObject(URL + "exportResearchOnline?researchId=" + researchId + "&onlineIds=" + onlineId, byte[].class).length > 0);
        del.put("ids", Arrays.asList(onlineId));
        assertEquals(200, post(URL + "deleteResearchOnline", del).getIntValue("code"));
        del.put("ids", Arrays.asList(researchId));
        assertEquals(200, post(URL + "deleteResearch", del).getIntValue("code"));
        // After the project is deleted, the title search finds nothing.
        assertEquals(0, get(URL + "initResearchList?search=专题汇编" + mark).getJSONObject("data").getLongValue("totalElements"));
    }
}
