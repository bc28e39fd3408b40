package com.elrorio.inet.sftp;

/**
 * Exception for SFTP request errors carrying a status code.
 */
public class RequestException extends SftpException {

    private int code;

    public RequestException(int code, String description) {
        super(description);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

}
