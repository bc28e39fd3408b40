/*
 * Opens a TCP socket to a host with a limit on how long connecting may take, choosing one of two
 * paths by whether a system property starts with one of four table prefixes. On the threaded path
 * a SocketThread connects in the background while a TimedSocket$SleepThread runs alongside.
 * connectThreaded spins until the sleeper's stop flag is set, then returns the thread's socket,
 * rethrows its stored IOException, or throws InterruptedIOException. On the other path
 * createSocket builds the socket by reflection and passes the timeout to a connect method.
 * SocketThread can also route through a ProxyHTTP or ProxySOCKS5 object, and it shares its socket,
 * error and running fields with the calling thread.
 */
package com.elrorio.inet.util;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.Socket;

import java.net.ConnectException;
import java.net.Socket;
import java.net.SocketException;

public class TimedSocket
{
  private static final String[] STRINGS;

  static
  {
    STRINGS = new String[] {
      decode(""), decode(""), decode(""), decode(""), decode(""),
      decode(""), decode(""), decode(""), decode(""), decode(""),
      decode(""), decode(""), decode(""), decode("")};
  }

  // Reverses the XOR obfuscation applied to the string table
  private static String decode(String encoded)
  {
    // Each character is XORed with a key picked from a cycle of five by its index, so index 7
    // gives 7 % 5 = 2 and key 24. Because XOR is its own inverse, running this loop twice restores
    // the input.
    char[] chars = encoded.toCharArray();
    for (int index = 0; index < chars.length; index++)
    {
      int key;
      switch (index % 5)
      {
        case 0:
          key = 37;
          break;
        case 1:
          key = 37;
          break;
        case 2:
          key = 24;
          break;
        case 3:
          key = 9;
          break;
        default:
          key = 90;
          break;
      }
      chars[index] = (char) (chars[index] ^ key);
    }
    // Interning returns the canonical instance, so equal table entries share one String object.
    return new String(chars).intern();
  }

  /**
   * Binds to localAddress and localPort before connecting, on whichever path is chosen.
   */
  static public Socket getSocket(InetAddress hostAddress, int port, InetAddress localAddress, int localPort, long timeout)
    throws IOException
  {
    Socket socket = null;
    // The property's value alone selects the threaded path or the reflective path for this call.
    String proxyHost = System.getProperty(STRINGS[8]);
    if (usesProxy(proxyHost))
    {
      SocketThread socketThread = new SocketThread(hostAddress, port, localAddress, localPort, timeout);
      socket = connectThreaded(timeout, socketThread);
      socketThread = null;
    }
    else
    {
      // Zero buffer sizes leave the socket defaults in place, since createSocket applies only
      // sizes above zero.
      socket = createSocket(hostAddress, port, timeout, 0, 0, localAddress, localPort);
    }
    return socket;
  }

  private static boolean usesProxy(String proxyHost)
  {
    // True when the value starts with any of the four table entries; the order of the checks does
    // not change the result.
    return proxyHost.startsWith(STRINGS[9]) ||
           proxyHost.startsWith(STRINGS[10]) ||
           proxyHost.startsWith(STRINGS[12]) ||
           proxyHost.startsWith(STRINGS[11]);
  }

  static public Socket getSocket(InetAddress hostAddress, int port, InetAddress localAddress, int localPort, long timeout,
    int sendBufferSize, int receiveBufferSize)
    throws IOException
  {
    Socket socket = null;
    String proxyHost = System.getProperty(STRINGS[8]);
    if (usesProxy(proxyHost))
    {
      SocketThread socketThread = new SocketThread(
        hostAddress, port, localAddress, localPort, timeout, sendBufferSize,
        receiveBufferSize);
      socket = connectThreaded(timeout, socketThread);
      socketThread = null;
    }
    else
    {
      socket = createSocket(
        hostAddress, port, timeout, sendBufferSize, receiveBufferSize,
        localAddress, localPort);
    }
    return socket;
  }

