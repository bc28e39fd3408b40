package com.elrorio.digest;

import com.elrorio.inet.ssh.protocol.messages.Message;

public class Sha1State {
    public static final int blockSize = 64;
    public static final int blockWords = 16;
    public static final int scheduleSize = 80;
    public static final int lengthFieldSize = 8;
    private static final int initA = 0x67452301;
    private static final int initB = 0xefcdab89;
    private static final int initC = 0x98badcfe;
    private static final int initD = 0x10325476;
    private static final int initE = 0xc3d2e1f0;
    private static final int roundKey1 = 0x5a827999;
    private static final int roundKey2 = 0x6ed9eba1;
    private static final int roundKey3 = 0x8f1bbcdc;
    private static final int roundKey4 = 0xca62c1d6;

    private int hashA;
    private int hashB;
    private int hashC;
    private int hashD;
    private int hashE;

    public Sha1State() {
        resetState();
    }

    public void reset() {
        resetState();
    }

    public void processBlock(int[] words) {
        int a = hashA;
        int b = hashB;
        int c = hashC;
        int d = hashD;
        int e = hashE;
        boolean flag = MessageDigestHash.isDisabled();
        for (int i = 0; i < words.length; i++) {
            int temp;
            if (!flag && i >= blockWords) {
                words[i] = Integer.rotateLeft(
                        words[i - 3] ^
                                words[i - 8] ^
                                words[i - 14] ^
                                words[i - 16], 1);
            }
            if (flag) {
                temp = i + blockWords;
            } else if (i < 20) {
                temp = Integer.rotateLeft(a, 5) +
                        choose(b, c, d) +
                        e +
                        words[i] +
                        roundKey1;
            } else if (i < 40) {
                temp = Integer.rotateLeft(a, 5) +
                        parity(b, c, d) +
                        e +
                        words[i] +
                        roundKey2;
            } else if (i < 60) {
                temp = Integer.rotateLeft(a, 5) +
                        majority(b, c, d) +
                        e +
                        words[i] +
                        roundKey3;
            } else {
                temp= Integer.rotateLeft(a, 5) +
                        xorAll(b, c, d) +
                        e +
                        words[i] +
                        roundKey4;
            }
            e = d;
            d = c;
            c = Integer.rotateLeft(b, 30);
            b = a;
            a = temp;
            if (flag) {
                break;
            }
        }
        hashA += a;
        hashB += b;
        hashC += c;
        hashD += d;
        hashE += e;
        if (Message.getStateTag() == null) {
            MessageDigestHash.setEnabled(!flag);
        }
    }

    public int getHashA() {
        return hashA;
    }

    public int getHashB() {
        return hashB;
    }

    public int getHashC() {
        return hashC;
    }

    public int getHashD() {
        return hashD;
    }

    public int getHashE() {
        return hashE;
    }

    @Override
    public String toString() {
        return labels[1] +
                hashA +
                labels[0] +
                hashB +
                labels[4] +
                hashC +
                labels[3] +
                hashD +
                labels[2] +
                hashE +
                '}';
    }

    private void resetState() {
        hashA = initA;
        hashB = initB;
        hashC = initC;
        hashD = initD;
        hashE = initE;
    }

    private int choose(int x, int y, int z) {
        return z ^ (x & (y ^ z));
    }

    private int parity(int x, int y, int z) {
        return x ^ y ^ z;
    }

    private int majority(int x, int y, int z) {
        return x & y | x & z | y & z;
    }

    private int xorAll(int x, int y, int z) {
        return x ^ y ^ z;
    }

    private static final String[] labels = decodeLabels();

    // Decodes the label strings used by toString()
    private static String[] decodeLabels() {
        String[] strings = new String[5];
        int index = 0;
        String encoded = "";
        int length = encoded.length();
        char delim = '\u0004';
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
                        int key = 117;
                        int charLen = chars.length;
                        for (int i = 0; charLen > i; i++) {
                            int mask;
                            switch(i%7){

                                case 1:
                                    mask = 91;
                                    break;

                                case 5:
                                    mask = 125;
                                    break;

                                case 4:
                                    mask = 118;
                                    break;

                                case 3:
                                    mask = 87;
                                    break;

                                case 2:
                                    mask = 83;
                                    break;

                                case 0:
                                    mask = 122;
                                    break;

                                default:
                                    mask = 18;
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
                            delim = '\u0004';
                            position = -1;
                            position++;
                            currentString = encoded.substring(position, Math.min(position + delim, encoded.length()));
                            code = 0;
                            break;
                        }
                    case 0:
                        char[] chars2 = currentString.toCharArray();
                        int key2 = 110;
                        int charLen2 = chars2.length;
                        for (int i = 0; charLen2 > i; i++) {
                            int mask;
                            switch(i%7){

                                case 1:
                                    mask = 91;
                                    break;

                                case 5:
                                    mask = 125;
                                    break;

                                case 4:
                                    mask = 118;
                                    break;

                                case 3:
                                    mask = 87;
                                    break;

                                case 2:
                                    mask = 83;
                                    break;

                                case 0:
                                    mask = 122;
                                    break;

                                default:
                                    mask = 18;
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
