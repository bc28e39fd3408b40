package com.elrorio.inet.util;

import com.elrorio.util.IoUtils;
import com.jcraft.jsch.Proxy;
import com.jcraft.jsch.ProxyHTTP;
import com.jcraft.jsch.ProxySOCKS4;
import com.jcraft.jsch.ProxySOCKS5;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;

/**
 * A TimedSocket is a class that can create connections that will be dropped
 * after a fixed amount of time.<br><br>
 * This class creates connections in another thread, and if the connection has
 * not been made by a specified timeout, the connection is dropped.
 */
public class TimedSocket
{
    private static String[] flags;
    private static final String[] strings;

    // Decodes the string table used by this class.
    static
    {
        String[] decoded = new String[15];
        java.util.Arrays.fill(decoded, ""); // hidden strings stay blank, not null
        int count = 0;
        setFlags(new String[3]);
        String data = "";
        int dataLength = "".length();
        char chunkLength = '\u0003';
        int pos = -1;
        outer:
        while (true)
        {
            int key = 27;
            pos++;
            String chunk = data.substring(pos, Math.min(pos + chunkLength, data.length()));
            int part = -1;
            while (true)
            {
                char[] chars = chunk.toCharArray();
                for (int j = 0; j < chars.length; j++)
                {
                    int mask;
                    switch (j % 7)
                    {
                        case 0:
                            mask = 10;
                            break;
                        case 1:
                            mask = 69;
                            break;
                        case 2:
                            mask = 110;
                            break;
                        case 3:
                            mask = 41;
                            break;
                        case 4:
                            mask = 120;
                            break;
                        case 5:
                            mask = 42;
                            break;
                        default:
                            mask = 84;
                            break;
                    }
                    chars[j] = (char) (chars[j] ^ (key ^ mask));
                }
                decoded[count++] = new String(chars).intern();
                if ((pos += chunkLength) < dataLength)
                {
                    chunkLength = data.charAt(pos);
                    if (part != 0)
                        continue outer;
                }
                else if (part == 0)
                {
                    strings = decoded;
                    break outer;
                }
                else
                {
                    data = "";
                    dataLength = "".length();
                    chunkLength = '\f';
                    pos = -1;
                }
                key = 47;
                pos++;
                chunk = data.substring(pos, Math.min(pos + chunkLength, data.length()));
                part = 0;
            }
        }
    }

    private TimedSocket() {}

    public static void setFlags(String[] flags)
    {
        TimedSocket.flags = flags;
    }

    public static String[] getFlags()
    {
        return flags;
    }

    /**
     * Return a socket, which will be dropped if the connection has not opened
     * after a given number of milliseconds.
     * @param    remoteAddr  the remote InetAddress to connect to.
     * @param    remotePort  the remote port to connect to.
     * @param    localAddr   the local interface address to bind to
     * (if not null).
     * @param    localPort   the local port to bind to
     * (if not 0).
     * @param    timeout   the number of milliseconds to attempt to make
     * the connection before dropping the connection.
     * @return   the Socket connection
     * @exception   IOException if the connection fails.
     */
    public static Socket getSocket(InetAddress remoteAddr, int remotePort,
                                   InetAddress localAddr, int localPort,
                                   long timeout)
        throws IOException
    {
        Socket socket   = null;
        String isProxy = System.getProperties().getProperty(strings[13]);

        if (usesProxy(isProxy))
        {
            SocketThread st = new SocketThread(remoteAddr, remotePort,
                                               localAddr, localPort,
                                               timeout);
            socket          = awaitConnection(timeout, st);
        }
        else
        {
            socket = connectReflective(remoteAddr, remotePort, timeout, 0, 0,
                    localAddr, localPort);
        }

        return socket;
    }

    private static boolean usesProxy(String isProxy)
    {
        return (isProxy != null &&
            (isProxy.startsWith(strings[0]) ||
             isProxy.startsWith(strings[2]) ||
             isProxy.startsWith(strings[4]) ||
             isProxy.startsWith(strings[11])));
    }

