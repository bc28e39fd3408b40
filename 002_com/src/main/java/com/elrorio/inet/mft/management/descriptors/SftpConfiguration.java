/*
 * Holds the SFTP service settings. These are the startup and authentication banners, a software
 * version string, the offered key exchange, cipher, MAC and compression lists, a connection
 * timeout and optional buffer sizes. The full and copy constructors pass every value through the
 * setters, so the setters' checks also apply at construction. The map constructor copies an
 * existing configuration and then overrides only the entries the map holds, looked up by the
 * static name constants. Getters return an empty string or empty array for unset fields.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.util.Assert;

import java.util.Map;

/**
 * This class encapsulates the configurable parameters of the SFTP service.
 */
public class SftpConfiguration implements Configuration {

    /**
     * Field name
     */
    public static final String STARTUP_BANNER;

    /**
     * Field name
     */
    public static final String SOFTWARE_VERSION;

    /**
     * Field name
     */
    public static final String AUTH_BANNER;

    /**
     * Field name
     */
    public static final String SUPPORTED_KEXES;

    /**
     * Field name
     */
    public static final String SUPPORTED_CIPHERS;

    /**
     * Field name
     */
    public static final String SUPPORTED_MACS;

    /**
     * Field name
     */
    public static final String SUPPORTED_COMPRESSIONS;

    /**
     * Field name
     */
    public static final String CONNECTION_TIMEOUT;

    /**
     * The setters store the caller's array reference, so later changes to a passed array show
     * through the getters.
     */
    private String[] supportedKexes;
    private String[] supportedCiphers;
    private String[] supportedMacs;
    private String[] supportedCompressions;
    private String startupBanner;
    private String softwareVersion;
    private String authBanner;
    /**
     * Buffer sizes are Integer so that null can stand for "no custom size"; they are not checked,
     * and the map constructor never overrides them.
     */
    private Integer receiveBufferSize;
    private Integer sendBufferSize;
    /**
     * A primitive, so an unset timeout reads as 0.
     */
    private long connectionTimeout;
    /**
     * Message handed to the Assert checks in the array and timeout setters; it is declared before
     * the static block, so it is built first.
     */
    private static final String assertMessage = unmask(toMaskedChars(""));

    static {
        // Each constant comes from toMaskedChars and then unmask, once at class load. The map
        // constructor looks values up under these exact strings, so whoever fills that map must
        // use these constants as keys.
        STARTUP_BANNER = unmask(toMaskedChars(""));
        SOFTWARE_VERSION = unmask(toMaskedChars(""));
        AUTH_BANNER = unmask(toMaskedChars(""));
        SUPPORTED_KEXES = unmask(toMaskedChars(""));
        SUPPORTED_CIPHERS = unmask(toMaskedChars(""));
        SUPPORTED_MACS = unmask(toMaskedChars(""));
        SUPPORTED_COMPRESSIONS = unmask(toMaskedChars(""));
        CONNECTION_TIMEOUT = unmask(toMaskedChars(""));
    }

    /**
     * Every argument goes through its setter, so null strings or arrays fail their checks. A null
     * array throws NullPointerException on .length before Assert runs. Null buffer sizes are
     * accepted.
     */
    public SftpConfiguration(String startupBanner, String softwareVersion, String authBanner, String[] supportedKexes,
            String[] supportedCiphers, String[] supportedMacs, String[] supportedCompressions, long connectionTimeout,
            Integer receiveBufferSize, Integer sendBufferSize) {
        setStartupBanner(startupBanner);
        setSoftwareVersion(softwareVersion);
        setAuthBanner(authBanner);
        setSupportedKexes(supportedKexes);
        setSupportedCiphers(supportedCiphers);
        setSupportedMacs(supportedMacs);
        setSupportedCompressions(supportedCompressions);
        setConnectionTimeout(connectionTimeout);
        setReceiveBufferSize(receiveBufferSize);
        setSendBufferSize(sendBufferSize);
    }

    /**
     * Reads through the getters, so unset source fields arrive as their getter defaults. The
     * arrays end up shared with the source.
     */
    public SftpConfiguration(SftpConfiguration configuration) {
        this(configuration.getStartupBanner(), configuration.getSoftwareVersion(), configuration.getAuthBanner(),
            configuration.getSupportedKexes(), configuration.getSupportedCiphers(), configuration.getSupportedMacs(),
            configuration.getSupportedCompressions(), configuration.getConnectionTimeout(),
            configuration.getReceiveBufferSize(), configuration.getSendBufferSize());
    }

    /**
     * Copies the given configuration and overrides the values present in the map.
     */
    public SftpConfiguration(SftpConfiguration configuration, Map configProperties) {
        this(configuration);

        // A null map just yields a copy.
        if (configProperties == null) {
            return;
        }

        // Each value is cast to the type its setter expects, so a value of another type under a
        // known key throws ClassCastException. An absent key or a null value keeps the copied
        // setting.
        String startBanner = (String) configProperties.get(STARTUP_BANNER);
        if (startBanner != null) {
            setStartupBanner(startBanner);
        }

        String version = (String) configProperties.get(SOFTWARE_VERSION);
        if (version != null) {
            setSoftwareVersion(version);
        }

        String authBan = (String) configProperties.get(AUTH_BANNER);
        if (authBan != null) {
            setAuthBanner(authBan);
        }

        String[] kexes = (String[]) configProperties.get(SUPPORTED_KEXES);
        if (kexes != null) {
            setSupportedKexes(kexes);
        }

        String[] ciphers = (String[]) configProperties.get(SUPPORTED_CIPHERS);
        if (ciphers != null) {
            setSupportedCiphers(ciphers);
        }

        String[] macss = (String[]) configProperties.get(SUPPORTED_MACS);
        if (macss != null) {
            setSupportedMacs(macss);
        }

        String[] compressions = (String[]) configProperties.get(SUPPORTED_COMPRESSIONS);
        if (compressions != null) {
            setSupportedCompressions(compressions);
        }

        // The timeout must be stored as a Long. For example, Long.valueOf(30000) sets 30000, but a
        // plain 30000 autoboxes to Integer and the cast throws ClassCastException.
        Long connTimeout = (Long) configProperties.get(CONNECTION_TIMEOUT);
        if (connTimeout != null) {
            setConnectionTimeout(connTimeout.longValue());
        }
    }

