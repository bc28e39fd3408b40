/*
 * Runs one FTP control session by reacting to events: a request event sets up per-session state, a
 * connection-opened event checks permissions and sends the greeting, and received and query events
 * feed a per-session CommandChannel and take the next command from it. Each command handler
 * answers with a numeric FTP reply code. Handlers share state through session options keyed by
 * entries of the static messages table: the pending user name, the logged-in account with its file
 * system and root, the chosen locale and the active DataTransfer. Login takes two steps: a
 * user-name command stores the name, and the password command consumes it and authenticates
 * through FilesystemSetup. Data connections are opened on request, checked against the control
 * connection's host, and closed after transfer commands, on quit and on re-greeting.
 */
package com.elrorio.inet.ftp;


import com.elrorio.inet.CommandVisitor;
import com.elrorio.inet.ResponseSender;
import com.elrorio.inet.QueryEvent;
import com.elrorio.inet.MessageDispatcher;
import com.elrorio.inet.ReceivedEvent;
import com.elrorio.inet.AccountLogout;
import com.elrorio.inet.CloseDataConnectionRequest;
import com.elrorio.inet.DataConnectorFactory;
import com.elrorio.inet.DataTransfer;
import com.elrorio.inet.FileAccessException;
import com.elrorio.inet.HelpRequest;
import com.elrorio.inet.OpenDataConnectionRequest;
import com.elrorio.inet.ProtocolException;
import com.elrorio.inet.StreamCopierFactory;
import com.elrorio.inet.SubstitutionEvent;
import com.elrorio.inet.SystemTypeRequest;
import com.elrorio.inet.TransferCommandRequest;
import com.elrorio.inet.TypeCommand;
import com.elrorio.inet.UnimplementedCommandRequest;
import com.elrorio.inet.UnrecognizedCommandRequest;
import com.elrorio.inet.transfer.StreamCopier;

import com.elrorio.inet.ConnectionLimitException;
import com.elrorio.inet.ConnectionPermissionChecker;
import com.elrorio.inet.LoginRecorder;
import com.elrorio.inet.ServerBusyException;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.FilesystemSetup;

import com.elrorio.inet.AbstractEventHandler;
import com.elrorio.inet.ConnectionHandler2;
import com.elrorio.inet.CloseDataConnectionHandler;
import com.elrorio.inet.CommandEvent;
import com.elrorio.inet.CommandEventHandler;
import com.elrorio.inet.CommandHandler;
import com.elrorio.inet.ConnectionOpenedEvent;
import com.elrorio.inet.ConnectionOpenedHandler;
import com.elrorio.inet.DefaultCodec;
import com.elrorio.inet.DomainStopListener;
import com.elrorio.inet.EmptyMessageCodec;
import com.elrorio.inet.EmptyMessageCodec2;
import com.elrorio.inet.ExtensionCodec;
import com.elrorio.inet.HeaderOnlyCodec;
import com.elrorio.inet.HelpRequestHandler;
import com.elrorio.inet.InvalidCredentialsException;
import com.elrorio.inet.KeepAliveCodec;
import com.elrorio.inet.LineCodec;
import com.elrorio.inet.RequestEvent;
import com.elrorio.inet.MessageReceivedHandler;
import com.elrorio.inet.MessageSentHandler;
import com.elrorio.inet.NamedCommand;
import com.elrorio.inet.NamedEvent2;
import com.elrorio.inet.NamedEventVisitor;
import com.elrorio.inet.NoArgCommand2;
import com.elrorio.inet.NoArgCommandVisitor;
import com.elrorio.inet.NoParamRequest;
import com.elrorio.inet.NoParamRequestHandler;
import com.elrorio.inet.OpenDataConnectionHandler;
import com.elrorio.inet.OtherStringArgCommand;
import com.elrorio.inet.OtherStringArgCommandHandler;
import com.elrorio.inet.PermissionState;
import com.elrorio.inet.PortBoundConnector;
import com.elrorio.inet.ExchangeEvent;
import com.elrorio.inet.ResourceDescriptorEditor;
import com.elrorio.inet.Session;
import com.elrorio.inet.SessionExpiredException;
import com.elrorio.inet.SingleStringCodec;
import com.elrorio.inet.StringArrayCodec;
import com.elrorio.inet.SubstitutionEventHandler;
import com.elrorio.inet.SystemTypeHandler;
import com.elrorio.inet.TaggedStringCodec;
import com.elrorio.inet.TextCommand;
import com.elrorio.inet.TextCommandHandler;
import com.elrorio.inet.TextPacketCodec;
import com.elrorio.inet.TwoArgCommand;
import com.elrorio.inet.TwoArgCommandHandler;
import com.elrorio.inet.TypeCommandHandler;
import com.elrorio.inet.UnrecognizedCommandHandler;
import com.elrorio.inet.ValueCodec;
import com.elrorio.inet.util.connection.Connection;
import com.elrorio.inet.util.connection.InetTools;
import com.elrorio.inet.util.connection.SocketConnection;
import com.elrorio.inet.command.Command;
import com.elrorio.inet.transfer.CommandChannel;
import com.elrorio.inet.command.Codec2;
import com.elrorio.inet.transfer.Reply;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;

