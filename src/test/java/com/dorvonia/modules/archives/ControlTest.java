/*
 * Drives the control endpoints over HTTP for approval flows, offline transfer, the management
 * library, dashboard counts and viewing of electronic originals. setUp builds the shared state in
 * order: a category, two batches of archived records, approval-flow bindings for business types 3,
 * 2, 7, 4 and 6, a second fonds, and a text original attached to ids[3]. Tests submit flows
 * through apply, which returns the new flow id, and decide them through confirm or passFlow with
 * the approver token. tearDown deletes the user and role the dashboard test may have created, and
 * then the second fonds.
 */
package com.dorvonia.modules.archives;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.zip.ZipFile;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpMethod;

/**
 * A22 业务审批流程、A23 离线移交、A24 管理库、A25 主页统计、A26 电子原文查看
 */
class ControlTest extends ArchivesApiTest {

    /**
     * Prefix for every control endpoint; apply, confirm, count and the tests append the endpoint
     * name to it.
     */
    private static final String URL = "/api/control/";

    /**
     * Storage root on the server; joined with a returned file_path to reach a stored original, and
     * with offlineTransfer/ to reach the package zip.
     */
    @Value("${file.windows.path}")
    private String filePath;

    /**
     * Value returned by the first bindFlow call; confirm and passFlow calls pass it as the token
     * of the deciding user.
     */
    private String approver;
    /**
     * Four records archived together; ids[0] and ids[1] go through the open flow, ids[2] the
     * return flow, ids[3] holds the uploaded original, and the library test expects all four.
     */
    private final String[] ids = new String[4];
    /** 销毁、在线移交、利用用的档案 */
    private final String[] more = new String[3];
    /** 第二个全宗及有两个全宗的用户、其角色 */
    private Integer fonds2;
    /**
     * Set only by the dashboard test; tearDown deletes the user and this role only when userId is
     * non-null.
     */
    private Long roleId;
    private Long userId;

    @BeforeAll
    void setUp() throws Exception {
        createCategory();
        for (int i = 0; i < ids.length; i++) {
            ids[i] = addRecord(3, "CT-" + mark + "-" + i, "管理库档案" + i);
        }
        archive(3, ids);
        for (int i = 0; i < more.length; i++) {
            more[i] = addRecord(3, "KD-" + mark + "-" + i, "业务档案" + i);
        }
        archive(3, more);
        // Each business-type string here is the one a test later passes to apply: 3 open, 2
        // return, 7 offline, 4 destruction, 6 online transfer; type 2 gets the two-step template,
        // which is why its test confirms twice.
        approver = bindFlow(categoryId, "3", "archiving");
        bindFlow(categoryId, "2", "twoStepApproval");
        bindFlow(categoryId, "7", "archiving");
        bindFlow(categoryId, "4", "archiving");
        bindFlow(categoryId, "6", "archiving");
        JSONObject fonds = JSON.parseObject("{fondsName:'第二全宗',fondsNameAbbr:'二',fondsStatus:1}");
        // fondsNo is F plus mark, so it is unique per run and is the key used just below to find
        // the id.
        fonds.put("fondsNo", "F" + mark);
        assertEquals(200, post("/api/fonds/editFonds", fonds).getIntValue("code"));
        // Finds the new fonds by fondsNo in the full list; get() throws NoSuchElementException if
        // no entry matches.
        fonds2 = get("/api/fonds/getFondsAll").getJSONArray("data").stream().map(f -> (JSONObject) f)
                .filter(f -> ("F" + mark).equals(f.getString("fondsNo"))).findFirst().get().getInteger("id");
        // 电子原文
        assertEquals("成功1条；失败0条", multipart("/api/collect/uploadFiles", Map.of("files", file("yw.txt", "原文内容".getBytes()), "categoryId", categoryId,
                "archivesId", ids[3], "fileJsonString", "[{\"file_name\":\"yw.txt\",\"file_type\":\"txt\",\"file_size\":12}]"), login()).getString("data"));
    }

