/*
 * Reads objects one after another from an XMLDecoder over the given stream and reports decoding
 * failures as SerializationException.
 */
package com.elrorio.util.serialization.xml;

import com.elrorio.util.serialization.Deserializer;
import com.elrorio.util.serialization.SerializationException;

import java.beans.XMLDecoder;
import java.io.InputStream;

public class XMLDeserializer implements Deserializer {

	private final XMLDecoder decoder;

	public XMLDeserializer(InputStream in) {
		decoder = new XMLDecoder(in);
	}

	/**
	 * Each call returns the next object in the document. A RuntimeException from the decoder,
	 * including the one it raises when no objects remain, is wrapped in SerializationException.
	 */
	public Object deserialize() throws SerializationException {
		try {
			return decoder.readObject();
		} catch (RuntimeException e) {
			throw new SerializationException(e);
		}
	}

	public void close() {
		decoder.close();
	}
}
