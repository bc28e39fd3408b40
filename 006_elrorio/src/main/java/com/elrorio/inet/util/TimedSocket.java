/*
 * Opens client TCP sockets with a connect timeout, choosing one of two strategies from the system
 * property named by encodedStrings[10]. When versionWithThreads accepts that property's value, a
 * SocketThread makes the connection while a SleepThread counts down the timeout. waitForANewSocket
 * then spins on the sleeper's stop flag and afterwards returns the thread's socket, rethrows its
 * stored IOException, or throws InterruptedIOException. Otherwise createSpecialSocket builds and
 * connects a socket through reflection, using class and method names held in encodedStrings and
 * passing the timeout directly. The String-host overloads resolve the name first, and one overload
 * routes the connection through a ProxyHTTP or ProxySOCKS5 helper.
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

public
class
  TimedSocket
{
/**
 * Passes 0 for both buffer sizes on the reflective path, and createSpecialSocket only applies
 * positive sizes; the threaded constructor leaves the buffers at -1, which has the same effect.
 */
public
  static
Socket
  getSocket
    (final
  InetAddress
	         address,
	final
  int
	         port,
	final
  InetAddress
	         localAddress,
	final
  int
	         localPort,
	final
  int
	         timeout)
    throws
  IOException
{
  Socket
    socket      = null;
  
  // System.getProperty returns null for an unset property, and versionWithThreads calls startsWith
  // on its argument directly, so this path requires the property to be set.
  if
    (versionWithThreads
       (System.getProperty(encodedStrings[10]))==true)
  {
    socket= waitForANewSocket
              (timeout,
               new TimedSocket.SocketThread
                     (address,
	                port,
                    localAddress,
                    localPort,
                    timeout));
  }
  else
    socket= createSpecialSocket
               (address,
                port,
                timeout,
                0,
                0,
                localAddress,
                localPort);
  return
    socket;
}

/**
 * True when the value starts with any of the four prefixes at encodedStrings indices 6 to 9; any
 * other value selects the reflective path.
 */
private
  static
boolean
  versionWithThreads
    (final
  String
	         version)
{
  return
    (version.startsWith(encodedStrings[7]) == true) ||
    (version.startsWith(encodedStrings[9]) == true) ||
    (version.startsWith(encodedStrings[6]) == true) ||
    (version.startsWith(encodedStrings[8]) == true);
}

/**
 * On both paths a buffer size is applied only when it is greater than zero, so 0 or a negative
 * value leaves the socket's size unchanged.
 */
public
  static
Socket
  getSocket
    (final
  InetAddress
	         address,
	final
  int
	         port,
	final
  InetAddress
	         localAddress,
	final
  int
	         localPort,
	final
  int
	         timeout,
	final
  int
	         sendBufferSize,
	final
  int
	         receiveBufferSize)
    throws
  IOException
{
  Socket
    socket     = null;
  
  if
    (versionWithThreads
       (System.getProperty(encodedStrings[10]))==true)
  {
    socket= waitForANewSocket
              (timeout,
               new TimedSocket.SocketThread
                     (address,
                      port,
                      localAddress,
                      localPort,
                      timeout,
                      sendBufferSize,
                      receiveBufferSize));
  }
  else
    socket=createSpecialSocket
             (address,
              port,
              timeout,
              sendBufferSize,
              receiveBufferSize,
              localAddress,
              localPort);
  return
    socket;
}

/**
 * Neither path binds a local address: the threaded constructor leaves local null, and the
 * reflective call passes null and port 0, which skips the encodedStrings[2] step.
 */
public
  static
Socket
  getSocket
    (final
  InetAddress
	         address,
	final
  int
	         port,
	final
  int
	         timeout)
    throws
  IOException
{
  Socket
    socket= null;
  
  if
    (versionWithThreads
       (System.getProperty(encodedStrings[10]))==true)
  {
    socket= waitForANewSocket
              (timeout,
               new TimedSocket.SocketThread
                     (address,
                      port,
                      timeout));
  }
  else
    socket= createSpecialSocket
               (address,
                port,
                timeout,
                0,
                0,
                null,
                0);
  return
    socket;
}

private
  static
