package com.elrorio.inet.serial;

public class ProtocolException extends CodecException {

    private transient ProtocolMessage protocolMessage;
    private static final String[] messageParts = {xorDecode(toChars("")), xorDecode(toChars(""))};

    /**
     * Constructor
     * @param protocolMessage the message being decoded when the exception was generated.
     */
    public ProtocolException(ProtocolMessage protocolMessage) {
        super(new StringBuffer().append(messageParts[0]).append(protocolMessage.getName()).
             append(messageParts[1]).toString());
        this.protocolMessage = protocolMessage;
    }

    /**
     * Returns the object which caused the error.
     * @return the object which caused the error.
     */
    public ProtocolMessage getProtocolMessage() {
        return protocolMessage;
    }

    // First step of decoding an obfuscated string constant.
    static private char[] toChars(String s)
    {
        char ac[] = s.toCharArray();
        if(ac.length == 1)
            ac[0] ^= 0x29;
        return ac;
    }

    // XORs each character with a key chosen by its position modulo 5.
    static private String xorDecode(char ac[])
    {
       int l = ac.length;
       char ac1[] = ac;
       for(int i = 0; i < l ; i ++)
       {
         int key;
         switch (i % 5) {
             case 0:
                 key = 45;
                 break;
             case 1:
                 key = 6;
                 break;
             case 2:
                 key = 52;
                 break;
             case 3:
                 key = 72;
                 break;
             default:
                 key = 41;
                 break;
         }
         ac1[i] = (char)(ac1[i] ^ key);
       }
       String s = new String(ac1);
       return s.intern();
    }


}