    @AfterAll
    void tearDown() throws Exception {
        if (userId != null) {
            post("/api/users/delUsers", Collections.singletonList(userId));
            post("/api/role/delRole", Collections.singletonList(roleId));
        }
        assertEquals(1, post("/api/fonds/delFonds", Collections.singletonList(fonds2)).getIntValue("data"));
    }

    private String apply(int businessType, String title, String... archivesIds) throws Exception {
        return apply(new JSONObject(), businessType, title, archivesIds);
    }

    /**
     * putAll writes the fixed fields over the caller's body, so callers can add extras such as
     * targetFondsNo or utilizeDTO but cannot change categoryLevel, fondsNo, applicant or reason. A
     * non-200 code fails with the whole reply as message; otherwise data.businessFlow.id is
     * returned.
     */
    private String apply(JSONObject body, int businessType, String title, String... archivesIds) throws Exception {
        body.putAll(JSON.parseObject("{categoryLevel:3,fondsNo:'J001',applicant:'admin',reason:'测试'}"));
        body.put("categoryId", categoryId);
        body.put("businessType", businessType);
        body.put("title", title);
        body.put("archivesIds", Arrays.asList(archivesIds));
        JSONObject answer = post(URL + "intoFlowBusiness", body);
        assertEquals(200, answer.getIntValue("code"), answer.toJSONString());
        return answer.getJSONObject("data").getJSONObject("businessFlow").getString("id");
    }

    private JSONObject confirm(String token, String endpoint, String flowId, boolean pass) {
        // The decision is built by string concatenation, so flowId sits inside single quotes and
        // pass becomes a bare true or false.
        return postAs(token, URL + endpoint, JSON.parseObject("{id:'" + flowId + "',opinion:'意见',isPass:" + pass + "}"));
    }

    @Test
    void A22_openFlowApprovedByPostHolder() throws Exception {
        // The title contains mark, so the history search below matches only this flow.
        String title = "开放" + mark + "000000";
        String flowId = apply(3, title, ids[0], ids[1]);
        // 流程中的档案不能再进流程
        JSONObject again = JSON.parseObject("{categoryLevel:3,businessType:3,fondsNo:'J001',applicant:'admin',title:'x'}");
        again.put("categoryId", categoryId);
        again.put("archivesIds", Arrays.asList(ids[0], ids[1]));
        // Both records are already in the open flow, so the server refuses and names the count, 2.
        assertEquals("开放审核中有2个档案正在流程中，无法进行操作", post(URL + "intoFlowBusiness", again).getString("msg"));
        assertEquals(2, get(URL + "getBusinessFlowDetails?businessId=" + flowId).getJSONObject("data").getJSONObject("details").getLongValue("totalElements"));
        // 没有审批岗位的 admin 不能审批
        assertEquals("该流程已被其他管理员审批", confirm(login(), "archivesOpenConfirm", flowId, true).getString("msg"));
        // The approver loads the handling details before deciding; only a 200 code is checked.
        assertEquals(200, JSON.parseObject(exchange(org.springframework.http.HttpMethod.GET, URL + "handBusinessFlowDetails?businessId=" + flowId, null, approver).getBody()).getIntValue("code"));
        // A single-step flow completes on the first approval; the repeated call gets the same
        // refusal as admin did, so a finished flow cannot be decided again.
        assertEquals("档案开放审批已完成", confirm(approver, "archivesOpenConfirm", flowId, true).getString("data"));
        assertEquals("该流程已被其他管理员审批", confirm(approver, "archivesOpenConfirm", flowId, true).getString("msg"));
        assertEquals(1, get(URL + "getBusinessFlowHistory?businessType=3&status=3&search=" + title).getJSONObject("data").getLongValue("totalElements"));
        assertTrue(rest.getForObject(URL + "exportBusinessFlow?businessType=3&businessIds=" + flowId, byte[].class).length > 0);
    }

