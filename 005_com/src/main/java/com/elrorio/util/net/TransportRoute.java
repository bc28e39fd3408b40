package com.elrorio.util.net;

import com.elrorio.util.ArgChecks;
import com.elrorio.util.Time;

/**
 * Communications route provides a means of accessing a remote service endpoint.
 * <p> 
 * The routing information contains the following items:
 * <ul>
 * <li>The remote host address and port to connect to.
 * <li>The optional local address to connect from.
 * <li>A connection timeout on opening connections on this route, in milliseconds.
 * </ul>
 */
public class TransportRoute 
{
    private TransportAddress local;
    private TransportAddress remote;
    private long timeout;
		
    /**
     * Full constructor for transport routes.
     *
     * @param local    optional local address structure
     * @param remote   fully qualified remote address
     * @param timeout  connection failure timeout in milliseconds
     */
    public TransportRoute(TransportAddress local, TransportAddress remote, long timeout)
    {
	this.local = local;
	ArgChecks.notNull(remote);
	this.remote = remote;
	ArgChecks.inRange(timeout, 0L, labels[2]);
	this.timeout = timeout;
    }
		
    /**
     * Full constructor for transport routes.
     *
     * @param local    optional local address structure
     * @param remote   fully qualified remote address
     * @param timeout  connection failure timeout
     */
    public TransportRoute(TransportAddress local, TransportAddress remote, Time timeout)
    {
	this(local, remote, timeout.toMillis());
    }

    /**
     * Constructor with a remote and timeout specified.
     *
     * @param remote   fully qualified remote address
     * @param timeout  connection failure timeout in milliseconds
     */
    public TransportRoute(TransportAddress remote, long timeout)
    {
	this(null, remote, timeout);
    }

     /**
     * Constructor for transport route.
     *
     * @param remote   fully qualified remote address
     * @param timeout  connection failure timeout
     */
    public TransportRoute(TransportAddress remote, Time timeout)
    {
	this(remote, timeout.toMillis());
    }

    /**
     * Copy constructor.
     *
     * @param another  transport route to copy
     */
    public TransportRoute(TransportRoute another)
    {
	this(another.local != null ? new TransportAddress(another.local) : null, new TransportAddress(another.remote), another.timeout);
    }

    /**
     * Creates an unpopulated network route.
     */
    public TransportRoute()
    {
    }

    /**
     * Gets the local address information.
     *
     * @return local bound address to use (may be null)
     */
    public TransportAddress getLocal()
    {
	return local;
    }

    /**
     * Sets the local address information.
     *
     * @param local   local bound address
     */
    public void setLocal(TransportAddress local)
    {
	this.local = local;
    }

    /**
     * Gets the remote address information.
     *
     * @return remote address to connect to
     */
    public TransportAddress getRemote()
    {
	return remote;
    }

    /**
     * Sets the remote address information.
     *
     * @param remote address to connect to
     */
    public void setRemote(TransportAddress remote)
    {
	ArgChecks.notNull(remote);
	this.remote = remote;
    }

    /**
     * Gets the connection timeout in milliseconds.
     *
     * @return timeout in milliseconds
     */
    public long getTimeout()
    {
	return timeout;
    }

    /**
     * Sets the connection timeout in milliseconds.
     *
     * @param timeout  timeout in milliseconds
     */
    public void setTimeout(long timeout)
    {
	ArgChecks.inRange(timeout, 0L, labels[1]);
	this.timeout = timeout;
    }
		
    /**
     * Two communication routes are the same if their remote addresses match.
     *
     * @param o object to be compared with
     * @return true if this route is the same as another
     */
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
                TransportRoute transportRoute = (TransportRoute) o;
                return remote.equals(transportRoute.remote);
	    }
	}
		return false;
    }

    @Override
    public int hashCode()
    {
	return remote.hashCode();	
    }

    @Override
    public String toString()
    {
	StringBuilder string = new StringBuilder();
	string.append(labels[4]).append(local).append(labels[3]).append(remote).append(labels[0]).append(timeout).append("");
	return string.toString();
    }
    private static final String[] labels;
	
    static 
    {	
	String[] labelTable = new String[5];

	int labels_index = 0;

	String s = "";

	int length = s.length();

	char c = 10;

	int position = -1;

	int base = 69;

	boolean secondPart = false;

	// decodes the label table, stored in two parts; each label is preceded by its length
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
			key = 77;
			break;
		    case 1:
			key = 36;
			break;
		    case 2:
			key = 22;
			break;
		    case 3:
			key = 101;
			break;
		    case 4:
			key = 34;
			break;
		    case 5:
			key = 76;
			break;
		    default:
			key = 126;
			break;
		}
		chars[i] = (char) (chars[i] ^ (base ^ key));
	    }
	    labelTable[labels_index++] = new String(chars).intern();
	    if ((position += c) < length)
	    {
		c = s.charAt(position);
	    }
	    else if (!secondPart)
	    {
		s = "";
		length = s.length();
		c = 16;
		position = -1;
		base = 55;
		secondPart = true;
	    }
	    else
	    {
		break;
	    }
	}

	labels = labelTable;
    }	
}
