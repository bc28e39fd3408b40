/*
 * Message writer whose StreamCodec can be read and replaced while in use.
 */
package com.elrorio.util.net.channel;

import com.elrorio.util.io.StreamCodec;

public interface MessageDuplex<M> extends MessageWriter<M> {

    StreamCodec<M> getSerializer();

    void setSerializer(StreamCodec<M> serializer);

}
