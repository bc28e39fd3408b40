/*
 * Parses one cookie header into a name, a value and its attributes. parse re-encodes the unfolded
 * header text as US-ASCII and lets MimeHeader split it into header name and value. It then
 * tokenizes that value: the first token gives cookieName and cookieValue, and each later token
 * goes to setAttribute or sets secure. The lookup names and the date patterns all come from the
 * strings table, which the static block fills before any instance exists.
 */
package com.elrorio.inet.http;

import com.elrorio.inet.mime.MimeException;
import com.elrorio.inet.mime.MimeHeader;
import com.elrorio.util.ByteBuffer;

import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.TimeZone;

/**
 * Encapsulates an HTTP cookie.
 */
public class HttpCookie extends MimeHeader {
    /**
     * Two entries of the decoded table, tried in order by parseExpires until one parses.
     */
    private static final String[] dateFormats;
    private String cookieName;
    private String cookieValue;
    private String path;
    private boolean secure;
    private String domain;
    /**
     * Stays null when no expires attribute appears or when none of the patterns parses its value.
     */
    private Date expires;
    private String comment;

    /**
     * Default constructor. Initializes the cookie to empty string and sets its
     * folding to false.
     *
     * @see com.elrorio.inet.mime.MimeHeader#setFolding(boolean)
     */
    public HttpCookie() throws MimeException {
        // The header name is table entry 8; class initialization has filled strings before this
        // constructor runs.
        super("", "", strings[0x8]);
        setFolding(false);
    }

    /** @return the name of the cookie. */
    public String getCookieName() {
        return cookieName;
    }

    /** @return the value of the cookie. */
    public String getCookieValue() {
        return cookieValue;
    }

    public String getPath() {
        return path;
    }

    public String getComment() {
        return comment;
    }

    public Date getExpires() {
        return expires;
    }

    public String getDomain() {
        return domain;
    }

    public boolean isSecure() {
        return secure;
    }

    @Override
    protected void parse(byte[] bytes) throws MimeException {
        // Wrapping the raw bytes lets both overloads share one parse path.
        parse(new ByteBuffer(bytes));
    }

    @Override
    protected void parse(ByteBuffer buffer) throws MimeException {
        // When this flag is false the loop stops after the first token, so only the cookie name
        // and value are read.
        boolean flag = HttpRequest.primaryFlag();
        // The buffer is replaced by the unfolded text before super.parse runs, so getValue below
        // reads the unfolded value.
        buffer = new ByteBuffer(unfold(buffer.toString()).getBytes(StandardCharsets.US_ASCII));
        super.parse(buffer);
        // Only the leading token can set the cookie name and value; every later token is treated
        // as an attribute.
        boolean firstToken = true;
        StringTokenizer tokenizer = new StringTokenizer(getValue(), "");
        while (tokenizer.hasMoreTokens()) {
            parseToken(tokenizer.nextToken(), firstToken);
            firstToken = false;
            if (!flag) {
                break;
            }
        }
    }

    /**
     * With the secondary flag false, a two-part token is a name/value pair and a one-part token is
     * either the bare cookie name, with an empty value, or a possible secure keyword. Any other
     * count falls through to the substring split at the end.
     */
    private void parseToken(String token, boolean first) {
        boolean flag = HttpRequest.secondaryFlag();
        StringTokenizer st = new StringTokenizer(token, "");
        int count = st.countTokens();
        int expected = 2;
        if (!flag) {
            if (count == 2) {
                String name = st.nextToken().trim();
                String value = st.nextToken().trim();
                if (first) {
                    cookieName = name;
                    cookieValue = value;
                } else {
                    setAttribute(name, value);
                }
                return;
            }
            // No token has been consumed yet, so this recount gives the same number, now checked
            // against a single part.
            count = st.countTokens();
            expected = 1;
        }
        if (count == expected) {
            String name = st.nextToken().trim();
            // When the flag is false, this starts from the first-token state but is replaced by
            // the keyword test, so only a later single token equal to entry 2, ignoring case, sets
            // secure.
            boolean isSecure = first;
            if (!flag) {
                if (first) {
                    cookieName = name;
                    cookieValue = "";
                    return;
                }
                isSecure = name.equalsIgnoreCase(strings[0x2]);
            }
            if (isSecure) {
                secure = true;
            }
            if (!flag) {
                return;
            }
        }
        // The first part becomes the name and the substring after the delimiter position becomes
        // the value.
        String name = st.nextToken();
        try {
            String value = token.substring(token.indexOf("") + 1);
            if (!flag && first) {
                cookieName = name;
                cookieValue = value;
                return;
            }
            setAttribute(name, value);
        } catch (IndexOutOfBoundsException ex) {
            // a malformed attribute is ignored
        }
    }

