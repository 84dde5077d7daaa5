/*
 * Drives box management and RFID tags end to end against one category created once in setUp. A17
 * checks the code and barcode generators and the duplicate name and barcode checks. It then boxes
 * two file-level records, sees the full box refused for deletion, unpacks it and deletes it. A18
 * binds one tag to two boxes in turn and a second tag to a record, then changes eas, unbinds both
 * tags and counts the first tag's log entries.
 */
package com.dorvonia.modules.archives;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;

/**
 * A17 档案盒与装盒、A18 RFID 标签
 */
class ArchivesDepositTest extends ArchivesApiTest {

    private static final String URL = "/api/archivesDeposit/";

    @BeforeAll
    void setUp() throws Exception {
        createCategory();
    }

    private String newCase(String name) throws Exception {
        // Creates a box for fonds J001 with a fixed year and returns the id from the save answer.
        JSONObject saved = post(URL + "editCase", JSON.parseObject("{caseFonds:'J001',caseYear:2024,caseName:'" + name + "'}"));
        assertEquals(200, saved.getIntValue("code"), saved.toJSONString());
        return saved.getJSONObject("data").getString("id");
    }

    private JSONObject cartoning(String caseId, String name, String... archivesIds) throws Exception {
        JSONArray dtos = new JSONArray();
        for (String id : archivesIds) {
            // Builds one entry per archive, with the parent id equal to the archive's own id and
            // the file-level table id as the category, matching records added at level 3.
            dtos.add(JSON.parseObject("{caseId:'" + caseId + "',caseName:'" + name + "',archivesId:'" + id + "',archivesParentsId:'" + id + "',categoryId:'" + levelIds.get(3) + "'}"));
        }
        return post(URL + "cartoning", dtos);
    }

    @Test
    void A17_boxesAndBoxing() throws Exception {
        String day = new java.text.SimpleDateFormat("yyyyMMdd").format(new java.util.Date());
        // Generated codes embed today's date as yyyyMMdd; the barcode is H, that date and four
        // digits.
        assertTrue(get(URL + "getNewCaseCode").getString("data").startsWith("档案盒" + day));
        assertTrue(get(URL + "getNewBarcode").getString("data").matches("H" + day + "\\d{4}"));
        String name = "盒" + mark;
        String caseId = newCase(name);
        // A name counts as taken until the check excludes the box's own id.
        assertEquals(true, get(URL + "caseNameIsRepeat?caseName=" + name).get("data"));
        assertEquals(false, get(URL + "caseNameIsRepeat?caseName=" + name + "&caseId=" + caseId).get("data"));
        JSONObject listed = get(URL + "initCaseList?caseName=" + name).getJSONObject("data");
        // The barcode is assigned by the server, so it is read back from the box list.
        String barcode = listed.getJSONArray("content").getJSONObject(0).getString("barcode");
        assertEquals(true, get(URL + "barcodeIsRepeat?barcode=" + barcode).get("data"));
        // caseType 3 filtered by the new, unique name yields exactly this one box.
        assertEquals(1, get(URL + "initCartoningList?caseType=3&caseName=" + name).getJSONObject("data").getLongValue("totalElements"));

        String a1 = addRecord(3, "BOX-" + mark + "-1", "装盒文件一");
        String a2 = addRecord(3, "BOX-" + mark + "-2", "装盒文件二");
        // data counts the archives boxed, here 2.
        assertEquals(2, cartoning(caseId, name, a1, a2).getIntValue("data"));
        JSONObject inCase = get(URL + "findInCase?caseId=" + caseId).getJSONObject("data");
        assertEquals(2, inCase.getIntValue("depositNum"));
        assertEquals(2, inCase.getJSONArray("archives_o").size());
        assertEquals(2, get(URL + "findAllInCase?caseId=" + caseId).getJSONObject("data").getJSONArray("archives_o").size());
        // 装了档案的盒不删
        JSONObject del = post(URL + "del", Collections.singletonList(caseId)).getJSONObject("data");
        // The occupied box comes back under noDel.
        assertEquals(1, del.getJSONArray("noDel").size());

        // 同时选中的空盒不影响拆盒
        assertEquals(1, post(URL + "unpacking", Arrays.asList(newCase("空" + mark), caseId)).getIntValue("data"));
        // Unpacking counted only the occupied box, so data was 1. The log then holds two entries
        // for this name, which are exported together by their ids joined with a comma.
        JSONArray logs = get(URL + "initCaseLog?caseName=" + name).getJSONObject("data").getJSONArray("content");
        assertEquals(2, logs.size());
        // Fetched without a token, and only a non-empty body is checked.
        ResponseEntity<byte[]> xls = rest.getForEntity(URL + "exportCaseLogList?logIds=" + logs.getJSONObject(0).get("id") + "," + logs.getJSONObject(1).get("id"), byte[].class);
        assertTrue(xls.getBody().length > 0);
        // Once emptied, the same box is deleted and listed under doDel.
        assertEquals(1, post(URL + "del", Collections.singletonList(caseId)).getJSONObject("data").getJSONArray("doDel").size());
    }

