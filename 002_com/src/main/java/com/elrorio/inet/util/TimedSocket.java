/*
 * Opens a client Socket that must connect within a timeout, with overloads for a remote address,
 * an optional local address and port, optional send and receive buffer sizes, and a proxied form
 * that takes a host name. Each getSocket reads the system property named by strings[0]. When
 * versionWithThreads accepts that value, a SocketThread does the work while waitForANewSocket
 * waits; otherwise createSpecialSocket connects on the caller's thread through reflectively
 * looked-up classes and methods. The worker and the waiter share the connection, exception and
 * running fields, and the worker ends the wait by setting the stop flag on the SleepThread it was
 * given.
 */
package com.elrorio.inet.util;


import java.net.ConnectException;
import java.net.SocketException;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.Socket;

public class TimedSocket {
  /**
   * Built once when the class loads, each entry passing through encodeChars and then decodeString.
   * Call sites pick entries by position, so reordering them changes which text each caller gets.
   */
  private static final String[] strings = {
    decodeString(encodeChars("")),
    decodeString(encodeChars("")),
    decodeString(encodeChars("")),
    decodeString(encodeChars("")),
    decodeString(encodeChars("")),
    decodeString(encodeChars("")),
    decodeString(encodeChars("")),
    decodeString(encodeChars("")),
    decodeString(encodeChars("")),
    decodeString(encodeChars("")),
    decodeString(encodeChars("")),
    decodeString(encodeChars("")),
    decodeString(encodeChars("")),
    decodeString(encodeChars("")),
  };

  
  /**
   * Connects to inet:port from local:localport. On the threaded path the SocketThread keeps its
   * buffer sizes at -1, and the reflective path is passed 0 and 0, so neither path changes buffer
   * sizes.
   */
  public static Socket getSocket(InetAddress inet, int port, InetAddress local, int localport, int timeout) throws IOException 
  {
    Socket s = null;
    
    if (versionWithThreads(System.getProperty(strings[0]))) 
    {
      TimedSocket.SocketThread st = new TimedSocket.SocketThread(inet, port, local, localport, timeout);
      s = waitForANewSocket(timeout, st);
    } 
    else 
    {
      s = createSpecialSocket(inet, port, timeout, 0, 0, local, localport);
    }
    
    return s;
  }
  
  /**
   * Returns true only when version starts with one of the four prefixes strings[3] to strings[6].
   * version must not be null, because startsWith on null throws NullPointerException, and that is
   * not an IOException.
   */
  private static boolean versionWithThreads(String version) 
  {
    boolean highVersion = false;
    if (version.startsWith(strings[4]) || 
        version.startsWith(strings[3]) || 
        version.startsWith(strings[6]) || 
        version.startsWith(strings[5]))
    {
      highVersion = true;
    }
    
    return highVersion;
  }
  
  /**
   * Adds sendSize and rcvSize to the five-argument form; on both paths a size of zero or below
   * leaves that buffer as it is.
   */
  public static Socket getSocket(InetAddress inet, int port, InetAddress local, int localport, int timeout, int sendSize, int rcvSize) throws IOException 
  {
    Socket s = null;
    
    if (versionWithThreads(System.getProperty(strings[0]))) 
    {
      TimedSocket.SocketThread st = new TimedSocket.SocketThread(inet, port, local, localport, timeout, sendSize, rcvSize);
      s = waitForANewSocket(timeout, st);
    } 
    else 
    {
      s = createSpecialSocket(inet, port, timeout, sendSize, rcvSize, local, localport);
    }
    
    return s;
  }
  
  /**
   * No local address is passed on either path, so the system picks the local end.
   */
  public static Socket getSocket(InetAddress inet, int port, int timeout) throws IOException 
  {
    Socket s = null;
    
    if (versionWithThreads(System.getProperty(strings[0]))) 
    {
      TimedSocket.SocketThread st = new TimedSocket.SocketThread(inet, port, timeout);
      s = waitForANewSocket(timeout, st);
    } 
    else 
    {
      s = createSpecialSocket(inet, port, timeout, 0, 0, null, 0);
    }
    
    return s;
  }
  
