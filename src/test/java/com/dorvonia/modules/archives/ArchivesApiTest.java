/*
 * Builds the fixture data the archive tests need through the application's own endpoints: a
 * category with its level tables, display fields and a class code, records in the collect library,
 * and a flow binding with an approver account. The PER_CLASS lifecycle keeps one instance per test
 * class, so categoryId, levelIds and the cached approver token survive across its test methods,
 * and @BeforeAll methods may be non-static. The random mark keeps names and codes unique between
 * runs.
 */
package com.dorvonia.modules.archives;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dorvonia.ApiTest;
import com.dorvonia.utils.NanoIdUtils;

import java.util.Map;

import org.junit.jupiter.api.TestInstance;
import org.springframework.http.HttpMethod;

/**
 * 档案业务测试的共用数据：经接口建门类（文件+案卷级）、档案、岗位、审批人和流程绑定
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
public abstract class ArchivesApiTest extends ApiTest {

    /** 门类 id（isType 2）及其各级子表 id（2 案卷，3 文件，4 电子原文） */
    protected String categoryId;
    /**
     * Filled by createCategory from the menu children and keyed by categoryLevel; a level missing
     * from the menu stays unmapped, and get returns null for it.
     */
    protected final Map<Integer, String> levelIds = new java.util.HashMap<>();
    /**
     * A random id with every non-alphanumeric character turned into x, cut to 8 characters for use
     * in names and codes.
     */
    protected final String mark = NanoIdUtils.randomNanoId().replaceAll("[^A-Za-z0-9]", "x").substring(0, 8);

    /** 建门类（arrangeType 2：文件、电子原文、案卷表）及其列表显示字段、档案分类 */
    protected void createCategory() throws Exception {
        JSONObject body = new JSONObject();
        body.put("cnName", "测试门类" + mark);
        body.put("code", "T" + mark);
        body.put("pid", "0");
        body.put("isType", 2);
        body.put("isCase", 0);
        body.put("arrangeType", 2);
        body.put("categorySeq", 1);
        // 表名后缀到秒：等过一秒，不与此前建的门类同名
        Thread.sleep(1100);
        JSONObject answer = post("/api/category/editCategory", body);
        assertEquals(200, answer.getIntValue("code"), answer.toJSONString());
        // Finds the new category by its unique code in the menu tree; when nothing matches,
        // categoryId stays null and levelIds stays empty.
        for (Object node : get("/api/category/menu").getJSONArray("data")) {
            JSONObject category = (JSONObject) node;
            if (("T" + mark).equals(category.getString("code"))) {
                categoryId = category.getString("id");
                for (Object child : category.getJSONArray("children")) {
                    levelIds.put(((JSONObject) child).getInteger("categoryLevel"), ((JSONObject) child).getString("id"));
                }
            }
        }
        // 列表显示字段（盒内详情、打印等按显示字段查询）
        for (int level = 2; level <= 3; level++) {
            // Only levels 2 and 3 get display fields, and each pass posts the list for one level.
            JSONArray display = new JSONArray();
            for (Object f : get("/api/category/initCategoryField?categoryId=" + levelIds.get(level)).getJSONArray("data")) {
                String name = ((JSONObject) f).getString("fieldName");
                // Marks three fields as displayed by posting only their ids with isDisplay true.
                if ("archive_no".equals(name) || "maintitle".equals(name) || "archive_year".equals(name)) {
                    display.add(JSON.parseObject("{isDisplay:true,id:'" + ((JSONObject) f).getString("id") + "'}"));
                }
            }
            assertEquals(200, post("/api/category/createListDisplay", display).getIntValue("code"));
        }
        // 档案分类（检索范围按门类的分类号）
        JSONObject archivesClass = new JSONObject();
        archivesClass.put("categoryId", categoryId);
        archivesClass.put("name", "分类" + mark);
        // The same code that addRecord writes into archive_ctg_no.
        archivesClass.put("code", "C" + mark);
        archivesClass.put("classSeq", 1);
        assertEquals(200, post("/api/archivesClass/editArchivesClass", archivesClass).getIntValue("code"));
    }

    /** 归档（门类未绑定归档流程时直接成为正式档案） */
    protected void archive(int level, String... archivesIds) throws Exception {
        JSONObject body = JSON.parseObject("{fondsNo:'J001',applicant:'admin'}");
        body.put("categoryId", categoryId);
        body.put("categoryLevel", level);
        body.put("title", "归档" + mark + "000000");
        body.put("archivesIds", java.util.Arrays.asList(archivesIds));
        JSONObject answer = post("/api/collect/becomeDocument", body);
        // Requires status 3 on the business flow; any other status fails the test with the full
        // answer as its message.
        assertEquals(3, answer.getJSONObject("data").getJSONObject("businessFlow").getIntValue("status"), answer.toJSONString());
    }

    /** 在收集库著录一条档案，返回其 id */
    protected String addRecord(int level, String archiveNo, String title) throws Exception {
        // Uses fonds 1.
        return addRecord(level, archiveNo, title, 1);
    }

    /** 著录一条归属某全宗的档案 */
    protected String addRecord(int level, String archiveNo, String title, int fondsId) throws Exception {
        JSONObject fields = new JSONObject();
        fields.put("archive_no", archiveNo);
        fields.put("maintitle", title);
        fields.put("fonds_no", "J001");
        fields.put("archive_year", "2024");
        fields.put("archive_ctg_no", "C" + mark);
        // The fonds goes into the record JSON and also into the request's top-level
        // fondsAffiliation.
        fields.put("fonds_affiliation", fondsId);
        JSONObject body = new JSONObject();
        body.put("categoryId", categoryId);
        body.put("categoryLevel", level);
        // The record's columns travel as one JSON string inside the body, not as a nested object.
        body.put("jsonString", fields.toJSONString());
        body.put("fondsAffiliation", fondsId);
        JSONObject answer = post("/api/collect/addArchives", body);
        assertEquals(200, answer.getIntValue("code"), answer.toJSONString());
        // Gets the id by searching the collect view for archiveNo and taking row 0, so each
        // archiveNo has to be unique within the category.
        JSONArray rows = get("/api/collect/initCategoryView?categoryId=" + categoryId + "&categoryLevel=" + level
                + "&search=" + archiveNo + "&page=0&size=10").getJSONObject("data").getJSONObject("list").getJSONArray("content");
        return rows.getJSONObject(0).getString("id");
    }

    /** 建岗位和带该岗位的审批用户（密码 123456），给门类绑定业务流程；返回审批人令牌 */
    protected String bindFlow(String flowCategoryId, String manageId, String flowKey) throws Exception {
        String postName = "审批岗" + mark;
        // The post and the approver user are created once per instance; later calls only bind the
        // flow and return the cached token.
        if (approverToken == null) {
            JSONObject postBody = new JSONObject();
            postBody.put("postName", postName);
            postBody.put("postOrder", 1);
            assertEquals(200, post("/api/posts/editPost", postBody).getIntValue("code"));
            for (Object p : get("/api/posts/getPostAll").getJSONArray("data")) {
                if (postName.equals(((JSONObject) p).getString("postName"))) {
                    // When several posts share the name, the last one listed wins.
                    postId = ((JSONObject) p).getLong("id");
                }
            }
            String username = "appr" + mark;
            // The new user gets department, fonds and role 1 plus the new post, and its token
            // comes from logging in as that user.
            JSONObject user = JSON.parseObject("{nickName:'审批 员',enabled:true,dept:{id:1},fonds:{id:1},roles:[{id:1}]}");
            user.put("username", username);
            user.put("posts", JSON.parseArray("[{id:" + postId + "}]"));
            assertEquals(200, post("/api/users/editUser", user).getIntValue("code"));
            approverToken = login(username, "123456").getJSONObject("data").getString("token");
        }
        JSONObject flow = new JSONObject();
        // 不分门类的绑定（利用）按 id 改写已有的那条，不另建
        flow.put("id", flowCategoryId == null ? get("/api/category/getCategoryFlow?manageId=" + manageId).getJSONObject("data").getString("id") : null);
        flow.put("categoryId", flowCategoryId);
        flow.put("flowManageId", manageId);
        flow.put("flowId", flowKey);
        flow.put("flowName", flowKey);
        flow.put("flowKey", flowKey);
        flow.put("status", 1);
        // Both user tasks name the same post, so the one approver handles each step.
        flow.put("detailsDTOs", JSON.parseArray("[{taskId:'usertask1',postId:" + postId + "},{taskId:'usertask2',postId:" + postId + "}]"));
        assertEquals(200, post("/api/category/flowbinding", flow).getIntValue("code"));
        return approverToken;
    }

    /**
     * Under PER_CLASS these are shared by every test method in the class.
     */
    private String approverToken;
    private Long postId;

    /** 以审批人身份 POST */
    protected JSONObject postAs(String token, String url, Object body) {
        // Sends the given token instead of the cached admin token.
        return JSON.parseObject(exchange(HttpMethod.POST, url, body, token).getBody());
    }
}
