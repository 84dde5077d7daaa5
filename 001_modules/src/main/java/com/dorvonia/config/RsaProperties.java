/*
 * Copies the injected rsa.private_key into a static field, so static code such as the login
 * decryption can read it.
 */
package com.dorvonia.config;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * RSA 私钥，取自配置 rsa.private_key
 */
@Component
public class RsaProperties {

    public static String privateKey;

    @Value("${rsa.private_key}")
    public void setPrivateKey(String privateKey) {
        RsaProperties.privateKey = privateKey;
    }
}
