/*
 * Serves the FTP control connection by turning session events into FTP replies.
 * handle(RequestEvent) must run first for a session: it stores a fresh ProtocolCodec as a session
 * option, adds the shared command codecs to it, binds twenty message types to this handler and
 * sets the first configured locale as the session default. After that, handle(RequestEvent2)
 * checks the client and sends the banner, and handle(QueryEvent) and handle(ReceivedEvent) read
 * commands and send replies through the stored codec. Each command handler reads and writes
 * session options keyed by entries of strings: the codec, the active DataSink, the locale, the
 * pending user name and the logged-in account details.
 */
package com.elrorio.inet.ftp;









import com.elrorio.inet.StringVisitor;
import com.elrorio.inet.NameBinding;
import com.elrorio.inet.EmptyCommandHandler;
import com.elrorio.inet.StringEventHandler;
import com.elrorio.inet.NamedParameterListener;
import com.elrorio.inet.TextCommand2Listener;
import com.elrorio.inet.EventVisitor;
import com.elrorio.inet.AuthException;
import com.elrorio.inet.ConnectorRequest;
import com.elrorio.inet.DataConnectionEvent;
import com.elrorio.inet.DataSink;
import com.elrorio.inet.EmptyCommand;
import com.elrorio.inet.ExpiryHandler;
import com.elrorio.inet.LoginResultEvent;
import com.elrorio.inet.LogoutEvent;
import com.elrorio.inet.LookupEvent;
import com.elrorio.inet.MessageDispatcher;
import com.elrorio.inet.QueryEvent;
import com.elrorio.inet.ReceivedEvent;
import com.elrorio.inet.ResponseSender;
import com.elrorio.inet.ResponseSender2;
import com.elrorio.inet.SessionRequest;
import com.elrorio.inet.TextMessage;
import com.elrorio.inet.UnrecognizedCommandEvent;
import com.elrorio.inet.UnsupportedCommandEvent;
import com.elrorio.inet.command.Command;
import com.elrorio.inet.reply.ProtocolCodec;
import com.elrorio.inet.reply.Reply;
import com.elrorio.inet.TransferStrategy;

import com.elrorio.inet.ConnectionRequest;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.LoginEvent;

import com.elrorio.inet.StringEvent;
import com.elrorio.inet.TypeCodecA;
import com.elrorio.inet.ManagedConnector;
import com.elrorio.inet.AbstractEventHandler;
import com.elrorio.inet.EmptyMessageCodec2;
import com.elrorio.inet.ExchangeEvent;
import com.elrorio.inet.ConnectionDeniedException;
import com.elrorio.inet.EmptyParameterSerializer;
import com.elrorio.inet.RequestEvent;
import com.elrorio.inet.ConnectionHandler2;
import com.elrorio.inet.AuthenticationFailure;
import com.elrorio.inet.CredentialCheckFailure;
import com.elrorio.inet.HeaderOnlyMessage;
import com.elrorio.inet.NoParamRequest;
import com.elrorio.inet.NoParamRequestHandler;
import com.elrorio.inet.ConfigEventHandler;
import com.elrorio.inet.Session;
import com.elrorio.inet.EmptyMessageCodec3;
import com.elrorio.inet.ExecEvent;
import com.elrorio.inet.CommandHandler3;
import com.elrorio.inet.SessionCodec;
import com.elrorio.inet.EmptyCommandCodec;
import com.elrorio.inet.StringEvent2;
import com.elrorio.inet.SingleValueSerializer;
import com.elrorio.inet.RequestEvent2;
import com.elrorio.inet.TextMessageCodec3;
import com.elrorio.inet.StringPairMessage;
import com.elrorio.inet.StringMessage;
import com.elrorio.inet.PlainCommandCodec;
import com.elrorio.inet.CommandCodec;
import com.elrorio.inet.TwoStringMessageCodec;
import com.elrorio.inet.TextMessageCodec4;
import com.elrorio.inet.ResourceSelection;
import com.elrorio.inet.StringSerializer2;
import com.elrorio.inet.TextCommand2;
import com.elrorio.inet.EmptyCommand2;
import com.elrorio.inet.BareMessage;
import com.elrorio.inet.NamedParameterEvent;
import com.elrorio.inet.command.Codec2;
import com.elrorio.inet.util.connection.Connection;
import com.elrorio.inet.util.connection.InetTools;
import com.elrorio.inet.util.connection.SocketConnection;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;

import java.io.InterruptedIOException;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Preconfigured EventHandler implementation which supports FTP server services. 
 */
