package com.elrorio.inet.http;

import com.elrorio.util.ExceptionWrapper;

/**
 Represents the exception that occurs for HTTP errors. This exception
 records the cause of the exception.
 */
public class HttpException extends Exception implements ExceptionWrapper {
    /**
     If the exception was the result of another exception, such
     as an IOException or a connection error, this records the
     cause of the exception.
     */
    private Exception exception;

    /**
     Constructs an HttpException.

     @param message Exception message.
     */
    public HttpException(String message) {
        super(message);
    }

    /**
     Constructs an HttpException.

     @param message Exception message.
     @param exception Outer exception that caused this exception.
     */
    public HttpException(String message, Exception exception) {
        this(message);
        this.exception = exception;
    }

    /**
     Gets the outer exception that caused this exception.
     Might be <code>null</code>.

     @return Outer <code>Exception</code> that caused this exception.
     */
    public Exception getException() {
        return this.exception;
    }
}
