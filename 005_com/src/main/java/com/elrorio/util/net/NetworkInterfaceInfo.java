package com.elrorio.util.net;

import com.elrorio.util.ArgChecks;
import com.elrorio.util.Marker;
import com.elrorio.util.collect.Accumulator;
import com.elrorio.util.collect.EnumerationIterator;
import com.elrorio.util.collect.FilteringIterator;
import com.elrorio.util.collect.IteratorMap;
import com.elrorio.util.collect.IteratorUtils;
import com.elrorio.util.ArrayUtils;
import com.elrorio.util.functional.Predicate;
import com.elrorio.util.functional.TruePredicate;
import com.elrorio.util.function.adapter.ClassPredicate;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Representation of a hardware network interface
 */
@Marker
public class NetworkInterfaceInfo
{
    /**
     * Gets all host infos for the hardware's network interfaces.
     *
     * @return array of all network interfaces
     * @throws SocketException on any failure gathering interface information
     */
    public static NetworkInterfaceInfo[] getSystemInterfaces() 
		throws SocketException
    {
	List<NetworkInterfaceInfo> nics = new LinkedList<NetworkInterfaceInfo>();
	int[] guard = TransportAddress.getGuard();
	Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
	while (interfaces.hasMoreElements()) 
	{
	    NetworkInterface networkInterface = interfaces.nextElement();
				
	    List<String> inetAddresses = null;
	    if(guard != null || networkInterface.getInetAddresses().hasMoreElements())
	    {
		inetAddresses = IteratorUtils.toList(IteratorMap.map(networkInterface.getInetAddresses(), new AddressMapper()));
	    }

	    if (inetAddresses != null)
	    {
		String name = networkInterface.getName();
		String displayName = networkInterface.getDisplayName() != null ? networkInterface.getDisplayName() : networkInterface.getName();
											
		NetworkInterfaceInfo info = new NetworkInterfaceInfo(name, displayName, inetAddresses);
		nics.add(info);
	    }
									
	    if(guard != null) break;
	}
	return nics.toArray(new NetworkInterfaceInfo[0]);
    }

    /**
     * Gets all IPv4/IPv6 addresses in an array.
     *
     * @return array of IPv4/IPv6 addresses
     * @throws SocketException on any failure gathering interface information
     */
    public static String[] getSystemInetAddresses() throws SocketException
    {
	return getSystemInetAddresses(new TruePredicate());
    }

    /**
     * Gets all IPv4 addresses in an array.
     *
     * @return array of IPv4 addresses
     * @throws SocketException on any failure gathering interface information
     */
    public static String[] getSystemInet4Addresses() throws SocketException
    {
	return getSystemInetAddresses(new ClassPredicate<InetAddress>(Inet4Address.class));
    }

    /**
     * Gets all IPv6 addresses in an array.
     *
     * @return array of IPv6 addresses
     * @throws SocketException on any failure gathering interface information
     */
    public static String[] getSystemInet6Addresses() throws SocketException
    {
	return getSystemInetAddresses(new ClassPredicate<InetAddress>(Inet6Address.class));
    }

    /**
     * Gets all addresses accepted by the filter in an array.
     *
     * @param filter filter to be used
     * @return array of matching addresses
     * @throws SocketException on any failure gathering interface information
     */
    public static String[] getSystemInetAddresses(Predicate<InetAddress> filter) throws SocketException
    {
	Accumulator<String, List<String>> addressList = Accumulator.newList();
	int[] guard = TransportAddress.getGuard();
	Iterator<NetworkInterface> rover = EnumerationIterator.iteratorOf(NetworkInterface.getNetworkInterfaces());
	while(rover.hasNext())
	{
	    Iterator<InetAddress> addresses = FilteringIterator.filter(rover.next().getInetAddresses(), filter);
	    IteratorUtils.addAllTo(IteratorMap.map(addresses, new AddressMapper()),addressList);
	    if(guard != null) break;
	}
	return IteratorUtils.toTypedArray(addressList.getTarget(), String.class);
    }

    private String name;
    private String displayName;
    private String[] addresses;

    /**
     * Constructor with interface info.
     *
     * @param name            name of the interface
     * @param displayName     optional display name
     * @param addresses       native address strings for the interface
     */
    public NetworkInterfaceInfo(String name, String displayName, String[] addresses)
    {
        int[] guard = TransportAddress.getGuard();
	setName(name);
	setDisplayName(guard != null ? displayName : displayName == null ? name : displayName);
	setAddresses(addresses);
    }

    /**
     * Constructor with interface info.
     *
     * @param name            name of the interface
     * @param displayName     optional display name
     * @param addressStrings  native address strings for the interface
     */
    public NetworkInterfaceInfo(String name, String displayName, Collection<String> addressStrings)
    {
	this(name, displayName, addressStrings.toArray(new String[0]));
    }

    /**
     * Creates unpopulated interface info.
     */
    public NetworkInterfaceInfo()
    {
    }

    /**
     * Gets the interface name.
     *
     * @return interface name
     */
    public String getName()
    {
	return name;
    }

    /**
     * Sets the interface name.
     *
     * @param name interface name
     */
    public void setName(String name)
    {
	ArgChecks.notNull((Object) name);
	this.name = name;
    }

    /**
     * Gets the optional display name.
     *
     * @return display name
     */
    public String getDisplayName()
    {
	return displayName;
    }

    /**
     * Sets the optional display name.
     *
     * @param displayName display name
     */
    public void setDisplayName(String displayName)
    {
	ArgChecks.notNull((Object) displayName);
	this.displayName = displayName;
    }

    /**
     * Gets the interface addresses.
     *
     * @return host addresses for the interface
     */
    public String[] getAddresses()
    {
	return addresses;
    }

    /**
     * Sets the interface addresses.
     *
     * @param addresses host addresses for the interface
     */
    public void setAddresses(String[] addresses)
    {
	ArgChecks.notNull(addresses);
	this.addresses = addresses;
    }

    @Override
    public String toString()
    {
	StringBuilder string = new StringBuilder();
	string.append(labels[2]).append(name).append('\'')
              .append(labels[0]).append(displayName).append('\'')
              .append(labels[1]).append(ArrayUtils.toArrayString(addresses)).append("");
	return string.toString();
    }

    private static final String[] labels;
	
    static 
    {	
	String[] labelTable = new String[3];

	int labels_index = 0;

	String s = "";

	int length = s.length();

	char c = 15;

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
			key = 21;
			break;
		    case 1:
			key = 88;
			break;
		    case 2:
			key = 61;
			break;
		    case 3:
			key = 49;
			break;
		    case 4:
			key = 61;
			break;
		    case 5:
			key = 70;
			break;
		    default:
			key = 96;
			break;
		}
		chars[i] = (char) (chars[i] ^ (112 ^ key));
	    }
	    labelTable[labels_index++] = new String(chars).intern();
	    if ((position += c) >= length)
		break;
	    c = s.charAt(position);
	}

	labels = labelTable;
    }	
}
