package com.elrorio.inspect;

import com.elrorio.inet.email.EmailAddress;
import com.elrorio.util.ExceptionWrapper;

/**
* An invalid email exception is thrown as a result of an attempt to
* authenticate an email address.
*/

public class InvalidEmailException extends Exception implements ExceptionWrapper {

    /**
     * an i/o error condition has occurred
     */
    public static final int IO_ERROR = 0;

    /**
     * indicates an invalid email syntax
     */
    public static final int INVALID_SYNTAX_ERROR = 100;

    /**
     * the domain of the email address has been denied
     */
    public static final int DENIED_DOMAIN_ERROR = 200;

    /**
     * the domain of the email address is invalid
     */
    public static final int INVALID_DOMAIN_ERROR = 300;

    /**
     * the mail exchange for the specified domain cannot be determined
     */
    public static final int INVALID_MX_ERROR = 400;

    /**
     * the user of the email is invalid for the domain
     */
    public static final int INVALID_USER_ERROR = 500;

    private EmailAddress email;

    /**
     * The email error code associated with this exception
     */
    private int errorCode = IO_ERROR;

    /**
     * A nested exception, if any
     */
    private Exception cause;


    /**
     * Creates a default invalid email
     * @param email The email address that could not be authenticated
     * @param message A detail message describing the error
     */
    public InvalidEmailException(String message, String email) {
        super(message);
        this.email = new EmailAddress(email);
    }// InvalidEmailException()

    /**
     * Creates an invalid email exception and contains the originating exception
     * as well
     * @param email The unauthenticated email
     * @param message A detail message describing the error
     * @param e A nested exception containing the details which cause this
     *          exception to be generated
     */
    public InvalidEmailException(String message, String email, Exception e) {
        this(message, email);
        cause = e;
    }// InvalidEmailException()

    /**
     * Creates an invalid email exception
     * @param errorCode The error code associated with this exception
     * @param email The email that could not be authenticated
     */
    public InvalidEmailException(String email, int errorCode) {
        this.email = new EmailAddress(email);
        this.errorCode = errorCode;
    }// InvalidEmailException()

    /**
     * Returns the email address associated with this exception.
     */
    public String getEmail() {
        return this.email.toString();
    }// getEmail()

    /**
     * Returns the error code associated with this exception
     */
    public int getErrorCode() {
        return this.errorCode;
    }// getErrorCode()

    private static String[] messages = {
        new String("").intern(),
        new String("").intern(),
        new String("").intern(),
        new String("").intern(),
        new String("").intern(),
        new String("").intern(),
        new String("").intern(),
        new String("").intern()
    };

    public static int checkFlag;

    /**
     * Returns a message built from the error code -- or the inherited message
     * if a nested exception is present.
     */
    public String getMessage() {
        if( checkFlag == 0 && this.cause == null ) {
            String message = messages[6];
            switch(errorCode) {
                case INVALID_SYNTAX_ERROR:
                    message = messages[1] + this.email.getEmail() + messages[4];
                    break;
                case DENIED_DOMAIN_ERROR:
                    message = messages[2] + this.email.getDomain();
                    break;
                case INVALID_DOMAIN_ERROR:
                    message = messages[0] + this.email.getDomain();
                    break;
                case INVALID_MX_ERROR:
                    message = messages[5] + this.email.getDomain();
                    break;
                case INVALID_USER_ERROR:
                    message = messages[7] + this.email.getEmail() + messages[3];
                    break;
                default:
                    break;
            }// switch
            return message;
        }// if
        return super.getMessage();
    }// getMessage()

    /**
     * Returns the nested exception
     */
    public Exception getException() {
        return cause;
    }// getException()

}// InvalidEmailException
