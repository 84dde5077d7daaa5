package com.dorvonia.utils;

import cn.hutool.crypto.asymmetric.KeyType;
import cn.hutool.crypto.asymmetric.RSA;

/**
 * RSA 解密：前端用公钥加密（PKCS#1 v1.5 填充，即 JSEncrypt 的 RSA），后端用私钥解密
 */
public class RsaUtils {

    /**
     * @param privateKey base64 编码的 PKCS#8 私钥
     * @param cipherText base64 编码的密文
     * @return 明文（UTF-8）
     */
    public static String decryptByPrivateKey(String privateKey, String cipherText) throws Exception {
        RSA rsa = new RSA(privateKey, null);
        return rsa.decryptStr(cipherText, KeyType.PrivateKey);
    }
}