    @Test
    void A22_twoStepReturnRejected() throws Exception {
        String title = "退回" + mark + "000000";
        String flowId = apply(2, title, ids[2]);
        // Two-step flow: the first rejection records step one and the second finishes it; the
        // rejected flow is then listed under status=4.
        assertEquals("档案退回审批成功", confirm(approver, "archivesReturnConfirm", flowId, false).getString("data"));
        assertEquals("档案退回审批已完成", confirm(approver, "archivesReturnConfirm", flowId, false).getString("data"));
        assertEquals(1, get(URL + "getBusinessFlowHistory?businessType=2&status=4&search=" + title).getJSONObject("data").getLongValue("totalElements"));
    }

    /** 申请一种业务（一级审批），审批人同意（利用时逐条同意），返回审批应答 */
    private String passFlow(int businessType, String endpoint, JSONObject body, String archivesId) throws Exception {
        // Every call reuses the title 业务 plus mark plus 000000, so titles repeat across the flows
        // made here.
        String flowId = apply(body, businessType, "业务" + mark + "000000", archivesId);
        JSONObject decision = JSON.parseObject("{opinion:'同意',isPass:true}");
        decision.put("id", flowId);
        // map gives a per-record decision, 1 for the single record; it is sent to every endpoint,
        // not only the utilization one.
        decision.put("map", Collections.singletonMap(archivesId, 1));
        return postAs(approver, URL + endpoint, decision).getString("data");
    }

    /** 以某用户身份 GET，应答须成功 */
    private JSONObject getAs(String token, String url) {
        JSONObject answer = JSON.parseObject(exchange(HttpMethod.GET, url, null, token).getBody());
        assertEquals(200, answer.getIntValue("code"), answer.toJSONString());
        return answer;
    }

    /** 管理库中符合条件的档案条数 */
    private int count(String query) throws Exception {
        // Only the first page of at most 10 rows is counted, so larger results read as 10; query
        // is appended unencoded.
        return get(URL + "initCategoryView?categoryId=" + categoryId + "&categoryLevel=3&page=0&size=10" + query)
                .getJSONObject("data").getJSONObject("list").getJSONArray("content").size();
    }

    @Test
    void A22_destroyTransferUtilize() throws Exception {
        // After destruction the record leaves the normal view but is still found with isdel=true.
        assertEquals("档案销毁审批已完成", passFlow(4, "archivesDestructionConfirm", new JSONObject(), more[0]));
        assertEquals(0, count("&search=KD-" + mark + "-0"));
        assertEquals(1, count("&isdel=true&search=KD-" + mark + "-0"));
        JSONObject transfer = new JSONObject();
        // The target is the second fonds' numeric id as text; the record is then found under
        // fonds_no equal to that id.
        transfer.put("targetFondsNo", "" + fonds2);
        assertEquals("在线移交审批已完成", passFlow(6, "transferConfirm", transfer, more[1]));
        assertEquals(1, count("&fonds_no=" + fonds2 + "&search=KD-" + mark + "-1"));
        // 利用流程不分门类：用完即停用，不影响其他不走流程的利用
        bindFlow(null, "5", "archiving");
        // The finally block disables the type 5 binding, found through getCategoryFlow?manageId=5,
        // even when the approval fails.
        try {
            JSONObject utilize = JSON.parseObject("{giveStartTime:'2020-01-01 00:00:00',giveEndTime:'2099-01-01 00:00:00'}");
            utilize.put("utilizeDTO", JSON.parseArray("[{categoryId:'" + categoryId + "',categoryLevel:3,archivesId:'" + more[2] + "',utilizeType:'1'}]"));
            assertEquals("档案赋权审批已完成", passFlow(5, "utilizeConfirm", utilize, more[2]));
        } finally {
            String bindingId = get("/api/category/getCategoryFlow?manageId=5").getJSONObject("data").getString("id");
            assertEquals(200, post("/api/category/changeCategoryState", JSON.parseObject("{status:0,id:'" + bindingId + "'}")).getIntValue("code"));
        }
        assertEquals(true, get(URL + "isAuthByLookType?archivesId=" + more[2]).getJSONObject("data").get("look"));
    }

