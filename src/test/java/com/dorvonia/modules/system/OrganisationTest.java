/*
 * Tests departments, fonds, posts, roles, users, the personal account, notices and personal
 * messages over HTTP, then checks their side effects in the sys_* tables and the act_id_* identity
 * tables with JdbcTemplate. post and get act as the admin, while call sends a chosen token, so a
 * new user's own requests can be made. unique() suffixes keep names apart across runs, and most
 * tests create and then delete their own rows. Tests rely on seeded department 1, fonds 1 and user
 * 1, and new users log in with 123456 although no test sets a password.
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

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * S9 部门、S15 全宗、S19 通知、S20 我的消息、S21 岗位、S23 角色、S28 用户管理、S29 个人中心
 */
class OrganisationTest extends ApiTest {

    @Autowired
    JdbcTemplate jdbc;

    /**
     * Strips non-alphanumeric characters from a NanoId and keeps the first eight, for example "u"
     * plus eight letters or digits; fewer than eight left would throw
     * StringIndexOutOfBoundsException.
     */
    static String unique(String prefix) {
        return prefix + NanoIdUtils.randomNanoId().replaceAll("[^A-Za-z0-9]", "").substring(0, 8);
    }

    /** GET 导出，断言得到 xlsx（zip 头 PK） */
    void assertXlsx(String url) {
        byte[] body = rest.getForObject(url, byte[].class);
        // Besides the two header bytes, the body must be longer than 100 bytes, so an empty or
        // tiny response fails.
        assertTrue(body.length > 100 && body[0] == 'P' && body[1] == 'K', url);
    }

    /**
     * deptsCode repeats the name; parent may be null for a top-level department. The first search
     * hit is returned, so the name must be unique enough to come first.
     */
    JSONObject addDept(String name, Integer parent) throws Exception {
        assertEquals(200, post("/api/depts/editDepts", map("fondsId", 1, "deptsName", name, "deptsCode", name,
                "deptsParentsId", parent, "deptsStatus", 1)).getIntValue("code"));
        return get("/api/depts/initDeptsList?blurry=" + name).getJSONObject("data").getJSONArray("content").getJSONObject(0);
    }

    /** 新建用户，返回它在列表中的行 */
    JSONObject addUser(String username, Integer deptId) throws Exception {
        // The nick name has a space, which matters for the identity row's first name checked in
        // the user test; department and fonds are passed as nested id objects.
        assertEquals(200, post("/api/users/editUser", map("username", username, "nickName", "张 三", "enabled", true,
                "dept", map("id", deptId), "fonds", map("id", 1), "email", username + "@a.b")).getIntValue("code"));
        return get("/api/users/initUserList?blurry=" + username).getJSONObject("data").getJSONArray("content").getJSONObject(0);
    }

    @Test
    void s9_departments() throws Exception {
        String name = unique("部门");
        JSONObject parent = addDept(name, null);
        // The pinyin initials of 部门 give bm.
        assertEquals("bm", parent.getString("deptsNamePy").substring(0, 2));
        Integer pid = parent.getInteger("deptsId");
        Integer cid = addDept(name + "子", pid).getInteger("deptsId");
        assertFirstOf(2, "/api/depts/initDeptsList?blurry=" + name);
        // The expected value is counted live from sys_depts rows without a parent, so the check
        // holds whatever other departments exist.
        assertFirstOf(jdbc.queryForObject("select count(*) from sys_depts where depts_parents_id is null", Long.class), "/api/depts/initDeptsList?blurry=");
        assertNotNull(find(get("/api/depts/getSonDepts?deptsId=" + pid).getJSONArray("data"), "deptsId", cid));
        JSONObject node = find(get("/api/depts/getDeptsTree").getJSONArray("data"), "id", pid);
        // The new child is the first entry under its parent in the tree.
        assertEquals(cid, node.getJSONArray("childDepts").getJSONObject(0).getInteger("id"));
        assertEquals(200, post("/api/depts/editDepts", map("id", cid, "deptsName", name + "改", "deptsParentsId", pid)).getIntValue("code"));
        assertEquals(200, post("/api/depts/updateDeptsStatus", map("id", cid, "deptsStatus", 0)).getIntValue("code"));
        JSONObject child = get("/api/depts/initDeptsList?blurry=" + name + "改").getJSONObject("data").getJSONArray("content").getJSONObject(0);
        assertEquals(0, child.getIntValue("deptsStatus"));
        assertXlsx("/api/depts/download?deptsIds=" + pid + "," + cid);
        // 删除上级连同下级；有用户的部门（档案室）保留
        assertEquals(2, post("/api/depts/delDepts", Arrays.asList(pid, 1)).getIntValue("data"));
        assertNull(find(get("/api/depts/getDeptsTree").getJSONArray("data"), "id", pid));
        assertNotNull(find(get("/api/depts/getDeptsTree").getJSONArray("data"), "id", 1));
    }

