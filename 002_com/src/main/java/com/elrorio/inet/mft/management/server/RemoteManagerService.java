/*
 * Runs the remote management endpoint. On application start it opens a passive socket connector on
 * the configured host and port and runs it on a thread of its own. Each session arriving through a
 * RequestEvent gets a message channel, both assembler lists and its event bindings.
 * authenticateSession upgrades the connection to server-side SSL with a required client
 * certificate, sends a hello, waits for a password message and answers with OK or an error. Later
 * handlers serve heartbeat, quit, unknown and configuration get and set messages; a set rebinds
 * the connector when the binding changes and persists the new configuration. Connect and
 * disconnect events go to every registered domain, and disposal cancels the connector and stops
 * the executor and the domains.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.QueryEvent;
import com.elrorio.inet.AuthenticationEvent;
import com.elrorio.inet.ConnectionEvent;
import com.elrorio.inet.ConnectorTask;
import com.elrorio.inet.mft.common.DomainRegistry;
import com.elrorio.inet.mft.common.ManagerConnectedEvent;
import com.elrorio.inet.mft.common.ManagerDisconnectedEvent;

import com.elrorio.inet.ConnectionPermissionChecker;
import com.elrorio.inet.DomainStopper;
import com.elrorio.inet.RequestEvent;
import com.elrorio.inet.SessionInitializer;
import com.elrorio.inet.mft.transport.events.UserLoginEvent;
import com.elrorio.inet.ssh.authentication.AuthenticationException;
import com.elrorio.util.Sequence;
import com.elrorio.util.task.MultiThreadedExecutor;

import com.elrorio.inet.Session;
import com.elrorio.inet.Bindable;
import com.elrorio.inet.ConnectionHandler2;
import com.elrorio.inet.ContextListener;
import com.elrorio.inet.SessionListener;
import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.inet.mft.management.common.AbstractManagerService;
import com.elrorio.inet.mft.management.common.ErrorMsg;
import com.elrorio.inet.mft.management.common.ErrorMsgAssembler;
import com.elrorio.inet.mft.management.common.HelloMsg;
import com.elrorio.inet.mft.management.common.ManagerConfiguration;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.common.ManagerMsgUnknown;
import com.elrorio.inet.mft.management.common.OkMsg;
import com.elrorio.inet.mft.management.common.OkMsgAssembler;
import com.elrorio.inet.mft.management.common.PasswordMsg;
import com.elrorio.inet.mft.management.messages.GetManagerConfigurationMsg;
import com.elrorio.inet.mft.management.messages.HeartBeatMsg;
import com.elrorio.inet.mft.management.messages.ManagerConfigurationMsg;
import com.elrorio.inet.mft.management.messages.QuitMsg;
import com.elrorio.inet.mft.management.messages.SetManagerConfigurationMsg;
import com.elrorio.inet.util.connection.Connection;
import com.elrorio.inet.util.connection.ConnectionTask;
import com.elrorio.inet.util.connection.Connector;
import com.elrorio.inet.util.connection.PassiveSocketConnector;
import com.elrorio.inet.util.connection.SSLSocketConnection;
import com.elrorio.inet.util.connection.SocketConnection;
import com.elrorio.util.application.ApplicationDisposedEvent;
import com.elrorio.util.application.StartApplicationRequest;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFile;
import com.elrorio.util.task.TaskExecutor;

import javax.net.ssl.SSLSocketFactory;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class RemoteManagerService extends AbstractManagerService implements StartApplicationRequest.Handler, ApplicationDisposedEvent.Handler, ConnectionHandler2, ManagerMsgUnknown.Handler, HeartBeatMsg.Handler, QuitMsg.Handler, GetManagerConfigurationMsg.Handler, SetManagerConfigurationMsg.Handler, Bindable {

    /**
     * Shared by all sessions and bound after AbstractManagerService.ASSEMBLERS in
     * handle(RequestEvent).
     */
    protected static final ManagerMsgAssembler[] messageAssemblers = {
            new HeartBeatMsg.Assembler(),
            new QuitMsg.Assembler(),
            new GetManagerConfigurationMsg.Assembler(),
            new ManagerConfigurationMsg.Assembler(),
            new SetManagerConfigurationMsg.Assembler(),
            new OkMsgAssembler(),
            new ErrorMsgAssembler()
    };
    /**
     * Supplies the initial configuration in the constructor and receives each accepted
     * configuration change.
     */
    private final DataFile dataFile;
    private final TaskExecutor taskExecutor;
    private final Logger logger;
    /**
     * Overwritten by every startConnector call, so cancelConnector reaches only the most recently
     * started task.
     */
    private ConnectionTask connectionTask;
    // event types bound on the context, resolved lazily by name
    static Class firstContextEventClass;
    static Class secondContextEventClass;
    static Class thirdContextEventClass;
    // event types bound on each session, resolved lazily by name
    static Class firstSessionEventClass;
    static Class secondSessionEventClass;
    static Class thirdSessionEventClass;
    static Class fourthSessionEventClass;
    static Class fifthSessionEventClass;
    static Class sixthSessionEventClass;
    static Class seventhSessionEventClass;
    static Class eighthSessionEventClass;
    // when non-zero, the domain event loops stop after the first domain
    public static int flowFlag;
    // xor-encoded strings, decoded once at class initialization
    private static final String[] strings = {decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars(""))};

    /**
     * The configuration is read from the data file before anything else because the superclass
     * needs it. If the stored object is not a ManagerConfiguration, the cast throws and
     * construction fails.
     */
    public RemoteManagerService(EventContext context, String appName, String alias, DataFile dataFile) throws Exception {
        super(context, appName, alias, (ManagerConfiguration) dataFile.read());
        // flowFlag is copied first. When Event.flowToggle is set, it is stored back plus one; for
        // example 0 becomes 1.
        int flag = flowFlag;
        this.dataFile = dataFile;
        taskExecutor = new MultiThreadedExecutor(true);
        logger = Logger.getLogger(strings[26]);
        logger.log(Level.INFO, strings[23]);
        this.context.bind(firstContextEventClass == null ? (firstContextEventClass = loadClass(strings[25])) : firstContextEventClass, this);
        this.context.bind(secondContextEventClass == null ? (secondContextEventClass = loadClass(strings[24])) : secondContextEventClass, this);
        this.context.bind(thirdContextEventClass == null ? (thirdContextEventClass = loadClass(strings[22])) : thirdContextEventClass, this);
        if (Event.flowToggle) {
            flag++;
            flowFlag = flag;
        }
    }

    /**
     * Any failure closes the connector if one was created and is only logged. The application
     * keeps running without a listener.
     */
    public void handle(StartApplicationRequest event) {
        Connector connector = null;
        try {
            connector = new PassiveSocketConnector(configuration.getHost(), configuration.getPort(), null, null);
            startConnector(connector);
        } catch (Throwable t) {
            if (null != connector) {
                connector.close();
            }
            logger.log(Level.WARNING, strings[19], t);
        }
    }

    /**
     * The accept task is cancelled before the executor and the domains are stopped.
     */
    public void handle(ApplicationDisposedEvent aEvent) {
        cancelConnector();
        taskExecutor.stop();
        new DomainStopper(context).stop();
    }

    public void handle(RequestEvent e) {
        Session session = e.getSession();

        // Installs a Sequence spanning 0 to 2147483647 (Integer.MAX_VALUE) under a session option,
        // before the channel and assemblers are set up.
        session.setOption(strings[9], new Sequence(0L, 2147483647L));
        initMessageChannel(session);
        // The base assemblers are bound before this class's own list.
        bindMessageAssemblers(session, AbstractManagerService.ASSEMBLERS);
        bindMessageAssemblers(session, messageAssemblers);
        bindSessionEvents(session);
    }

    /**
     * Queries the domain registry on every call and fires one ManagerConnectedEvent per domain
     * with the peer's remote address. With no domains, nothing fires.
     */
    public void fireManagerConnected(SessionInitializer si) {
        int flag = flowFlag;
        MftDomain[] domains = new DomainRegistry(context).execute().getDomains();
        for (int i = 0; i < domains.length; i++) {
            new ManagerConnectedEvent(domains[i], si.getSession().getConnection().getRemoteAddress()).fire();
            if (flag != 0) {
                break;
            }
        }
    }

    /**
     * Mirrors fireManagerConnected with a ManagerDisconnectedEvent for each registered domain.
     */
    public void handle(ConnectionEvent e) {
        int flag = flowFlag;
        MftDomain[] domains = new DomainRegistry(context).execute().getDomains();
        for (int i = 0; i < domains.length; i++) {
            new ManagerDisconnectedEvent(domains[i], e.getSession().getConnection().getRemoteAddress()).fire();
            if (flag != 0) {
                break;
            }
        }
    }

    /**
     * id stays 0 until the password message arrives, so any error sent earlier carries id 0. Every
     * path, success or failure, marks the event handled in the finally block.
     */
    public void authenticateSession(AuthenticationEvent e) {
        Session session = e.getSession();
        long id = 0;
        try {
            final Connection connection = session.getConnection();
            // The address and port check runs on the plain connection, so a rejected peer is
            // closed before any SSL handshake.
            new ConnectionPermissionChecker(context, connection.getRemoteAddress(), connection.getRemotePort(), false).check();
            Connection sslConnection = wrapWithSsl(connection);
            TimeoutEvent event = new TimeoutEvent(context);
            // During the hello and password exchange, the timeout is whatever the dispatched
            // TimeoutEvent yields, given the configured timeout as the default.
            sslConnection.setTimeout(event.dispatch().getTimeout(configuration.getConnectionTimeout()));
            session.setConnection(sslConnection);

            HelloMsg helloMsg = HelloMsg.createOutgoing(session);
            helloMsg.send();
            PasswordMsg msg = (PasswordMsg) new QueryEvent(session).fire().getMessage();

            id = msg.getId();
            verifyPassword(msg);

            // Once the password matches, the regular configured timeout is restored.
            sslConnection.setTimeout(configuration.getConnectionTimeout());
            new OkMsg(session, id).send();
            new UserLoginEvent(context, session, "", true).fire();
        } catch (InterruptedIOException e1) {
            logger.log(Level.WARNING, strings[14], e1);
            new UserLoginEvent(context, session, "", false).fire();
            session.close();
        } catch (IOException e1) {
            logger.log(Level.WARNING, strings[15], e1);
            session.close();
        } catch (PermissionException e1) {
            logger.log(Level.WARNING, strings[17], e1);
            new ErrorMsg(session, id, strings[13], "").send();
            session.close();
        } catch (AuthenticationException e1) {
            logger.log(Level.WARNING, strings[11], e1);
            new ErrorMsg(session, id, strings[10], "").send();
            new UserLoginEvent(context, session, "", false).fire();
            session.close();
        } catch (Exception e1) {
            logger.log(Level.WARNING, strings[12], e1);
            new ErrorMsg(session, id, strings[16], "").send();
            session.close();
        } finally {
            e.setHandled();
        }
    }

    /**
     * Replies with an ErrorMsg that carries the message's own text, so the peer sees what was not
     * understood.
     */
    public void handle(ManagerMsgUnknown msg) {
        new ErrorMsg(msg.getSession(), msg.getId(), strings[8], msg.toString()).send();
        msg.setHandled();
    }

    /**
     * Marking the message handled is the only response; no reply is sent.
     */
    public void handle(HeartBeatMsg msg) {
        msg.setHandled();
    }

    public void handle(QuitMsg msg) {
        msg.getSession().close();
        msg.setHandled();
    }

    /**
     * Synchronized with the set handler, so a reply never sees a configuration that is only half
     * applied.
     */
    public synchronized void handle(GetManagerConfigurationMsg msg) {
        new ManagerConfigurationMsg(msg.getSession(), msg.getId(), configuration).send();
        msg.setHandled();

    }

    /**
     * The connector is restarted only when isSameBinding reports a different binding. The file
     * write comes before the in-memory swap, so a failed write leaves configuration and
     * logMessages unchanged and answers with an ErrorMsg carrying the exception message.
     */
    public synchronized void handle(SetManagerConfigurationMsg msg) {
        ManagerConfiguration newConfiguration = msg.getConfiguration();
        Connector connector = null;
        try {
            if (!configuration.isSameBinding(newConfiguration)) {
                cancelConnector();
                connector = new PassiveSocketConnector(newConfiguration.getHost(), newConfiguration.getPort(), null, null);
                startConnector(connector);
            }
            dataFile.write(newConfiguration);
            configuration = newConfiguration;
            logMessages = configuration.getDebug();
            new OkMsg(msg.getSession(), msg.getId()).send();
        } catch (Throwable t) {
            if (null != connector) {
                connector.close();
            }
            logger.log(Level.WARNING, strings[20], t);
            // t.getMessage() may be null; it is passed on as is.
            new ErrorMsg(msg.getSession(), msg.getId(), strings[21], t.getMessage()).send();
        } finally {
            msg.setHandled();
        }
    }

    public String toString() {
        return strings[18];
    }

    /**
     * The superclass bindings come first, then the eight event types, each bound to this instance.
     */
    protected void bindSessionEvents(Session session) {
        int flag = flowFlag;
        super.bindSessionEvents(session);
        session.bind(firstSessionEventClass == null ? (firstSessionEventClass = loadClass(strings[3])) : firstSessionEventClass, this);
        session.bind(secondSessionEventClass == null ? (secondSessionEventClass = loadClass(strings[6])) : secondSessionEventClass, this);
        session.bind(thirdSessionEventClass == null ? (thirdSessionEventClass = loadClass(strings[0])) : thirdSessionEventClass, this);
        session.bind(fourthSessionEventClass == null ? (fourthSessionEventClass = loadClass(strings[4])) : fourthSessionEventClass, this);
        session.bind(fifthSessionEventClass == null ? (fifthSessionEventClass = loadClass(strings[2])) : fifthSessionEventClass, this);
        session.bind(sixthSessionEventClass == null ? (sixthSessionEventClass = loadClass(strings[1])) : sixthSessionEventClass, this);
        session.bind(seventhSessionEventClass == null ? (seventhSessionEventClass = loadClass(strings[7])) : seventhSessionEventClass, this);
        session.bind(eighthSessionEventClass == null ? (eighthSessionEventClass = loadClass(strings[5])) : eighthSessionEventClass, this);
        // A non-zero flowFlag inverts the global Event.flowToggle on every session bound.
        if (flag != 0) {
            Event.flowToggle = !Event.flowToggle;
        }
    }

    /**
     * The thread is non-daemon, so a running connector keeps the JVM alive. Each call starts a new
     * thread.
     */
    private void startConnector(Connector connector) {
        connectionTask = new ConnectorTask(connector,context,taskExecutor);
        Thread taskThread = new Thread(connectionTask);
        taskThread.setDaemon(false);
        taskThread.start();
    }

    /**
     * Assumes a SocketConnection and throws ClassCastException otherwise. The socket acts as the
     * server side and requires a client certificate, so a peer without a certificate fails the
     * handshake.
     */
    private Connection wrapWithSsl(Connection connection) throws IOException {
        SSLSocketFactory factory = sslContext.getSocketFactory();
        SSLSocketConnection sslConnection = new SSLSocketConnection((SocketConnection) connection, factory);
        sslConnection.setOwner(true);
        sslConnection.getSocket().setUseClientMode(false);

        sslConnection.getSocket().setNeedClientAuth(true);
        sslConnection.setShutdownSSL(true);
        return sslConnection;
    }

    /**
     * Exact String comparison. A null user password never matches, and a null configured password
     * throws NullPointerException, which the caller handles in its generic Exception branch.
     */
    private void verifyPassword(PasswordMsg msg) throws Exception {
        String mgrPassword = configuration.getPassword();
        String userPassword = msg.getPassword();
        if (!mgrPassword.equals(userPassword)) {
            throw new AuthenticationException(null);
        }
    }

    /**
     * Does nothing before the first connector has been started.
     */
    private void cancelConnector() {
        if (connectionTask != null) {
            connectionTask.cancel();
        }
    }

    /**
     * Same lookup as in the download-size service: a missing class becomes a NoClassDefFoundError,
     * and any Throwable is rethrown unchecked.
     */
    static Class loadClass(String name) {
        try {
            try {
                return Class.forName(name);
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError().initCause(e);
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * A one-character input is XORed with 0x60 here and again by decode; other lengths pass
     * through unchanged.
     */
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x60;
        }
        return chars;
    }

    /**
     * The key cycles through five constants by index modulo 5; for example index 3 uses 39 and
     * index 9 uses 96. The result is interned.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 43;
                    break;
                case 1:
                    key = 54;
                    break;
                case 2:
                    key = 126;
                    break;
                case 3:
                    key = 39;
                    break;
                default:
                    key = 96;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Relies on erasure of T to throw any Throwable unchecked. The method never returns normally.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