  /**
   * Passes no local address, so createSocket skips its bind step and the OS picks the local
   * endpoint.
   */
  static public Socket getSocket(InetAddress hostAddress, int port, long timeout)
    throws IOException
  {
    Socket socket = null;
    String proxyHost = System.getProperty(STRINGS[8]);
    if (usesProxy(proxyHost))
    {
      SocketThread socketThread = new SocketThread(hostAddress, port, timeout);
      socket = connectThreaded(timeout, socketThread);
      socketThread = null;
    }
    else
    {
      socket = createSocket(hostAddress, port, timeout, 0, 0, null, 0);
    }
    return socket;
  }

  private static Socket connectThreaded(long timeout, SocketThread socketThread)
    throws IOException
  {
    Socket socket = null;
    // A new sleeper is made for each call, so concurrent connects do not share a stop flag.
    TimedSocket$SleepThread sleeper = new TimedSocket$SleepThread(false, timeout);
    // The sleeper must be attached before the thread starts, because run calls setStop on it as
    // its last step and would find it null otherwise.
    SocketThread.attachSleeper(socketThread, sleeper);
    socketThread.start();
    sleeper.start();
    // Busy-waits on the caller's thread; the loop ends only once the sleeper's stop flag is set,
    // which run does when it finishes.
    while (!sleeper.getStop()) {}
    // Success is checked first, then a stored error; with neither, the attempt is treated as timed
    // out.
    if (socketThread.isConnected())
    {
      socket = socketThread.getSocket();
      socketThread = null;
    }
    else if (socketThread.isError())
    {
      IOException e = socketThread.getException();
      // Clearing running makes a worker that is still retrying store a null socket and exit on its
      // next pass.
      socketThread.setRunning(false);
      socketThread = null;
      throw e;
    }
    else
    {
      socketThread.setRunning(false);
      socketThread = null;
      // The message puts the timeout value between two table strings, for example 5000 for a 5000
      // ms limit.
      throw new InterruptedIOException(STRINGS[7] +
        timeout + STRINGS[6]);
    }
    return socket;
  }

  static public Socket getSocket(InetAddress hostAddress, int port, long timeout,
    int sendBufferSize, int receiveBufferSize)
    throws IOException
  {
    Socket socket = null;
    String proxyHost = System.getProperty(STRINGS[8]);
    if (usesProxy(proxyHost))
    {
      SocketThread socketThread = new SocketThread(
        hostAddress, port, timeout, sendBufferSize, receiveBufferSize);
      socket = connectThreaded(timeout, socketThread);
      socketThread = null;
    }
    else
    {
      socket = createSocket(
        hostAddress, port, timeout, sendBufferSize, receiveBufferSize, null, 0);
    }
    return socket;
  }

  static public Socket getSocket(String hostName, int port, long timeout,
    String proxyHost, int proxyPort, String proxyUser, String proxyPassword, String proxyType)
    throws IOException
  {
    Socket socket = null;
    // The property picks the path, but the proxy arguments are used on both paths.
    String proxySystemProperty = System.getProperty(STRINGS[8]);
    if (usesProxy(proxySystemProperty))
    {
      // On this path the proxy connection runs inside the timed thread.
      SocketThread socketThread = null;
      try
      {
        InetAddress hostAddress = InetAddress.getByName(hostName);
        socketThread = new SocketThread(
          hostAddress, port, timeout, proxyHost, proxyPort, proxyUser,
          proxyPassword, proxyType);
      }
      catch (Exception e)
      {
        // host could not be resolved locally, hand the name to the proxy
        socketThread = new SocketThread(
          hostName, port, timeout, proxyHost, proxyPort, proxyUser, proxyPassword,
          proxyType);
      }
      socket = connectThreaded(timeout, socketThread);
      socketThread = null;
    }
    else
    {
      // Resolution failures here surface as UnknownHostException, an IOException, before any proxy
      // is contacted.
      InetAddress hostAddress = InetAddress.getByName(hostName);
      SocketThread socketThread = new SocketThread(
        hostAddress, port, timeout, proxyHost, proxyPort, proxyUser,
        proxyPassword, proxyType);
      try
      {
        // Runs on the calling thread without the sleeper; only the timeout handed to proxy.connect
        // limits it.
        socket = socketThread.getSocketUsingProxy();
        if (socket == null)
        {
          throw new Exception(STRINGS[13]);
        }
      }
      catch (Exception e)
      {
        // Any failure, including an unsupported proxy type or a null socket, is rethrown as an
        // IOException that keeps only the message.
        throw new IOException(e.getMessage());
      }
    }
    return socket;
  }