import java.io.InterruptedIOException;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * One instance can serve many sessions, because all per-connection state lives in session options.
 * The instance fields hold only configuration, and the static fields hold decoded text and cached
 * event classes.
 */
public class FtpSessionHandler extends AbstractEventHandler implements ConnectionHandler2, ReceivedEvent.Handler, QueryEvent.Handler, CommandHandler, CommandVisitor {

    /**
     * Passed to getMessage for the 421 reply when the connection check throws
     * InvalidCredentialsException.
     */
    protected static final String sessionErrorMessage;
    /**
     * Passed to getMessage for the 421 reply on SessionExpiredException, and again by
     * reportDisconnect when its second check fails.
     */
    protected static final String connectionErrorMessage;

    /**
     * Static, so every session gets the same codec instances, handed to addListeners in array
     * order by configureSession.
     */
    protected static final Codec2[] commands;

    /**
     * Sent as the text of the 220 greeting only when StringTools.isValidString accepts it;
     * otherwise the plain 220 message is used.
     */
    protected final String welcomeMessage;
    /**
     * The first entry becomes each new session's locale, which is why the constructor rejects an
     * empty array.
     */
    protected final Locale[] locales;
    /**
     * Applied to the control connection once the permission check passes; the constructor rejects
     * negative values.
     */
    protected final long timeout;
    /**
     * Both transfer flags are read only by validateConnection, and only when the data connection
     * comes from a different host than the control connection.
     */
    protected final boolean allowSecureTransfer;
    protected final boolean allowInsecureTransfer;
    protected final Logger logger;

    static {
        // Both texts use the same two-step decoding as the messages table. They are fixed when the
        // class loads, before any instance exists.
        connectionErrorMessage = xorDecode(toKeyChars(""));
        sessionErrorMessage = xorDecode(toKeyChars(""));

        // Listener order for every session follows this array order.
        commands = new Codec2[] {
            new DefaultCodec(),
            new LineCodec(),
            new TextPacketCodec(),
            new HeaderOnlyCodec(),
            new TaggedStringCodec(),
            new ExtensionCodec(),
            new ValueCodec(),
            new StringArrayCodec(),
            new PermissionState(),
            new EmptyMessageCodec(),
            new KeepAliveCodec(),
            new EmptyMessageCodec2(),
            new SingleStringCodec()
        };
    }

    /**
     * Copies the configuration once. The assertions require at least one locale, since
     * handle(RequestEvent) reads locales[0], and a timeout of zero or more.
     */
    public FtpSessionHandler(SessionHandlerConfig config) {
        welcomeMessage = config.getWelcomeMessage();
        locales = config.getLocales();
        Assert.greater(locales.length, 0L, messages[41]);

        timeout = config.getTimeout();
        Assert.greaterOrEqual(timeout, 0L, messages[43]);

        allowSecureTransfer = config.isAllowSecureTransfer();
        allowInsecureTransfer = config.isAllowInsecureTransfer();

        // The messages table is filled during class initialization, so its entries can be read
        // here.
        logger = Logger.getLogger(messages[42]);
    }

    /**
     * initCommands must run before any received or query event, because those handlers cast the
     * CommandChannel option and use it without a null check. The last step makes the first
     * configured locale the session default, which handleLang and describeLanguages read.
     */
    public void handle(RequestEvent event) {
        Session session = event.getSession();
        initCommands(session);
        configureSession(session);
        bindEventClasses(session);

        session.setOption(messages[25], locales[0]);
    }

