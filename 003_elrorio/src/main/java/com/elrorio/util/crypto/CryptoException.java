/*
 * Checked exception that CipherUtil uses to wrap digest, encoding and cipher failures; its
 * constructors match those of Exception.
 */
package com.elrorio.util.crypto;

public class CryptoException extends Exception
{
    public CryptoException()
    {
    }

    public CryptoException(String msg)
    {
        super(msg);
    }

    public CryptoException(Throwable t)
    {
        super(t);
    }

    public CryptoException(String msg, Throwable t)
    {
        super(msg, t);
    }
}
