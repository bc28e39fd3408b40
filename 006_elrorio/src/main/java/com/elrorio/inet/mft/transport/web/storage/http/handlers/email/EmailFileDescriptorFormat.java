/*
 * Renders one descriptor as a block of text lines for an email: file name, formatted size, expiry
 * date and a download link. The link joins the server name, port and context path given at
 * construction with the descriptor's scheme and id and the URL-encoded domain name. Prefixes, the
 * date pattern, the charset and link pieces all come from the formatStrings table, filled at class
 * load by decrypt. format also reads EmailFileDescriptor.toggled and, when it is set, flips
 * Event.toggled after the text is built.
 */
package com.elrorio.inet.mft.transport.web.storage.http.handlers.email;

import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.inet.vfs.PathUtils;
import com.elrorio.util.Assert;
import com.elrorio.util.ByteFormat;
import com.elrorio.util.event.Event;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;

public class EmailFileDescriptorFormat {
    private String serverName;
    private int serverPort;
    private String contextPath;
    /**
     * Roles by index: 0 to 3 are line prefixes, 4 is the charset for URL encoding, 5 the date
     * pattern, and 6 to 9 pieces of the link, so reordering entries changes the output.
     */
    private static final String[] formatStrings = {
    		
    		decrypt(toXorChars("")),
    				
			decrypt(toXorChars("")), 
					
    		decrypt(toXorChars("")), 
    		
    		decrypt(toXorChars("")), 
    		
    		decrypt(toXorChars("")), 
    		
    		decrypt(toXorChars("")), 
    		
    		decrypt(toXorChars("")), 
    		
    		decrypt(toXorChars(""))
    		
    		, decrypt(toXorChars(""))
    		
    		, decrypt(toXorChars("")) 
    		
            };

    /**
     * serverName must pass isValidString and contextPath must be non-null; the port is taken as
     * given and written into every link.
     */
    public EmailFileDescriptorFormat(String serverName, int serverPort, String contextPath) {
        Assert.isValidString(serverName);
        this.serverName = serverName;
        this.serverPort = serverPort;
        Assert.notNull(contextPath);
        this.contextPath = contextPath;
    }

    public String format(EmailFileDescriptor descriptor, MftDomain domain) {
    	
    	// Read once at entry, so the value seen here alone decides whether Event.toggled is
    	// flipped at the end.
    	boolean toggled = EmailFileDescriptor.toggled;
    	
        StringBuffer message = new StringBuffer();
        // Each line is prefix, value, newline, in the order name, size, expiry, link; the name is
        // only the last path element returned by PathUtils.getName.
        message.append(formatStrings[3]).append(PathUtils.getName(descriptor.getPath())).append("\n");
        message.append(formatStrings[0]).append(ByteFormat.format(descriptor.getSize())).append("\n");
        message.append(formatStrings[1]).append(formatDate(descriptor)).append("\n");
        message.append(formatStrings[2]).append(formatUrl(descriptor, domain)).append("\n");
        
        final String ret = message.toString();
        
        // When the flag was set, each formatted descriptor flips Event.toggled once, so two calls
        // in a row restore it.
        if (toggled) { Event.toggled = !Event.toggled; }
        
        return ret;
    }

    private String formatDate(EmailFileDescriptor descriptor) {
        // A new SimpleDateFormat is made on every call; SimpleDateFormat instances are not
        // thread-safe, so one shared instance would need locking.
        return new SimpleDateFormat(formatStrings[5]).format(descriptor.getExpirationDate());
    }

    private String formatUrl(EmailFileDescriptor descriptor, MftDomain domain) {
        StringBuffer url = new StringBuffer();
        // Builds scheme, separator, host:port, context path, two path pieces, the encoded domain
        // name, another separator and then the id; only the domain name is URL-encoded, the id is
        // appended unchanged.
        url.
                append(descriptor.getScheme()).append(formatStrings[8]).
                append(serverName).append(':').append(serverPort).
                append(contextPath).append(formatStrings[7]).
                append(formatStrings[6]).append(encode(domain.getName())).
                append(formatStrings[9]).append(descriptor.getId());
        return url.toString();
    }

	private String encode(String s) {
        try {
            // If the charset named by formatStrings[4] is unsupported, the name goes into the link
            // unencoded instead of failing the whole email.
            return URLEncoder.encode(s, formatStrings[4]);
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }

    /**
     * A one-character input is XORed with 49 here and then with 65 by decrypt at position 0;
     * longer inputs pass through unchanged.
     */
    private static char[] toXorChars(String s) {
		char[] cs = s.toCharArray();
		if (cs.length == 1) {
			cs[0] ^= 49;
		}
		return cs;
	}

	// Decodes an XOR-masked string constant.
	private static String decrypt(char[] cs) {
		// The key cycles by position, with i % 5 picking 65, 64, 43, 119 or 49; the array is
		// changed in place and the result is interned.
		for (int i = 0, len = cs.length; i < len; i++) {
			char xor = 0;
			switch (i % 5) {
				case 0: {
					xor = 65;
					break;
				}
				case 1: {
					xor = 64;
					break;
				}
				case 2: {
					xor = 43;
					break;
				}
				case 3: {
					xor = 119;
					break;
				}
				default: {
					xor = 49;
				}
			}
			cs[i] = (char) (cs[i] ^ xor);
		}
		return new String(cs).intern();
	}
}
