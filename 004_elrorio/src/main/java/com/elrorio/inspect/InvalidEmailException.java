package com.elrorio.inspect;

import com.elrorio.inet.email.EmailAddress;
import com.elrorio.util.ExceptionWrapper;

/**
 * Thrown when an email address is invalid. This includes an error code that identifies the specific error.
 */
public class InvalidEmailException extends Exception implements ExceptionWrapper {
    /**
     * IOException occurred during checking process.
     */
    public static final int IO_ERROR = 0;

    /**
     * Error in the syntax of the specified address.
     */
    public static final int INVALID_SYNTAX_ERROR = 100;

    /**
     * Domain refused email.
     */
    public static final int DENIED_DOMAIN_ERROR = 200;

    /**
     * Domain of the email address is invalid.
     */
    public static final int INVALID_DOMAIN_ERROR = 300;

    /**
     * No mail exchanger records found for email address.
     */
    public static final int INVALID_MX_ERROR = 400;
    
    /**
     * User does not exist. 
     */
    public static final int INVALID_USER_ERROR = 500;

    private EmailAddress email;
    private int errorCode = IO_ERROR;
    private Exception cause;

    /**
     * When set to true getMessage returns the plain exception message.
     */
    public static boolean debugMode = false;

    private static final String[] MESSAGES = {
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode("")
    };

    /**
     * Creates an exception with the specified message and email address.  
     *
     * @param msg
     * @param email
     */
    public InvalidEmailException(String msg, String email) {
        super(msg);
        this.email = new EmailAddress(email);
    }
    
    /**
     * Creates an exception with the specified message, email address and cause.
     * @param msg
     * @param email
     * @param cause
     */
    public InvalidEmailException(String msg, String email, Exception cause) {
        this(msg, email);
        this.cause = cause;
    }

    /**
     * Constructs an exception indicating an email with the specified error.
     *
     * @param email Email whose validity failed.
     * @param errorCode Reason for invalidity.
     */
    public InvalidEmailException(String email, int errorCode) {
        this.email = new EmailAddress(email);
        this.errorCode = errorCode;
    }

    /**
     * Returns the email address whose validity failed.
     *
     * @return Email address.
     */
    public String getEmail(){
        return email.toString();
    }

    /**
     * Returns the reason for why the email address validity failed.
     *
     * @return Error code.
     */
    public int getErrorCode(){
        return errorCode;
    }

    @SuppressWarnings("nls") @Override()
    public String getMessage() {
        if (debugMode || cause != null) {
            return super.getMessage();
        }

        String message = MESSAGES[6];

        switch (errorCode) {
            case INVALID_SYNTAX_ERROR:
                message = MESSAGES[3] + email.getEmail() + MESSAGES[5];

                break;
            case DENIED_DOMAIN_ERROR:
                message = MESSAGES[4] + email.getDomain();

                break;
            case INVALID_DOMAIN_ERROR:
                message = MESSAGES[7] + email.getDomain();

                break;
            case INVALID_MX_ERROR:
                message = MESSAGES[1] + email.getDomain();

                break;
            case INVALID_USER_ERROR:
                message = MESSAGES[2] + email.getEmail() + MESSAGES[0];

                break;
            default:
        }

        return message;
    }

    /**
     * Returns the cause exception.
     * 
     * @return the cause exception, or null if none was given
     */
    public Exception getException() {
        return this.cause;
    }

    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();

        for (int i = 0; i < chars.length; i++) {
            switch (i % 5) {
                case 0:  chars[i] ^= 60;  break;
                case 1:  chars[i] ^= 89;  break;
                case 2:  chars[i] ^= 110; break;
                case 3:  chars[i] ^= 4;   break;
                default: chars[i] ^= 68;  break;
            }
        }

        return new String(chars).intern();
    }
}