  /**
   * The outcome is read in priority order: a connected socket first, then a stored exception, and
   * if neither is present the wait counts as a timeout.
   */
  private static Socket waitForANewSocket(int timeout, TimedSocket.SocketThread st) throws IOException 
  {
    int timer = timeout;
    // The SleepThread must be attached before st.start(), because run() calls sleepThread.setStop
    // unconditionally when it finishes.
    TimedSocket.SleepThread sleep = new TimedSocket.SleepThread(false, timer);
    st.setSleepThread(sleep);
    st.start();
    sleep.start();
    
    // The caller's thread polls until the stop flag on this SleepThread is set; SocketThread.run
    // sets it on this same object once its attempt ends.
    while (!sleep.getStop()) 
    {
      // spin until the sleep thread is stopped by the timeout or the connection attempt
    }
    
    if (st.isConnected()) 
    {
      return st.getSocket();
    } 
    else if (st.isError()) 
    {
      IOException e = st.getException();
      st.setRunning(false);
      throw e;
    }
    
    // Clearing running stops a worker that is still retrying after ConnectException or a null
    // proxy socket. The flag is only checked between attempts, so an attempt already in progress
    // is not cut short.
    st.setRunning(false);
    // The message is strings[2], then the timeout, then strings[1]; with a timeout of 5000, the
    // number 5000 sits between the two pieces.
    throw new InterruptedIOException(strings[2] + timer + strings[1]);
  }
  
  public static Socket getSocket(InetAddress inet, int port, int timeout, int sendSize, int rcvSize) throws IOException 
  {
    Socket s = null;
    
    if (versionWithThreads(System.getProperty(strings[0]))) 
    {
      TimedSocket.SocketThread st = new TimedSocket.SocketThread(inet, port, timeout, sendSize, rcvSize);
      s = waitForANewSocket(timeout, st);
    } 
    else 
    {
      s = createSpecialSocket(inet, port, timeout, sendSize, rcvSize, null, 0);
    }
    
    return s;
  }
  
  /**
   * On the threaded path, if the host name does not resolve locally, the worker gets the raw host
   * string and passes it to the proxy as the target. On the direct path, a resolution failure
   * throws from getByName.
   */
  public static Socket getSocket(String host, int port, int timeout, String phost, int pport, String userid, String pass, String ptype) throws IOException 
  {
    Socket s = null;
    
    if (versionWithThreads(System.getProperty(strings[0]))) 
    {
      TimedSocket.SocketThread st;
      InetAddress inet = null;
      
      try 
      {
        inet = InetAddress.getByName(host);
        st = new TimedSocket.SocketThread(inet, port, timeout, phost, pport, userid, pass, ptype);
      } 
      catch (Exception e) 
      {
        // try passing host instead
        st = new TimedSocket.SocketThread(host, port, timeout, phost, pport, userid, pass, ptype);
      }
      
      s = waitForANewSocket(timeout, st);
    } 
    else 
    {
      InetAddress inet = InetAddress.getByName(host);
      TimedSocket.SocketThread st = new TimedSocket.SocketThread(inet, port, timeout, phost, pport, userid, pass, ptype);
      
      try {
        // getSocketUsingProxy returns null instead of throwing when the proxy connect fails. A
        // null result is turned into an exception here, and the catch below rewraps every
        // exception as an IOException that keeps only the message.
        s = st.getSocketUsingProxy();
        
        if (s == null)
        {
          throw new Exception(strings[13]);
        }
      } catch (Exception e) 
      {
        throw new IOException(e.getMessage());
      }	
    }
    
    return s;
  }
  
  public static Socket getSocket(String host, int port, int timeout) throws IOException 
  {
    // The name is resolved before any timing starts, so lookup time is not covered by timeout, and
    // an unresolvable name throws here.
    return getSocket(InetAddress.getByName(host), port, timeout);
  }
  
  public static Socket getSocket(String host, int port, int timeout, int sendSize, int rcvSize) throws IOException 
  {
    return getSocket(InetAddress.getByName(host), port, timeout, sendSize, rcvSize);
  }
  