Socket
  waitForANewSocket
    (final
  int
 	           timeout,
	final
  TimedSocket.SocketThread
	           socketThread)
    throws
  IOException
{
  // Created with stop false so that the spin loop below cannot exit before either thread has run.
  final
  TimedSocket.SleepThread
    sleepThread= new TimedSocket.SleepThread
                       (false,
                        timeout);
  
  // Must be linked before start(), because SocketThread.run ends by calling setStop on this
  // sleeper and an unset reference would fail there instead of waking the waiting caller.
  socketThread.setSleepThread
                 (sleepThread);
  socketThread.start();
  sleepThread.start();
  
  // busy-wait until the timeout expires or the socket thread stops the sleeper
  while
    (sleepThread.getStop() == false)
    ;
  
  // Checked in order connected, error, neither: a socket is returned even if an error was also
  // recorded, and neither means run had not finished when the sleeper woke.
  if
    (socketThread.isConnected())
  {
    final
    Socket
	    connection= socketThread.getSocket();
    
    return
      connection;
  }
  else
  if
    (socketThread.isError())
  {
    final
    IOException
	    exception= socketThread.getException();
    socketThread.setRunning(false);
    
    throw
      exception;
  }
  // Clearing running makes the SocketThread, which may still be looping, stop retrying once its
  // current attempt returns.
  socketThread.setRunning(false);
  
  // The message is encodedStrings[12], then the timeout, then encodedStrings[13]; for example, a
  // timeout of 3000 puts 3000 between the two strings.
  throw
    new InterruptedIOException
          (encodedStrings[12]+
           timeout              +
           encodedStrings[13]);
}

public
  static
Socket
  getSocket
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
	         sendBufferSize,
	final
  int
	         receiveBufferSize)
    throws
  IOException
{
  Socket
    socket= null;
  
  if
    (versionWithThreads
       (System.getProperty(encodedStrings[10]))==true)
  {
    socket= waitForANewSocket
              (timeout,
               new TimedSocket.SocketThread
                     (inet,
                      port,
                      timeout,
                      sendBufferSize,
                      receiveBufferSize));
  }
  else
    socket= createSpecialSocket
              (inet,
               port,
               timeout,
               sendBufferSize,
               receiveBufferSize,
               null,
               0);
  return
    socket;
}

/**
 * Takes a host name rather than an address so that an unresolvable name can still be handed to the
 * proxy on the threaded path.
 */
public
  static
Socket
  getSocket
    (final
  String
	   host,
	final
  int
	   port,
	final
  int
	   timeout,
	final
  String
	   proxyHost,
	final
  int
	   proxyport,
	final
  String
	   proxyUserID,
	final
  String
	   proxyPassword,
	final
  String
	   proxyType)
    throws
  IOException
{
  Socket
    socket= null;
  
  if
    (versionWithThreads
       (System.getProperty(encodedStrings[10]))==true)
  {
    TimedSocket.SocketThread
	    socketThread;
    InetAddress
	    inet=null;
    
    try
    {
    // If resolution throws, the catch builds the thread from the raw host name; inet then stays
    // null, so getSocketUsingProxy sends this.host as text.
    inet      = InetAddress.getByName(host);
    socketThread= new TimedSocket.SocketThread
                        (inet,
                         port,
                         timeout,
                         proxyHost,
                         proxyport,
                         proxyUserID,
                         proxyPassword,
                         proxyType);
    }
    catch
      (final
    Exception
	    exception)
    {
    socketThread= new TimedSocket.SocketThread
                        (host,
                         port,
                         timeout,
                         proxyHost,
                         proxyport,
                         proxyUserID,
                         proxyPassword,
                         proxyType);
    }
    socket= waitForANewSocket
              (timeout,
               socketThread);
  }
  else
  {
	// Here an unresolvable host throws from getByName straight to the caller, unlike in the
	// threaded branch.
	InetAddress
	    inet= InetAddress.getByName
                      (host);
    // The thread object only holds the proxy settings: it is never started, and
    // getSocketUsingProxy runs on the caller's thread, so the timeout applies only through the
    // proxy connect call.
    TimedSocket.SocketThread
	    socketThread= new TimedSocket.SocketThread
                            (inet,
                             port,
                             timeout,
                             proxyHost,
                             proxyport,
                             proxyUserID,
                             proxyPassword,
                             proxyType);
    try
    {
    socket= socketThread.getSocketUsingProxy();
    // getSocketUsingProxy returns null on any connect failure, so this turns that into an
    // exception; the catch then rewraps it, like an unknown proxy type, as an IOException with the
    // same message.
    if
      (socket == null)
    {
      throw
        new Exception
              (encodedStrings[11]);
    }
    }
    catch
      (final
    Exception
	    exception)
    {
    throw
      new IOException
            (exception.getMessage());
    }
  }
  
  return
    socket;
}

/**
 * The host is resolved before any timing starts, so lookup time does not count against timeout,
 * and UnknownHostException propagates to the caller.
 */
public
  static
Socket
  getSocket
    (final
  String
	   hostname,
	final
  int
	   port,
	final
  int
	   timeout)
    throws
  IOException
{
  return
    getSocket(
      InetAddress.getByName(
        hostname),
      port,
      timeout);
}

public
  static
Socket
  getSocket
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
  int
	    sendBufferSize,
	final
  int
	    receiveBufferSize)
    throws
  IOException
{
  return
    getSocket(
      InetAddress.getByName(
        hostname),
      port,
      timeout,
      sendBufferSize,
      receiveBufferSize);
}

