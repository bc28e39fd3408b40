/*
 * Declares a single method that yields a new connection of type C and may throw StreamIOException.
 */
package com.elrorio.util.connection;

public interface ConnectionFactory<C extends Connection> {

    C connect() throws StreamIOException;

}