  /**
   * Creates the socket class named by strings[12] with its no-argument constructor. It then builds
   * address objects through the (strings[11] class, int) constructor of the class named by
   * strings[10]. When local is given, the method named by strings[7] is invoked with the local
   * address before the method named by strings[8] receives the remote address and the timeout.
   */
  private static Socket createSpecialSocket(InetAddress inet, int port, int timeout, int sendBuffer, int rcvBuffer, InetAddress local, int localport) 
    throws IOException 
  {
    Socket s = null;
    
    try {
      Class sockClass = Class.forName(strings[12]);
      s = (Socket)sockClass.newInstance();
      
      Class socketAddr = Class.forName(strings[9]);
      Class[] sockParms = new Class[]{socketAddr, int.class};
      
      Class iNet = Class.forName(strings[11]);
      Class[] types = new Class[] {iNet, int.class};
      
      Class sockForInet = Class.forName(strings[10]);
      Constructor cons = sockForInet.getConstructor(types);
      
      Object[] objs = new Object[2];
      if (local != null) 
      {
        objs[0] = local;
        objs[1] = new Integer(localport);
        Object o = cons.newInstance(objs);
        Object[] bindArgs = new Object[] { o };
        Class[] bindParms = new Class[] {socketAddr};
        
        Method bind = sockClass.getMethod(strings[7], bindParms);
        bind.invoke(s, bindArgs);
      }
      
      objs[0] = inet;
      objs[1] = new Integer(port);
      Object o = cons.newInstance(objs);
      // objs is reused for the second call: the remote address object and the timeout boxed as
      // Integer, matching sockParms.
      objs = new Object[] { o, new Integer(timeout) };
      
      Method connect = sockClass.getMethod(strings[8], sockParms);
      connect.invoke(s, objs);
      
      // Buffer sizes are applied only after the connect call returns, and only when they are
      // positive; the overloads without buffers pass 0, which leaves them unchanged.
      if (sendBuffer > 0) 
      {
        s.setSendBufferSize(sendBuffer);
      }
      
      if (rcvBuffer > 0) 
      {
        s.setReceiveBufferSize(rcvBuffer);
      }
    } catch (Exception e) 
    {
      // Every failure, including class or method lookup errors and exceptions from the invoked
      // methods, is reported as an IOException that carries only the caught exception's message.
      throw new IOException(e.getMessage());
    }
    
    return s;
  }
  
  /**
   * Turns the literal into a mutable array for decodeString. A one-character literal is first
   * XORed with a fixed key; longer literals pass through unchanged.
   */
  private static char[] encodeChars(String buff1)
  {
    char[] buff = buff1.toCharArray();
    if (buff.length == 1)
    {
      buff[0] = (char)(buff[0] ^ 0x15);
    } 
      
    return buff;
  }
  
  /**
   * Decodes in place by XORing each character with one of five keys chosen by its index modulo 5,
   * so indexes 0, 5 and 10 share a key. The result is interned, so equal entries are the same
   * String instance.
   */
  private static String decodeString(char[] buff)
  {
    for (int i=0, len=0, d=0, n=buff.length; i<n; i++, len = n, d = 0)
    {
      d = buff[i];
      d = d ^ (i%5 == 0 ? 0x4 : (i%5 == 1 ? 0x62 : (i%5 == 2 ? 0x74 : (i%5 == 3 ? 0xf : 0x15))));
      buff[i] = (char)d;
    }
    return (new String(buff)).intern();
  }

    /**
     * Worker thread that makes one connection attempt per loop pass. It publishes either a socket
     * or an error and then signals the waiter through its SleepThread.
     */
    static class SocketThread extends Thread 
    {
      /**
       * volatile because the waiting thread reads it through isConnected and getSocket after the
       * stop flag changes.
       */
      private volatile Socket connection = null;
      private InetAddress inet = null;
      private int port = 0;
      private IOException exception = null;
      private int timeout = 0;
      private InetAddress local = null;
      private int localPort = 0;
      /**
       * Set true at the start of run; setRunning(false) from the waiter stops further retries at
       * the next loop check.
       */
      private boolean running = false;
      /**
       * -1 means unset; setBufferSizes applies only values above zero.
       */
      private int sendBuffer = -1;
      private int receiveBuffer = -1;
      private boolean useProxy = false;
      private String proxyHostname;
      /**
       * Both proxy constructors overwrite this, so the default is only seen on instances that
       * never take the proxy path.
       */
      private int proxyPort = 1080;
      private String proxyUsername;
      private String proxyPassword;
      /**
       * Also the type that getSocketUsingProxy falls back to when proxyType is null; it comes from
       * the nested strings array, not the outer one.
       */
      private String proxyType = strings[0];
      /**
       * Set only by the String constructors; getSocketUsingProxy sends it to the proxy when inet
       * is null.
       */
      private String host = null;  
      private TimedSocket.SleepThread sleepThread = null;
  
