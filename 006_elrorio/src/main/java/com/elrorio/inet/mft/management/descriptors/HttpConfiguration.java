/*
 * Collects the settings of the web interface: language property sets, a logo, an auto-logout
 * timeout, display flags, a redirection URL and a connection timeout in milliseconds. The
 * no-argument constructor turns the four display flags on and sets a ten-minute timeout, while the
 * full constructor routes every value through its setter, so languages, logo and redirection URL
 * must be non-null and the timeout above 0. The copy constructor reads the other object's getters
 * and passes them to the full constructor, so the copy shares the same languages array and logo
 * object. correctLanguages merges keys from a new language set into each held set in place.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.util.a.Difference;
import com.elrorio.util.collections.ObjectEqualityCriterion;


import com.elrorio.util.Assert;
import com.elrorio.util.TaggedProperties;
import com.elrorio.util.serialization.xml.ByteArrayShell;

import java.util.List;
import java.util.Set;

public class HttpConfiguration implements Configuration {

    /**
     * 10 * 60 * 1000 = 600000 ms.
     */
    public static final int DEFAULT_TIMEOUT = 10 * 60 * 1000;    // 10 min

    /**
     * Null until set; getLanguages then hands back a new empty array instead.
     */
    private TaggedProperties[] languages;
    private ByteArrayShell logo;
    private AutoLogoutTimeout autoLogoutTimeout;
    private boolean showButtonsShortcuts;
    private String redirectionUrl;
    private boolean showLoginInfo;
    private boolean showAccountLink;
    private long connectionTimeout;
    private boolean showTransferType;

    static public final String LOGO_PIC;
    /**
     * Failure text for setConnectionTimeout, built in the static block together with LOGO_PIC.
     */
    static private final String message;

    static {
        LOGO_PIC = decodeString(toScrambledChars(""));
        message = decodeString(toScrambledChars(""));
    }

    public HttpConfiguration(TaggedProperties[] languages, ByteArrayShell logo, AutoLogoutTimeout autoLogoutTimeout,
                             boolean showButtonsShortcuts, String redirectionUrl, boolean showLoginInfo,
                             boolean showAccountLink, long connectionTimeout, boolean showTransferType) {
        setLanguages(languages);
        setLogo(logo);
        setAutoLogoutTimeout(autoLogoutTimeout);
        setShowButtonsShortcuts(showButtonsShortcuts);
        setRedirectionUrl(redirectionUrl);
        setShowLoginInfo(showLoginInfo);
        setShowAccountLink(showAccountLink);
        setConnectionTimeout(connectionTimeout);
        setShowTransferType(showTransferType);
    }

    public HttpConfiguration(HttpConfiguration another) {
        this(another.getLanguages(), another.getLogo(), another.getAutoLogoutTimeout(), another.getShowButtonsShortcuts(),
                another.getRedirectionUrl(), another.getShowLoginInfo(), another.getShowAccountLink(), another.getConnectionTimeout(),
                another.getShowTransferType());
    }

    /**
     * Leaves languages, logo, autoLogoutTimeout and redirectionUrl null; their getters supply
     * empty defaults where they have them.
     */
    public HttpConfiguration() {
        showButtonsShortcuts = true;
        showLoginInfo = true;
        showAccountLink = true;
        connectionTimeout = DEFAULT_TIMEOUT;
        showTransferType = true;
    }

    public TaggedProperties[] getLanguages() {
        // Returns the stored array itself, so changes to its elements reach this configuration.
        return languages != null ? languages : new TaggedProperties[0];
    }

    public void setLanguages(TaggedProperties[] languages) {
        Assert.notNull(languages);
        this.languages = languages;
    }

    public ByteArrayShell getLogo() {
        return logo;
    }

    public byte[] getLogoBytes() {
        // Falls back to a zero-length array when no logo is set.
        return logo != null ? logo.toByteArray() : new byte[0];
    }

    public void setLogo(ByteArrayShell logo) {
        Assert.notNull(logo);
        this.logo = logo;
    }

    public AutoLogoutTimeout getAutoLogoutTimeout() {
        return autoLogoutTimeout;
    }

    public void setAutoLogoutTimeout(AutoLogoutTimeout autoLogoutTimeout) {
        // The only object setter here without a null check, so getAutoLogoutTimeout can return
        // null.
        this.autoLogoutTimeout = autoLogoutTimeout;
    }

    public boolean getShowButtonsShortcuts() {
        return showButtonsShortcuts;
    }

    public void setShowButtonsShortcuts(boolean showButtonsShortcuts) {
        this.showButtonsShortcuts = showButtonsShortcuts;
    }

    public String getRedirectionUrl() {
        // An unset URL reads as "", the same as one set to "".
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
        // Strictly greater than 0, so 0 and negative timeouts are refused.
        Assert.greater(connectionTimeout, 0L, message);
        this.connectionTimeout = connectionTimeout;
    }

    public boolean getShowTransferType() {
        return showTransferType;
    }

    public void setShowTransferType(boolean showTransferType) {
        this.showTransferType = showTransferType;
    }

    /**
     * If found in new language file some new properties which are missing in the old ones,
     * then old language files should be corrected. Corrected PropertySets then could be obtained with getLanguages() method.
     *
     * @param newLanguageSet the language set whose keys are added to every language where they are missing
     */
    public void correctLanguages(TaggedProperties newLanguageSet) {
        // Despite the variable name, these are the keys of newLanguageSet, the source of any
        // additions.
        Set oldKeys = newLanguageSet.keySet();
        for (int i = 0; i < languages.length; i++) {
            TaggedProperties currentLanguageSet = languages[i];
            // A fresh Difference per language; its result is used as the keys of newLanguageSet
            // that the current set lacks, compared with ObjectEqualityCriterion.
            Difference diff = new Difference(new ObjectEqualityCriterion());
            List missingKeys = diff.difference(oldKeys, currentLanguageSet.keySet());
            for (int j = 0, n = missingKeys.size(); j < n; j++) {
                Object key = missingKeys.get(j);
                // Takes the value from newLanguageSet, so keys already present keep their own
                // text; a set with keys a and b, given a new set with a, b and c, gains only c.
                currentLanguageSet.put(key, newLanguageSet.get(key));
            }
        }
    }

    /**
     * Fresh char array; a one-char input is XORed with 0x7d, and other lengths come back
     * unchanged.
     */
    static private char[] toScrambledChars(String invar) {
        char[] out = invar.toCharArray();
        if (out.length == 1) {
            out[0] ^= 0x7d;
        }
        return out;
    }

    /**
     * XORs each char in place with one of five keys chosen by index modulo 5 and returns the
     * interned string.
     */
    static private String decodeString(char[] encoded) {
        int i = 0;
        for (int length = encoded.length; i < length; i++) {
            switch (i % 5) {
                case 0:
                    encoded[i] ^= 87;
                    break;
                case 1:
                    encoded[i] ^= 119;
                    break;
                case 2:
                    encoded[i] ^= 23;
                    break;
                case 3:
                    encoded[i] ^= 24;
                    break;
                default:
                    encoded[i] ^= 125;
            }
        }
        return new String(encoded).intern();
    }
}
