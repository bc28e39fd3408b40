/*
 * Groups three editors as tabs: key pairs, certificates with public keys, and keyring settings
 * held as ConfigurationValues. Each getter reads the current contents back from its tab, so
 * callers get the state shown in the tabs rather than the maps passed in. The certificate tab
 * backs both the certificate and public-key getters.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.ConfigurationValues;
import com.elrorio.inet.mft.management.client.gui.keys.PgpKeyringPanel;
import com.elrorio.inet.mft.management.client.gui.keystore.KeyPairPanel;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.keystore.CertificateMap;
import com.elrorio.util.keystore.KeyPairMap;
import com.elrorio.util.keystore.PublicKeyMap;

public class KeyStorePanel2 extends BaseTabPanel {

	private final KeyPairPanel keyPairTab;
	private final KeyStorePanel certificateTab;
	private final PgpKeyringPanel keyStoreTab;

	public KeyStorePanel2(EventContext context, CertificateMap certificates, PublicKeyMap publicKeys, KeyPairMap keyPairs,
	 ConfigurationValues keyStore, String[] serviceNames) {
		super(context);
		// The panels use this.context, which the BaseTabPanel constructor sets, so they are built
		// only after super(context).
		keyPairTab = new KeyPairPanel(this.context, keyPairs);
		certificateTab = new KeyStorePanel(this.context, certificates, publicKeys, serviceNames);
		keyStoreTab = new PgpKeyringPanel(this.context, keyStore);
		addTabs();
	}

	public CertificateMap getCertificateMap() {
		return certificateTab.toCertificateMap();
	}
	
	public PublicKeyMap getPublicKeyMap() {
		return certificateTab.toPublicKeyMap();
	}

	public KeyPairMap getKeyPairMap() {
		return keyPairTab.getKeyPairs();
	}

	public ConfigurationValues getKeyStore() {
		return keyStoreTab.getEntries();
	}

	private void addTabs() {
		// Tabs are added in the fixed order key pairs, certificates, keyring, each titled by its
		// panel's toString.
		tabs.addTab(keyPairTab.toString(), keyPairTab);
		tabs.addTab(certificateTab.toString(), certificateTab);
		tabs.addTab(keyStoreTab.toString(), keyStoreTab);
	}

}
