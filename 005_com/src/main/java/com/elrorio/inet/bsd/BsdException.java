package com.elrorio.inet.bsd;

/**
 * Root exception for the BSD TCP/IP Service framework.
 */
public class BsdException extends Exception
{
    
    private static String pendingError;

    static
    {
        if (getPendingError() != null)
        {
            setPendingError("");
        }
    }
    
    /**
     * Constructs a BsdException with a detail message.
     * 
     * @param message Details about the exception.
     * @see Exception#Exception(java.lang.String)
     */
    public BsdException(String message)
    {
        super(message);
    }
    
    /**
     * Constructs a BsdException with a detail message.
     * 
     * @param message Details about the exception.
     * @param cause Relevant exception causing this exception to be created.
     * @see Exception#Exception(java.lang.String, java.lang.Throwable)
     */
    public BsdException(String message, Throwable cause)
    {
        super(message, cause);
    }

    /**
     * Constructs a BsdException with a detailed cause.
     *
     * @param cause Relevant exception causing this exception to be created.
     * @see Exception#Exception(java.lang.Throwable)
     */
    public BsdException(Throwable cause)
    {
        super(cause.getMessage() != null ? cause.getMessage() : cause.toString(), cause);
    }
    
    public static void setPendingError(String pError)
    {
        pendingError = pError;
    } 
    
    public static String getPendingError()
    {
        return pendingError;
    }
}
