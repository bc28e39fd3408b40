/*
 * Client side of the manager protocol, built on AbstractManagerService. The constructors bind this
 * object on the event context to four handler event classes, each resolved by name: configuration
 * requests, configuration changes, connect requests and message sends. A connect request opens a
 * socket to the configured host and port, sets up assemblers and session events, and switches to
 * client-mode SSL. It then waits for a hello, sends the password, requires an authenticated reply
 * and starts a heartbeat. The open session is kept and reused, and configuration changes are
 * written back to the data file when one was given.
 */
package com.elrorio.inet.mft.management.client;

import com.elrorio.inet.ConnectionEventContext;
import com.elrorio.inet.command.Command;
import com.elrorio.inet.Session;
import com.elrorio.inet.QueryEvent;
import com.elrorio.inet.mft.management.common.AbstractManagerService;
import com.elrorio.inet.mft.management.common.HelloMsg;
import com.elrorio.inet.mft.management.common.ManagerConfiguration;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.common.PasswordMsg;
import com.elrorio.inet.mft.management.messages.HeartBeatMsg;
import com.elrorio.inet.mft.management.messages.QuitMsg;
import com.elrorio.inet.util.connection.ActiveSocketConnector;
import com.elrorio.inet.util.connection.Connection;
import com.elrorio.inet.util.connection.SSLSocketConnection;
import com.elrorio.inet.util.connection.SocketConnection;
import com.elrorio.util.Assert;
import com.elrorio.util.Sequence;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.serialization.DataFile;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Provides an implementation of a manager client.
 */
