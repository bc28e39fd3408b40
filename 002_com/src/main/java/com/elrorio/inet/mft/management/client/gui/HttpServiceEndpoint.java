/*
 * ServiceBinding for an HTTP service descriptor; it builds address and port text from the web
 * configuration, which is read from the context options on every call. Each text joins an HTTP
 * part and an HTTPS part, each present only when the descriptor allows that protocol, and shows a
 * placeholder label when the protocol is disabled in the configuration. Any failure while reading
 * the configuration yields a single space, or false for isBoundTo, instead of an exception.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.common.WebConfiguration;
import com.elrorio.inet.mft.management.descriptors.HttpServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.util.connection.InetTools;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

//-----------------------------------------------------------------------------
class HttpServiceEndpoint implements ServiceBinding
{
	//---------------------------------------------------------------------------
	private final EventContext context;
	private final HttpServiceDescriptor descriptor;

	//---------------------------------------------------------------------------
	private static final String[] labels = new String[]{decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),};

	//---------------------------------------------------------------------------
	public HttpServiceEndpoint(EventContext context, HttpServiceDescriptor descriptor)
	{
		// Both arguments are required; each is checked before it is stored.
		Assert.notNull(context);
		this.context = context;

		Assert.notNull(descriptor);
		this.descriptor = descriptor;
	}

	//---------------------------------------------------------------------------
	public String getTitle()
	{
		// Returns the label directly, without a StringResource lookup.
		return labels[4];
	}

	//---------------------------------------------------------------------------
	public String getAddressText()
	{
		try
		{
			// The configuration is fetched anew here, so the text reflects the current options
			// rather than a value cached at construction.
			WebConfiguration config = ManagerConfigurationSet.fromOptions(context).getWebConfiguration();
			StringBuffer buffer = new StringBuffer();

			if (descriptor.getHttpAllowed())
			{
				buffer.append(labels[0]).append(config.getHttpEnabled() ? config.getHttpAddress() : labels[2]);
			}

			if (descriptor.getHttpsAllowed())
			{
				// The separator is added only when an HTTP part already exists. For example, with
				// both protocols allowed, HTTP enabled and HTTPS disabled, the text is labels[0] +
				// the HTTP address + labels[1] + labels[3] + labels[2].
				buffer.append(buffer.length() > 0 ? labels[1] : "");
				buffer.append(labels[3]).append(config.getHttpsEnabled() ? config.getHttpsAddress() : labels[2]);
			}

			return buffer.toString();
		}
		catch (Throwable t)
		{
			// A failure anywhere in the configuration lookup or formatting yields a single space,
			// never an empty string.
			return " ";
		}
	}

	//---------------------------------------------------------------------------
	public String getPortText()
	{
		try
		{
			WebConfiguration config = ManagerConfigurationSet.fromOptions(context).getWebConfiguration();
			StringBuffer buffer = new StringBuffer();
			if (descriptor.getHttpAllowed())
			{
				// Same layout as getAddressText, with the port numbers converted through
				// Integer.toString.
				buffer.append(labels[0]).append((config.getHttpEnabled() ? Integer.toString(config.getHttpPort()) : labels[2]));
			}

			if (descriptor.getHttpsAllowed())
			{
				buffer.append(buffer.length() > 0 ? labels[1] : "");
				buffer.append(labels[3]).append((config.getHttpsEnabled() ? Integer.toString(config.getHttpsPort()) : labels[2]));
			}

			return buffer.toString();
		}
		catch (Throwable t)
		{
			// As with the address, a failure yields a single space.
			return " ";
		}
	}

	//---------------------------------------------------------------------------
	public String getAuxiliaryText()
	{
		return "";
	}

	//---------------------------------------------------------------------------
	public ServiceDescriptor getDescriptor()
	{
		return descriptor;
	}

	//---------------------------------------------------------------------------
	public boolean isAvailable(String bootStatus)
	{
		// Returns false for every boot status.
		return false;
	}

	//---------------------------------------------------------------------------
	public boolean isBoundTo(String address, int port)
	{
		try
		{
			WebConfiguration config = ManagerConfigurationSet.fromOptions(context).getWebConfiguration();

			// Matches when the address and port equal either the HTTP or the HTTPS binding. The
			// enabled flags and the descriptor's allowed flags are not consulted.
			return (InetTools.sameBinding(address, port, config.getHttpAddress(), config.getHttpPort()) || InetTools.sameBinding(address, port, config.getHttpsAddress(), config.getHttpsPort()));
		}
		catch (Throwable t)
		{
			// A configuration failure counts as not bound.
			return false;
		}
	}

	// Decodes an embedded string constant.
	private static char[] decodeChars(String in)
	{
		final char[] chars = in.toCharArray();

		if (chars.length == 1)
		{
			// One-character inputs are XORed here and again in decodeString.
			chars[0] = (char) (chars[0] ^ 'Z');
		}

		return chars;
	}

	private static String decodeString(final char[] _chars)
	{
		for (int i = 0, len = _chars.length; i < len; ++i)
		{
			// The XOR key is picked by position modulo 5.
			_chars[i] = (char) (_chars[i] ^ ((i % 5) != 0 ? (i % 5) != 1 ? (i % 5) != 2 ? (i % 5) != 3 ? 90 : 58 : 26 : 14 : 106));
		}

		return (new String(_chars)).intern();
	}

}
