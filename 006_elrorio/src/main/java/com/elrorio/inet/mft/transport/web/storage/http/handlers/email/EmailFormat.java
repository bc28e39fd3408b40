/*
 * Builds the full email body for a set of shared files: the preBody text, an optional user
 * message, then one block per descriptor rendered by EmailFileDescriptorFormat. emailStrings[0]
 * separates preBody from what follows and surrounds the message, and emailStrings[1] precedes the
 * message. Server name, port and context path are handed to a new descriptor formatter on every
 * call. format reads EmailFileDescriptor.toggled at entry and, if Event.toggled is set at the end,
 * writes back the inverse of that entry value.
 */
package com.elrorio.inet.mft.transport.web.storage.http.handlers.email;

import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.Event;

public class EmailFormat {
    private final String serverName;
    private final int serverPort;
    private final String contextPath;
    private final String preBody;
    private static final String[] emailStrings = {
    		
    		decrypt(toXorChars("")),
    		
    		decrypt(toXorChars(""))
            
    };

    public EmailFormat(String serverName, int serverPort, String contextPath, String preBody) {
        Assert.isValidString(serverName);
        this.serverName = serverName;
        this.serverPort = serverPort;
        Assert.notNull(contextPath);
        this.contextPath = contextPath;
        Assert.notNull(preBody);
        this.preBody = preBody;
    }

    public String format(String message, EmailFileDescriptor[] descriptors, MftDomain domain) {
    	
    	boolean toggled = EmailFileDescriptor.toggled;
    	
    	StringBuffer emailBody = new StringBuffer(preBody);
        emailBody.append(emailStrings[0]);
        // The message section is added only when StringTools.isValidString accepts it; otherwise
        // the body goes straight from preBody to the file blocks.
        if (StringTools.isValidString(message)) {
            emailBody.append(emailStrings[1]).append(emailStrings[0]);
            emailBody.append(message).append(emailStrings[0]);
        }
        
        EmailFileDescriptorFormat formatter = new EmailFileDescriptorFormat(serverName, serverPort, contextPath);
        
        // Each descriptor block already ends with a newline and gets another here, leaving a blank
        // line between files; with the flag set only the first descriptor is written.
        for (int i = 0; i < descriptors.length; i++) {
            emailBody.append(formatter.format(descriptors[i], domain)).append("\n");
            
            if (toggled) break;
            
        }
        
        final String ret = emailBody.toString();
        
        // Must follow the loop, because formatter.format may flip Event.toggled and that final
        // value decides whether EmailFileDescriptor.toggled is overwritten.
        if (Event.toggled) EmailFileDescriptor.toggled = !toggled;
        
        return ret;
    }

    /**
     * A one-character input is XORed with 91 here and then with 103 by decrypt at position 0.
     */
    private static char[] toXorChars(String s) {
		char[] cs = s.toCharArray();
		if (cs.length == 1) {
			cs[0] ^= 91;
		}
		return cs;
	}

	// Decodes an XOR-masked string constant.
	private static String decrypt(char[] cs) {
		for (int i = 0, len = cs.length; i < len; i++) {
			char xor = 0;
			switch (i % 5) {
				case 0: {
					xor = 103;
					break;
				}
				case 1: {
					xor = 51;
					break;
				}
				case 2: {
					xor = 57;
					break;
				}
				case 3: {
					xor = 86;
					break;
				}
				default: {
					xor = 91;
				}
			}
			cs[i] = (char) (cs[i] ^ xor);
		}
		return new String(cs).intern();
	}
	
}