    @Test
    void s15_fonds() throws Exception {
        String no = unique("F");
        assertEquals(200, post("/api/fonds/editFonds", map("fondsNo", no, "fondsName", "示例单位", "fondsNameAbbr", "示例", "fondsStatus", 1)).getIntValue("code"));
        JSONObject fonds = find(get("/api/fonds/getFondsAll").getJSONArray("data"), "fondsNo", no);
        // Pinyin initials are derived for both the full name 示例单位 and the abbreviation 示例.
        assertEquals("sldw", fonds.getString("fondsNamePy"));
        assertEquals("sl", fonds.getString("fondsNameAbbrPy"));
        Integer id = fonds.getInteger("id");
        assertEquals(200, post("/api/fonds/editFonds", map("fondsNo", no + "乙", "fondsName", "示例单位乙", "fondsStatus", 1)).getIntValue("code"));
        assertFirstOf(2, "/api/fonds/initFondsList?blurry=" + no);
        // The expected value is counted live from sys_fonds.
        assertFirstOf(jdbc.queryForObject("select count(*) from sys_fonds", Long.class), "/api/fonds/initFondsList?blurry=");
        // Links the fonds to the ROOT category, which makes it appear in the by-category list.
        assertEquals(200, post("/api/fonds/fondsCategory", map("id", id, "categorys", Collections.singletonList(map("id", CategoryTest.ROOT)))).getIntValue("code"));
        JSONArray byCategory = get("/api/fonds/initFondsByCategoryIdAndArchivesId?categoryId=" + CategoryTest.ROOT).getJSONObject("data").getJSONArray("content");
        assertNotNull(find(byCategory, "fondsNo", no));
        assertEquals(200, post("/api/fonds/updateFondsStatus", map("id", id, "fondsStatus", 0)).getIntValue("code"));
        JSONObject row = find(get("/api/fonds/initFondsList?blurry=" + no).getJSONObject("data").getJSONArray("content"), "fondsNo", no);
        assertEquals(0, row.getIntValue("fondsStatus"));
        // The detail still shows the original name, since the second editFonds created another
        // fonds.
        assertEquals("示例单位", get("/api/fonds/getFondsDetail?id=" + id).getJSONObject("data").getString("fondsName"));
        assertXlsx("/api/fonds/download?fondsIds=" + id);
        // 有部门的全宗（本单位全宗）保留
        assertEquals(1, post("/api/fonds/delFonds", Arrays.asList(id, 1)).getIntValue("data"));
        assertNull(find(get("/api/fonds/getFondsAll").getJSONArray("data"), "fondsNo", no));
    }

