/*
 * Adapts a WebDavResourceDescriptor to ResourceInfo as six column values: the name, the host, the
 * port as text, a fixed label, the username, and an empty sixth value.
 */
package com.elrorio.inet.mft.management.client.gui;


import com.elrorio.inet.mft.resources.WebDavResourceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.resources.ResourceDescriptor;

class WebDavResourceAdapter implements ResourceInfo {
    public WebDavResourceAdapter(WebDavResourceDescriptor descriptor) {
        Assert.notNull(descriptor);
        resource = descriptor;
    }

    public String getFirstColumnValue() {
        return resource.getName();
    }

    public String getSecondColumnValue() {
        return resource.getHost();
    }

    public String getThirdColumnValue() {
        // The numeric port is converted to decimal text for display.
        return Integer.toString(resource.getPort());
    }

    public String getFourthColumnValue() {
        // Every WebDAV resource shows the same string here, decoded once when the class loads.
        return labels;
    }

    public String getFifthColumnValue() {
        return resource.getUsername();
    }

    public String getSixthColumnValue() {
        // This resource type has no value for the sixth column.
        return "";
    }

    public ResourceDescriptor getDescriptor() {
        // The original descriptor is returned, so callers can reach fields that are not shown in
        // the columns.
        return resource;
    }

    private final WebDavResourceDescriptor resource;
    private static final String labels;

    static {
        labels = xorToString(xorBytes(""));
    }
    private static char[] xorBytes(String str) {
        char[] dd = str.toCharArray();
        // A one-character input is XORed here; any other length is unchanged.
        if (dd.length==1) dd[0] = (char)(dd[0] ^ 0x40);
        return dd;
    }
    private static String xorToString(final char[] dd) {
        char[] ddd = dd;
        // Decoding XORs each character with a key chosen by index mod 5 and interns the result.
        for (int i = 0, im = ddd.length; i<im; i++) {
            char d = ddd[i];
            int r = 0;
            switch (i % 5) {
	case 0:
		r = 98;
		break;
	case 1:
		r = 38;
		break;
	case 2:
		r = 42;
		break;
	case 3:
		r = 15;
		break;
	default:
		r = 64;
		break;
}
            ddd[i] = (char)(d ^ (char)r);
        }
        return new String(ddd).intern();
    }
}
