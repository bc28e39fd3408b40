package com.elrorio.digest;

import com.elrorio.util.ArgChecks;
import com.elrorio.util.BigEndianCodec;
import com.elrorio.util.ByteConverter;

import java.util.Arrays;

public class Sha1Buffer {

    private static final int lengthOffset = 56;
    private static final byte[] padding = new byte[] {
            (byte)128, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0,
            (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0,
            (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0,
            (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0,
            (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0,
            (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0,
            (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0,
            (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0
    };
    private static final ByteConverter codec = new BigEndianCodec();

    private final Sha1State state;
    private final byte[] buffer;
    private final int[] words;
    private long byteCount;
    private int bufferPos;

    public Sha1Buffer(Sha1State sha1State) {
        ArgChecks.notNull(sha1State);
        this.state = sha1State;
        this.buffer = new byte[64];
        this.words = new int[80];
        resetState();
    }

    public void reset() {
        resetState();
    }

    public void update(byte b) {
        buffer[bufferPos++] = b;
        boolean flag = MessageDigestHash.isDisabled();
        byteCount += 1;
        if (!flag && bufferPos < buffer.length) {
            return;
        }
        processBlock();
    }

    public void update(byte[] msgBuffer, int offset, int length) {
        boolean flag = MessageDigestHash.isDisabled();
        while (length != 0) {
            int numToCopy = buffer.length - bufferPos;
            if (!flag && numToCopy > length) {
                numToCopy = length;
            }
            System.arraycopy(msgBuffer, offset, buffer, bufferPos, numToCopy);
            bufferPos += numToCopy;
            byteCount += numToCopy;
            offset += numToCopy;
            length -= numToCopy;
            if (flag || bufferPos >= buffer.length) {
                processBlock();
                if (flag) {
                    break;
                }
            }
        }
    }

    public void finish() {
        boolean flag = MessageDigestHash.isEnabled();
        int index = lengthOffset - bufferPos;
        if (flag) {
            if (index > 0) {
                System.arraycopy(padding, 0, buffer, bufferPos, index);
                long bits = byteCount << 3;
                codec.writeLong(bits, buffer, lengthOffset);
                processBlock();
                return;
            }
            index = buffer.length - bufferPos;
        }
        System.arraycopy(padding, 0, buffer, bufferPos, index);
        processBlock();
        System.arraycopy(padding, index, buffer, 0, padding.length - index);
        long bits = byteCount << 3;
        codec.writeLong(bits, buffer, lengthOffset);
        processBlock();
    }

    @Override
    public String toString() {
        return labels[1] +
                state +
                labels[3] +
                Arrays.toString(buffer) +
                labels[0] +
                Arrays.toString(words) +
                labels[4] +
                byteCount +
                labels[2] +
                bufferPos +
                '}';
    }

    private void resetState() {
        byteCount = 0;
        bufferPos = 0;
    }

    private void processBlock() {
        boolean flag = MessageDigestHash.isDisabled();
        for (int i = 0, offset = 0; i < 16; i++, offset += 4) {
            words[i] = codec.readInt(buffer, offset);
            if (flag) {
                return;
            }
            if (flag) {
                break;
            }
        }
        state.processBlock(words);
        bufferPos = 0;
    }

    private static final String[] labels = decodeLabels();

    // Decodes the label strings used by toString()
    private static String[] decodeLabels() {
        String[] strings = new String[5];
        int index = 0;
        String encoded = "";
        int length = encoded.length();
        char delim = '\f';
        int position = -1;
        outer:
        while (true) {
            position++;
            String currentString = encoded.substring(position, Math.min(position + delim, encoded.length()));
            int code = -1;
            while (true) {
                switch (code) {
                    default:
                        char[] chars = currentString.toCharArray();
                        int key = 74;
                        int charLen = chars.length;
                        for (int i = 0; charLen > i; i++) {
                            int mask;
                            switch(i%7){

                                case 1:
                                    mask = 124;
                                    break;

                                case 5:
                                    mask = 96;
                                    break;

                                case 4:
                                    mask = 125;
                                    break;

                                case 3:
                                    mask = 24;
                                    break;

                                case 2:
                                    mask = 30;
                                    break;

                                case 0:
                                    mask = 127;
                                    break;

                                default:
                                    mask = 3;
                                    break;
                            }
                            chars[i] = (char)(chars[i] ^ (key ^ mask));
                        }
                        String temp = new String(chars).intern();
                        strings[index++] = temp;
                        if ((position += delim) < length) {
                            delim = encoded.charAt(position);
                            continue outer;
                        } else {
                            encoded = "";
                            length = encoded.length();
                            delim = '\u000f';
                            position = -1;
                            position++;
                            currentString = encoded.substring(position, Math.min(position + delim, encoded.length()));
                            code = 0;
                            break;
                        }
                    case 0:
                        char[] chars2 = currentString.toCharArray();
                        int key2 = 98;
                        int charLen2 = chars2.length;
                        for (int i = 0; charLen2 > i; i++) {
                            int mask;
                            switch(i%7){

                                case 1:
                                    mask = 124;
                                    break;

                                case 5:
                                    mask = 96;
                                    break;

                                case 4:
                                    mask = 125;
                                    break;

                                case 3:
                                    mask = 24;
                                    break;

                                case 2:
                                    mask = 30;
                                    break;

                                case 0:
                                    mask = 127;
                                    break;

                                default:
                                    mask = 3;
                                    break;
                            }
                            chars2[i] = (char)(chars2[i] ^ (key2 ^ mask));
                        }
                        String temp2 = new String(chars2).intern();
                        strings[index++] = temp2;
                        if ((position += delim) < length) {
                            delim = encoded.charAt(position);
                            position++;
                            currentString = encoded.substring(position, Math.min(position + delim, encoded.length()));
                        } else {
                            return strings;
                        }
                }
                code = 0;
            }
        }
    }

}
