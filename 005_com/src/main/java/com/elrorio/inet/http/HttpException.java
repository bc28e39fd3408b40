package com.elrorio.inet.http;

/**
 * An <code>Exception</code> for HTTP errors.
 *
 */

public class HttpException extends Exception {
    /**
     * Wraps the given exception. If the given exception is not already an <code>HttpException</code>
     * creates one with super exception information.
     */
    public static HttpException wrap(Exception exception) {
        boolean b = HttpRequest.primaryFlag();
        if (b) {
            if (!(exception instanceof HttpException)) {
                return new HttpException(exception);
            }
        }
        return (HttpException) exception;
    }

    /**
     * Constructs a new HTTP exceptions with the given message.
     *
     * @param message the detailed message string
     */
    public HttpException(String message) {
        super(message);
    }

    /**
     * Constructs a new HTTP exceptions with the given message and cause.
     *
     * @param message the detailed message string
     * @param cause   the cause of the HTTP exception
     */
    public HttpException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Constructs a new HTTP exceptions with the given cause.
     *
     * @param cause the cause of the HTTP exception
     */
    public HttpException(Throwable cause) {
        super(cause.getMessage() != null ? cause.getMessage() : cause.toString(), cause);
    }
}
