/*
 * Pairs a class with the PersistenceDelegate that XMLSerializer installs on each of its encoders
 * for that class.
 */
package com.elrorio.util.serialization.xml;

import java.beans.PersistenceDelegate;

public interface DelegateEntry {
	public Class getSupportedClass();

	public PersistenceDelegate getDelegate();
}