      public SocketThread(InetAddress serverInet, int serverPort, int timeout) 
      {
        this.inet = serverInet;
        this.port = serverPort;
        this.timeout = timeout;
      }
  
      public SocketThread(String serverInet, int serverPort, int timeout) 
      {
        this.host = serverInet;
        this.port = serverPort;
        this.timeout = timeout;
      }
  
      public SocketThread(InetAddress serverInet, int serverPort, int timeout, int sendSize, int rcvSize) {
        this.inet = serverInet;
        this.port = serverPort;
        this.timeout = timeout;
        this.sendBuffer = sendSize;
        this.receiveBuffer = rcvSize;
      }
  
      public SocketThread(InetAddress serverInet, int serverPort, InetAddress localInet, int localPort, int timeout) {
        this.inet = serverInet;
        this.port = serverPort;
        this.local = localInet;
        this.localPort = localPort;
        this.timeout = timeout;
      }
  
      public SocketThread(InetAddress serverInet, int serverPort, InetAddress localInet, int localPort, int timeout, int sendSize, int rcvSize) {
        this.inet = serverInet;
        this.port = serverPort;
        this.local = localInet;
        this.localPort = localPort;
        this.timeout = timeout;
        this.sendBuffer = sendSize;
        this.receiveBuffer = rcvSize;
      }
  
      /**
       * Delegates to the three-argument constructor and then enables the proxy path. local stays
       * null, so run takes the branch without a local address.
       */
      public SocketThread(InetAddress serverInet, int serverPort, int timeout, String proxyHostname, int proxyPort, String proxyUsername, String proxyPassword, String proxyType) 
      {
        this(serverInet, serverPort, timeout);
        useProxy = true;
        this.proxyHostname = proxyHostname;
        this.proxyUsername = proxyUsername;
        this.proxyPort = proxyPort;
        this.proxyPassword = proxyPassword;
        this.proxyType = proxyType;
      }
  
      public SocketThread(String serverInet, int serverPort, int timeout, String proxyHostname, int proxyPort, String proxyUsername, String proxyPassword, String proxyType) 
      {
        this(serverInet, serverPort, timeout);
        useProxy = true;
        this.proxyHostname = proxyHostname;
        this.proxyUsername = proxyUsername;
        this.proxyPort = proxyPort;
        this.proxyPassword = proxyPassword;
        this.proxyType = proxyType;
      }
  
      /**
       * Without a local address, a refused connection or a null proxy socket causes a retry. With
       * a local address, only ConnectException causes a retry. Any other IOException is kept for
       * isError and getException, and any other exception is printed and wrapped. After the loop,
       * the result is always published and the stop flag set.
       */
      public void run() 
      {
        Socket clientSocket = null;
        running = true;
    
        while (running)
        {
          try
          {
            if (local == null) 
            {
              if (!useProxy) 
              {
                clientSocket = new Socket(inet, port);
              } else 
              {
                clientSocket = getSocketUsingProxy();
              }

              if (clientSocket == null)
              {
                // A null socket from the proxy path means the proxy connect failed; continue
                // re-tests running, so retries stop once the waiter clears it after a timeout.
                continue;
              }

              setBufferSizes(clientSocket);
              running = false;
            } else 
            {
              clientSocket = new Socket(inet, port, local, localPort);
              setBufferSizes(clientSocket);
              running = false;
            }
          } catch (ConnectException e)
          {
            // A refused connection is retried immediately for as long as running stays true.
            continue;
          } catch (IOException e) 
          {
            exception = e;
            running = false;
          }
          // need to catch generic problems
          catch(Exception e){
            e.printStackTrace();
            exception = new IOException(e.getMessage());
            running = false;
          }
          // Reached after an attempt that ended either in a socket or in a stored error; running
          // is already false at this point.
          break;
       }
        // Published before setStop so the waiter, which reads it only after seeing the stop flag,
        // finds it set. It stays null on error or when the waiter stopped the retries.
        connection = clientSocket;
        sleepThread.setStop(true);
      }
  
