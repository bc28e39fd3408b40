package com.elrorio.util.net;

import java.io.IOException;

/**
 * Exception generated as a result of failure to complete data transport.  The message details the specific 
 * problem.
 */
public final class TransportException extends IOException
{
    /**
     * Constructs an exception with the given message.
     *
     * @param message    message describing problem details
     */
    public TransportException(String message)
    {
        super(message);
    }
}
