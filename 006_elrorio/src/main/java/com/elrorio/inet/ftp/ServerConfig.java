package com.elrorio.inet.ftp;

import java.util.Locale;

/**
 * Settings of an FTP service's command handler ({@link FtpCommandHandler}).
 */
public interface ServerConfig {

    String getWelcomeMessage();

    /** Reply languages; the first is the default. */
    Locale[] getLocales();

    /** Control connection timeout in milliseconds. */
    long getTimeout();

    /** Whether a passive data connection may come from another host than the control connection. */
    boolean isAllowLocalConnections();

    /** Whether an active data connection may go to another host than the control connection. */
    boolean isAllowRemoteConnections();
}