    @Test
    void s21_posts() throws Exception {
        String name = unique("档案员");
        assertEquals(200, post("/api/posts/editPost", map("postName", name, "postOrder", 1)).getIntValue("code"));
        assertEquals(200, post("/api/posts/editPost", map("postName", name + "乙", "postOrder", 3)).getIntValue("code"));
        JSONObject postRow = find(get("/api/posts/getPostAll").getJSONArray("data"), "postName", name);
        Long id = postRow.getLong("id");
        // Each post is mirrored into act_id_group, keyed by the post id as a string.
        assertEquals(name, jdbc.queryForObject("select NAME_ from act_id_group where ID_ = ?", String.class, "" + id));
        assertEquals(200, post("/api/posts/editPost", map("id", id, "postName", name + "改", "postOrder", 2)).getIntValue("code"));
        // The group type is assignment.
        assertEquals("assignment", jdbc.queryForObject("select TYPE_ from act_id_group where ID_ = ?", String.class, "" + id));
        // The search for the new name matches only this post, not the 乙 one.
        assertEquals(1, get("/api/posts/initPostList?blurry=" + name + "改").getJSONObject("data").getJSONArray("content").size());
        String username = unique("p");
        JSONObject user = addUser(username, 1);
        // Assigns the user to the post directly in the link table, because no endpoint for it is
        // called here.
        jdbc.update("insert into sys_users_post (user_id, post_id) values (?, ?)", user.getLong("userId"), id);
        assertEquals(1, get("/api/posts/findUserByPost?postId=" + id).getJSONArray("data").size());
        assertXlsx("/api/posts/download?postsIds=" + id);
        // While a user holds the post, delete removes nothing and returns 0.
        assertEquals(0, post("/api/posts/delPosts", Collections.singletonList(id)).getIntValue("data"));
        post("/api/users/delUsers", Collections.singletonList(user.getLong("userId")));
        assertEquals(1, post("/api/posts/delPosts", Collections.singletonList(id)).getIntValue("data"));
        // Deleting the post also removes its identity group.
        assertEquals(0, jdbc.queryForObject("select count(*) from act_id_group where ID_ = ?", Integer.class, "" + id));
        // 只删所选岗位，其他未分配的岗位保留
        assertNotNull(find(get("/api/posts/getPostAll").getJSONArray("data"), "postName", name + "乙"));
    }

    @Test
    void s23_roles() throws Exception {
        String name = unique("角色");
        assertEquals(200, post("/api/role/editRole", map("name", name, "level", 1, "dataScope", "全部")).getIntValue("code"));
        JSONObject role = find(get("/api/role/initRoleList?blurry=" + name).getJSONArray("data"), "name", name);
        // A second role with the same name is refused.
        assertEquals("角色名称不能重复", post("/api/role/editRole", map("name", name)).getString("message"));
        assertEquals(1, post("/api/role/delRole", Collections.singletonList(role.getLong("id"))).getIntValue("data"));
    }

    @Test
    void s28_users() throws Exception {
        String name = unique("u");
        JSONObject user = addUser(name, 1);
        Long id = user.getLong("userId");
        // The second user only gives the list two matches and is deleted at once.
        Long other = addUser(name + "乙", 1).getLong("userId");
        assertFirstOf(2, "/api/users/initUserList?blurry=" + name);
        post("/api/users/delUsers", Collections.singletonList(other));
        // 换部门后原部门的人数也重算
        Integer dept = addDept(unique("部门"), null).getInteger("deptsId");
        Integer moved = addUser(name + "丙", dept).getInteger("userId");
        assertEquals(200, post("/api/users/editUser", map("id", moved, "username", name + "丙", "nickName", "张 三", "enabled", true,
                "dept", map("id", 1), "fonds", map("id", 1), "email", name + "@a.b")).getIntValue("code"));
        // The department the user left has its head count recomputed to 0.
        assertEquals(0, jdbc.queryForObject("select depts_peo_num from sys_depts where depts_id = ?", Integer.class, dept));
        post("/api/users/delUsers", Collections.singletonList(moved));
        // The user was created without a password, yet logs in with 123456.
        assertEquals(200, login(name, "123456").getIntValue("code"));
        // The identity user's first name is the part of 张 三 before the space.
        assertEquals("张", jdbc.queryForObject("select FIRST_ from act_id_user where ID_ = ?", String.class, name));
        // Posting an existing username without an id is refused with this message.
        assertEquals("username is not null", post("/api/users/editUser", map("username", name, "nickName", "重复", "enabled", true, "dept", map("id", 1))).getString("message"));
        // Overwrites the stored password so the reset below has something to restore.
        jdbc.update("update sys_user set password = 'x' where username = ?", name);
        assertEquals(200, post("/api/users/resetpassword", Collections.singleton(name)).getIntValue("code"));
        assertEquals(200, login(name, "123456").getIntValue("code"));
        // An empty username set is refused.
        assertEquals("用户名不能为空", post("/api/users/resetpassword", Collections.emptySet()).getString("message"));
        // Token taken before the account is disabled, for the check that follows.
        String token = login(name, "123456").getJSONObject("data").getString("token");
        assertEquals(200, post("/api/users/editUserState", map("id", id, "enabled", false)).getIntValue("code"));
        // 停用后，此前取得的令牌也不再通过
        assertEquals(HttpStatus.UNAUTHORIZED, exchange(HttpMethod.GET, "/api/users/initUserList", null, token).getStatusCode());
        assertFalse(get("/api/users/initUserList?blurry=" + name).getJSONObject("data").getJSONArray("content").getJSONObject(0).getBooleanValue("enabled"));
        // The export is requested with the user's id as deptsIds.
        assertXlsx("/api/users/download?deptsIds=" + id);
        assertEquals(1, post("/api/users/delUsers", Collections.singletonList(id)).getIntValue("data"));
        assertEquals(0, get("/api/users/initUserList?blurry=" + name).getJSONObject("data").getJSONArray("content").size());
        // Deleting the user also removes the identity user keyed by username.
        assertEquals(0, jdbc.queryForObject("select count(*) from act_id_user where ID_ = ?", Integer.class, name));
    }

