/*
 * Extended-data types with their numeric codes; stderr is code 1.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

public enum DataType {
    SSH_EXTENDED_DATA_STDERR(1);

    public final int code;

    DataType(int code) {
        this.code = code;
    }
}
