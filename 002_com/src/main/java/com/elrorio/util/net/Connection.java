/*
 * Declares a live connection: its creation time, local and remote transport addresses, an
 * Object-keyed attribute map, and whether it is closed.
 */
package com.elrorio.util.net;

import java.util.Iterator;

public interface Connection {
    long getCreationTime();

    TransportAddress getLocalAddress();

    TransportAddress getRemoteAddress();

    Object getAttribute(Object name);

    void setAttribute(Object name, Object value);

    Object removeAttribute(Object name);

    Iterator getAttributesIterator();

    boolean isClosed();

    void close();
}
