package com.elrorio.inet.util;

import java.io.IOException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;

class
  TimedSocket$SocketThread
extends
  Thread
{

private
  String
    host                 = null,
  proxyHostname,
  proxyUsername,
  proxyPassword,
  proxyType = encodedStrings[0];
private
  boolean
    running              = false,
  useProxy = false;
private
  int
    timeout              = 0,
  port                 = 0;
private
  int
    receiveBuffer        = -1,
  sendBuffer           = -1,
  proxyPort = 1080;
private
  volatile Socket
    connection           = null;
private
  InetAddress
    local                = null,
  inet                 = null;
private
  int
    localPort            = 0;
private
  IOException
    exception            = null;

private
  TimedSocket$SleepThread
    sleepThread          = null;
public
TimedSocket$SocketThread
    (final
  InetAddress
	  inet,
	final
  int
	  port,
	final
  int
	  timeout)
{
  super();
  
  this.inet   = inet;
  this.port   = port;
  this.timeout= timeout;
}

public
TimedSocket$SocketThread
    (final
  String
	  host,
	final
  int
	  port,
	final
  int
	  timeout)
{
  super();
  
  this.host   = host;
  this.port   = port;
  this.timeout= timeout;
}

public
TimedSocket$SocketThread
    (final
  InetAddress
	  inet,
	final
  int
	  port,
	final
  int
	  timeout,
	final
  int
	  sendBuffer,
	final
  int
	  receiveBuffer)
{
  super();
  
  this.inet         = inet;
  this.port         = port;
  this.timeout      = timeout;
  this.sendBuffer   = sendBuffer;
  this.receiveBuffer= receiveBuffer;
}

public
TimedSocket$SocketThread
    (final
  InetAddress
	  inet,
	final
  int
	  port,
	final
  InetAddress
	  local,
	final
  int
	  localPort,
	final
  int
	  timeout)
{
  super();
  
  this.inet     = inet;
  this.port     = port;
  this.local    = local;
  this.localPort= localPort;
  this.timeout  = timeout;
}

public
TimedSocket$SocketThread
    (final
  InetAddress
	  inet,
	final
  int
	  port,
	final
  InetAddress
	  local,
	final
  int
	  localPort,
	final
  int
	  timeout,
	final
  int
	  sendBuffer,
	final
  int
	  receiveBuffer)
{
  super();
  
  this.inet         = inet;
  this.port         = port;
  this.local        = local;
  this.localPort    = localPort;
  this.timeout      = timeout;
  this.sendBuffer   = sendBuffer;
  this.receiveBuffer= receiveBuffer;
}

public
TimedSocket$SocketThread
    (final
  InetAddress
	address,
	final
  int
	port,
	final
  int
	timeout,
	final
  String
	proxyHostname,
	final
  int
	proxyPort,
	final
  String
	proxyUsername,
	final
  String
	proxyPassword,
	final
  String
	proxyType)
{
  this
    (address,
     port,
     timeout);
  useProxy= true;
  this.proxyHostname=proxyHostname;
  this.proxyUsername=proxyUsername;
  this.proxyPort=proxyPort;
  this.proxyPassword=proxyPassword;
this.proxyType=proxyType;
}

public
TimedSocket$SocketThread
    (final
  String
	          hostname,
	final
  int
	          port,
	final
  int
              timeout,
	final
  String
	          proxyHostname,
	final
  int
	          proxyPort,
	final
  String
	          proxyUsername,
	final
  String
	          proxyPassword,
	final
  String
	          proxyType)
{
  this
    (hostname,
     port,
     timeout);
  
  useProxy= true;
  this.proxyHostname       = proxyHostname;
  this.proxyUsername       = proxyUsername;
  this.proxyPort           = proxyPort;
  this.proxyPassword       = proxyPassword;
  this.proxyType           = proxyType;
}
  
public
void
  run()
{
  Socket
    socket = null;
  
  running= true;
  while
    (running)
  {
    try
    {
    if
      (local == null)
    {
      if
        (!useProxy)
        socket = new Socket
                       (inet,
                        port);
      else
		socket = getSocketUsingProxy();
		
        if
        (socket == null)
        continue;
      else
      {
      setBufferSizes
        (socket);
      running= false;
      break;
      }
    }
    else
    {
    socket = new Socket
                   (inet,
                    port,
                    local,
                    localPort);
    setBufferSizes
      (socket);
    running= false;
    break;
    }
    }
    catch
      (final
    ConnectException
	    exception) 
    {
    
    }
    catch
      (final
    IOException
	    exception)
    {
    this.exception= exception;
    running       = false;
    break;
    }
    catch
      (final
    Exception
	    exception)
    {
    exception.printStackTrace();
    
    this.exception= new IOException
                          (exception.getMessage());
    running       = false;
    break;
    }
  }
  connection= socket;
  sleepThread.setStop(true);
}

public
  Socket
    getSocketUsingProxy()
      throws
  Exception
{
Proxy
    proxy= null;
if	(proxyType == null)
	proxyType = encodedStrings[0];
if	(proxyType.equals(encodedStrings[1]) == true)
  {
	proxy= new ProxyHTTP(
		proxyHostname,
		proxyPort);
	((ProxyHTTP)proxy).setUserPasswd(
		proxyUsername,
		proxyPassword);
	}
else
if	(proxyType.equals(encodedStrings[0]) == true)
  {
	proxy= new ProxySOCKS5(
		proxyHostname,
		proxyPort);
	((ProxySOCKS5)proxy).setUserPasswd(
		proxyUsername,
		proxyPassword);
	}
else
	throw
		new Exception
			(encodedStrings[2]);
Socket
    socket  = null;
String
    host= null;
if	(inet == null)
	host = this.host;
else
	host = inet.getHostAddress();
try
  {
	proxy.connect(
		null,
		host,
		port,
		timeout);
	socket = proxy.getSocket();
	}
	catch
		(Exception
		exception)
	{
	socket = null;
	}
	
	return
		socket;
  }

public
boolean
  isConnected()
{
  boolean
    connected= false;
  
  if
    (connection != null)
    connected= true;
  return
    connected;
}

public
boolean
  isRunning()
{
  return
    running;
}

public
void
  setRunning
    (final
  boolean
	  isRunning)
{
  running= isRunning;
}

public
boolean
  isError()
{
  return
    (exception !=null);
}

public
Socket
  getSocket()
{
  return
    connection;
}

public
IOException
  getException()
{
  return
    exception;
}

private
void
  setBufferSizes
    (final
  Socket
	  result)
    throws
  SocketException
{
  if
    (sendBuffer >0)
    result.setSendBufferSize
             (sendBuffer);
  if
    (receiveBuffer>0)
    result.setReceiveBufferSize
             (receiveBuffer);
}
  
void
  setSleepThread
    (final
  TimedSocket$SleepThread
	  sleepThread)
{
  this.sleepThread= sleepThread;
}


private
  static
final
String
  encodedStrings[]= new String
                          []{unscrambleString(scrambleChars("")),
                             unscrambleString(scrambleChars("")),
                             unscrambleString(scrambleChars(""))
                               };
                               private
  static
char[]
  scrambleChars
    (final
  String
	  stringToEncode)
{
  char[]
    chars= stringToEncode.toCharArray();
  
  if
    (chars.length ==1)
    chars[0]^=0x62;
  return
    chars;
}

private
  static
String
  unscrambleString
    (final
  char[]
	  raw)
  {
   for(int i=0;i<raw.length;i++)
   {
    int
      key;

    switch(i % 5)
    {
     case 0: key = 83;
        break;
     case 1: key = 120;
        break;
     case 2: key = 43;
        break;
     case 3: key = 62;
        break;
     default:
             key = 98;
         break;
    }
    raw[i] = (char)(raw[i]^key);
   }

  String
    string= new String
                   (raw);
  string  = string.intern();
  
  return
    string;
}

}
