/*
 * An IOException for transport failures. The constructor that wraps an exception builds its
 * message as MESSAGE_PARTS[1], then the cause's class name, then MESSAGE_PARTS[0], then the
 * cause's message, and records the cause.
 */
package com.elrorio.inet.ssh.transport;

import java.io.IOException;

public class TransportException extends IOException 
{

	private static final String[] MESSAGE_PARTS;
	
	public TransportException() 
	{
	}

	public TransportException(String s) 
	{
		super(s);
	}

	public TransportException(Exception exception) 
	{
		this((new StringBuffer()).append(MESSAGE_PARTS[1]).append(exception.getClass().getName()).append(MESSAGE_PARTS[0]).append(exception.getMessage()).toString());
		// This works because this(String) sets no cause; initCause throws if a cause is already
		// set.
		initCause(exception);
	}

	// decodes the XOR-masked message parts
	static 
	{
		String as[] = new String[2];
		char ac[] = "".toCharArray();
		// The key cycles by index modulo 5; index 4, for example, uses 108.
		for(int j = 0; j < ac.length; j++)
		{
			int key;
			switch(j % 5)
			{
			case 0:
				key = 44;
				break;

			case 1:
				key = 70;
				break;

			case 2:
				key = 66;
				break;

			case 3:
				key = 48;
				break;

			default:
				key = 108;
				break;
			}
			ac[j] = (char)(ac[j] ^ key);
		}
		as[0] = (new String(ac)).intern();

		char ac2[] = "".toCharArray();
		for(int j = 0; j < ac2.length; j++)
		{
			int key;
			switch(j % 5)
			{
			case 0:
				key = 44;
				break;

			case 1:
				key = 70;
				break;

			case 2:
				key = 66;
				break;

			case 3:
				key = 48;
				break;

			default:
				key = 108;
				break;
			}
			ac2[j] = (char)(ac2[j] ^ key);
		}
		as[1] = (new String(ac2)).intern();
		MESSAGE_PARTS = as;
	}
}
