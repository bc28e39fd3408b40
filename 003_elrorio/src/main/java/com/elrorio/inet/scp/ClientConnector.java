package com.elrorio.inet.scp;

import com.elrorio.inet.scp.protocol.marshaling.CommandLine;

/** Starts the remote scp command for an operation and returns its connection. */
public interface ClientConnector {

    /**
     * The command line tells the remote side which scp operation to run.
     */
    ScpConnection connect(CommandLine command) throws Exception;
}
