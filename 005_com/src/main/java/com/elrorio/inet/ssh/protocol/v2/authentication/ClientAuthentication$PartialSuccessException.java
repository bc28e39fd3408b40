package com.elrorio.inet.ssh.protocol.v2.authentication;

public class ClientAuthentication$PartialSuccessException extends Exception {

    private static final long serialVersionUID = -7082299889016575025L;

    private static final String defaultMessage;

    // decodes the obfuscated message
    static {
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 7) {
                case 0:
                    key = 94;
                    break;
                case 1:
                    key = 3;
                    break;
                case 2:
                    key = 28;
                    break;
                case 3:
                    key = 76;
                    break;
                case 4:
                    key = 21;
                    break;
                case 5:
                    key = 106;
                    break;
                default:
                    key = 22;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (102 ^ key));
        }
        defaultMessage = new String(chars).intern();
    }

    public ClientAuthentication$PartialSuccessException() {
        super(defaultMessage);
    }

}