/**
 * Builds and connects a socket entirely through reflection. A no-argument instance of the class
 * named by encodedStrings[5] is cast to Socket. Address objects come from the (encodedStrings[1]
 * class, int) constructor of the class named by encodedStrings[4], and the method named by
 * encodedStrings[3] is then invoked with such an object and the timeout t. a and p are the remote
 * address and port, l and q the optional local address and port, and s and r the send and receive
 * sizes. Every failure is rethrown as an IOException that carries only the original message.
 */
private
  static
Socket
  createSpecialSocket
    (final
  InetAddress
	         a,
	final
  int
	         p,
	final
  int
	         t,
	final
  int
	         s,
	final
  int
	         r,
	final
  InetAddress
	         l,
	final
  int
	         q)
    throws
  IOException
{
  Socket
    socket= null;
  
  try
  {
  final
  Class
    classSocket= Class.forName(
                   encodedStrings[5]);
  
  socket= (Socket)classSocket.newInstance();
  
  final
  Class
    socketClass= Class.forName(
                   encodedStrings[0]),
    intClass   = Class.forName(
	               encodedStrings[1]),
    
    paramTypes1[]= new Class[]
                         {socketClass,
                          Integer.TYPE},
    
    paramTypes2[]= new Class[]
                         {intClass,
                          Integer.TYPE};
  
  final
  Class
    networkClass= Class.forName(
                    encodedStrings[4]);
  
  final
  Constructor
	 constructor= networkClass.getConstructor(paramTypes2);
  
  // One params array is reused for all three calls, so the order of the writes below matters.
  final
  Object
    params[]   = new Object[2];
  
  // With a null local address the encodedStrings[2] call is skipped entirely and q is ignored.
  if
    (l != null)
  {
    params[0]= l;
    params[1]= new Integer(q);
    
    final
    Object
      local    = constructor.newInstance(params);
    final
    Class
     bindParamTypes[] =new Class[]
                        {socketClass};
    classSocket.getMethod(encodedStrings[2],bindParamTypes)
               .invoke(socket,
                       new Object[]{local});
    }
    
  params[0]= a;
  params[1]= new Integer(p);
  
  final
  Object
    inet     = constructor.newInstance(params);
  // The address object just built replaces a, and the timeout replaces the port, matching
  // paramTypes1.
  params[0]= inet;
  params[1]= new Integer(t);

  final
  Method
    method= classSocket.getMethod(encodedStrings[3],
                       paramTypes1);
  method.invoke(socket,params);
  
  // Buffer sizes are set after the connecting call, and only for positive values.
  if
    (s  > 0)
    socket.setSendBufferSize
             (s);
  if
    (r > 0)
    socket.setReceiveBufferSize
             (r);
  }
  catch
    (final
  Exception
	 exception)
  {
   throw
     new IOException
           (exception.getMessage());
  }
  return
    socket;
}

/**
 * Transforms the array in place by XORing each char with one of five key values chosen by its
 * index mod 5. The caller's array is therefore modified, and the result is interned so that equal
 * results share one instance.
 */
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
     case 0: key = 65;
        break;
     case 1: key = 82;
        break;
     case 2: key = 68;
        break;
     case 3: key = 71;
        break;
     default:
             key = 87;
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

/**
 * Returns the string's chars, XORing the char with a constant only when the input is one character
 * long; inputs of any other length pass through unchanged.
 */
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
    chars[0]^=0x57;
  return
    chars;
}

/**
 * Fourteen entries, indices 0 to 13, read by the methods above; SocketThread code reads its own
 * separate table instead.
 */
private
  static
