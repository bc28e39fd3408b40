/*
 * Defines a client-side authentication step that runs against a transport connection for a named
 * user, plus two checked exceptions an implementation can throw. A step returns normally when it
 * succeeds; otherwise it throws. InvalidCredentialsException marks a rejection, and
 * PartialSuccessException marks a step that was accepted but is not enough on its own.
 * ComponentClientAuthentication catches the partial case separately so it can go on to its next
 * step. Each exception gets one fixed message, built once when its class loads.
 */
package com.elrorio.inet.ssh.protocol.v2.authentication;

import com.elrorio.inet.ssh.protocol.v2.transport.TransportConnection;
import com.elrorio.util.Marker;

public interface ClientAuthentication {

    /**
     * Returning normally is the only success signal; any exception, including the two nested
     * types, means this step did not finish authentication.
     */
    void applyTo(TransportConnection connection, String user) throws Exception;

    @Marker
    class InvalidCredentialsException extends Exception {

        private static final long serialVersionUID = -5286313697452543134L;
        private static final String message;

        // Decodes the stored message text.
        static {
            char[] chars = "".toCharArray();
            // Each character is XORed with the base value XOR a mask chosen by its position modulo
            // 7, so the seven masks repeat in a cycle along the string.
            for (int index = 0; index < chars.length; index++) {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 5;
                        break;
                    case 1:
                        mask = 88;
                        break;
                    case 2:
                        mask = 117;
                        break;
                    case 3:
                        mask = 114;
                        break;
                    case 4:
                        mask = 9;
                        break;
                    case 5:
                        mask = 69;
                        break;
                    default:
                        mask = 82;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (82 ^ mask));
            }
            // Interning gives all instances one shared canonical String for the message.
            message = new String(chars).intern();
        }


        public InvalidCredentialsException() {
            super(message);
        }
    }

    @Marker
    class PartialSuccessException extends Exception {

        private static final long serialVersionUID = -7082299889016575025L;
        private static final String message;

        // Decodes the stored message text.
        static {
            char[] chars = "".toCharArray();
            for (int index = 0; index < chars.length; index++) {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 60;
                        break;
                    case 1:
                        mask = 33;
                        break;
                    case 2:
                        mask = 112;
                        break;
                    case 3:
                        mask = 124;
                        break;
                    case 4:
                        mask = 56;
                        break;
                    case 5:
                        mask = 70;
                        break;
                    default:
                        mask = 102;
                        break;
                }
                // Same per-position scheme as the initializer above, but with its own base value
                // and mask table.
                chars[index] = (char) (chars[index] ^ (69 ^ mask));
            }
            message = new String(chars).intern();
        }


        public PartialSuccessException() {
            super(message);
        }
    }
}
