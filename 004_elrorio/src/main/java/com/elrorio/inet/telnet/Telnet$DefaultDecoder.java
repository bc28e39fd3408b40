package com.elrorio.inet.telnet;

import java.io.InputStream;

public class Telnet$DefaultDecoder extends Telnet$ByteDecoder {
    final Telnet telnet2;

    public Telnet$DefaultDecoder(Telnet telnet) {
        super(telnet);
        telnet2 = telnet;
    }

    public String getDecodedString(byte[] buffer, InputStream stream) {
        try {
            String characterSet = null;
            characterSet = telnet2.getCharacterSet();
            return characterSet != null ? new String(buffer, characterSet) : new String(buffer);
        } catch (Exception exception) {
            return new String(buffer);
        }
    }
}
