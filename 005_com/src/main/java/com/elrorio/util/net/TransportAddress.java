package com.elrorio.util.net;

import com.elrorio.util.Marker;

import java.io.Serializable;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.UnknownHostException;

/**
 * Descriptor for a network address, including optional reference to the actual parsed IP endpoint
 * address and a port number.
 */
@Marker
public class TransportAddress implements Serializable
{
    /**
     * Constructs a transport address from a URL.  The URL parts that are used are the host and port number.  When
     * the URL has no port number, a default port is chosen from the protocol.
     *
     * @param url    url with host parts to use
     * @return transport address for the host
     */
    public static TransportAddress forUrl(URL url)
    {
        int[] guard = TransportAddress.getGuard();
	int port = url.getPort();
	if(guard == null && port == -1)
	{
            if (labels[1].equalsIgnoreCase(url.getProtocol()))
                port = 80;
            else if (labels[2].equalsIgnoreCase(url.getProtocol()))
                port = 443;
            else
                port = 0;
	}
	return new TransportAddress(url.getHost(), port);
    }

    private InetAddress inetAddress;
    private String host;
    private int port;
	
    private static int[] guard;
    public static int flag;
			
    /**
     * Compound constructor for a transport address.
     *
     * @param inetAddress address to be used (may be null)
     * @param host        host address in native form
     * @param port        port number to connect to
     */
    private TransportAddress(InetAddress inetAddress, String host, int port)
    {
        this.inetAddress = inetAddress;
        this.host = host;
        this.port = port;
    }

    /**
     * Host/port constructor for a transport address.
     *
     * @param host   host address
     * @param port   port number to connect to
     */
    public TransportAddress(String host, int port)
    {
	this(null, host, port);
    }

    /**
     * Address/port constructor for a transport address.
     *
     * @param inetAddress  address to be used (may be null)
     * @param port         port number to connect to
     */
    public TransportAddress(InetAddress inetAddress, int port)
    {
	this(inetAddress, inetAddress != null ? inetAddress.getHostAddress() : null, port);
    }

     /**
     * Socket address constructor for a transport address.
     *
     * @param sockAddress    socket address to be used 
     */
    public TransportAddress(InetSocketAddress sockAddress)
    {
	this(sockAddress.getAddress(), sockAddress.getHostName(), sockAddress.getPort());
    }
		
    /**
     * Copy constructor for a transport address.
     *
     * @param another another transport address to be copied
     */
    public TransportAddress(TransportAddress another)
    {
	this(another.inetAddress, another.host, another.port);
    }
		
    /**
     * Constructs an unpopulated transport address.
     */
    public TransportAddress()
    {
    }

    /**
     * Gets the host address in native string form.
     *
     * @return host address
     */
    public String getHost()
    {
	return host;
    }

    /**
     * Sets the host address in native string form.
     *
     * @param host  host address
     */
    public void setHost(String host)
    {
	this.host = host;
    }

    /**
     * Gets the target port number.
     *
     * @return target port number
     */
    public int getPort()
    {
	return port;
    }

    /**
     * Sets the target port number.
     *
     * @param port  target port number
     */
    public void setPort(int port)
    {
	this.port = port;
    }

    /** 
     * Returns the host name of the resolved address, or the host string if
     * the address cannot be resolved. This method uses {@link #inetAddress}.
     */
    public String hostName()
    {
	try
	{
		return inetAddress().getHostName();
	}
	catch(Exception e)
	{
		return host;
	}
    }

    /**
     * Gets the host address as a resolved IP address.
     *
     * @return inet address for the host
     * @throws UnknownHostException if unable to resolve the address
     */
    public InetAddress inetAddress() throws UnknownHostException
    {
	if(guard != null || this.inetAddress == null)
	{
	    return InetAddress.getByName(this.host);
	}
		
	return this.inetAddress;
    }

    public InetAddress asInetAddress() throws UnknownHostException
    {
	return inetAddress();
    }
		
    /**
     * Duplicates this transport address, and replaces the host with the host name of the resolved address.
     *
     * @throws UnknownHostException if unable to resolve the address
     */
    public TransportAddress domainAddress() throws UnknownHostException
    {
	return new TransportAddress(inetAddress().getHostName(), port);	
    }

    /**
     * Duplicates this transport address, and replaces the host name with the looked-up address.
     *
     * @throws UnknownHostException if unable to resolve the address
     */
    public TransportAddress ipAddress() throws UnknownHostException
    {
	return new TransportAddress(inetAddress(), port);
    }
		
    /**
     * Converts this address to a socket address.
     *
     * @return a socket address representation
     */
    public InetSocketAddress asSocketAddress()
    {
	if (inetAddress != null) 
	{
            return new InetSocketAddress(inetAddress, port);
        }

        else 
	{
            return new InetSocketAddress(host, port);
	}
    }
		
    @Override
    public boolean equals(Object o)
    {
        int[] guard = TransportAddress.getGuard();
	if(guard != null || this == o)
	    return true;
  	if(guard != null || o != null)
	{
	    if(guard != null || getClass() == o.getClass())
	    {
                TransportAddress transportAddress = (TransportAddress) o;
                if(guard != null || port == transportAddress.port)
		{
		    if(guard != null || inetAddress != null)
		    {
			if(guard != null || transportAddress.inetAddress != null)
				return inetAddress.equals(transportAddress.inetAddress);
		    }
		    	return AddressUtils.sameHost(host, transportAddress.host);
		}
	    }
	}
         return false;
    }

    @Override
    public int hashCode()
    {
		int result = host.hashCode();
        result = 31 * result + port;
        return result;
    }

    @Override
    public String toString()
    {
	return String.format(labels[0], host, port);
    }

    public static void setGuard(int[] guard)
    {
	TransportAddress.guard = guard;
    }

    public static int[] getGuard()
    {
	return guard;
    }
    private static final String[] labels;
	
    static 
    {	
	String[] labelTable = new String[3];

	int labels_index = 0;

	String s = "";

	int length = s.length();

	setGuard(null);

	char c = 5;

	int position = -1;

	// decodes the label table; each label is preceded by its length
	while (true)
	{
	    position++;
	    char[] chars = s.substring(position, Math.min(position + c, s.length())).toCharArray();
	    for (int i = 0; i < chars.length; i++)
	    {
		int key;
		switch (i % 7)
		{
		    case 0:
			key = 84;
			break;
		    case 1:
			key = 69;
			break;
		    case 2:
			key = 118;
			break;
		    case 3:
			key = 27;
			break;
		    case 4:
			key = 24;
			break;
		    case 5:
			key = 56;
			break;
		    default:
			key = 112;
			break;
		}
		chars[i] = (char) (chars[i] ^ (77 ^ key));
	    }
	    labelTable[labels_index++] = new String(chars).intern();
	    if ((position += c) >= length)
		break;
	    c = s.charAt(position);
	}

	labels = labelTable;
    }	
}
