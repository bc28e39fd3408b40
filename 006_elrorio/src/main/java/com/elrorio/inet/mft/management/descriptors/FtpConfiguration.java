/*
 * Holds FTP server settings: welcome text, redirection address, port range, SSL shutdown and
 * client-authentication flags for the command and data channels, two timeouts, PASV and bounce
 * blocking flags, cipher suites and socket buffer sizes. It can be built from explicit values,
 * copied from another instance, or read from a Map keyed by the public string constants. Each
 * route sets fields through the setters, so the same checks apply everywhere. The key strings and
 * the timeout message are computed once at class load through xorChars and xorDecode.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.util.net.PortRange;
import com.elrorio.util.Assert;

import java.util.Map;

public final class FtpConfiguration implements Configuration {

	private String welcomeMessage;
	private String redirectionIp;
	private PortRange portRange;
	private boolean shutdownSsl;
	private boolean shutdownDataSsl;
    private boolean commandNeedClientAuth;
    private boolean dataNeedClientAuth;
    /**
     * Both timeouts are stored as given once they pass the setters' zero lower bound; zero gets no
     * fallback default.
     */
    private long commandConnectionTimeout;
	private long dataConnectionTimeout;
	private boolean blockPasvAttack;
	private boolean blockBounceAttack;
	private String[] cipherSuites;
	/**
	 * Boxed, so null can be stored and is returned unchanged when no size is given.
	 */
	private Integer receiveBufferSize;
	private Integer sendBufferSize;

    /**
     * These are the keys read by the Map constructor, each derived at class load.
     */
    public static final String WELCOME_MSG = xorDecode(xorChars(""));
    public static final String REDIRECTION_IP = xorDecode(xorChars(""));
    public static final String PORT_RANGE = xorDecode(xorChars(""));
	public static final String SHUTDOWN_SSL = xorDecode(xorChars(""));
    public static final String NEED_CLIENT_AUTH = xorDecode(xorChars(""));
    public static final String NEED_CLIENT_AUTH_DATA = xorDecode(xorChars(""));
	public static final String CONNECTION_TIMEOUT = xorDecode(xorChars(""));
	public static final String DATA_CONNECTION_TIMEOUT = xorDecode(xorChars(""));
	public static final String BLOCK_PASV_ATTACK = xorDecode(xorChars(""));
    public static final String BLOCK_BOUNCE_ATTACK = xorDecode(xorChars(""));

    private static final String timeoutMessage = xorDecode(xorChars(""));

    /**
     * Every argument goes through its setter, so a null welcome message or redirection IP, or a
     * negative timeout, meets the same Assert checks as a later setter call.
     */
    public FtpConfiguration(String welcomeMessage, String redirectionIp, PortRange portRange,
			                boolean shutdownSsl, boolean shutdownDataSsl,
							boolean commandNeedClientAuth, boolean dataNeedClientAuth,
                            long commandConnectionTimeout, long dataConnectionTimeout, boolean blockPasvAttacks,
                            boolean blockBounceAttacks, String[] cipherSuites,
							Integer receiveBufferSize, Integer sendBufferSize) {
		setWelcomeMessage(welcomeMessage);
        setRedirectionIp(redirectionIp);
        setPortRange(portRange);
		setShutdownSsl(shutdownSsl);
		setShutdownDataSsl(shutdownDataSsl);
        setCommandNeedClientAuth(commandNeedClientAuth);
        setDataNeedClientAuth(dataNeedClientAuth);
		setCommandConnectionTimeout(commandConnectionTimeout);
		setDataConnectionTimeout(dataConnectionTimeout);
		setBlockPasvAttack(blockPasvAttacks);
		setBlockBounceAttack(blockBounceAttacks);
		setCipherSuites(cipherSuites);
		setReceiveBufferSize(receiveBufferSize);
		setSendBufferSize(sendBufferSize);
    }


	/**
	 * Copies through the getters, so a source with a null welcome message or redirection IP gives
	 * the copy an empty string. The PortRange and the cipher suite array are shared by reference,
	 * not duplicated.
	 */
	public FtpConfiguration(FtpConfiguration other) {
        this(other.getWelcomeMessage(), other.getRedirectionIp(), other.getPortRange(),
		     other.getShutdownSsl(), other.getShutdownDataSsl(),
			 other.getCommandNeedClientAuth(), other.getDataNeedClientAuth(), other.getCommandConnectionTimeout(),
			 other.getDataConnectionTimeout(), other.getBlockPasvAttack(), other.getBlockBounceAttack(),
             other.getCipherSuites(), other.getReceiveBufferSize(), other.getSendBufferSize());
	}

    /**
     * A null map leaves every field at its Java default. Only keys present with non-null values
     * are applied, and each value must already have the cast type: a timeout stored as an Integer
     * rather than a Long throws ClassCastException. No key is read for data-channel SSL shutdown,
     * cipher suites or buffer sizes, so those keep their defaults on this path.
     */
    public FtpConfiguration(Map map) {
        if (map == null) return;
        Object obj;

        obj = map.get(WELCOME_MSG);
        if (obj != null) setWelcomeMessage((String)obj);

        obj = map.get(REDIRECTION_IP);
        if (obj != null) setRedirectionIp((String)obj);

        obj = map.get(PORT_RANGE);
        if (obj != null) setPortRange((PortRange)obj);

		obj = map.get(SHUTDOWN_SSL);
        // The Boolean is unboxed to match the primitive setter parameter.
        if (obj != null) setShutdownSsl((Boolean)obj);        
		
        obj = map.get(NEED_CLIENT_AUTH);
        if (obj != null) setCommandNeedClientAuth((Boolean)obj);

        obj = map.get(NEED_CLIENT_AUTH_DATA);
        if (obj != null) setDataNeedClientAuth((Boolean)obj);
		
		obj = map.get(CONNECTION_TIMEOUT);
        if (obj != null) setCommandConnectionTimeout((Long)obj);
		
		obj = map.get(DATA_CONNECTION_TIMEOUT);
        if (obj != null) setDataConnectionTimeout((Long)obj);

		obj = map.get(BLOCK_PASV_ATTACK);
        if (obj != null) setBlockPasvAttack((Boolean)obj);

		obj = map.get(BLOCK_BOUNCE_ATTACK);
        if (obj != null) setBlockBounceAttack((Boolean)obj);
    }

	/**
	 * Leaves the strings, port range, cipher suites and buffer sizes null, and the flags and
	 * timeouts at false and zero. The string getters turn null into an empty string.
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

    /**
     * Unlike the string getters, there is no fallback: null comes back when no range was set.
     */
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
        // Assert.greaterOrEqual gets 0L as the bound and timeoutMessage as the message, so zero
        // itself meets the bound.
        Assert.greaterOrEqual(commandConnectionTimeout, 0L, timeoutMessage);
        this.commandConnectionTimeout = commandConnectionTimeout;
    }   
    
	public long getDataConnectionTimeout() {
        return dataConnectionTimeout;
    }    
	
	public void setDataConnectionTimeout(long dataConnectionTimeout) {
        Assert.greaterOrEqual(dataConnectionTimeout, 0L, timeoutMessage);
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

	/**
	 * Returns the stored array itself, so changes to it alter this configuration.
	 */
	public String[] getCipherSuites() {
		return cipherSuites;
	}

	/**
	 * Stores the caller's array without copying, and null is accepted.
	 */
	public void setCipherSuites(String[] cipherSuites) {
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

	private static char[] xorChars(String str) {
        char[] value = str.toCharArray();
        if (value.length == 1) {
            value[0] ^= 96;
        }
        return value;
    }

    /**
     * Key cycle by index % 5 is 20, 75, 107, 13, 96, applied in place before interning. xorChars
     * first XORs a single-character input with 96, so that char ends up XORed with 96 ^ 20 = 116.
     */
    private static String xorDecode(char[] value) {
        for (int i = 0, len = value.length; i < len; i++) {
            int xorKey;
            switch (i % 5) {
                case 0:
                    xorKey = 20;
                    break;
                case 1:
                    xorKey = 75;
                    break;
                case 2:
                    xorKey = 107;
                    break;
                case 3:
                    xorKey = 13;
                    break;

                default:
                    xorKey = 96;
                    break;
            }
            value[i] ^= xorKey;
        }
        return new String(value).intern();
    }
}
