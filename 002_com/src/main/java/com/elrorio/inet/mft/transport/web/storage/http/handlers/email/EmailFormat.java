/*
 * Builds an email body: the preBody text first, then an optional recipient block, then one block
 * per descriptor produced by EmailFileDescriptorFormat. The server name, port and context path are
 * passed to that formatter unchanged. strings[0] is appended after preBody and around the
 * recipient, and strings[1] comes before the recipient.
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

    private static final String[] strings;

    static {
        String s1 = xorDecode(toXorChars(""));
        String s2 = xorDecode(toXorChars(""));
        strings = new String[] { s1, s2 };
    }

    /**
     * serverName must pass isValidString; contextPath and preBody must be non-null but may be
     * empty.
     */
    public EmailFormat(String serverName, int serverPort, String contextPath, String preBody) {
        Assert.isValidString(serverName);
        this.serverName = serverName;
        this.serverPort = serverPort;
        
        Assert.notNull(contextPath);
        this.contextPath = contextPath;

        Assert.notNull(preBody);
        this.preBody = preBody;
    }

    /**
     * A new descriptor formatter is made per call. Because each formatted block already ends in
     * "\n", the extra "\n" leaves a blank line between files. A null descriptors array throws
     * NullPointerException.
     */
    public String format(String recipient, EmailFileDescriptor[] descriptors, MftDomain domain)    {
        int guard = EmailFileDescriptor.guard;
        StringBuffer sb = new StringBuffer(preBody);
        sb.append(strings[0]);
        // The recipient block is skipped for any recipient that fails StringTools.isValidString.
        if (StringTools.isValidString(recipient)) {
            sb.append(strings[1]).append(strings[0]);
            sb.append(recipient).append(strings[0]);
        }
        EmailFileDescriptorFormat descriptorFormat = new EmailFileDescriptorFormat(serverName, serverPort, contextPath);

        for (int i = 0; i < descriptors.length; i++) {
            String formatted = descriptorFormat.format(descriptors[i], domain);
            sb.append(formatted).append("\n");
            if (guard != 0) {
                break;
            }
        }
        String buf = sb.toString();
        // While Event.flag is set, each call raises the shared guard, which changes how the loops
        // in all these classes run on later calls.
        if (Event.flag) {
            guard++;
            EmailFileDescriptor.guard = guard;
        }

        return buf;
    }

    /**
     * Only a one-character string gets an extra XOR with 34; other strings are returned unchanged.
     */
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 34;
        }
        return chars;
    }

    /**
     * Each character is XORed in place with the key picked by i % 5; for example, position 3 uses
     * key 39. The result is then interned.
     */
    private static String xorDecode(char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] ^= 21;
                    break;
                case 1:
                    chars[i] ^= 58;
                    break;
                case 2:
                    chars[i] ^= 51;
                    break;
                case 3:
                    chars[i] ^= 39;
                    break;
                default:
                    chars[i] ^= 34;
                    break;
            }
        }
        return new String(chars).intern();
    }
}
