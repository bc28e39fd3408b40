package com.elrorio.inet.util.connection;

import java.io.IOException;
import java.net.InetAddress;

/**
 * Net utilities
 */
public class InetTools {

    private static final String localIpFallback = decodeString(encodeChars(""));

    /**
     * @param addr1 address
     * @param addr2 another address
     * @return true if addr1 and addr2 are the same
     */
    public static boolean sameHost(String addr1, String addr2) {
        try { return InetAddress.getByName(addr1).equals(InetAddress.getByName(addr2)); } catch (Throwable t) { /*fall through*/ }
        return addr1.equalsIgnoreCase(addr2);
    }

    /**
     *
     *
     * @param addr1 address one
     * @param port1 port one
     * @param addr2 another address
     * @param port2 another port
     * @return true if the ports match and the addresses refer to the same host
     */
    public static boolean sameBinding(String addr1, int port1, String addr2, int port2) {
        return (port1 == port2) && (sameHost(addr1, addr2));
    }

    /**
     *
     * @param addr address we want to look up
     * @return addr's IP, or addr if we are unable to do a lookup
     */
    public static String getIP(String addr) {
        String result;
        try { result = InetAddress.getByName(addr).getHostAddress(); } catch (Throwable t) { result = addr; }
        return result;
    }

    /**
     * Local IP lookup, returns a fallback value if unable to look up.
     *
     * @return local address
     */
    public static String getLocalIP() {
        try { return InetAddress.getLocalHost().getHostAddress(); } catch (Throwable t) { /*fall through*/ }
        return localIpFallback;
    }

    /**
     * Are we able to (reasonably) bind the given port with a given addr?
     *
     * @param addr address to test
     * @param port port to test
     * @param throwIt True if exception should be thrown, false otherwise.
     * @return true if the port is free, false if not.
     */
    public static boolean verifyPort(String addr, int port, boolean throwIt) {
        boolean success;

        try
        {
            //we first try creating a bound server on the port, if it succeeds we simply close it.
            new PassiveSocketConnector(addr, port, null, null).close();
            success = true;
        }
        catch(IOException e)
        {
            //if we care, we rethrow as a runtimeexception, since we have already done all the work.
            if (throwIt) {throw new RuntimeException(e);}
        success = false;
        }

        return success;
    }

    private InetTools() {} //util class, not constructable

    private static char[] encodeChars(String str) {
        char[] c = str.toCharArray();
        if (c.length == 1)
            c[0] ^= 24;
        return c;
    }

    private static String decodeString(char[] c) {
        for (int i = 0, length = c.length; i < length; i++) {
            c[i] ^= (char) (i % 5 == 0 ? 101 : i % 5 == 1 ? 57 : i % 5 == 2 ? 41 : i % 5 == 3 ? 103 : 24);
        }
        return new String(c).intern();
    }
}
