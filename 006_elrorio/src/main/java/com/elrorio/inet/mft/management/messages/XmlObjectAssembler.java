package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.BytesCodec2;
import com.elrorio.util.serialization.SerializationException;
import com.elrorio.util.serialization.xml.XMLDeserializer;
import com.elrorio.util.serialization.xml.XMLSerializer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Writes an object of a management message as an XML document (java.beans), framed by its length,
 * so that several objects and other fields can follow each other in one message.
 */
public final class XmlObjectAssembler {

    public static boolean toggled;

    private XmlObjectAssembler() {
    }

    /**
     * Serializes into memory first, so nothing reaches out when serialization fails. The framed
     * bytes are then written in one call.
     */
    public static void store(Object object, OutputStream out) throws IOException {
        ByteArrayOutputStream xml = new ByteArrayOutputStream();
        XMLSerializer serializer = new XMLSerializer(xml);
        try {
            serializer.serialize(object);
        } catch (SerializationException e) {
            // Rethrown as IOException with the cause kept, so callers only deal with IOException.
            throw new IOException(e.getMessage(), e);
        } finally {
            // The serializer is closed on success and on failure alike.
            serializer.close();
        }
        BytesCodec2.write(xml.toByteArray(), out);
    }

    public static Object restore(InputStream in) throws IOException {
        // Reads one length-framed document as store wrote it, leaving the stream at the field that
        // follows.
        XMLDeserializer deserializer = new XMLDeserializer(new ByteArrayInputStream(BytesCodec2.read(in)));
        try {
            return deserializer.deserialize();
        } catch (SerializationException e) {
            throw new IOException(e.getMessage(), e);
        } finally {
            deserializer.close();
        }
    }
}
