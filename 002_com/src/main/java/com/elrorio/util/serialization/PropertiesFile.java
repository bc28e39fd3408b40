/*
 * Stores java.util.Properties through a DataSource and can encrypt chosen property values. On
 * write, preprocess encrypts the values of the listed names in a clone, and the clone is stored.
 * On read, the loaded Properties go through postprocess, which decrypts the same names in place.
 * With a null crypter both steps pass the data through unchanged, whatever names are listed. For
 * example, with names {"password"}, the map {user=a, password=b} is stored with password set to
 * crypter.encrypt("b") and user left as a, and reading turns it back into b.
 */
package com.elrorio.util.serialization;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.crypto.StringCrypter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

public class PropertiesFile implements DataFile {

    protected final DataSource source;
    protected final List encryptedKeys;
    protected final StringCrypter crypter;

    /**
     * The names array becomes a fixed-size list backed by that array, and lookups search it one by
     * one. The crypter may be null, which turns encryption off.
     */
    public PropertiesFile(DataSource source, String[] encryptedKeys, StringCrypter crypter) {
        Assert.notNull(source);
        this.source = source;
        this.encryptedKeys = Arrays.asList(encryptedKeys);
        this.crypter = crypter;
    }

    public PropertiesFile(DataSource source) {
        this(source, new String[0], null);
    }

    public boolean isAvailable() {
        return source.isAvailable();
    }

    /**
     * The argument is cast to Properties, so any other type fails with ClassCastException before
     * the source is opened. The output stream is closed in finally even when store throws.
     */
    public void write(Object object) throws IOException {
        Properties properties = preprocess((Properties)object);
        OutputStream outputStream = source.getOutputStream();
        try {
            properties.store(outputStream, "");
        } finally {
            IOTools.close(outputStream);
        }
    }

    /**
     * Loading and decrypting both happen before the finally block closes the input stream, so a
     * decrypt failure still releases the stream.
     */
    public Object read() throws IOException {
        final Properties properties = new Properties();
        InputStream inputStream = source.getInputStream();
        try {
            properties.load(inputStream);
            return postprocess(properties);
        } finally {
            IOTools.close(inputStream);
        }
    }

    public String toString() {
        return new StringBuffer()
            .append(strings[0]).append(source)
            .append(strings[1]).append(encryptedKeys)
            .append("").toString();
    }

    /**
     * Values are encrypted in a clone so the caller's Properties object is not changed by a write.
     * Any exception from the crypter becomes an IOException that keeps only its message.
     */
    protected Properties preprocess(Properties roots) throws IOException {
        boolean guard = FileSource.guardFlag;
        if(crypter == null) {
            return roots;
        } else {
            try {
                Properties properties = (Properties)roots.clone();
                for(Enumeration enumeration = properties.propertyNames(); enumeration.hasMoreElements();) {
                    String key = (String)enumeration.nextElement();
                    if(encryptedKeys.contains(key)) {
                        // setProperty only replaces the value of a name that is already present.
                        properties.setProperty(key, crypter.encrypt(properties.getProperty(key)));
                    }
                    // the guard flag does not end the loop: every name is handled
                    if(guard) {
                        continue;
                    }
                }
                return properties;
            } catch(Exception e) {
                throw new IOException(e.getMessage());
            }
        }
    }

    /**
     * Unlike preprocess, values are decrypted in the freshly loaded object itself. No copy is
     * needed because read created that object.
     */
    protected Properties postprocess(Properties properties) throws IOException {
        boolean guard = FileSource.guardFlag;
        if(crypter == null) {
            return properties;
        } else {
            try {
                for(Enumeration enumeration = properties.propertyNames(); enumeration.hasMoreElements();) {
                    String key = (String)enumeration.nextElement();
                    if(encryptedKeys.contains(key)) {
                        properties.setProperty(key, crypter.decrypt(properties.getProperty(key)));
                    }
                    // the guard flag does not end the loop: every name is handled
                    if(guard) {
                        continue;
                    }
                }
                return properties;
            } catch(Exception e) {
                throw new IOException(e.getMessage());
            }
        }
    }

    private static char[] toScrambledChars(String str) {
        char[] ca = str.toCharArray();
        if(ca.length == 1) {
            ca[0] ^= 0x68;
        }
        return ca;
    }

    private static String decodeString(char[] ca) {
        for(int i = 0; ca.length > i; i++) {
            ca[i] ^= (i % 5) == 0 ? 0x40 : (i % 5) == 1 ? 0x60 : (i % 5) == 2 ? 0x39 : (i % 5) == 3 ? 0x48 : 0x68;
        }
        return new String(ca).intern();
    }

    private static final String[] strings = {
        decodeString(toScrambledChars("")),
        decodeString(toScrambledChars(""))
    };

}