    /**
     * Return a socket, which will be dropped if the connection has not opened
     * after a given number of milliseconds.
     * @param    remoteAddr  the remote InetAddress to connect to.
     * @param    remotePort  the remote port to connect to.
     * @param    localAddr   the local interface address to bind to
     * (if not null).
     * @param    localPort   the local port to bind to
     * (if not 0).
     * @param    timeout   the number of milliseconds to attempt to make
     * the connection before dropping the connection.
     * @param    sendBuffSize   the size of the send buffer or -1 to use the default socket settings.
     * @param    receiveBuffSize   the size of the receive buffer or -1 to use the default socket settings.
     * @return   the Socket connection
     * @exception   IOException if the connection fails.
     */
    public static Socket getSocket(InetAddress remoteAddr, int remotePort,
                                   InetAddress localAddr, int localPort,
                                   long timeout, int sendBuffSize, int receiveBuffSize)
        throws IOException
    {
        Socket socket   = null;
        String isProxy = System.getProperties().getProperty(strings[3]);

        if (usesProxy(isProxy))
        {
            SocketThread st = new SocketThread(remoteAddr, remotePort,
                                               localAddr, localPort,
                                               timeout, sendBuffSize, receiveBuffSize);
            socket          = awaitConnection(timeout, st);
        }
        else
        {
            socket = connectReflective(remoteAddr, remotePort, timeout, sendBuffSize, receiveBuffSize, localAddr,
                    localPort);
        }

        return socket;
    }

    /**
     * Return a socket, which will be dropped if the connection has not opened
     * after a given number of milliseconds.
     * @param    addr      the InetAddress to connect to.
     * @param    port      the port to connect to.
     * @param    timeout   the number of milliseconds to attempt to make
     * the connection before dropping the connection.
     * @return   the Socket connection
     * @exception   IOException if the connection fails.
     */
    public static Socket getSocket(InetAddress addr, int port, long timeout)
        throws IOException
    {
        Socket socket   = null;
        String isProxy = System.getProperties().getProperty(strings[3]);

        if (usesProxy(isProxy))
        {
            SocketThread st = new SocketThread(addr, port, timeout);
            socket          = awaitConnection(timeout, st);
        }
        else
        {
            socket = connectReflective(addr, port, timeout, 0, 0, null, 0);
        }

        return socket;
    }

    private static Socket awaitConnection(long timeout, SocketThread st)
        throws IOException
    {
        Socket socket   = null;
        SleepThread sleeper = new SleepThread(false, timeout);
        st.setSleeper(sleeper);
        st.start();
        sleeper.start();

        while (!sleeper.getStop());

        if (st.isConnected())
        {
            socket = st.getSocket();
        }
        else if (st.isError())
        {
            IOException ex = st.getException();
            st.setRunning(false);
            throw ex;
        }
        else
        {
            st.setRunning(false);
            throw new InterruptedIOException(strings[6] +
                                             timeout +
                                             strings[1]);
        }

        return socket;
    }

    /**
     * Return a socket, which will be dropped if the connection has not opened
     * after a given number of milliseconds.
     * @param    addr      the InetAddress to connect to.
     * @param    port      the port to connect to.
     * @param    timeout   the number of milliseconds to attempt to make
     * the connection before dropping the connection.
     * @param    sendBuffSize   the size of the send buffer or -1 to use the default socket settings.
     * @param    receiveBuffSize   the size of the receive buffer or -1 to use the default socket settings.
     * @return   the Socket connection
     * @exception   IOException if the connection fails.
     */
    public static Socket getSocket(InetAddress addr, int port, long timeout, int sendBuffSize, int receiveBuffSize)
        throws IOException
    {
        Socket socket   = null;
        String isProxy = System.getProperties().getProperty(strings[3]);

        if (usesProxy(isProxy))
        {
            SocketThread st = new SocketThread(addr, port, timeout,
                                               sendBuffSize, receiveBuffSize);
            socket          = awaitConnection(timeout, st);
        }
        else
        {
            socket = connectReflective(addr, port, timeout, sendBuffSize, receiveBuffSize, null, 0);
        }

        return socket;
    }