    @Test
    void A23_offlineTransferPackage() throws Exception {
        String title = "离线" + mark + "000000";
        String flowId = apply(7, title, ids[3]);
        // 原文复制不了时审批不报完成；原文回来后再审批
        File original = new File(filePath + get("/api/collect/initFileCategoryView?categoryId=" + categoryId + "&archivesId=" + ids[3])
                .getJSONObject("data").getJSONArray("returnlist").getJSONObject(0).getString("file_path"));
        File away = new File(original.getPath() + ".away");
        // Moving the original aside makes the copy fail; the finally restores it even if the
        // assertion fails, so the retry and later reads of ids[3] find it.
        assertTrue(original.renameTo(away));
        try {
            assertNotEquals("离线移交审批已完成", confirm(approver, "offlineTransferConfirm", flowId, true).getString("data"));
        } finally {
            assertTrue(away.renameTo(original));
        }
        // The same flow is confirmed again and now completes, so the failed attempt left it open.
        assertEquals("离线移交审批已完成", confirm(approver, "offlineTransferConfirm", flowId, true).getString("data"));
        // The package is named after the flow title and must hold an XML entry and the original
        // under 电子原文/yw.txt.
        File zip = new File(filePath + "offlineTransfer/" + title + ".zip");
        try (ZipFile zipFile = new ZipFile(zip)) {
            assertTrue(zipFile.stream().anyMatch(e -> e.getName().endsWith(".xml")));
            assertTrue(zipFile.stream().anyMatch(e -> e.getName().endsWith("电子原文/yw.txt")));
        }
    }

    @Test
    void A24_managementLibrary() throws Exception {
        String query = "categoryId=" + categoryId + "&categoryLevel=3";
        JSONArray rows = get(URL + "initCategoryView?" + query + "&checkTypes=&search=CT-" + mark + "&page=0&size=10")
                .getJSONObject("data").getJSONObject("list").getJSONArray("content");
        // Searching CT-mark with empty checkTypes returns exactly the four records from setUp.
        assertEquals(4, rows.size());
        JSONArray print = get(URL + "getPrintData?" + query + "&archivesIds=" + ids[0] + "," + ids[1]).getJSONObject("data").getJSONArray("list");
        assertEquals(2, print.size());
        assertTrue(bytes(URL + "exportDate?" + query + "&archivesIds=" + ids[0]).length > 0);
        // The same export requested through rest directly gets status 401.
        assertEquals(401, rest.getForEntity(URL + "exportDate?" + query + "&archivesIds=" + ids[0], byte[].class).getStatusCodeValue());
    }

