/*
 * Holds the settings for one FTP connection: name, host, port, connection type, credentials,
 * passive mode, timeout, key alias, log directory and time-to-live. The full constructor routes
 * every value through its setter, so each validated field is checked at construction. The static
 * initializer builds the three connection-type constants and gathers them into ALL_TYPES, which
 * setConnectionType checks against. Equality and hashing rest on name, username and password only.
 */
package com.elrorio.inet.mft.resources;

import com.elrorio.util.Assert;

import java.util.Arrays;
import java.util.List;

public class FtpResourceDescriptor
	implements RemoteResourceDescriptor {
	
    public static final String REGULAR;
    public static final String EXPLICIT_SSL;
    public static final String IMPLICIT_SSL;
    
    public static final String[] ALL_TYPES;  
    
    /**
     * Built when each instance is created, after the static initializer has filled ALL_TYPES, so
     * contains in setConnectionType sees all three types.
     */
    private final List ALL_TYPES_LIST = Arrays.asList(ALL_TYPES);
   
    private String name;
    private String host;
	private int port;
	private String connectionType;
    private String username;
    private String password;
    private boolean passive;
    private boolean usingCredentials;
    private long timeout;
    private String key;
    private String logDirectory;
    private Long timeToLive;
    private static final String[] strings;


	/**
	 * Each setter checks only its own argument: name and host go to a string check, port to an
	 * inclusive range check over 1 to 65535, type to ALL_TYPES membership and timeout to a lower
	 * bound of 0.
	 */
	public FtpResourceDescriptor(String name, String host, int port, String connectionType, String username,
	                             String password, boolean passive, boolean usingCredentials, long timeout, String key, String logDirectory, Long timeToLive) {
		setName(name);
		setHost(host);
		setPort(port);
		setConnectionType(connectionType);
		setUsername(username);
		setPassword(password);
		setPassive(passive);
		setUsingCredentials(usingCredentials);
		setTimeout(timeout);
		setKey(key);
		setLogDirectory(logDirectory);
		setTimeToLive(timeToLive);
	}

	public FtpResourceDescriptor(FtpResourceDescriptor other) {
		// Reads the source through its getters, so a null connection type in the source becomes
		// REGULAR in the copy.
		this(other.getName(), other.getHost(), other.getPort(), other.getConnectionType(), other.getUsername(), other
		.getPassword(), other.getPassive(), other.getUsingCredentials(), other.getTimeout(), other.getKey(), other
		.getLogDirectory(), other.getTimeToLive());
	}

	/**
	 * Skips every setter check and leaves connectionType null until it is set.
	 */
	public FtpResourceDescriptor() {
	}

	@Override
	public String getName() {
		return name;
	}

	public void setName(String name) {
		Assert.isValidString(name);
		this.name = name;
	}

	@Override
	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		Assert.isValidString(host);
		this.host = host;
	}

	@Override
	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		Assert.inRangeInclusive(port, 1L, 65535L, strings[0]);
		this.port = port;
	}

	public String getConnectionType() {
		// A null type, as left by the no-argument constructor, reads as REGULAR here.
		return connectionType != null ? connectionType : REGULAR;
	}
	
	public void setConnectionType(String connectionType) {
		// Any value not in ALL_TYPES, null included, makes contains return false and fails the
		// check with the second message.
		Assert.isTrue(ALL_TYPES_LIST.contains(connectionType), strings[1]);
		this.connectionType = connectionType;
	}

	@Override
	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public boolean getUsingCredentials() {
		return usingCredentials;
	}

	public void setUsingCredentials(boolean usingCredentials) {
		this.usingCredentials = usingCredentials;
	}

	@Override
	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
	
	public long getTimeout() {
		return timeout;
	}

	public void setTimeout(long timeout) {
		Assert.greaterOrEqual(timeout, 0L, strings[2]);
		this.timeout = timeout;
	}

	public boolean getPassive() {
		return passive;
	}

	public void setPassive(boolean passive) {
		this.passive = passive;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	/**
	 * Tests the stored field rather than getConnectionType, so a descriptor whose type was never
	 * set returns false here.
	 */
	public boolean isRegular() {
		return REGULAR.equals(connectionType);
	}

	public boolean isExplicitSSL() {        
	       return EXPLICIT_SSL.equals(connectionType);
	}
	
	public boolean isImplicitSSL() {        
	       return IMPLICIT_SSL.equals(connectionType);
	}

	public String getLogDirectory() {
		return logDirectory;
	}

	public void setLogDirectory(String logDirectory) {
		this.logDirectory = logDirectory;
	}

    @Override
    public Long getTimeToLive() {
        return timeToLive;
    }

    public void setTimeToLive(Long ttl) {
        this.timeToLive = ttl; 
    }
	@Override
	public RemoteResourceDescriptor copy() {
		// Goes through the copy constructor and its setters, so the copy passes the same checks as
		// a newly built descriptor.
		return new FtpResourceDescriptor(this);
	}

	@Override
	public String toString() {
		return name;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if ((o == null) || (getClass() != o.getClass())) {
			return false;
		}

		FtpResourceDescriptor that = (FtpResourceDescriptor) o;

		// Only name, username and password decide equality, so two descriptors that differ only in
		// host or port compare equal.
		if (!name.equals(that.name)) {
			return false;
		}
		if (!(username.equals(that.username))) {
			return false;
		}

		return password != null ? password.equals(that.password) : that.password == null;
	}

	@Override
	public int hashCode() {
		// Combines the same three fields as equals with the multiply-by-31 scheme; a null password
		// contributes 0.
		int result = name.hashCode();
		result = 31 * result + username.hashCode();
		result = 31 * result + (password == null ? 0 : password.hashCode());
		return result;
	}

	static {
		// Assigns the type constants before ALL_TYPES, whose array reads them; the three messages
		// become strings for the port, type and timeout checks.
		String[] messages = new String[3];
		EXPLICIT_SSL = decode(prepare(""));
		IMPLICIT_SSL = decode(prepare(""));
		REGULAR = decode(prepare(""));
		messages[0] = decode(prepare(""));
		messages[1] = decode(prepare(""));
		messages[2] = decode(prepare(""));
		strings = messages;
		ALL_TYPES = new String[]{REGULAR, EXPLICIT_SSL, IMPLICIT_SSL};
	}

	// Prepares an obfuscated string constant for decoding.
	private static char[] prepare(String s) {
		char[] chars = s.toCharArray();
		// A one-character input gets an extra XOR before decode; empty or longer inputs pass
		// through unchanged.
		if (chars.length == 1) {
			chars[0] ^= 0x15;
		}
		return chars;
	}

	// Decodes an obfuscated string constant.
	private static String decode(char[] chars) {
		// Each character is XORed with a mask chosen by its position modulo 5, and the result is
		// interned so equal constants share one instance.
		for (int i = 0; i < chars.length; i++) {
			int mask;
			switch (i % 5) {
				case 0:
					mask = 4;
					break;
				case 1:
					mask = 120;
					break;
				case 2:
					mask = 57;
					break;
				case 3:
					mask = 40;
					break;
				default:
					mask = 21;
					break;
			}
			chars[i] = (char) (chars[i] ^ mask);
		}
		return new String(chars).intern();
	}
}