    /**
     * The permission check comes before the timeout and the greeting, so a refused client gets
     * only a 421 reply before being disconnected. Every failure path disconnects, and the finally
     * marks the event handled even then.
     */
    public void handleConnectionOpened(ConnectionOpenedEvent event) {
        Session session = event.getSession();
        try {
            checkPermissions(session);
            session.getConnection().setTimeout(timeout);
            sendWelcome(session);

        } catch (InvalidCredentialsException ex) {
            sendEvent(session, 421, getMessage(session, sessionErrorMessage));
            session.disconnect();
        } catch (SessionExpiredException ex) {
            sendEvent(session, 421, getMessage(session, connectionErrorMessage));
            session.disconnect();
        } catch (Throwable ex) {
            logger.log(Level.INFO, messages[47], ex);
            sendMessage(session, 421);
            session.disconnect();
        } finally {
            event.setHandled();
        }
    }

    /**
     * Each payload is cast to Reply and appended to the session's CommandChannel before
     * MessageDispatcher fires. Any Throwable, including a ClassCastException from a payload that
     * is not a Reply, is logged and ends the session, and in that case the event is left
     * unhandled.
     */
    public void handle(ReceivedEvent request) {
        Session session = request.getSession();
        try {
            CommandChannel commands =
                    (CommandChannel) session.getOption(messages[24]);
            commands.add((Reply) request.getPayload());

            new MessageDispatcher(session, request.getPayload()).fire();
            request.setHandled();

        } catch (Throwable ex) {
            logger.log(Level.INFO, messages[27], ex);
            session.disconnect();
        }
    }

    /**
     * Loops until one command is obtained or the session is torn down. setCommand is reached only
     * on success, so after a disconnect the query carries no command.
     */
    public void handle(QueryEvent request) {
        Session session = request.getSession();
        while (true) {
            try {
                Command command = ((CommandChannel)
                        session.getOption(messages[24])).nextCommand(session);
                // ResponseSender fires before the command is attached to the query, so its
                // listeners see the command first.
                new ResponseSender(session, command).fire();
                request.setCommand(command);
                break;
            } catch (InterruptedIOException ex) {
                // a read timeout is expected while a data transfer is running
                if (session.getOption(messages[26]) != null) {
                    continue;
                }
                // With no data transfer running, a read timeout ends the session with a 421 reply.
                // Any other Throwable below disconnects without a reply.
                logger.log(Level.INFO, messages[46], ex);
                sendEvent(session, 421, getMessage(session, messages[45]));
                session.disconnect();
                break;
            } catch (Throwable ex) {
                logger.log(Level.INFO, messages[46], ex);
                session.disconnect();
                break;
            }
        }
    }

    /**
     * If a DataTransfer is already stored and reports itself not valid, the reply is 125 and that
     * stored transfer becomes the result. Otherwise a new connection is opened. A null result,
     * which follows from a failed open, leaves the event without a result.
     */
    public void handleOpenDataConnection(OpenDataConnectionRequest event) {
        Session context = (Session) event.getContext();
        DataTransfer option =
                (DataTransfer) context.getOption(messages[26]);
        if (option != null && !option.isValid()) {
            sendMessage(context, 125);
        } else {
            option = openDataConnection(event);
        }
        if (option != null) { event.setResult(option); }
    }

    /**
     * cancel followed by waitUntilDone makes sure no copier is still running when the option is
     * removed. The option key is removed even when nothing was stored. handleQuit reaches this
     * handler twice, through its own request and through closeSession, and the second call finds
     * no DataTransfer.
     */
    public void handleCloseDataConnection(CloseDataConnectionRequest event) {
        EventContext context = event.getContext();
        DataTransfer option =
                (DataTransfer) context.getOption(messages[26]);
        if (option != null) {
            option.cancel();
            option.waitUntilDone();
        }
        context.removeOption(messages[26]);
        event.setHandled();
    }

    /**
     * The 226 reply is sent before the data connection is closed. A client that is not logged in
     * gets 530, and the data connection is left untouched.
     */
    public void handleTransferCommand(TransferCommandRequest request) {
        Session session = request.getSession();
        try {
            requireLogin(session);
            sendMessage(session, 226);
            new CloseDataConnectionRequest(session).execute();
        } catch (FileAccessException ex) {
            sendMessage(session, 530);
        } finally {
            request.setHandled();
        }
    }

    /**
     * Logged-in users get 202; anyone else gets 530 from the FileAccessException path.
     */
    public void handleUnimplementedCommand(UnimplementedCommandRequest request) {
        Session session = request.getSession();
        try {
            requireLogin(session);
            sendMessage(session, 202);
        } catch (FileAccessException ex) {
            sendMessage(session, 530);
        } finally {
            request.setHandled();
        }
    }

