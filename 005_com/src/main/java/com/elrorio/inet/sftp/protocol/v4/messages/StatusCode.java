/*
 * Gives each SFTP version 4 status name the number carried in a status reply. The codes run from 0
 * to 13 in declaration order, so each constant's ordinal equals its code.
 */
package com.elrorio.inet.sftp.protocol.v4.messages;

/** SSH_FXP_STATUS codes (SFTP version 4). */
public enum StatusCode {
    SSH_FX_OK(0),
    SSH_FX_EOF(1),
    SSH_FX_NO_SUCH_FILE(2),
    SSH_FX_PERMISSION_DENIED(3),
    SSH_FX_FAILURE(4),
    SSH_FX_BAD_MESSAGE(5),
    SSH_FX_NO_CONNECTION(6),
    SSH_FX_CONNECTION_LOST(7),
    SSH_FX_OP_UNSUPPORTED(8),
    SSH_FX_INVALID_HANDLE(9),
    SSH_FX_NO_SUCH_PATH(10),
    SSH_FX_FILE_ALREADY_EXISTS(11),
    SSH_FX_WRITE_PROTECT(12),
    SSH_FX_NO_MEDIA(13);

    public final int code;

    StatusCode(int code) {
        this.code = code;
    }
}
