package com.elrorio.ftcl;

/**
 * Raised while an FTCL script tree is built or visited.
 */
public class FTCLException extends Exception {

    /**
     * Only the message is kept; no cause is chained to it.
     */
    public FTCLException(String message) {
        super(message);
    }
}
