/*
 * Puts one set of accessors over a WebDAV configuration and service descriptor. The HTTP and HTTPS
 * flags are read and written on the descriptor, while the applet, redirection, login-info and
 * account-link values are read from the configuration. getLanguages and getIcons build maps from
 * configuration data. Instances come only from the two factory methods, since the constructor is
 * private.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.management.descriptors.WebDavConfiguration;
import com.elrorio.inet.mft.management.descriptors.WebDavServiceDescriptor;
import com.elrorio.inet.mft.transport.web.storage.WebDavService.Exporter;
import com.elrorio.inet.mft.transport.web.storage.WebDavService.Importer;
import com.elrorio.util.Assert;
import com.elrorio.util.TaggedProperties;

import java.util.HashMap;
import java.util.Map;

final class WebDavAdapter {

    /**
     * Rejects null arguments through Assert before constructing.
     */
    public static WebDavAdapter create(
            WebDavConfiguration configuration, WebDavServiceDescriptor descriptor) {
        Assert.notNull(configuration);
        Assert.notNull(descriptor);
        return new WebDavAdapter(configuration, descriptor);
    }

    /**
     * Sets no configuration, only a new WebDavServiceDescriptor.
     */
    public static WebDavAdapter createDefault() {
        return new WebDavAdapter(null, new WebDavServiceDescriptor());
    }

    private WebDavAdapter(WebDavConfiguration configuration, WebDavServiceDescriptor descriptor) {
        this.configuration = configuration;
        this.descriptor = descriptor;
    }

    /**
     * Returns the held descriptor itself, so changes made through the flag setters show in it.
     */
    public WebDavServiceDescriptor getDescriptor() {
        return descriptor;
    }

    public boolean getHttpAllowed() {
        return descriptor.getHttpAllowed();
    }

    /**
     * Writes through to the descriptor.
     */
    public void setHttpAllowed(boolean allowed) {
        descriptor.setHttpAllowed(allowed);
    }

    public boolean getHttpsAllowed() {
        return descriptor.getHttpsAllowed();
    }

    public void setHttpsAllowed(boolean allowed) {
        descriptor.setHttpsAllowed(allowed);
    }

    public boolean getAppletAllowed() {
        return configuration.getAppletAllowed();
    }

    public void setAppletAllowed(boolean allowed) {

    }

    public String getRedirectionUrl() {
        return configuration.getRedirectionUrl();
    }

    public void setRedirectionUrl(String url) {

    }

    public boolean getShowLoginInfo() {
        return configuration.getShowLoginInfo();
    }

    public void setShowLoginInfo(boolean show) {

    }

    public boolean getShowAccountLink() {
        return configuration.getShowAccountLink();
    }

    public void setShowAccountLink(boolean show) {
    }

    /**
     * Keys each TaggedProperties by its tag, and for two entries sharing a tag the later one
     * replaces the earlier. The loop stops after the first entry when AbstractService.breakFlag is
     * nonzero, so three entries give three keys only while the flag is 0.
     */
    public Map getLanguages() {
        int breakFlag = AbstractService.breakFlag;
        Map tagToProperty = new HashMap();
        TaggedProperties[] propertiesArr = configuration.getLanguages();
        int j = 0;

        while (j < propertiesArr.length) {
            TaggedProperties properties = propertiesArr[j];
            tagToProperty.put(properties.getTag(), properties);
            j++;
            if (breakFlag != 0) {
                break;
            }
        }
        return tagToProperty;
    }

    /**
     * One-entry map from the constant iconKey to the configuration's logo bytes.
     */
    public Map getIcons() {
        Map map = new HashMap();
        map.put(iconKey, configuration.getLogoBytes());
        return map;
    }

    private static char[] toXorChars(String string) {
        char[] chars = string.toCharArray();

        if (chars.length == 1) {
            chars[0] ^= '\u0045';
        }
        return chars;
    }

    // XOR-decodes an obfuscated string constant
    private static String decodeString(char[] encoded) {
        // XORs each character in place with a key by index modulo 5: index 5 gives 0 and key '2'.
        int length = encoded.length;
        char[] chars = encoded;
        for (int index = 0; length > index; index++) {
            chars[index] ^= switch (index % 5) {
                case 0 -> '2';
                case 1 -> 'B';
                case 2 -> 'i';
                case 3 -> 'M';
                default -> 'E';
            };
        }
        return new String(chars).intern();
    }

    /**
     * Null for instances made by createDefault.
     */
    private final WebDavConfiguration configuration;
    private final WebDavServiceDescriptor descriptor;
    private static final String iconKey = decodeString(toXorChars(""));

}
