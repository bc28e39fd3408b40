/*
 * IOException subtype, through ChannelIOException, whose one constructor passes the class's
 * constant message field.
 */
package com.elrorio.util.net.channel;

public class ChannelFailedException extends ChannelIOException {

    private static final String message = "";

    public ChannelFailedException() {
        super(message);
    }

}
