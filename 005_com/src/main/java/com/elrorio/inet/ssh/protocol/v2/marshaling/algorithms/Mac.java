/*
 * Declares the MAC operations: digestLength gives the tag size, apply writes a tag for a byte
 * range to a stream, and assertMacValid checks a given tag. Both report problems as
 * OperationException. NULL covers the no-MAC case, and OperationException and its subclass
 * InvalidMacException carry failures as IOException.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms;

import com.elrorio.util.ArgChecks;
import com.elrorio.util.Marker;

import java.io.IOException;
import java.io.OutputStream;

public interface Mac {

    /**
     * Has length zero, writes nothing and accepts every tag, so callers can treat no-MAC like any
     * other Mac.
     */
    Mac NULL = new Mac() {
        @Override
        public int digestLength() {
            return 0;
        }

        @Override
        public void apply(byte[] data, byte[] iv, int offset, int length, OutputStream oS) {
        }

        @Override
        public void assertMacValid(byte[] data, byte[] iv, int offset, int length, byte[] mac) {
        }
    };

    int digestLength();

    void apply(byte[] data, byte[] iv, int offset, int length, OutputStream oS) throws OperationException;

    void assertMacValid(byte[] data, byte[] iv, int offset, int length, byte[] mac) throws OperationException;

    @Marker
    class OperationException extends IOException {

        /**
         * text and checks are static, shared by every instance and read by none of the
         * constructors here, and the static block gives text a value when it is still null.
         */
        private static String text;

        static {
            if (getText() == null) {
                setText("");
            }
        }

        public OperationException() {
        }

        public OperationException(String message) {
            super(message);
        }

        public OperationException(String message, Throwable cause) {
            super(message, cause);
        }

        /**
         * Uses the cause's message, or the cause's toString when that message is null.
         */
        public OperationException(Throwable cause) {
            super(cause.getMessage() != null ? cause.getMessage() : cause.toString(), cause);
        }

        public static void setText(String text) {
            OperationException.text = text;
        }

        public static String getText() {
            return text;
        }

        private static ArgChecks[] checks;

        public static void setChecks(ArgChecks[] checks) {
            OperationException.checks = checks;
        }

        public static ArgChecks[] getChecks() {
            return checks;
        }
    }

    @Marker
    class InvalidMacException extends OperationException {
        private static final String message;

        static {
            message = decode("");
        }

        // Removes the XOR mask from an obfuscated string.
        private static String decode(String encoded) {
            // Unmasks each char with 81 ^ masks[i % 7], and the result becomes the message that
            // every InvalidMacException carries.
            int[] masks = {124, 52, 31, 56, 9, 53, 53};
            char[] chars = encoded.toCharArray();
            for (int i = 0; i < chars.length; i++) {
                chars[i] = (char) (chars[i] ^ (81 ^ masks[i % 7]));
            }
            return new String(chars).intern();
        }

        /**
         * Carries the fixed message that the static block builds once.
         */
        public InvalidMacException() {
            super(message);
        }
    }
}
