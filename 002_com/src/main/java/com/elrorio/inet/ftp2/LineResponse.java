/*
 * Sends one fixed command over a CommandChannel and keeps the body of the reply as an array of
 * lines. The first reply line is dropped. Collection stops at the first line whose lower-cased
 * text begins with endMarker, or at the end of the reply, and the marker line itself is not kept.
 */
package com.elrorio.inet.ftp2;

import com.elrorio.inet.ftp.FtpException;

import com.elrorio.util.Assert;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

public final class LineResponse extends Command
{

	public LineResponse()
	{
	}

	/**
	 * Valid only after execute has succeeded, because lines is first assigned there. Each call
	 * returns a new copy.
	 */
	public String[] getLines()
	{
		return (String[])lines.clone();
	}

	public boolean isReady()
	{
		// The command needs no parameters, so checkState has nothing to reject.
		return true;
	}

	public void execute(CommandChannel channel)
		throws FtpException
	{
		Assert.notNull(channel);
		checkState();
		channel.sendCommand(command);
		String response = channel.readResponse();
		// The error check runs before any parsing, so an error reply leaves the previous lines in
		// place.
		checkError(response);
		BufferedReader reader = new BufferedReader(new StringReader(response));
		List lines = new ArrayList();
		try
		{
			// Skip the first reply line, collect lines up to the end marker
			reader.readLine();
			String line;
			while((line = reader.readLine()) != null && !line.toLowerCase().startsWith(endMarker)) 
				lines.add(line);
			// The field is replaced only once every line has been read; until then the local list
			// shadows it, so a failure part way through keeps the old result.
			this.lines = (String[])lines.toArray(new String[lines.size()]);
		}
		catch(Exception e)
		{
			throw new FtpException(e.getMessage(), e);
		}
	}

	private String lines[];
	private static final String command = xorDecode(toXorChars(""));
	private static final String endMarker = xorDecode(toXorChars(""));

	private static char[] toXorChars(String xor)
	{
		char xorChars[] = xor.toCharArray();
		if(xorChars.length == 1)
			xorChars[0] = (char)(xor.charAt(0) ^ 0x70);
		return xorChars;
	}

	// Decodes an obfuscated string constant
	private static String xorDecode(char encoded[])
	{
		char decoded[] = encoded;
		int i = 0;
		for(int j = decoded.length; i < j; i++)
		{
			int key;
			switch(i % 5)
			{
			case 0:
				key = 127;
				break;
			case 1:
				key = 108;
				break;
			case 2:
				key = 36;
				break;
			case 3:
				key = 6;
				break;
			default:
				key = 112;
				break;
			}
			decoded[i] = (char)(decoded[i] ^ key);
		}

		return (new String(decoded)).intern();
	}
}