    /**
     * Matches the name without regard to case against entries 5, 6 and 3 for path, domain and
     * comment, then entry 1 for expires; a name matching none of these is dropped.
     */
    private void setAttribute(String name, String value) {
        boolean flag = HttpRequest.secondaryFlag();
        boolean matches = name.equalsIgnoreCase(strings[0x5]);
        if (!flag) {
            if (matches) {
                this.path = value;
                return;
            }
            matches = name.equalsIgnoreCase(strings[0x6]);
            if (matches) {
                domain = value;
                return;
            }
            matches = name.equalsIgnoreCase(strings[0x3]);
            if (matches) {
                comment = value;
                return;
            }
            matches = name.equalsIgnoreCase(strings[0x1]);
        }
        if (matches) {
            parseExpires(value);
        }
    }

    /**
     * Each pattern gets a new SimpleDateFormat in the time zone named by entry 4. The first
     * successful parse sets expires and returns. If every pattern fails, expires keeps its earlier
     * value. With the flag true, the first failure ends the search.
     */
    private void parseExpires(String dateString) {
        boolean flag = HttpRequest.secondaryFlag();
        int i = 0;
        while (i < dateFormats.length) {
            SimpleDateFormat sdf = new SimpleDateFormat(dateFormats[i]);
            sdf.setTimeZone(TimeZone.getTimeZone(strings[0x4]));
            try {
                expires = sdf.parse(dateString);
                return;
            } catch (ParseException pe) {
                i++;
                if (flag) {
                    return;
                }
            }
        }
    }

    // Decodes the string table used by this class.
    static {
        // Nine slots, one per decoded chunk. Each character is XORed with seed ^ key, where key
        // cycles through seven values by position within the chunk, and the character after a
        // chunk gives the next chunk's length.
        String[] decryptTable = new String[9];
        int decryptIndex = 0;
        String target = "";
        int targetLength = "".length();
        char chunkLength = '\u001b';
        int index = -1;
        int seed = 94;
        boolean lastPart = false;
        while (true) {
            index++;
            char[] targetArray = target.substring(index, Math.min(index + chunkLength, target.length())).toCharArray();
            for (int loopCursor = 0; loopCursor < targetArray.length; loopCursor++) {
                int key;
                switch (loopCursor % 7) {
                    case 0:
                        key = 39;
                        break;
                    case 1:
                        key = 87;
                        break;
                    case 2:
                        key = 94;
                        break;
                    case 3:
                        key = 68;
                        break;
                    case 4:
                        key = 74;
                        break;
                    case 5:
                        key = 48;
                        break;
                    default:
                        key = 55;
                        break;
                }
                targetArray[loopCursor] = (char) (targetArray[loopCursor] ^ (seed ^ key));
            }
            decryptTable[decryptIndex++] = new String(targetArray).intern();
            index += chunkLength;
            if (index < targetLength) {
                chunkLength = target.charAt(index);
                continue;
            }
            if (lastPart) {
                break;
            }
            // the second encoded part uses its own seed
            target = "";
            targetLength = "".length();
            chunkLength = '\u001b';
            index = -1;
            seed = 45;
            lastPart = true;
        }
        strings = decryptTable;
        // Entry 7 is tried before entry 0.
        dateFormats = new String[]{decryptTable[7], decryptTable[0]};
    }

    /**
     * Assigned in the static block above; Java allows that earlier assignment because it uses the
     * simple name.
     */
    private static final String[] strings;
}
