/*
 * Provides the shared session plumbing for manager-protocol services. The constructor builds an
 * SSLContext from the given CA and certificate material. Per session, a MessageChannel is stored
 * under MESSAGE_CHANNEL_KEY, and this object is bound as the handler for id requests, send and
 * receive requests, and sent and received notifications. A send request writes the ManagerMsg
 * through that channel and then fires a MessageDispatcher. A receive request reads one message,
 * fires a ResponseSender and gives the message to the request. initMessageChannel must run before
 * any send or receive, and a Sequence must sit under ID_SEQUENCE_KEY before ids are requested.
 */
package com.elrorio.inet.mft.management.common;

import com.elrorio.inet.ResponseSender;
import com.elrorio.inet.QueryEvent;
import com.elrorio.inet.MessageDispatcher;
import com.elrorio.inet.ReceivedEvent;
import com.elrorio.util.Sequence;

import com.elrorio.inet.ReceiveRequestHandler;
import com.elrorio.inet.MessageReceivedHandler;
import com.elrorio.inet.MessageSentHandler;
import com.elrorio.inet.SendRequestHandler;
import com.elrorio.inet.Session;
import com.elrorio.util.net.PortRange;
import com.elrorio.inet.util.ssl.SSLContextTools;
import com.elrorio.inet.vfs.AccountDelegate;
import com.elrorio.inet.vfs.AccountDelegateEntry;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.serialization.xml.XMLSerializer;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.SSLContext;