    /**
     * The value is stored unchecked and acknowledged with 200, with no login required.
     */
    public void handleType(TypeCommand request) {
        Session session = request.getSession();
        session.setOption(messages[37],
                request.getValue());
        sendMessage(session, 200);
        request.setHandled();
    }

    public void handleHelp(HelpRequest request) {
        Session session = request.getSession();
        Codec2[] handlers = getCommands(session);
        StringBuffer buffer = new StringBuffer(messages[35]).append(messages[31]);
        for (int i = 0; i < handlers.length; i++) {
            Codec2 handler = handlers[i];
            if (!handler.isEnabled()) { continue; }

            buffer.append(handler.getName());
            if (handler instanceof ExtensionCodec) {
                buffer.append(describeLanguages(session));
            }
            buffer.append(messages[31]);
        }

        buffer
                .append(messages[33]).append(messages[31])
                .append(messages[36]).append(messages[31])
                .append(messages[32]).append(messages[31])
                .append(messages[34]);

        sendEvent(session, 211, buffer.toString());
        request.setHandled();
    }

    /**
     * A non-empty identifier asks for help on that single command; an empty one asks for the whole
     * command list.
     */
    public void handle(NamedCommand request) {
        Session session = request.getSession();
        String argument = request.getIdentifier();
        if (argument.length() > 0) {
            sendHelp(session, argument);
        } else {
            sendCommandList(session);
        }
        request.setHandled();
    }

    /**
     * An empty argument reports the current language upper-cased with 200. Otherwise findLocale
     * matches the argument case-insensitively against the configured languages, so "FR" selects a
     * configured fr locale. An unknown language gets 504 and leaves the locale unchanged.
     */
    public void handleLang(TextCommand request) {
        Session session = request.getSession();
        String argument = request.getArgument();
        if (argument.length() == 0) {
            sendEvent(session, 200,
                    ((Locale) session.getOption(messages[25]))
                            .getLanguage().toUpperCase());
            request.setHandled();
            return;
        }

        Locale locale = findLocale(argument);
        if (locale != null) {
            session.setOption(messages[25], locale);
            sendMessage(session, 200);
        } else {
            sendMessage(session, 504);
        }
        request.setHandled();
    }

    /**
     * Answers 200 with no login check and no change to session state.
     */
    public void handleNoop(NoParamRequest request) {
        sendMessage(request.getSession(), 200);
        request.setHandled();
    }

    /**
     * Same replies as handleUnimplementedCommand: 202 when logged in, 530 otherwise.
     */
    public void handleUnsupported(TwoArgCommand command) {
        Session session = command.getSession();
        try {
            requireLogin(session);
            sendMessage(session, 202);
        } catch (FileAccessException ex) {
            sendMessage(session, 530);
        } finally {
            command.setHandled();
        }
    }

    /**
     * Handles the password step. The stored user name is removed before anything else, so every
     * password attempt needs a new user-name command first; without one the reply is 503. A false
     * result from authenticate gives 421 and a disconnect and is not recorded by LoginRecorder.
     * Each caught exception gives 530 and a failed-login record, and only ProtocolException also
     * runs the second connection check in reportDisconnect.
     */
    public void visit(CommandEvent event) {
        Session session = event.getSession();
        String userName =
            (String) session.getOption(messages[30]);
        session.removeOption(messages[30]);
        String password = event.getArgument();

        try {
            if (userName == null) {
                sendMessage(session, 503);
                return;
            }

            // throwIfUnhandled may throw, and the catch clauses below then choose the reply.
            ExchangeEvent request =
                    new ExchangeEvent(session, userName, password);
            request.throwIfUnhandled();

            if (!authenticate(session, userName, password)) {
                sendMessage(session, 421);
                session.disconnect();
                return;
            }

            sendMessage(session, 230);
            new LoginRecorder(session, userName, true).record();

        } catch (ConnectionLimitException ex) {
            sendEvent(session, 530, getMessage(session, messages[29]));
            new LoginRecorder(session, userName, false).record();
        } catch (ServerBusyException ex) {
            sendEvent(session, 530, getMessage(session, messages[28]));
            new LoginRecorder(session, userName, false).record();
        } catch (ProtocolException ex) {
            sendMessage(session, 530);
            new LoginRecorder(session, userName, false).record();
            reportDisconnect(session);
        } catch (Exception ex) {
            sendMessage(session, 530);
            new LoginRecorder(session, userName, false).record();
        } finally {
            event.setHandled();
        }
    }

