package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.common.WebConfiguration;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.WebDavServiceDescriptor;
import com.elrorio.inet.util.connection.InetTools;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

class WebDavServiceInfo implements ServiceBinding {

	public WebDavServiceInfo(EventContext context, WebDavServiceDescriptor descriptor) {
		Assert.notNull(context);
		this.context = context;
		Assert.notNull(descriptor);
		this.descriptor = descriptor;
	}

	public String getServiceName() {
		return encodedStrings[4];
	}

	public String getUrls() {
		try {
			ManagerConfigurationSet config = ManagerConfigurationSet.fromOptions(context);
			WebConfiguration web = config.getWebConfiguration();
			StringBuffer addresses = new StringBuffer();
			if (descriptor.getHttpAllowed()) {
				addresses.append(encodedStrings[3]).append(web.getHttpEnabled() ? web.getHttpAddress() : encodedStrings[2]);
			}
			if (descriptor.getHttpsAllowed()) {
				addresses.append(addresses.length() > 0 ? encodedStrings[0] : "");
				addresses.append(encodedStrings[1]).append(web.getHttpsEnabled() ? web.getHttpsAddress() : encodedStrings[2]);
			}
			return addresses.toString();
		} catch (Throwable e) {
			// ignore
		}
		return " ";
	}

	public String getPorts() {
		try {
			ManagerConfigurationSet config = ManagerConfigurationSet.fromOptions(context);
			WebConfiguration web = config.getWebConfiguration();
			StringBuffer ports = new StringBuffer();
			if (descriptor.getHttpAllowed()) {
				ports.append(encodedStrings[3]).append(web.getHttpEnabled() ? Integer.toString(web.getHttpPort()) : encodedStrings[2]);
			}
			if (descriptor.getHttpsAllowed()) {
				ports.append(ports.length() > 0 ? encodedStrings[0] : "");
				ports.append(encodedStrings[1]).append(web.getHttpsEnabled() ? Integer.toString(web.getHttpsPort()) : encodedStrings[2]);
			}
			return ports.toString();
		} catch (Throwable e) {
			// ignore
		}
		return " ";
	}

	public String getContextPath() {
		return "";
	}

	public ServiceDescriptor getDescriptor() {
		return descriptor;
	}

	public boolean isBlocked(String instId) {
		return false;
	}

	public boolean matchesBinding(String ip, int port) {
		try {
			ManagerConfigurationSet config = ManagerConfigurationSet.fromOptions(context);
			WebConfiguration web = config.getWebConfiguration();
			return (InetTools.sameBinding(ip, port, web.getHttpAddress(), web.getHttpPort()) 
					|| InetTools.sameBinding(ip, port, web.getHttpsAddress(), web.getHttpsPort()));
		} catch (Throwable e) {
			// ignore
		}
		return false;
	}

	private static char[] xorChars(String string) {
		char[] chars = string.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0b01110010;
		}
		return chars;
	}

	// decodes a string literal with a repeating five-character key
	private static String xorToString(char[] chars) {
		for (int i = 0, len = chars.length; i < len; i++) {
			chars[i] ^= "/\u000BTMr".charAt(i % 5);
		}
		return new String(chars).intern();
	}
	
	private static final String[] encodedStrings;

	static {
		encodedStrings = (new String[] {
			xorToString(xorChars("")), xorToString(xorChars("")), xorToString(xorChars("")), xorToString(xorChars("")), xorToString(xorChars(""))
		});
	}

	private final EventContext context;
	private final WebDavServiceDescriptor descriptor;
}
