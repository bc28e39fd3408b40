package com.elrorio.inet.ssh.protocol.v2.authentication;

public class ClientAuthentication$InvalidCredentialsException extends Exception {

    private static final long serialVersionUID = -5286313697452543134L;

    private static final String defaultMessage;

    // decodes the obfuscated message
    static {
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 7) {
                case 0:
                    key = 120;
                    break;
                case 1:
                    key = 99;
                    break;
                case 2:
                    key = 108;
                    break;
                case 3:
                    key = 85;
                    break;
                case 4:
                    key = 55;
                    break;
                case 5:
                    key = 23;
                    break;
                default:
                    key = 57;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (99 ^ key));
        }
        defaultMessage = new String(chars).intern();
    }

    public ClientAuthentication$InvalidCredentialsException() {
        super(defaultMessage);
    }

}
