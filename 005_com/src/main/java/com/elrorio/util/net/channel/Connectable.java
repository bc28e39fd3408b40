/*
 * Something that can open a transport of type C, failing with ChannelIOException.
 */
package com.elrorio.util.net.channel;

public interface Connectable<C extends Transport> {

    C connect() throws ChannelIOException;

}
