package com.elrorio.inet.reply;

import com.elrorio.inet.ReceivedEvent;
import com.elrorio.inet.command.Command;

import com.elrorio.inet.Session;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

/**
 * Responses from the server (FTP style) to a user command.
 */
public final class Reply extends Command {
    
    // Constants 
    /**
     * Minimum reply code.
     */
    public static final int MIN_CODE = 100;
    
    /**
     * Maximum reply code.
     */
    public static final int MAX_CODE = 999;
    
    /**
     * Reply code: restart marker reply.
     */
    public static final int RESTART_MARKER = 110;

    /**
     * Reply code: service ready in n minutes.
     */
    public static final int SERVICE_READY_DELAYED = 120; 
    
    /**
     * Reply code: data connection already open; transfer starting.
     */
    public static final int DATA_CONNECTION_OPEN = 125;
    
    /**
     * Reply code: file status okay; about to open data connection.
     */
    public static final int FILE_STATUS_OKAY = 150;
    
    /**
     * Reply code: file status okay; about to open data connection.
     */
    public static final int FILE_STATUS_OKAY_ALT = 151;
    
    /**
     * Reply code: command okay.
     */
    public static final int COMMAND_OKAY = 200;
    
    /**
     * Reply code: command not implemented, superfluous at this site.
     */
    public static final int COMMAND_NOT_IMPLEMENTED = 202;
    
    /**
     * Reply code: system status, or system help reply.
     */
    public static final int SYSTEM_STATUS = 211;
    
    /**
     * Reply code: directory status.
     */
    public static final int DIRECTORY_STATUS = 212;
    
    /**
     * Reply code: file status.
     */
    public static final int FILE_STATUS = 213;
    
    /**
     * Reply code: help message.
     */
    public static final int HELP_MESSAGE = 214;
    
    /**
     * Reply code: (FTP) name system type.
     */
    public static final int SYSTEM_TYPE = 215;
    
    /**
     * Reply code: service ready for new user.
     */
    public static final int SERVICE_READY = 220;
    
    /**
     * Reply code: service closing control connection.
     */
    public static final int SERVICE_CLOSING = 221;

    /**
     * Reply code: data connection idle.
     */
    public static final int DATA_CONNECTION_IDLE = 225;
    
    /**
     * Reply code: closing data connection.  Requested successful file transfer.
     */
    public static final int TRANSFER_COMPLETE = 226;
    
    /**
     * Reply code: entering passive mode.
     */
    public static final int PASSIVE_MODE = 227;
    
    /**
     * Reply code: entering long passive mode.
     */
    public static final int LONG_PASSIVE_MODE = 228;
    
    /**
     * Reply code: extended passive mode.
     */
    public static final int EXTENDED_PASSIVE_MODE = 229;
    
    /**
     * Reply code: user logged in, proceed.
     */
    public static final int USER_LOGGED_IN = 230;

    /**
     * Reply code: OK, SSL negotiation required. 
     */
    public static final int SSL_NEGOTIATION_OKAY = 234;
    
    /**
     * Reply code: requested file action okay, completed.
     */
    public static final int FILE_ACTION_OKAY = 250;
    
    /**
     * Reply code: "PATHNAME" created.
     */
    public static final int PATHNAME_CREATED = 257;
    
    /**
     * Reply code: user name okay, need password.
     */
    public static final int USER_NAME_OKAY_NEED_PASSWORD = 331;
    
    /**
     * Reply code: need account for login.
     */
    public static final int NEED_ACCOUNT = 332;
    
    /**
     * Reply code: Security Data Accepted.
     */
    public static final int SECURITY_DATA_ACCEPTED = 334;
    
    /**
     * Reply code: requested file action pending further information.
     */
    public static final int FILE_ACTION_PENDING = 350;
    
    /**
     * Reply code: service not available, closing control connection.  This
     * may be a reply to any command if the service knows it must shut down.
     */
    public static final int SERVICE_NOT_AVAILABLE = 421;
    
    /**
     * Reply code: can't open data connection.
     */
    public static final int CANNOT_OPEN_DATA_CONNECTION = 425;
    
    /**
     * Reply code: connection closed; transfer aborted.
     */
    public static final int CONNECTION_CLOSED_TRANSFER_ABORTED = 426;
    
    /**
     * Reply code: Need Secure Channel. 
     */
    public static final int NEED_SECURE_CHANNEL = 431;

    /**
     * Reply code: Secure Service Unavailable. 
     */
    public static final int SECURE_SERVICE_UNAVAILABLE = 434;
    
    /**
     * Reply code: requested file action not taken.
     */
    public static final int FILE_ACTION_NOT_TAKEN = 450;
    
    /**
     * Reply code: requested action aborted, local error in processing.
     */
    public static final int LOCAL_ERROR = 451;
    
    /**
     * Reply code: insufficient storage.
     */
    public static final int INSUFFICIENT_STORAGE = 452;
    
