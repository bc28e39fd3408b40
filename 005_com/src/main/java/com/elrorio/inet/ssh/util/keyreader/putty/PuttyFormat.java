package com.elrorio.inet.ssh.util.keyreader.putty;

import com.elrorio.inet.ssh.util.keyreader.FormatException;
import com.elrorio.inet.ssh.util.keyreader.KeyPairFormat;
import com.elrorio.util.Base64Format;
import com.elrorio.util.HexCodec;
import com.elrorio.util.ArgChecks;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Putty SSH-2 key pair format base class.
 */
public abstract class PuttyFormat implements KeyPairFormat {

    // Decodes the lookup strings.
    static {
        String[] lookupStrings = new String[20];
        int count = 0;
        String str = "";
        int length = str.length();
        char chunkLength = '\u000e';
        int key = 29;
        boolean secondPart = false;
        int position = -1;
        while (true) {
            position++;
            char[] chars = str.substring(position, Math.min(position + chunkLength, str.length())).toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int mask;
                switch (i % 7) {
                    case 0:
                        mask = 51;
                        break;
                    case 1:
                        mask = 125;
                        break;
                    case 2:
                        mask = 37;
                        break;
                    case 3:
                        mask = 112;
                        break;
                    case 4:
                        mask = 30;
                        break;
                    case 5:
                        mask = 37;
                        break;
                    default:
                        mask = 63;
                        break;
                }
                chars[i] = (char) (chars[i] ^ (key ^ mask));
            }
            lookupStrings[count++] = new String(chars).intern();
            if ((position += chunkLength) < length) {
                chunkLength = str.charAt(position);
                continue;
            }
            if (secondPart) {
                LOOKUP_STRINGS = lookupStrings;
                break;
            }
            str = "";
            length = str.length();
            chunkLength = '\u000b';
            key = 14;
            secondPart = true;
            position = -1;
        }
    }

    private static final String[] LOOKUP_STRINGS;

    /**
     * Restores a key pair from the Putty SSH-2 file format.
     *
     * @param data     key pair data
     * @param password password
     * @return key pair
     * @throws FormatException if the data are not in putty SSH-2 format
     */
    @Override
    public KeyPair restoreKeyPair(byte[] data, String password) throws FormatException {
        ArgChecks.checkNotNull(data);
        ArgChecks.checkNotNull((Object) password);
        try {
            Record parseRecord = parseRecord(data);
            byte[] privateKeyData = parseRecord.encrypted() ? decryptPrivateKey(parseRecord, password) : parseRecord.privateKeyData;
            return keyPairFor(parseRecord.publicKeyData, privateKeyData);
        } catch (Exception e) {
            throw new FormatException(e);
        }
    }

    protected abstract KeyPair keyPairFor(byte[] bArr, byte[] bArr2) throws Exception;

    protected abstract String sshAlgorithm();

    private Record parseRecord(byte[] bArr) {
        try {
            Map<String, String> parseFields = parseFields(new String(bArr, StandardCharsets.US_ASCII));
            String str = parseFields.get(parseFields.keySet().stream().filter(str2 -> {
                return str2.startsWith(LOOKUP_STRINGS[8]);
            }).findFirst().get());
            ArgChecks.checkArgument(sshAlgorithm().equalsIgnoreCase(str), String.format(LOOKUP_STRINGS[12], str));
            String str3 = parseFields.get(LOOKUP_STRINGS[4]);
            String str4 = parseFields.get(LOOKUP_STRINGS[15]);
            byte[] parseData = Base64Format.parseData(parseFields.get(LOOKUP_STRINGS[7]));
            byte[] parseData2 = Base64Format.parseData(parseFields.get(LOOKUP_STRINGS[19]));
            String str5 = parseFields.get(LOOKUP_STRINGS[17]);
            return new Record(str, str3, str4, parseData, parseData2, HexCodec.parseHex(str5, ""), parseKeyDerivation(parseFields));
        } catch (Exception e) {
            throw new IllegalArgumentException(LOOKUP_STRINGS[5]);
        }
    }

    private Map<String, String> parseFields(String str) throws Exception {
        BufferedReader bufferedReader = new BufferedReader(new StringReader(str));
        Map<String, String> fields = new HashMap<>();
        String readLine;
        while ((readLine = bufferedReader.readLine()) != null) {
            Scanner useDelimiter = new Scanner(readLine).useDelimiter("");
            String trim = useDelimiter.next().trim();
            String trim2 = useDelimiter.hasNext() ? useDelimiter.skip("").nextLine().trim() : "";
            int fieldIndex = -1;
            if (LOOKUP_STRINGS[3].equals(trim)) {
                fieldIndex = 0;
            } else if (LOOKUP_STRINGS[13].equals(trim)) {
                fieldIndex = 1;
            }
            switch (fieldIndex) {
                case 0:
                case 1:
                    // multi-line value: the header holds the number of lines that follow
                    trim2 = readLines(bufferedReader, Integer.parseInt(trim2));
                    break;
            }
            fields.put(trim, trim2);
        }
        return fields;
    }

    private String readLines(BufferedReader bufferedReader, int lineCount) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < lineCount; i++) {
            String readLine = bufferedReader.readLine();
            if (readLine == null) {
                throw new IOException(LOOKUP_STRINGS[10]);
            }
            sb.append(readLine);
        }
        return sb.toString();
    }

    private Record.KeyDerivation parseKeyDerivation(Map<String, String> map) {
        String str = map.get(LOOKUP_STRINGS[0]);
        if (str == null) {
            return new Record.NullDerivation();
        }
        if (!str.startsWith(LOOKUP_STRINGS[9])) {
            throw new IllegalArgumentException(String.format(LOOKUP_STRINGS[16], str));
        }
        String salt = map.get(LOOKUP_STRINGS[18]);
        return Record.Argon2Derivation.derivationFor(str, salt, Integer.parseInt(map.get(LOOKUP_STRINGS[11])), Integer.parseInt(map.get(LOOKUP_STRINGS[2])), Integer.parseInt(map.get(LOOKUP_STRINGS[14])));
    }

    private byte[] decryptPrivateKey(Record record, String str) throws Exception {
        Cipher instance = Cipher.getInstance(LOOKUP_STRINGS[6]);
        Record.KeyData keyDataFor = record.keyDerivation.keyDataFor(str, 32, instance.getBlockSize(), 32);
        instance.init(2, new SecretKeySpec(keyDataFor.cipherKeyData, 0, 32, LOOKUP_STRINGS[1]), new IvParameterSpec(keyDataFor.cipherIvKeyData));
        return instance.doFinal(record.privateKeyData);
    }
}
