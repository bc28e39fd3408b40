package com.elrorio.inet.util;

import java.io.IOException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;

class TimedSocket$SocketThread extends Thread
{
  private static final String[] STRINGS;

  static
  {
    STRINGS = new String[] {decode(""), decode(""), decode("")};
  }

  private volatile Socket socket = null;
  private InetAddress address = null;
  private int port = 0;
  private IOException error = null;
  private long timeout = 0;
  private InetAddress localAddress = null;
  private int localPort = 0;
  private boolean running = false;
  private int sendBufferSize = -1;
  private int receiveBufferSize = -1;
  private boolean useProxy = false;
  private String proxyHost = null;
  private int proxyPort = 1080;
  private String proxyUser = null;
  private String proxyPassword = null;
  private String proxyType = STRINGS[0];
  private String hostName = null;
  private TimedSocket$SleepThread sleeper = null;

  // Reverses the XOR obfuscation applied to the string table
  private static String decode(String encoded)
  {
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

  public TimedSocket$SocketThread(InetAddress hostAddress, int port, long timeout, String proxyHost, int proxyPort, String proxyUser,
    String proxyPassword, String proxyType)
  {
    this(hostAddress, port, timeout);
    this.useProxy = true;
    this.proxyHost = proxyHost;
    this.proxyUser = proxyUser;
    this.proxyPort = proxyPort;
    this.proxyPassword = proxyPassword;
    this.proxyType = proxyType;
  }

  public TimedSocket$SocketThread(String proxyName, int port, long timeout, String proxyHost, int proxyPort, String proxyUser,
    String proxyPassword, String proxyType)
  {
    this(proxyName, port, timeout);
    this.useProxy = true;
    this.proxyHost = proxyHost;
    this.proxyUser = proxyUser;
    this.proxyPort = proxyPort;
    this.proxyPassword = proxyPassword;
    this.proxyType = proxyType;
  }

  public TimedSocket$SocketThread(InetAddress hostAddress, int port, long timeout, int sendBufferSize, int receiveBufferSize)
  {
    this.address = hostAddress;
    this.port = port;
    this.timeout = timeout;
    this.sendBufferSize = sendBufferSize;
    this.receiveBufferSize = receiveBufferSize;
  }

  public TimedSocket$SocketThread(InetAddress hostAddress, int port, InetAddress localAddress, int localPort, long timeout)
  {
    this.address = hostAddress;
    this.port = port;
    this.localAddress = localAddress;
    this.localPort = localPort;
    this.timeout = timeout;
  }

  public TimedSocket$SocketThread(InetAddress hostAddress, int port, InetAddress localAddress, int localPort, long timeout,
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

  public TimedSocket$SocketThread(InetAddress hostAddress, int port, long timeout)
  {
    this.address = hostAddress;
    this.port = port;
    this.timeout = timeout;
  }

  public TimedSocket$SocketThread(String proxyName, int port, long timeout)
  {
    this.hostName = proxyName;
    this.port = port;
    this.timeout = timeout;
  }

  @Override
  public void run()
  {
    Socket socket = null;
    running = true;
    for (;;)
    {
      if (running)
      {
        try
        {
          if (localAddress == null)
          {
            if (!useProxy)
            {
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
          continue;
        }
        catch (java.io.IOException e)
        {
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
      this.socket = socket;
      break;
    }
    sleeper.setStop(true);
  }

  public Socket getSocketUsingProxy()
    throws Exception
  {
    Socket socket = null;
    Proxy proxy = null;
    if (proxyType == null)
    {
      proxyType = STRINGS[0];
    }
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

  static void attachSleeper(TimedSocket$SocketThread socketThread, TimedSocket$SleepThread sleeper) {
    socketThread.setSleeper(sleeper);
  }
}