    /**
     * Order: the data connection is closed and the account cleared before 221 is sent, and
     * closeSession disconnects last.
     */
    public void handleQuit(NoArgCommand2 command) {
        Session session = command.getSession();
        new CloseDataConnectionRequest(session).execute();
        clearAccountOptions(session);
        sendMessage(session, 221);
        closeSession(session);
        command.setHandled();
    }

    /**
     * Resets the login and data connection and sends the greeting again, but keeps the control
     * connection open.
     */
    public void handleBanner(NamedEvent2 event) {
        Session session = event.getSession();
        new CloseDataConnectionRequest(session).execute();
        clearAccountOptions(session);
        sendWelcome(session);
        event.setHandled();
    }

    /**
     * Replies 215 with a fixed table entry and needs no login.
     */
    public void handleSystemType(SystemTypeRequest request) {
        sendEvent(request.getSession(), 215, messages[38]);
        request.setHandled();
    }

    /**
     * Any current login is cleared first, so sending a new user name mid-session logs the previous
     * account out. 331 then asks for the password.
     */
    public void handleUserName(OtherStringArgCommand command) {
        Session session = command.getSession();
        clearAccountOptions(session);
        session.setOption(messages[30],
                command.getArgument());
        sendMessage(session, 331);
        command.setHandled();
    }

    /**
     * 500 is the reply for commands that are not recognized; 501 below is the reply for syntax
     * errors.
     */
    public void handleUnrecognized(UnrecognizedCommandRequest request) {
        sendMessage(request.getSession(), 500);
        request.setHandled();
    }

    public void handleSyntaxError(SubstitutionEvent request) {
        sendMessage(request.getSession(), 501);
        request.setHandled();
    }

    /**
     * Each call stores a fresh, empty CommandChannel and replaces any earlier one for the session.
     */
    protected void initCommands(Session session) {
        CommandChannel manager =
                new CommandChannel();
        session.setOption(messages[24],
                manager);
    }

    protected void configureSession(Session session) {
        addListeners(session, commands);
    }

    // registers this handler for every event type it handles, loading each class lazily by name
    protected void bindEventClasses(Session session) {
        // Each static field caches its loaded Class, so later sessions skip the lookup. Twenty
        // types are bound, and each field pairs with one fixed table index; together those indices
        // cover entries 0 to 19.
        session.bind((eventTypeClass1 == null ?
                (eventTypeClass1 = loadClass(messages[10])) :
                        eventTypeClass1), this);
        session.bind((eventTypeClass2 == null ?
                (eventTypeClass2 = loadClass(messages[11])) :
                        eventTypeClass2), this);
        session.bind((eventTypeClass3 == null ?
                (eventTypeClass3 = loadClass(messages[4])) :
                        eventTypeClass3), this);
        session.bind((eventTypeClass4 == null ?
                (eventTypeClass4 = loadClass(messages[17])) :
                        eventTypeClass4), this);
        session.bind((eventTypeClass5 == null ?
                (eventTypeClass5 = loadClass(messages[13])) :
                        eventTypeClass5), this);
        session.bind((eventTypeClass6 == null ?
                (eventTypeClass6 = loadClass(messages[1])) :
                        eventTypeClass6), this);
        session.bind((eventTypeClass7 == null ?
                (eventTypeClass7 = loadClass(messages[5])) :
                        eventTypeClass7), this);
        session.bind((eventTypeClass8 == null ?
                (eventTypeClass8 = loadClass(messages[7])) :
                        eventTypeClass8), this);
        session.bind((eventTypeClass9 == null ?
                (eventTypeClass9 = loadClass(messages[16])) :
                        eventTypeClass9), this);
        session.bind((eventTypeClass10 == null ?
                (eventTypeClass10 = loadClass(messages[14])) :
                        eventTypeClass10), this);
        session.bind((eventTypeClass11 == null ?
                (eventTypeClass11 = loadClass(messages[3])) :
                        eventTypeClass11), this);
        session.bind((eventTypeClass12 == null ?
                (eventTypeClass12 = loadClass(messages[12])) :
                        eventTypeClass12), this);
        session.bind((eventTypeClass13 == null ?
                (eventTypeClass13 = loadClass(messages[8])) :
                        eventTypeClass13), this);
        session.bind((eventTypeClass14 == null ?
                (eventTypeClass14 = loadClass(messages[15])) :
                        eventTypeClass14), this);
        session.bind((eventTypeClass15 == null ?
                (eventTypeClass15 = loadClass(messages[19])) :
                        eventTypeClass15), this);
        session.bind((eventTypeClass16 == null ?
                (eventTypeClass16 = loadClass(messages[2])) :
                        eventTypeClass16), this);
        session.bind((eventTypeClass17 == null ?
                (eventTypeClass17 = loadClass(messages[6])) :
                        eventTypeClass17), this);
        session.bind((eventTypeClass18 == null ?
                (eventTypeClass18 = loadClass(messages[0])) :
                        eventTypeClass18), this);
        session.bind((eventTypeClass19 == null ?
                (eventTypeClass19 = loadClass(messages[9])) :
                        eventTypeClass19), this);
        session.bind((eventTypeClass20 == null ?
                (eventTypeClass20 = loadClass(messages[18])) :
                        eventTypeClass20), this);
    }

