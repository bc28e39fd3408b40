// Stand-in for the galbelor engine's string encrypter (the engine is not in the repository): DESede over a
// stand-in key (the engine's own key is not known), Base64 text.
package com.galbelor.engine.utils;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

public class StringEncrypter {

    private static final byte[] KEY = "galbelor engine stand-in key".getBytes(StandardCharsets.US_ASCII);
    private final Cipher encrypt;
    private final Cipher decrypt;

    public StringEncrypter(String scheme) throws Exception {
        javax.crypto.SecretKey key = SecretKeyFactory.getInstance(scheme).generateSecret(new DESedeKeySpec(KEY));
        encrypt = Cipher.getInstance(scheme);
        encrypt.init(Cipher.ENCRYPT_MODE, key);
        decrypt = Cipher.getInstance(scheme);
        decrypt.init(Cipher.DECRYPT_MODE, key);
    }

    public String encrypt(String text) throws Exception {
        return Base64.getEncoder().encodeToString(encrypt.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    public String decrypt(String text) throws Exception {
        return new String(decrypt.doFinal(Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
    }
}
