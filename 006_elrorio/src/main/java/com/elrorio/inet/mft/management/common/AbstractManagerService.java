/*
 * Base for manager services that serve one protocol per `Session`, keeping per-session state in
 * session options. An id request takes the next value of the `Sequence` stored under
 * `ID_SEQUENCE_KEY`. A received event writes the message through the session's `MessageChannel`
 * and fires a `MessageDispatcher`. A query event reads a message from that channel, fires a
 * `ResponseSender` and attaches the message to the query. Dispatched and sent messages are logged
 * at INFO only while `logMessages` is on. Before events arrive, a session needs its channel from
 * `initMessageChannel`, an id sequence, handlers from `bindSessionEvents` and assemblers from
 * `bindMessageAssemblers`.
 */
package com.elrorio.inet.mft.management.common;

import com.elrorio.inet.MessageDispatcher;
import com.elrorio.inet.QueryEvent;
import com.elrorio.inet.ReceivedEvent;
import com.elrorio.inet.ResponseSender;
import com.elrorio.util.net.PortRange;
import com.elrorio.inet.vfs.GroupDelegateEntry;

import com.elrorio.util.Sequence;

import com.elrorio.inet.Session;
import com.elrorio.inet.util.ssl.SSLContextTools;
import com.elrorio.inet.vfs.AccountDelegateEntry;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.serialization.xml.XMLSerializer;

import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.SSLContext;

/**
 * Base class for manager services.
 *
 */
public abstract class AbstractManagerService implements GetIdRequest.Handler, ReceivedEvent.Handler, QueryEvent.Handler, MessageDispatcher.Handler, ResponseSender.Handler {

    /**
     * Session option key under which `initMessageChannel` stores the channel that both message
     * handlers fetch.
     */
    protected static final String MESSAGE_CHANNEL_KEY = xorDecode(toXorChars(""));

    /**
     * Session option key where `handle(GetIdRequest)` expects a `Sequence`; the value is cast
     * without a null check.
     */
    protected static final String ID_SEQUENCE_KEY = xorDecode(toXorChars(""));

    /**
     * Default set of four assemblers, suitable for passing to `bindMessageAssemblers`.
     */
    protected static final ManagerMsgAssembler[] ASSEMBLERS = {
        new HelloMsgAssembler(),
        new PasswordMsgAssembler(),
        new OkMsgAssembler(),
        new ErrorMsgAssembler()
    };

    protected final EventContext context;

    protected final SSLContext sslContext;

    protected ManagerConfiguration configuration;

    /**
     * Set only by `setDebug`; it gates the INFO logging in the dispatcher and sender handlers.
     */
    protected boolean logMessages;

    protected final Logger logger;

    /**
     * Indexed text table: 4 is the SSL argument, 3 the logger name, 0 and 2 the warning texts, 1
     * and 5 the log prefixes, and 6 to 10 class names for `bindSessionEvents`.
     */
    private static final String[] messages = new String[]{
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
    };

    public AbstractManagerService(EventContext context, String storePath, String storePassword,
            ManagerConfiguration configuration) throws Exception {
        // Validate parameters
        Assert.notNull(context);
        this.context = context;
        // The SSL context is built before `configuration` is checked, so a bad store or a null
        // `storePassword` fails construction first.
        this.sslContext = SSLContextTools.create(messages[4], storePath, storePassword.toCharArray(), "");

        Assert.notNull(configuration);
        this.configuration = configuration;

        logger = Logger.getLogger(messages[3]);
        // Applies the configured debug flag through `setDebug`, which also sets `logMessages`.
        setDebug(this.configuration.getDebug());
    }

    public void handle(GetIdRequest request) {
        Session session = request.getSession();
        Sequence idSequence = (Sequence)session.getOption(ID_SEQUENCE_KEY);
        // Each call consumes the next value of the session's own sequence, so ids are unique
        // within a session as far as `Sequence` guarantees.
        request.setId(idSequence.nextValue());
    }

    public void handle(ReceivedEvent event) {
        Session session = event.getSession();
        try{
            MessageChannel messageChannel = (MessageChannel)session.getOption(MESSAGE_CHANNEL_KEY);
            // Order matters: the message is written to the channel first, then dispatched, and the
            // event is marked handled only if both succeed.
            messageChannel.writeMessage((ManagerMsg) event.getMessage());
            new MessageDispatcher(session, event.getMessage()).fire();
            event.setHandled();
        } catch(Throwable e) {
            logger.log(Level.WARNING, messages[2], e);
            session.close();
        }
    }