    /**
     * Return a socket, which will be dropped if the connection has not opened
     * after a given number of milliseconds. This will support the use of a proxy server.
     * @param    host      the host name or InetAddress to connect to.
     * @param    port      the port to connect to.
     * @param    timeout   the number of milliseconds to attempt to make
     * the connection before dropping the connection.
     * @param    user      the proxy host
     * @param    proxyPort      the proxy port to connect to.
     * @param    proxyUser      the proxy user name
     * @param    proxyPassword      the proxy password
     * @param    proxyType      the type of proxy
     * @return   the Socket connection
     * @exception   IOException if the connection fails.
     */
    public static Socket getSocket(String host, int port, long timeout,
                                   String user,  
                                   int proxyPort, String proxyUser, String proxyPassword,
                                   String proxyType)
        throws IOException
    {
        Socket socket   = null;
        String isProxy = System.getProperties().getProperty(strings[3]);
        if (usesProxy(isProxy))
        {
            SocketThread st;

            try
            {
                InetAddress addr = InetAddress.getByName(host);
                st          = new SocketThread(addr, port, timeout, user,
                                               proxyPort, proxyUser, proxyPassword,
                                               proxyType);
            }
            catch (Exception e)
            {
                st          = new SocketThread(host, port, timeout, user,
                                               proxyPort, proxyUser, proxyPassword,
                                               proxyType);
            }

            socket = awaitConnection(timeout, st);
        }
        else
        {
            InetAddress addr = InetAddress.getByName(host);

            SocketThread st          = new SocketThread(addr, port, timeout, user,
                                                        proxyPort, proxyUser, proxyPassword,
                                                        proxyType);

            try
            {
                socket = st.getSocketUsingProxy();
                if (socket == null)
                    throw new Exception(strings[9]);
            }
            catch (Exception e)
            {
                throw new IOException(e.getMessage());
            }
        }

        return socket;
    }

    /**
     * Return a socket, which will be dropped if the connection has not opened
     * after a given number of milliseconds.
     * @param    host      the host to connect to.
     * @param    port      the port to connect to.
     * @param    timeout   the number of milliseconds to attempt to make
     * the connection before dropping the connection.
     * @return   the Socket connection
     * @exception   IOException if the connection fails.
     */
    public static Socket getSocket(String host, int port, long timeout)
        throws IOException
    {
        InetAddress addr = InetAddress.getByName(host);

        return getSocket(addr, port, timeout);
    }

    /**
     * Return a socket, which will be dropped if the connection has not opened
     * after a given number of milliseconds.
     * @param    host      the host to connect to.
     * @param    port      the port to connect to.
     * @param    timeout   the number of milliseconds to attempt to make
     * the connection before dropping the connection.
     * @param    sendBuffSize   the size of the send buffer or -1 to use the default socket settings.
     * @param    receiveBuffSize   the size of the receive buffer or -1 to use the default socket settings.
     * @return   the Socket connection
     * @exception   IOException if the connection fails.
     */
    public static Socket getSocket(String host, int port, long timeout, int sendBuffSize, int receiveBuffSize)
        throws IOException
    {
        InetAddress addr = InetAddress.getByName(host);

        return getSocket(addr, port, timeout, sendBuffSize, receiveBuffSize);
    }

    /**
     * Opens a socket through reflection, binding it to the local address
     * first when one is given.
     * @return opened socket
     */
    private static Socket connectReflective(InetAddress remoteAddr, int remotePort, long timeout,
        int sendBuffSize, int receiveBuffSize, InetAddress localAddr, int localPort) throws IOException
    {

        try
        {
            Class<?> socketClass = Class.forName(strings[14]);
            Socket socket = (Socket)socketClass.newInstance();
            Class<?> socketAddressClass = Class.forName(strings[5]);
            Class[] connectParamTypes = new Class[]{socketAddressClass, int.class};
            Class[] constructParamTypes = new Class[]{Class.forName(strings[7]), int.class};
            Constructor socketAddressConstructor = Class.forName(strings[12]).getConstructor(constructParamTypes);
            Object[] constructorParams = new Object[2];
            Object remoteSockAddr = null;
            if (localAddr != null)
            {
                constructorParams[0] = localAddr;
                constructorParams[1] = new Integer(localPort);
                Object localSockAddr = socketAddressConstructor.newInstance(constructorParams);
                Object[] bindParams = new Object[]{localSockAddr};
                Class[] bindParamTypes = new Class[]{socketAddressClass};
                socketClass.getMethod(strings[10], bindParamTypes).invoke(socket, bindParams);
            }

            constructorParams[0] = remoteAddr;
            constructorParams[1] = new Integer(remotePort);
            remoteSockAddr = socketAddressConstructor.newInstance(constructorParams);
            Object[] connectParams = new Object[]{remoteSockAddr, new Integer((int)timeout)};
            Method connectMethod = socketClass.getMethod(strings[8], connectParamTypes);
            connectMethod.invoke(socket, connectParams);
            if (sendBuffSize > 0)
            {
                socket.setSendBufferSize(sendBuffSize);
            }

            if (receiveBuffSize > 0)
            {
                socket.setReceiveBufferSize(receiveBuffSize);
            }
            return socket;
        }
        catch (InvocationTargetException e)
        {
            throw IoUtils.toIOException(e.getTargetException());
        }
        catch (Exception e)
        {
            throw IoUtils.toIOException(e);
        }
    }

