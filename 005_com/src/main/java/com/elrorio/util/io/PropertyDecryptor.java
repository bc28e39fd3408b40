/*
 * Procedure that takes a property key and overwrites that entry of the held Properties with its
 * value decrypted by the TextCipher, changing the Properties object in place.
 */
package com.elrorio.util.io;

import com.elrorio.util.crypto.TextCipher;
import com.elrorio.util.function.Procedure;

import java.util.Properties;

public class PropertyDecryptor extends Procedure<Object> {

    private final TextCipher crypto;
    private final Properties properties;

    public PropertyDecryptor(TextCipher crypto, Properties properties) {
        this.crypto = crypto;
        this.properties = properties;
    }

    @Override
    public void execute(Object o) {
        String key = o.toString();
        // A key with no entry passes null to decrypt.
        properties.setProperty(key, crypto.decrypt(properties.getProperty(key)));
    }
}
