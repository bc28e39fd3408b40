/*
 * Supplies the table-row texts and the address match for an HTTP service entry. Each value method
 * loads the web configuration again through ValidatingEditor.loadFromOption, so this class caches
 * no configuration. The descriptor's allowed flags decide whether the HTTP part, the HTTPS part or
 * both appear. The configuration's enabled flags decide whether each part shows its address or
 * port, or the disabled text in strings[2]. Any failure while loading or reading returns a single
 * space or false to the caller instead of being thrown.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.common.WebConfiguration;
import com.elrorio.inet.mft.management.descriptors.HttpServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.util.connection.InetTools;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

class HttpServiceInfo implements ServiceInfo {
	
    private final EventContext context;
	private final HttpServiceDescriptor descriptor;
    /**
     * Entries are used by position: 0 and 1 prefix the HTTP and HTTPS parts, 2 replaces a value
     * whose protocol is disabled, 3 separates the two parts and 4 is the first-column text.
     */
    private static final String[] strings = new String[] {
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
	};
	
	public HttpServiceInfo(EventContext context, HttpServiceDescriptor descriptor) {
	    Assert.notNull(context);
	    this.context = context;
	    Assert.notNull(descriptor);
		this.descriptor = descriptor;
	}

	public String getFirstColumnValue() {
		return strings[4];
	}
	
	public String getSecondColumnValue() {
		try {
		    // The configuration is fetched on every call, so the cell reflects whatever
		    // loadFromOption returns at render time.
		    WebConfiguration webConfiguration = ValidatingEditor.loadFromOption(context).getWebConfiguration();
		    StringBuffer result = new StringBuffer();
		    if (descriptor.getHttpAllowed()) {
		        result.append(strings[0])
		              .append(webConfiguration.getHttpEnabled() ? webConfiguration.getHttpAddress() : strings[2]);
	        }
            if (descriptor.getHttpsAllowed()) {
                // The separator is added only when the HTTP part was already written, so an
                // HTTPS-only descriptor starts directly with strings[1]. Example: both allowed,
                // HTTP enabled and HTTPS disabled gives strings[0], the HTTP address, strings[3],
                // strings[1] and strings[2] in that order.
                result.append(result.length() > 0 ? strings[3] : "");
                result.append(strings[1])
                      .append(webConfiguration.getHttpsEnabled() ? webConfiguration.getHttpsAddress() : strings[2]);
            }
		    return result.toString();
		} catch (Throwable e) {
			// Any Throwable, including one from loading the configuration, yields a single space,
			// so this method never returns null.
			return " ";
		}
	}
	
	public String getThirdColumnValue() {
	    try {
	        WebConfiguration webConfiguration = ValidatingEditor.loadFromOption(context).getWebConfiguration();
	        StringBuffer result = new StringBuffer();
	        if (descriptor.getHttpAllowed()) {
	            // Same layout as the second column, but each enabled protocol shows its port,
	            // turned into text with Integer.toString.
	            result.append(strings[0])
                      .append(webConfiguration.getHttpEnabled() ? Integer.toString(webConfiguration.getHttpPort()) : strings[2]);
            }
            if (descriptor.getHttpsAllowed()) {
                result.append(result.length() > 0 ? strings[3] : "");
                result.append(strings[1])
                      .append(webConfiguration.getHttpsEnabled() ? Integer.toString(webConfiguration.getHttpsPort()) : strings[2]);
            }
            return result.toString();
        } catch (Throwable e) {
        	return " ";
        }
	}

	public String getFourthColumnValue() {
		// The fourth column is always blank for this service kind.
		return "";
	}

	public ServiceDescriptor getDescriptor() {
		return descriptor;
	}

	public boolean matches(String userName) {
		// This entry never matches a user name, whatever name is given.
		return false;
	}

	public boolean hasAddress(String ip, int port) {
		try {
		    WebConfiguration webConfiguration = ValidatingEditor.loadFromOption(context).getWebConfiguration();
		    // Both bindings are compared whatever the descriptor's allowed flags and the
		    // configuration's enabled flags say, so a disabled protocol's address and port can
		    // still match.
		    return InetTools.sameBinding(ip, port, webConfiguration.getHttpAddress(), webConfiguration.getHttpPort()) 
                || InetTools.sameBinding(ip, port, webConfiguration.getHttpsAddress(), webConfiguration.getHttpsPort());
	    } catch (Throwable e) {
	        // A failure to load the configuration counts as no match.
	        return false;
	    }
	}

    private static char[] decodeChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 0x3a);
        }
        return chars;
    }

    // XOR-decodes an obfuscated string literal with a 5-byte repeating key.
    private static String decodeString(char[] chars) {
        int len = chars.length;
        for (int i = 0; i < len; i++) {
            chars[i] = (char)(chars[i] ^ (i % 5 != 0
                    ? i % 5 != 1
                        ? i % 5 != 2
                            ? i % 5 != 3 ? 58 : 98
                            : 74
                        : 6
                    : 121));
        }
        return new String(chars).intern();
    }
}
