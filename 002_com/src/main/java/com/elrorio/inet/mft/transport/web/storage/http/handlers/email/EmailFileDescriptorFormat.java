/*
 * Renders one descriptor as four labelled text lines: the file name taken from path, a
 * human-readable size, the expiration date and a download URL. The URL joins the scheme, server
 * name, port and context path given to the constructor with the URL-encoded domain name and the
 * descriptor id. The strings table is filled once in the static block through
 * xorDecode(toXorChars(...)), and format, formatDate, formatUrl and encode pick entries from it by
 * position.
 */
package com.elrorio.inet.mft.transport.web.storage.http.handlers.email;

import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.inet.vfs.VfsFactory;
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
     * Ten entries, used by position: 0 to 3 are URL pieces, 4 is the charset name for URLEncoder,
     * 5 is the date pattern and 6 to 9 are line labels.
     */
    private static final String[] strings;

    static {
        String s1 = xorDecode(toXorChars(""));
        String s2 = xorDecode(toXorChars(""));
        String s3 = xorDecode(toXorChars(""));
        String s4 = xorDecode(toXorChars(""));
        String s5 = xorDecode(toXorChars(""));
        String s6 = xorDecode(toXorChars(""));
        String s7 = xorDecode(toXorChars(""));
        String s8 = xorDecode(toXorChars(""));
        String s9 = xorDecode(toXorChars(""));
        String s10 = xorDecode(toXorChars(""));
        strings = new String[] { s1, s2, s3, s4, s5, s6, s7, s8, s9, s10 };
    }

    /**
     * serverName must pass isValidString and contextPath must be non-null, though it may be empty;
     * the port is not checked.
     */
    public EmailFileDescriptorFormat(String serverName, int serverPort, String contextPath)
    {
        Assert.isValidString(serverName);
        this.serverName = serverName;
        this.serverPort = serverPort;

        Assert.notNull(contextPath);
        this.contextPath = contextPath;
    }

    /**
     * The lines come out as name, size, date and URL, each ending in "\n". A non-zero shared guard
     * flips Event.flag once per call, and the returned text is the same either way.
     */
    public String format(EmailFileDescriptor descriptor, MftDomain domain) {
        int guard = EmailFileDescriptor.guard;
        StringBuffer sb = new StringBuffer();
        sb.append(strings[8]).append(VfsFactory.getName(descriptor.getPath())).append("\n");
        sb.append(strings[7]).append(ByteFormat.format(descriptor.getSize())).append("\n");
        sb.append(strings[6]).append(formatDate(descriptor)).append("\n");
        sb.append(strings[9]).append(formatUrl(descriptor, domain)).append("\n");
        String s = sb.toString();
        if (guard != 0) {
            Event.flag = !Event.flag;
        }
        return s;
    }

    private String formatDate(EmailFileDescriptor descriptor) {
        // A fresh SimpleDateFormat is made on each call because instances of that class are not
        // thread-safe and must not be shared across threads.
        SimpleDateFormat formatter = new SimpleDateFormat(strings[5]);
        return formatter.format(descriptor.getExpirationDate());
    }

    private String formatUrl(EmailFileDescriptor descriptor, MftDomain domain) {
        StringBuffer sb = new StringBuffer();
        // The port is always written out, even where it is the default port for the scheme.
        sb.append(descriptor.getScheme()).append(strings[2]).append(serverName).append(':').
            append(serverPort).append(contextPath);
        // Only the domain name is URL-encoded; the descriptor id is appended exactly as stored.
        sb.append(strings[3]).append(strings[0]).append(encode(domain.getName())).append(strings[1]).append(descriptor.getId());
        return sb.toString();
    }

    private String encode(String s) {
        try {
            // If the charset named by strings[4] is unsupported, the method returns the name
            // unencoded instead of failing.
            return URLEncoder.encode(s, strings[4]);
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }

    /**
     * Only a one-character string gets an extra XOR with 33 here; longer and empty strings pass
     * through unchanged.
     */
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 33;
        }
        return chars;
    }

    /**
     * XORs each character in place with one of five keys chosen by i % 5 (position 7 gives 7 % 5 =
     * 2, so key 102), then interns the result so equal strings share one instance.
     */
    private static String xorDecode(char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] ^= 107;
                    break;
                case 1:
                    chars[i] ^= 10;
                    break;
                case 2:
                    chars[i] ^= 102;
                    break;
                case 3:
                    chars[i] ^= 83;
                    break;
                default:
                    chars[i] ^= 33;
                    break;
            }
        }
        return new String(chars).intern();
    }
}
