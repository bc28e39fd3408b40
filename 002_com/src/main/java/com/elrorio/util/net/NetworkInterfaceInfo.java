/*
 * Describes one network interface by its name, display name and textual addresses, and offers
 * static helpers that enumerate the host's interfaces through java.net.NetworkInterface.
 * getSystemInterfaces builds one instance per interface. The other helpers return a flat list of
 * host-address strings, which can be restricted to IPv4 or IPv6 by instanceof checks. Each helper
 * reads ConnectorException.operationCount once at entry: while it is zero every interface and
 * address is visited, and otherwise each loop ends after its first element.
 */
package com.elrorio.util.net;

import java.util.Arrays;
import com.elrorio.util.Assert;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;

public class NetworkInterfaceInfo {
    private String name;
    private String displayName;
    private String[] addresses;
    /**
     * Text pieces for toString, produced at class load by toXorChars followed by xorToString.
     */
    private static final String[] messages = {
            xorToString(toXorChars("")),
            xorToString(toXorChars("")),
            xorToString(toXorChars(""))};

    public static NetworkInterfaceInfo[] getSystemInterfaces() throws SocketException {
        // Copied into a local once, so every break check in this scan sees the same value.
        int operationCount = ConnectorException.operationCount;
        List infoList = new LinkedList();

        // Yields one entry per interface, including interfaces with no addresses, which get an
        // empty array.
        for (Enumeration interfaceEnum = NetworkInterface.getNetworkInterfaces(); interfaceEnum.hasMoreElements(); ) {
            NetworkInterface networkInterface = (NetworkInterface) interfaceEnum.nextElement();

            List inetAddresses = new LinkedList();
            for (Enumeration addressEnum = networkInterface.getInetAddresses(); addressEnum.hasMoreElements(); ) {
                inetAddresses.add(((InetAddress) addressEnum.nextElement()).getHostAddress());
                if (operationCount != 0)
                    break;
            }

            // The constructor runs the setters, so a null display name from the platform reaches
            // Assert.notNull.
            infoList.add(new NetworkInterfaceInfo(
                    networkInterface.getName(),
                    networkInterface.getDisplayName(),
                    (String[]) inetAddresses.toArray(new String[inetAddresses.size()])));
            if (operationCount != 0)
                break;
        }

        // Entries follow the platform's enumeration order.
        return (NetworkInterfaceInfo[]) infoList.toArray(new NetworkInterfaceInfo[infoList.size()]);
    }

    /**
     * Flattens the addresses of all interfaces into one list, so it no longer records which
     * interface each address came from.
     */
    public static String[] getSystemInetAddresses() throws SocketException {
        int operationCount = ConnectorException.operationCount;
        List addresses = new LinkedList();

        for (Enumeration interfaceEnum = NetworkInterface.getNetworkInterfaces(); interfaceEnum.hasMoreElements(); ) {
            for (Enumeration addressEnum = ((NetworkInterface)interfaceEnum.nextElement()).getInetAddresses(); addressEnum.hasMoreElements(); ) {
                addresses.add(((InetAddress) addressEnum.nextElement()).getHostAddress());
                if (operationCount != 0)
                    break;
            }
            if (operationCount != 0)
                break;
        }

        return (String[]) addresses.toArray(new String[addresses.size()]);
    }

    public static String[] getSystemInet4Addresses() throws SocketException {
        int operationCount = ConnectorException.operationCount;
        List addresses = new LinkedList();

        for (Enumeration interfaceEnum = NetworkInterface.getNetworkInterfaces(); interfaceEnum.hasMoreElements(); ) {
            NetworkInterface nic = (NetworkInterface) interfaceEnum.nextElement();
            for (Enumeration addressEnum = nic.getInetAddresses(); addressEnum.hasMoreElements(); ) {
                InetAddress inetAddress = (InetAddress) addressEnum.nextElement();

                // Non-IPv4 addresses are skipped but still count as a visited element for the
                // break check.
                if (inetAddress instanceof Inet4Address)
                    addresses.add(inetAddress.getHostAddress());
                if (operationCount != 0)
                    break;
            }
            if (operationCount != 0)
                break;
        }

        return (String[]) addresses.toArray(new String[addresses.size()]);
    }

    public static String[] getSystemInet6Addresses() throws SocketException {
        int operationCount = ConnectorException.operationCount;
        List addresses = new LinkedList();

        for (Enumeration interfaceEnum = NetworkInterface.getNetworkInterfaces(); interfaceEnum.hasMoreElements(); ) {
            NetworkInterface nic = (NetworkInterface)interfaceEnum.nextElement();
            for (Enumeration addressEnum = nic.getInetAddresses(); addressEnum.hasMoreElements(); ) {
                InetAddress inetAddress = (InetAddress) addressEnum.nextElement();

                // IPv6 text from getHostAddress can carry a %scope suffix.
                if (inetAddress instanceof Inet6Address)
                    addresses.add(inetAddress.getHostAddress());
                if (operationCount != 0)
                    break;
            }
            if (operationCount != 0)
                break;
        }

        return (String[]) addresses.toArray(new String[addresses.size()]);
    }

    /**
     * Every value goes through its setter so the null checks apply; the no-argument constructor
     * leaves all fields null.
     */
    public NetworkInterfaceInfo(String name, String displayName, String[] addresses) {
        setName(name);
        setDisplayName(displayName);
        setAddresses(addresses);
    }

    public NetworkInterfaceInfo() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        Assert.notNull(name);

        this.name = name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        Assert.notNull(displayName);

        this.displayName = displayName;
    }

    /**
     * Returns the stored array itself, so changes the caller makes to it show through in this
     * object.
     */
    public String[] getAddresses() {
        return addresses;
    }

    public void setAddresses(String[] addresses) {
        Assert.notNull(addresses);

        this.addresses = addresses;
    }

    public String toString() {
        return new StringBuffer()
                .append(messages[1])
                .append(name)
                .append('\'')
                .append(messages[2])
                .append(displayName)
                .append('\'')
                .append(messages[0])
                .append(Arrays.toString(addresses))
                .append("")
                .toString();
    }

    // First step of decoding an obfuscated string constant
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();

        // Only a one-character input is changed here; that char is XORed again with the position-0
        // key in xorToString.
        if (chars.length == 1) {
            chars[0] ^= 0x6e;
        }
        return chars;
    }

    // Second step: XOR every char with a rotating five-value key
    private static String xorToString(char[] chars) {
        for (int i = 0, charsLen = chars.length; i < charsLen; i++) {
            char key;
            // The key cycles with position modulo 5, so indexes 0, 5 and 10 share one key.
            switch (i % 5) {
                case 0:
                    key = 58;
                    break;
                case 1:
                    key = 57;
                    break;
                case 2:
                    key = 73;
                    break;
                case 3:
                    key = 88;
                    break;
                default:
                    key = 110;
            }
            chars[i] ^= key;
        }

        return new String(chars).intern();
    }

}