  static public Socket getSocket(String hostName, int port, long timeout)
    throws IOException
  {
    // Name resolution happens before any connect attempt and may throw UnknownHostException.
    return getSocket(InetAddress.getByName(hostName), port, timeout);
  }

  static public Socket getSocket(String hostName, int port, long timeout,
    int sendBufferSize, int receiveBufferSize)
    throws IOException
  {
    return getSocket(InetAddress.getByName(hostName), port, timeout, sendBufferSize, receiveBufferSize);
  }

  /**
   * Loads the socket and address classes by the names in the table and calls their constructors
   * and methods reflectively, so the types are fixed only at run time.
   */
  static private Socket createSocket(InetAddress hostAddress, int port, long timeout,
    int sendBufferSize, int receiveBufferSize, InetAddress localAddress, int localPort)
    throws IOException
  {
    Socket socket = null;
    try
    {
      Class socketClass = Class.forName(STRINGS[2]);
      // Uses the class's no-argument constructor; the instance must be a Socket, or the cast fails
      // and is wrapped below.
      socket = (Socket)socketClass.newInstance();
      Class addressClass = Class.forName(STRINGS[5]);
      Class[] connectArgsTypes =
        {
        addressClass, int.class};
      Class[] addressTypes =
        {
        Class.forName(STRINGS[4]),
        int.class};
      Class socketAddressClass =
        Class.forName(STRINGS[1]);
      // A single two-argument constructor, taking an address and an int port, builds both the
      // local and the remote endpoint.
      Constructor addressConstructor = socketAddressClass.getConstructor(addressTypes);
      Object address = null;
      // The argument array is reused: it holds the local endpoint first and is then overwritten
      // with the remote one.
      Object[] addressArgs = new Object[2];
      // Binding happens only when a local address is given; localPort is passed as is.
      if (localAddress != null)
      {
        addressArgs[0] = localAddress;
        addressArgs[1] = new Integer(localPort);
        address = addressConstructor.newInstance(addressArgs);
        Method socketBindMethod =
          socketClass.getMethod(STRINGS[0], new Class[]{
              addressClass});
        Object[] bindArgs =
          {
          address};
        socketBindMethod.invoke(socket, bindArgs);
      }
      addressArgs[0] = hostAddress;
      addressArgs[1] = new Integer(port);
      address = addressConstructor.newInstance(addressArgs);
      Method connectMethod =
        socketClass.getMethod(STRINGS[3], connectArgsTypes);
      // The long timeout is narrowed to int for the reflective connect call, so 5000L becomes
      // 5000.
      Object[] connectArgs =
        {
        address, new Integer((int) timeout)};
      connectMethod.invoke(socket, connectArgs);
      // Buffer sizes are set after connecting and only when positive, so 0 or -1 keeps the
      // defaults.
      if (sendBufferSize > 0)
      {
        socket.setSendBufferSize(sendBufferSize);
      }
      if (receiveBufferSize > 0)
      {
        socket.setReceiveBufferSize(receiveBufferSize);
      }
    }
    catch (Exception e)
    {
      // Reflective and connect failures alike become an IOException carrying only the original
      // message.
      throw new IOException(e.getMessage());
    }
    return socket;
  }

    /**
     * Does one connection attempt loop on its own thread and publishes the outcome through fields
     * that connectThreaded reads after the sleeper stops.
     */
    static class SocketThread extends Thread
    {
      private static final String[] STRINGS;

      static
      {
        STRINGS = new String[] {decode(""), decode(""), decode("")};
      }

