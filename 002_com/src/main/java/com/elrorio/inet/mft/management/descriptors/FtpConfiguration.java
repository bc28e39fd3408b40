/*
 * Holds the settings of an FTP listener: welcome text, redirection address, passive port range,
 * TLS and client-auth switches, two timeouts, two blocking flags, cipher suites and socket buffer
 * sizes. An instance can be built field by field, copied from another instance, or filled from a
 * Map keyed by the public string constants. Every constructor except the no-argument one stores
 * its values through the setters, so the setter checks apply whichever way the object is built.
 * The key constants and the assertion message are computed once, at class initialisation, by
 * decodeChars followed by decodeText.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.util.net.PortRange;
import com.elrorio.util.Assert;

import java.util.Map;

public final class FtpConfiguration implements Configuration {

	/**
	 * Map keys read by the Map constructor; as blank finals they get their values only in the
	 * static block below.
	 */
	public static final String WELCOME_MSG;
	public static final String REDIRECTION_IP;
	public static final String PORT_RANGE;
	public static final String SHUTDOWN_SSL ;
	public static final String NEED_CLIENT_AUTH;
	public static final String NEED_CLIENT_AUTH_DATA;
	public static final String CONNECTION_TIMEOUT;
	public static final String DATA_CONNECTION_TIMEOUT;
	public static final String BLOCK_PASV_ATTACK;
	public static final String BLOCK_BOUNCE_ATTACK;


	/**
	 * Stays null until a setter runs; the getters turn null into an empty string, so callers never
	 * see null here.
	 */
	private String welcomeMessage;
	private String redirectionIp;
	/**
	 * May stay null: neither the setter nor the getter substitutes a default.
	 */
	private PortRange portRange;
	private boolean shutdownSsl;
	private boolean shutdownDataSsl;
	private boolean commandNeedClientAuth;
	private boolean dataNeedClientAuth;
	/**
	 * Both timeouts default to 0 and their setters accept only values of 0 or more.
	 */
	private long commandConnectionTimeout;
	private long dataConnectionTimeout;
	private boolean blockPasvAttack;
	private boolean blockBounceAttack;
	/**
	 * These three have no checks; the two Integer fields use null to mean that no size was given.
	 */
	private String [] cipherSuites;
	private Integer receiveBufferSize;
	private Integer sendBufferSize;

	/**
	 * Each argument goes through its setter, so welcomeMessage and redirectionIp are passed to
	 * Assert.notNull and both timeouts are checked against 0.
	 */
	public FtpConfiguration(String welcomeMessage,
							String redirectionIp,
							PortRange portRange,
							boolean shutdownSsl,
							boolean shutdownDataSsl,
							boolean commandNeedClientAuth,
							boolean dataNeedClientAuth,
							long commandConnectionTimeout,
							long dataConnectionTimeout,
							boolean blockPasvAttack,
							boolean blockBounceAttack,
							String [] cipherSuites,
							Integer receiveBufferSize,
							Integer sendBufferSize) {

		setWelcomeMessage(welcomeMessage);
		setRedirectionIp(redirectionIp);
		setPortRange(portRange);
		setShutdownSsl(shutdownSsl);
		setShutdownDataSsl(shutdownDataSsl);
		setCommandNeedClientAuth(commandNeedClientAuth);
		setDataNeedClientAuth(dataNeedClientAuth);
		setCommandConnectionTimeout(commandConnectionTimeout);
		setDataConnectionTimeout(dataConnectionTimeout);
		setBlockPasvAttack(blockPasvAttack);
		setBlockBounceAttack(blockBounceAttack);
		setCipherSuites(cipherSuites);
		setReceiveBufferSize(receiveBufferSize);
		setSendBufferSize(sendBufferSize);
	}

	/**
	 * Copies through the getters, so a null welcome message or redirection address in the source
	 * arrives as "". The PortRange and the cipherSuites array are passed on as references, so the
	 * copy and the source share them.
	 */
	public FtpConfiguration(FtpConfiguration configuration) {
		this(configuration.getWelcomeMessage(), configuration.getRedirectionIp(), configuration.getPortRange(),
				configuration.getShutdownSsl(), configuration.getShutdownDataSsl(),
				configuration.getCommandNeedClientAuth(), configuration.getDataNeedClientAuth(),
				configuration.getCommandConnectionTimeout(), configuration.getDataConnectionTimeout(),
				configuration.getBlockPasvAttack(), configuration.getBlockBounceAttack(),
				configuration.getCipherSuites(), configuration.getReceiveBufferSize(),
				configuration.getSendBufferSize());
	}

	/**
	 * Reads only ten keys; shutdownDataSsl, cipherSuites and both buffer sizes keep their field
	 * defaults here. A key that is absent or mapped to null leaves its field untouched.
	 */
	public FtpConfiguration(Map properties) {
		// A null map leaves the object just as the no-argument constructor does.
		if (properties == null) return;
		// Values are cast to their expected types, so a value of another type throws
		// ClassCastException.
		String ftpWelcomeMessage = (String)properties.get(WELCOME_MSG);
		if (ftpWelcomeMessage != null) {
			setWelcomeMessage(ftpWelcomeMessage);
		}
		String redirectionIpStr = (String)properties.get(REDIRECTION_IP);
		if (redirectionIpStr != null) {
			setRedirectionIp(redirectionIpStr);
		}
		PortRange ftpPortRange = (PortRange)properties.get(PORT_RANGE);
		if (ftpPortRange != null) {
			setPortRange(ftpPortRange);
		}
		// The null check must come before the setter call, because auto-unboxing a null Boolean
		// would throw NullPointerException.
		Boolean shutdownSslBoolean = (Boolean)properties.get(SHUTDOWN_SSL);
		if (shutdownSslBoolean != null) {
			setShutdownSsl(shutdownSslBoolean);
		}
		Boolean commandNeedClientAuthBoolean = (Boolean)properties.get(NEED_CLIENT_AUTH);
		if (commandNeedClientAuthBoolean != null){
			setCommandNeedClientAuth(commandNeedClientAuthBoolean);
		}
		Boolean dataNeedClientAuthBoolean = (Boolean)properties.get(NEED_CLIENT_AUTH_DATA);
		if (dataNeedClientAuthBoolean != null) {
			setDataNeedClientAuth(dataNeedClientAuthBoolean);
		}
		// Timeouts must be stored as Long: an Integer under this key fails the cast.
		Long commandConnectionTimeoutInt = (Long)properties.get(CONNECTION_TIMEOUT);
		if (commandConnectionTimeoutInt != null) {
			setCommandConnectionTimeout(commandConnectionTimeoutInt);
		}

		Long dataConnectionTimeoutInt = (Long)properties.get(DATA_CONNECTION_TIMEOUT);
		if (dataConnectionTimeoutInt != null) {
			setDataConnectionTimeout(dataConnectionTimeoutInt);
		}

		Boolean blockPasvAttackInt = (Boolean)properties.get(BLOCK_PASV_ATTACK);
		if (blockPasvAttackInt != null) {
			setBlockPasvAttack(blockPasvAttackInt);
		}
		Boolean blockBounceAttackInt = (Boolean)properties.get(BLOCK_BOUNCE_ATTACK);
		if (blockBounceAttackInt != null) {
			setBlockBounceAttack(blockBounceAttackInt);
		}
	}

	/**
	 * Leaves every field at its Java default: null references, false flags and 0 timeouts.
	 */
	public FtpConfiguration() {
    }
	
	public String getWelcomeMessage() {
		return welcomeMessage != null ? welcomeMessage : "";
	}

	public void setWelcomeMessage(String welcomeMessage) {
		Assert.notNull(welcomeMessage);
		this.welcomeMessage = welcomeMessage;
	}

	public String getRedirectionIp() {
		return redirectionIp != null ? redirectionIp : "";
	}

	public void setRedirectionIp(String redirectionIp) {
		Assert.notNull(redirectionIp);
		this.redirectionIp = redirectionIp;
	}

	public PortRange getPortRange() {
		return portRange;
	}

	public void setPortRange(PortRange portRange) {
		this.portRange = portRange;
	}

	public boolean getShutdownSsl() {
		return shutdownSsl;
	}

	public void setShutdownSsl(boolean shutdownSsl) {
		this.shutdownSsl = shutdownSsl;
	}

	public boolean getShutdownDataSsl() {
		return shutdownDataSsl;
	}

	public void setShutdownDataSsl(boolean shutdownDataSsl) {
		this.shutdownDataSsl = shutdownDataSsl;
	}

	public boolean getCommandNeedClientAuth() {
		return commandNeedClientAuth;
	}

	public void setCommandNeedClientAuth(boolean commandNeedClientAuth) {
		this.commandNeedClientAuth = commandNeedClientAuth;
	}

	public boolean getDataNeedClientAuth() {
		return dataNeedClientAuth;
	}

	public void setDataNeedClientAuth(boolean dataNeedClientAuth) {
		this.dataNeedClientAuth = dataNeedClientAuth;
	}

	public long getCommandConnectionTimeout() {
		return commandConnectionTimeout;
	}

	public void setCommandConnectionTimeout(long commandConnectionTimeout) {
		// Zero passes; a negative value is handed to Assert.greaterOrEqual together with
		// assertMessage.
		Assert.greaterOrEqual(commandConnectionTimeout, 0L, assertMessage);
		this.commandConnectionTimeout = commandConnectionTimeout;
	}

	public long getDataConnectionTimeout() {
		return dataConnectionTimeout;
	}

	public void setDataConnectionTimeout(long dataConnectionTimeout) {
		Assert.greaterOrEqual(dataConnectionTimeout, 0L, assertMessage);
		this.dataConnectionTimeout = dataConnectionTimeout;
	}

	public boolean getBlockPasvAttack() {
		return blockPasvAttack;
	}

	public void setBlockPasvAttack(boolean blockPasvAttack) {
		this.blockPasvAttack = blockPasvAttack;
	}

	public boolean getBlockBounceAttack() {
		return blockBounceAttack;
	}

	public void setBlockBounceAttack(boolean blockBounceAttack) {
		this.blockBounceAttack = blockBounceAttack;
	}

	public String [] getCipherSuites() {
		return cipherSuites;
	}

	public void setCipherSuites(String [] cipherSuites) {
		this.cipherSuites = cipherSuites;
	}

	public Integer getReceiveBufferSize() {
		return receiveBufferSize;
	}

	public void setReceiveBufferSize(Integer receiveBufferSize) {
		this.receiveBufferSize = receiveBufferSize;
	}

	public Integer getSendBufferSize() {
		return sendBufferSize;
	}

	public void setSendBufferSize(Integer sendBufferSize) {
		this.sendBufferSize = sendBufferSize;
	}



	/**
	 * Static initialisers run in textual order, so this field is set before the static block below
	 * and before any timeout setter can use it.
	 */
	private static final String assertMessage = decodeText(decodeChars(""));

	static {
    	// Each key is built by running the stored text through decodeChars and then decodeText.
    	WELCOME_MSG = decodeText(decodeChars(""));
    	SHUTDOWN_SSL = decodeText(decodeChars(""));
    	CONNECTION_TIMEOUT = decodeText(decodeChars(""));
    	REDIRECTION_IP = decodeText(decodeChars(""));
    	DATA_CONNECTION_TIMEOUT = decodeText(decodeChars(""));
    	BLOCK_PASV_ATTACK = decodeText(decodeChars(""));
    	NEED_CLIENT_AUTH_DATA = decodeText(decodeChars(""));
    	BLOCK_BOUNCE_ATTACK = decodeText(decodeChars(""));
    	NEED_CLIENT_AUTH = decodeText(decodeChars(""));
    	PORT_RANGE = decodeText(decodeChars(""));
    }

	// Decoding of the encoded string constants: first pass for single-char strings
	private static char[] decodeChars(java.lang.String encodedText) {
		// toCharArray returns a new array, and decodeText later changes that array in place. The
		// extra XOR applies only to input of exactly one character; any other length comes back
		// unchanged.
		char[] chars = encodedText.toCharArray();
		if (chars.length == 1) {
			char c = chars[0];
		    chars[0] = (char) (c^52);
		    }
		return chars;
    }

    // Second pass: XOR with a repeating five-value key
    private static String decodeText(char[] encodedText) {
    	char[] chars = encodedText;
    	// key is recomputed after i++ in the update step, so it always equals i % 5; for example,
    	// i = 7 selects the key of case 2.
    	for (int i = 0, key = 0, length = chars.length; i < length; i++, key = i % 5) {
			int keyChar;
	    	switch (key) {
	    	case 0 :
				keyChar = 32;
				break;
			case 1 :
				keyChar = 109;
				break;
			case 2 :
				keyChar = 102;
				break;
			case 3 :
				keyChar = 30;
				break;
			default :
				// Reached only when key is 4, because i % 5 ranges from 0 to 4.
				keyChar = 52;
			}
			char c = chars [i];
			chars[i] = (char) (c ^ keyChar);
			}
		// Returns the interned String, so equal results share one instance.
		return new String(chars).intern();
    }

}
