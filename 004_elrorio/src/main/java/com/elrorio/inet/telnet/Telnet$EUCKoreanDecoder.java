package com.elrorio.inet.telnet;

import java.io.InputStream;

public class Telnet$EUCKoreanDecoder extends Telnet$ByteDecoder {
    final Telnet telnet3;
    private static final String charsetName;

    public Telnet$EUCKoreanDecoder(Telnet telnet) {
        super(telnet);
        telnet3 = telnet;
    }

    public String getDecodedString(byte[] buffer, InputStream stream) {
        byte[] bytes = null;

        String decodedString;
        try {
            int b = buffer[0] & 0xFF;
            if (b >= 161 && b <= 254) {
                bytes = this.getBytes(1, stream);
            }

            if (bytes == null) {
                return new String(buffer, charsetName);
            }

            bytes[0] = buffer[0];
            decodedString = new String(bytes, charsetName);
        } catch (Exception ex) {
            decodedString = new String(buffer);
        }

        return decodedString;
    }

    static {
        String temp = "";
        int num = temp.length();
        StringBuffer tempBuff = new StringBuffer(temp);

        for(int i = 0; i < num; ++i) {
            int mask = 0;
            switch(i % 5) {
                case 0:
                    mask = 35;
                    break;
                case 1:
                    mask = 110;
                    break;
                case 2:
                    mask = 29;
                    break;
                case 3:
                    mask = 25;
                    break;
                default:
                    mask = 96;
            }

            mask ^= tempBuff.charAt(i);
            tempBuff.setCharAt(i, (char)mask);
        }

        temp = tempBuff.toString();
        charsetName = (new String(temp)).intern();
    }
}
