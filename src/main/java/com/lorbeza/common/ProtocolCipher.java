package com.lorbeza.common;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The small symmetric cipher the app and its server share: endpoint names, logo names, the login
 * hash and the decoded replies travel as AES text written in hex.
 */
public class ProtocolCipher {

    private static final byte[] KEY = "lorbeza-protocol".getBytes(StandardCharsets.UTF_8);

    public String encrypt(String plain) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"));
        byte[] out = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : out) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    public byte[] decrypt(String hex) throws Exception {
        String text = hex.trim();
        byte[] data = new byte[text.length() / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
        }
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"));
        return cipher.doFinal(data);
    }
}