final
String
  encodedStrings[]= new String
                          []{unscrambleString(scrambleChars("")),
                             unscrambleString(scrambleChars("")),
                             unscrambleString(scrambleChars("")),
                             unscrambleString(scrambleChars("")),
                             unscrambleString(scrambleChars("")),
                             unscrambleString(scrambleChars("")),
                             unscrambleString(scrambleChars("")),
                             unscrambleString(scrambleChars("")),
                             unscrambleString(scrambleChars("")),
                             unscrambleString(scrambleChars("")),
                             unscrambleString(scrambleChars("")),
                             unscrambleString(scrambleChars("")),
                             unscrambleString(scrambleChars("")),
                             unscrambleString(scrambleChars(""))
                               };

    /**
     * Timer whose stop flag becomes true when delay milliseconds elapse or when setStop(true)
     * interrupts its sleep; stop is volatile so that the thread spinning in waitForANewSocket sees
     * the change.
     */
    static class
      SleepThread
    extends
      Thread
    {
    private
      int
        delay;
    private
      volatile boolean
        stop;

    SleepThread
        (final
      boolean
    	  stop,
    	final
      int
          delay)
    {
      super();
  
      this.stop = stop;
      this.delay= delay;
    }

    /**
     * Interrupting the sleeper sends run into its catch, which sets stop to true again, so the
     * flag stays true; exceptions from interrupt are ignored.
     */
    public
    void
      setStop
        (final
      boolean
    	  stop)
    {
      this.stop= stop;
  
      if
        (stop)
        try
        {
        interrupt();
        }
        catch
          (Exception
    	   exception)
        {
        }
    }

    public
    boolean
      getStop()
    {
      return
        stop;
    }

    public
    int
      getDelay()
    {
      return
        delay;
    }

    /**
     * run reads delay only when it calls sleep, so this setter must be called before start to have
     * an effect.
     */
    public
    void
      setDelay
        (final
      int
    	  delay)
    {
      this.delay= delay;
    }

    /**
     * Both ways out of sleep set stop. For example, a delay of 2000 ends after about two seconds
     * unless the sleep is interrupted sooner, and a delay of 0 returns at once.
     */
    public
    void
      run()
    {
      try
      {
      sleep
        (delay);
      stop= true;
      }
      catch
        (final
      InterruptedException
    	  exception)
      {
        stop= true;
      }
    }

    }

    /**
     * Connects on its own thread and retries until it gets a socket, hits an error it does not
     * retry, or running is cleared. It publishes the outcome through connection and exception, and
     * wakes the linked SleepThread once its loop ends.
     */
    static class
      SocketThread
    extends
      Thread
    {

    /**
     * The bare name encodedStrings resolves here to this class's own three-entry table;
     * getSocketUsingProxy uses the same entry 0 when the proxy type is null.
     */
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
    /**
     * -1 means the buffer size is left alone, because setBufferSizes applies only positive values;
     * proxyPort stays 1080 unless a proxy constructor sets it.
     */
    private
      int
        receiveBuffer        = -1,
      sendBuffer           = -1,
      proxyPort = 1080;
    /**
     * Written at the end of run and read by the waiting thread; volatile makes that write visible
     * across the two threads.
     */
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
      TimedSocket.SleepThread
        sleepThread          = null;
    public
    SocketThread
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

    /**
     * Leaves inet null, which getSocketUsingProxy checks in order to send the host name as text.
     */
    public
    SocketThread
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
    SocketThread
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
    SocketThread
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
    SocketThread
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

    /**
     * Chains to the basic constructor, so local stays null and run takes the branch where useProxy
     * selects getSocketUsingProxy.
     */
    public
    SocketThread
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
    SocketThread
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
  
      // Set before the loop starts; waitForANewSocket clears it with setRunning(false) to end the
      // retries.
      running= true;
      while
        (running)
      {
        // A ConnectException is caught and ignored so that the loop tries again. Any other
        // IOException is stored and ends the loop, and any other exception is printed and stored
        // wrapped as an IOException.
        try
        {
        // A non-null local address bypasses the proxy settings and binds the socket directly.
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
		
            // A failed proxy attempt returns null and is retried immediately, until running is
            // cleared.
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
      // socket stays null when the loop ended without connecting; the sleeper is woken either way
      // so that waitForANewSocket stops spinning.
      connection= socket;
      sleepThread.setStop(true);
    }

    /**
     * Chooses ProxyHTTP for type encodedStrings[1], ProxySOCKS5 for encodedStrings[0] (also the
     * default for a null type), and throws for any other type. The target is passed as inet's
     * address text when inet is set, otherwise as the raw host name. Failures inside connect or
     * getSocket become a null result, which run retries and the non-threaded caller turns into an
     * IOException.
     */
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
    // equals is case-sensitive, so a type differing only in case falls through to the exception.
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

    /**
     * Takes effect when the run loop next checks the flag, not during an attempt already in
     * progress.
     */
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

    /**
     * Called only after a socket has been created; sizes of 0 or less are skipped.
     */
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
  
    /**
     * Must be called before start, because run uses this reference when it finishes.
     */
    void
      setSleepThread
        (final
      TimedSocket.SleepThread
    	  sleepThread)
    {
      this.sleepThread= sleepThread;
    }


    /**
     * Three entries, separate from the outer table; this nested field shadows the outer name
     * inside SocketThread.
     */
    private
      static
    final
    String
      encodedStrings[]= new String
                              []{unscrambleString(scrambleChars("")),
                                 unscrambleString(scrambleChars("")),
                                 unscrambleString(scrambleChars(""))
                                   };
                                   /**
                                    * Same scheme as the outer helper but with its own constant;
                                    * this nested version is the one the table above calls.
                                    */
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

    /**
     * XORs each char in place with a key chosen by index mod 5, using key values separate from the
     * outer helper's, then interns the result.
     */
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
}
