/*
 * Holds a private copy of a name array and converts it to and from the comma-joined SSH string,
 * splitting on read and joining through toString on write; it can also pick the first name two
 * lists share.
 */
package com.elrorio.inet.ssh.types;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/** SSH name-list (RFC 4251, 5): a string of comma-separated names, in order of preference. */
public final class SshNameList {

    private static final char SEPARATOR = ',';

    private final String[] names;

    public SshNameList(String[] names) {
        // The clone keeps later changes to the caller's array out of this list.
        this.names = names.clone();
    }


    /** The first of these names that the other list holds too (RFC 4253, 7.1), or null. */
    public String getFirstCommonNameFrom(SshNameList other) {
        // The outer loop walks this list, so its order decides: with this = [x, y] and other = [y,
        // x] the result is x.
        for (String name : names) {
            for (String candidate : other.names) {
                if (name.equals(candidate)) {
                    return name;
                }
            }
        }
        return null;
    }

    public static String[] readNamesFrom(InputStream in) throws IOException {
        String text = new String(SshString.readValue(in), StandardCharsets.US_ASCII);
        // The -1 limit keeps empty names, so "a,,b" gives three entries; empty text gives no names
        // rather than one empty name.
        return text.isEmpty() ? new String[0] : text.split(String.valueOf(SEPARATOR), -1);
    }

    public static void writeNamesTo(String[] names, OutputStream out) throws IOException {
        SshString.writeValue(new SshNameList(names).toString().getBytes(StandardCharsets.US_ASCII), out);
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder();
        for (String name : names) {
            if (text.length() > 0) {
                text.append(SEPARATOR);
            }
            text.append(name);
        }
        return text.toString();
    }
}