    public void handle(QueryEvent query) {
        Session session = query.getSession();
        try{
            MessageChannel messageChannel = (MessageChannel)session.getOption(MESSAGE_CHANNEL_KEY);
            ManagerMsg message = messageChannel.readMessage(session);
            // The response is fired before the message is set on the query, and any failure closes
            // the session without setting it.
            new ResponseSender(session, message).fire();
            query.setMessage(message);
        } catch (Throwable e) {
            logger.log(Level.WARNING, messages[0], e);
            session.close();
        }
    }

    public void handle(MessageDispatcher dispatcher) {
        if (logMessages) {
            logger.log(Level.INFO, messages[1] + dispatcher.getMessage());
        }
    }

    public void handle(ResponseSender sender) {
        if (logMessages) {
            logger.log(Level.INFO, messages[5] + sender.getMessage());
        }
    }

    protected void initMessageChannel(Session session) {
        MessageChannel messageChannel = new MessageChannel();
        session.setOption(MESSAGE_CHANNEL_KEY, messageChannel);
    }

    protected void bindSessionEvents(Session session) {
        // Each of the five classes is resolved by name on first use and cached in a static field.
        // The check is unsynchronised, so concurrent first calls may each resolve the class,
        // yielding the same `Class`.
        session.bind(AbstractManagerService.getIdRequestClass != null ? AbstractManagerService.getIdRequestClass : (AbstractManagerService.getIdRequestClass = AbstractManagerService.classForName(messages[8])), this);
        session.bind(AbstractManagerService.sendMessageRequestClass != null ? AbstractManagerService.sendMessageRequestClass : (AbstractManagerService.sendMessageRequestClass = AbstractManagerService.classForName(messages[6])), this);
        session.bind(AbstractManagerService.receiveMessageRequestClass != null ? AbstractManagerService.receiveMessageRequestClass : (AbstractManagerService.receiveMessageRequestClass = AbstractManagerService.classForName(messages[10])), this);
        session.bind(AbstractManagerService.messageSentEventClass != null ? AbstractManagerService.messageSentEventClass : (AbstractManagerService.messageSentEventClass = AbstractManagerService.classForName(messages[7])), this);
        session.bind(AbstractManagerService.messageReceivedEventClass != null ? AbstractManagerService.messageReceivedEventClass : (AbstractManagerService.messageReceivedEventClass = AbstractManagerService.classForName(messages[9])), this);

    }

    protected void bindMessageAssemblers(Session session, ManagerMsgAssembler[] assemblers) {
        for(int i = 0; i < assemblers.length; i++) {
            ManagerMsgAssembler assembler = assemblers[i];
            // Each assembler is stored twice, keyed by its boxed message type and by its message
            // class, so it can be looked up from either side.
            session.setOption(new Integer(assembler.getMessageType()), assembler);
            session.setOption(assembler.getMessageClass(), assembler);
        }
    }

    /**
     * Changes the process-wide root logger and every handler attached to it, not just this
     * service's logger: INFO when enabled, WARNING otherwise.
     */
    protected void setDebug(boolean enable) {
        int i;
        Level level = enable ? Level.INFO : Level.WARNING;
        Logger rootLogger = Logger.getLogger(""); //$NON-NLS-1$
        rootLogger.setLevel(level);
        Handler[] handlers = rootLogger.getHandlers();
        for (i = 0; i < handlers.length; i++) {
            handlers[i].setLevel(level);
        }

        this.logMessages = enable;
    }

    static {
        XMLSerializer.registerDelegate(new PortRange.Delegate());
        XMLSerializer.registerDelegate(new AccountDelegateEntry());
        XMLSerializer.registerDelegate(new GroupDelegateEntry());
    }

    /**
     * Turns a checked `ClassNotFoundException` into a `NoClassDefFoundError` that keeps the
     * original as its cause.
     */
    static Class classForName(String className) throws NoClassDefFoundError {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException cnfe) {
            throw (NoClassDefFoundError)(new NoClassDefFoundError()).initCause(cnfe);
        }
    }

    static Class getIdRequestClass;
    static Class sendMessageRequestClass;
    static Class receiveMessageRequestClass;
    static Class messageSentEventClass;
    static Class messageReceivedEventClass;

    /**
     * Only a single-char string has its char XORed with 0x6b before decoding.
     */
    private static char[] toXorChars(String str){
        char[] encodedChars = str.toCharArray();
        if (encodedChars.length == 1) {
            encodedChars[0] = (char) (encodedChars[0] ^ 0x6b);
        }
        return encodedChars;
    }

    /**
     * XORs each char in place with keys 62, 43, 86, 47, 107, repeating every five positions; for
     * example, index 4 gives key 107. The result is interned.
     */
    private static String xorDecode(char[] chars) {
        int i = 0;
        for (int max = chars.length; i<max; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 62;
                    break;
                case 1:
                    key = 43;
                    break;
                case 2:
                    key = 86;
                    break;
                case 3:
                    key = 47;
                    break;
                default:
                    key = 107;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