public class FtpCommandHandler extends AbstractEventHandler implements ConnectionHandler2, CommandHandler3, ResourceSelection, RequestEvent2.Handler, ReceivedEvent.Handler, QueryEvent.Handler, EventVisitor, TextCommand2Listener, NamedParameterListener, StringEventHandler, NoParamRequestHandler, EmptyCommandHandler, NameBinding, StringVisitor,
    DataConnectionEvent.Handler, ResponseSender2.Handler, HeaderOnlyMessage.Handler, TextMessage.Handler, EmptyCommand.Handler, UnrecognizedCommandEvent.Handler, UnsupportedCommandEvent.Handler {
    /**
     * Message key passed to getMessage when a connection is refused, both at connect time and
     * after a failed re-check in verifyClient.
     */
    protected static final String accessDeniedReply;
    /**
     * Message key passed to getMessage when handle(RequestEvent2) catches ConfigEventHandler; the
     * reply is 421 and the session is closed.
     */
    protected static final String timeoutReply;

    /**
     * One array of codec instances, built once per class; registerHandlers hands this same array
     * to addItems for every session.
     */
    protected static final Codec2[] commandHandlers;

    /**
     * Fixed-index constants used as session option keys, message keys, reply fragments and class
     * names; for example index 25 keys the codec, 26 the DataSink, 3 the locale, 30 the pending
     * user, and 0 to 2 the account details.
     */
    private static final String[] strings = new String[48];

    static {
        // Each constant is computed once at class load by passing its characters through xorChars
        // and then decodeChars; nothing later reassigns them.
        accessDeniedReply = decodeChars(xorChars(""));
        timeoutReply = decodeChars(xorChars(""));
        strings[0] = decodeChars(xorChars(""));
        strings[1] = decodeChars(xorChars(""));
        strings[2] = decodeChars(xorChars(""));
        strings[3] = decodeChars(xorChars(""));
        strings[4] = decodeChars(xorChars(""));
        strings[5] = decodeChars(xorChars(""));
        strings[6] = decodeChars(xorChars(""));
        strings[7] = decodeChars(xorChars(""));
        strings[8] = decodeChars(xorChars(""));
        strings[9] = decodeChars(xorChars(""));
        strings[10] = decodeChars(xorChars(""));
        strings[11] = decodeChars(xorChars(""));
        strings[12] = decodeChars(xorChars(""));
        strings[13] = decodeChars(xorChars(""));
        strings[14] = decodeChars(xorChars(""));
        strings[15] = decodeChars(xorChars(""));
        strings[16] = decodeChars(xorChars(""));
        strings[17] = decodeChars(xorChars(""));
        strings[18] = decodeChars(xorChars(""));
        strings[19] = decodeChars(xorChars(""));
        strings[20] = decodeChars(xorChars(""));
        strings[21] = decodeChars(xorChars(""));
        strings[22] = decodeChars(xorChars(""));
        strings[23] = decodeChars(xorChars(""));
        strings[24] = decodeChars(xorChars(""));
        strings[25] = decodeChars(xorChars(""));
        strings[26] = decodeChars(xorChars(""));
        strings[27] = decodeChars(xorChars(""));
        strings[28] = decodeChars(xorChars(""));
        strings[29] = decodeChars(xorChars(""));
        strings[30] = decodeChars(xorChars(""));
        strings[31] = decodeChars(xorChars(""));
        strings[32] = decodeChars(xorChars(""));
        strings[33] = decodeChars(xorChars(""));
        strings[34] = decodeChars(xorChars(""));
        strings[35] = decodeChars(xorChars(""));
        strings[36] = decodeChars(xorChars(""));
        strings[37] = decodeChars(xorChars(""));
        strings[38] = decodeChars(xorChars(""));
        strings[39] = decodeChars(xorChars(""));
        strings[40] = decodeChars(xorChars(""));
        strings[41] = decodeChars(xorChars(""));
        strings[42] = decodeChars(xorChars(""));
        strings[43] = decodeChars(xorChars(""));
        strings[44] = decodeChars(xorChars(""));
        strings[45] = decodeChars(xorChars(""));
        strings[46] = decodeChars(xorChars(""));
        strings[47] = decodeChars(xorChars(""));
        // Codec table order here is the order passed to addItems for each session.
        commandHandlers = new Codec2[] {
            new EmptyMessageCodec3(),
            new SingleValueSerializer(),
            new TypeCodecA(),
            new SessionCodec(),
            new TextMessageCodec3(),
            new CommandCodec(),
            new PlainCommandCodec(),
            new TwoStringMessageCodec(),
            new StringSerializer2(),
            new EmptyMessageCodec2(),
            new EmptyParameterSerializer(),
            new EmptyCommandCodec(),
            new TextMessageCodec4()
        };
    }

    /**
     * Sent as the text of the 220 banner when StringTools accepts it; otherwise the default 220
     * reply is used.
     */
    protected final String welcomeMessage;
    /**
     * Supported locales; index 0 is the default locale for each new session, so the constructor
     * requires at least one.
     */
    protected final Locale[] locales;
    /**
     * Applied to each control connection in handle(RequestEvent2); the constructor rejects
     * negative values.
     */
    protected final long timeoutMillis;
    /**
     * Checked only for passive data connections whose peer is a different host than the control
     * connection's peer.
     */
    protected final boolean allowLocalConnections;
    /**
     * Checked only for active data connections whose peer is a different host than the control
     * connection's peer.
     */
    protected final boolean allowRemoteConnections;
    protected final Logger logger;

    /**
     * Lazily filled cache of the Class objects bound in bindSessionTypes; these are static, so the
     * first session to load a class fills the field for all instances and later sessions reuse it.
     */
    static Class boundType1;
    static Class boundType2;
    static Class boundType3;
    static Class boundType4;
    static Class boundType5;
    static Class boundType6;
    static Class boundType7;
    static Class boundType8;
    static Class boundType9;
    static Class boundType10;
    static Class boundType11;
    static Class boundType12;
    static Class boundType13;
    static Class boundType14;
    static Class boundType15;
    static Class boundType16;
    static Class boundType17;
    static Class boundType18;
    static Class boundType19;
    static Class boundType20;

    /**
     * Constructs a new instance with the supplied configuration.
     * @param config server {@link ServerConfig configuration}; must be non-<code>null</code>
     */
    public FtpCommandHandler(ServerConfig config) {
        // The locale count must be above zero and the timeout at least zero, checked through
        // Assert with messages from strings; the other values are copied from the config as given.
        welcomeMessage = config.getWelcomeMessage();
        locales = config.getLocales();
        Assert.greater(locales.length, 0L, strings[34]);
        timeoutMillis = config.getTimeout();
        Assert.greaterOrEqual(timeoutMillis, 0L, strings[35]);
        allowLocalConnections = config.isAllowLocalConnections();
        allowRemoteConnections = config.isAllowRemoteConnections();
        logger = Logger.getLogger(strings[36]);
    }
    
    /**
     * {@inheritDoc}
     */
    public void handle(RequestEvent event) {
        // initCommandTable must come before registerHandlers, since the handlers are added to the
        // session's command table and getCommands reads it back from the option that
        // initCommandTable sets.
        Session session = event.getSession();
        initCommandTable(session);
        registerHandlers(session);
        bindSessionTypes(session);
        // Every session starts in the first configured locale; handle(StringEvent) may change it
        // later.
        session.setOption(strings[3], locales[0]);
    }

    /**
     * {@inheritDoc}
     */
    public void handle(RequestEvent2 event) {
        // checkPermission dispatches a ConnectionRequest for the client's address and port. A
        // ConnectionDeniedException yields 421 with the access-denied text, and any other
        // Throwable is logged and yields a bare 421. In every failure case the session is closed,
        // and the finally block still marks the event handled.
        Session session = event.getSession();
        try {
            checkPermission(session);
            // The timeout is set before the banner, so the connection already has it when the
            // client starts reading.
            session.getConnection().setTimeout(timeoutMillis);
            sendBanner(session);
        } catch(ConfigEventHandler e) {
            reportError(session, 421, getMessage(session, timeoutReply));
            session.close();
        } catch(ConnectionDeniedException e) {
            reportError(session, 421, 
                getMessage(session, accessDeniedReply));
            session.close();
        } catch(Throwable e) {
            logger.log(Level.INFO, 
                strings[24],
                e);
            reportErrorCode(session, 421);
            session.close();
        } finally {
            event.setHandled();
        }
    }

    // Message handler

    /**
     * {@inheritDoc}
     */
    public void handle(ReceivedEvent event) {
        // The message is cast to Reply and sent through the session's codec before
        // MessageDispatcher is fired; any Throwable, including a failed cast, is logged and closes
        // the session without marking the event handled.
        Session session = event.getSession();
        try {
            ((ProtocolCodec)session.getOption(
                strings[25])).sendReply((Reply)event.getMessage());
            new MessageDispatcher(session, event.getMessage()).fire();
            event.setHandled();
        } catch(Throwable e) {
            logger.log(Level.INFO, 
                strings[38],
                e);
            session.close();
        }
    }

    /**
     * {@inheritDoc}
     */
    public void handle(QueryEvent event) {
        // Loops only to retry after read timeouts. A command received from the codec is passed to
        // ResponseSender, then stored in the event, and the method returns.
        Session session = event.getSession();
        do {
            try {
                Command command = ((ProtocolCodec)session.getOption(
                    strings[25])).receive(session);
                new ResponseSender(session, command).fire();
                event.setMessage(command);
                return;
            } catch(InterruptedIOException e) {
                // a running data transfer keeps the control connection waiting
                if(session.getOption(strings[26]) != null) continue;
                logger.log(Level.INFO, 
                    strings[40], 
                    e);
                reportError(session, 421, 
                    getMessage(session, strings[39]));
                session.close();
                return;
            } catch(Throwable e) {
                // Any other failure is logged and closes the session without a reply.
                logger.log(Level.INFO, 
                    strings[40], 
                    e);
                session.close();
                return;
            }
        } while(true);
    }

    // Raw data handlers

    /**
     * {@inheritDoc}
     */
    public void handle(DataConnectionEvent event) {
        // An existing sink that is not done is reused and the client gets 125. A missing or
        // finished sink is replaced by opening a new data connection. If that fails,
        // openDataConnection has already sent 425 and the event gets no sink.
        Session context = (Session)event.getContext();
        DataSink dataSink = (DataSink)context.getOption(strings[26]);
        if(dataSink != null && !dataSink.isDone()) {
            reportErrorCode(context, 125);
        } else {
            dataSink = openDataConnection(event);            
        }
        if(dataSink != null) {
            event.setDataSink(dataSink);
        }
    }

    /**
     * {@inheritDoc}
     */
    public void handle(ResponseSender2 event) {
        // Cancels any running transfer and blocks until the sink reports done. The option is then
        // removed even when no sink was stored, so a repeated dispatch does nothing.
        EventContext context = event.getContext();
        DataSink dataSink = (DataSink)context.getOption(strings[26]);
        if(dataSink != null) {
            dataSink.cancel();
            dataSink.waitUntilDone();
        }
        context.removeOption(strings[26]);
        event.setHandled();
    }
    
    // Command handler interface

    /**
     * {@inheritDoc}
     */
    public void handle(ExecEvent event) {
        // A caller without an account gets 530. Otherwise the reply is 226, and a ResponseSender2
        // is then dispatched for the session.
        Session session = event.getSession();
        try {
            authenticate(session);
            reportErrorCode(session, 226);
            new ResponseSender2(session).dispatch();
        } catch(AuthException e) {
            reportErrorCode(session, 530);
        } finally {
            event.setHandled();
        }
    }

    /**
     * {@inheritDoc}
     */
    public void onStringEvent(StringEvent2 event) {
        // Replies 202 to a logged-in session and 530 otherwise; the event is marked handled either
        // way.
        Session session = event.getSession();
        try {
            authenticate(session);
            reportErrorCode(session, 202);
        } catch(AuthException e) {
            reportErrorCode(session, 530);
        } finally {
            event.setHandled();
        }
    }

    /**
     * {@inheritDoc}
     */
    public void handle(TextCommand2 event) {
        // Stores the text under strings[47] as given, without checking it, and always replies 200.
        Session session = event.getSession();
        session.setOption(strings[47], event.getText());
        reportErrorCode(session, 200);
        event.setHandled();
    }

    /**
     * {@inheritDoc}
     */
    public void handle(HeaderOnlyMessage event) {
        Session session = event.getSession();
        Codec2[] commandHandlers = getCommands(session);
        StringBuffer replyMessage = new StringBuffer(strings[42])
            .append(strings[27]);
        for(int i = 0; i < commandHandlers.length; i++) {
            Codec2 handler = commandHandlers[i];
            if(!handler.isEnabled()) continue;
            replyMessage.append(handler.getName());
            if(handler instanceof CommandCodec) {
                replyMessage.append(buildLanguageList(session));
            }
            replyMessage.append(strings[27]);
        }
        replyMessage.append(strings[44])
            .append(strings[27]);
        replyMessage.append(strings[41])
            .append(strings[27]);
        replyMessage.append(strings[43])
            .append(strings[27]);
        replyMessage.append(strings[29]);
        reportError(session, 211, replyMessage.toString());
        event.setHandled();
    }

    /**
     * {@inheritDoc}
     */
    public void onNamedParameter(NamedParameterEvent event) {
        // A non-empty value asks for help on that one command; an empty value lists all registered
        // commands.
        Session session = event.getSession();
        String command = event.getValue();
        if(command.length() > 0) {
            replyCommandHelp(session, command);
        } else {
            replyHelpList(session);
        }
        event.setHandled();
    }

    /**
     * {@inheritDoc}
     */
    public void handle(StringEvent event) {
        // An empty parameter reports the current language in upper case with 200. Otherwise
        // findLocale matches the language case-insensitively: with Locale.GERMAN configured, "DE"
        // matches "de", becomes the session locale and gets 200. A language that is not configured
        // gets 504 and leaves the locale unchanged.
        Session session = event.getSession();
        String parameter = event.getValue();
        if(parameter.length() == 0) {
            reportError(session, 200, 
                ((Locale)session.getOption(
                    strings[3])).getLanguage().toUpperCase());
            event.setHandled();
            return;
        }
        Locale locale = findLocale(parameter);
        if(locale != null) {
            session.setOption(strings[3], locale);
            reportErrorCode(session, 200);
        } else {
            reportErrorCode(session, 504);
        }
        event.setHandled();
    }

    /**
     * {@inheritDoc}
     */
    public void handle(NoParamRequest event) {
        // Always replies 200 and changes no session state.
        reportErrorCode(event.getSession(), 200);
        event.setHandled();
    }

    /**
     * {@inheritDoc}
     */
    public void handle(StringPairMessage event) {
        // Replies 202 to a logged-in session and 530 otherwise, as onStringEvent does.
        Session session = event.getSession();
        try {
            authenticate(session);
            reportErrorCode(session, 202);
        } catch(AuthException e) {
            reportErrorCode(session, 530);
        } finally {
            event.setHandled();
        }
    }

    /**
     * {@inheritDoc}
     */
    public void handle(TextMessage event) {
        // The pending user name is removed before anything is checked, so one name allows one
        // password attempt. Without a stored name the reply is 503, and the return still runs the
        // finally block.
        Session session = event.getSession();
        String user = (String)session.getOption(
            strings[30]);
        session.removeOption(strings[30]);
        String password = event.getText();
        try {
            if(user == null) {
                reportErrorCode(session, 503);
                return;
            }
            // ExchangeEvent is dispatched before the credentials are checked. If authenticateUser
            // returns false the client gets 421 and the session closes, with no LoginResultEvent
            // sent.
            new ExchangeEvent(session, user, password).dispatch();
            if(!authenticateUser(session, user, password)) {
                reportErrorCode(session, 421);
                session.close();
                return;
            }
            reportErrorCode(session, 230);
            new LoginResultEvent(session, user, true).dispatch();
        } catch(CredentialCheckFailure e) {
            reportError(session, 530, getMessage(session, strings[32]));
            new LoginResultEvent(session, user, false).dispatch();
        } catch(ExpiryHandler e) {
            reportError(session, 530, getMessage(session, strings[31]));
            new LoginResultEvent(session, user, false).dispatch();
        } catch(AuthenticationFailure e) {
            reportErrorCode(session, 530);
            new LoginResultEvent(session, user, false).dispatch();
            verifyClient(session);
        } catch(Exception e) {
            reportErrorCode(session, 530);
            new LoginResultEvent(session, user, false).dispatch();
        } finally {
            event.setHandled();
        }
    }

    /**
     * {@inheritDoc}
     */
    public void onEmptyCommand(EmptyCommand2 event) {
        // Aborts any transfer, logs out, replies 221 and then closes. The ResponseSender2 inside
        // closeSession finds no sink stored, because the first dispatch removed it.
        Session session = event.getSession();
        new ResponseSender2(session).dispatch();
        closeAccount(session);
        reportErrorCode(session, 221);
        closeSession(session);
        event.setHandled();
    }

    /**
     * {@inheritDoc}
     */
    public void bareMessageReceived(BareMessage event) {
        // Returns the session to its state before login without closing the connection: any
        // transfer is aborted, the account is logged out and the banner is sent again.
        Session session = event.getSession();
        new ResponseSender2(session).dispatch();
        closeAccount(session);
        sendBanner(session);
        event.setHandled();
    }

    /**
     * {@inheritDoc}
     */
    public void handle(EmptyCommand event) {
        // The 215 text is the constant strings[33] itself, not a key passed to getMessage, so it
        // does not depend on the session locale.
        reportError(event.getSession(), 215, strings[33]);
        event.setHandled();
    }

    /**
     * {@inheritDoc}
     */
    public void handle(StringMessage event) {
        // Any current login is ended first, so a new user name always starts a new login. The name
        // waits under strings[30] until handle(TextMessage) reads and removes it.
        Session session = event.getSession();
        closeAccount(session);
        session.setOption(strings[30], event.getValue());
        reportErrorCode(session, 331);
        event.setHandled();
    }

    /**
     * {@inheritDoc}
     */
    public void handle(UnrecognizedCommandEvent event) {
        // Always replies 500.
        reportErrorCode(event.getSession(), 500);
        event.setHandled();
    }

    /**
     * {@inheritDoc}
     */
    public void handle(UnsupportedCommandEvent event) {
        // Always replies 501.
        reportErrorCode(event.getSession(), 501);
        event.setHandled();
    }

    // Internal helper methods

    /**
     * Initializes the command table.
     * @param session current session context; must be non-<code>null</code>
     */
    protected void initCommandTable(Session session) {
        // Each session gets its own codec instance, so sessions never share a command table
        // object.
        ProtocolCodec commandTable = new ProtocolCodec();
        session.setOption(strings[25], commandTable);
    }

    /**
     * Registers the command handlers for the command table.  Override to register a different set.
     * @param session current session context - must be non-<code>null</code>
     */
    protected void registerHandlers(Session session) {
        // Adds the shared static codec array to this session's table.
        addItems(session, commandHandlers);
    }

    /**
     * Binds the handled message types to the appropriate objects.
     * @param session current session context; must be non-<code>null</code>
     */
    protected void bindSessionTypes(Session session) {
        // Each type is loaded by name only while its cache field is still null, then bound to this
        // handler. A missing class raises NoClassDefFoundError from loadClass and stops session
        // setup at that point.
        session.bind(boundType1 == null ? boundType1 = loadClass(strings[23]) : boundType1, this);
        session.bind(boundType2 == null ? boundType2 = loadClass(strings[5]) : boundType2, this);
        session.bind(boundType3 == null ? boundType3 = loadClass(strings[15]) : boundType3, this);
        session.bind(boundType4 == null ? boundType4 = loadClass(strings[10]) : boundType4, this);
        session.bind(boundType5 == null ? boundType5 = loadClass(strings[6]) : boundType5, this);
        session.bind(boundType6 == null ? boundType6 = loadClass(strings[21]) : boundType6, this);
        session.bind(boundType7 == null ? boundType7 = loadClass(strings[17]) : boundType7, this);
        session.bind(boundType8 == null ? boundType8 = loadClass(strings[16]) : boundType8, this);
        session.bind(boundType9 == null ? boundType9 = loadClass(strings[20]) : boundType9, this);
        session.bind(boundType10 == null ? boundType10 = loadClass(strings[13]) : boundType10, this);
        session.bind(boundType11 == null ? boundType11 = loadClass(strings[9]) : boundType11, this);
        session.bind(boundType12 == null ? boundType12 = loadClass(strings[14]) : boundType12, this);
        session.bind(boundType13 == null ? boundType13 = loadClass(strings[8]) : boundType13, this);
        session.bind(boundType14 == null ? boundType14 = loadClass(strings[7]) : boundType14, this);
        session.bind(boundType15 == null ? boundType15 = loadClass(strings[4]) : boundType15, this);
        session.bind(boundType16 == null ? boundType16 = loadClass(strings[22]) : boundType16, this);
        session.bind(boundType17 == null ? boundType17 = loadClass(strings[11]) : boundType17, this);
        session.bind(boundType18 == null ? boundType18 = loadClass(strings[12]) : boundType18, this);
        session.bind(boundType19 == null ? boundType19 = loadClass(strings[19]) : boundType19, this);
        session.bind(boundType20 == null ? boundType20 = loadClass(strings[18]) : boundType20, this);
    }

    /**
     * The final true argument sets the mode of this check; verifyClient sends false for the
     * re-check after a failed login. Callers see a refusal through the exception that the dispatch
     * throws.
     */
    protected void checkPermission(Session session) throws PermissionException {
        new ConnectionRequest(session, session.getConnection().getRemoteAddress(), 
            session.getConnection().getRemotePort(), true).dispatch();
    }

    /**
     * Every caller turns an AuthException into a 530 reply.
     */
    protected void authenticate(Session session) throws AuthException {
        requireAccount(session);
    }

    /**
     * Builds the language list.
     * @param session current connection context
     * @return the supported language list for the feature reply
     */
    protected String buildLanguageList(Session session) {
        // Starts with a space, puts strings[45] between languages and marks the session locale
        // with '*'. With locales en and fr and fr current, the result is " EN", the separator,
        // then "FR*". Locale.equals compares the whole locale, so en_US is not marked when only en
        // is current.
        StringBuffer buffer = new StringBuffer(" ");
        Locale current = (Locale)session.getOption(
            strings[3]);
        for(int i = 0; i < locales.length; i++) {
            if(i > 0) buffer.append(strings[45]);
            buffer.append(locales[i].getLanguage().toUpperCase());
            if(locales[i].equals(current)) {
                buffer.append('*');    
            }
        }
        return buffer.toString();
    }
    
    /**
     * Finds the locale corresponding to the supplied language.
     * @param language language to look for
     * @return <code>Locale</code> corresponding to the supplied language, or <code>null</code> if a match
     * could not be found
     */
    protected Locale findLocale(String language) {
        // Compares only the language, so if two configured locales share a language, the first in
        // the array is returned.
        for(int i = 0; i < locales.length; i++) {
            Locale locale = locales[i];
            if(locale.getLanguage().equalsIgnoreCase(language)) {
                return locale;
            }
        }
        return null;
    }
    
    /**
     * Replies with the help for the specified command.  Override to change.
     * @param session current session context - must be non-<code>null</code>
     * @param command command name
     */
    protected void replyCommandHelp(Session session, String command) {
        // Names are compared case-sensitively. The first exact match replies 214 with that entry's
        // getCode(); no match replies 214 with the command followed by strings[46].
        Codec2[] commandTable = getCommands(session);
        for(int i = 0; i < commandTable.length; i++) {
            Codec2 entry = commandTable[i];
            if(entry.getName().equals(command)) {
                reportError(session, 214, entry.getCode());
                return;
            }
        }
        reportError(session, 214, 
            new StringBuffer().append(command).append(strings[46]).toString());
    }
    
    /**
     * Replies with the command list.  Override to change.
     * @param session current session context - must be non-<code>null</code> 
     */
    protected void replyHelpList(Session session) {
        // Unlike the feature list, this lists every registered codec, including disabled ones, one
        // per line between fixed header and closing fragments.
        Codec2[] commandTable = getCommands(session);
        StringBuffer replyMessage = new StringBuffer(
            strings[28]).append(strings[27]);
        for(int i = 0; i < commandTable.length; i++) {
            replyMessage.append(commandTable[i].getName()).append(strings[27]);
        }
        replyMessage.append(strings[29]);
        reportError(session, 211, replyMessage.toString());
    }

    /**
     * Logs out the current account, if any.  Override to change the closing behavior.
     * @param session current session context
     */
    protected void closeAccount(Session session) {
        // Does nothing without an account. LogoutEvent is dispatched while the account is still
        // stored, and then all three options set by authenticateUser are removed.
        Account account = (Account)session.getOption(strings[0]);
        if(account != null) {
            new LogoutEvent(session).dispatch();
            session.removeOption(strings[0]);
            session.removeOption(strings[1]);
            session.removeOption(strings[2]);
        }
    }

    /**
     * Authenticates a user.  Upon success the <code>Account</code> and its details are
     * set as session options.  If authentication failed <code>false</code> is returned.  Override
     * to change the authentication strategy.
     * @param session current session context - must be non-<code>null</code>
     * @param user username
     * @param password password
     * @return <code>true</code> if successful or <code>false</code> otherwise
     */
    protected boolean authenticateUser(Session session, String user, String password) {
        // If getAccount() returns null, the secured check throws, and like any other exception
        // that is reported as false. A secured account over a plain SocketConnection is refused
        // before any option is set, so a refused login leaves no account in the session.
        try {
            LoginEvent request = new LoginEvent(session, user, password, null).fire();
            if(request.getAccount().isSecured() && session.getConnection() instanceof SocketConnection) {
                // accounts that require security may not log in over a plain socket connection
                return false;
            }
            session.setOption(strings[0], request.getAccount());
            session.setOption(strings[1], request.getFileSystemSession());
            session.setOption(strings[2], request.getGroup());
            return true;
        } catch(Exception e) {
            return false;
        }
    }

    /**
     * Opens the data connection, sending the appropriate preliminary response code(s).
     * @param event data connection request event
     * @return <code>DataSink</code> for the data connection, or <code>null</code> if the connection
     * request was rejected
     */
    protected DataSink openDataConnection(DataConnectionEvent event) {
        // The 150 reply goes out before the connection opens; in passive mode its text is the
        // listening port. If opening, the permission check or the strategy lookup fails, a
        // connection already opened is closed and the client gets 425. Storing the sink under
        // strings[26] lets the query loop retry read timeouts while the transfer runs.
        Session session = (Session)event.getContext();
        Connection connection = null;
        try {
            ManagedConnector connector = new ConnectorRequest(session).dispatch().getConnector();
            if(connector.isPassive()) {
                reportError(session, 150, Integer.toString(connector.getPort()));
            } else {
                reportErrorCode(session, 150);
            }
            connection = connector.openConnection();
            checkConnectionPermission(session, connection, connector.isPassive());
            TransferStrategy strategy = new LookupEvent(session).dispatch().getStrategy();
            DataSink dataSink = new DataSink(session, connection, strategy);
            session.setOption(strings[26], dataSink);
            return dataSink;
        } catch(Throwable e) {
            if(connection != null) connection.close();
            reportErrorCode(session, 425);
        }
        return null;
    }

    /**
     * Validates a newly opened data connection; rejects it when it comes from another host
     * than the control connection and the configuration forbids that for its mode.
     */
    protected void checkConnectionPermission(Session session, Connection connection, boolean isPassive)
        throws PermissionException {
        new ConnectionValidator(session, session.getConnection(), connection).dispatch();

        String localAddress = session.getConnection().getRemoteAddress();
        String remoteAddress = connection.getRemoteAddress();
        if(!InetTools.sameHost(localAddress, remoteAddress)
            && ((isPassive && !allowLocalConnections) || (!isPassive && !allowRemoteConnections))) {
            throw new PermissionException(
                strings[37]);
        }
    }
    
    /**
     * Sends the banner to the client, normally a <code>220</code> response code. The 
     * text of the response is the welcome message from the server configuration.
     * @param session current session context
     */
    protected void sendBanner(Session session) {
        // StringTools decides whether the configured text is usable; if not, reportErrorCode
        // supplies the default 220 text.
        if(StringTools.isValidString(welcomeMessage)) {
            reportError(session, 220, welcomeMessage);
        } else {
            reportErrorCode(session, 220);
        }
    }

    /**
     * Closes the session and aborts any in-progress transfers.
     * @param session current session context
     */
    protected void closeSession(Session session) {
        // The transfer is aborted, and the wait for it to finish completes, before the control
        // connection closes.
        new ResponseSender2(session).dispatch();
        session.close();
    }

    /**
     * Dispatches the ConnectionRequest again in its false mode; any exception replies 421 with the
     * access-denied message and closes the session.
     */
    private void verifyClient(Session session) {
        try {
            new ConnectionRequest(session, session.getConnection().getRemoteAddress(), 
                session.getConnection().getRemotePort(), false).dispatch();
        } catch(Exception e) {
            reportError(session, 421, 
                getMessage(session, accessDeniedReply));
            session.close();
        }
    }

    /**
     * Returns the commands registered for the session.
     * @param session current session context
     * @return registered commands
     */
    protected Codec2[] getCommands(Session session) {
        // Reads the codec stored by initCommandTable; if that never ran for the session,
        // getHandlers is called on null and throws NullPointerException.
        return ((ProtocolCodec)session.getOption(
            strings[25])).getHandlers();
    }
 
	/**
	 * Wraps ClassNotFoundException in NoClassDefFoundError with the original as its cause, so a
	 * missing bound type fails as an Error rather than a checked exception.
	 */
	static Class loadClass(String name) {
		try {
			return Class.forName(name);
		}
		catch (ClassNotFoundException e) {
			NoClassDefFoundError error = new NoClassDefFoundError();
			error.initCause(e);
			throw error;
		}
	}

    /**
     * Changes the array only when it holds exactly one character, XORing it with 0x34; decodeChars
     * then XORs index 0 with 63, so a lone character is masked twice.
     */
    private static char[] xorChars(String str) {
        char[] chrs = str.toCharArray();
        int len = chrs.length;
        // single characters get an extra mask
        if (len == 1) {
            chrs[0] ^= 0x34;
        }
        return chrs;
    }

    /**
     * XORs each character in place with a key picked by its index modulo 5 from 63, 14, 120, 12
     * and 52; index 7 gives 7 % 5 = 2 and key 120. The array passed in is modified. The result is
     * interned, so equal constants share one String instance.
     */
    private static String decodeChars(char[] encoded) {
        int key, blocks = 5;

        for(int currIdx = 0, bLen = encoded.length; bLen > currIdx; ++currIdx) {
            switch(currIdx % blocks) {
                case 0: key = 63; break;
                case 1: key = 14; break;
                case 2: key = 120; break;
                case 3: key = 12; break;
                default: key = 52;
            }
            encoded[currIdx] ^= key;
        }

        return new String(encoded).intern();
    }
}
