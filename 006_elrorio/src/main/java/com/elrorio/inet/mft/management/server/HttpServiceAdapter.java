/*
 * Exposes an HTTP service descriptor together with an HttpConfiguration through the HttpService
 * importer and exporter interfaces. The two protocol flags are read from and written to the
 * descriptor, so changes show up through getDescriptor. All other getters read the configuration
 * and never change it. An instance from createDefault has a null configuration, so only the
 * descriptor-backed methods work on it. The single icon key is built once in the static block at
 * the end of the class.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.management.descriptors.AutoLogoutTimeout;
import com.elrorio.inet.mft.management.descriptors.HttpConfiguration;
import com.elrorio.inet.mft.management.descriptors.HttpServiceDescriptor;
import com.elrorio.inet.mft.transport.web.storage.HttpService;
import com.elrorio.util.Assert;
import com.elrorio.util.TaggedProperties;

import java.util.HashMap;
import java.util.Map;

final class HttpServiceAdapter implements HttpService.Importer, HttpService.Exporter {

    /**
     * This is the only key getIcons uses; the static block assigns it when the class loads.
     */
    private static final String iconKey;

    private final HttpConfiguration configuration;
    private final HttpServiceDescriptor descriptor;

    /**
     * Both arguments go through Assert.notNull before construction, so instances from this factory
     * always have a configuration.
     */
    public static HttpServiceAdapter create(HttpConfiguration configuration, HttpServiceDescriptor descriptor) {
        Assert.notNull(configuration);
        Assert.notNull(descriptor);
        return new HttpServiceAdapter(configuration, descriptor);
    }

    public static HttpServiceAdapter createDefault() {
        // The configuration is null here, so callers must stick to getDescriptor and the protocol
        // flag methods.
        return new HttpServiceAdapter(null, new HttpServiceDescriptor());
    }

    private HttpServiceAdapter(HttpConfiguration configuration, HttpServiceDescriptor descriptor) {
        this.configuration = configuration;
        this.descriptor = descriptor;
    }

    public HttpServiceDescriptor getDescriptor() {
        return descriptor;
    }

    public boolean getHttpAllowed() {
        return descriptor.getHttpAllowed();
    }

    public void setHttpAllowed(boolean httpAllowed) {
        descriptor.setHttpAllowed(httpAllowed);
    }

    public boolean getHttpsAllowed() {
        return descriptor.getHttpsAllowed();
    }

    public void setHttpsAllowed(boolean httpsAllowed) {
        descriptor.setHttpsAllowed(httpsAllowed);
    }

    public String getRedirectionUrl() {
        return configuration.getRedirectionUrl();
    }

    public boolean getShowLoginInfo() {
        return configuration.getShowLoginInfo();
    }

    public boolean getShowAccountLink() {
        return configuration.getShowAccountLink();
    }

    public boolean getShowButtonsShortcuts() {
        return configuration.getShowButtonsShortcuts();
    }

    public long getConnectionTimeout() {
        return configuration.getConnectionTimeout();
    }

    public Map getLanguages() {
        // The flag is copied once, so the whole loop sees one value even if the static field
        // changes meanwhile.
        boolean singleEntryFlag = AbstractServiceHandler.singleEntryFlag;
        Map languages = new HashMap();

        // Each entry is stored under its tag, so a later entry with a repeated tag replaces the
        // earlier one; tags a, b, a give two keys, and a holds the third entry. An empty array
        // gives an empty map.
        TaggedProperties[] languagesProvided = configuration.getLanguages();
        int index = 0;
        while (index < languagesProvided.length) {

            TaggedProperties properties = languagesProvided[index];
            languages.put(properties.getTag(), properties);

            index++;
            // When the flag is set, the loop stops after the first entry, so the map holds at most
            // one language.
            if (singleEntryFlag) {
                break;
            }
        }

        return languages;
    }

    public Map getIcons() {
        // A new map is built on each call, holding one entry that maps iconKey to the logo bytes.
        Map icons = new HashMap();
        icons.put(iconKey, configuration.getLogoBytes());
        return icons;
    }

    public AutoLogoutTimeout getAutoLogoutTimeout() {
        return configuration.getAutoLogoutTimeout();
    }

    public boolean getShowTransferType() {
        return configuration.getShowTransferType();
    }

    // Single-character strings get an extra XOR on their only character
    private static char[] toXorChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            // A lone character c ends up as c ^ 0x63 ^ 124 once decodeString applies its index-0
            // key.
            chars[0] ^= 0x63;
        }
        return chars;
    }

    // Reverses the rotating XOR mask applied to the embedded strings
    private static String decodeString(char[] chars) {
        for (int idx = 0; idx < chars.length; idx++) {
            int key;
            // The key repeats every five characters (124, 105, 122, 127, 99), so index 6 uses 105.
            switch (idx % 5) {
                case 0: key = 124;
                    break;
                case 1: key = 105;
                    break;
                case 2: key = 122;
                    break;
                case 3: key = 127;
                    break;
                default: key = 99;
            }
            chars[idx] = (char) (chars[idx] ^ key);
        }

        return new String(chars).intern();
    }

    static {
        iconKey = decodeString(toXorChars(""));
    }
}