    @Test
    void A18_rfidTags() throws Exception {
        // Tag ids contain mark, so each run binds fresh tags.
        String tid = "E200" + mark;
        String caseA = newCase("标签盒A" + mark);
        String caseB = newCase("标签盒B" + mark);
        JSONObject bind = JSON.parseObject("{labelType:2,coverLabel:false}");
        bind.put("tid", tid);
        bind.put("id", caseA);
        // labelType 2 targets a box, and data 1 means one binding was made.
        assertEquals(1, post(URL + "bingdingLabel", bind).getIntValue("data"));
        // 已绑定的标签不覆盖时给出提示
        bind.put("id", caseB);
        assertEquals("该档案已绑定标签", post(URL + "bingdingLabel", bind).getString("data"));
        bind.put("coverLabel", true);
        // With coverLabel true the tag moves to box B, whose name the tag list then shows as its
        // title.
        assertEquals(1, post(URL + "bingdingLabel", bind).getIntValue("data"));
        JSONObject tag = get(URL + "initTagList?tid=" + tid).getJSONObject("data").getJSONArray("content").getJSONObject(0);
        assertEquals("标签盒B" + mark, tag.getString("title"));
        // 绑定到档案
        String archivesId = addRecord(3, "TAG-" + mark, "标签文件");
        JSONObject bindArchive = JSON.parseObject("{labelType:1,coverLabel:false}");
        // The record gets its own tag, tid plus F, with labelType 1.
        bindArchive.put("tid", tid + "F");
        bindArchive.put("id", archivesId);
        assertEquals(1, post(URL + "bingdingLabel", bindArchive).getIntValue("data"));

        JSONObject eas = JSON.parseObject("{eas:0}");
        eas.put("tid", tid);
        // Sets eas to 0 for the box tag, and the tag list then reports 0.
        assertEquals(1, post(URL + "updateEasByTid", Collections.singletonList(eas)).getIntValue("data"));
        assertEquals(0, get(URL + "initTagList?tid=" + tid).getJSONObject("data").getJSONArray("content").getJSONObject(0).getIntValue("eas"));
        JSONObject unbind = JSON.parseObject("{labelType:2}");
        unbind.put("tid", tid);
        JSONObject unbindArchive = JSON.parseObject("{labelType:1}");
        unbindArchive.put("tid", tid + "F");
        // One unbind entry per tag with its labelType, and data counts both. The log count that
        // follows matches the exact tid, so entries for the record tag (tid plus F) are left out,
        // and size 50 keeps the entries on one page.
        assertEquals(2, post(URL + "unbindTag", Arrays.asList(unbind, unbindArchive)).getIntValue("data"));
        // 绑定 A、解绑 A 换绑 B、绑定 B、解绑 B
        assertEquals(4, get(URL + "initTagLogList?tid=" + tid + "&size=50").getJSONObject("data").getJSONArray("content").stream()
                .filter(l -> tid.equals(((JSONObject) l).getString("tid"))).count());
        // No auth header is sent, and only a non-empty body is checked.
        ResponseEntity<byte[]> xls = rest.exchange(URL + "exportTagLogList?tid=" + tid, HttpMethod.GET, null, byte[].class);
        assertTrue(xls.getBody().length > 0);
    }
}
