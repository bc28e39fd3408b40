package com.elrorio.inet.util;

import java.io.IOException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;

class TimedSocket$SocketThread extends Thread 
{
  private volatile Socket connection = null;
  private InetAddress inet = null;
  private int port = 0;
  private IOException exception = null;
  private int timeout = 0;
  private InetAddress local = null;
  private int localPort = 0;
  private boolean running = false;
  private int sendBuffer = -1;
  private int receiveBuffer = -1;
  private boolean useProxy = false;
  private String proxyHostname;
  private int proxyPort = 1080;
  private String proxyUsername;
  private String proxyPassword;
  private String proxyType = strings[0];
  private String host = null;  
  private TimedSocket$SleepThread sleepThread = null;
  
  public TimedSocket$SocketThread(InetAddress serverInet, int serverPort, int timeout) 
  {
    this.inet = serverInet;
    this.port = serverPort;
    this.timeout = timeout;
  }
  
  public TimedSocket$SocketThread(String serverInet, int serverPort, int timeout) 
  {
    this.host = serverInet;
    this.port = serverPort;
    this.timeout = timeout;
  }
  
  public TimedSocket$SocketThread(InetAddress serverInet, int serverPort, int timeout, int sendSize, int rcvSize) {
    this.inet = serverInet;
    this.port = serverPort;
    this.timeout = timeout;
    this.sendBuffer = sendSize;
    this.receiveBuffer = rcvSize;
  }
  
  public TimedSocket$SocketThread(InetAddress serverInet, int serverPort, InetAddress localInet, int localPort, int timeout) {
    this.inet = serverInet;
    this.port = serverPort;
    this.local = localInet;
    this.localPort = localPort;
    this.timeout = timeout;
  }
  
  public TimedSocket$SocketThread(InetAddress serverInet, int serverPort, InetAddress localInet, int localPort, int timeout, int sendSize, int rcvSize) {
    this.inet = serverInet;
    this.port = serverPort;
    this.local = localInet;
    this.localPort = localPort;
    this.timeout = timeout;
    this.sendBuffer = sendSize;
    this.receiveBuffer = rcvSize;
  }
  
  public TimedSocket$SocketThread(InetAddress serverInet, int serverPort, int timeout, String proxyHostname, int proxyPort, String proxyUsername, String proxyPassword, String proxyType) 
  {
    this(serverInet, serverPort, timeout);
    useProxy = true;
    this.proxyHostname = proxyHostname;
    this.proxyUsername = proxyUsername;
    this.proxyPort = proxyPort;
    this.proxyPassword = proxyPassword;
    this.proxyType = proxyType;
  }
  
  public TimedSocket$SocketThread(String serverInet, int serverPort, int timeout, String proxyHostname, int proxyPort, String proxyUsername, String proxyPassword, String proxyType) 
  {
    this(serverInet, serverPort, timeout);
    useProxy = true;
    this.proxyHostname = proxyHostname;
    this.proxyUsername = proxyUsername;
    this.proxyPort = proxyPort;
    this.proxyPassword = proxyPassword;
    this.proxyType = proxyType;
  }
  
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
      break;
   }
    connection = clientSocket;
    sleepThread.setStop(true);
  }
  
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
  
  void setSleepThread(TimedSocket$SleepThread toSet) 
  {
    this.sleepThread = toSet;
  }
  
  private static final String[] strings = {
    decodeString(encodeChars("")),
    decodeString(encodeChars("")),
    decodeString(encodeChars("")),
  };
  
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
