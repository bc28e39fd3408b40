/*
 * Manages one TCP connection for the FTP client. It is opened passively, by listen followed by
 * accept, or actively, by connect or connectThroughProxy. The socket field is the connection
 * state: isConnected reports whether it is non-null, and the require methods throw
 * IllegalStateException when a call comes in the wrong state. Once connected, getInputStream and
 * getOutputStream return the socket streams, wrapped in inflate or deflate streams when
 * compression was switched on first. disconnect finishes any compressed stream, then closes the
 * server socket and the socket, so the object can connect again.
 */
package com.elrorio.inet.ftp2;

import com.elrorio.inet.ftp.FtpException;

import com.elrorio.inet.util.ServerSocketUtil;
import com.elrorio.inet.util.TimedSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

public class ClientConnection
	implements Connection2
{

	/**
	 * connect passes the proxy port and timeout of -1 to TimedSocket.getSocket as they are, until
	 * setProxyPort or setProxyTimeout replaces them.
	 */
	public ClientConnection()
	{
		socket = null;
		serverSocket = null;
		compressed = false;
		deflater = null;
		inflater = null;
		proxyPort = -1;
		proxyTimeout = -1;
	}

	/**
	 * The timeout becomes SO_TIMEOUT on the server socket, so a later accept waits at most that
	 * many milliseconds, and 0 means it waits without limit. Any failure is rethrown as
	 * FtpException with the original exception as its cause.
	 */
	public void listen(int port, int backlog, int timeout)
		throws FtpException
	{
		requireNotConnected();
		try
		{
			serverSocket = ServerSocketUtil.createServerSocket(port, backlog);
			serverSocket.setSoTimeout(timeout);
		}
		catch(Exception exception)
		{
			throw new FtpException(exception.getMessage(), exception);
		}
	}

	public ServerSocket getServerSocket()
	{
		return serverSocket;
	}

	public Socket getSocket()
	{
		return socket;
	}

	/**
	 * listen must come first, and the server socket stays open until disconnect. The same timeout
	 * becomes the read timeout of the accepted socket. A linger above zero enables SO_LINGER for
	 * that many seconds, while zero or a negative value disables it. Only IOException is wrapped.
	 * If a socket option call fails after accept, socket is already set, so isConnected stays true
	 * until disconnect.
	 */
	public void accept(int timeout, int linger)
		throws FtpException
	{
		requireServerSocket();
		requireNotConnected();
		try
		{
			socket = serverSocket.accept();
			socket.setSoTimeout(timeout);
			if(linger > 0)
				socket.setSoLinger(true, linger);
			else
				socket.setSoLinger(false, 0);
		}
		catch(IOException e)
		{
			throw new FtpException(e.getMessage(), e);
		}
	}

	/**
	 * Besides host, port and timeout, the proxyPort and proxyTimeout fields go to TimedSocket. The
	 * timeout is then reused as the read timeout, and linger follows the same rule as in accept.
	 */
	public void connect(String host, int port, int timeout, int linger)
		throws FtpException
	{
		requireNotConnected();
		try
		{
			socket = TimedSocket.getSocket(host, port, timeout, proxyPort, proxyTimeout);
			socket.setSoTimeout(timeout);
			if(linger > 0)
				socket.setSoLinger(true, linger);
			else
				socket.setSoLinger(false, 0);
		}
		catch(Exception exception)
		{
			throw new FtpException(exception.getMessage(), exception);
		}
	}

	/**
	 * The proxy host, port and credentials come from the arguments. The proxyPort parameter hides
	 * the field, so setProxyPort and setProxyTimeout have no effect on this path.
	 */
	public void connectThroughProxy(String host, int port, int timeout, int linger, String proxyHost, int proxyPort, String user, String pass, String domain)
		throws FtpException
	{
		requireNotConnected();
		try
		{
			socket = TimedSocket.getSocket(host, port, timeout, proxyHost, proxyPort, user, pass, domain);
			socket.setSoTimeout(timeout);
			if(linger > 0)
				socket.setSoLinger(true, linger);
			else
				socket.setSoLinger(false, 0);
		}
		catch(Exception exception)
		{
			throw new FtpException(exception.getMessage(), exception);
		}
	}

	/**
	 * Streams are closed before the sockets so that a pending deflater can still write its
	 * remaining data to the open socket.
	 */
	public void disconnect()
	{
		closeStreams();
		closeServerSocket();
		closeSocket();
	}

	public boolean isConnected()
	{
		return socket != null;
	}

	/**
	 * The compressed flag is read at call time, so setCompressed must come before this call. In
	 * compressed mode each call builds a new InflaterInputStream and stores it, so disconnect
	 * closes only the latest one. IOException is rethrown with its message but without its cause.
	 */
	public InputStream getInputStream()
		throws FtpException
	{
		requireConnected();
		try
		{
			InputStream inputstream;
			if(!compressed)
			{
				inputstream = socket.getInputStream();
			} else
			{
				inflater = new InflaterInputStream(socket.getInputStream());
				inputstream = inflater;
			}
			return inputstream;
		}
		catch(IOException e)
		{
			throw new FtpException(e.getMessage());
		}
	}

	/**
	 * Follows the same steps as getInputStream. Output is compressed only if the flag was set
	 * before this call, and the stored deflater is the one that closeStreams later finishes.
	 */
	public OutputStream getOutputStream()
		throws FtpException
	{
		requireConnected();
		try
		{
			OutputStream outputstream;
			if(!compressed)
			{
				outputstream = socket.getOutputStream();
			} else
			{
				deflater = new DeflaterOutputStream(socket.getOutputStream());
				outputstream = deflater;
			}
			return outputstream;
		}
		catch(IOException exception)
		{
			throw new FtpException(exception.getMessage());
		}
	}

	/**
	 * A lookup failure is not reported; the method returns an empty string instead.
	 */
	public String getLocalHostName()
	{
		String s;
		try
		{
			s = InetAddress.getLocalHost().getHostName();
		}
		catch(UnknownHostException e)
		{
			s = "";
		}
		return s;
	}

	public void setCompressed(boolean compress)
	{
		compressed = compress;
	}

	public void setProxyPort(int port)
	{
		proxyPort = port;
	}

	public void setProxyTimeout(int timeout)
	{
		proxyTimeout = timeout;
	}

	/**
	 * Close errors are ignored, and the finally block clears the field even when close fails, so
	 * the object stays reusable.
	 */
	private void closeServerSocket()
	{
		try
		{
			if(serverSocket != null)
				serverSocket.close();
		}
		catch(IOException ioexception) { }
		finally
		{
			serverSocket = null;
		}
	}

	/**
	 * Clearing socket here is what makes isConnected return false after disconnect.
	 */
	private void closeSocket()
	{
		try
		{
			if(socket != null)
				socket.close();
		}
		catch(IOException ioexception) { }
		finally
		{
			socket = null;
		}
	}

	/**
	 * This does nothing unless compression is on. finish writes the deflater's buffered data
	 * before close releases it.
	 */
	private void closeStreams()
	{
		if(compressed && deflater != null)
		{
			try
			{
				deflater.finish();
				deflater.close();
			}
			catch(Exception ex) { }
			deflater = null;
		} else
		if(compressed && inflater != null)
		{
			try
			{
				inflater.close();
			}
			catch(Exception ex) { }
			inflater = null;
		}
	}

	private void requireServerSocket()
	{
		if(serverSocket == null)
			throw new IllegalStateException(strings[0]);
		else
			return;
	}

	private void requireConnected()
	{
		if(!isConnected())
			throw new IllegalStateException(strings[1]);
		else
			return;
	}

	private void requireNotConnected()
	{
		if(isConnected())
			throw new IllegalStateException(strings[2]);
		else
			return;
	}

	private Socket socket;
	private ServerSocket serverSocket;
	private boolean compressed;
	private DeflaterOutputStream deflater;
	private InflaterInputStream inflater;
	private int proxyPort;
	private int proxyTimeout;
	/**
	 * These are the messages for the guard methods: index 0 when no server socket exists, 1 when
	 * not connected, 2 when already connected.
	 */
	private static final String strings[] = { xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")) };

	private static char[] toXorChars(String xor)
	{
		char xorChars[] = xor.toCharArray();
		if(xorChars.length == 1)
			xorChars[0] = (char)(xor.charAt(0) ^ 0x7d);
		return xorChars;
	}

	// Decodes an obfuscated string constant
	private static String xorDecode(char encoded[])
	{
		char decoded[] = encoded;
		int i = 0;
		for(int j = decoded.length; i < j; i++)
		{
			int key;
			switch(i % 5)
			{
			case 0:
				key = 119;
				break;
			case 1:
				key = 107;
				break;
			case 2:
				key = 67;
				break;
			case 3:
				key = 111;
				break;
			default:
				key = 125;
				break;
			}
			decoded[i] = (char)(decoded[i] ^ key);
		}

		return (new String(decoded)).intern();
	}
}
