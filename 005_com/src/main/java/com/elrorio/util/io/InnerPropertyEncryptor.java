/*
 * Procedure that, given a property key, replaces that entry in the held Properties with its value
 * decrypted by the owner PropertiesResource's transform.
 */
package com.elrorio.util.io;

import com.elrorio.util.function.Procedure;

import java.util.Properties;

class InnerPropertyEncryptor extends Procedure<Object> {

    private final Properties properties;
    final PropertiesResource owner;

    private InnerPropertyEncryptor(PropertiesResource owner, Properties properties) {
        this.owner = owner;
        this.properties = properties;
    }

    @Override
    public void execute(Object o) {
        String key = o.toString();
        properties.setProperty(key, this.owner.transform.decrypt(properties.getProperty(key)));
    }

    // synthetic access stub
    InnerPropertyEncryptor(PropertiesResource x0, Properties x1, Owner x2) {
        this(x0, x1);
    }
}
