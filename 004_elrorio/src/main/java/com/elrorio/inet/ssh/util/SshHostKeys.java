package com.elrorio.inet.ssh.util;

import com.elrorio.util.ArgChecks;

import java.io.Serializable;
import java.net.InetAddress;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * An in-memory collection of SSH host key fingerprints, grouped by host address.
 * Permits the user to {@link #addKey add} or {@link #removeKey remove} keys.
 */
public class SshHostKeys implements Serializable {
	private Map<InetAddress, Set<String>> keysByAddress;
	private static final String DESCRIPTION_PREFIX = decode("");

    /**
     * Create a new instance from the specified <code>keysByAddress</code> map,
     * which maps an {@link InetAddress} to a <code>Set</code> of fingerprints.
     */
    public SshHostKeys(Map<InetAddress, Set<String>> keysByAddress) {
		ArgChecks.checkNotNull(keysByAddress);
		this.keysByAddress = keysByAddress;
	}

    /**
     * Create a new empty instance.
     */
	public SshHostKeys() {
		this(new HashMap());
	}

    /**
     * Copy constructor.
     */
	public SshHostKeys(SshHostKeys source) {
		this(new HashMap(source.keysByAddress));
	}

    /**
     * Add the specified key fingerprint to the collection of fingerprints
     * corresponding to the specified <code>host</code>'s IP address.
     */
	public void addKey(InetAddress host, String key) {
		Set keys = (Set) keysByAddress.get(host);
		if (keys == null) {
			keys = new HashSet();
			keysByAddress.put(host, keys);
		}
		keys.add(key);
	}

    /**
     * Remove the specified key fingerprint from the collection of fingerprints
     * corresponding to the specified <code>host</code>'s IP address.
     */
	public void removeKey(InetAddress host, String key) {
		Set keys = (Set) keysByAddress.get(host);
		if (keys == null) {
			return;
		}
		keys.remove(key);
		if (keys.isEmpty()) {
			keysByAddress.remove(host);
		}
	}

	/**
	 * Remove all known host keys from this collection.
	 */
	public void clear() {
		keysByAddress.clear();
	}

    /**
     * @return Hosts currently known.
     */
	public Iterator getHosts() {
		return keysByAddress.keySet().iterator();
	}

    /**
     * @return an iterator over the fingerprints corresponding to <code>host</code>.
     */
	public Iterator<String> getKeys(InetAddress host) {
		Set keys = (Set) keysByAddress.get(host);
		if (keys == null) {
			keys = Collections.emptySet();
		}
		return keys.iterator();
	}

    /**
     * @return true if the specified key fingerprint is
     * known and associated with <code>host</code>.
     */
	public boolean isKnownKey(InetAddress host, String key) {
		Set keys = (Set) keysByAddress.get(host);
		if (keys == null) {
			return false; 
		}
		return keys.contains(key);
	}

    /**
	 * @return a verbose representation of this <code>
	 * SshHostKeys</code> instance.
     */
	@Override
	public String toString() {
		return DESCRIPTION_PREFIX + keysByAddress + '}';
	}

	/**
	 * Reverses the XOR masking applied to the embedded string constants.
	 */
	private static String decode(String masked) {
		char[] chars = masked.toCharArray();
		for (int index = 0; index < chars.length; index++) {
			int mask;
			switch (index % 5) {
				case 0:
					mask = 85;
					break;
				case 1:
					mask = 120;
					break;
				case 2:
					mask = 65;
					break;
				case 3:
					mask = 71;
					break;
				default:
					mask = 86;
					break;
			}
			chars[index] = (char) (chars[index] ^ mask);
		}
		return new String(chars).intern();
	}
}
