/*
 * A Spring REST controller whose handlers answer a rack client's GET queries and POST reports with
 * hutool JSON objects built from constant values. Most replies use an envelope of a numeric code
 * (always 0 here), a message and a data payload. The payloads refer to each other: store ids,
 * column numbers and the c230/c231 field names recur across the query endpoints. Each handler
 * builds fresh objects, so no state is shared and the endpoints can be called in any order.
 */
package com.dorvonia.modules.archives.controller;

import cn.hutool.json.JSONArray;
import cn.hutool.json.JSONObject;

import com.dorvonia.annotaion.rest.AnonymousGetMapping;
import com.dorvonia.annotaion.rest.AnonymousPostMapping;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import org.apache.commons.codec.binary.Base64;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * Every handler path below is appended to this prefix, so the store list is served at
 * /arch/fittings/mjj/gdl/getAllStoreData.
 */
@RestController
@Api(tags = "宁波天骄密集架对接接口")
@RequestMapping("/arch/fittings/mjj/gdl")
public class NBTJDenseRackController {



    /**
     * storeId and quNo are bound from request parameters of the same names and are null when
     * absent. The reply has no code/message envelope, only a query timestamp and a rows object of
     * four counts.
     */
    @ApiOperation("获取库房存量情况查询接口")
    @AnonymousGetMapping("/getCnByQuNo")
    public Object getCnByQuNo(String storeId,String quNo) {
        JSONObject jsonObject = new JSONObject();
        // Epoch milliseconds at the time of the call, the only value in this reply that changes
        // between requests.
        jsonObject.put("queryTime",System.currentTimeMillis());
        JSONObject json = new JSONObject();
        json.put("ckCn",20);
        json.put("rlCn",12);
        json.put("xhCn",1);
        json.put("zkCn",76);
        jsonObject.put("rows",json);
        return jsonObject;
    }

