package com.elrorio.inet.util;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.Socket;

public class TimedSocket {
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

  
  public static Socket getSocket(InetAddress inet, int port, InetAddress local, int localport, int timeout) throws IOException 
  {
    Socket s = null;
    
    if (versionWithThreads(System.getProperty(strings[0]))) 
    {
      TimedSocket$SocketThread st = new TimedSocket$SocketThread(inet, port, local, localport, timeout);
      s = waitForANewSocket(timeout, st);
    } 
    else 
    {
      s = createSpecialSocket(inet, port, timeout, 0, 0, local, localport);
    }
    
    return s;
  }
  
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
  
  public static Socket getSocket(InetAddress inet, int port, InetAddress local, int localport, int timeout, int sendSize, int rcvSize) throws IOException 
  {
    Socket s = null;
    
    if (versionWithThreads(System.getProperty(strings[0]))) 
    {
      TimedSocket$SocketThread st = new TimedSocket$SocketThread(inet, port, local, localport, timeout, sendSize, rcvSize);
      s = waitForANewSocket(timeout, st);
    } 
    else 
    {
      s = createSpecialSocket(inet, port, timeout, sendSize, rcvSize, local, localport);
    }
    
    return s;
  }
  
  public static Socket getSocket(InetAddress inet, int port, int timeout) throws IOException 
  {
    Socket s = null;
    
    if (versionWithThreads(System.getProperty(strings[0]))) 
    {
      TimedSocket$SocketThread st = new TimedSocket$SocketThread(inet, port, timeout);
      s = waitForANewSocket(timeout, st);
    } 
    else 
    {
      s = createSpecialSocket(inet, port, timeout, 0, 0, null, 0);
    }
    
    return s;
  }
  
  private static Socket waitForANewSocket(int timeout, TimedSocket$SocketThread st) throws IOException 
  {
    int timer = timeout;
    TimedSocket$SleepThread sleep = new TimedSocket$SleepThread(false, timer);
    st.setSleepThread(sleep);
    st.start();
    sleep.start();
    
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
    
    st.setRunning(false);
    throw new InterruptedIOException(strings[2] + timer + strings[1]);
  }
  
  public static Socket getSocket(InetAddress inet, int port, int timeout, int sendSize, int rcvSize) throws IOException 
  {
    Socket s = null;
    
    if (versionWithThreads(System.getProperty(strings[0]))) 
    {
      TimedSocket$SocketThread st = new TimedSocket$SocketThread(inet, port, timeout, sendSize, rcvSize);
      s = waitForANewSocket(timeout, st);
    } 
    else 
    {
      s = createSpecialSocket(inet, port, timeout, sendSize, rcvSize, null, 0);
    }
    
    return s;
  }
  
  public static Socket getSocket(String host, int port, int timeout, String phost, int pport, String userid, String pass, String ptype) throws IOException 
  {
    Socket s = null;
    
    if (versionWithThreads(System.getProperty(strings[0]))) 
    {
      TimedSocket$SocketThread st;
      InetAddress inet = null;
      
      try 
      {
        inet = InetAddress.getByName(host);
        st = new TimedSocket$SocketThread(inet, port, timeout, phost, pport, userid, pass, ptype);
      } 
      catch (Exception e) 
      {
        // try passing host instead
        st = new TimedSocket$SocketThread(host, port, timeout, phost, pport, userid, pass, ptype);
      }
      
      s = waitForANewSocket(timeout, st);
    } 
    else 
    {
      InetAddress inet = InetAddress.getByName(host);
      TimedSocket$SocketThread st = new TimedSocket$SocketThread(inet, port, timeout, phost, pport, userid, pass, ptype);
      
      try {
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
    return getSocket(InetAddress.getByName(host), port, timeout);
  }
  
  public static Socket getSocket(String host, int port, int timeout, int sendSize, int rcvSize) throws IOException 
  {
    return getSocket(InetAddress.getByName(host), port, timeout, sendSize, rcvSize);
  }
  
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
      objs = new Object[] { o, new Integer(timeout) };
      
      Method connect = sockClass.getMethod(strings[8], sockParms);
      connect.invoke(s, objs);
      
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
      throw new IOException(e.getMessage());
    }
    
    return s;
  }
  
  private static char[] encodeChars(String buff1)
  {
    char[] buff = buff1.toCharArray();
    if (buff.length == 1)
    {
      buff[0] = (char)(buff[0] ^ 0x15);
    } 
      
    return buff;
  }
  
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
}
