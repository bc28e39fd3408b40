package com.elrorio.inet.mft.transport.web.common;

/**
 * The message a web client page shows after a request: an error or a success, named by a resource key
 * with its arguments.
 */
public class ResponseResult {

    private String errorKey;

    private String successKey;

    private Object[] arguments;

    public String getErrorKey() {
        return errorKey;
    }

    public void setErrorKey(String errorKey) {
        // The cast hands the varargs parameter null itself rather than an array holding one null.
        setErrorKey(errorKey, (Object[]) null);
    }

    public void setErrorKey(String errorKey, Object... arguments) {
        // Error and success exclude each other: setting one key clears the other. Both are null at
        // first, so isError and isSuccess can both be false.
        this.errorKey = errorKey;
        this.successKey = null;
        this.arguments = arguments;
    }

    public String getSuccessKey() {
        return successKey;
    }

    public void setSuccessKey(String successKey) {
        this.successKey = successKey;
        this.errorKey = null;
        this.arguments = null;
    }

    public void setSuccessKey(String successKey, Object[] arguments) {
        this.successKey = successKey;
        this.errorKey = null;
        this.arguments = arguments;
    }

    /** Sets the success or the error message key with its arguments. */
    public void setKey(String key, Object[] arguments, boolean success) {
        // A null key clears both, leaving neither an error nor a success.
        if (success) {
            setSuccessKey(key, arguments);
        } else {
            setErrorKey(key, arguments);
        }
    }

    public Object[] getArguments() {
        return arguments;
    }

    public boolean isError() {
        return errorKey != null;
    }

    public boolean isSuccess() {
        return successKey != null;
    }
}
