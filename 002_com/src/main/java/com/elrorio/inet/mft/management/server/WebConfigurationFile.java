/*
 * Stores a WebConfiguration as a properties file whose reads and writes go through a
 * TransactedFileSource bound to a Commons Transaction FileResourceManager. write flattens the
 * twelve settings into DataProperties under fixed keys decoded at class load. read rebuilds the
 * object from whatever properties are present and supplies a default for each missing one.
 * toProperties and fromProperties must use the same keys and the same excluded-cipher separator
 * for values to round-trip.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.management.common.WebConfiguration;
import com.elrorio.util.DataProperties;
import com.elrorio.util.StringTools;
import com.elrorio.util.serialization.PropertiesFile;
import com.elrorio.util.serialization.TransactedFileSource;

import java.io.IOException;
import java.util.Properties;

import org.apache.commons.transaction.file.FileResourceManager;

public class WebConfigurationFile extends PropertiesFile
{
	
	private static final String httpEnabledKey = decodeString(
			toScrambledChars(
					""));
	private static final String httpAddressKey = decodeString(
			toScrambledChars(
					""));
	private static final String httpPortKey = decodeString(
			toScrambledChars(
					""));
	
	private static final String httpsEnabledKey = decodeString(
			toScrambledChars(
					""));
	private static final String httpsAddressKey = decodeString(
			toScrambledChars(
					""));
	private static final String httpsPortKey = decodeString(
			toScrambledChars(
					""));
	
	private static final String keyAliasKey = decodeString(
			toScrambledChars(
					""));
	private static final String excludedCiphersKey = decodeString(
			toScrambledChars(
					""));
	
	private static final String lostPasswordEnabledKey = decodeString(
			toScrambledChars(
					""));
	
	private static final String redirectHttpKey = decodeString(
            toScrambledChars(
                    ""));
	
	private static final String domainVisibleKey = decodeString(
            toScrambledChars(
                    ""));
	
	private static final String defaultDomainKey = decodeString(
            toScrambledChars(
                    ""));
	
	/**
	 * These are fallbacks for absent port keys: a file lacking the HTTP port key reads back as 80,
	 * and one lacking the HTTPS port key as 443.
	 */
	private static final int defaultHttpPort = 80;
	private static final int defaultHttpsPort = 443;
	
	private static final String defaultAddress = decodeString(
			toScrambledChars(
					""));
	
	public WebConfigurationFile(
			String name,
			FileResourceManager fileResourceManager)
	{
		super(
				new TransactedFileSource(
						name,
						fileResourceManager));
	}
	
	public void write(Object object) throws IOException
	{
		// The cast makes any object other than a WebConfiguration fail with ClassCastException
		// before anything is written.
		super.write(
				toProperties((WebConfiguration) object));
	}
	
	public Object read() throws IOException
	{
		// The parent reads a Properties object, which fromProperties converts and completes with
		// defaults.
		return fromProperties(
				(Properties) super.read());
	}
	
	private DataProperties toProperties(
			final WebConfiguration webConfiguration)
	{
		DataProperties properties = new DataProperties();
		
		properties.setProperty(
				httpEnabledKey,
				webConfiguration.getHttpEnabled());
		properties.setProperty(
				httpAddressKey,
				webConfiguration.getHttpAddress());
		properties.setProperty(
				httpPortKey,
				webConfiguration.getHttpPort());
		
		properties.setProperty(
				httpsEnabledKey,
				webConfiguration.getHttpsEnabled());
		properties.setProperty(
				httpsAddressKey,
				webConfiguration.getHttpsAddress());
		properties.setProperty(
				httpsPortKey,
				webConfiguration.getHttpsPort());
		
		properties.setProperty(
				keyAliasKey,
				webConfiguration.getKeyAlias());
		// The cipher array is joined into one value; fromProperties splits it with the same
		// separator argument, so the two calls must change together.
		properties.setProperty(
				excludedCiphersKey,
				StringTools.combine(
						webConfiguration.getExcludedCiphers(),
						""));
		
		
		properties.setProperty(
                lostPasswordEnabledKey,
                webConfiguration.getLostPasswordEnabled());
		
		properties.setProperty(
		        redirectHttpKey,
		        webConfiguration.getRedirectHttp());
		
		properties.setProperty(
		        domainVisibleKey,
		        webConfiguration.getDomainVisible());
		
		properties.setProperty(
		        defaultDomainKey,
		        webConfiguration.getDefaultDomain());
		
		return properties;
	}
	
	private WebConfiguration fromProperties(
			final Properties props)
	{
		// Wrapping the loaded properties gives access to typed getProperty overloads. Each
		// default's type picks the overload, so changing a default's type changes which
		// getProperty is called.
		DataProperties properties = new DataProperties(props);
		
		// Arguments are positional and must follow WebConfiguration's constructor order: HTTP
		// enabled, address and port, the same three for HTTPS, key alias, excluded ciphers,
		// lost-password flag, HTTP redirect, domain visibility and default domain. Missing flags
		// default to off for HTTP, HTTPS and redirect, and to on for lost password and domain
		// visibility.
		WebConfiguration webConfiguration =
			new WebConfiguration(
					
					properties.getProperty(
							httpEnabledKey,
							false),
					properties.getProperty(
							httpAddressKey,
							defaultAddress),
					properties.getProperty(
							httpPortKey,
							defaultHttpPort),
					
					properties.getProperty(
							httpsEnabledKey,
							false),
					properties.getProperty(
							httpsAddressKey,
							defaultAddress),
					properties.getProperty(
							httpsPortKey,
							defaultHttpsPort),
					
					properties.getProperty(
							keyAliasKey,
							""),
					StringTools.split(
							properties.getProperty(
									excludedCiphersKey,
									""),
									"",
							false),
					
					properties.getProperty(
                            lostPasswordEnabledKey,
                            true),
					properties.getProperty(
					        redirectHttpKey,
					        false),
					properties.getProperty(
                            domainVisibleKey,
                            true),
                    properties.getProperty(
                            defaultDomainKey,
                            ""));
		
		return webConfiguration;
	}
	
	private static char[] toScrambledChars(
			String value)
	{
		char c[] = value.toCharArray();
		// Only a one-character input gets this extra XOR before decodeString.
		if (c.length == 1)
		{
			c[0] = (char)(c[0] ^ 0x6e);
		}
		return c;
	}
	
	// Reverses the repeating five-key XOR applied to the string constants.
	private static String decodeString(
			final char key[])
	{
		for (int count = 0, length = key.length; count < length; count++)
		{
			key[count] ^= (char)(
				new byte[]{23,89,107,98,110,}[
				count % 5]);
		}
		return new String(key).intern();
	}
}
