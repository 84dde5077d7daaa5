/*
 * Calls the endpoints under /arch/fittings/mjj/gdl/ through rest and checks their fixed replies in
 * one test. call sends a GET when body is null and a POST of body otherwise, then parses the reply
 * string as JSON.
 */
package com.dorvonia.modules.archives;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dorvonia.ApiTest;

import org.junit.jupiter.api.Test;

/**
 * A29 密集架系统调用的接口（无需令牌）
 */
class DenseRackTest extends ApiTest {

    private static final String URL = "/arch/fittings/mjj/gdl/";

    private JSONObject call(String path, Object body) {
        return JSON.parseObject(body == null ? rest.getForObject(URL + path, String.class) : rest.postForObject(URL + path, body, String.class));
    }

    @Test
    void A29_denseRackEndpoints() {
        JSONObject stores = call("getAllStoreData", null);
        assertEquals("查询成功", stores.getString("message"));
        assertEquals("库房A", stores.getJSONArray("data").getJSONObject(0).getString("storeName"));
        assertEquals(20, call("getCnByQuNo?storeId=1&quNo=1", null).getJSONObject("rows").getIntValue("ckCn"));
        assertEquals(0, call("getBoxDataByStoreAndQu?storeId=1&quNo=1", null).getIntValue("code"));
        assertEquals("c230", call("getArchBoxColumns", null).getJSONArray("data").getJSONObject(0).getString("fieldName"));
        assertEquals(0, call("getArchBoxDataByPage", JSON.parseObject("{pageNum:1,pageSize:10,items:[]}")).getIntValue("code"));
        for (String push : new String[] {"sendMjjOperationContent", "pushMjjAlarmData", "pushMjjEvnData"}) {
            // Each of the three push endpoints must answer data "1" for the same body.
            assertEquals("1", call(push, JSON.parseObject("{temp:'22',quNo:'1'}")).getString("data"));
        }
        // Two ceshi calls must return different publicKey values.
        assertNotEquals(call("ceshi", null).getString("publicKey"), call("ceshi", null).getString("publicKey"));
        // ceshi2 must answer an empty JSON object.
        assertEquals(0, call("ceshi2", null).size());
    }
}
