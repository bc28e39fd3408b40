/*
 * Validates the string in licenseKey and records why it failed in a StringBuffer log, which is
 * read through getLog(). A nine-character key ending in one entry of the messages table passes at
 * once. Otherwise the key is XORed with xorKey and split into four tokens: license, a MAC field, a
 * generation time and an expiry time. Expiry before generation, an unparsable time or any other
 * exception marks the key invalid. When the MAC token is empty, a passed expiry marks the key
 * expired, and an expiry more than 60 days ahead marks it invalid. isValid() only delegates to
 * checkLicense().
 */
package com.elrorio.util;

import java.util.Date;
import java.util.StringTokenizer;

public class LicenseChecker {
    private String licenseKey = "";
    private char xorKey = 'j';
    private StringBuffer log = new StringBuffer();
    private static final String[] messages;

    static {
        // decodes the message table, stored as two length-prefixed segments
        String[] strings = new String[10];
        int index = 0;
        String buffer = "";
        int length = buffer.length();
        char count = 5;
        int offset = -1;
        int key = 60;
        boolean lastSegment = false;

        while (true) {
            ++offset;
            // Each entry is count chars read after a one-char length prefix, and the pre-increment
            // of offset skips that prefix. The first entry of each segment uses a fixed count: 5
            // in the first segment and 3 in the second.
            char[] chars = buffer.substring(offset, offset + count).toCharArray();
            for (int i = 0; chars.length > i; ++i) {
                chars[i] = (char) (chars[i] ^ (key ^ (i % 7 != 0 ? (i % 7 != 1 ? (i % 7 != 2 ? (i % 7 != 3 ? (i % 7 != 4 ? (i % 7 != 5 ? 31 : 79) : 37) : 12) : 101) : 69) : 49)));
            }

            strings[index++] = new String(chars).intern();
            offset += count;
            if (offset < length) {
                // The char right after an entry gives the length of the next entry.
                count = buffer.charAt(offset);
            } else if (lastSegment) {
                break;
            } else {
                // Moving to the second segment resets buffer, key and offset, and lastSegment
                // makes the next exhaustion end the loop.
                buffer = "";
                length = buffer.length();
                count = 3;
                offset = -1;
                key = 73;
                lastSegment = true;
            }
        }

        messages = strings;
    }

    public boolean checkLicense() {
        boolean keyValid = true;
        boolean expired = false;
        String license = null;
        Date expiryDate = null;

        try {
            // A match here skips every later check, including the expiry checks.
            if (licenseKey.length() == 9 && licenseKey.endsWith(messages[8])) {
                return true;
            }

            String xorkeyed = encodeXor(licenseKey, xorKey);
            StringTokenizer tokeniser = new StringTokenizer(xorkeyed, "");
            if (tokeniser.countTokens() == 4) {
                license = tokeniser.nextToken();
                String macNumber = tokeniser.nextToken();
                try {
                    // Both times are epoch milliseconds; a non-numeric token is caught by the
                    // NumberFormatException handler below.
                    Date genDate = new Date(Long.parseLong(tokeniser.nextToken()));
                    expiryDate = new Date(Long.parseLong(tokeniser.nextToken()));
                    Date today = new Date();
                    if (expiryDate.before(genDate)) {
                        keyValid = false;
                        log.append(messages[4] + expiryDate.toString() + messages[3]);
                    }

                    if (macNumber.equals("")) {
                        if (today.after(expiryDate)) {
                            expired = true;
                        } else if (expiryDate.getTime() - today.getTime() > 5184000000L) {
                            // expiry lies more than 60 days ahead
                            keyValid = false;
                            log.append(messages[2] + today.toString() + messages[9]);
                        }
                    }
                } catch (NumberFormatException e) {
                    keyValid = false;
                }
            } else {
                keyValid = false;
            }
        } catch (Exception e) {
            // Failures in tokenising or parsing, including a null licenseKey, report false instead
            // of propagating.
            keyValid = false;
        }

        // Expired takes precedence over keyValid, so an expired key logs only the expiry message
        // even if another check also failed.
        if (expired) {
            this.log.append(messages[5] + license + messages[1]);
            this.log.append(expiryDate.toString());
            this.log.append(messages[6]);
            return false;
        }

        if (keyValid) {
            return true;
        }

        // license is still null here when the key did not split into four tokens, and string
        // concatenation writes it as the text null.
        this.log.append(messages[0] + license + messages[7]);
        return false;
    }

    public boolean isValid() {
        return checkLicense();
    }

    /**
     * XORs each char with value, the same operation as encodeXor, so either method undoes the
     * other. For example, 'a' (97) with 'j' (106) gives char 11, and 11 with 106 gives 97 back.
     */
    public String decodeXor(String xorKey, char value) {
        char[] chars = xorKey.toCharArray();
        int i = 0;

        while (i < chars.length) {
            chars[i] = (char) (value ^ chars[i]);
            ++i;
        }

        return new String(chars);
    }

    public String encodeXor(String xorKey, char value) {
        char[] chars = xorKey.toCharArray();
        int i = 0;

        while (i < chars.length) {
            chars[i] = (char) (value ^ chars[i]);
            ++i;
        }

        return new String(chars);
    }

    /**
     * Entries accumulate across calls, because log is only ever appended to.
     */
    public String getLog() {
        return this.log.toString();
    }
}