    /**
     * Builds the same checker as reportDisconnect, but with true as the last argument. A
     * PermissionException from check() propagates to handleConnectionOpened.
     */
    protected void checkPermissions(Session session) throws PermissionException {
        ConnectionPermissionChecker checker = new ConnectionPermissionChecker(
            session,
            session.getConnection().getRemoteAddress(),
            session.getConnection().getRemotePort(),
            true);

        checker.check();
    }

    /**
     * The account returned by getAccount is discarded. Only the declared FileAccessException
     * matters, and callers turn it into a 530 reply.
     */
    protected void requireLogin(Session session) throws FileAccessException {
        getAccount(session); }

    /**
     * Lists every configured language upper-cased after a leading space, with messages[40] between
     * entries and '*' after the session's current one. With locales en and de and de current, the
     * loop appends "EN", then the separator, then "DE*".
     */
    protected String describeLanguages(Session session) {
        StringBuffer buffer = new StringBuffer(" ");
        Locale option = (Locale) session.getOption(messages[25]);
        for (int i = 0; i < locales.length; i++) {
            if (i > 0) { buffer.append(messages[40]); }
            buffer.append(locales[i].getLanguage().toUpperCase());
            if (locales[i].equals(option)) {
                buffer.append('*');
            }
        }

        return buffer.toString();
    }

    /**
     * The first locale whose language matches, ignoring case, wins. Only the language part is
     * compared, so a later locale with the same language and another country can never be chosen.
     * The result is null when nothing matches.
     */
    protected Locale findLocale(String language) {
        for (int i = 0; i < locales.length; i++) {
            Locale locale = locales[i];
            if (locale.getLanguage().equalsIgnoreCase(language)) {
                return locale;
            }
        }
        return null;
    }

    /**
     * Names are compared exactly and case-sensitively. An unknown name still gets a 214 reply,
     * made of the argument followed by messages[23].
     */
    protected void sendHelp(Session session, String argument) {
        Codec2[] handlers = getCommands(session);
        for (int i = 0; i < handlers.length; i++) {
            Codec2 handler = handlers[i];
            if (handler.getName().equals(argument)) {
                sendEvent(session, 214, handler.getHelp());
                return;
            }
        }

        sendEvent(session, 214, new StringBuffer()
            .append(argument).append(messages[23]).toString());
    }

    /**
     * Unlike handleHelp, this lists every handler, disabled ones included, and adds no language
     * suffix.
     */
    protected void sendCommandList(Session session) {
        Codec2[] handlers = getCommands(session);
        StringBuffer buffer = new StringBuffer(messages[39]).append(messages[31]);
        for (int i = 0; i < handlers.length; i++) {
            buffer.append(handlers[i].getName()).append(messages[31]);
        }
        buffer.append(messages[34]);
        sendEvent(session, 211, buffer.toString());
    }

    /**
     * AccountLogout and the removal of the account, file-system and root options all run only when
     * an account is stored. With no account, nothing is cleared.
     */
    protected void clearAccountOptions(Session session) {
        Account account = (Account) session.getOption(messages[20]);
        if (account != null) {
            AccountLogout deauthenticator =
                new AccountLogout(session);
            deauthenticator.clear();
            session.removeOption(messages[20]);
        session.removeOption(messages[21]);
        session.removeOption(messages[22]);
        }
    }

    /**
     * Any exception from FilesystemSetup or its getters makes this return false, which the caller
     * turns into 421 and a disconnect. A secured account is refused when the control connection is
     * a SocketConnection. That check comes before the options are set, so a refused login leaves
     * no account in the session.
     */
    protected boolean authenticate(Session session, String userName,
            String password) {
        try {
            FilesystemSetup task = new FilesystemSetup(session, userName,
                password);
            task = task.perform();
            // secured accounts are refused over a plain socket connection
            if (task.getAccount().isSecured()) {
                if (session.getConnection() instanceof SocketConnection) {
                    return false;
                }
            }
            session.setOption(messages[20],
                task.getAccount());
            session.setOption(messages[21],
                task.getFileSystem());
            session.setOption(messages[22],
                task.getRoot());
        } catch (Exception ex) {
            return false;
        }
        return true;
    }

