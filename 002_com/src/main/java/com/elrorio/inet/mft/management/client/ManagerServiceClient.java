package com.elrorio.inet.mft.management.client;

import com.elrorio.inet.Job;
import com.elrorio.inet.ReceiveMessageRequest;
import com.elrorio.util.events.EventListener2;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.Session;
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

public class ManagerServiceClient
    extends AbstractManagerService
    implements EventListener2, ClientListener, AccessDeniedResponse,
               Workflow {

  protected static final ManagerMsgAssembler[] assemblers;
  private final EventContext context;
  private final DataFile dataFile;
  private boolean offline;
  private Session connection;
  private final Logger logger;

  public ManagerServiceClient(EventContext context, String path, String name, DataFile file)
      throws Exception {
    this(context, path, name, (ManagerConfiguration)file.read(), file);
  }

  public ManagerServiceClient(EventContext context, String path, String name, ManagerConfiguration configuration)
      throws Exception {
    this(context, path, name, configuration, null);
  }

  public ManagerServiceClient(EventContext context, String path, String name,
      ManagerConfiguration configuration, DataFile file)
      throws Exception {
    super(context, path, name, configuration);
    Assert.notNull(context);
    this.context = context;
    this.dataFile = file;
    this.offline = !StringTools.isValidString(this.configuration.getPassword());
    this.logger = Logger.getLogger(messageTexts[2]);
    this.context.bind(firstEventClass == null? (firstEventClass = loadClass(messageTexts[4])): firstEventClass, this);
    this.context.bind(secondEventClass == null? (secondEventClass = loadClass(messageTexts[1])): secondEventClass, this);
    this.context.bind(thirdEventClass == null? (thirdEventClass = loadClass(messageTexts[3])): thirdEventClass, this);
    this.context.bind(fourthEventClass == null? (fourthEventClass = loadClass(messageTexts[0])): fourthEventClass, this);
    if (BuildFlags.flag != 0) {
      Event.flag = Event.flag == false;
    }

  }

  public void applyConfiguration(ConfigCallback callback) {
    callback.accept(this.configuration, this.offline);
  }

  public void onConfigurationChange(ConfigurationChangeEvent event) {
    ManagerConfiguration configuration = event.getConfiguration();

    try {
      this.saveConfiguration(configuration, event.isOffline());
      this.configuration = configuration;
      this.offline = event.isOffline();
      this.logMessages = this.configuration.getDebug();
      event.setHandled();
    } catch (Throwable e) {
      this.logger.log(Level.WARNING, messageTexts[5], e);
    }

  }

  public void connect(ConnectCallback callback) {
    if (this.isConnected()) {
      callback.accept(this.connection);
    } else {
      try {
        ActiveSocketConnector connector = new ActiveSocketConnector(this.configuration.getHost(), this.configuration.getPort(), null, null);
        connector.setTimeout(this.configuration.getConnectionTimeout());
        Connection socketConnection = connector.openConnection();
        this.connection = new ConnectionContext(this.context, socketConnection, true);
        this.initChannel();
        this.handshake();
        SessionInitializer.initialize(this.connection);
        callback.accept(this.connection);
      } catch (Throwable e) {
        this.logger.log(Level.WARNING, messageTexts[9], e);
        this.disconnect();
      }

    }
  }

  public void withConnection(BuildFlags callback) {
    if (this.isConnected()) {
      callback.accept(this.connection);
    }

  }

  private void initChannel() {
    this.connection.setOption(messageTexts[6], new Sequence(0L, 2147483647L));
    this.initMessageChannel(this.connection);
    this.bindMessageAssemblers(this.connection, ASSEMBLERS);
    this.bindMessageAssemblers(this.connection, assemblers);
    this.bindSessionEvents(this.connection);
  }

  // Switches to SSL, expects the server greeting, sends the password and checks the reply type.
  private void handshake()
      throws Exception {
    Connection sslConnection = this.wrapWithSsl(this.connection.getConnection());
    sslConnection.setTimeout(this.configuration.getConnectionTimeout());
    this.connection.setConnection(sslConnection);
    HelloMsg hello = (HelloMsg)(new ReceiveMessageRequest(this.connection)).send().getMessage();
    PasswordMsg.createOutgoing(this.connection, this.configuration.getPassword()).send();
    Job reply = (new ReceiveMessageRequest(this.connection)).send().getMessage();
    if (!(passwordReplyClass == null? (passwordReplyClass = loadClass(messageTexts[8])): passwordReplyClass).equals(reply.getClass())) {
      throw new Exception(messageTexts[7]);
    }
  }

  private boolean isConnected() {
    return this.connection != null && !this.connection.isClosed();
  }

  private void disconnect() {
    if (this.connection != null) {
      this.connection.close();
    }

  }

  private Connection wrapWithSsl(Connection plainConnection)
      throws IOException {
    SSLSocketConnection sslConnection = new SSLSocketConnection((SocketConnection)plainConnection, this.sslContext.getSocketFactory());
    sslConnection.setOwner(true);
    sslConnection.getSocket().setUseClientMode(true);
    sslConnection.getSocket().setNeedClientAuth(false);
    sslConnection.setShutdownSSL(true);
    return sslConnection;
  }

  private void saveConfiguration(ManagerConfiguration configuration, boolean offline)
      throws IOException {
    if (this.dataFile != null) {
      if (offline) {
        configuration = new ManagerConfiguration(configuration);
        configuration.setPassword("");
      }

      this.dataFile.write(configuration);
    }

  }

   // Cached classes looked up by name on first use.
   static Class firstEventClass;

   static Class secondEventClass;

   static Class thirdEventClass;

   static Class fourthEventClass;
   static Class passwordReplyClass;


   static Class loadClass(String className)
  {
    try
    {
      return Class.forName(className);
    }
    catch (ClassNotFoundException e)
    {
      throw rethrow(new NoClassDefFoundError().initCause(e));
    }
  }


  private static char[] toXorChars(String s) {
    char[] src = s.toCharArray();
    int length = src.length;
    if (length == 1) {
      src[0] = (char) (src[0] ^ 15);
    }

    return src;
  }

  // Reverses the XOR mask applied to stored strings, using a five-character key.
  private static String decodeString(char[] charArray) {
    int length = charArray.length;

    int n = 0;
    while (length > n) {
      int n2 = n;

      char c = charArray[n2];

      char c2;
      switch (n % 5) {
        case 0:
          c2 = '\u001A';
          break;
        case 1:
          c2 = '1';
          break;
        case 2:
          c2 = '\u0012';
          break;
        case 3:
          c2 = '\u0001';
          break;
        default:
          c2 = '\u000F';
      }

      charArray[n2] = (char) (c ^ c2);

      ++n;
    }

    return new String(charArray).intern();
  }
  private static <T extends Throwable> RuntimeException rethrow(Throwable rethrown) throws T {
    throw (T) rethrown;
  }
  private static final String[] messageTexts = new String[10];

  static {

    messageTexts[0] = decodeString(toXorChars(""));
    messageTexts[1] = decodeString(toXorChars(""));
    messageTexts[2] = decodeString(toXorChars(""));
    messageTexts[3] = decodeString(toXorChars(""));
    messageTexts[4] = decodeString(toXorChars(""));
    messageTexts[5] = decodeString(toXorChars(""));
    messageTexts[6] = decodeString(toXorChars(""));
    messageTexts[7] = decodeString(toXorChars(""));
    messageTexts[8] = decodeString(toXorChars(""));
    messageTexts[9] = decodeString(toXorChars(""));
    assemblers = new ManagerMsgAssembler[]{new HeartBeatMsg.Assembler(), new QuitMsg.Assembler()};
  }
}
