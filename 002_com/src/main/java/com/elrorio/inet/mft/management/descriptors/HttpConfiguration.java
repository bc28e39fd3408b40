/*
 * Holds the settings of the web interface: language tables, logo image, auto-logout, display
 * switches, redirection URL and connection timeout. The no-argument constructor turns the display
 * switches on and sets a 600000 ms timeout. The other constructors store their values through the
 * setters, which check languages, logo and redirectionUrl against null and require a timeout above
 * 0. correctLanguages fills each language table with the entries it lacks, taken from a sample
 * table.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.util.collections.Difference;
import com.elrorio.util.collections.ObjectEqualityCriterion;

import com.elrorio.util.Assert;
import com.elrorio.util.TaggedProperties;
import com.elrorio.util.serialization.xml.ByteArrayShell;

import java.util.List;
import java.util.Set;

public class HttpConfiguration implements Configuration {

	
	/**
	 * Matches the literal 600000L set by the no-argument constructor.
	 */
	public static final int DEFAULT_TIMEOUT = 600000;
	public static final String LOGO_PIC;
	
	
	/**
	 * Stays null until set; getLanguages then returns a new empty array on each call.
	 */
	private TaggedProperties [] languages;
	private ByteArrayShell logo;
	private AutoLogoutTimeout autoLogoutTimeout;
	private boolean showButtonsShortcuts;
	private String redirectionUrl;
	private boolean showLoginInfo;
	private boolean showAccountLink;
	private long connectionTimeout;
	private boolean showTransferType;

	/**
	 * Each argument goes through its setter, so a timeout of 0 or below reaches the Assert.greater
	 * check.
	 */
	public HttpConfiguration(TaggedProperties [] languages,
							 ByteArrayShell logo,
							 AutoLogoutTimeout timeout,
							 boolean showButtonsShortcuts,
							 String redirectionUrl,
							 boolean showLoginInfo,
							 boolean showAccountLink,
							 long connectionTimeout,
							 boolean showTransferType) {
		setLanguages(languages);
		setLogo(logo);
		setAutoLogoutTimeout(timeout);
		setShowButtonsShortcuts(showButtonsShortcuts);
		setRedirectionUrl(redirectionUrl);
		setShowLoginInfo(showLoginInfo);
		setShowAccountLink(showAccountLink);
		setConnectionTimeout(connectionTimeout);
		setShowTransferType(showTransferType);
	}

	/**
	 * Copies through the getters, so null languages arrive as an empty array and a null
	 * redirection URL as "". The logo and the arrays are passed on as references.
	 */
	public HttpConfiguration(HttpConfiguration configuration) {
		this(configuration.getLanguages(), configuration.getLogo(), configuration.getAutoLogoutTimeout(),
				configuration.getShowButtonsShortcuts(), configuration.getRedirectionUrl(),
				configuration.getShowLoginInfo(), configuration.getShowAccountLink(),
				configuration.getConnectionTimeout(), configuration.getShowTransferType());
	}

	/**
	 * Turns on all four display switches, sets a timeout of 600000 ms and leaves the logo and the
	 * languages null.
	 */
	public HttpConfiguration() {
    	showButtonsShortcuts = true;
    	showLoginInfo = true;
    	showAccountLink = true;
    	connectionTimeout = 600000L;
    	showTransferType = true;
    }
	
	public TaggedProperties [] getLanguages() {
		return languages != null ? languages : new TaggedProperties[0];
	}

	public void setLanguages(TaggedProperties [] languages) {
		Assert.notNull(languages);
		this.languages = languages;
	}

	public ByteArrayShell getLogo() {
		return logo;
	}
	
	public byte[] getLogoBytes() {
		// Returns an empty array when no logo is set.
		return logo != null ? logo.toByteArray() : new byte [0];
	}

	public void setLogo(ByteArrayShell logo) {
		Assert.notNull(logo);
		this.logo = logo;
	}

	public AutoLogoutTimeout getAutoLogoutTimeout() {
		return autoLogoutTimeout;
	}

	public void setAutoLogoutTimeout(AutoLogoutTimeout autoLogoutTimeout) {
		this.autoLogoutTimeout = autoLogoutTimeout;
	}

	public boolean getShowButtonsShortcuts() {
		return showButtonsShortcuts;
	}

	public void setShowButtonsShortcuts(boolean showButtonsShortcuts) {
		this.showButtonsShortcuts = showButtonsShortcuts;
	}

	public String getRedirectionUrl() {
		return redirectionUrl != null ? redirectionUrl : "";
	}

	public void setRedirectionUrl(String redirectionUrl) {
		Assert.notNull(redirectionUrl);
		this.redirectionUrl = redirectionUrl;
	}

	public boolean getShowLoginInfo() {
		return showLoginInfo;
	}

	public void setShowLoginInfo(boolean showLoginInfo) {
		this.showLoginInfo = showLoginInfo;
	}
	
	public boolean getShowAccountLink() {
		return showAccountLink;
	}

	public void setShowAccountLink(boolean showAccountLink) {
		this.showAccountLink = showAccountLink;
	}


	public long getConnectionTimeout() {
		return connectionTimeout;
	}

	public void setConnectionTimeout(long connectionTimeout) {
		// Unlike the FTP timeouts, 0 is rejected here: the value must be strictly greater than 0.
		Assert.greater(connectionTimeout, 0L, assertMessage);
		this.connectionTimeout = connectionTimeout;
	}

	public boolean getShowTransferType() {
		return showTransferType;
	}

	public void setShowTransferType(boolean showTransferType) {
		this.showTransferType = showTransferType;
	}

    // Copies entries missing from each language out of the sample
    public void correctLanguages(TaggedProperties sample) {
        Set sampleEntries = sample.keySet();
        for (int i = 0; i < languages.length; i++) {
            TaggedProperties language = languages[i];
            Set myEntries = language.keySet();
            // A new Difference is built for each language. It compares keys with
            // ObjectEqualityCriterion.
            Difference difference = new Difference(new ObjectEqualityCriterion());
            List missingEntries = difference.find(sampleEntries, myEntries);
            int size = missingEntries.size();
            for (int j = 0; j < size; j++) {
                Object chekey = missingEntries.get(j);
                Object newValue = sample.get(chekey);
                language.put(chekey, newValue);
            }
        }
    }

	/**
	 * Message passed to Assert.greater in setConnectionTimeout.
	 */
	private static final String assertMessage = decodeText(decodeChars(""));

	static {
    	LOGO_PIC = decodeText(decodeChars(""));
    }

	// Decoding of the encoded string constants: first pass for single-char strings
	private static char[] decodeChars(java.lang.String encodedText) {
		char[] chars = encodedText.toCharArray();
		if (chars.length == 1) {
			char c = chars[0];
		    chars[0] = (char) (c^56);
		    }
		return chars;
    }

    // Second pass: XOR with a repeating five-value key
    private static String decodeText(char[] encodedText) {
    	char[] chars = encodedText;
    	// key follows i % 5, so the five key values repeat every five characters.
    	for (int i = 0, key = 0, length = chars.length; i < length; i++, key = i % 5) {
			int keyChar;
	    	switch (key) {
	    	case 0 :
				keyChar = 68;
				break;
			case 1 :
				keyChar = 17;
				break;
			case 2 :
				keyChar = 03;
				break;
			case 3 :
				keyChar = 49;
				break;
			default :
				keyChar = 56;
			}
			char c = chars [i];
			chars[i] = (char) (c ^ keyChar);
			}
		return new String(chars).intern();
    }
}