    /**
     * The 150 reply goes out before openConnection, so the client learns the address details
     * first. In passive mode the text is the port number, for example "50000" for port 50000. Any
     * Throwable closes a connection that was already opened, sends 425 and returns null. The
     * stored DataTransfer is what lets handle(QueryEvent) tolerate read timeouts during the
     * transfer.
     */
    protected DataTransfer openDataConnection(OpenDataConnectionRequest event) {
        Session context = (Session) event.getContext();
        Connection connection = null;

        try {
            DataConnectorFactory task = new DataConnectorFactory(context);
            PortBoundConnector connector = task.getBuilder().build();

            if (connector.isPassive()) {
                sendEvent(context, 150, Integer.toString(connector.getPort()));
            } else {
                sendMessage(context, 150);
            }

            connection = connector.openConnection();
            validateConnection(context, connection, connector.isPassive());

            StreamCopierFactory task2 = new StreamCopierFactory(context);
            StreamCopier copier = task2.getBuilder().build();
            DataTransfer handler =
                new DataTransfer(context, connection, copier);
            context.setOption(messages[26], handler);
            return handler;
        } catch (Throwable ex) {
            if (connection != null) { connection.close(); }
            sendMessage(context, 425);
            return null;
        }
    }

    /**
     * The caller passes connector.isPassive() as secure, so allowSecureTransfer governs passive
     * connections and allowInsecureTransfer governs active ones. DataConnectionPermissionChecker
     * runs first, and its exception also propagates.
     */
    protected void validateConnection(Session session, Connection connection, boolean secure)
            throws PermissionException {
        new DataConnectionPermissionChecker(session,
            session.getConnection(), connection).check();

        // a data connection from a host other than the control connection's is rejected when the matching flag is not set
        if (!InetTools.sameHost(session.getConnection().getRemoteAddress(),
           connection.getRemoteAddress()))
        {
            // && binds tighter than ||, so this reads (secure && !allowSecureTransfer) || (!secure
            // && !allowInsecureTransfer). For example, a passive connection from another host with
            // allowSecureTransfer false throws, and openDataConnection answers 425.
            if (secure && !allowSecureTransfer ||
                !secure && !allowInsecureTransfer)
            {
                throw new PermissionException(messages[44]);
            }
        }
    }

    protected void sendWelcome(Session session) {
        if (StringTools.isValidString(welcomeMessage)) {
            sendEvent(session, 220, welcomeMessage);
        } else {
            sendMessage(session, 220);
        }
    }

    /**
     * The data connection is closed before the disconnect, so a running copier is cancelled and
     * waited for first.
     */
    protected void closeSession(Session session) {
        new CloseDataConnectionRequest(session).execute();
        session.disconnect();
    }

    /**
     * Called only after a ProtocolException during login. If this second check passes, the session
     * stays open after the 530. If it throws, the client gets 421 and is disconnected.
     */
    private void reportDisconnect(Session session) {
        try {
            ConnectionPermissionChecker task =
                new ConnectionPermissionChecker(session,
                        session.getConnection().getRemoteAddress(),
                        session.getConnection().getRemotePort(), false);
            task.check();
        } catch (Exception ex) {
            sendEvent(session, 421,
                    getMessage(session, connectionErrorMessage));
            session.disconnect();
        }
    }

    /**
     * Needs initCommands to have run for this session; otherwise getOption yields no
     * CommandChannel to read.
     */
    protected Codec2[] getCommands(Session session) {
        return ((CommandChannel) session.getOption(messages[24])).getHandlers();
    }

    /**
     * Filled lazily by bindEventClasses and shared by every session once loaded.
     */
    static Class eventTypeClass1;
    static Class eventTypeClass2;
    static Class eventTypeClass3;
    static Class eventTypeClass4;
    static Class eventTypeClass5;
    static Class eventTypeClass6;
    static Class eventTypeClass7;
    static Class eventTypeClass8;
    static Class eventTypeClass9;
    static Class eventTypeClass10;
    static Class eventTypeClass11;
    static Class eventTypeClass12;
    static Class eventTypeClass13;
    static Class eventTypeClass14;
    static Class eventTypeClass15;
    static Class eventTypeClass16;
    static Class eventTypeClass17;
    static Class eventTypeClass18;
    static Class eventTypeClass19;
    static Class eventTypeClass20;

