/*
 * Procedure that takes a property key and overwrites that entry of the held Properties with its
 * value encrypted by the TextCipher, the counterpart of PropertyDecryptor; the Properties object
 * is changed in place.
 */
package com.elrorio.util.io;

import com.elrorio.util.crypto.TextCipher;
import com.elrorio.util.function.Procedure;

import java.util.Properties;

public class PropertyEncryptor2 extends Procedure<Object> {

    private final TextCipher crypto;
    private final Properties properties;

    public PropertyEncryptor2(TextCipher crypto, Properties properties) {
        this.crypto = crypto;
        this.properties = properties;
    }

    @Override
    public void execute(Object o) {
        // The key comes from toString, so a non-String key is looked up by its text form.
        String key = o.toString();
        properties.setProperty(key, crypto.encrypt(properties.getProperty(key)));
    }
}
