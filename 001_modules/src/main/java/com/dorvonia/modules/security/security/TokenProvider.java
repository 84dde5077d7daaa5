/*
 * Issues and verifies HS512-signed JWTs whose subject is the username. The HMAC key and the
 * lifetime are fixed at construction. createToken stamps the issue and expiry times, and
 * getUsername verifies signature and expiry before returning the subject.
 */
package com.dorvonia.modules.security.security;

import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.SignatureAlgorithm;
import io.jsonwebtoken.io.Decoders;
import io.jsonwebtoken.security.Keys;

import java.security.Key;
import java.util.Date;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * 登录令牌（JWT）：登录时签发，请求时校验；密钥与有效期见配置 jwt.*
 */
@Component
public class TokenProvider {

    private final Key key;

    private final long tokenValidityInMillis;

    public TokenProvider(@Value("${jwt.base64-secret}") String base64Secret,
                         @Value("${jwt.token-validity-in-seconds}") long tokenValidityInSeconds) {
        this.key = Keys.hmacShaKeyFor(Decoders.BASE64.decode(base64Secret));
        // Seconds are converted once; for example, 14400 seconds becomes 14,400,000 ms, a
        // four-hour lifetime.
        this.tokenValidityInMillis = tokenValidityInSeconds * 1000;
    }

    /**
     * 签发令牌
     */
    public String createToken(String username) {
        Date now = new Date();
        return Jwts.builder()
                .setSubject(username)
                .setIssuedAt(now)
                .setExpiration(new Date(now.getTime() + tokenValidityInMillis))
                .signWith(key, SignatureAlgorithm.HS512)
                .compact();
    }

    /**
     * 校验令牌并取出用户名；令牌无效或过期时抛出 JwtException
     */
    public String getUsername(String token) {
        // Each call builds a fresh parser. An expired, tampered or malformed token throws a
        // JwtException subclass, and a null or empty token throws IllegalArgumentException;
        // TokenFilter catches both.
        return Jwts.parserBuilder().setSigningKey(key).build().parseClaimsJws(token).getBody().getSubject();
    }
}