    /**
     * Turns a missing class into a NoClassDefFoundError that keeps the ClassNotFoundException as
     * its cause, so a bad name makes session setup fail with an Error.
     */
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException ex) {
            throw (NoClassDefFoundError)
                new NoClassDefFoundError().initCause(ex);
        }
    }

    /**
     * Only a one-character input has its character XORed with 0x5a. Longer and empty inputs pass
     * through unchanged before xorDecode.
     */
    private static char[] toKeyChars(String data) {
        char[] chars = data.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x5a;
        }
        return chars;
    }

    // XORs each character with a repeating five-value key
    private static String xorDecode(char[] data) {
        // Works on the array in place. The key repeats by i % 5, so index 7 uses the same key
        // value as index 2.
        int length = data.length;
        for (int i = 0; length > i; i++) {
            data[i] ^= (char) switch (i % 5) {
                case  0: yield 84;
                case  1: yield 24;
                case  2: yield 17;
                case  3: yield  6;
                default: yield 90;
            };
        }
        // Returns the interned String, so equal decoded values share one canonical instance.
        return new String(data).intern();
    }

    /**
     * Holds 48 entries, all filled below. Entries 0 to 19 name the classes bound in
     * bindEventClasses. Entries 20 to 22 key the account, file-system and root options, 24 the
     * CommandChannel, 25 the locale, 26 the DataTransfer, 30 the pending user name and 37 the type
     * value.
     */
    private static final String[] messages = new String[48];
    static {
        // Runs after the earlier static block in textual order; that block does not read this
        // table.
        messages[ 0] = xorDecode(toKeyChars(""));
        messages[ 1] = xorDecode(toKeyChars(""));
        messages[ 2] = xorDecode(toKeyChars(""));
        messages[ 3] = xorDecode(toKeyChars(""));
        messages[ 4] = xorDecode(toKeyChars(""));
        messages[ 5] = xorDecode(toKeyChars(""));
        messages[ 6] = xorDecode(toKeyChars(""));
        messages[ 7] = xorDecode(toKeyChars(""));
        messages[ 8] = xorDecode(toKeyChars(""));
        messages[ 9] = xorDecode(toKeyChars(""));
        messages[10] = xorDecode(toKeyChars(""));
        messages[11] = xorDecode(toKeyChars(""));
        messages[12] = xorDecode(toKeyChars(""));
        messages[13] = xorDecode(toKeyChars(""));
        messages[14] = xorDecode(toKeyChars(""));
        messages[15] = xorDecode(toKeyChars(""));
        messages[16] = xorDecode(toKeyChars(""));
        messages[17] = xorDecode(toKeyChars(""));
        messages[18] = xorDecode(toKeyChars(""));
        messages[19] = xorDecode(toKeyChars(""));
        messages[20] = xorDecode(toKeyChars(""));
        messages[21] = xorDecode(toKeyChars(""));
        messages[22] = xorDecode(toKeyChars(""));
        messages[23] = xorDecode(toKeyChars(""));
        messages[24] = xorDecode(toKeyChars(""));
        messages[25] = xorDecode(toKeyChars(""));
        messages[26] = xorDecode(toKeyChars(""));
        messages[27] = xorDecode(toKeyChars(""));
        messages[28] = xorDecode(toKeyChars(""));
        messages[29] = xorDecode(toKeyChars(""));
        messages[30] = xorDecode(toKeyChars(""));
        messages[31] = xorDecode(toKeyChars(""));
        messages[32] = xorDecode(toKeyChars(""));
        messages[33] = xorDecode(toKeyChars(""));
        messages[34] = xorDecode(toKeyChars(""));
        messages[35] = xorDecode(toKeyChars(""));
        messages[36] = xorDecode(toKeyChars(""));
        messages[37] = xorDecode(toKeyChars(""));
        messages[38] = xorDecode(toKeyChars(""));
        messages[39] = xorDecode(toKeyChars(""));
        messages[40] = xorDecode(toKeyChars(""));
        messages[41] = xorDecode(toKeyChars(""));
        messages[42] = xorDecode(toKeyChars(""));
        messages[43] = xorDecode(toKeyChars(""));
        messages[44] = xorDecode(toKeyChars(""));
        messages[45] = xorDecode(toKeyChars(""));
        messages[46] = xorDecode(toKeyChars(""));
        messages[47] = xorDecode(toKeyChars(""));
    }
}
