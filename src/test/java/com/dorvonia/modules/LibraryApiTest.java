/*
 * Adds direct JDBC schema checks, a request with any HTTP method and small JSON helpers to what
 * ApiTest offers. newLibrary chains a create call with a menu lookup to return the new library's
 * id.
 */
package com.dorvonia.modules;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dorvonia.ApiTest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpMethod;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * 文件库、专题库、预归档库测试共用的小工具
 */
public abstract class LibraryApiTest extends ApiTest {

    @Autowired
    protected JdbcTemplate jdbc;

    protected JSONObject send(HttpMethod method, String url, Object body) throws Exception {
        return JSON.parseObject(exchange(method, url, body, login()).getBody());
    }

    protected static String uid() {
        // Base-36 text of System.nanoTime, e.g. 1000 becomes rs, giving short names that differ
        // from call to call.
        return Long.toString(System.nanoTime(), 36);
    }

    protected static JSONObject map(Object... kv) {
        // Reads the arguments as key, value, key, value into an insertion-ordered JSONObject;
        // every key must be a String, and an odd count throws at the last key.
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) {
            o.put((String) kv[i], kv[i + 1]);
        }
        return o;
    }

    protected static JSONObject find(JSONArray list, String key, String value) {
        // Returns the first entry whose key equals value, or null when none does; value must not
        // be null.
        return list.stream().map(o -> (JSONObject) o).filter(o -> value.equals(o.getString(key))).findFirst().orElse(null);
    }

    protected int columns(String table, String column) {
        // Counts the columns of the current schema whose names match a LIKE pattern, so % and _
        // act as wildcards, and 0 means the column is absent.
        return jdbc.queryForObject("select count(*) from information_schema.columns where table_schema = database() and table_name = ? and column_name like ?", Integer.class, table, column);
    }

    /** 新建预归档文件库（表名后缀到秒，先等一秒），返回其 id */
    protected String newLibrary(String name) throws Exception {
        Thread.sleep(1100);
        assertEquals(200, post("/api/document/editDocument", map("cnName", name, "pid", "0", "isType", 2, "categorySeq", 9)).getIntValue("code"));
        // When the menu has no entry with that cnName, find returns null and getString throws.
        return find(get("/api/document/menu").getJSONArray("data"), "cnName", name).getString("id");
    }
}
