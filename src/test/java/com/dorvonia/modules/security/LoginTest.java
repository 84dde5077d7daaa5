/*
 * Tests login and logging through the HTTP API. A correct login returns a token and a user without
 * a password, and that token opens an endpoint that needs login; a missing or malformed token gets
 * 401. A wrong password is refused and counted in the login log, and calls to logged endpoints
 * leave rows in the operation or error log. Random markers from NanoIdUtils tie each request to
 * the log row it should leave.
 */
package com.dorvonia.modules.security;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dorvonia.ApiTest;
import com.dorvonia.utils.NanoIdUtils;

import java.util.Collections;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;

/**
 * L1 登录与 S17 系统日志
 */
class LoginTest extends ApiTest {

    /**
     * Endpoint used as a probe that only answers with a valid token.
     */
    private static final String LOGIN_ONLY = "/api/users/initUserList";

    @Test
    void L1_loginGivesTokenThatOpensLoginOnlyEndpoints() throws Exception {
        JSONObject answer = login("admin", "admin123");
        assertEquals(200, answer.getIntValue("code"));
        String token = answer.getJSONObject("data").getString("token");
        assertEquals("admin", answer.getJSONObject("data").getJSONObject("user").getString("username"));
        // The returned user carries no password value.
        assertNull(answer.getJSONObject("data").getJSONObject("user").get("password"));
        // exchange sends the token with the request, and the protected endpoint answers 200.
        assertEquals(HttpStatus.OK, exchange(HttpMethod.GET, LOGIN_ONLY, null, token).getStatusCode());
    }

    @Test
    void L1_noTokenOrBadTokenIs401() {
        // Both with no token and with a string that is not a valid token, the answer is 401.
        assertEquals(HttpStatus.UNAUTHORIZED, exchange(HttpMethod.GET, LOGIN_ONLY, null, null).getStatusCode());
        assertEquals(HttpStatus.UNAUTHORIZED, exchange(HttpMethod.GET, LOGIN_ONLY, null, "not.a.token").getStatusCode());
    }

    @Test
    void L1_wrongPasswordIsRefusedAndLogged() throws Exception {
        String url = "/api/log/initLoginLog?username=admin&account=失败";
        // The failed-login count for admin is read before and after, so earlier rows do not matter
        // and one wrong attempt must add exactly one.
        long before = get(url).getJSONObject("data").getLongValue("totalElements");
        JSONObject answer = login("admin", "wrong-password");
        assertNotEquals(200, answer.getIntValue("code"));
        // A refused login returns no data, so no token is handed out.
        assertNull(answer.get("data"));
        assertEquals(before + 1, get(url).getJSONObject("data").getLongValue("totalElements"));
    }

    @Test
    void S17_logEndpointLeavesOperationLogRow() throws Exception {
        String marker = NanoIdUtils.randomNanoId();
        // Deleting a random id still answers 200, and the marker then shows up in the params of a
        // matching operation log row.
        assertEquals(200, post("/api/archivesDeposit/del", Collections.singletonList(marker)).getIntValue("code"));
        JSONArray rows = get("/api/log/initLog?username=admin&det=删除盒&size=100").getJSONObject("data").getJSONArray("content");
        assertTrue(rows.stream().anyMatch(r -> ((JSONObject) r).getString("params").contains(marker)));
    }

    @Test
    void S17_failingLogEndpointLeavesErrorRowWithDetail() throws Exception {
        String marker = NanoIdUtils.randomNanoId();
        // Unpacking a random id fails; the error log row is then found by the marker in its
        // params.
        assertNotEquals(200, post("/api/archivesDeposit/unpacking", Collections.singletonList(marker)).getIntValue("code"));
        JSONArray rows = get("/api/log/initErrorLog?params=" + marker).getJSONObject("data").getJSONArray("content");
        assertEquals(1, rows.size());
        Long id = rows.getJSONObject(0).getLong("id");
        // The detail of that single row holds the exception text, which must name
        // NoSuchElementException.
        String detail = get("/api/log/getErrorLogDetail?id=" + id).getJSONObject("data").getString("exception");
        assertNotNull(detail);
        assertTrue(detail.contains("NoSuchElementException"));
    }
}
