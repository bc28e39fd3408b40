/*
 * Each call returns a new DefaultCipher, so inbound and outbound never share one.
 */
package com.elrorio.inet;

/**
 * The SSH "none" compression algorithm.
 */
public class NoneCompressionAlgorithm implements EventHandlerEntry {

    public PacketMac createOutbound() {
        return new DefaultCipher();
    }

    public PacketMac createInbound() {
        return new DefaultCipher();
    }
}
