package com.elrorio.inet.http.protocol.messages;

import java.util.ArrayList;
import java.util.List;

/**
 * The header fields of a message, in the order they came; trailers of a chunked body are added
 * as they are read.
 */
public class Headers {

    private final List<Header> headers = new ArrayList<Header>();

    /**
     * Duplicate names stay as separate entries; nothing is merged or replaced.
     */
    public void add(Header header) {
        headers.add(header);
    }

    /**
     * A new array in arrival order; changing it leaves the list as it was.
     */
    public Header[] toArray() {
        return headers.toArray(new Header[headers.size()]);
    }

    @Override
    public String toString() {
        return headers.toString();
    }
}
