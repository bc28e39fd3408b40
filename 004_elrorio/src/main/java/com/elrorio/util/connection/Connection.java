/*
 * Defines a connection that reports its creation time, its local and remote endpoints and whether
 * it is closed, and keeps attributes under keys.
 */
package com.elrorio.util.connection;

import java.util.Iterator;

public interface Connection {

    long getCreationTime();

    Endpoint getLocalAddress();

    Endpoint getRemoteAddress();

    <T> T getAttribute(Object id);

    <T> void setAttribute(Object id, T attribute);

    <T> T removeAttribute(Object id);

    Iterator getAttributesIterator();

    boolean isClosed();

    void close();

}