      /**
       * Selects ProxyHTTP when proxyType equals strings[2] and ProxySOCKS5 when it equals
       * strings[0]; any other type throws. The target is the resolved address text when inet is
       * known and the raw host name otherwise. A failed proxy connect returns null instead of
       * throwing.
       */
      public Socket getSocketUsingProxy() throws Exception {
        Proxy proxy = null;
    
        if (proxyType == null) { 
          proxyType = strings[0];
        }
    
        if (proxyType.equals(strings[2])){
          proxy= new ProxyHTTP(proxyHostname,proxyPort);
          ((ProxyHTTP)proxy).setUserPasswd(proxyUsername,proxyPassword);
        }
        else if (proxyType.equals(strings[0])){
          proxy= new ProxySOCKS5(proxyHostname,proxyPort);
          ((ProxySOCKS5)proxy).setUserPasswd(proxyUsername,proxyPassword);
        } else {
          throw new Exception(strings[1]);
        }
    
        Socket clientSocket = null;
        String target2 = null;
    
        if (inet == null)
        {
          target2 = host;
        }
        else
        {
          target2 = inet.getHostAddress();
        }
    
        try { 
          // The proxy receives the same timeout value that the waiter passed to the SleepThread.
          proxy.connect(null, target2, port, timeout); 
          clientSocket = proxy.getSocket();
        } catch(Exception e){
          clientSocket = null;
        }
    
        return clientSocket;
      }
  
      public boolean isConnected() 
      {
        if (connection == null) 
        {
          return false;
        } else 
        {
          return true;
        }
      }
  
      public boolean isRunning() 
      {
        return running;
      }
  
      public void setRunning(boolean toRun) 
      {
        this.running = toRun;
      }
  
      public boolean isError() 
      {
        return (exception != null);
      }
  
      public Socket getSocket() 
      {
        return connection;
      }
  
      public IOException getException() 
      {
        return exception;
      }
  
      private void setBufferSizes(Socket clientSocket) throws SocketException 
      {
        if (sendBuffer > 0) 
        {
          clientSocket.setSendBufferSize(sendBuffer);
        }
    
        if (receiveBuffer > 0) 
        {
          clientSocket.setReceiveBufferSize(receiveBuffer);
        }
      }
  
      /**
       * Must be called before start(); run dereferences this field at its end.
       */
      void setSleepThread(TimedSocket.SleepThread toSet) 
      {
        this.sleepThread = toSet;
      }
  
      /**
       * Shadows the outer strings inside SocketThread, so strings[0] here is a different entry
       * from the property name that getSocket reads.
       */
      private static final String[] strings = {
        decodeString(encodeChars("")),
        decodeString(encodeChars("")),
        decodeString(encodeChars("")),
      };
  
      /**
       * Uses the same scheme as the outer helpers but with different XOR keys, so the nested
       * entries are produced with this class's keys.
       */
      private static char[] encodeChars(String buff1)
      {
        char[] buff = buff1.toCharArray();
        if (buff.length == 1)
        {
          buff[0] = (char)(buff[0] ^ 0x29);
        } 
      
        return buff;
      }
  
      private static String decodeString(char[] buff)
      {
        for (int i=0, len=0, d=0, n=buff.length; i<n; i++, len = n, d = 0)
        {
          d = buff[i];
          d = d ^ (i%5 == 0 ? 0x3b : (i%5 == 1 ? 0x48 : (i%5 == 2 ? 0x1d : (i%5 == 3 ? 0x5c : 0x29))));
          buff[i] = (char)d;
        }
        return (new String(buff)).intern();
      }
    }
}
