/*
 * Base type for FTP commands run over a CommandChannel: a subclass reports through isReady whether
 * it has what it needs and performs the exchange in execute. Subclasses call checkState before
 * sending, which passes the isReady result and a message to Assert.isValidState. They call
 * checkError on each reply, which throws an FtpException carrying the reply text when the reply
 * begins with either of two prefixes.
 */
package com.elrorio.inet.ftp2;

import com.elrorio.inet.ftp.FtpException;

import com.elrorio.util.Assert;

public abstract class Command
{

	public Command()
	{
	}

	public abstract boolean isReady();

	public abstract void execute(CommandChannel commandchannel)
		throws FtpException;

	protected void checkError(String reply)
		throws FtpException
	{
		if(reply.startsWith("") || reply.startsWith(""))
			throw new FtpException(reply);
		else
			return;
	}

	protected void checkState()
	{
		Assert.isValidState(isReady(), message);
	}

	private static final String message = xorDecode(toXorChars(""));

	private static char[] toXorChars(String xor)
	{
		char xorChars[] = xor.toCharArray();
		if(xorChars.length == 1)
			xorChars[0] = (char)(xor.charAt(0) ^ 0x3e);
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
				key = 89;
				break;
			case 1:
				key = 31;
				break;
			case 2:
				key = 95;
				break;
			case 3:
				key = 65;
				break;
			default:
				key = 62;
				break;
			}
			decoded[i] = (char)(decoded[i] ^ key);
		}

		return (new String(decoded)).intern();
	}
}
