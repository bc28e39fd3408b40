package com.elrorio.inet.util;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.Socket;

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
    return new String(chars).intern();
  }

  static public Socket getSocket(InetAddress hostAddress, int port, InetAddress localAddress, int localPort, long timeout)
    throws IOException
  {
    Socket socket = null;
    String proxyHost = System.getProperty(STRINGS[8]);
    if (usesProxy(proxyHost))
    {
      TimedSocket$SocketThread socketThread = new TimedSocket$SocketThread(hostAddress, port, localAddress, localPort, timeout);
      socket = connectThreaded(timeout, socketThread);
      socketThread = null;
    }
    else
    {
      socket = createSocket(hostAddress, port, timeout, 0, 0, localAddress, localPort);
    }
    return socket;
  }

  private static boolean usesProxy(String proxyHost)
  {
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
      TimedSocket$SocketThread socketThread = new TimedSocket$SocketThread(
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

  static public Socket getSocket(InetAddress hostAddress, int port, long timeout)
    throws IOException
  {
    Socket socket = null;
    String proxyHost = System.getProperty(STRINGS[8]);
    if (usesProxy(proxyHost))
    {
      TimedSocket$SocketThread socketThread = new TimedSocket$SocketThread(hostAddress, port, timeout);
      socket = connectThreaded(timeout, socketThread);
      socketThread = null;
    }
    else
    {
      socket = createSocket(hostAddress, port, timeout, 0, 0, null, 0);
    }
    return socket;
  }

  private static Socket connectThreaded(long timeout, TimedSocket$SocketThread socketThread)
    throws IOException
  {
    Socket socket = null;
    TimedSocket$SleepThread sleeper = new TimedSocket$SleepThread(false, timeout);
    TimedSocket$SocketThread.attachSleeper(socketThread, sleeper);
    socketThread.start();
    sleeper.start();
    while (!sleeper.getStop()) {}
    if (socketThread.isConnected())
    {
      socket = socketThread.getSocket();
      socketThread = null;
    }
    else if (socketThread.isError())
    {
      IOException e = socketThread.getException();
      socketThread.setRunning(false);
      socketThread = null;
      throw e;
    }
    else
    {
      socketThread.setRunning(false);
      socketThread = null;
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
      TimedSocket$SocketThread socketThread = new TimedSocket$SocketThread(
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
    String proxySystemProperty = System.getProperty(STRINGS[8]);
    if (usesProxy(proxySystemProperty))
    {
      TimedSocket$SocketThread socketThread = null;
      try
      {
        InetAddress hostAddress = InetAddress.getByName(hostName);
        socketThread = new TimedSocket$SocketThread(
          hostAddress, port, timeout, proxyHost, proxyPort, proxyUser,
          proxyPassword, proxyType);
      }
      catch (Exception e)
      {
        // host could not be resolved locally, hand the name to the proxy
        socketThread = new TimedSocket$SocketThread(
          hostName, port, timeout, proxyHost, proxyPort, proxyUser, proxyPassword,
          proxyType);
      }
      socket = connectThreaded(timeout, socketThread);
      socketThread = null;
    }
    else
    {
      InetAddress hostAddress = InetAddress.getByName(hostName);
      TimedSocket$SocketThread socketThread = new TimedSocket$SocketThread(
        hostAddress, port, timeout, proxyHost, proxyPort, proxyUser,
        proxyPassword, proxyType);
      try
      {
        socket = socketThread.getSocketUsingProxy();
        if (socket == null)
        {
          throw new Exception(STRINGS[13]);
        }
      }
      catch (Exception e)
      {
        throw new IOException(e.getMessage());
      }
    }
    return socket;
  }

  static public Socket getSocket(String hostName, int port, long timeout)
    throws IOException
  {
    return getSocket(InetAddress.getByName(hostName), port, timeout);
  }

  static public Socket getSocket(String hostName, int port, long timeout,
    int sendBufferSize, int receiveBufferSize)
    throws IOException
  {
    return getSocket(InetAddress.getByName(hostName), port, timeout, sendBufferSize, receiveBufferSize);
  }

  static private Socket createSocket(InetAddress hostAddress, int port, long timeout,
    int sendBufferSize, int receiveBufferSize, InetAddress localAddress, int localPort)
    throws IOException
  {
    Socket socket = null;
    try
    {
      Class socketClass = Class.forName(STRINGS[2]);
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
      Constructor addressConstructor = socketAddressClass.getConstructor(addressTypes);
      Object address = null;
      Object[] addressArgs = new Object[2];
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
      Object[] connectArgs =
        {
        address, new Integer((int) timeout)};
      connectMethod.invoke(socket, connectArgs);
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
      throw new IOException(e.getMessage());
    }
    return socket;
  }
}
