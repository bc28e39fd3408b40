/*
 * Runs a list of authentication steps in order against the same connection and user, and stops at
 * the first step that returns normally. A step that throws PartialSuccessException is passed over
 * without being recorded. Any other exception is kept, and the most recent one is rethrown after
 * the list runs out. The list is stored as given, handed out by authentications() and printed by
 * toString().
 */
package com.elrorio.inet.ssh.protocol.v2.authentication;

import com.elrorio.inet.ssh.protocol.v2.transport.TransportConnection;
import com.elrorio.util.ArgChecks;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class ComponentClientAuthentication implements ClientAuthentication {

    private final List<ClientAuthentication> authentications;
    private static final String toStringPrefix;

    // Decodes the stored toString prefix.
    static {
        char[] chars = "".toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 56;
                    break;
                case 1:
                    mask = 112;
                    break;
                case 2:
                    mask = 15;
                    break;
                case 3:
                    mask = 73;
                    break;
                case 4:
                    mask = 15;
                    break;
                case 5:
                    mask = 67;
                    break;
                default:
                    mask = 51;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (48 ^ mask));
        }
        toStringPrefix = new String(chars).intern();
    }

    /**
     * The caller's list is kept by reference, so later changes to it change which steps run.
     */
    public ComponentClientAuthentication(List<ClientAuthentication> authentications) {
        ArgChecks.checkNotNull(authentications);
        this.authentications = authentications;
    }

    /**
     * Arrays.asList wraps the varargs array in a fixed-size list backed by that array.
     */
    public ComponentClientAuthentication(ClientAuthentication... authentications) {
        this(Arrays.asList(authentications));
    }

    @Override
    public void applyTo(TransportConnection transportConnection, String user) throws Exception {

        Iterator iterator = authentications.iterator();

        // Only the latest ordinary failure is kept. Example: A throws X, B throws Y, and C throws
        // PartialSuccessException; the loop ends with thrown = Y, and Y is rethrown.
        Exception thrown = null;

        while (iterator.hasNext()) {
            ClientAuthentication each = (ClientAuthentication)iterator.next();

            try {
                each.applyTo(transportConnection, user);
                // The first success ends the method, so the steps after it are never tried.
                return;
            } catch (PartialSuccessException partialSuccess) {
                // a partial success moves on to the next authentication
            } catch (Exception failure) {
                thrown = failure;
            }
        }

        throw thrown;
    }

    public List<ClientAuthentication> authentications() {
        return authentications;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Output is the decoded prefix, then the list's own toString, then a closing brace.
        sb.append(toStringPrefix);
        sb.append(authentications);sb.append('}');
        return sb.toString();
    }
}
