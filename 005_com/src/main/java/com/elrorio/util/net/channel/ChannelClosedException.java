/*
 * Channel error that MessageChannel.read throws when the codec reaches end of stream.
 */
package com.elrorio.util.net.channel;

public class ChannelClosedException extends ChannelException {

}
