package com.elrorio.inet.telnet;

import java.io.InputStream;

public class Telnet$UTF8Decoder extends Telnet$ByteDecoder {
    final Telnet telnet4;
    private static final String charsetName;

    public Telnet$UTF8Decoder(Telnet telnet) {
        super(telnet);
        telnet4 = telnet;
    }

    public String getDecodedString(byte[] b, InputStream stream) {
        byte[] bytes = null;

        String e;
        try {
            // the lead byte tells how many continuation bytes follow
            if ((b[0] & 240) == 240) {
                bytes = this.getBytes(3, stream);
            } else if ((b[0] & 224) == 224) {
                bytes = this.getBytes(2, stream);
            } else if ((b[0] & 192) == 192) {
                bytes = this.getBytes(1, stream);
            }

            if (bytes == null) {
                return new String(b, charsetName);
            }

            bytes[0] = b[0];
            e = new String(bytes, charsetName);
        } catch (Exception ex) {
            e = new String(b);
        }

        return e;
    }

    static {
        String temp = "";
        int num = temp.length();
        StringBuffer tempBuff = new StringBuffer(temp);

        for(int i = 0; i < num; ++i) {
            int mask = 0;
            switch(i % 5) {
                case 0:
                    mask = 94;
                    break;
                case 1:
                    mask = 119;
                    break;
                case 2:
                    mask = 122;
                    break;
                case 3:
                    mask = 74;
                    break;
                default:
                    mask = 112;
            }

            mask ^= tempBuff.charAt(i);
            tempBuff.setCharAt(i, (char)mask);
        }

        temp = tempBuff.toString();
        charsetName = (new String(temp)).intern();
    }
}
