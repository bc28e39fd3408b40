/*
 * Adapts a stored HTTP configuration and a service descriptor to the HttpService importer and
 * exporter interfaces. The HTTP and HTTPS allowed flags are read from and written to the
 * descriptor. The redirection URL, display flags, timeouts, languages and logo are read from the
 * configuration, which this class never writes. of requires both parts to be non-null. empty
 * creates a fresh descriptor with no configuration, so only getDescriptor and the allowed-flag
 * methods work on that instance.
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

    public static HttpServiceAdapter of(HttpConfiguration configuration, HttpServiceDescriptor descriptor) {
        Assert.notNull(configuration);
        Assert.notNull(descriptor);
        return new HttpServiceAdapter(configuration, descriptor);
    }

    /**
     * The configuration is null here, so any configuration-backed getter such as
     * getRedirectionUrl, getLanguages or getIcons throws NullPointerException on this instance.
     */
    public static HttpServiceAdapter empty() {
        return new HttpServiceAdapter(null, new HttpServiceDescriptor());
    }

    private final HttpConfiguration configuration;
    private final HttpServiceDescriptor descriptor;
    /**
     * Key under which getIcons stores the logo bytes.
     */
    private static final String logoKey = decode(toChars(""));

    private HttpServiceAdapter(HttpConfiguration configuration, HttpServiceDescriptor descriptor) {
        this.configuration = configuration;
        this.descriptor = descriptor;
    }

    public HttpServiceDescriptor getDescriptor() {
        return descriptor;
    }

    @Override
    public boolean getHttpAllowed() {
        return descriptor.getHttpAllowed();
    }

    @Override
    public void setHttpAllowed(boolean httpAllowed) {
        descriptor.setHttpAllowed(httpAllowed);
    }

    @Override
    public boolean getHttpsAllowed() {
        return descriptor.getHttpsAllowed();
    }

    @Override
    public void setHttpsAllowed(boolean httpsAllowed) {
        descriptor.setHttpsAllowed(httpsAllowed);
    }

    @Override
    public String getRedirectionUrl() {
        return configuration.getRedirectionUrl();
    }

    @Override
    public boolean getShowLoginInfo() {
        return configuration.getShowLoginInfo();
    }

    @Override
    public boolean getShowAccountLink() {
        return configuration.getShowAccountLink();
    }

    @Override
    public boolean getShowButtonsShortcuts() {
        return configuration.getShowButtonsShortcuts();
    }

    @Override
    public long getConnectionTimeout() {
        return configuration.getConnectionTimeout();
    }

    @Override
    public Map getLanguages() {
        int flowState = AbstractService.flowState;
        // Each language entry is keyed by its tag; when two entries share a tag, HashMap.put keeps
        // the later one.
        Map result = new HashMap();
        for (TaggedProperties properties : configuration.getLanguages()) {
            result.put(properties.getTag(), properties);
            if (flowState != 0) {
                break;
            }
        }
        return result;
    }

    @Override
    public Map getIcons() {
        Map result = new HashMap();
        // The result holds one entry: the configuration's logo bytes under logoKey.
        result.put(logoKey, configuration.getLogoBytes());
        return result;
    }

    @Override
    public AutoLogoutTimeout getAutoLogoutTimeout() {
        return configuration.getAutoLogoutTimeout();
    }

    @Override
    public boolean getShowTransferType() {
        return configuration.getShowTransferType();
    }

    // Single-character strings carry an extra XOR mask.
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // A one-character string is XORed with 0x3f here, then with 69 at position 0 in
            // decode.
            chars[0] ^= 0x3f;
        }
        return chars;
    }

    // Unmasks a string with a repeating five-value XOR key.
    private static String decode(char[] chars) {
        // Keys repeat every five positions; for example, position 6 gives 6 % 5 = 1 and key 105.
        // Interning makes the result the shared instance for its text.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 69;
                    break;
                case 1:
                    key = 105;
                    break;
                case 2:
                    key = 121;
                    break;
                case 3:
                    key = 62;
                    break;
                default:
                    key = 63;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
