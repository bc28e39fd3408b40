/*
 * Supplies a display label through a single getter.
 */
package com.elrorio.inet.mft.management.client.gui;

public interface NameProvider {

	/** Returns label */
	public String getLabel();
}