    @Test
    void A25_dashboard() throws Exception {
        JSONObject data = get(URL + "getMainData?fondsAffiliations=1").getJSONObject("data");
        // For fonds 1 both counts must be at least 4 and borrowNum must be 0.
        assertTrue(data.getIntValue("documentNum") >= 4 && data.getIntValue("archivesTotalNum") >= 4);
        assertEquals(0, data.getIntValue("borrowNum"));
        assertTrue(data.containsKey("flows") && data.containsKey("statisNumJSON") && data.containsKey("typeGroupBy"));

        // 角色授予两个全宗的用户，其主页按两个全宗统计
        String roleName = "两全宗" + mark;
        assertEquals(200, post("/api/role/editRole", JSON.parseObject("{level:1,dataScope:'全部',name:'" + roleName + "'}")).getIntValue("code"));
        roleId = get("/api/role/initRoleList?blurry=" + roleName).getJSONArray("data").getJSONObject(0).getLong("id");
        // The role is granted fonds 1 and the second fonds through a PUT to /api/role/fonds.
        JSONObject role = JSON.parseObject("{id:" + roleId + ",fonds:[{id:1},{id:" + fonds2 + "}]}");
        assertEquals(200, JSON.parseObject(exchange(HttpMethod.PUT, "/api/role/fonds", role, login()).getBody()).getIntValue("code"));
        JSONObject user = JSON.parseObject("{nickName:'两全宗',enabled:true,dept:{id:1},fonds:{id:1},roles:[{id:" + roleId + "}]}");
        user.put("username", "two" + mark);
        assertEquals(200, post("/api/users/editUser", user).getIntValue("code"));
        userId = get("/api/users/initUserList?blurry=two" + mark).getJSONObject("data").getJSONArray("content").getJSONObject(0).getLong("userId");
        // Logs in as the new user with password 123456; its token is used for the per-user calls
        // below.
        String token = login("two" + mark, "123456").getJSONObject("data").getString("token");
        // Ids are joined after a string sort, e.g. fonds2 = 15 gives 1,15, which matches the
        // expected value.
        String fondsIds = getAs(token, "/api/archivesUtilize/initSearchFonds").getJSONArray("data").stream()
                .map(f -> ((JSONObject) f).getString("fondsId")).sorted().collect(Collectors.joining(","));
        assertEquals("1," + fonds2, fondsIds);
        String main = URL + "getMainData?fondsAffiliations=";
        JSONObject before = getAs(token, main + fondsIds).getJSONObject("data");
        // A record archived into the second fonds must raise both of the user's counts by exactly
        // one.
        archive(3, addRecord(3, "F2-" + mark, "第二全宗档案", fonds2));
        JSONObject after = getAs(token, main + fondsIds).getJSONObject("data");
        assertEquals(before.getIntValue("documentNum") + 1, after.getIntValue("documentNum"));
        assertEquals(before.getIntValue("archivesTotalNum") + 1, after.getIntValue("archivesTotalNum"));
        // The two-fonds total must equal the single-fonds totals for fonds 1 and the second fonds
        // added together.
        assertEquals(get(main + "1").getJSONObject("data").getIntValue("archivesTotalNum")
                + get(main + fonds2).getJSONObject("data").getIntValue("archivesTotalNum"), after.getIntValue("archivesTotalNum"));
    }

    @Test
    void A26_viewEFile() throws Exception {
        // 没有赋权的档案：无权查看
        assertEquals(false, get(URL + "isAuthByLookType?archivesId=" + ids[0]).getJSONObject("data").get("look"));
        // Grant request sent straight to intoFlowBusiness with utilizeType 1,2; the reply then
        // shows look and download granted and print not.
        JSONObject grant = JSON.parseObject("{businessType:5,fondsNo:'J001',applicant:'admin',giveStartTime:'2020-01-01 00:00:00',giveEndTime:'2099-01-01 00:00:00'}");
        grant.put("title", "查看" + mark + "000000");
        grant.put("archivesIds", Collections.singletonList(ids[3]));
        grant.put("utilizeDTO", JSON.parseArray("[{categoryId:'" + categoryId + "',categoryLevel:3,archivesId:'" + ids[3] + "',utilizeType:'1,2'}]"));
        assertEquals(200, post(URL + "intoFlowBusiness", grant).getIntValue("code"));
        JSONObject auth = get(URL + "isAuthByLookType?archivesId=" + ids[3]).getJSONObject("data");
        assertEquals(true, auth.get("look"));
        assertEquals(true, auth.get("download"));
        assertEquals(false, auth.get("print"));
        JSONArray files = get("/api/collect/initFileCategoryView?categoryId=" + categoryId + "&archivesId=" + ids[3]).getJSONObject("data").getJSONArray("returnlist");
        // The Base64 content of the first original must decode to the uploaded text; upload and
        // decode both use the platform default charset.
        String base64 = get(URL + "getBase64ByFileId?fileId=" + files.getJSONObject(0).getString("id")).getString("data");
        assertEquals("原文内容", new String(Base64.getDecoder().decode(base64)));
        assertTrue(get(URL + "getArchivesOperateLog?archivesId=" + ids[3]).getJSONObject("data").getLongValue("totalElements") >= 1);
    }
}
