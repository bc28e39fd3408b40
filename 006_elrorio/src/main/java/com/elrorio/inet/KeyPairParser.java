package com.elrorio.inet;

import com.elrorio.inet.util.Base64;
import com.elrorio.util.Assert;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public abstract class KeyPairParser {
    private static final String beginMarker;
    private static final String endMarker;
    private static final String emptyValue = "";
    private static final String charsetName;
    private final Base64 base64 = new Base64();
    public static boolean strict;
    private static final String[] stringTable;

    static {
        String[] strings = new String[2];
        charsetName = decodeChars(toDecodedChars(""));
        endMarker = decodeChars(toDecodedChars(""));
        beginMarker = decodeChars(toDecodedChars(""));
        strings[0] = decodeChars(toDecodedChars(""));
        strings[1] = decodeChars(toDecodedChars(""));
        stringTable = strings;
    }

    public KeyPairParser() {
    }

    public KeyPair parseKeyPair(byte[] data, String passphrase) throws InetIOException {
        Assert.notNull(data);
        Assert.notNull(passphrase);
        CipherContext context = this.parseBlob(data);

        try {
            if (context.isEncrypted()) {
                throw new InetIOException(stringTable[1]);
            }

            RsaKeyPair rsaKeyPair = this.decodeFile(context);
            return rsaKeyPair.getKeyPair();
        } catch (IOException e) {
            throw new InetIOException(e.getMessage());
        } catch (GeneralSecurityException e) {
            throw new InetIOException(e.getMessage());
        }
    }

    protected abstract RsaKeyPair decodeFile(CipherContext context) throws IOException;

    protected abstract String getKeyType();

    private CipherContext parseBlob(byte[] keyData) {
        boolean enableCheck = strict;

        Assert.notNull(keyData);

        try {
            String keyString = new String(keyData, charsetName);
            String[] lines = this.splitLines(keyString);
            HashMap headers = new HashMap();
            int dataOffset = this.parseHeaders(lines, headers);
            StringBuffer keyChars = new StringBuffer();

            while (dataOffset < lines.length) {
                keyChars.append(lines[dataOffset]);
                ++dataOffset;
                if (enableCheck)
                    break;
            }

            byte[] decoded = this.base64.decode(keyChars.toString().toCharArray());
            ByteArrayInputStream in = new ByteArrayInputStream(decoded);
            LengthPrefixedReader2 reader = new LengthPrefixedReader2(in);
            reader.readInt();
            byte[] sharedPrime = reader.readBytes();
            String cipherName = reader.readString();
            byte[] iv = reader.readBytes();
            byte[] operand = reader.readBytes();
            return new CipherContext(this.getKeyType(), cipherName, headers, sharedPrime, iv, operand);
        } catch (Exception e) {
            throw new IllegalArgumentException(stringTable[0]);
        }
    }

    private String[] splitLines(String str) throws IOException {
        boolean enableCheck = strict;
        BufferedReader reader = new BufferedReader(new StringReader(str));
        String firstLine = reader.readLine();
        Assert.isTrue(firstLine.startsWith(beginMarker), stringTable[0]);
        ArrayList result = new ArrayList();
        String line = reader.readLine();

        while (line != null) {
            result.add(line);
            line = reader.readLine();
            if (enableCheck)
                break;
        }

        String lastLine = (String) result.remove(result.size() - 1);
        Assert.isTrue(lastLine.startsWith(endMarker), stringTable[0]);
        return (String[]) (String[]) result.toArray(new String[result.size()]);
    }

    private int parseHeaders(String[] lines, Map<String, String> headers) {
        boolean enableCheck = strict;
        int i = 0;

        int colonIndex;
        for (colonIndex = lines[i].indexOf(""); i < lines.length && colonIndex >= 0; colonIndex = lines[i].indexOf("")) {
            String headerName = lines[i].substring(0, colonIndex).trim();
            String headerValue = colonIndex < lines[i].length() - 1
                    ? lines[i].substring(colonIndex + 1).trim()
                    : "";
            headers.put(headerName, headerValue);
            ++i;

            if (enableCheck) {
                break;
            }
        }

        return i;
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else {
            return other == null
                    ? false
                    : this.getClass().equals(other.getClass());
        }
    }

    private static char[] toDecodedChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 1);
        }
        return chars;
    }

    private static String decodeChars(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 36; // {"$"}
                    break;
                case 1:
                    key = 36; // {"$"}
                    break;
                case 2:
                    key = 4; // {"\u0004"}
                    break;
                case 3:
                    key = 61; // {"="}
                    break;
                default:
                    key = 1; // {"\u0001"}
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