    static class SocketThread extends Thread
    {
        private volatile Socket socket          = null;
        private InetAddress address    = null;
        private int port               = 0;
        private IOException error      = null;
        private long timeout           = 0L;
        private InetAddress localAddress    = null;
        private int localPort          = 0;
        private volatile boolean running        = false;
        private int sendBufferSize     = -1;
        private int receiveBufferSize  = -1;
        private boolean authRequired        = false;
        private String user;
        private int proxyPort         = 1080;
        private String proxyUser;
        private String proxyPassword;
        private String proxyType;
        private String host = null;
        private SleepThread sleeper    = null;
        private static final String[] strings;

        // Decodes the string table used by this class.
        static
        {
            String[] decoded = new String[5];
            java.util.Arrays.fill(decoded, ""); // hidden strings stay blank, not null
            int count = 0;
            String data = "";
            int dataLength = "".length();
            char chunkLength = '\u0006';
            int pos = -1;
            outer:
            while (true)
            {
                int key = 69;
                pos++;
                String chunk = data.substring(pos, Math.min(pos + chunkLength, data.length()));
                int part = -1;
                while (true)
                {
                    char[] chars = chunk.toCharArray();
                    for (int j = 0; j < chars.length; j++)
                    {
                        int mask;
                        switch (j % 7)
                        {
                            case 0:
                                mask = 26;
                                break;
                            case 1:
                                mask = 112;
                                break;
                            case 2:
                                mask = 113;
                                break;
                            case 3:
                                mask = 28;
                                break;
                            case 4:
                                mask = 72;
                                break;
                            case 5:
                                mask = 48;
                                break;
                            default:
                                mask = 32;
                                break;
                        }
                        chars[j] = (char) (chars[j] ^ (key ^ mask));
                    }
                    decoded[count++] = new String(chars).intern();
                    if ((pos += chunkLength) < dataLength)
                    {
                        chunkLength = data.charAt(pos);
                        if (part != 0)
                            continue outer;
                    }
                    else if (part == 0)
                    {
                        strings = decoded;
                        break outer;
                    }
                    else
                    {
                        data = "";
                        dataLength = "".length();
                        chunkLength = '\u0006';
                        pos = -1;
                    }
                    key = 65;
                    pos++;
                    chunk = data.substring(pos, Math.min(pos + chunkLength, data.length()));
                    part = 0;
                }
            }
        }
             
        SocketThread(InetAddress remoteAddr, int remotePort, long timeout)
        {
            super();
            this.proxyType  = strings[0];
            this.address    = remoteAddr;
            this.port       = remotePort;
            this.timeout    = timeout;
        }

        SocketThread(InetAddress remoteAddr, int remotePort,
                     long timeout, String user,  
                     int proxyPort, String proxyUser, String proxyPassword,
                     String proxyType)
        {
            this(remoteAddr, remotePort, timeout);
            authRequired        = true;
            this.user           = user;
            this.proxyUser      = proxyUser;
            this.proxyPort      = proxyPort;
            this.proxyPassword  = proxyPassword;
            this.proxyType      = proxyType;
        }

        SocketThread(String host, int port, long timeout, String user,  
                int proxyPort, String proxyUser, String proxyPassword,
                String proxyType)
        {
            this(host, port, timeout);
            authRequired        = true;
            this.user           = user;
            this.proxyUser      = proxyUser;
            this.proxyPort      = proxyPort;
            this.proxyPassword  = proxyPassword;
            this.proxyType      = proxyType;
        }
        
        SocketThread(String host, int port, long timeout)
        {
            super();
            this.proxyType  = strings[3];
            this.host = host;
            this.port       = port;
            this.timeout    = timeout;
        }
        
        SocketThread(InetAddress addr, int port, long timeout,
                     int sendBuffSize, int receiveBuffSize)
        {
            super();
            this.proxyType          = strings[3];
            this.address            = addr;
            this.port               = port;
            this.timeout            = timeout;
            this.sendBufferSize     = sendBuffSize;
            this.receiveBufferSize  = receiveBuffSize;
        }

        SocketThread(InetAddress remoteAddr, int remotePort,
                     InetAddress localAddr, int localPort, long timeout)
        {
            super();
            this.proxyType      = strings[3];
            this.address        = remoteAddr;
            this.port           = remotePort;
            this.localAddress   = localAddr;
            this.localPort      = localPort;
            this.timeout        = timeout;
        }

