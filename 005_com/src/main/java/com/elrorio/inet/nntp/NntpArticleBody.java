/*
 * Holds an NNTP article body as one string, built either directly or by reading lines from a
 * reader up to the first empty line, and turns it back into text for posting with dot-stuffing.
 * The reader constructor and toPostString both check the static string array in NntpException:
 * when it is non-null, reading stops after the first line and posting stops before any line is
 * added.
 */
package com.elrorio.inet.nntp;

import java.io.BufferedReader;
import java.io.Serializable;
import java.util.StringTokenizer;

public class NntpArticleBody implements Serializable {

    private String body;

    private static final String[] constants;

    // Decodes the string table
    static {
        // There are three entries: constants[0] prefixes read-error messages, constants[1] is
        // appended after each line that is read, and constants[2] both splits and ends lines in
        // toPostString.
        String[] decoded = new String[3];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char partLength = '\u001a';
        int pos = -1;
        while (true) {
            pos++;
            char[] chars = data.substring(pos, Math.min(pos + partLength, data.length())).toCharArray();
            for (int j = 0; j < chars.length; j++) {
                int mask;
                switch (j % 7) {
                    case 0:
                        mask = 115;
                        break;
                    case 1:
                        mask = 56;
                        break;
                    case 2:
                        mask = 89;
                        break;
                    case 3:
                        mask = 93;
                        break;
                    case 4:
                        mask = 13;
                        break;
                    case 5:
                        mask = 106;
                        break;
                    default:
                        mask = 53;
                        break;
                }
                chars[j] = (char) (chars[j] ^ (31 ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            if ((pos += partLength) >= dataLength) {
                break;
            }
            partLength = data.charAt(pos);
        }
        constants = decoded;
    }

    public NntpArticleBody(String bodyString) {
        this.body = bodyString;
    }

    /**
     * Any exception becomes an NntpException whose message is constants[0] plus the cause's
     * message. This includes readLine returning null at end of stream, which makes the equals call
     * fail.
     */
    public NntpArticleBody(BufferedReader rdr) throws NntpException {
        String strings[] = NntpException.getCachedStrings();
        StringBuffer sb = new StringBuffer();
        try {
            String s = rdr.readLine();
            while (!s.equals("")) {
                sb.append(s + constants[1]);
                s = rdr.readLine();
                if (strings != null) {
                    return;
                }
            }
        } catch (Exception e) {
            throw new NntpException(constants[0] + e.getMessage());
        }
        // Reached only when the loop ends on an empty line; an early return leaves body null.
        body = sb.toString();
    }

    public String getBody() {
        return body;
    }

    protected String toPostString() {
        String strings[] = NntpException.getCachedStrings();
        if (body == null)
            return null;
        StringBuffer sb = new StringBuffer();
        // StringTokenizer yields no empty tokens, so charAt(0) always has a character. A line such
        // as ".end" is posted as "..end".
        StringTokenizer lines = new StringTokenizer(body, constants[2]);
        while (lines.hasMoreElements()) {
            String line = lines.nextToken();
            if (strings == null) {
                if (line.charAt(0) == '.')
                    sb.append('.');
                sb.append(line);
                sb.append(constants[2]);
            }
            if (strings != null)
                break;
        }
        return sb.toString();
    }

}