    /**
     * Reply code: syntax error, command unrecognized.  This may include
     * errors such as command line too long.
     */
    public static final int SYNTAX_ERROR = 500;
    
    /**
     * Reply code: syntax error in parameters or arguments.
     */
    public static final int PARAMETER_SYNTAX_ERROR = 501;
    
    /**
     * Reply code: command not implemented.
     */
    public static final int COMMAND_NOT_SUPPORTED = 502;
    
    /**
     * Reply code: bad sequence of command.
     */
    public static final int BAD_COMMAND_SEQUENCE = 503;
    
    /**
     * Reply code: command not implemented for that parameter.
     */
    public static final int PARAMETER_NOT_IMPLEMENTED = 504;
    
    /**
     * Reply code: Unsupported Address Family(EPSV). 
     */
    public static final int UNSUPPORTED_ADDRESS_FAMILY = 521;

    /**
     * Reply code: Protocol Not Supported (EPRT). 
     */
    public static final int PROTOCOL_NOT_SUPPORTED = 522;

    /**
     * Reply code: user not logged in.
     */
    public static final int NOT_LOGGED_IN = 530;
    
    /**
     * Reply code: need account for storing files.
     */
    public static final int NEED_ACCOUNT_FOR_STORING = 532;

    /**
     * Reply code: Authentication Type Unsupported (AUTH). 
     */
    public static final int AUTHENTICATION_TYPE_UNSUPPORTED = 534;
    
    /**
     * Reply code: authentication denied. 
     */
    public static final int AUTH_DENIED = 536;

    /**
     * Reply code: requested action not taken, file unavailable.
     */
    public static final int FILE_UNAVAILABLE = 550;
    
    /**
     * Reply code: Page Type unknown.
     */
    public static final int PAGE_TYPE_UNKNOWN = 551;
    
    /**
     * Reply code: exceeded storage allocation.
     */
    public static final int EXCEEDED_STORAGE = 552;
    
    /**
     * Reply code: Requested Action Not Taken, file name not allowed.
     */
    public static final int FILE_NAME_NOT_ALLOWED = 553;
    
    // Instance members    
    /**
     * The reply code.
     */
    private final int code;
    
    private final String parameters;
    
    /**
     * Message used when the reply code is out of range.
     */
    private static final String RANGE_ERROR = decode(toChars(""));
    
    /**
     * Creates a new <TT>Reply</TT> instance.
     * 
     * @param session The session with which the reply is associated.
     * @param code The reply code.
     * @param text The reply text.
     */
    public Reply(final Session session, final int code, final String text) {
        super(session);
        Assert.inRangeInclusive(code, MIN_CODE, MAX_CODE, RANGE_ERROR);
        this.code = code;
        Assert.notNull(text);
        this.parameters = text;
    }
    
    /**
     * Returns the reply code. 
     * 
     * @return The reply code.
     */
    public int getCode() {
        return this.code;
    }

    /**
     * Returns the reply parameters (e.g., text).  For compliant FTP servers, 
     * this will be a human readable description of the status of the command
     * being executed.
     * 
     * @return The reply parameters (human readable description). 
     */
    public String getParameters() {
        return this.parameters;
    }
    
    public boolean isPreliminary() {
        return this.code / 100 == 1;
    }

    public boolean isCompletion() {
        return this.code / 100 == 2;
    }

    public boolean isIntermediate() {
        return this.code / 100 == 3;
    }

    public boolean isTransientNegative() {
        return this.code / 100 == 4;
    }

    public boolean isPermanentNegative() {
        return this.code / 100 == 5;
    }

    public boolean isSyntax() {
        return this.code % 100 / 10 == 0;
    }

    public boolean isInformation() {
        return this.code % 100 / 10 == 1;
    }

    public boolean isConnection() {
        return this.code % 100 / 10 == 2;
    }

    public boolean isAuthentication() {
        return this.code % 100 / 10 == 3;
    }

    public boolean isFileSystem() {
        return this.code % 100 / 10 == 5;
    }
    
    public String getName() {
        return Integer.toString(this.code);
    }
    
    public String getParametersString() {
        return this.parameters;
    }
    
    public void send() {
        try {
            new ReceivedEvent(getSession(), this).fire();
        } catch (final HandleException ex) {
            // NO-OP
        }
    }
    
    protected void accept(final EventHandler h) {
        ((ReplyHandler) h).handle(this);
    }
    
    private static char[] toChars(final String text) {
        final char[] x = text.toCharArray();
        if (x.length == 1) {
            x[0] ^= 93;
        }
        return x;
    }
    
    private static String decode(final char[] x) {
        for (int i = 0, l = x.length; i < l; i++) {
            switch (i % 5) {
                case 0:
                    x[i] ^= 13;
                    break;
                case 1:
                    x[i] ^= 112;
                    break;
                case 2:
                    x[i] ^= 102;
                    break;
                case 3:
                    x[i] ^= 33;
                    break;
                default:
                    x[i] ^= 93;
                    break;
            }
        }
        return new String(x).intern();
    }
    
}
