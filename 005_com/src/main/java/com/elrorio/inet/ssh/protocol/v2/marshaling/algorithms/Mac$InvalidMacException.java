package com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms;

/**
 * Invalid MAC exception
 */
public class Mac$InvalidMacException extends Mac$OperationException {

    public Mac$InvalidMacException() {
        super(message);
    }

    private static final String message;


    static {
        char[] cs = "".toCharArray();
        for (int i1 = 0; cs.length > i1; i1++) {
            char c1 = cs[i1];
            int mask;
            switch (i1 % 7) {
                case 0:
                    mask = 58;
                    break;
                case 1:
                    mask = 87;
                    break;
                case 2:
                    mask = 15;
                    break;
                case 3:
                    mask = 79;
                    break;
                case 4:
                    mask = 62;
                    break;
                case 5:
                    mask = 21;
                    break;
                default:
                    mask = 93;
                    break;
            }
            cs[i1] = (char) (c1 ^ (80 ^ mask));
        }
        message = new String(cs).intern();
    }
}
