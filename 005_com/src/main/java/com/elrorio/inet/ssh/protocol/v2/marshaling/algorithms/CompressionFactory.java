/*
 * Supplies compression objects by name, separately for each direction; Mode picks whether the
 * result compresses or decompresses, and compressions lists the supported names.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms;

import java.util.List;

public interface CompressionFactory {

    List<String> compressions();

    Compression clientToServerCompressionFor(String name, Mode mode) throws OperationException;

    Compression serverToClientCompressionFor(String name, Mode mode) throws OperationException;

    enum Mode {
        COMPRESSION,
        DECOMPRESSION
    }

    class OperationException extends Exception {
    }
}
