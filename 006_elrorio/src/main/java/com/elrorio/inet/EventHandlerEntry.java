package com.elrorio.inet;

/**
 * Makes the compressions of one SSH compression algorithm.
 */
public interface EventHandlerEntry {

    /**
     * Each direction gets its own PacketMac instance from these two methods.
     */
    PacketMac createOutbound();

    PacketMac createInbound();
}
