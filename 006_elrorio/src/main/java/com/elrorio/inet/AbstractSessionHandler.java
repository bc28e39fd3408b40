/*
 * Runs a per-session key exchange, then moves command traffic through a SecureTransport stored on
 * the Session. Subclasses negotiate algorithms in initialiseSession and build ciphers, sequencers
 * and MACs through the abstract create* factories, which can draw key bytes from deriveKey. An
 * exchange opens when a MultiPartMessage arrives: handle(MultiPartMessage) marks the session
 * active and opens a queue. handleResume stores the exchange values and installs half of the
 * transport state, and onResult installs the other half, clears the exchange options and flushes
 * the queue. While the active option is set, handle(ReceivedEvent) holds back commands whose class
 * is not in acceptedClasses.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Command;
import com.elrorio.util.BufferOutputStream;


import com.elrorio.util.Buffer;
import com.elrorio.util.event.Event;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Implements one handler interface per event type, so bindClasses can register this single object
 * on a session for every one of those event classes.
 */
public abstract class AbstractSessionHandler
        extends OptionContext implements MultiPartMessage.Handler, ResultEventHandler, NoopHandler, DataCommand.Handler, RawCommand.Handler, CloseHandler, Disconnector.Handler, KeepAliveEvent.Handler, ResumeEvent.Handler, ReceivedEvent.Handler, QueryEvent.Handler {
    protected static final int STATE_ERROR = 2;
    protected static final int STATE_NONE = 0;
    /**
     * Option keys under which per-session state is stored on the Session; their values are built
     * in the static initializer.
     */
    protected static final String SESSION_DATA_KEY;
    protected static final String ACTIVE_KEY;
    protected static final String START_EVENT_KEY;
    protected static final String REQUEST_EVENT_KEY;
    protected static final String SEND_SESSION_KEY;
    protected static final String RECEIVE_SESSION_KEY;
    protected static final String SEQUENCE_KEY;
    protected static final String LOGIN_KEY;
    protected static final String MESSAGE_KEY;
    protected static final String PAYLOAD_KEY;
    protected static final String HEADER_KEY;
    protected static final String PROTOCOL_KEY;
    protected static final String CHECKSUM_KEY;
    protected static final String SEND_KEY_KEY;
    protected static final String SEND_CIPHER_KEY;
    protected static final String RECEIVE_KEY_KEY;
    protected static final String IV_KEY;
    protected static final String CIPHER_KEY;
    protected static final String QUEUE_KEY;
    protected static final char FLAG_A = 'A';
    protected static final char FLAG_B = 'B';
    protected static final char FLAG_C = 'C';
    protected static final char FLAG_D = 'D';
    protected static final char FLAG_E = 'E';
    protected static final char FLAG_F = 'F';
    /**
     * Shared codec instances built once at class load; the first is a HandshakeWriter, the same
     * writer type that serializeHandshake uses.
     */
    protected static final ProtocolCodecType[] DEFAULT_CODECS;
    /**
     * Ordered maps from name to handler. Their key order is the order that createHandshake
     * advertises, and the set*Names methods pass a new order to reorderKeys.
     */
    protected final OrderedStringMap sessionRegistry;
    protected final OrderedStringMap loginRegistry;
    protected final OrderedStringMap commandRegistry;
    protected final OrderedStringMap eventRegistry;
    protected final OrderedStringMap responseRegistry;
    /**
     * Names placed in both of the handshake's pending-request slots; as a plain list it keeps
     * duplicates and the order given.
     */
    protected final List pendingRequests;
    /**
     * Message classes that handle(ReceivedEvent) still sends while an exchange is active; commands
     * of any other class are queued until onResult flushes them.
     */
    protected final List acceptedClasses;
    protected final Logger logger;
    /**
     * Classes loaded by name on first use in bindClasses and kept here, so later sessions skip
     * Class.forName.
     */
    static Class cachedClassM;
    static Class cachedClassN;
    static Class cachedClassO;
    static Class cachedClassP;
    static Class cachedClassQ;
    static Class cachedClassR;
    static Class cachedClassS;
    static Class cachedClassT;
    static Class cachedClassU;
    static Class cachedClassV;
    static Class cachedClassW;
    /**
     * Holds the logger name (index 1), the class names bindClasses loads (10 to 20), the
     * findFirstMatch exception text (0), and texts for log entries and error replies.
     */
    private static final String[] STRINGS;

    /**
     * Registries start empty. Arrays.asList is backed by the caller's array, so later writes to
     * that array show through acceptedClasses.
     */
    public AbstractSessionHandler(final Class[] acceptedClasses) {
        this.sessionRegistry = new OrderedStringMap();
        this.loginRegistry = new OrderedStringMap();
        this.commandRegistry = new OrderedStringMap();
        this.eventRegistry = new OrderedStringMap();
        this.responseRegistry = new OrderedStringMap();
        this.pendingRequests = new ArrayList();
        this.acceptedClasses = Arrays.asList(acceptedClasses);
        this.logger = Logger.getLogger(AbstractSessionHandler.STRINGS[1]);
    }

    /**
     * Returns the names in registry order, which is the order createHandshake puts into the first
     * handshake slot.
     */
    public String[] getSessionNames() {
        return this.sessionRegistry.toKeyArray();
    }

    public void setSessionNames(final String[] sessionNames) {
        this.sessionRegistry.reorderKeys(sessionNames);
    }

    /**
     * handle(MultiPartMessage) looks up the handler stored here by the name held in the session's
     * SEND_SESSION_KEY option.
     */
    public void addSession(final String key, final ContextHandler value) {
        this.sessionRegistry.put(key, value);
    }

    public void removeSession(final String key) {
        this.sessionRegistry.remove(key);
    }

    public String[] getLoginNames() {
        return this.loginRegistry.toKeyArray();
    }

    public void setLoginNames(final String[] loginNames) {
        this.loginRegistry.reorderKeys(loginNames);
    }

    /**
     * handle(MultiPartMessage) looks up entries here by the name held in the session's
     * RECEIVE_SESSION_KEY option.
     */
    public void addLogin(final String key, final ContextHandler value) {
        this.loginRegistry.put(key, value);
    }

    public void removeLogin(final String key) {
        this.loginRegistry.remove(key);
    }

    public String[] getCommandNames() {
        return this.commandRegistry.toKeyArray();
    }

    public void setCommandNames(final String[] commandNames) {
        this.commandRegistry.reorderKeys(commandNames);
    }

    /**
     * Command names fill two adjacent slots of the handshake built by createHandshake.
     */
    public void addCommand(final String key, final CommandHandler5 value) {
        this.commandRegistry.put(key, value);
    }

    public void removeCommand(final String key) {
        this.commandRegistry.remove(key);
    }

    public String[] getEventNames() {
        return this.eventRegistry.toKeyArray();
    }

    public void setEventNames(final String[] eventNames) {
        this.eventRegistry.reorderKeys(eventNames);
    }

    /**
     * Event names, like command and response names, are sent twice in createHandshake.
     */
    public void addEvent(final String key, final EventHandlerEntry value) {
        this.eventRegistry.put(key, value);
    }

    public void removeEvent(final String key) {
        this.eventRegistry.remove(key);
    }

    public String[] getResponseNames() {
        return this.responseRegistry.toKeyArray();
    }

    public void setResponseNames(final String[] responseNames) {
        this.responseRegistry.reorderKeys(responseNames);
    }

    public void addResponse(final String key, final PacketFactory value) {
        this.responseRegistry.put(key, value);
    }

    public void removeResponse(final String key) {
        this.responseRegistry.remove(key);
    }

    /**
     * Returns a fresh array in list order, so changes to it don't reach the list.
     */
    public String[] getPendingRequestNames() {
        return (String[]) this.pendingRequests.toArray(new String[this.pendingRequests.size()]);
    }

    /**
     * Replaces the whole list, keeping the given order and any duplicates.
     */
    public void setPendingRequestNames(final String[] pendingRequests) {
        this.pendingRequests.clear();
        this.pendingRequests.addAll(Arrays.asList(pendingRequests));
    }

    /**
     * Sends one outgoing command: it is written through the session's SecureTransport, and then a
     * MessageDispatcher is fired for it. Any failure is logged and closes the session, and the
     * finally block marks the event handled on every path.
     */
    public void handle(final ReceivedEvent receivedEvent) {
        Session messageBinding = receivedEvent.getSession();
        try {
            synchronized (messageBinding) {
                // while a key exchange is active, messages outside the accepted classes are queued
                if (messageBinding.getOption(AbstractSessionHandler.ACTIVE_KEY) != null && !this.acceptedClasses.contains(receivedEvent.getMessage().getClass())) {
                    // Queued commands are sent later by flushQueuedMessages, which onResult calls
                    // once the exchange completes.
                    this.queueMessage(receivedEvent.getMessage());
                    if (OptionContext.instanceCounter == 0) {
                        return;
                    }
                }
                ((SecureTransport) messageBinding.getOption(AbstractSessionHandler.SESSION_DATA_KEY)).send((Command) receivedEvent.getMessage());
                new MessageDispatcher(messageBinding, receivedEvent.getMessage()).fire();
            }
        } catch (Throwable t) {
            this.logger.log(Level.INFO, AbstractSessionHandler.STRINGS[22], t);
            messageBinding.close();
        } finally {
            receivedEvent.setHandled();
        }
    }

    /**
     * Reads the next command from the session's SecureTransport, fires a ResponseSender for it and
     * stores it on the query event. A failure is logged and closes the session. Unlike the other
     * handlers, this one does not mark its event handled.
     */
    public void handle(final QueryEvent queryEvent) {
        Session messageBinding = queryEvent.getSession();
        try {
            final Command command = ((SecureTransport) messageBinding.getOption(AbstractSessionHandler.SESSION_DATA_KEY)).receive(messageBinding);
            new ResponseSender(messageBinding, command).fire();
            queryEvent.setMessage(command);
        } catch (Throwable t) {
            this.logger.log(Level.INFO, AbstractSessionHandler.STRINGS[5], t);
            messageBinding.close();
        }
    }

    public void handleDisconnect(final Disconnector disconnector) {
        Session messageBinding = disconnector.getMessageBinding();
        this.logger.log(Level.WARNING, AbstractSessionHandler.STRINGS[21]);
        messageBinding.close();
    }

    /**
     * A keep-alive starts a handshake only when no exchange is active, so keep-alives that arrive
     * during an exchange send no extra handshake.
     */
    public void handleKeepAlive(final KeepAliveEvent keepAliveEvent) {
        Session messageBinding = keepAliveEvent.getMessageBinding();
        if (messageBinding.getOption(AbstractSessionHandler.ACTIVE_KEY) == null) {
            this.beginHandshake(messageBinding);
        }
        keepAliveEvent.setHandled();
    }

    /**
     * Handles the peer's handshake message. Only one exchange may run per session, so a handshake
     * that arrives while ACTIVE_KEY is set gets error code 2 and is dropped.
     */
    public void handle(final MultiPartMessage multiPartMessage) {
        final Session messageBinding = multiPartMessage.getSession();
        synchronized (messageBinding) {
            if (messageBinding.getOption(AbstractSessionHandler.ACTIVE_KEY) != null) {
                this.sendError(messageBinding, 2, AbstractSessionHandler.STRINGS[2]);
                multiPartMessage.setHandled();
                return;
            }
            // The active flag and the queue are set under the same lock that handle(ReceivedEvent)
            // takes, so any command that sees the flag also finds the queue.
            messageBinding.setOption(AbstractSessionHandler.ACTIVE_KEY, Boolean.TRUE);
            messageBinding.setOption(AbstractSessionHandler.QUEUE_KEY, new LinkedList());
            messageBinding.setOption(AbstractSessionHandler.REQUEST_EVENT_KEY, multiPartMessage);
            // The peer's serialized handshake is kept as the second bytes, and the local one,
            // stored by beginHandshake, as the first.
            SessionOptions.setSecondBytes(messageBinding, this.serializeHandshake(multiPartMessage));
            // If a keep-alive already sent the local handshake, START_EVENT_KEY is set and no
            // second one is sent for this exchange.
            if (messageBinding.getOption(AbstractSessionHandler.START_EVENT_KEY) == null) {
                this.beginHandshake(messageBinding);
            }
        }
        // Runs outside the lock. The handlers are looked up by the names stored under
        // RECEIVE_SESSION_KEY and SEND_SESSION_KEY, so those options must be set by the time
        // initialiseSession returns. A lookup that yields no handler throws, and the catch reports
        // it as error code 3.
        try {
            this.initialiseSession(messageBinding);
            ((ContextHandler) this.loginRegistry.get((String) messageBinding.getOption(AbstractSessionHandler.RECEIVE_SESSION_KEY))).handle(messageBinding);
            ((ContextHandler) this.sessionRegistry.get((String) messageBinding.getOption(AbstractSessionHandler.SEND_SESSION_KEY))).handle(messageBinding);
        } catch (Exception ex) {
            this.logger.log(Level.WARNING, AbstractSessionHandler.STRINGS[8], ex);
            this.sendError(messageBinding, 3, AbstractSessionHandler.STRINGS[9]);
        } finally {
            multiPartMessage.setHandled();
        }
    }

    /**
     * Completes the exchange when the peer's ReplyCommand arrives. The three Send factories run
     * before the exchange options are removed, so they can still read the stored key inputs, for
     * example through deriveKey.
     */
    public void onResult(final ReplyCommand replyCommand) {
        Session messageBinding = replyCommand.getSession();
        if (messageBinding.getOption(AbstractSessionHandler.ACTIVE_KEY) == null) {
            this.sendError(messageBinding, 2, AbstractSessionHandler.STRINGS[2]);
            replyCommand.setHandled();
            return;
        }
        try {
            final CipherContext2 sendContext = this.createSendContext(messageBinding);
            final KeyContext sendKeyState = this.createSendKeyState(messageBinding);
            final PacketMac sendState = this.createSendState(messageBinding);
            final SecureTransport secureTransport = (SecureTransport) messageBinding.getOption(AbstractSessionHandler.SESSION_DATA_KEY);
            // Together with the three setters in handleResume, this fills all six cipher,
            // sequencer and MAC slots of the transport.
            secureTransport.setIncomingCipher(sendContext);
            secureTransport.setOutgoingSequencer(sendKeyState);
            secureTransport.setIncomingMac(sendState);
            // Clearing ACTIVE_KEY and flushing happen under one lock, so handle(ReceivedEvent)
            // cannot queue a command after the flush has taken the queue. IV_KEY is not removed,
            // so it lasts for the life of the session, and QUEUE_KEY is removed by
            // flushQueuedMessages.
            synchronized (messageBinding) {
                messageBinding.removeOption(AbstractSessionHandler.ACTIVE_KEY);
                messageBinding.removeOption(AbstractSessionHandler.START_EVENT_KEY);
                messageBinding.removeOption(AbstractSessionHandler.REQUEST_EVENT_KEY);
                messageBinding.removeOption(AbstractSessionHandler.SEND_CIPHER_KEY);
                messageBinding.removeOption(AbstractSessionHandler.RECEIVE_KEY_KEY);
                messageBinding.removeOption(AbstractSessionHandler.CIPHER_KEY);
                this.flushQueuedMessages(messageBinding);
            }
        } catch (Exception ex) {
            this.logger.log(Level.WARNING, AbstractSessionHandler.STRINGS[3], ex);
            this.sendError(messageBinding, 11, AbstractSessionHandler.STRINGS[4]);
        } finally {
            replyCommand.setHandled();
        }
    }

    /**
     * Handles the peer's exchange result. It is ignored unless an exchange is active, and a
     * failure is reported as error code 11.
     */
    public void handleResume(final ResumeEvent resumeEvent) {
        Session messageBinding = resumeEvent.getMessageBinding();
        if (messageBinding.getOption(AbstractSessionHandler.ACTIVE_KEY) == null) {
            return;
        }
        try {
            // IV_KEY is filled only on the session's first exchange and is never removed, so every
            // later deriveKey call keeps hashing that first exchange data. The same bytes go to
            // SessionOptions as the third bytes.
            if (messageBinding.getOption(AbstractSessionHandler.IV_KEY) == null) {
                messageBinding.setOption(AbstractSessionHandler.IV_KEY, resumeEvent.getExchangeData());
                SessionOptions.setThirdBytes(messageBinding, resumeEvent.getExchangeData());
            }
            // These three options feed deriveKey and are removed again in onResult.
            messageBinding.setOption(AbstractSessionHandler.SEND_CIPHER_KEY, resumeEvent.getKeyMaterial());
            messageBinding.setOption(AbstractSessionHandler.RECEIVE_KEY_KEY, resumeEvent.getExchangeData());
            messageBinding.setOption(AbstractSessionHandler.CIPHER_KEY, resumeEvent.getDigest());
            // The Receive factories run only after the options above are set, because deriveKey
            // reads them.
            final CipherContext2 receiveContext = this.createReceiveContext(messageBinding);
            final KeyContext receiveKeyState = this.createReceiveKeyState(messageBinding);
            final PacketMac receiveState = this.createReceiveState(messageBinding);
            // The ReplyCommand is sent before the new outgoing cipher and MAC are installed on the
            // transport below.
            new ReplyCommand(messageBinding).send();
            final SecureTransport secureTransport = (SecureTransport) messageBinding.getOption(AbstractSessionHandler.SESSION_DATA_KEY);
            secureTransport.setOutgoingCipher(receiveContext);
            secureTransport.setIncomingSequencer(receiveKeyState);
            secureTransport.setOutgoingMac(receiveState);
        } catch (Exception ex) {
            this.logger.log(Level.WARNING, AbstractSessionHandler.STRINGS[6], ex);
            this.sendError(messageBinding, 11, AbstractSessionHandler.STRINGS[4]);
        }
    }

    public void handle(final NoopEvent noopEvent) {
        noopEvent.setHandled();
    }

    public void handleClose(final CloseEvent closeEvent) {
        closeEvent.getMessageBinding().close();
        closeEvent.setHandled();
    }

    /**
     * Data commands are accepted and discarded.
     */
    public void handleIgnore(final DataCommand dataCommand) {
        dataCommand.setHandled();
    }

    /**
     * Answers with a SizeRequest that carries the incoming command's counter.
     */
    public void handleSessionEvent(final RawCommand rawCommand) {
        Session messageBinding = rawCommand.getSession();
        new SizeRequest(messageBinding, rawCommand.getCounter()).send();
        rawCommand.setHandled();
    }

    /**
     * Must run before any handler that reads SESSION_DATA_KEY. Those handlers cast the option to
     * SecureTransport and fail if it is missing.
     */
    protected void attachSessionData(final Session messageBinding) {
        final SecureTransport secureTransport = new SecureTransport();
        messageBinding.setOption(AbstractSessionHandler.SESSION_DATA_KEY, secureTransport);
    }

    /**
     * Registers this handler on the session for eleven event classes, each loaded by name once and
     * cached in a static field. A class that cannot be found surfaces as NoClassDefFoundError from
     * loadClass.
     */
    protected void bindClasses(final Session messageBinding) {
        boolean counterSet = OptionContext.instanceCounter != 0;
        messageBinding.bind((AbstractSessionHandler.cachedClassM != null) ? AbstractSessionHandler.cachedClassM : (AbstractSessionHandler.cachedClassM = loadClass(AbstractSessionHandler.STRINGS[13])), this);
        messageBinding.bind((AbstractSessionHandler.cachedClassN != null) ? AbstractSessionHandler.cachedClassN : (AbstractSessionHandler.cachedClassN = loadClass(AbstractSessionHandler.STRINGS[18])), this);
        messageBinding.bind((AbstractSessionHandler.cachedClassO != null) ? AbstractSessionHandler.cachedClassO : (AbstractSessionHandler.cachedClassO = loadClass(AbstractSessionHandler.STRINGS[15])), this);
        messageBinding.bind((AbstractSessionHandler.cachedClassP != null) ? AbstractSessionHandler.cachedClassP : (AbstractSessionHandler.cachedClassP = loadClass(AbstractSessionHandler.STRINGS[20])), this);
        messageBinding.bind((AbstractSessionHandler.cachedClassQ != null) ? AbstractSessionHandler.cachedClassQ : (AbstractSessionHandler.cachedClassQ = loadClass(AbstractSessionHandler.STRINGS[12])), this);
        messageBinding.bind((AbstractSessionHandler.cachedClassR != null) ? AbstractSessionHandler.cachedClassR : (AbstractSessionHandler.cachedClassR = loadClass(AbstractSessionHandler.STRINGS[10])), this);
        messageBinding.bind((AbstractSessionHandler.cachedClassS != null) ? AbstractSessionHandler.cachedClassS : (AbstractSessionHandler.cachedClassS = loadClass(AbstractSessionHandler.STRINGS[19])), this);
        messageBinding.bind((AbstractSessionHandler.cachedClassT != null) ? AbstractSessionHandler.cachedClassT : (AbstractSessionHandler.cachedClassT = loadClass(AbstractSessionHandler.STRINGS[14])), this);
        messageBinding.bind((AbstractSessionHandler.cachedClassU != null) ? AbstractSessionHandler.cachedClassU : (AbstractSessionHandler.cachedClassU = loadClass(AbstractSessionHandler.STRINGS[16])), this);
        messageBinding.bind((AbstractSessionHandler.cachedClassV != null) ? AbstractSessionHandler.cachedClassV : (AbstractSessionHandler.cachedClassV = loadClass(AbstractSessionHandler.STRINGS[11])), this);
        messageBinding.bind((AbstractSessionHandler.cachedClassW != null) ? AbstractSessionHandler.cachedClassW : (AbstractSessionHandler.cachedClassW = loadClass(AbstractSessionHandler.STRINGS[17])), this);
        if (counterSet) {
            Event.flag = !Event.flag;
        }
    }

    /**
     * Sends a new local handshake and records it under START_EVENT_KEY, which stops
     * handle(MultiPartMessage) from sending another; its serialized bytes are kept as the first
     * bytes.
     */
    protected void beginHandshake(final Session messageBinding) {
        final MultiPartMessage handshake = this.createHandshake(messageBinding);
        handshake.send();
        messageBinding.setOption(AbstractSessionHandler.START_EVENT_KEY, handshake);
        SessionOptions.setFirstBytes(messageBinding, this.serializeHandshake(handshake));
    }

    /**
     * Advertises each registry's names in their current order. The command, response, event and
     * pending-request arrays each fill two adjacent slots, followed by false and 0L.
     */
    protected MultiPartMessage createHandshake(final Session messageBinding) {
        return new MultiPartMessage(messageBinding, this.getSessionNames(), this.getLoginNames(), this.getCommandNames(), this.getCommandNames(), this.getResponseNames(), this.getResponseNames(), this.getEventNames(), this.getEventNames(), this.getPendingRequestNames(), this.getPendingRequestNames(), false, 0L);
    }

    protected abstract void initialiseSession(final Session p0);

    /**
     * Checks entries in preferred's order against supported and returns a match at once, so the
     * preferred side's order wins. For example, preferred {x, y} with supported {y, x} returns x,
     * because x is tested first.
     */
    protected String findFirstMatch(final String[] preferred, final String[] supported, final boolean required) {
        boolean counterSet = OptionContext.instanceCounter != 0;
        final List list = Arrays.asList(supported);
        for (int n = 0; n < preferred.length; ++n) {
            if (list.contains(preferred[n])) {
                return preferred[n];
            }
            if (counterSet) {
                break;
            }
        }
        // Reached when there is no match, including when preferred is empty. A required lookup
        // throws IllegalArgumentException; otherwise an empty string is returned.
        if (required) {
            throw new IllegalArgumentException(AbstractSessionHandler.STRINGS[0]);
        }
        return "";
    }

    /**
     * Transport factories. onResult calls the three Send ones and handleResume the three Receive
     * ones, both while the exchange options are still set on the session.
     */
    protected abstract CipherContext2 createSendContext(final Session p0);

    protected abstract CipherContext2 createReceiveContext(final Session p0);

    protected abstract KeyContext createSendKeyState(final Session p0);

    protected abstract KeyContext createReceiveKeyState(final Session p0);

    protected abstract PacketMac createSendState(final Session p0);

    protected abstract PacketMac createReceiveState(final Session p0);

    // Hashes the stored key inputs with the given letter and cuts the result to the requested length.
    protected byte[] deriveKey(final Session messageBinding, final int length, final char letter) {
        // Hashes the inputs in this order: key material, exchange data, the letter as one byte,
        // then IV_KEY. All four options must be set, which holds between handleResume and
        // onResult. Example with a 20-byte digest: length 16 returns the first 16 bytes; length 32
        // goes through expandKey, which returns 40 bytes, and the first 32 are kept.
        final MessageDigest digestState = (MessageDigest) messageBinding.getOption(AbstractSessionHandler.CIPHER_KEY);
        digestState.reset();
        digestState.update((byte[]) (byte[]) messageBinding.getOption(AbstractSessionHandler.SEND_CIPHER_KEY));
        digestState.update((byte[]) (byte[]) messageBinding.getOption(AbstractSessionHandler.RECEIVE_KEY_KEY));
        // The char is narrowed to its low 8 bits, so two letters give different keys only if that
        // byte differs.
        digestState.update((byte) letter);
        digestState.update((byte[]) (byte[]) messageBinding.getOption(AbstractSessionHandler.IV_KEY));
        byte[] key = digestState.digest();
        if (key.length < length) {
            key = this.expandKey(messageBinding, length, key);
        }
        final byte[] result = new byte[length];
        System.arraycopy(key, 0, result, 0, result.length);
        return result;
    }

    // Appends further digests of the key material until the requested length is reached.
    protected byte[] expandKey(final Session messageBinding, final int length, final byte[] key) {
        boolean counterSet = OptionContext.instanceCounter != 0;
        final MessageDigest digestState = (MessageDigest) messageBinding.getOption(AbstractSessionHandler.CIPHER_KEY);
        digestState.reset();
        // The output starts with the given key. Each round hashes the key material, the exchange
        // data and every byte produced so far, then appends that digest.
        final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        try {
            byteArrayOutputStream.write(key);
            while (byteArrayOutputStream.size() < length) {
                digestState.reset();
                digestState.update((byte[]) (byte[]) messageBinding.getOption(AbstractSessionHandler.SEND_CIPHER_KEY));
                digestState.update((byte[]) (byte[]) messageBinding.getOption(AbstractSessionHandler.RECEIVE_KEY_KEY));
                digestState.update(byteArrayOutputStream.toByteArray());
                byteArrayOutputStream.write(digestState.digest());
                if (counterSet) {
                    break;
                }
            }
            // The result can be longer than length; deriveKey trims it.
            return byteArrayOutputStream.toByteArray();
        } catch (Exception ex) {
            // ByteArrayOutputStream.write(byte[]) is declared to throw IOException, hence the
            // unchecked wrapper.
            throw new RuntimeException(ex);
        }
    }

    /**
     * Encodes a handshake as HandshakeWriter's one-byte type id followed by the message body.
     * beginHandshake and handle(MultiPartMessage) store these bytes on the session.
     */
    protected byte[] serializeHandshake(final MultiPartMessage multiPartMessage) {
        final Buffer buffer = new Buffer(100);
        final BufferOutputStream bufferOutputStream = new BufferOutputStream(buffer);
        final HandshakeWriter handshakeWriter = new HandshakeWriter();
        try {
            UnsignedByte.writeRaw(handshakeWriter.getTypeId(), bufferOutputStream);
            handshakeWriter.write(multiPartMessage, bufferOutputStream);
            return buffer.toByteArray();
        } catch (Exception ex) {
            this.logger.log(Level.WARNING, AbstractSessionHandler.STRINGS[7], ex);
            throw new RuntimeException(ex);
        }
    }

    /**
     * Adds the command to the queue that handle(MultiPartMessage) creates, so it can only be used
     * while an exchange is open. It locks the command's session, the same monitor
     * flushQueuedMessages takes.
     */
    protected void queueMessage(final Command consoleRequest) {
        final Session messageBinding = consoleRequest.getSession();
        synchronized (messageBinding) {
            ((List) messageBinding.getOption(AbstractSessionHandler.QUEUE_KEY)).add(consoleRequest);
        }
    }

    /**
     * Sends queued commands starting from the oldest. The queue option is removed first, so no
     * later call can add to this list.
     */
    protected void flushQueuedMessages(final Session messageBinding) {
        boolean counterSet = OptionContext.instanceCounter != 0;
        synchronized (messageBinding) {
            final List list = (List) messageBinding.getOption(AbstractSessionHandler.QUEUE_KEY);
            messageBinding.removeOption(AbstractSessionHandler.QUEUE_KEY);
            for (int n = 0; n < list.size(); ++n) {
                ((Command) list.get(n)).send();
                if (counterSet) {
                    break;
                }
            }
        }
    }

    /**
     * Resolves a class by name. A ClassNotFoundException becomes a NoClassDefFoundError with the
     * original as its cause, which rethrow passes on unchecked.
     */
    static Class loadClass(final String name) {
        try {
            try {
                return Class.forName(name);
            } catch (ClassNotFoundException ex) {
                throw new NoClassDefFoundError().initCause(ex);
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * A one-character input is XORed once more before decodeString; longer inputs pass through
     * unchanged.
     */
    private static char[] prepareKey(final String s) {
        final char[] charArray = s.toCharArray();
        if (charArray.length == 1) {
            final int n = 0;
            charArray[n] ^= 'e';
        }
        return charArray;
    }

    /**
     * XORs each character in place with a mask picked by its position mod 5, then interns the
     * result so equal keys share one String instance.
     */
    private static String decodeString(final char[] chars) {
        final char[] buffer = chars;
        for (int length = buffer.length, i = 0; length > i; ++i) {
            final char c = buffer[i];
            char mask = '\0';
            switch (i % 5) {
                case 0: {
                    mask = '4';
                    break;
                }
                case 1: {
                    mask = '_';
                    break;
                }
                case 2: {
                    mask = 'a';
                    break;
                }
                case 3: {
                    mask = '\u001a';
                    break;
                }
                default: {
                    mask = 'e';
                    break;
                }
            }
            buffer[i] = (char)(c ^ mask);
        }
        return new String(buffer).intern();
    }

    /**
     * Throws any Throwable without declaring it, because the cast to T is unchecked. Callers write
     * throw rethrow(t) so the compiler sees that path end.
     */
    private static <T extends Throwable> RuntimeException rethrow(final Throwable t) throws T {
        throw (T)t;
    }

    static {
        // Builds every option key and the STRINGS table through prepareKey and decodeString at
        // class load, then creates the shared codec array.
        final String[] strings = new String[23];
        PROTOCOL_KEY = decodeString(prepareKey(""));
        SESSION_DATA_KEY = decodeString(prepareKey(""));
        SEQUENCE_KEY = decodeString(prepareKey(""));
        RECEIVE_KEY_KEY = decodeString(prepareKey(""));
        QUEUE_KEY = decodeString(prepareKey(""));
        ACTIVE_KEY = decodeString(prepareKey(""));
        SEND_CIPHER_KEY = decodeString(prepareKey(""));
        RECEIVE_SESSION_KEY = decodeString(prepareKey(""));
        MESSAGE_KEY = decodeString(prepareKey(""));
        CIPHER_KEY = decodeString(prepareKey(""));
        START_EVENT_KEY = decodeString(prepareKey(""));
        IV_KEY = decodeString(prepareKey(""));
        SEND_KEY_KEY = decodeString(prepareKey(""));
        LOGIN_KEY = decodeString(prepareKey(""));
        CHECKSUM_KEY = decodeString(prepareKey(""));
        REQUEST_EVENT_KEY = decodeString(prepareKey(""));
        SEND_SESSION_KEY = decodeString(prepareKey(""));
        HEADER_KEY = decodeString(prepareKey(""));
        PAYLOAD_KEY = decodeString(prepareKey(""));
        strings[0] = decodeString(prepareKey(""));
        strings[1] = decodeString(prepareKey(""));
        strings[2] = decodeString(prepareKey(""));
        strings[3] = decodeString(prepareKey(""));
        strings[4] = decodeString(prepareKey(""));
        strings[5] = decodeString(prepareKey(""));
        strings[6] = decodeString(prepareKey(""));
        strings[7] = decodeString(prepareKey(""));
        strings[8] = decodeString(prepareKey(""));
        strings[9] = decodeString(prepareKey(""));
        strings[10] = decodeString(prepareKey(""));
        strings[11] = decodeString(prepareKey(""));
        strings[12] = decodeString(prepareKey(""));
        strings[13] = decodeString(prepareKey(""));
        strings[14] = decodeString(prepareKey(""));
        strings[15] = decodeString(prepareKey(""));
        strings[16] = decodeString(prepareKey(""));
        strings[17] = decodeString(prepareKey(""));
        strings[18] = decodeString(prepareKey(""));
        strings[19] = decodeString(prepareKey(""));
        strings[20] = decodeString(prepareKey(""));
        strings[21] = decodeString(prepareKey(""));
        strings[22] = decodeString(prepareKey(""));
        STRINGS = strings;
        DEFAULT_CODECS = new ProtocolCodecType[] { new HandshakeWriter(), new EmptyMessageCodec4(), new ErrorCodec(), new ByteArrayPacketCodec(), new DataMessageCodec4(), new CounterCodec() };
    }
}