    @Test
    void s29_myAccount() throws Exception {
        String name = unique("m");
        JSONObject user = addUser(name, 1);
        String token = login(name, "123456").getJSONObject("data").getString("token");
        // 改密码：旧密码错误被拒，正确则新密码可登录
        JSONObject wrong = call(HttpMethod.POST, "/api/users/updatePass", map("oldPass", encrypt("bad"), "newPass", encrypt("654321")), token);
        assertEquals("修改失败，旧密码错误", wrong.getString("message"));
        assertEquals(200, call(HttpMethod.POST, "/api/users/updatePass", map("oldPass", encrypt("123456"), "newPass", encrypt("654321")), token).getIntValue("code"));
        assertEquals(200, login(name, "654321").getIntValue("code"));
        // 个人资料：手机号与他人重复时拒绝
        String phone = "139" + System.nanoTime() % 100000000;
        JSONObject own = call(HttpMethod.PUT, "/api/users/updateOwn", map("userId", user.getLong("userId"), "nickName", "新名", "phone", phone, "email", "n@a.b", "gender", "女"), token);
        assertEquals(200, own.getIntValue("code"));
        assertEquals("新名", jdbc.queryForObject("select nick_name from sys_user where username = ?", String.class, name));
        // The admin (user 1), with its own token, tries to take the phone just given to the new
        // user.
        JSONObject dup = call(HttpMethod.PUT, "/api/users/updateOwn", map("userId", 1, "nickName", "管理员", "phone", phone), login());
        assertEquals("手机号重复", dup.getString("msg"));
        // 头像：小图保存，超出 file.avatarMaxSize（5MB）拒绝
        JSONObject avatar = uploadAvatar(token, new byte[1024]);
        String file = avatar.getJSONObject("data").getString("avatar");
        assertEquals(file, jdbc.queryForObject("select avatar_name from sys_user where username = ?", String.class, name));
        assertTrue(new File(jdbc.queryForObject("select avatar_path from sys_user where username = ?", String.class, name)).isFile());
        // 5 MB plus one byte is exactly one byte over the limit.
        assertEquals("文件超出规定大小：5MB", uploadAvatar(token, new byte[5 * 1024 * 1024 + 1]).getString("message"));
    }

    JSONObject uploadAvatar(String token, byte[] content) {
        // Sends the bytes as the multipart part avatar under the file name a.png.
        return multipart("/api/users/updateAvatar", Map.of("avatar", file("a.png", content)), token);
    }

