/*
 * Creates XML serializers and deserializers over streams the caller supplies, with a new instance
 * for each call.
 */
package com.elrorio.util.serialization.xml;

import com.elrorio.util.serialization.Deserializer;
import com.elrorio.util.serialization.Serializer;
import com.elrorio.util.serialization.SerializerFactory;

import java.io.InputStream;
import java.io.OutputStream;

public class XMLSerializerFactory implements SerializerFactory {

  public Serializer getSerializer(OutputStream out) {
    return new XMLSerializer(out);
  }

  public Deserializer getDeserializer(InputStream in) {
    return new XMLDeserializer(in);
  }
}
