/*
 * Dialog for editing key material. It passes the certificate, public key and key pair maps, the
 * settings and the descriptor names to a KeyStorePanel2 that serves as its content, and its
 * getters read the results back from that panel. The title is the StringResource built from the
 * static title string, which is computed once when the class loads.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.ConfigurationValues;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.windows.StandardDialog;
import com.elrorio.util.keystore.CertificateMap;
import com.elrorio.util.keystore.KeyPairMap;
import com.elrorio.util.keystore.PublicKeyMap;
import com.elrorio.util.resources.StringResource;

public final class KeyStoreDialog extends StandardDialog
{

	public KeyStoreDialog(EventContext context, CertificateMap certificateMap, PublicKeyMap publicKeyMap, KeyPairMap keyPairMap, ConfigurationValues settings, String descriptors[])
	{
		// The owner is null. The panel is built here as the content, so the casts to
		// KeyStorePanel2 in the getters hold.
		super(null, (new StringResource(context, title)).toString(), new KeyStorePanel2(context, certificateMap, publicKeyMap, keyPairMap, settings, descriptors), context);
		// packed is switched off and an explicit size of 700 by 500 pixels is set instead.
		packed = false;
		setSize(700, 500);
	}

	public CertificateMap getCertificateMap()
	{
		return ((KeyStorePanel2)content).getCertificateMap();
	}

	public PublicKeyMap getPublicKeyMap()
	{
		return ((KeyStorePanel2)content).getPublicKeyMap();
	}

	public KeyPairMap getKeyPairMap()
	{
		return ((KeyStorePanel2)content).getKeyPairMap();
	}

	public ConfigurationValues getSettings()
	{
		// The settings come from the panel's getKeyStore method.
		return ((KeyStorePanel2)content).getKeyStore();
	}

	private static final String title;

	static {
		title = UnPackStrings(stringToChars(""));
	}
    
    private static char[] stringToChars(String strChars)
    {
		char[] chars = strChars.toCharArray();
		// A one-character input is XORed with 0x1b; empty or longer input passes through
		// unchanged.
		if(chars.length == 1)
			chars[0] = (char)(chars[0] ^ 0x1b);
		return chars;
    }

    // XORs the characters with a repeating five-value key
    private static String UnPackStrings(char data[])
    {
		int length = data.length;
		char chars[] = data;
		for(int j = 0; length > j; j++)
		{
			char buf[] = chars;
			int index = j;
			char c = buf[index];
			int key;
		    // j modulo five selects the key, so j = 6 takes case 1 (71). buf and chars are the
		    // same array, so the change is made in place.
		    switch(j % 5) {
	            case 0: 
	                key = 62;
	            break;

	            case 1: 
	                key = 71;
	            break;

	            case 2: 
	                key = 104;
	            break;

	            case 3: 
	                key = 73;
	            break;

	            default:
	                key = 27;
	            break;
	        }
			buf[index] = (char)(c ^ key);
		}

		return (new String(chars)).intern();
    }
}
