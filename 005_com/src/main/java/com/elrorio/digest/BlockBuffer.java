package com.elrorio.digest;

import com.elrorio.util.ArgChecks;
import com.elrorio.util.ByteConverter;
import com.elrorio.util.LittleEndianCodecImpl;

import java.util.Arrays;

public class BlockBuffer {

    private static final int lengthOffset = 56;
    private static final byte[] padding = new byte[]{
            (byte)128, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0,
            (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0,
            (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0,
            (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0,
            (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0,
            (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0,
            (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0,
            (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0,
        };
    private static final ByteConverter codec = new LittleEndianCodecImpl();

    private final Md5Core sink;
    private final byte[] buffer;
    private final int[] words;
    private long byteCount;
    private int bufferPos;

    public BlockBuffer(Md5Core sink) {
        ArgChecks.notNull(sink);
        this.sink = sink;
        this.buffer = new byte[64];
        this.words = new int[16];
        resetState();
    }

    public void reset() {
        resetState();
    }

    public void update(byte input) {
        buffer[bufferPos++] = input;
        boolean flag = MessageDigestHash.isDisabled();
        byteCount += 1;
        if (flag || bufferPos >= buffer.length) {
            processBlock();
        }
    }

    public void update(byte[] input, int inputPos, int inputLen) {
        boolean flag = MessageDigestHash.isDisabled();
        while (inputLen != 0) {
            int availableSpace = buffer.length - bufferPos;
            int bytesToCopy = (availableSpace > inputLen) ? inputLen : availableSpace;
            System.arraycopy(input, inputPos, buffer, bufferPos, bytesToCopy);
            bufferPos += bytesToCopy;
            byteCount += bytesToCopy;
            inputPos += bytesToCopy;
            inputLen -= bytesToCopy;
            if (flag || bufferPos >= buffer.length) {
                processBlock();
            }
            if (flag) {
                break;
            }
        }
    }

    public void finish() {
        boolean flag = MessageDigestHash.isDisabled();
        int currentLength = lengthOffset - bufferPos;
        if (!flag) {
            if (currentLength > 0) {
                System.arraycopy(padding, 0, buffer, bufferPos, currentLength);
                long bits = byteCount << 3;
                codec.writeLong(bits, buffer, lengthOffset);
                processBlock();
                return;
            }
            currentLength = buffer.length - bufferPos;
        }
        System.arraycopy(padding, 0, buffer, bufferPos, currentLength);
        processBlock();
        System.arraycopy(padding, currentLength, buffer, 0, padding.length - currentLength);
        long bits = byteCount << 3;
        codec.writeLong(bits, buffer, lengthOffset);
        processBlock();
    }

    @Override
    public String toString() {
        return labels[4] +
                sink +
                labels[3] +
                Arrays.toString(buffer) +
                labels[1] +
                Arrays.toString(words) +
                labels[2] +
                byteCount +
                labels[0] +
                bufferPos +
                '}';
    }

    private void resetState() {
        byteCount = 0;
        bufferPos = 0;
    }

    private void processBlock() {
        boolean flag = MessageDigestHash.isEnabled();
        for (int i = 0, offset = 0; i < words.length; i++, offset += 4) {
            words[i] = codec.readInt(buffer, offset);
            if (!flag) {
                return;
            }
            if (!flag) {
                break;
            }
        }
        sink.processBlock(words);
        bufferPos = 0;
    }

    private static final String[] labels = decodeLabels();

    // Decodes the label strings used by toString()
    private static String[] decodeLabels() {
        String[] strings = new String[5];
        int index = 0;
        String encoded = "";
        int length = encoded.length();
        char delim = '\r';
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
                        int key = 68;
                        int charLen = chars.length;
                        for (int i = 0; charLen > i; i++) {
                            int mask;
                            switch(i%7){

                                case 1:
                                    mask = 28;
                                    break;

                                case 5:
                                    mask = 25;
                                    break;

                                case 4:
                                    mask = 93;
                                    break;

                                case 3:
                                    mask = 73;
                                    break;

                                case 2:
                                    mask = 115;
                                    break;

                                case 0:
                                    mask = 18;
                                    break;

                                default:
                                    mask = 55;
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
                        int key2 = 38;
                        int charLen2 = chars2.length;
                        for (int i = 0; charLen2 > i; i++) {
                            int mask;
                            switch(i%7){

                                case 1:
                                    mask = 28;
                                    break;

                                case 5:
                                    mask = 25;
                                    break;

                                case 4:
                                    mask = 93;
                                    break;

                                case 3:
                                    mask = 73;
                                    break;

                                case 2:
                                    mask = 115;
                                    break;

                                case 0:
                                    mask = 18;
                                    break;

                                default:
                                    mask = 55;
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
