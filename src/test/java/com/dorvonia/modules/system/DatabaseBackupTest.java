/*
 * Runs a full backup, locates the resulting row in the backup list and restores from it. The
 * backup is tagged with a random remark, so the search on that remark finds exactly one row. The
 * row's file path must equal the path returned by the backup call, and its size must be non-zero.
 */
package com.dorvonia.modules.system;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dorvonia.ApiTest;
import com.dorvonia.utils.NanoIdUtils;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * S8 数据库备份与还原（mysqldump / mysql 须在 PATH 上，stubs/bin 在前）
 */
class DatabaseBackupTest extends ApiTest {

    @Test
    void S8_backupListsAndRestores() throws Exception {
        String remark = "S8-" + NanoIdUtils.randomNanoId();
        Map<String, Object> body = new HashMap<>();
        body.put("filename", "");
        body.put("remarks", remark);
        String path = post("/api/database/backupSQL", body).getString("data");
        assertTrue(path.startsWith("/databaseBackup/Data_bak_"), path);

        // The search on the unique remark must match only the backup made here.
        JSONArray rows = get("/api/database/databaseList?search=" + remark).getJSONObject("data").getJSONArray("content");
        assertEquals(1, rows.size());
        JSONObject row = rows.getJSONObject(0);
        assertEquals(path, row.getString("filepath"));
        assertTrue(row.getLongValue("filesize") > 0, "dump is empty");

        // Restore is addressed by the list row's id, not by the file path.
        assertEquals("还原数据库成功", get("/api/database/restoreDatabase?id=" + row.getString("id")).getString("data"));
    }
}
