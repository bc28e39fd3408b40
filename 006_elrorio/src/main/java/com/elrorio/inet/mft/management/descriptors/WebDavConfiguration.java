/*
 * Holds the settings for the WebDAV front end: language property sets, a logo, a redirection URL
 * and three display flags. Setters reject null objects through Assert.notNull, and the getters
 * return empty values while fields are unset. correctLanguages fills each language set with any
 * keys it lacks from a reference set, and it changes those TaggedProperties objects in place.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.util.a.Difference;
import com.elrorio.util.collections.ObjectEqualityCriterion;


import com.elrorio.util.Assert;
import com.elrorio.util.TaggedProperties;
import com.elrorio.util.serialization.xml.ByteArrayShell;

import java.util.List;
import java.util.Set;

public class WebDavConfiguration implements Configuration {
    public static final String LOGO_PIC = decode(toChars(""));

    private TaggedProperties[] languages;
    private ByteArrayShell logo;
    private boolean appletAllowed;
    private String redirectionUrl;
    private boolean showLoginInfo;
    private boolean showAccountLink;

    /**
     * Passes every value through its setter, so null languages, logo or URL are refused here just
     * as they would be later.
     */
    public WebDavConfiguration(
            TaggedProperties[] languages,
            ByteArrayShell logo,
            boolean appletAllowed,
            String redirectionUrl,
            boolean showLoginInfo,
            boolean showAccountLink
    ) {
        setLanguages(languages);
        setLogo(logo);
        setAppletAllowed(appletAllowed);
        setRedirectionUrl(redirectionUrl);
        setShowLoginInfo(showLoginInfo);
        setShowAccountLink(showAccountLink);
    }

    /**
     * The getters' results are passed on unchanged, so the new object shares the source's
     * languages array and logo object. Because getLogo returns the raw field, the source's logo
     * must be non-null to pass setLogo.
     */
    public WebDavConfiguration(WebDavConfiguration configuration) {
        this(
                configuration.getLanguages(),
                configuration.getLogo(),
                configuration.getAppletAllowed(),
                configuration.getRedirectionUrl(),
                configuration.getShowLoginInfo(),
                configuration.getShowAccountLink()
        );
    }

    /**
     * Only the applet and login-info flags start true; the account link stays false and the object
     * fields stay null until set.
     */
    public WebDavConfiguration() {
        appletAllowed = true;
        showLoginInfo = true;
    }

    public TaggedProperties[] getLanguages() {
        // Allocates a fresh empty array on each call while unset, so callers never receive null.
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
        // Converts the logo through ByteArrayShell.toByteArray, or returns an empty array when no
        // logo is set.
        return logo != null ? logo.toByteArray() : new byte[0];
    }

    public void setLogo(ByteArrayShell logo) {
        Assert.notNull(logo);
        this.logo = logo;
    }

    public boolean getAppletAllowed() {
        return appletAllowed;
    }

    public void setAppletAllowed(boolean appletAllowed) {
        this.appletAllowed = appletAllowed;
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

    // Copies entries missing from each language out of the given reference properties
    public void correctLanguages(TaggedProperties enProperties) {
        // For each language, Difference with ObjectEqualityCriterion lists the reference keys that
        // language lacks, and each one is copied in with the reference value. Existing entries are
        // never overwritten. For example, with reference keys {a, b, c} and a language holding
        // {a}, b and c are added. The sets are changed in place, so any copy sharing the array
        // sees the result.
        Set enSet = enProperties.keySet();

        for (int i = 0; i < languages.length; i++) {
            TaggedProperties language = languages[i];
            List missingKeys = new Difference(new ObjectEqualityCriterion()).difference(enSet, language.keySet());

            int missingKeysSize = missingKeys.size();
            for (int j = 0; j < missingKeysSize; j++) {
                Object key = missingKeys.get(j);
                language.put(key, enProperties.get(key));
            }
        }
    }

    // Single-character strings get an extra XOR before decoding
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        // A single-character input is XORed with 41 before decode applies its index-0 key of 11.
        if (chars.length == 1) chars[0] ^= 41; return chars;
    }

    // XORs each character with a key that cycles every five positions
    private static String decode(char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++) {
            // 41 applies where i % 5 == 4; positions 0 through 3 use 11, 31, 103 and 50.
            char c = 41;
            switch (i % 5) {
                case 0:
                    c = 11;
                    break;
                case 1:
                    c = 31;
                    break;
                case 2:
                    c = 103;
                    break;
                case 3:
                    c = 50;
                    break;
            }

            chars[i] = (char)(chars[i] ^ c);
        }

        return new String(chars).intern();
    }
}
