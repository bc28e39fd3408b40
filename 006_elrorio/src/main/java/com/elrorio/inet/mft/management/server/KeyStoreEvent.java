/*
 * Carries a key store's certificate, public key and key pair maps, plus its settings, to
 * registered handlers as an event. The constructor passes each argument through Assert.notNull
 * and, when the shared Event.counting flag is on, raises the class-wide instance count. dispatch
 * then walks the handlers, and accept casts each one to StatusEventHandler and hands it this
 * event.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.ConfigurationValues;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.keystore.CertificateMap;
import com.elrorio.util.keystore.KeyPairMap;
import com.elrorio.util.keystore.PublicKeyMap;

public class KeyStoreEvent extends Event {

	/**
	 * Number of instances created while Event.counting was on; shared by all instances and not
	 * reset anywhere in this class.
	 */
	static int count;

	private final CertificateMap certificateMap;
	private final PublicKeyMap publicKeyMap;
	private final KeyPairMap keyPairMap;
	private final ConfigurationValues keyStoreSettings;

	public KeyStoreEvent(EventContext context, CertificateMap certificateMap,
			PublicKeyMap publicKeyMap, KeyPairMap keyPairMap,
			ConfigurationValues keyStoreSettings) {
		super(context);
		int count = KeyStoreEvent.count;
		Assert.notNull(certificateMap);
		this.certificateMap = certificateMap;
		Assert.notNull(publicKeyMap);
		this.publicKeyMap = publicKeyMap;
		Assert.notNull(keyPairMap);
		this.keyPairMap = keyPairMap;
		Assert.notNull(keyStoreSettings);
		this.keyStoreSettings = keyStoreSettings;
		// Bump the shared counter when counting is switched on
		if (Event.counting) {
			count++;
			KeyStoreEvent.count = count;
		}
	}

	public CertificateMap getCertificateMap() {
		return certificateMap;
	}

	public PublicKeyMap getPublicKeyMap() {
		return publicKeyMap;
	}

	public KeyPairMap getKeyPairMap() {
		return keyPairMap;
	}

	public ConfigurationValues getKeyStoreSettings() {
		return keyStoreSettings;
	}

	public void dispatch() {
		iterateHandlers();
	}

	protected void accept(EventHandler handler) {
		// Every handler reached through dispatch must be a StatusEventHandler, or this cast throws
		// ClassCastException.
		StatusEventHandler statusHandler = (StatusEventHandler) handler;
		statusHandler.handleStatusEvent(this);
	}

}