public abstract class AbstractManagerService
    implements GetIdRequest.Handler, MessageReceivedHandler,
        MessageSentHandler, ReceiveRequestHandler, SendRequestHandler
{
    protected static final String MESSAGE_CHANNEL_KEY = xorDecode(toXorChars(""));
    protected static final String ID_SEQUENCE_KEY = xorDecode(toXorChars(""));
    protected static final ManagerMsgAssembler[] ASSEMBLERS;

    protected final EventContext context;
    protected final SSLContext sslContext;
    protected ManagerConfiguration configuration;
    protected boolean logMessages;
    protected final Logger logger;

    static {
        // Runs once, when the class is first loaded and before any instance exists. It fills the
        // shared assembler table with the hello, password, ok and error assemblers and registers
        // three delegates with XMLSerializer.
        ASSEMBLERS = new ManagerMsgAssembler[]{new HelloMsgAssembler(), new PasswordMsgAssembler(),
            new OkMsgAssembler(), new ErrorMsgAssembler()};
        XMLSerializer.registerDelegate(new PortRange.Delegate());
        XMLSerializer.registerDelegate(new AccountDelegateEntry());
        XMLSerializer.registerDelegate(new AccountDelegate());
    }

    public AbstractManagerService(EventContext context, String caCerts, String cert,
                                  ManagerConfiguration configuration) throws Exception
    {
        Assert.notNull(context);
        this.context = context;
        // cert must not be null, because it is turned into a char array here. A failure while
        // building the context propagates out of the constructor as an Exception.
        sslContext = SSLContextTools.create(encodedStrings[6], caCerts, cert.toCharArray(), "");
        Assert.notNull(configuration);
        this.configuration = configuration;
        logger = Logger.getLogger(encodedStrings[7]);
        // The debug flag is copied once. Later changes to the configuration do not change
        // logMessages unless the field is set again.
        this.logMessages = this.configuration.getDebug();
    }

    //GetIdRequest.Handler
    public void handle(GetIdRequest request)
    {
        // The session option must hold a Sequence, or the cast fails. Each call takes the next
        // value, so two requests on one session get different ids.
        request.setId(((Sequence) request.getSession().getOption(ID_SEQUENCE_KEY)).nextValue());
    }

    //SendRequestHandler
    public void handle(ReceivedEvent request)
    {
        Session session = request.getSession();
        // The order matters: write to the channel, then dispatch the sent notification, then mark
        // the request handled. If the write throws, no notification fires, the request stays
        // unhandled and the session is closed.
        try {
            ((MessageChannel) session.getOption(MESSAGE_CHANNEL_KEY))
                    .writeMessage((ManagerMsg) request.getMessage());
            new MessageDispatcher(session, request.getMessage()).dispatch();
            request.setHandled();
        } catch (Throwable t) {
            logger.log(Level.WARNING, encodedStrings[5], t);
            session.close();
        }
    }

    //ReceiveRequestHandler
    public void handle(QueryEvent request)
    {
        Session session = request.getSession();
        try {
            // The message is handed to the request only after both the read and the ResponseSender
            // dispatch succeed. On any Throwable the request gets no message, and the session is
            // closed.
            ManagerMsg message = ((MessageChannel) session.getOption(MESSAGE_CHANNEL_KEY)).readMessage(session);
            new ResponseSender(session, message).dispatch();
            request.setMessage(message);
        } catch (Throwable t) {
            logger.log(Level.WARNING, encodedStrings[10], t);
            session.close();
        }
    }

    //MessageSentHandler
    public void handle(MessageDispatcher event)
    {
        // Both logging handlers need logMessages to be true and the logger to accept FINE before
        // anything is written.
        if(logMessages)
            logger.log(Level.FINE, encodedStrings[8] + event.getMessage());

    }

    //MessageReceivedHandler
    public void handle(ResponseSender event)
    {
        if(logMessages)
            logger.log(Level.FINE, encodedStrings[9] + event.getMessage());
    }

    /**
     * Both the send and receive handlers fetch the channel by MESSAGE_CHANNEL_KEY and cast it.
     * Calling either before this method leaves them with no channel, and the failure is caught and
     * closes the session.
     */
    protected void initMessageChannel(Session session)
    {
        MessageChannel channel = new MessageChannel();

        session.setOption(MESSAGE_CHANNEL_KEY, channel);
    }

    /**
     * Binds this instance for five event classes. Each class is loaded by name through
     * classForName on first use and then reused from its static field.
     */
    protected void bindSessionEvents(Session session)
    {
        boolean debugEnabled = ManagerMsg.debugEnabled;
        // each bound class is looked up by name once and cached
        session.bind(getIdRequestClass == null
                ? (getIdRequestClass = classForName(encodedStrings[3]))
                : getIdRequestClass, this);
        session.bind(sendMessageRequestClass == null
                ? (sendMessageRequestClass = classForName(encodedStrings[2]))
                : sendMessageRequestClass, this);
        session.bind(receiveMessageRequestClass == null
                ? (receiveMessageRequestClass = classForName(encodedStrings[4]))
                : receiveMessageRequestClass, this);
        session.bind(messageSentEventClass == null
                ? (messageSentEventClass = classForName(encodedStrings[0]))
                : messageSentEventClass, this);
        session.bind(messageReceivedEventClass == null
                ? (messageReceivedEventClass = classForName(encodedStrings[1]))
                : messageReceivedEventClass, this);
        if (Event.debugMode) {
            ManagerMsg.debugEnabled = !debugEnabled;
        }
    }

    protected void bindMessageAssemblers(Session session, ManagerMsgAssembler[] assemblers)
    {
        boolean debugEnabled = ManagerMsg.debugEnabled;
        int i = 0;
        while (i < assemblers.length) {
            ManagerMsgAssembler messageAssembler = assemblers[i];
            // Each assembler is stored under two keys: its boxed integer wire type, for decoding
            // incoming messages, and its message class, for encoding outgoing ones. For example,
            // ErrorMsgAssembler ends up under 4 and under the ErrorMsg class.
            session.setOption(new Integer(messageAssembler.getMessageType()), messageAssembler);
            session.setOption(messageAssembler.getMessageClass(), messageAssembler);
            i++;
            if (debugEnabled) {
                break;
            }
        }
    }

    /**
     * These are decoded once during class initialisation. The indexes supply the logger name, the
     * log texts, the SSL context argument and the class names used for binding.
     */
    private static final String[] encodedStrings = {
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
        xorDecode(toXorChars(""))
    };

    /**
     * A missing class becomes a NoClassDefFoundError carrying the original exception as its cause.
     * rethrow then lets it escape without a throws clause.
     */
    static Class classForName(String name)
    {
        try {
            try {
                return Class.forName(name);
            } catch (ClassNotFoundException e) {
                throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
            }
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    /**
     * Each field is null until the first bindSessionEvents call loads the class, and it is reused
     * after that.
     */
    static Class getIdRequestClass;
    static Class sendMessageRequestClass;
    static Class receiveMessageRequestClass;
    static Class messageSentEventClass;
    static Class messageReceivedEventClass;

    // string constants are stored XOR-encoded
    private static char[] toXorChars(String string)
    {
        // Only a one-character array is changed here, by an XOR with a fixed char. Empty and
        // longer strings pass through unchanged to xorDecode.
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ ']');
        }
        return chars;
    }

    private static String xorDecode(char[] chars)
    {
        // The key repeats every five positions by index modulo 5. For example, index 7 uses the
        // case 2 key because 7 % 5 == 2. intern() returns the pooled instance of the decoded text.
        final int n = chars.length;
        for (int i = 0; i < n; i++) {
            int key;

            switch (i % 5) {
                case 0:
                    key = 0x1C;
                    break;
                case 1:
                    key = 0x03;
                    break;
                case 2:
                    key = 0x65;
                    break;
                case 3:
                    key = 0x1E;
                    break;
                default:
                    key = 0x5D;
                    break;
            }

            chars[i] ^= key;
        }
        return new String(chars).intern();
    }

    // rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }
}
