/*
 * Holds a domain, user name and password as an immutable-by-API credential token. The constructor
 * checks its arguments through Assert before storing them. equals and hashCode use only domain and
 * user name, so two tokens that differ just in password are equal and hash alike. toString joins
 * two decoded string constants with the domain and user name and leaves the password out. The
 * public static counter here is also advanced by UploadProgressToken.setBytesCopied, and the
 * constructor flips Event.toggleFlag when that counter is non-zero.
 */
package com.elrorio.inet.mft.transport.web.tokens;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;

public class AuthToken implements Token {
    private String domain;
    private String username;
    private String password;
    public static int toggleCount;
    private static final String[] strings = {decode(toXorChars("")), decode(toXorChars(""))};

    public AuthToken(String domain, String username, String password) {
        // The counter is sampled first, so the flag flip below depends on its value at entry; if
        // an assertion throws, no flip happens.
        int count = AuthToken.toggleCount;
        Assert.isValidString(domain);
        Assert.isValidString(username);
        Assert.notNull(password);
        this.domain = domain;
        this.username = username;
        this.password = password;
        // flips the shared event flag whenever the counter is set
        if (count != 0) {
            Event.toggleFlag = !Event.toggleFlag;
        }
    }

    public String getDomain() {
        return domain;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public boolean equals(Object object) {
        if (this == object) return true;
        if (object == null || getClass() != object.getClass()) return false;

        AuthToken authToken = (AuthToken) object;

        // Password is excluded to stay consistent with hashCode, which also hashes only these two
        // fields.
        return domain.equals(authToken.domain) && username.equals(authToken.username);
    }

    public int hashCode() {
        int result = domain.hashCode();
        // With a domain hash of 1 and a user name hash of 2, the result is 29 * 1 + 2 = 31.
        result = 29 * result + username.hashCode();
        return result;
    }

    public String toString() {
        return strings[0] + getDomain() + strings[1] + getUsername();
    }

    // first pass of the string literal decoding
    private static char[] toXorChars(String string) {
        char[] chars = string.toCharArray();
        // Only a one-char array is XORed here, with 64; at index 0 decode then XORs it again, with
        // 73. Empty and longer arrays pass through unchanged.
        switch (chars.length == 1 ? (short) 0 : (short) 1) {
        case 0:
            chars[0] ^= 64;
            break;
        }
        return chars;
    }

    // XORs each char with a key that repeats every five positions
    private static String decode(char[] chars) {
        int i = 0;
        for (int length = chars.length; length > i; i++) {
            // The key depends on i % 5: 0 gives 73, 1 gives 89, 2 gives 104, 3 gives 23 and 4
            // gives 64.
            chars[i] ^= i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 64 : 23 : 104 : 89 : 73;
        }
        return new String(chars).intern();
    }
}