        SocketThread(InetAddress remoteAddr, int remotePort,
                     InetAddress localAddr, int localPort, long timeout,
                     int sendBuffSize, int receiveBuffSize)
        {
            super();
            this.proxyType          = strings[3];
            this.address            = remoteAddr;
            this.port               = remotePort;
            this.localAddress       = localAddr;
            this.localPort          = localPort;
            this.timeout            = timeout;
            this.sendBufferSize     = sendBuffSize;
            this.receiveBufferSize  = receiveBuffSize;
        }

        @Override
        public void run()
        {
        	this.running    = true;
            Socket sock     = null;

            while (running)
            {
                try
                {
					if (this.localAddress == null)
					{
						if (!authRequired)
							sock = new Socket(address, port);
						else
							sock = getSocketUsingProxy();
						if (sock == null)
							continue;
						applyBufferSizes(sock);
						running = false;
					}
					else
					{
						sock = new Socket(address, port,
														  localAddress, localPort);
						applyBufferSizes(sock);
						running = false;
					}
                }
                catch (ConnectException conEx)
                {
                    continue;
                }
                catch (IOException ioe)
                {
                    error   = ioe;
                    running = false;
                    break;
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                    error   = new IOException(ex.getMessage());
                    running = false;
                    break;
                }
            }

            socket = sock;
            sleeper.setStop(true);
        }
        
        public Socket getSocketUsingProxy() throws Exception
        {
        	Socket s = null;
			Proxy proxy = null;
			if (proxyType == null)
				proxyType = strings[3];
				
			if (proxyType.equals(strings[4]))
			 {
				ProxyHTTP http = new ProxyHTTP(user,
								  proxyPort);
          
				http.setUserPasswd(proxyUser, proxyPassword);
		
				proxy = http;
			 }
			else if (proxyType.equals(strings[2]))
			 {
				ProxySOCKS4 socks = new ProxySOCKS4(user,
								proxyPort);
          
				socks.setUserPasswd(proxyUser, proxyPassword);
		
				proxy = socks;
			 }
			else if (proxyType.equals(strings[3]))
			 {
				ProxySOCKS5 socks = new ProxySOCKS5(user,
								proxyPort);
          
				socks.setUserPasswd(proxyUser, proxyPassword);
		
				proxy = socks;
			 }
			else
			{
				throw new Exception(strings[1]);
			}
          
			String host2 = (address != null) ? address.getHostAddress() : host;
			
			try
			{							   		
				proxy.connect (null, host2, port, (int) timeout);  
				s = proxy.getSocket();
				  
			 }
			 catch (Exception ex)
			 {
			   s = null;
			 } 
			return s;
        }

        public boolean isConnected()
        {
            return (socket != null);
        }

        public boolean isRunning()
        {
            return running;
        }

        public void setRunning(boolean running)
        {
            this.running    = running;
        }

        public boolean isError()
        {
            return (error != null);
        }

        public Socket getSocket()
        {
            return socket;
        }

        public IOException getException()
        {
            return error;
        }

        private void applyBufferSizes(Socket socket) throws SocketException
        {
            if (sendBufferSize > 0)
            {
                socket.setSendBufferSize(sendBufferSize);
            }

            if (receiveBufferSize > 0)
            {
                socket.setReceiveBufferSize(receiveBufferSize);
            }
        }
        
        private void setSleeper(SleepThread sleeper)
        {
        	this.sleeper = sleeper;
        }
        
    }

    static class SleepThread extends Thread
    {
		private volatile boolean stopped = false;
		private long delay = 0L;

		SleepThread(boolean stopped, long delay)
		{
		  super();
		  
		  this.stopped = stopped;
		  this.delay = delay;
		}
		
		public void setStop(boolean stopped)
		{
    		this.stopped = stopped;
    		if (stopped)
    			try
    			{
      				this.interrupt();
    			} catch (Exception ex) {}
		}
		
		public boolean getStop()
		{
    		return this.stopped;
		}
		
		public long getDelay()
		{
	    	return delay;
		}

		public void setDelay(long delay)
		{
	    	this.delay = delay;
		}

		@Override
		public void run()
		{
    		try
    		{
        		sleep(this.delay);
        		this.stopped = true;
    		} catch (InterruptedException ex) 
    		{
        		this.stopped = true;
    		}
		}
    }
}