    /** 以 token 调用，返回 JSON */
    JSONObject call(HttpMethod method, String url, Object body, String token) {
        return JSON.parseObject(exchange(method, url, body, token).getBody());
    }

    @Test
    void s19_s20_noticesAndMyMessages() throws Exception {
        // 收件人：新用户
        String name = unique("n");
        Long userId = addUser(name, 1).getLong("userId");
        String token = login(name, "123456").getJSONObject("data").getString("token");
        // Only letters and digits remain, so the tag can go into query strings unescaped.
        String tag = NanoIdUtils.randomNanoId().replaceAll("[^A-Za-z0-9]", "");
        for (String title : Arrays.asList("一", "二", "三")) {
            // Each notice goes to the new user and user 1, so both get three messages.
            assertEquals(200, post("/api/notice/create", map("noticeType", 1, "noticeTitle", tag + title, "noticeContext", "内容", "userId", Arrays.asList(userId, 1))).getIntValue("code"));
        }
        // S19：发到设备；既无用户也无设备则失败
        assertEquals(200, post("/api/notice/create", map("noticeType", 2, "noticeTitle", tag + "设备", "noticeContext", "c", "deviceInfoId", Collections.singletonList("d1"))).getIntValue("code"));
        // A notice with neither users nor devices is refused in the msg field.
        assertEquals("操作失败", post("/api/notice/create", map("noticeType", 1, "noticeTitle", tag, "noticeContext", "c")).getString("msg"));
        JSONArray all = get("/api/notice/initNotice?search=" + tag).getJSONObject("data").getJSONArray("content");
        // All four notices, the device one included, match the tag.
        assertEquals(4, all.size());
        // Recipients are sorted through a TreeSet before joining, so admin comes before the user
        // name starting with n whatever order the server returns.
        assertEquals("admin," + name, String.join(",", new TreeSet<>(Arrays.asList(find(all, "noticeTitle", tag + "一").getString("noticeUsers").split(",")))));
        // S20：收件人的消息：未读 3 条；打开一条后变已读
        String mine = "/api/news/mySystemNotice?search=" + tag + "&unread=";
        // unread=0 lists unread messages; the device notice is not among the user's messages,
        // leaving three.
        JSONArray unread = call(HttpMethod.GET, mine + "0", null, token).getJSONObject("data").getJSONArray("content");
        assertEquals(3, unread.size());
        String first = find(unread, "noticeTitle", tag + "一").getString("noticeId");
        // Opening a message marks it read, so the read list then holds one.
        JSONObject opened = call(HttpMethod.POST, "/api/news/initNoticeDetails", map("noticeId", first), token).getJSONObject("data");
        assertEquals(tag + "一", opened.getString("noticeTitle"));
        assertEquals(1, call(HttpMethod.GET, mine + "1", null, token).getJSONObject("data").getJSONArray("content").size());
        // 删除一条已读；全部已读后删除全部已读
        call(HttpMethod.POST, "/api/news/deleteMySystemNotice", map("noticeId", first), token);
        // Deleting the read message leaves no read messages.
        assertEquals(0, call(HttpMethod.GET, mine + "1", null, token).getJSONObject("data").getJSONArray("content").size());
        assertEquals(200, call(HttpMethod.POST, "/api/news/readedAll", map(), token).getIntValue("code"));
        // After readedAll, the two remaining messages are read.
        assertEquals(2, call(HttpMethod.GET, mine + "1", null, token).getJSONObject("data").getJSONArray("content").size());
        assertEquals(200, call(HttpMethod.POST, "/api/news/deleteAllReaded", map("newsType", 1), token).getIntValue("code"));
        // Without the unread filter, the user has no messages left for this tag.
        assertEquals(0, call(HttpMethod.GET, "/api/news/mySystemNotice?search=" + tag, null, token).getJSONObject("data").getJSONArray("content").size());
        // 管理员的那几条仍未读
        assertEquals(3, get(mine + "0").getJSONObject("data").getJSONArray("content").size());
    }
}
