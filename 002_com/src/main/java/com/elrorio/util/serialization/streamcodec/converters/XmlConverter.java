/*
 * Implements Converter by turning an object into XML bytes with XMLSerializer and turning bytes
 * back into an object with XMLDeserializer. SerializationException is wrapped in
 * Converter.ConvertionException. Both methods also work on shared static state: encode reads
 * flowCounter and may flip Event.flowFlag, while decode reads Event.flowFlag and may increment
 * flowCounter.
 */
package com.elrorio.util.serialization.streamcodec.converters;

import com.elrorio.util.event.Event;
import com.elrorio.util.serialization.SerializationException;
import com.elrorio.util.serialization.streamcodec.Converter;
import com.elrorio.util.serialization.xml.XMLDeserializer;
import com.elrorio.util.serialization.xml.XMLSerializer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

public class XmlConverter implements Converter {
    public static int flowCounter;

    public Object encode(Object obj) throws Converter.ConvertionException {
        // flowCounter is read once on entry, and the later check uses this value.
        int counter = flowCounter;
        byte[] bytes;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // The serializer is closed before baos is read, so the bytes are taken only after it
            // has finished.
            new XMLSerializer(baos).serialize(obj).close();
            bytes = baos.toByteArray();
        } catch (SerializationException e) {
            throw new Converter.ConvertionException(e);
        }
        if (counter != 0) {
            // This runs only if serialization succeeded and the counter was nonzero on entry; a
            // thrown exception skips the flip.
            Event.flowFlag = !Event.flowFlag;
        }
        return bytes;
    }

    public Object decode(Object obj) throws Converter.ConvertionException {
        int counter = flowCounter;
        Object result;
        try {
            // A non-byte[] argument throws ClassCastException, which is not a
            // SerializationException and so escapes unwrapped.
            result = new XMLDeserializer(new ByteArrayInputStream((byte[]) obj)).deserialize();
        } catch (SerializationException e) {
            throw new Converter.ConvertionException(e);
        }
        if (Event.flowFlag) {
            // For example, with flowCounter 3 and flowFlag true on entry, flowCounter becomes 4.
            counter++;
            flowCounter = counter;
        }
        return result;
    }
}
