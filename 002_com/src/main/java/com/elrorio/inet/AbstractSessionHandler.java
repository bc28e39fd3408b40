/*
 * Runs a per-session key exchange and holds ordinary traffic around it. Algorithm names kept in
 * five registries are offered in a start message. A peer's start message marks the session active
 * and launches the chosen host-key and key-exchange algorithms. The exchange result installs
 * receive-side objects and sends a resume request, and handling that request installs send-side
 * objects and releases the held commands. Session options are the state these handlers share.
 * Subclasses supply onSessionStart and six factories for state, key and sequence objects, which
 * can draw on deriveKeyBytes.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Command;
import com.elrorio.util.BufferOutputStream;

import com.elrorio.util.Buffer;
import com.elrorio.util.event.Event;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class AbstractSessionHandler extends HandlerBase implements AlgorithmConfiguration, NetworkErrorHandler, NetworkInitHandler, KexInitHandler, ResumeRequestHandler, MessageReceivedHandler, MessageSentHandler, KeyExchangeResultHandler, DualDataRequestHandler, CloseEventHandler, ByteArrayCommandHandler, IndexedDataCommandHandler {
  protected static final int STATUS_OK = 0;
  protected static final int STATUS_ERROR = 2;
  /**
   * Keys under which per-session state is stored with session.setOption; their text is computed
   * once, at class load.
   */
  protected static final String HANDLER_OPTION_KEY = decode(prepare(""));
  protected static final String ACTIVE_OPTION_KEY = decode(prepare(""));
  protected static final String PENDING_EVENT_KEY = decode(prepare(""));
  protected static final String START_EVENT_KEY = decode(prepare(""));
  protected static final String INBOUND_KEY = decode(prepare(""));
  protected static final String OUTBOUND_KEY = decode(prepare(""));
  protected static final String LOG_NAME_KEY = decode(prepare(""));
  protected static final String ROLE_KEY = decode(prepare(""));
  protected static final String SECRET_KEY = decode(prepare(""));
  protected static final String SEED_KEY = decode(prepare(""));
  protected static final String STATE_KEY = decode(prepare(""));
  protected static final String SESSION_KEY = decode(prepare(""));
  protected static final String CHANNEL_KEY = decode(prepare(""));
  protected static final String ADDRESS_KEY = decode(prepare(""));
  protected static final String CLIENT_NONCE_KEY = decode(prepare(""));
  protected static final String SERVER_NONCE_KEY = decode(prepare(""));
  protected static final String DIGEST_KEY = decode(prepare(""));
  protected static final String DIGEST_ALGORITHM_KEY = decode(prepare(""));
  protected static final String QUEUE_KEY = decode(prepare(""));
  /**
   * deriveKeyBytes mixes its keyTag char into the hash as a single byte, so a tag such as 'A'
   * contributes the byte 0x41.
   */
  protected static final char CODE_A = 'A';
  protected static final char CODE_B = 'B';
  protected static final char CODE_C = 'C';
  protected static final char CODE_D = 'D';
  protected static final char CODE_E = 'E';
  protected static final char CODE_F = 'F';
  /**
   * Looked up by position: log messages, disconnect reasons, the class names bound in
   * bindEventClasses and the logger name at index 21, so the order of entries must not change.
   */
  private static final String[] strings = {
    decode(prepare("")),
    decode(prepare("")),
    decode(prepare("")),
    decode(prepare("")),
    decode(prepare("")),
    decode(prepare("")),
    decode(prepare("")),
    decode(prepare("")),
    decode(prepare("")),
    decode(prepare("")),
    decode(prepare("")),
    decode(prepare("")),
    decode(prepare("")),
    decode(prepare("")),
    decode(prepare("")),
    decode(prepare("")),
    decode(prepare("")),
    decode(prepare("")),
    decode(prepare("")),
    decode(prepare("")),
    decode(prepare("")),
    decode(prepare("")),
    decode(prepare(""))
  };
  /**
   * Static, so these six codec instances are shared by every handler instance.
   */
  protected static final Codec[] HANDLER_TYPES = {
    new KexInitCodec(),
    new MessageCodec6(),
    new TransportCodec(),
    new PacketCodec(),
    new RawMessageCodec(),
    new OffsetCodec()
  };

  /**
   * The names in these registries make up the offer in createStartEvent, where the cipher, MAC and
   * compression lists are each passed twice.
   */
  protected final NamedRegistry keyExchangeRegistry = new NamedRegistry();
  protected final NamedRegistry hostKeyRegistry = new NamedRegistry();

  protected final NamedRegistry cipherRegistry = new NamedRegistry();
  protected final NamedRegistry compressionRegistry = new NamedRegistry();
  protected final NamedRegistry macRegistry = new NamedRegistry();

  protected final List listenerNames = new ArrayList();
  /**
   * Message classes that handle(ReceivedEvent) lets through while a key exchange is active.
   * Arrays.asList gives a view backed by the constructor's array, so later changes to that array
   * show through.
   */
  protected final List allowedClasses;

  protected final Logger logger;

  /**
   * The logger name comes from strings[21].
   */
  public AbstractSessionHandler(Class[] allowedClasses) {
    this.allowedClasses = Arrays.asList(allowedClasses);

    this.logger = Logger.getLogger(strings[21]);
  }

  public String[] getKeyExchangeNames() {
    return keyExchangeRegistry.getNames();
  }

  public void setKeyExchangeNames(String[] names) {
    keyExchangeRegistry.setNames(names);
  }

  public void addKeyExchange(String name, SessionAlgorithm handler) {
    keyExchangeRegistry.add(name, handler);
  }

  public void removeKeyExchange(String name) {
    keyExchangeRegistry.remove(name);
  }

  public String[] getHostKeyNames() {
    return hostKeyRegistry.getNames();
  }

  public void setHostKeyNames(String[] names) {
    hostKeyRegistry.setNames(names);
  }

  public void addHostKey(String name, SessionAlgorithm handler) {
    hostKeyRegistry.add(name, handler);
  }

  public void removeHostKey(String name) {
    hostKeyRegistry.remove(name);
  }

  public String[] getCipherNames() {
    return cipherRegistry.getNames();
  }

  public void setCipherNames(String[] names) {
    cipherRegistry.setNames(names);
  }

  public void addCipher(String name, CipherFactory handler) {
    cipherRegistry.add(name, handler);
  }

  public void removeCipher(String name) {
    cipherRegistry.remove(name);
  }

  public String[] getCompressionNames() {
    return compressionRegistry.getNames();
  }

  public void setCompressionNames(String[] names) {
    compressionRegistry.setNames(names);
  }

  public void addCompression(String name, CompressionFactory handler) {
    compressionRegistry.add(name, handler);
  }

  public void removeCompression(String name) {
    compressionRegistry.remove(name);
  }

  public String[] getMacNames() {
    return macRegistry.getNames();
  }

  public void setMacNames(String[] names) {
    macRegistry.setNames(names);
  }

  public void addMac(String name, MacFactory handler) {
    macRegistry.add(name, handler);
  }

  public void removeMac(String name) {
    macRegistry.remove(name);
  }

  public String[] getListenerNames() {
    // Returns a new array, so callers cannot change the stored list through it.
    return (String[]) listenerNames.toArray(new String[listenerNames.size()]);
  }

  public void setListenerNames(String[] listenerNames) {
    // Replaces the whole list rather than appending to it; a null array makes Arrays.asList throw.
    this.listenerNames.clear();
    this.listenerNames.addAll(Arrays.asList(listenerNames));
  }

  @Override
  public void handle(ReceivedEvent message) {
    Session session = message.getSession();

    try {
      synchronized (session) {
        // While a key exchange is active, messages of other classes are held back until it ends.
        if (session.getOption(ACTIVE_OPTION_KEY) != null && !allowedClasses.contains(message.getMessage().getClass())) {
          queuePendingRequest(message.getMessage());

          if (!HandlerBase.flag) {
            return;
          }
        }

        // Set by createHandlerOption; if it is absent this is null, the write throws, and the
        // catch closes the session.
        final TransportHandler handler = (TransportHandler) session.getOption(HANDLER_OPTION_KEY);
        handler.write((Command) message.getMessage());
        new MessageDispatcher(session, message.getMessage()).raise();
      }
    } catch (Throwable throwable) {
      logger.log(Level.INFO, strings[14], throwable);
      session.close();
    } finally {
      message.setHandled();
    }
  }

  @Override
  public void handle(QueryEvent request) {
    Session session = request.getSession();

    try {
      final TransportHandler handler = (TransportHandler) session.getOption(HANDLER_OPTION_KEY);
      Command command = handler.read(session);
      new ResponseSender(session, command).raise();
      request.setMessage(command);
    } catch (Throwable throwable) {
      logger.log(Level.INFO, strings[16], throwable);
      session.close();
    }
  }

  @Override
  public void handleErrorEvent(NetworkErrorEvent networkError) {
    Session session = networkError.getSession();
    logger.log(Level.WARNING, strings[20]);
    session.close();
  }

  @Override
  public void handleInitEvent(NetworkInitEvent networkInit) {
    Session session = networkInit.getSession();

    // A session that is already in an exchange does not send a second offer.
    if (session.getOption(ACTIVE_OPTION_KEY) == null) {
      startSession(session);
    }

    networkInit.setHandled();
  }

  @Override
  public void handleStartEvent(KexInitMessage keyRequest) {
    Session session = keyRequest.getSession();

    synchronized (session) {
      if (session.getOption(ACTIVE_OPTION_KEY) != null) {
        disconnect(session, 2, strings[0]);
        keyRequest.setHandled();
        return;
      }

      // The active flag, a fresh queue and the peer's message are set together under the session
      // lock, so handle(ReceivedEvent) starts queuing at once.
      session.setOption(ACTIVE_OPTION_KEY, Boolean.TRUE);
      session.setOption(QUEUE_KEY, new LinkedList());
      session.setOption(START_EVENT_KEY, keyRequest);
      // The peer's serialized offer is kept as the first bytes; startSession stores this side's
      // offer as the second bytes.
      SessionOptions.setFirstBytes(session, serializeStartEvent(keyRequest));

      // If this side has not sent its own offer yet, it is sent now, so both offers exist before
      // the algorithms start.
      if (session.getOption(PENDING_EVENT_KEY) == null) {
        startSession(session);
      }
    }

    try {
      // Runs outside the session lock. The lookups below read algorithm names from the
      // OUTBOUND_KEY and INBOUND_KEY options, which must be set by this point.
      onSessionStart(session);

      final SessionAlgorithm pair = (SessionAlgorithm) hostKeyRegistry.get((String) session.getOption(OUTBOUND_KEY));
      pair.start(session);

      final SessionAlgorithm sndPair = (SessionAlgorithm) keyExchangeRegistry.get((String) session.getOption(INBOUND_KEY));
      sndPair.start(session);
    } catch (Exception e1) {
      logger.log(Level.WARNING, strings[2], e1);
      disconnect(session, 3, strings[1]);
    } finally {
      keyRequest.setHandled();
    }
  }

  @Override
  public void handleEndEvent(ResumeRequest2 newKeyRequest) {
    Session session = newKeyRequest.getSession();

    if (session.getOption(ACTIVE_OPTION_KEY) == null) {
      disconnect(session, 2, strings[0]);
      newKeyRequest.setHandled();
      return;
    }

    try {
      final SessionState state = createSendState(session);
      final SessionKey key = createSendKey(session);
      final SessionSequence sequence = createSendSeq(session);


      TransportHandler handler = (TransportHandler) session.getOption(HANDLER_OPTION_KEY);

      // The new send-side objects are installed before the queue is flushed below, so the held
      // commands are sent after the switch.
      handler.setSendState(state);
      handler.setSendKey(key);
      handler.setSendSeq(sequence);

      synchronized (session) {
        // The active flag is cleared before the flush, so commands sent again pass through
        // handle(ReceivedEvent) instead of being queued again. DIGEST_KEY is not removed, so it
        // keeps the first exchange's hash.
        session.removeOption(ACTIVE_OPTION_KEY);
        session.removeOption(PENDING_EVENT_KEY);
        session.removeOption(START_EVENT_KEY);
        session.removeOption(CLIENT_NONCE_KEY);
        session.removeOption(SERVER_NONCE_KEY);
        session.removeOption(DIGEST_ALGORITHM_KEY);

        flushPendingRequests(session);
      }
    } catch (Exception e1) {
      logger.log(Level.WARNING, strings[19], e1);
      disconnect(session, 11, strings[17]);
    } finally {
      newKeyRequest.setHandled();
    }
  }

  @Override
  public void handleResponseEvent(KeyExchangeResult keyResponse) {
    Session session = keyResponse.getSession();

    if (session.getOption(ACTIVE_OPTION_KEY) == null) {
      return;
    }

    try {
      // Only the first exchange sets DIGEST_KEY and the third bytes, because the option survives
      // handleEndEvent.
      if (session.getOption(DIGEST_KEY) == null) {
        session.setOption(DIGEST_KEY, keyResponse.getHash());
        SessionOptions.setThirdBytes(session, keyResponse.getHash());
      }

      // These three options are the inputs that deriveKeyBytes and expandKeyBytes read.
      session.setOption(CLIENT_NONCE_KEY, keyResponse.getSecret());
      session.setOption(SERVER_NONCE_KEY, keyResponse.getHash());
      session.setOption(DIGEST_ALGORITHM_KEY, keyResponse.getDigest());

      SessionState state = createRecvState(session);
      SessionKey key = createRecvKey(session);
      SessionSequence sequence = createRecvSeq(session);

      // The resume request is sent before the receive-side objects below are installed on the
      // transport handler.
      final ResumeRequest2 resumeRequest = new ResumeRequest2(session);
      resumeRequest.send();

      TransportHandler handler = (TransportHandler) session.getOption(HANDLER_OPTION_KEY);

      handler.setRecvState(state);
      handler.setRecvKey(key);
      handler.setRecvSeq(sequence);
    } catch (Exception e1) {
      logger.log(Level.WARNING, strings[18], e1);
      disconnect(session, 11, strings[17]);
    }
  }

  @Override
  public void handleIgnoredEvent(DualDataRequest ignoredEvent) {
    ignoredEvent.setHandled();
  }

  @Override
  public void handleCloseEvent(CloseEvent pingEvent) {
    Session session = pingEvent.getSession();
    session.close();
    pingEvent.setHandled();
  }

  @Override
  public void handleNoopEvent(ByteArrayCommand2 pongEvent) {
    pongEvent.setHandled();
  }

  @Override
  public void handleProcessEvent(IndexedDataCommand messageReceivedEvent) {
    Session session = messageReceivedEvent.getSession();
    new LongValueCommand2(session, messageReceivedEvent.getIndex()).send();
    messageReceivedEvent.setHandled();
  }

  /**
   * Must run before any handler reads HANDLER_OPTION_KEY.
   */
  protected void createHandlerOption(Session session) {
    final TransportHandler handler = new TransportHandler();
    session.setOption(HANDLER_OPTION_KEY, handler);
  }

  /**
   * Binds this handler to eleven event classes named in the strings table. Each class is loaded on
   * first use and cached in a static field; a missing class raises NoClassDefFoundError.
   */
  protected void bindEventClasses(Session session) {
    session.bind(cachedClass0 != null ? cachedClass0 : (cachedClass0 = loadClass(strings[4])), this);
    session.bind(cachedClass1 != null ? cachedClass1 : (cachedClass1 = loadClass(strings[11])), this);
    session.bind(cachedClass2 != null ? cachedClass2 : (cachedClass2 = loadClass(strings[8])), this);
    session.bind(cachedClass3 != null ? cachedClass3 : (cachedClass3 = loadClass(strings[5])), this);
    session.bind(cachedClass4 != null ? cachedClass4 : (cachedClass4 = loadClass(strings[10])), this);
    session.bind(cachedClass5 != null ? cachedClass5 : (cachedClass5 = loadClass(strings[6])), this);
    session.bind(cachedClass6 != null ? cachedClass6 : (cachedClass6 = loadClass(strings[7])), this);
    session.bind(cachedClass7 != null ? cachedClass7 : (cachedClass7 = loadClass(strings[9])), this);
    session.bind(cachedClass8 != null ? cachedClass8 : (cachedClass8 = loadClass(strings[12])), this);
    session.bind(cachedClass9 != null ? cachedClass9 : (cachedClass9 = loadClass(strings[13])), this);
    session.bind(cachedClass10 != null ? cachedClass10 : (cachedClass10 = loadClass(strings[3])), this);

    if (HandlerBase.flag) {
      Event.flag = !Event.flag;
    }
  }

  /**
   * The offer is recorded as pending only after it is sent, and its bytes are kept as the second
   * bytes.
   */
  protected void startSession(Session session) {
    final KexInitMessage startEvent = createStartEvent(session);
    startEvent.send();

    session.setOption(PENDING_EVENT_KEY, startEvent);
    SessionOptions.setSecondBytes(session, serializeStartEvent(startEvent));
  }

  protected KexInitMessage createStartEvent(Session session) {
    return new KexInitMessage(
      session,
      getKeyExchangeNames(),
      getHostKeyNames(),
      getCipherNames(),
      getCipherNames(),
      getMacNames(),
      getMacNames(),
      getCompressionNames(),
      getCompressionNames(),
      getListenerNames(),
      getListenerNames(),
      false,
      0L
    );
  }

  protected abstract void onSessionStart(Session session);

  /**
   * The peer's order decides: the first peer value that also appears in the own list wins. For
   * peer {"x","y"} and own {"y","x"} the result is "x". With no match, including an empty peer
   * array, it throws when exceptionExpected is set and otherwise returns "".
   */
  protected String findMatchingString(String[] peerValues, String[] ownValues, boolean exceptionExpected) {
    List supportedOwnValues = Arrays.asList(ownValues);

    for (int i = 0; i < peerValues.length; i++) {
      if (supportedOwnValues.contains(peerValues[i])) {
        return peerValues[i];
      }

      if (HandlerBase.flag) {
        break;
      }
    }

    if (exceptionExpected) {
      throw new IllegalArgumentException(strings[15]);
    }

    return "";
  }

  protected abstract SessionState createSendState(Session session);

  protected abstract SessionState createRecvState(Session session);

  protected abstract SessionKey createSendKey(Session session);

  protected abstract SessionKey createRecvKey(Session session);

  protected abstract SessionSequence createSendSeq(Session session);

  protected abstract SessionSequence createRecvSeq(Session session);

  /**
   * Hashes the client nonce, the server nonce, the low 8 bits of keyTag and the stored digest,
   * then extends the hash if it is shorter than size. For example, a 20-byte hash with size 16
   * gives its first 16 bytes.
   */
  protected byte[] deriveKeyBytes(Session session, int size, char keyTag) {
    HashDigest digest = (HashDigest) session.getOption(DIGEST_ALGORITHM_KEY);
    digest.reset();
    digest.update((byte[]) session.getOption(CLIENT_NONCE_KEY));
    digest.update((byte[]) session.getOption(SERVER_NONCE_KEY));
    digest.update((byte) keyTag);
    digest.update((byte[]) session.getOption(DIGEST_KEY));

    byte[] keycode = digest.digest();

    // The expanded result may be longer than size; the copy below keeps only its first size bytes.
    if (keycode.length < size) {
      keycode = expandKeyBytes(session, size, keycode);
    }

    byte[] keyBytes = new byte[size];
    System.arraycopy(keycode, 0, keyBytes, 0, keyBytes.length);

    return keyBytes;
  }

  /**
   * Each round appends H(clientNonce, serverNonce, all bytes so far) until size is reached. With a
   * 20-byte hash and size 32, one round brings the output to 40 bytes. The shared digest is reset
   * first because the same object from the session option is reused.
   */
  protected byte[] expandKeyBytes(Session session, int size, byte[] keyBytes) {
    final HashDigest digest = (HashDigest) session.getOption(DIGEST_ALGORITHM_KEY);
    digest.reset();

    final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

    try {
      outputStream.write(keyBytes);

      while (outputStream.size() < size) {
        digest.reset();
        digest.update((byte[]) session.getOption(CLIENT_NONCE_KEY));
        digest.update((byte[]) session.getOption(SERVER_NONCE_KEY));
        digest.update(outputStream.toByteArray());
        outputStream.write(digest.digest());

        if (HandlerBase.flag) {
          break;
        }
      }

      return outputStream.toByteArray();
    } catch (Exception e1) {
      throw new RuntimeException(e1);
    }
  }

  /**
   * Writes the codec's code as one unsigned byte and then the encoded message. A failure is logged
   * and rethrown unchecked.
   */
  protected byte[] serializeStartEvent(KexInitMessage keyRequest) {
    Buffer buffer = new Buffer(100);
    BufferOutputStream stream = new BufferOutputStream(buffer);
    KexInitCodec codec = new KexInitCodec();

    try {
      UnsignedByte.write(codec.getCode(), stream);
      codec.encode(keyRequest, stream);
      return buffer.toByteArray();
    } catch (Exception e1) {
      logger.log(Level.WARNING, strings[22], e1);
      throw new RuntimeException(e1);
    }
  }

  /**
   * Appends to the queue that handleStartEvent created; without that queue the add fails on null.
   */
  protected void queuePendingRequest(Command command) {
    final Session session = command.getSession();

    synchronized (session) {
      final List queue = (List) session.getOption(QUEUE_KEY);
      queue.add(command);
    }
  }

  /**
   * Removes the queue option before sending, then sends the held commands in arrival order.
   */
  protected void flushPendingRequests(Session session) {
    synchronized (session) {
      final List queue = (List) session.getOption(QUEUE_KEY);
      session.removeOption(QUEUE_KEY);

      for (int i = 0; i < queue.size(); i++) {
        final Command command = (Command) queue.get(i);
        command.send();

        if (HandlerBase.flag) {
          break;
        }
      }
    }
  }

  /**
   * Turns the checked ClassNotFoundException into a NoClassDefFoundError, keeping it as the cause.
   */
  static Class loadClass(String name) {
    try {
      return Class.forName(name);
    } catch (ClassNotFoundException e) {
      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
    }
  }

  /**
   * Only a one-character input gets an extra XOR on its single char; empty and longer inputs pass
   * through unchanged.
   */
  private static char[] prepare(String s) {
    char[] cs = s.toCharArray();
    if (cs.length == 1) {
      cs[0] ^= 0x3a;
    }
    return cs;
  }

  // Reverses the XOR masking applied to the string constants.
  private static String decode(char[] cs) {
    // The key cycles with the position modulo 5; for example index 7 takes case 2. The result is
    // interned.
    for (int i = 0; i < cs.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 102;
          break;
        case 1:
          key = 59;
          break;
        case 2:
          key = 47;
          break;
        case 3:
          key = 17;
          break;
        default:
          key = 58;
          break;
      }
      cs[i] = (char) (cs[i] ^ key);
    }
    return new String(cs).intern();
  }

  /**
   * Filled lazily by bindEventClasses.
   */
  static Class cachedClass0;
  static Class cachedClass1;
  static Class cachedClass2;
  static Class cachedClass3;
  static Class cachedClass4;
  static Class cachedClass5;
  static Class cachedClass6;
  static Class cachedClass7;
  static Class cachedClass8;
  static Class cachedClass9;
  static Class cachedClass10;
}
