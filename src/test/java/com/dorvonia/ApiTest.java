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
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;

/**
 * 测试基类：像客户端一样调用 HTTP 接口，经真实登录接口取得令牌
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
public abstract class ApiTest {

    /** 与 rsa.private_key 配对的公钥（X.509，base64） */
    protected static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCeSp+ioWbR3YTjmkNPen1suHpRabuqbEvxKwZR4l6GQwTKcpL0jJRkX5lxRGAJi+/CeuY6sJHtdU/MWE2uiyBZErqrkabh/7dZMfVcDaSFgqspFdPSeaotH+iI48KCW4nyX5fO4TTHvZKdyRQ7Zsfo9KNMSOZ5nIWJry0dIWWh5wIDAQAB";

    private static String token;

    @Autowired
    protected TestRestTemplate rest;

    /** 用公钥加密（RSA/PKCS#1 v1.5，base64），同前端 */
    protected static String encrypt(String text) throws Exception {
        PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(PUBLIC_KEY)));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    /** POST /auth/login，返回整个应答 */
    protected JSONObject login(String username, String password) throws Exception {
        Map<String, String> body = new HashMap<>();
        body.put("username", username);
        body.put("password", encrypt(password));
        return JSON.parseObject(rest.postForObject("/auth/login", body, String.class));
    }

    /** 以 admin 登录，返回令牌（整个测试运行只登录一次） */
    protected String login() throws Exception {
        if (token == null) {
            token = login("admin", "admin123").getJSONObject("data").getString("token");
        }
        return token;
    }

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

    /** 带令牌 POST（JSON 请求体），返回解析后的 JSON */
    protected JSONObject post(String url, Object body) throws Exception {
        return JSON.parseObject(exchange(HttpMethod.POST, url, body, login()).getBody());
    }

    /** 分页列表每页 1 条：总数为 total，本页 1 条 */
    protected void assertFirstOf(long total, String url) throws Exception {
        JSONObject page = get(url + "&page=0&size=1").getJSONObject("data");
        assertEquals(total, page.getLongValue("totalElements"), url);
        assertEquals(1, page.getJSONArray("content").size(), url);
    }
}
