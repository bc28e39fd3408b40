package com.elrorio.inet.mft.management.server;

/**
 * The failover peer's manager binding is the one this server's failover connection already uses.
 */
public class ConfigurationConflictException extends Exception {

	/**
	 * Only a message is kept; no cause is chained.
	 */
	public ConfigurationConflictException(String message) {
		super(message);
	}
}