    /**
     * Leaves all fields unset, so getters return their defaults, the timeout reads 0 and both
     * buffer sizes are null.
     */
    public SftpConfiguration() {
    }

    /**
     * Returns the service's startup banner.
     */
    public String getStartupBanner() {
        return startupBanner != null ? startupBanner : "";
    }

    public void setStartupBanner(String startupBanner) {
        // Null fails this check; an empty string passes.
        Assert.notNull(startupBanner);
        this.startupBanner = startupBanner;
    }

    /**
     * Returns the software version string.
     */
    public String getSoftwareVersion() {
        return softwareVersion != null ? softwareVersion : "";
    }

    public void setSoftwareVersion(String softwareVersion) {
        Assert.notNull(softwareVersion);
        this.softwareVersion = softwareVersion;
    }

    /**
     * Returns the authentication banner.
     */
    public String getAuthBanner() {
        return authBanner != null ? authBanner : "";
    }

    public void setAuthBanner(String authBanner) {
        Assert.notNull(authBanner);
        this.authBanner = authBanner;
    }

    /**
     *
     * @return the list of supported key exchange algorithms
     */
    public String[] getSupportedKexes() {
        // Hands back a new zero-length array when unset, so callers never receive null.
        return supportedKexes != null ? supportedKexes : new String[0];
    }

    public void setSupportedKexes(String[] supportedKexes) {
        // Requires at least one entry. The cipher, MAC and compression setters apply the same
        // rule.
        Assert.greater(supportedKexes.length, 0L, assertMessage);
        this.supportedKexes = supportedKexes;
    }


    /**
     *
     * @return the list of supported Ciphers
     */
    public String[] getSupportedCiphers() {
        return supportedCiphers != null ? supportedCiphers : new String[0];
    }

    public void setSupportedCiphers(String[] supportedCiphers) {
        Assert.greater(supportedCiphers.length, 0L, assertMessage);
        this.supportedCiphers = supportedCiphers;
    }

    /**
     *
     * @return the list of supported message authentication codes
     */
    public String[] getSupportedMacs() {
        return supportedMacs != null ? supportedMacs : new String[0];
    }

    public void setSupportedMacs(String[] supportedMacs) {
        Assert.greater(supportedMacs.length, 0L, assertMessage);
        this.supportedMacs = supportedMacs;
    }

    /**
     *
     * @return the list supported compressions
     */
    public String[] getSupportedCompressions() {
        return supportedCompressions != null ? supportedCompressions : new String[0];
    }

    public void setSupportedCompressions(String[] supportedCompressions) {
        Assert.greater(supportedCompressions.length, 0L, assertMessage);
        this.supportedCompressions = supportedCompressions;
    }

    /**
     * Returns the connection timeout.
     */
    public long getConnectionTimeout() {
        return connectionTimeout;
    }

    public void setConnectionTimeout(long connectionTimeout) {
        // Zero passes this check; negative values do not.
        Assert.greaterOrEqual(connectionTimeout, 0L, assertMessage);
        this.connectionTimeout = connectionTimeout;
    }
    
    /**
     * Returns the custom receive buffer size, or <code>null</code> if none is set.
     */
	public Integer getReceiveBufferSize() {
		// Unlike the string and array getters, there is no default substitution here.
		return receiveBufferSize;
	}

	/**
	 * Sets the custom receive buffer size.
	 */
	public void setReceiveBufferSize(Integer receiveBufferSize) {
		this.receiveBufferSize = receiveBufferSize;
	}
	
    /**
     * Returns the custom send buffer size, or <code>null</code> if none is set.
     */
	public Integer getSendBufferSize() {
		return sendBufferSize;
	}
	
	/**
	 * Sets the custom send buffer size.
	 */
	public void setSendBufferSize(Integer sendBufferSize) {
		this.sendBufferSize = sendBufferSize;
	}
	
    /**
     * XORs each character in place with one of five key characters chosen by index modulo 5, so
     * indices 0, 5 and 10 share a key. It then returns the interned String, which means equal
     * results are the same instance.
     */
    private static String unmask(char[] chars_data) {
        int chars_data_count;
        char[] result;
        int i;
        result = chars_data;
        for (chars_data_count = chars_data.length, i = 0; chars_data_count > i; i++)
            result[i] ^= i % 5 != 0 ? ((i % 5 != 1) ? ((i % 5 != 2) ? ((i % 5 != 3) ? 'g'
                    : 'b') : 'U') : 's') : '=';

        return new String(result).intern();
    }

    /**
     * Only a one-character input has its character XORed with a fixed value here; any other length
     * is returned unchanged.
     */
    private static char[] toMaskedChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 0x67;
        return chars;
    }
}
