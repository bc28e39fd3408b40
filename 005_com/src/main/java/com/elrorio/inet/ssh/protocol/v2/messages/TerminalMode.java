/*
 * Holds one terminal mode entry as an opcode paired with its int value.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

public class TerminalMode {

    public final int opcode;
    public final int value;

    public TerminalMode(int opcode, int value) {
        this.opcode = opcode;
        this.value = value;
    }
}
