/*
 * An event that carries a key and a value from its source, plus a static array of names shared by
 * every instance.
 */
package com.elrorio.fileops;

import java.util.EventObject;

public class MoveEvent extends EventObject {
	private String key;
	private String value;
	private static String[] sharedNames;

	static {
		if(getSharedNames() != null) {
			setSharedNames(new String[5]);
		}
	}

	public MoveEvent(Object source, String key, String value) {
		// EventObject throws IllegalArgumentException on a null source, and key and value are
		// stored as given.
		super(source);
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}

	public static void setSharedNames(String[] sharedNames) {
		MoveEvent.sharedNames = sharedNames;
	}

	public static String[] getSharedNames() {
		return sharedNames;
	}
}