public class ManagerClient extends AbstractManagerService implements
        ConfigurationRequestHandler, ConfigurationChangeHandler,
        ConnectRequestHandler, MessageSendHandler {

    /**
     * Heartbeat and quit assemblers, bound on each client session in addition to the shared
     * ASSEMBLERS.
     */
    protected static final ManagerMsgAssembler[] CLIENT_ASSEMBLERS;

    private final EventContext eventContext;
    private final DataFile configurationFile;
    /**
     * True when the configured password fails StringTools.isValidString; it is reported with
     * configuration requests and replaced on each accepted change.
     */
    private boolean passwordOmitted;
    /**
     * The current session: null before the first connect, and reused for as long as it stays open.
     */
    private Session binding;
    private final Logger logger;

    static {
        CLIENT_ASSEMBLERS = new ManagerMsgAssembler[] {
            new HeartBeatMsg.Assembler(),
            new QuitMsg.Assembler()
        };
    }

    public ManagerClient(EventContext eventcontext, String s, String s1,ManagerConfiguration managerconfiguration, DataFile datafile
    ) throws Exception {
        super(eventcontext, s, s1, managerconfiguration);
        boolean branchFlag = ClientSession.branchFlag;
        Assert.notNull(eventcontext);
        eventContext = eventcontext;
        configurationFile = datafile;
        // Reads the configuration field, which the superclass constructor has already assigned by
        // this point.
        passwordOmitted = !StringTools.isValidString(configuration.getPassword());
        logger = Logger.getLogger(messages[4]);

        // The four event classes are resolved once and cached in static fields, so later instances
        // bind without looking them up again.
        eventcontext.bind(configurationRequestClass == null ? (configurationRequestClass =ManagerClient.loadClass(messages[0])) : configurationRequestClass, this);

        eventcontext.bind(configurationChangeClass == null ? (configurationChangeClass =ManagerClient.loadClass(messages[2])) : configurationChangeClass, this);

        eventcontext.bind(connectRequestClass == null ? (connectRequestClass =ManagerClient.loadClass(messages[1])) : connectRequestClass, this);

        eventcontext.bind(messageSendClass == null ? (messageSendClass =ManagerClient.loadClass(messages[3])) : messageSendClass, this);

        if (branchFlag) {
            Event.flag = !Event.flag;
        }
    }




    /**
     * Reads the configuration from the data file, and keeps that same file for saving later
     * changes.
     */
    public ManagerClient(EventContext eventcontext, String s, String s1, DataFile datafile) throws Exception {
        this(eventcontext, s, s1, (ManagerConfiguration) datafile.read(), datafile);
    }

    /**
     * With no data file, saveConfiguration returns early, so configuration changes are applied in
     * memory only.
     */
    public ManagerClient(EventContext eventcontext, String s, String s1, ManagerConfiguration managerconfiguration) throws Exception {
        this(eventcontext, s, s1, managerconfiguration, null);
    }

    public void handleConfigurationRequest(ConfigurationRequestEvent configurationrequestevent) {
        configurationrequestevent.setResult(configuration, passwordOmitted);
    }

    /**
     * The configuration is saved first. The new configuration is adopted, debug reapplied and the
     * event marked handled only when the save succeeds. On any Throwable the old state stays, the
     * event stays unhandled and a warning is logged.
     */
    public void handleConfigurationChange(ConfigurationChangeEvent configurationchangeevent) {
        ManagerConfiguration managerconfiguration = configurationchangeevent.getConfiguration();
        try {
            saveConfiguration(managerconfiguration, configurationchangeevent.isPasswordOmitted());
            configuration = managerconfiguration;
            passwordOmitted = configurationchangeevent.isPasswordOmitted();
            setDebug(configuration.getDebug());
            configurationchangeevent.setHandled();
        } catch (Throwable throwable) {
            logger.log(Level.WARNING,messages[9], throwable);
        }
    }


    public void handleConnectRequest(ConnectRequestEvent connectrequestevent) {
        // An open session is handed back unchanged, so repeated connect requests share one
        // connection.
        if (isConnected()){
            connectrequestevent.setBinding(binding);
            return;
        }

        Connection connection= null;
        try {
            // Uses the host, port and connection timeout from the current configuration, passing
            // null for the two remaining connector arguments.
            ActiveSocketConnector activesocketconnector = new ActiveSocketConnector(configuration.getHost(), configuration.getPort(), null, null);
            activesocketconnector.setTimeout(configuration.getConnectionTimeout());
            connection = activesocketconnector.openConnection();
            binding = new ConnectionEventContext(eventContext, connection, true);
            // The order matters: messages can only be encoded and parsed once the channel is set
            // up, and the heartbeat starts only after authentication succeeds.
            bindChannel();
            performHandshake();
            HeartbeatTask.start(binding);
            connectrequestevent.setBinding(binding);
        } catch (Throwable throwable) {
            logger.log(Level.WARNING, messages[8], throwable);
            disconnect();
        }
    }

    /**
     * The sender gets the session only while it is open; otherwise clientsession is left
     * unchanged.
     */
    public void handleMessageSend(ClientSession clientsession) {
        if (isConnected())
            clientsession.useBinding(binding);
    }

    private void bindChannel() {
        // Sets a session option, whose name is one of the decoded strings, to a Sequence from 0 to
        // 0x7fffffff (2147483647).
        binding.setOption(messages[7], new Sequence(0L, 0x7fffffffL));
        initMessageChannel(binding);
        // The shared assemblers are bound first, then the client-only ones.
        bindMessageAssemblers(binding, AbstractManagerService.ASSEMBLERS);
        bindMessageAssemblers(binding, CLIENT_ASSEMBLERS);
        bindSessionEvents(binding);
    }

    private void performHandshake() throws Exception {
        // The socket is wrapped in SSL before any message is read, so the whole handshake runs
        // over SSL; the timeout is set again on the new connection.
        Connection connection = wrapWithSsl(binding.getConnection());
        connection.setTimeout(configuration.getConnectionTimeout());
        binding.setConnection(connection);
        QueryEvent queryevent = new QueryEvent(binding);
        // The first incoming message is cast to HelloMsg, so a message of any other type fails
        // here with ClassCastException.
        HelloMsg hellomsg = (HelloMsg) queryevent.fire().getMessage();
        PasswordMsg passwordmsg = PasswordMsg.createOutgoing(binding, configuration.getPassword());
        passwordmsg.send();
        queryevent = new QueryEvent(binding);
        Command request = queryevent.fire().getMessage();
        // After the password, the reply's class must equal the authenticated message class
        // exactly, so subclasses are rejected. Any other reply throws, and handleConnectRequest
        // catches that and closes the session.
        if (!(authenticatedMsgClass == null ? (authenticatedMsgClass = ManagerClient.loadClass(messages[5])) : authenticatedMsgClass).equals(request.getClass()))
            throw new Exception(messages[6]);
    }

    private boolean isConnected() {
        return binding != null && !binding.isClosed();
    }

    private void disconnect() {
        if (binding != null)
            binding.close();
    }

    private Connection wrapWithSsl(Connection connection) throws IOException {
        // The cast requires the connector to have produced a SocketConnection.
        SSLSocketConnection sslsocketconnection = new SSLSocketConnection((SocketConnection) connection, sslContext.getSocketFactory());
        sslsocketconnection.setOwner(true);
        // Client mode makes this side start the SSL handshake; setNeedClientAuth(false) only
        // affects sockets in server mode.
        sslsocketconnection.getSocket().setUseClientMode(true);
        sslsocketconnection.getSocket().setNeedClientAuth(false);
        sslsocketconnection.setShutdownSSL(true);
        return sslsocketconnection;
    }

    /**
     * When flag is true, a copy with its password cleared is written instead, so the password is
     * not stored while the in-memory configuration keeps it.
     */
    private void saveConfiguration(ManagerConfiguration managerconfiguration, boolean flag) throws IOException {
        if (configurationFile == null)
            return;
        if (flag) {
            managerconfiguration = new ManagerConfiguration(managerconfiguration);
            managerconfiguration.setPassword("");
        }
        configurationFile.write(managerconfiguration);
    }


    static Class configurationRequestClass;
    static Class configurationChangeClass;
    static Class connectRequestClass;
    static Class messageSendClass;
    static Class authenticatedMsgClass;

    /**
     * Ten decoded strings, read by fixed index: 0 to 3 and 5 are class names, 4 is the logger
     * name, 7 is the option name, and 6, 8 and 9 are messages. Reordering the entries would break
     * those lookups.
     */
    private static final String[] messages = {
            xorDecode(toKeyChars("")),
            xorDecode(toKeyChars("")),
            xorDecode(toKeyChars("")),
            xorDecode(toKeyChars("")),
            xorDecode(toKeyChars("")),
            xorDecode(toKeyChars("")),
            xorDecode(toKeyChars("")),
            xorDecode(toKeyChars("")),
            xorDecode(toKeyChars("")),
            xorDecode(toKeyChars(""))
    };

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException exception) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(exception);
        }
    }

    private static char[] toKeyChars(String value){
        char[] chars = value.toCharArray();
        if(chars.length == 1) {
            // A single character is XORed with 0x2e here and with 0x30 at index 0, so overall it
            // is XORed with 0x1e, which is 30.
            chars[0] = (char)(chars[0] ^ 0x2e);
        }

        return chars;
    }

    // XORs each character with a key that cycles over five values.
    private static String xorDecode(char[] chars){
        int length = chars.length;
        // Each character gets the key for its index modulo 5; for example, index 6 gives 6 % 5 =
        // 1, so the key is 0x05.
        for(int count = 0; length > count; count++){
            char item = chars[count];
            switch(count%5){
                case 0:
                    item = (char) (item ^ 0x30);
                    break;
                case 1:
                    item = (char) (item ^ 0x05);
                    break;
                case 2:
                    item = (char) (item ^ 0x25);
                    break;
                case 3:
                    item = (char) (item ^ 0x3b);
                    break;
                default:
                    item = (char) (item ^ 0x2e);
            }
            chars[count] = item;
        }

        return new String(chars).intern();
    }

}