      /**
       * Volatile because run writes it on the worker thread and isConnected and getSocket read it
       * on the caller's thread.
       */
      private volatile Socket socket = null;
      private InetAddress address = null;
      private int port = 0;
      private IOException error = null;
      private long timeout = 0;
      private InetAddress localAddress = null;
      private int localPort = 0;
      /**
       * Set true when run starts, cleared by run when it finishes or by the caller through
       * setRunning on timeout or error.
       */
      private boolean running = false;
      /**
       * -1 means keep the socket default, since applyBufferSizes applies only positive sizes.
       */
      private int sendBufferSize = -1;
      private int receiveBufferSize = -1;
      private boolean useProxy = false;
      private String proxyHost = null;
      /**
       * Overwritten by both proxy constructors; the other constructors leave it unused.
       */
      private int proxyPort = 1080;
      private String proxyUser = null;
      private String proxyPassword = null;
      /**
       * Same default that getSocketUsingProxy substitutes when the type is null.
       */
      private String proxyType = STRINGS[0];
      private String hostName = null;
      /**
       * Must be attached through attachSleeper before start, since run signals it on exit.
       */
      private TimedSocket$SleepThread sleeper = null;

      // Reverses the XOR obfuscation applied to the string table
      private static String decode(String encoded)
      {
        // Same scheme as the outer decoder but with its own key cycle, so index 6 gives 6 % 5 = 1
        // and key 3.
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++)
        {
          int key;
          switch (index % 5)
          {
            case 0:
              key = 37;
              break;
            case 1:
              key = 3;
              break;
            case 2:
              key = 82;
              break;
            case 3:
              key = 85;
              break;
            default:
              key = 93;
              break;
          }
          chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
      }

      public SocketThread(InetAddress hostAddress, int port, long timeout, String proxyHost, int proxyPort, String proxyUser,
        String proxyPassword, String proxyType)
      {
        // Reuses the plain constructor for the target, then turns on the proxy path with the given
        // settings.
        this(hostAddress, port, timeout);
        this.useProxy = true;
        this.proxyHost = proxyHost;
        this.proxyUser = proxyUser;
        this.proxyPort = proxyPort;
        this.proxyPassword = proxyPassword;
        this.proxyType = proxyType;
      }

      public SocketThread(String proxyName, int port, long timeout, String proxyHost, int proxyPort, String proxyUser,
        String proxyPassword, String proxyType)
      {
        // Keeps address null, so getSocketUsingProxy hands hostName to the proxy instead of a
        // resolved address.
        this(proxyName, port, timeout);
        this.useProxy = true;
        this.proxyHost = proxyHost;
        this.proxyUser = proxyUser;
        this.proxyPort = proxyPort;
        this.proxyPassword = proxyPassword;
        this.proxyType = proxyType;
      }

      public SocketThread(InetAddress hostAddress, int port, long timeout, int sendBufferSize, int receiveBufferSize)
      {
        this.address = hostAddress;
        this.port = port;
        this.timeout = timeout;
        this.sendBufferSize = sendBufferSize;
        this.receiveBufferSize = receiveBufferSize;
      }

      /**
       * Buffer sizes stay at -1, so none are applied after connecting.
       */
      public SocketThread(InetAddress hostAddress, int port, InetAddress localAddress, int localPort, long timeout)
      {
        this.address = hostAddress;
        this.port = port;
        this.localAddress = localAddress;
        this.localPort = localPort;
        this.timeout = timeout;
      }

      public SocketThread(InetAddress hostAddress, int port, InetAddress localAddress, int localPort, long timeout,
        int sendBufferSize, int receiveBufferSize)
      {
        this.address = hostAddress;
        this.port = port;
        this.localAddress = localAddress;
        this.localPort = localPort;
        this.timeout = timeout;
        this.sendBufferSize = sendBufferSize;
        this.receiveBufferSize = receiveBufferSize;
      }

      public SocketThread(InetAddress hostAddress, int port, long timeout)
      {
        this.address = hostAddress;
        this.port = port;
        this.timeout = timeout;
      }

      public SocketThread(String proxyName, int port, long timeout)
      {
        this.hostName = proxyName;
        this.port = port;
        this.timeout = timeout;
      }

