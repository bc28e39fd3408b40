/*
 * Stores one object graph as XML through a DataSource. A write serializes the object with
 * XMLSerializer, and a read rebuilds it with XMLDeserializer. In both cases the stream is closed
 * in finally. A static block registers a ByteArrayShell delegate with XMLSerializer when the class
 * is first loaded, before any instance can write.
 */
package com.elrorio.util.serialization;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.serialization.xml.ByteArrayShell;
import com.elrorio.util.serialization.xml.XMLDeserializer;
import com.elrorio.util.serialization.xml.XMLSerializer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class XmlFile implements DataFile {

    public XmlFile(DataSource source) {
        Assert.notNull(source);
        this.source = source;
    }

    public boolean isAvailable() {
        return source.isAvailable();
    }

    /**
     * The serializer is closed after serializing, and the finally block still closes the
     * underlying stream if serializing throws.
     */
    public void write(Object object) throws IOException {
        OutputStream outputStream = source.getOutputStream();
        try {
            new XMLSerializer(outputStream).serialize(object).close();
        } finally {
            IOTools.close(outputStream);
        }
    }

    /**
     * The stream is closed after deserialize returns or throws.
     */
    public Object read() throws IOException {
        InputStream inputStream = source.getInputStream();
        try {
            return new XMLDeserializer(inputStream).deserialize();
        } finally {
            IOTools.close(inputStream);
        }
    }

    public String toString() {
        return new StringBuffer().append(string).append(source).append("").toString();
    }

    static {
        // Runs once when the class is initialized, so the delegate is registered before the first
        // call to write.
        XMLSerializer.registerDelegate(new ByteArrayShell.Delegate());
    }

    private final DataSource source;

    private static char[] toScrambledChars(String str) {
        char[] ca = str.toCharArray();
        if(ca.length == 1) {
            ca[0] ^= 0x5a;
        }
        return ca;
    }

    private static String decodeString(char[] ca) {
        for(int i = 0; ca.length > i; i++) {
            ca[i] ^= (i % 5) == 0 ? 0x43 : (i % 5) == 1 ? 1 : (i % 5) == 2 ? 0x75 : (i % 5) == 3 ? 0x5c : 0x5a;
        }
        return new String(ca).intern();
    }

    private static final String string = decodeString(toScrambledChars(""));

}
