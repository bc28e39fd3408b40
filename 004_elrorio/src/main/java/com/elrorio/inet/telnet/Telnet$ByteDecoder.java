package com.elrorio.inet.telnet;

import java.io.IOException;
import java.io.InputStream;

public abstract class Telnet$ByteDecoder {
    final Telnet telnet;

    public Telnet$ByteDecoder(Telnet telnet) {
        this.telnet = telnet;
    }

    public abstract String getDecodedString(byte[] buf, InputStream inputStream);

    public byte[] getBytes(int length, InputStream inputStream) throws IOException {
        byte[] buffer = new byte[length + 1];

        for(int i = 0; i < length; ++i) {
            buffer[i + 1] = (byte)inputStream.read();
        }

        return buffer;
    }
}
