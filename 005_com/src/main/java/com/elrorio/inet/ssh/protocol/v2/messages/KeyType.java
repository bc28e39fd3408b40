/*
 * Key families, each paired with the java.security interface its keys implement, used to classify
 * a key object.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

import java.security.Key;
import java.security.interfaces.DSAKey;
import java.security.interfaces.RSAKey;

public enum KeyType {
    RSA("", RSAKey.class),
    DSA("", DSAKey.class);

    public final String name;
    public final Class keyClass;

    KeyType(String name, Class keyClass) {
        this.name = name;
        this.keyClass = keyClass;
    }

    /**
     * Checks the constants in declaration order and returns the first whose interface the key
     * implements. A null or unmatched key throws IllegalArgumentException.
     */
    public static KeyType typeFor(Key key) {
        for (KeyType type : values()) {
            if (type.keyClass.isInstance(key)) {
                return type;
            }
        }
        throw new IllegalArgumentException(String.valueOf(key));
    }
}
