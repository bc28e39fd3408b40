package com.elrorio.inet.ssh.protocol.v2.connection;

/** A signal sent to the remote process; the code is its name without the "SIG" prefix (RFC 4254 6.9). */
public enum Signal {
    ABRT, ALRM, FPE, HUP, ILL, INT, KILL, PIPE, QUIT, SEGV, TERM, USR1, USR2;

    /**
     * For example, INT has the code "INT", the name sent on the wire for SIGINT.
     */
    public final String code = name();
}
