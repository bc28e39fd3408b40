/*
 * Holds the settings of one FTP service and turns them into a configured session. The descriptor
 * keeps the host, port, key alias and type string, while the domain, locales and configuration are
 * passed on to each session. createSession picks a session handler from the type, builds a data
 * connection handler from the configuration, and binds these and a fixed set of transport handlers
 * into the caller's event context. setSessionType goes the other way, writing the type that
 * matches a handler's class back into the descriptor, and both use the same indexes into strings.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.FtpCommandHandler;
import com.elrorio.inet.mft.transport.FileHandler;
import com.elrorio.inet.mft.transport.InfoHandler;
import com.elrorio.inet.mft.transport.ListHandler;
import com.elrorio.inet.mft.transport.LockHandler;
import com.elrorio.inet.mft.transport.QuotaHandler;
import com.elrorio.inet.mft.transport.SessionHandler;

import com.elrorio.inet.mft.transport.LoginHandler;

import com.elrorio.inet.AuthHandler;
import com.elrorio.inet.DataConnectionHandler;
import com.elrorio.inet.FtpFileCommandHandler;
import com.elrorio.inet.FtpListingHandler;
import com.elrorio.inet.RequestRouter;
import com.elrorio.inet.ftp.FtpSessionHandler;
import com.elrorio.inet.ftp.SslSessionHandler;
import com.elrorio.inet.ftp.TlsAuthHandler;
import com.elrorio.inet.ftp.UserHandler;
import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.inet.mft.management.descriptors.FtpConfiguration;
import com.elrorio.inet.mft.management.descriptors.FtpServiceDescriptor;
import com.elrorio.inet.mft.transport.ServiceSettings;
import com.elrorio.inet.mft.transport.SessionFactory;
import com.elrorio.inet.mft.transport.PublicKeyEventHandler;
import com.elrorio.inet.mft.security.PasswordChangeHandler;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;

import java.util.Locale;

class FtpSettings {
    private final MftDomain domain;
    private final Locale[] locales;
    private final FtpConfiguration configuration;
    private final FtpServiceDescriptor descriptor;
    /**
     * Decoded once at class load. The same indexes serve as type names in createSession and
     * setSessionType, so reordering this array changes which type maps to which handler.
     */
    private static final String[] strings;

    static {
        String[] stringArray = new String[10];
        String[] stringArray2 = stringArray;
        stringArray[0] = FtpSettings.xorDecode(FtpSettings.toKeyChars(""));
        stringArray2[1] = FtpSettings.xorDecode(FtpSettings.toKeyChars(""));
        stringArray2[2] = FtpSettings.xorDecode(FtpSettings.toKeyChars(""));
        stringArray2[3] = FtpSettings.xorDecode(FtpSettings.toKeyChars(""));
        stringArray2[4] = FtpSettings.xorDecode(FtpSettings.toKeyChars(""));
        stringArray2[5] = FtpSettings.xorDecode(FtpSettings.toKeyChars(""));
        stringArray2[6] = FtpSettings.xorDecode(FtpSettings.toKeyChars(""));
        stringArray2[7] = FtpSettings.xorDecode(FtpSettings.toKeyChars(""));
        stringArray2[8] = FtpSettings.xorDecode(FtpSettings.toKeyChars(""));
        stringArray2[9] = FtpSettings.xorDecode(FtpSettings.toKeyChars(""));
        strings = stringArray;
    }

    /**
     * All four arguments are checked for null here, unlike in createDefault. This matters because
     * createSession reads the configuration through createDataHandler and passes the domain and
     * locales on to the session settings.
     */
    public static FtpSettings create(MftDomain domain, Locale[] localeArray, FtpConfiguration ftpConfiguration, FtpServiceDescriptor ftpServiceDescriptor) {
        Assert.notNull(domain);
        Assert.notNull(localeArray);
        Assert.notNull(ftpConfiguration);
        Assert.notNull(ftpServiceDescriptor);
        return new FtpSettings(domain, localeArray, ftpConfiguration, ftpServiceDescriptor);
    }

    /**
     * Only the descriptor is set, while domain, locales and configuration stay null. Such an
     * instance is therefore only a holder for host, port, key alias and type, and createSession
     * needs the configuration that create supplies.
     */
    public static FtpSettings createDefault() {
        return new FtpSettings(null, null, null, new FtpServiceDescriptor());
    }

    private FtpSettings(MftDomain domain, Locale[] localeArray, FtpConfiguration ftpConfiguration, FtpServiceDescriptor ftpServiceDescriptor) {
        this.domain = domain;
        this.locales = localeArray;
        // The descriptor is the one value checked here because every accessor and both session
        // methods dereference it, whichever factory was used.
        Assert.notNull(ftpServiceDescriptor);
        this.descriptor = ftpServiceDescriptor;
        this.configuration = ftpConfiguration;
    }

    public FtpServiceDescriptor getDescriptor() {
        return this.descriptor;
    }

    public String getHost() {
        return this.descriptor.getHost();
    }

    /**
     * Writes through to the shared descriptor with no copy kept here, so getHost and any other
     * holder of the descriptor see the change together.
     */
    public void setHost(String string) {
        this.descriptor.setHost(string);
    }

    public int getPort() {
        return this.descriptor.getPort();
    }

    public void setPort(int n) {
        this.descriptor.setPort(n);
    }

    public String getKeyAlias() {
        return this.descriptor.getKeyAlias();
    }

    public void setKeyAlias(String string) {
        this.descriptor.setKeyAlias(string);
    }

    public FtpSessionHandler createSession(EventContext eventContext) {
        // Read once, so every check below sees the same value; while it is zero, the first
        // matching type ends the selection.
        int n = ServiceHandler.breakFlag;
        String string = this.descriptor.getType();
        // One settings object per session, built from the descriptor's current key alias. A later
        // setKeyAlias therefore affects only sessions created afterwards.
        FtpSessionSettings sessionSettings = new FtpSessionSettings(this.domain, this.locales, this.configuration, this.descriptor.getKeyAlias());
        FtpSessionHandler ftpSessionHandler;
        // Picks the session handler for the configured service type.
        selection: {
            // The comparison ignores case, so a type stored in any case selects the same handler.
            // A null or unrecognised type fails every test and ends in the
            // IllegalArgumentException below.
            if (strings[5].equalsIgnoreCase(string)) {
                ftpSessionHandler = new FtpSessionHandler(sessionSettings);
                if (n == 0) {
                    break selection;
                }
                Event.flag = !Event.flag;
            }
            if (strings[8].equalsIgnoreCase(string)) {
                ftpSessionHandler = new SslSessionHandler(sessionSettings);
                if (n == 0) {
                    break selection;
                }
            }
            if (strings[2].equalsIgnoreCase(string)) {
                ftpSessionHandler = new TlsAuthHandler(sessionSettings);
                if (n == 0) {
                    break selection;
                }
            }
            if (strings[1].equalsIgnoreCase(string)) {
                ftpSessionHandler = new UserHandler(sessionSettings);
                if (n == 0) {
                    break selection;
                }
            }
            throw new IllegalArgumentException(strings[4]);
        }
        // All sixteen bindings use the same key class, resolved from strings[9] on first use and
        // cached in FtpServiceHandler.eventHandlerClass. The session handler is bound first and
        // the data handler second, followed by the fixed handlers, nine of which receive the
        // domain.
        eventContext.bind(FtpServiceHandler.eventHandlerClass == null ? (FtpServiceHandler.eventHandlerClass = FtpServiceHandler.truncate(strings[9])) : FtpServiceHandler.eventHandlerClass, ftpSessionHandler);
        eventContext.bind(FtpServiceHandler.eventHandlerClass == null ? (FtpServiceHandler.eventHandlerClass = FtpServiceHandler.truncate(strings[9])) : FtpServiceHandler.eventHandlerClass, this.createDataHandler());
        eventContext.bind(FtpServiceHandler.eventHandlerClass == null ? (FtpServiceHandler.eventHandlerClass = FtpServiceHandler.truncate(strings[9])) : FtpServiceHandler.eventHandlerClass, new AuthHandler());
        eventContext.bind(FtpServiceHandler.eventHandlerClass == null ? (FtpServiceHandler.eventHandlerClass = FtpServiceHandler.truncate(strings[9])) : FtpServiceHandler.eventHandlerClass, new FtpFileCommandHandler());
        eventContext.bind(FtpServiceHandler.eventHandlerClass == null ? (FtpServiceHandler.eventHandlerClass = FtpServiceHandler.truncate(strings[9])) : FtpServiceHandler.eventHandlerClass, new FtpListingHandler());
        eventContext.bind(FtpServiceHandler.eventHandlerClass == null ? (FtpServiceHandler.eventHandlerClass = FtpServiceHandler.truncate(strings[9])) : FtpServiceHandler.eventHandlerClass, new RequestRouter());
        eventContext.bind(FtpServiceHandler.eventHandlerClass == null ? (FtpServiceHandler.eventHandlerClass = FtpServiceHandler.truncate(strings[9])) : FtpServiceHandler.eventHandlerClass, new FtpCommandHandler());
        eventContext.bind(FtpServiceHandler.eventHandlerClass == null ? (FtpServiceHandler.eventHandlerClass = FtpServiceHandler.truncate(strings[9])) : FtpServiceHandler.eventHandlerClass, new ListHandler(this.domain));
        eventContext.bind(FtpServiceHandler.eventHandlerClass == null ? (FtpServiceHandler.eventHandlerClass = FtpServiceHandler.truncate(strings[9])) : FtpServiceHandler.eventHandlerClass, new InfoHandler(this.domain));
        eventContext.bind(FtpServiceHandler.eventHandlerClass == null ? (FtpServiceHandler.eventHandlerClass = FtpServiceHandler.truncate(strings[9])) : FtpServiceHandler.eventHandlerClass, new QuotaHandler(this.domain));
        eventContext.bind(FtpServiceHandler.eventHandlerClass == null ? (FtpServiceHandler.eventHandlerClass = FtpServiceHandler.truncate(strings[9])) : FtpServiceHandler.eventHandlerClass, new SessionHandler(this.domain));
        eventContext.bind(FtpServiceHandler.eventHandlerClass == null ? (FtpServiceHandler.eventHandlerClass = FtpServiceHandler.truncate(strings[9])) : FtpServiceHandler.eventHandlerClass, new LoginHandler(this.domain));
        eventContext.bind(FtpServiceHandler.eventHandlerClass == null ? (FtpServiceHandler.eventHandlerClass = FtpServiceHandler.truncate(strings[9])) : FtpServiceHandler.eventHandlerClass, new LockHandler(this.domain));
        eventContext.bind(FtpServiceHandler.eventHandlerClass == null ? (FtpServiceHandler.eventHandlerClass = FtpServiceHandler.truncate(strings[9])) : FtpServiceHandler.eventHandlerClass, new PasswordChangeHandler(this.domain));
        eventContext.bind(FtpServiceHandler.eventHandlerClass == null ? (FtpServiceHandler.eventHandlerClass = FtpServiceHandler.truncate(strings[9])) : FtpServiceHandler.eventHandlerClass, new FileHandler(this.domain));
        eventContext.bind(FtpServiceHandler.eventHandlerClass == null ? (FtpServiceHandler.eventHandlerClass = FtpServiceHandler.truncate(strings[9])) : FtpServiceHandler.eventHandlerClass, new PublicKeyEventHandler(this.domain));
        // The caller gets the same session handler instance that was bound into the context.
        return ftpSessionHandler;
    }

    /**
     * Reverses the selection in createSession. Each test compares the handler's exact runtime
     * class rather than using instanceof, so a subclass of a listed handler matches none and ends
     * in IllegalArgumentException.
     */
    public void setSessionType(FtpSessionHandler ftpSessionHandler) {
        int n = ServiceHandler.breakFlag;
        // Class objects are looked up by name on first use and cached in static fields of
        // FtpServiceHandler, so later calls skip the lookup.
        if ((FtpServiceHandler.ftpSessionHandlerClass == null ? (FtpServiceHandler.ftpSessionHandlerClass = FtpServiceHandler.truncate(strings[3]))
                : FtpServiceHandler.ftpSessionHandlerClass).equals(ftpSessionHandler.getClass())) {
            // Writes strings[5], the constant createSession tests first. A handler recorded here
            // is therefore selected again by the next createSession.
            this.descriptor.setType(strings[5]);
            if (n == 0) return;
        }
        if ((FtpServiceHandler.sslSessionHandlerClass == null ? (FtpServiceHandler.sslSessionHandlerClass = FtpServiceHandler.truncate(strings[6]))
                : FtpServiceHandler.sslSessionHandlerClass).equals(ftpSessionHandler.getClass())) {
            this.descriptor.setType(strings[8]);
            if (n == 0) return;
        }
        if ((FtpServiceHandler.tlsAuthHandlerClass == null ? (FtpServiceHandler.tlsAuthHandlerClass = FtpServiceHandler.truncate(strings[7]))
                : FtpServiceHandler.tlsAuthHandlerClass).equals(ftpSessionHandler.getClass())) {
            this.descriptor.setType(strings[2]);
            if (n == 0) return;
        }
        if ((FtpServiceHandler.userHandlerClass == null ? (FtpServiceHandler.userHandlerClass = FtpServiceHandler.truncate(strings[0]))
                : FtpServiceHandler.userHandlerClass).equals(ftpSessionHandler.getClass())) {
            this.descriptor.setType(strings[1]);
            if (n == 0) return;
        }
        throw new IllegalArgumentException(strings[4]);
    }

    /**
     * Builds a new handler on each call, so every session gets its own data connection handler
     * made from the configuration values read at that moment.
     */
    private DataConnectionHandler createDataHandler() {
        return new DataConnectionHandler(this.configuration.getRedirectionIp(), this.configuration.getPortRange(), this.configuration.getDataConnectionTimeout(), this.configuration.getReceiveBufferSize(), this.configuration.getSendBufferSize());
    }

    private static char[] toKeyChars(String string) {
        char[] arrc = string.toCharArray();
        if (arrc.length == 1) {
            char[] arrc2 = arrc;
            // A one-character input is XORed with 82 here, before xorDecode applies its index-0
            // key of 81.
            arrc2[0] = (char) (arrc2[0] ^ 82);
        }
        return arrc;
    }

    // Decodes an encoded string constant with a repeating five-value XOR key.
    private static String xorDecode(char[] arrc) {
        int n;
        char[] arrc2 = arrc;
        char[] arrc3 = arrc2;
        int n2 = arrc3.length;
        int n3 = 0;
        while (n3 < (n = n2)) {
            char[] arrc4 = arrc2;
            int n4 = n3;
            // The key cycles by position modulo 5 through 81, 51, 103, 45 and 82; for example,
            // index 6 gives 6 % 5 = 1, so key 51. The array is changed in place and the result is
            // interned, so equal constants share one String.
            arrc4[n4] = (char) (arrc4[n4] ^ (int) (switch (n3 % 5) {
                case 0: {
                    yield 81;
                }
                case 1: {
                    yield 51;
                }
                case 2: {
                    yield 103;
                }
                case 3: {
                    yield 45;
                }
                default: {
                    yield 82;
                }
            }));
            ++n3;
        }
        return new String(arrc2).intern();
    }
}
