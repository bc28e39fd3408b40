/*
 * Holds the WebDAV service settings: per-language property sets, a logo kept in a ByteArrayShell,
 * an applet flag, a redirection URL, and flags for showing login info and an account link. The
 * no-argument constructor switches the applet and login-info flags on. The other constructors take
 * every value through the setters and their null checks. correctLanguages puts keys taken from a
 * reference property set into each language set, with the reference's values.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.util.Assert;
import com.elrorio.util.TaggedProperties;
import com.elrorio.util.collections.Difference;
import com.elrorio.util.collections.ObjectEqualityCriterion;
import com.elrorio.util.serialization.xml.ByteArrayShell;

import java.util.List;
import java.util.Set;

/**
 * This class encapsulates the configurable parameters of the WebDAV service.
 */
public class WebDavConfiguration implements Configuration {

    public static final String LOGO_PIC = unmask(
            toMaskedChars("")
    );

    /**
     * Stored by reference; correctLanguages writes into these same TaggedProperties objects, so a
     * caller holding them sees the added entries.
     */
    private TaggedProperties[] languages;
    private ByteArrayShell logo;
    private boolean appletAllowed;
    private String redirectionUrl;
    private boolean showLoginInfo;
    private boolean showAccountLink;

    public WebDavConfiguration(
            final TaggedProperties[] languages,
            final ByteArrayShell logo,
            final boolean appletAllowed,
            final String redirectionUrl,
            final boolean showLoginInfo,
            final boolean showAccountLink) {
        // Null languages, logo or redirectionUrl fail the setters' checks; the three flags take
        // any value.
        setLanguages(languages);
        setLogo(logo);
        setAppletAllowed(appletAllowed);
        setRedirectionUrl(redirectionUrl);
        setShowLoginInfo(showLoginInfo);
        setShowAccountLink(showAccountLink);
    }

    /**
     * getLogo returns the raw field with no default, so the source's logo is passed on as it is.
     * The languages array and logo object are shared with the source, not duplicated.
     */
    public WebDavConfiguration(WebDavConfiguration config) {
        this(config.getLanguages(),
                config.getLogo(),
                config.getAppletAllowed(),
                config.getRedirectionUrl(),
                config.getShowLoginInfo(),
                config.getShowAccountLink());
    }

    /**
     * The only constructor that sets defaults: applet and login info on, account link off, with
     * languages, logo and URL left unset.
     */
    public WebDavConfiguration() {
        super();
        appletAllowed = true;
        showLoginInfo = true;
    }

    /**
     * Returns the service's language property sets.
     */
    public TaggedProperties[] getLanguages() {
        return languages != null ? languages : new TaggedProperties[0];
    }

    public void setLanguages(TaggedProperties[] languages) {
        Assert.notNull(languages);
        this.languages = languages;
    }

    public ByteArrayShell getLogo() {
        return logo;
    }

    /**
     * Returns an empty byte array instead of null when no logo is set.
     */
    public byte[] getLogoBytes() {
        return logo != null ? logo.toByteArray() : new byte[0];
    }

    public void setLogo(ByteArrayShell logo) {
        Assert.notNull(logo);
        this.logo = logo;
    }

    /**
     * Returns <code>true</code> if the applet is allowed.
     */
    public boolean getAppletAllowed() {
        return appletAllowed;
    }

    public void setAppletAllowed(boolean value) {
        appletAllowed = value;
    }

    /**
     * Returns the redirection URL.
     */
    public String getRedirectionUrl() {
        return redirectionUrl != null ? redirectionUrl : "";
    }

    /**
     *
     * @param redirectionUrl URL the user is redirected to
     */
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

    /**
     * Modifies this configuration's languages so that they contain all the tags used by the reference.
     * @param reference tagged properties whose missing entries are copied into each language
     */
    public void correctLanguages(TaggedProperties reference) {
        Set keys;
        int i;

        // Uses the languages field directly, not getLanguages, so the languages must have been set
        // first or the loop throws NullPointerException.
        keys = reference.keySet();
        for (i = 0;  i < languages.length; i++) {
            TaggedProperties language = languages[i];
            // For each language, Difference.find compares the reference's keys with that
            // language's keys. Each key in the returned list is put into the language with the
            // reference's value, and keys not in the list are left as they are.
            Difference diff = new Difference(new ObjectEqualityCriterion());
            List added = diff.find(keys, language.keySet());
            int size = added.size();
            for (int j = 0; j < size; j++) {
                Object key = added.get(j);
                language.put(key, reference.get(key));
            }
        }
    }

    /**
     * XORs each character in place with a key chosen by index modulo 5, then interns the resulting
     * String.
     */
    private static String unmask(char[] masked) {
        char[] result;
        int length;
        int i;
        for (result = masked, length = masked.length, i = 0; length > i; i++)
        	result[i] = (char)(result[i] ^
        			(i % 5 != 0 ?
                     i % 5 != 1 ?
                     i % 5 != 2 ?
                     i % 5 != 3 ?
                             83 : 8 : 66 : 92 : 91));
        return new String(result).intern();
    }

    /**
     * Only a one-character input has its character XORed with a fixed value.
     */
    private static char[] toMaskedChars(String first) {
        char[] result = first.toCharArray();
        if (result.length == 1) result[0] ^= 83;
        return result;
    }
}