    /**
     * Replies with per-column statistics in data, where each column carries capacity and occupancy
     * counts plus a lattice array of cells.
     */
    @ApiOperation("获取移动列统计数据接口")
    @AnonymousGetMapping("/getBoxDataByStoreAndQu")
    public Object getBoxDataByStoreAndQu(String storeId,String quNo) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("code",0);
        jsonObject.put("message","");
        // data is keyed by the column number as a string ("1", "2") rather than being an array,
        // and each entry repeats that number in colNo.
        JSONObject data = new JSONObject();
        JSONObject json1 = new JSONObject();
        json1.put("colNo",1);
        json1.put("leCn",0);
        json1.put("divCn",0);
        json1.put("rlCn",0);
        json1.put("zycwzt",0);
        json1.put("totalCapacity",720);
        json1.put("existNum",11);
        json1.put("borrowNum",0);
        JSONArray jsonArray1 = new JSONArray();
        // pos joins colNo-zyNo-divNo-leNo with dashes, so this cell with colNo 1, zyNo 1, divNo 1,
        // leNo 1 reads "1-1-1-1", and the next one with zyNo 2 reads "1-2-1-1".
        JSONObject jsonArray1json1 = new JSONObject();
        jsonArray1json1.put("colNo",1);
        jsonArray1json1.put("pos","1-1-1-1");
        jsonArray1json1.put("total",5);
        jsonArray1json1.put("zyNo",1);
        jsonArray1json1.put("divNo",1);
        jsonArray1json1.put("leNo",1);
        jsonArray1.add(jsonArray1json1);
        JSONObject jsonArray1json2 = new JSONObject();
        jsonArray1json2.put("colNo",1);
        jsonArray1json2.put("pos","1-2-1-1");
        jsonArray1json2.put("total",27);
        jsonArray1json2.put("zyNo",2);
        jsonArray1json2.put("divNo",1);
        jsonArray1json2.put("leNo",1);
        jsonArray1.add(jsonArray1json2);
        json1.put("lattice",jsonArray1);
        data.put("1",json1);
        JSONObject json2 = new JSONObject();
        json2.put("colNo",2);
        json2.put("leCn",0);
        json2.put("divCn",0);
        json2.put("rlCn",0);
        json2.put("zycwzt",0);
        json2.put("totalCapacity",360);
        json2.put("existNum",15);
        json2.put("borrowNum",22);
        JSONArray jsonArray2 = new JSONArray();
        JSONObject jsonArray2json1 = new JSONObject();
        jsonArray2json1.put("colNo",2);
        jsonArray2json1.put("pos","2-1-1-1");
        jsonArray2json1.put("total",9);
        jsonArray2json1.put("zyNo",1);
        jsonArray2json1.put("divNo",1);
        jsonArray2json1.put("leNo",1);
        jsonArray2.add(jsonArray2json1);
        JSONObject jsonArray2json2 = new JSONObject();
        jsonArray2json2.put("colNo",2);
        // Same pattern with divNo 3: column 2, zyNo 1, divNo 3, leNo 1 gives "2-1-3-1".
        jsonArray2json2.put("pos","2-1-3-1");
        jsonArray2json2.put("total",27);
        jsonArray2json2.put("zyNo",1);
        jsonArray2json2.put("divNo",3);
        jsonArray2json2.put("leNo",1);
        jsonArray2.add(jsonArray2json2);
        json2.put("lattice",jsonArray2);
        data.put("2",json2);
        jsonObject.put("data",data);
        return jsonObject;
    }

    /**
     * Lists the stores in data as an array; the single store has storeId 1, the same id that every
     * box record from getArchBoxDataByPage carries.
     */
    @ApiOperation("获取库房接口")
    @AnonymousGetMapping("/getAllStoreData")
    public Object getAllStoreData() {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("code",0);
        jsonObject.put("message","查询成功");
        JSONArray jsonArray = new JSONArray();
        JSONObject json = new JSONObject();
        json.put("storeId",1);
        json.put("storeName","库房A");
        json.put("storeCode","A1");
        jsonArray.add(json);
        jsonObject.put("data",jsonArray);
        return jsonObject;
    }

    /**
     * Describes the extra box columns a client can display: each entry gives a display name, an id
     * and the key under which that value appears in box records.
     */
    @ApiOperation("获取著类项接口")
    @AnonymousGetMapping("/getArchBoxColumns")
    public Object getArchBoxColumns() {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("code",0);
        jsonObject.put("message","查询成功");
        JSONArray jsonArray = new JSONArray();
        JSONObject json = new JSONObject();
        json.put("colName","盒号");
        json.put("id","230");
        // fieldName is "c" followed by the id, so id 230 maps to key c230, which
        // getArchBoxDataByPage puts on each box.
        json.put("fieldName","c230");
        jsonArray.add(json);
        JSONObject json2 = new JSONObject();
        json2.put("colName","题名");
        json2.put("id","231");
        json2.put("fieldName","c231");
        jsonArray.add(json2);
        jsonObject.put("data",jsonArray);
        return jsonObject;
    }

    /**
     * Takes a JSON body and replies with one page of box records under data.data, with paging
     * figures beside it.
     */
    @ApiOperation("分页获取档案盒接口")
    @AnonymousPostMapping("/getArchBoxDataByPage")
    public Object getArchBoxDataByPage(@RequestBody JSONObject jsonObject1) {
        // Spring requires a request body here by default, so the check only matters if a JSON null
        // literal is posted.
        if(jsonObject1!=null){
            Integer pageNum = jsonObject1.getInt("pageNum");
            Integer pageSize = jsonObject1.getInt("pageSize");
            JSONArray items = jsonObject1.getJSONArray("items");
        }
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("code",0);
        jsonObject.put("message","查询成功");
        JSONObject jsonObject2 = new JSONObject();
        // The paging figures agree with each other: 500 records at 25 per page gives 500 / 25 = 20
        // pages.
        jsonObject2.put("pageNum",1);
        jsonObject2.put("pageSize",25);
        jsonObject2.put("totalNum",500);
        jsonObject2.put("totalPage",20);

        JSONArray jsonArray2 = new JSONArray();
        // Each record locates a box by storeId, quNo, colNo, zyNo, leNo, divNo and sxNo, and
        // carries the c230 and c231 values announced by getArchBoxColumns.
        JSONObject json2 = new JSONObject();
        json2.put("code","0000000000024");
        json2.put("storeId",1);
        json2.put("quNo",1);
        json2.put("colNo",1);
        json2.put("zyNo",2);
        json2.put("leNo",1);
        json2.put("divNo",1);
        json2.put("sxNo",1);
        json2.put("id","e08ae072c73a44859feebb436234ba4e");
        json2.put("position","测试1.1");
        json2.put("c230","测试1.2");
        json2.put("c231","测试题名1");
        json2.put("lendState",1);// 1未借出  2已借出
        json2.put("createTime","2024-07-30 13:40:00");
        jsonArray2.add(json2);

        JSONObject json3 = new JSONObject();
        json3.put("code","0000000000025");
        json3.put("storeId",1);
        json3.put("quNo",1);
        // This record and the next three share colNo 2, zyNo 1, leNo 1, divNo 1 and differ only in
        // sxNo (1 to 4), so sxNo orders boxes within one cell.
        json3.put("colNo",2);
        json3.put("zyNo",1);
        json3.put("leNo",1);
        json3.put("divNo",1);
        json3.put("sxNo",1);
        json3.put("id","e08ae072c73a44859fee123123");
        json3.put("position","测试2.1");
        json3.put("c230","测试2.2");
        json3.put("c231","测试题名2");
        json3.put("lendState",2);// 1未借出  2已借出
        json3.put("createTime","2024-07-30 13:40:01");
        jsonArray2.add(json3);

        JSONObject json4 = new JSONObject();
        json4.put("code","");
        json4.put("storeId",1);
        json4.put("quNo",1);
        json4.put("colNo",2);
        json4.put("zyNo",1);
        json4.put("leNo",1);
        json4.put("divNo",1);
        json4.put("sxNo",2);
        json4.put("id","e08ae072c73a44859fee123124");
        json4.put("position","测试2.2");
        json4.put("c230","测试2.22");
        json4.put("c231","测试题名3");
        json4.put("lendState",1);// 1未借出  2已借出
        json4.put("createTime","2024-08-09 13:40:01");
        jsonArray2.add(json4);

        JSONObject json5 = new JSONObject();
        json5.put("code","0000000000027");
        json5.put("storeId",1);
        json5.put("quNo",1);
        json5.put("colNo",2);
        json5.put("zyNo",1);
        json5.put("leNo",1);
        json5.put("divNo",1);
        json5.put("sxNo",3);
        json5.put("id","e08ae072c73a44859fee123125");
        json5.put("position","测试2.3");
        json5.put("c230","测试2.32");
        json5.put("c231","测试题名4");
        json5.put("lendState",2);// 1未借出  2已借出
        json5.put("createTime","2024-08-09 13:44:07");
        jsonArray2.add(json5);

        JSONObject json6 = new JSONObject();
        json6.put("code","0000000000028");
        json6.put("storeId",1);
        json6.put("quNo",1);
        json6.put("colNo",2);
        json6.put("zyNo",1);
        json6.put("leNo",1);
        json6.put("divNo",1);
        json6.put("sxNo",4);
        json6.put("id","e08ae072c73a44859fee123126");
        json6.put("position","测试2.4");
        json6.put("c230","测试2.42");
        json6.put("c231","测试题名5");
        json6.put("lendState",1);// 1未借出  2已借出
        json6.put("createTime","2024-08-09 13:45:26");
        jsonArray2.add(json6);

        JSONObject json7 = new JSONObject();
        json7.put("code","0000000000029");
        json7.put("storeId",1);
        json7.put("quNo",1);
        json7.put("colNo",2);
        // zyNo 2 places this record in a different cell from the previous one even though both
        // have sxNo 4.
        json7.put("zyNo",2);
        json7.put("leNo",1);
        json7.put("divNo",1);
        json7.put("sxNo",4);
        json7.put("id","e08ae072c73a44859fee123127");
        json7.put("position","测试2.5");
        json7.put("c230","测试2.52");
        json7.put("c231","测试题名6");
        json7.put("lendState",2);// 1未借出  2已借出
        json7.put("createTime","2024-08-09 13:50:12");
        jsonArray2.add(json7);


        jsonObject2.put("data",jsonArray2);
        jsonObject.put("data",jsonObject2);
        return jsonObject;
    }

    /**
     * Receives an operation log entry as a JSON body with the rack coordinates, log type,
     * operation type, source and content.
     */
    @ApiOperation("保存操作日志接口")
    @AnonymousPostMapping("/sendMjjOperationContent")
    public Object sendMjjOperationContent(@RequestBody JSONObject jsonObject1) {
        // hutool getStr returns null for a missing key and converts a numeric value to its string
        // form, so colNo sent as 2 becomes "2".
        String colNo = jsonObject1.getStr("colNo");
        String content = jsonObject1.getStr("content");
        String createTime = jsonObject1.getStr("createTime");
        String divNo = jsonObject1.getStr("divNo");
        String leNo = jsonObject1.getStr("leNo");
        String logType = jsonObject1.getStr("logType");
        String opType = jsonObject1.getStr("opType");
        String quNo = jsonObject1.getStr("quNo");
        String recodeType = jsonObject1.getStr("recodeType");
        String source = jsonObject1.getStr("source");
        String storeId = jsonObject1.getStr("storeId");
        String sxNo = jsonObject1.getStr("sxNo");
        String zyNo = jsonObject1.getStr("zyNo");

        // The reply is the same envelope the alarm and environment endpoints send: code 0, empty
        // message and data "1".
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("code",0);
        jsonObject.put("message","");
        jsonObject.put("data","1");
        return jsonObject;
    }

    /**
     * Receives an alarm report with the message, alarm time, creation time, quNo and storeId as
     * string fields of the body.
     */
    @ApiOperation("保存报警数据接口")
    @AnonymousPostMapping("/pushMjjAlarmData")
    public Object pushMjjAlarmData(@RequestBody JSONObject jsonObject) {
        String alarmMsg = jsonObject.getStr("alarmMsg");
        String alarmTime = jsonObject.getStr("alarmTime");
        String createTime = jsonObject.getStr("createTime");
        String quNo = jsonObject.getStr("quNo");
        String storeId = jsonObject.getStr("storeId");

        JSONObject json1 = new JSONObject();
        json1.put("code",0);
        json1.put("message","");
        json1.put("data","1");

        return json1;
    }

    /**
     * Receives environment readings for one store and quNo, with each reading taken as a string.
     */
    @ApiOperation("保存环境数据接口")
    @AnonymousPostMapping("/pushMjjEvnData")
    public Object pushMjjEvnData(@RequestBody JSONObject jsonObject) {
        String co2 = jsonObject.getStr("co2");
        String hum = jsonObject.getStr("hum");
        String pm10 = jsonObject.getStr("pm10");
        // The key is spelled pm2_5 with an underscore, so a client must send exactly that name for
        // this lookup to find the value.
        String pm2_5 = jsonObject.getStr("pm2_5");
        String quNo = jsonObject.getStr("quNo");
        String storeId = jsonObject.getStr("storeId");
        String temp = jsonObject.getStr("temp");
        String tvoc = jsonObject.getStr("tvoc");

        JSONObject json1 = new JSONObject();
        json1.put("code",0);
        json1.put("message","");
        json1.put("data","1");

        return json1;
    }


    /**
     * Builds a fresh 2048-bit RSA key pair on each call and returns the Base64 forms of the
     * encoded keys with their string lengths.
     */
    @ApiOperation("测试")
    @AnonymousGetMapping("/ceshi")
    public Object ceshi() {
        JSONObject jsonObject = new JSONObject();
        try {
            // 生成RSA密钥对
            KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance("RSA");
            // 2048 is the modulus size in bits; the Base64 length of the encoded key grows with
            // it.
            keyPairGenerator.initialize(2048);
            KeyPair keyPair = keyPairGenerator.generateKeyPair();
            PublicKey publicKey = keyPair.getPublic();
            PrivateKey privateKey = keyPair.getPrivate();

            // getEncoded yields the X.509 SubjectPublicKeyInfo form for the public key and the
            // PKCS#8 form for the private key, and these bytes are what get Base64 encoded.
            jsonObject.put("publicKey",Base64.encodeBase64String(publicKey.getEncoded()));
            jsonObject.put("publicKeyLength",Base64.encodeBase64String(publicKey.getEncoded()).length());
            jsonObject.put("privateKey",Base64.encodeBase64String(privateKey.getEncoded()));
            jsonObject.put("privateKeyLength",Base64.encodeBase64String(privateKey.getEncoded()).length());
            // 使用 X509EncodedKeySpec 将公钥编码信息转换为 PublicKey 对象
            byte[] publicKeyBytes = Base64.decodeBase64(Base64.encodeBase64String(publicKey.getEncoded()));
            // The Base64 text is decoded back to bytes and parsed as an X.509 spec, which rebuilds
            // a PublicKey from the same encoding that was returned.
            X509EncodedKeySpec x509EncodedKeySpec = new X509EncodedKeySpec(publicKeyBytes);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            PublicKey publicKey1 = keyFactory.generatePublic(x509EncodedKeySpec);
        }catch (Exception e){
        }
        // If any step throws, the catch ignores it and the reply holds only the entries put before
        // the failure, or none at all.
        return jsonObject;
    }

    /**
     * Replies with an empty JSON object.
     */
    @ApiOperation("测试2")
    @AnonymousGetMapping("/ceshi2")
    public Object ceshi2() {
        JSONObject jsonObject = new JSONObject();
        return jsonObject;
    }



}
