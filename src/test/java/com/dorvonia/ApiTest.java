/*
 * Base for the HTTP-level tests, which boot the whole application on a random port and call its
 * endpoints through TestRestTemplate. Token-carrying helpers first call login(), which logs in
 * once with an RSA-encrypted password and caches the token in a static field. get, post and
 * exchange send JSON, while bytes and multipart build their own requests. assertFieldTemplates and
 * assertFirstOf bundle assertions that subclasses reuse. The sftp.known-hosts property names the
 * same temp-directory file that RemoteServers writes.
 */
package com.dorvonia;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.core.io.Resource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.util.LinkedMultiValueMap;

/**
 * 测试基类：像客户端一样调用 HTTP 接口，经真实登录接口取得令牌
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = "sftp.known-hosts=${java.io.tmpdir}/archives-known_hosts")
public abstract class ApiTest {

    /** 与 rsa.private_key 配对的公钥（X.509，base64） */
    protected static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCeSp+ioWbR3YTjmkNPen1suHpRabuqbEvxKwZR4l6GQwTKcpL0jJRkX5lxRGAJi+/CeuY6sJHtdU/MWE2uiyBZErqrkabh/7dZMfVcDaSFgqspFdPSeaotH+iI48KCW4nyX5fO4TTHvZKdyRQ7Zsfo9KNMSOZ5nIWJry0dIWWh5wIDAQAB";

    /**
     * Static, so every subclass running in the same JVM reuses the first token instead of logging
     * in again.
     */
    private static String token;

    @Autowired
    protected TestRestTemplate rest;

    /** 用公钥加密（RSA/PKCS#1 v1.5，base64），同前端 */
    protected static String encrypt(String text) throws Exception {
        // Decodes the base64 X.509 key, then encrypts the UTF-8 bytes with PKCS#1 v1.5 padding,
        // which is random, so the same text gives a different ciphertext on each call.
        PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(PUBLIC_KEY)));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    /** POST /auth/login，返回整个应答 */
    protected JSONObject login(String username, String password) throws Exception {
        Map<String, String> body = new HashMap<>();
        body.put("username", username);
        // Only the password is encrypted; the username is sent as plain text in the JSON body.
        body.put("password", encrypt(password));
        return JSON.parseObject(rest.postForObject("/auth/login", body, String.class));
    }

    /** 以 admin 登录，返回令牌（整个测试运行只登录一次） */
    protected String login() throws Exception {
        if (token == null) {
            // Expects data.token in the answer; after a failed login getJSONObject returns null
            // and the chain throws a NullPointerException.
            token = login("admin", "admin123").getJSONObject("data").getString("token");
        }
        return token;
    }

    /**
     * Sends the body as JSON with an optional bearer header, where a null bearer makes the request
     * anonymous. The answer comes back as raw text, including error answers, because
     * TestRestTemplate does not throw on error statuses.
     */
    protected ResponseEntity<String> exchange(HttpMethod method, String url, Object body, String bearer) {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        if (bearer != null) {
            headers.setBearerAuth(bearer);
        }
        return rest.exchange(url, method, new HttpEntity<>(body, headers), String.class);
    }

    /** 带令牌 GET，返回解析后的 JSON */
    protected JSONObject get(String url) throws Exception {
        return JSON.parseObject(exchange(HttpMethod.GET, url, null, login()).getBody());
    }

    /** 带令牌 GET，返回原样的应答体（导出的文件） */
    protected byte[] bytes(String url) throws Exception {
        // Sets no content type because the GET has no body, and reads the answer as raw bytes.
        HttpHeaders headers = new HttpHeaders();
        headers.setBearerAuth(login());
        return rest.exchange(url, HttpMethod.GET, new HttpEntity<>(headers), byte[].class).getBody();
    }

    /** 带令牌 POST（JSON 请求体），返回解析后的 JSON */
    protected JSONObject post(String url, Object body) throws Exception {
        return JSON.parseObject(exchange(HttpMethod.POST, url, body, login()).getBody());
    }

    /** 上传用的文件 */
    protected static ByteArrayResource file(String name, byte[] content) {
        // ByteArrayResource has no file name of its own; overriding getFilename gives the
        // multipart part one, so the server sees a file upload.
        return new ByteArrayResource(content) {
            @Override
            public String getFilename() {
                return name;
            }
        };
    }

    /** 带令牌的 multipart POST（文件部分原样，其余为字符串），返回解析后的 JSON */
    protected JSONObject multipart(String url, Map<String, ?> parts, String bearer) {
        LinkedMultiValueMap<String, Object> form = new LinkedMultiValueMap<>();
        // Anything that is not a Resource is sent as text through String.valueOf, so numbers
        // become digits and null becomes the text null.
        parts.forEach((name, value) -> form.add(name, value instanceof Resource ? value : String.valueOf(value)));
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.MULTIPART_FORM_DATA);
        headers.setBearerAuth(bearer);
        return JSON.parseObject(rest.postForObject(url, new HttpEntity<>(form, headers), String.class));
    }

    /** 字段模板（api 如 /api/categoryField）：新增后按 isType 列出，重名被拒，改中文名，导出 xlsx */
    protected void assertFieldTemplates(String api, int isType, String name, int isDataType, int length, String dataTypeDetails) throws Exception {
        // Map.of is immutable, so it is copied into a HashMap first; the put calls further down
        // write into the map this JSONObject wraps.
        JSONObject field = new JSONObject(new HashMap<>(Map.of("fieldName", name, "fieldCnName", "模板" + name, "isDataType", isDataType,
                "isColumnLength", length, "isType", isType, "isSystem", false, "isSequence", 99)));
        // Lists the templates of the same isType; the new one is found there by fieldName.
        String list = api + "/findGroupType?isType=" + isType;
        assertEquals(200, post(api + "/editField", field).getIntValue("code"));
        JSONObject saved = template(list, name);
        assertEquals(dataTypeDetails, saved.getString("isDataTypeDetails"));
        // Posting the identical body again, still without an id, must be refused by name.
        assertEquals("字段名称重复", post(api + "/editField", field).getString("msg"));
        // With the saved id in the body, the same endpoint updates the template instead of
        // creating one.
        field.put("id", saved.getString("id"));
        field.put("fieldCnName", "改" + name);
        assertEquals(200, post(api + "/editField", field).getIntValue("code"));
        assertEquals("改" + name, template(list, name).getString("fieldCnName"));
        // An xlsx file is a zip archive, whose bytes begin with PK; this download is fetched
        // without a token.
        assertEquals("PK", new String(rest.getForObject(api + "/download?isType=" + isType, byte[].class), 0, 2));
    }

    private JSONObject template(String list, String name) throws Exception {
        // Takes the first entry whose fieldName matches; when none matches, Optional.get throws
        // and the test fails.
        return get(list).getJSONArray("data").toJavaList(JSONObject.class).stream().filter(f -> name.equals(f.getString("fieldName"))).findFirst().get();
    }

    /** 分页列表每页 1 条：总数为 total，本页 1 条 */
    protected void assertFirstOf(long total, String url) throws Exception {
        // The url must already hold a query string, because the paging is appended with &; page 0
        // with size 1 still reports the full count in totalElements.
        JSONObject page = get(url + "&page=0&size=1").getJSONObject("data");
        assertEquals(total, page.getLongValue("totalElements"), url);
        assertEquals(1, page.getJSONArray("content").size(), url);
    }
}
