/*
 * Holds one name and value pair, both passed to ArgChecks.checkNotNull first; toString joins them
 * with a colon and a space, with no line ending.
 */
package com.elrorio.inet.http.protocol.messages;

import com.elrorio.util.ArgChecks;

/**
 * One header field of an HTTP message.
 */
public class Header {

    public final String name;
    public final String value;

    public Header(String name, String value) {
        ArgChecks.checkNotNull(name);
        this.name = name;
        ArgChecks.checkNotNull(value);
        this.value = value;
    }

    @Override
    public String toString() {
        return name + ": " + value;
    }
}