      @Override
      public void run()
      {
        Socket socket = null;
        // Set on the worker thread, so a setRunning(false) made before the thread starts is
        // overwritten here.
        running = true;
        // Repeats while running is true; a ConnectException or a null proxy socket jumps straight
        // to the next attempt with no pause.
        for (;;)
        {
          if (running)
          {
            try
            {
              // With a local address set, the direct four-argument constructor is used and
              // useProxy is not consulted.
              if (localAddress == null)
              {
                if (!useProxy)
                {
                  // This constructor blocks without its own timeout; only connectThreaded's wait
                  // bounds how long the caller waits.
                  socket = new Socket(address, port);
                }
                else
                {
                  socket = getSocketUsingProxy();
                }
                if (socket == null)
                {
                  // proxy connection failed, retry until stopped
                  continue;
                }
                applyBufferSizes(socket);
                running = false;
              }
              else
              {
                socket = new Socket(address, port, localAddress, localPort);
                applyBufferSizes(socket);
                running = false;
              }
            }
            catch (ConnectException localException)
            {
              // A refused connection is retried at once as long as running is still true.
              continue;
            }
            catch (java.io.IOException e)
            {
              // Other I/O failures end the loop, leaving socket null and the error for the caller
              // to rethrow.
              error = e;
              running = false;
            }
            catch (Exception e)
            {
              e.printStackTrace();
              error = new IOException(e.getMessage());
              running = false;
            }
          }
          // The result is published once, after the last attempt; it stays null when the caller
          // stopped the loop or an error occurred.
          this.socket = socket;
          break;
        }
        // Every way out of the loop reaches this line, which ends the caller's busy-wait without
        // waiting for the sleeper.
        sleeper.setStop(true);
      }

      public Socket getSocketUsingProxy()
        throws Exception
      {
        Socket socket = null;
        Proxy proxy = null;
        // A null type is replaced with the default and stored back into the field.
        if (proxyType == null)
        {
          proxyType = STRINGS[0];
        }
        // Only the two matching table entries are accepted; any other type throws before a
        // connection is tried.
        if (proxyType.equals(STRINGS[2]))
        {
          proxy = new ProxyHTTP(proxyHost, proxyPort);
          ((ProxyHTTP)proxy).setUserPasswd(proxyUser, proxyPassword);
        }
        else if (proxyType.equals(STRINGS[0]))
        {
          proxy = new ProxySOCKS5(proxyHost, proxyPort);
          ((ProxySOCKS5)proxy).setUserPasswd(proxyUser, proxyPassword);
        }
        else
        {
          throw new Exception(STRINGS[1]);
        }
        String host = null;
        // Uses the unresolved name when no address was given, otherwise the address in its textual
        // form.
        if (address == null)
        {
          host = hostName;
        }
        else
        {
          host = address.getHostAddress();
        }
        try
        {
          proxy.connect(null, host, port, timeout);
          socket = proxy.getSocket();
        }
        catch (Exception e)
        {
          // Any connect failure becomes a null result, which makes run retry and makes the
          // caller-thread path throw.
          socket = null;
        }
        return socket;
      }

      public boolean isConnected()
      {
        return socket == null ? false : true;
      }

      public boolean isRunning()
      {
        return running;
      }

      public void setRunning(boolean running)
      {
        this.running = running;
      }

      public boolean isError()
      {
        return error != null;
      }

      public Socket getSocket()
      {
        return socket;
      }

      public IOException getException()
      {
        return error;
      }

      private void applyBufferSizes(Socket socket) throws SocketException {
        // Applies each size only when positive, matching createSocket's rule.
        if (this.sendBufferSize > 0) {
          socket.setSendBufferSize(this.sendBufferSize);
        }
        if (this.receiveBufferSize > 0)
          socket.setReceiveBufferSize(this.receiveBufferSize);
      }

      private void setSleeper(TimedSocket$SleepThread sleeper)
      {
        this.sleeper = sleeper;
      }

      /**
       * Static entry point that connectThreaded calls to link the sleeper before starting the
       * thread.
       */
      static void attachSleeper(SocketThread socketThread, TimedSocket$SleepThread sleeper) {
        socketThread.setSleeper(sleeper);
      }
    }
}
