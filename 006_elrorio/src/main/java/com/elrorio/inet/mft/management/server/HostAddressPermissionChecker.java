/*
 * Approves a license only when the license's host resolves to an address assigned to a network
 * interface of this machine. On each LicenseStore event, a license with no host is not checked at
 * all. Otherwise the host is resolved to all of its addresses, and the local interfaces and their
 * addresses are scanned. The handler returns on the first match and, if nothing matches, denies
 * the event with a PermissionException. A resolution or interface failure is logged and also
 * denies the event, with the exception's message and cause.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class HostAddressPermissionChecker implements LicenseStore.Handler {

    private final EventContext context;
    private final Logger logger;
    static Class clazz;

    public HostAddressPermissionChecker(EventContext context) {
        Assert.notNull(context);
        this.context = context;
        // The logger name and the class bound below both come from the decoded table s, at indices
        // 3 and 2.
        logger = Logger.getLogger(s[3]);
        this.context.bind(clazz != null ? clazz : (clazz = loadClass(s[2])), this);
    }

    public void checkLicense(LicenseStore event) {
        int flag = LicenseStore.debugCounter;
        String host = event.getLicense().getHost();

        // A null host skips the check entirely, so the event is neither denied nor otherwise
        // changed.
        if (host == null) return;

        try {
            // getAllByName gives every address of the host, and the list wrapper lets contains
            // compare each local address with InetAddress.equals, which compares the raw address
            // rather than the host name.
            List set = Arrays.asList(InetAddress.getAllByName(host));
            Enumeration nifaces = NetworkInterface.getNetworkInterfaces();

            // Allowed only when the host resolves to an address of a local interface
            while (nifaces.hasMoreElements()) {
                NetworkInterface niface = (NetworkInterface) nifaces.nextElement();
                Enumeration addresses = niface.getInetAddresses();

                while (addresses.hasMoreElements()) {
                    InetAddress address = (InetAddress) addresses.nextElement();
                    if (set.contains(address)) return;
                    if (flag != 0) break;
                }
                if (flag != 0) break;
            }
            // This line is reached only when the scan found no matching local address.
            event.setDenied(new PermissionException(s[0]));

        } catch (Exception e) {
            // The log record carries only message s[1], while the caught exception is kept as the
            // cause of the PermissionException.
            logger.log(Level.WARNING, s[1]);
            event.setDenied(new PermissionException(e.getMessage(), e));
        }
    }

    static Class loadClass(String name) {
        try {
            try {
                return Class.forName(name);
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError().initCause(e);
            }
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    /**
     * When the input is shorter than two characters, its first character is XORed with 0x4b;
     * longer inputs are unchanged.
     */
    private static char[] prepare(String value) {
        char[] chars = value.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x4b;
        }
        return chars;
    }

    // Reverses the XOR encoding of a string constant
    private static String decode(char[] chars) {
        // The keys 18, 118, 42, 48 and 75 apply by index % 5; for example, index 3 uses 48. The
        // string is interned.
        int length = chars.length;
        char[] buffer = chars;
        for (int index = 0; (length = length) > index; index++) {
            char[] target = buffer;
            int position = index;
            char current = target[position];
            int key;
            switch (index % 5) {
                case 0:
                    key = 18;
                    break;
                case 1:
                    key = 118;
                    break;
                case 2:
                    key = 42;
                    break;
                case 3:
                    key = 48;
                    break;
                default:
                    key = 75;
                    break;
            }
            target[position] = (char) (current ^ key);
        }
        return new String(buffer).intern();
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private static final String s[] = new String[]{
        decode(prepare("")),
        decode(prepare("")),
        decode(prepare("")),
        decode(prepare("")),
    };

}
