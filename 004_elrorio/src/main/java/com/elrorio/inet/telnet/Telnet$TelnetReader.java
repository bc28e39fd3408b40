package com.elrorio.inet.telnet;

import java.io.IOException;
import java.io.InputStream;

public class Telnet$TelnetReader implements Runnable {
    InputStream stream = null;
    private Telnet$ByteDecoder decoder = null;
    final Telnet telnet;
    private static final String[] charsetNames;

    public Telnet$TelnetReader(Telnet telnet, InputStream stream) {
        this.telnet = telnet;
        this.stream = stream;
        String characterSet = telnet.getCharacterSet();
        if (characterSet != null) {
            characterSet = characterSet.trim().toLowerCase();
            if (characterSet.equals(charsetNames[2]) || characterSet.equals(charsetNames[0])) {
                this.decoder = new Telnet$UTF8Decoder(telnet);
                return;
            }

            if (characterSet.equals(charsetNames[1])) {
                this.decoder = new Telnet$EUCKoreanDecoder(telnet);
                return;
            }

            this.decoder = new Telnet$DefaultDecoder(telnet);
            return;
        }

        this.decoder = new Telnet$DefaultDecoder(telnet);
    }

    public void run() {
        byte[] buffer = new byte[1];

        try {
            int charactersRead;
            while((charactersRead = this.stream.read(buffer)) != -1 && charactersRead != 0) {
                this.telnet.fireDataReceived(this.decoder.getDecodedString(buffer, this.stream));
            }
        } catch (IOException e) {
        } finally {
            this.telnet.disconnect();
        }

    }

    static {
        String[] list = new String[3];
        String temp = "";
        int num = temp.length();
        StringBuffer tempBuff = new StringBuffer(temp);

        for(int i = 0; i < num; ++i) {
            int mask = 0;
            switch(i % 5) {
                case 0:
                    mask = 101;
                    break;
                case 1:
                    mask = 44;
                    break;
                case 2:
                    mask = 15;
                    break;
                case 3:
                    mask = 95;
                    break;
                default:
                    mask = 66;
            }

            mask ^= tempBuff.charAt(i);
            tempBuff.setCharAt(i, (char)mask);
        }

        temp = tempBuff.toString();
        list[0] = (new String(temp)).intern();
        temp = "";
        num = temp.length();
        tempBuff = new StringBuffer(temp);

        for(int i = 0; i < num; ++i) {
            int mask = 0;
            switch(i % 5) {
                case 0:
                    mask = 101;
                    break;
                case 1:
                    mask = 44;
                    break;
                case 2:
                    mask = 15;
                    break;
                case 3:
                    mask = 95;
                    break;
                default:
                    mask = 66;
            }

            mask ^= tempBuff.charAt(i);
            tempBuff.setCharAt(i, (char)mask);
        }

        temp = tempBuff.toString();
        list[1] = (new String(temp)).intern();
        temp = "";
        num = temp.length();
        tempBuff = new StringBuffer(temp);

        for(int i = 0; i < num; ++i) {
            int mask = 0;
            switch(i % 5) {
                case 0:
                    mask = 101;
                    break;
                case 1:
                    mask = 44;
                    break;
                case 2:
                    mask = 15;
                    break;
                case 3:
                    mask = 95;
                    break;
                default:
                    mask = 66;
            }

            mask ^= tempBuff.charAt(i);
            tempBuff.setCharAt(i, (char)mask);
        }

        temp = tempBuff.toString();
        list[2] = (new String(temp)).intern();
        charsetNames = list;
    }
}
