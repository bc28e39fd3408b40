/*
 * Writes objects as XML through XMLEncoder. A static registry, shared by all instances, maps
 * classes to DelegateEntry objects. Each new serializer copies those delegates onto its own
 * encoder when it is built, so a registration made later affects only serializers created after
 * it.
 */
package com.elrorio.util.serialization.xml;

import com.elrorio.util.serialization.SerializationException;
import com.elrorio.util.serialization.Serializer;

import java.beans.XMLEncoder;
import java.io.OutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class XMLSerializer implements Serializer {

	/**
	 * Keyed by supported class, so registering a second entry for the same class replaces the
	 * first.
	 */
	private static final Map delegates = Collections.synchronizedMap(new HashMap());

	static {
		// Runs once when the class loads, before any constructor can copy the registry.
		registerDelegate(new ByteArrayShell.Delegate());
	}

	public static void registerDelegate(DelegateEntry entry) {
		delegates.put(entry.getSupportedClass(), entry);
	}

	/**
	 * Although this is an instance method, it removes the entry from the shared static registry,
	 * which affects every serializer created afterwards.
	 */
	public void unregisterDelegate(Class cl) {
		delegates.remove(cl);
	}

	private final XMLEncoder encoder;

	public XMLSerializer(OutputStream out) {
		encoder = new XMLEncoder(out);
		setupDelegates();
	}

	/**
	 * Flushes after each object so the XML reaches the stream without waiting for close.
	 */
	public Serializer serialize(Object o) throws SerializationException {
		encoder.writeObject(o);
		encoder.flush();
		return this;
	}

	public void close() {
		encoder.close();
	}

	private void setupDelegates() {
		boolean b = ByteArrayShell.enabled;
		for (Iterator i = delegates.values().iterator(); i.hasNext();) {
			DelegateEntry delegate = (DelegateEntry) i.next();
			encoder.setPersistenceDelegate(delegate.getSupportedClass(),
					delegate.getDelegate());
			if (b) {
				return;
			}
		}
	}
}
