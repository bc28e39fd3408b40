/*
 * Reads a marker-delimited text key pair whose begin and end markers embed the subclass's
 * algorithm name, and turns it into a KeyPair. The public restoreKeyPair parses the text into a
 * Record (marker checks, header lookups, hex IV, base64 body). When the record reports encryption,
 * it decrypts the record with the passphrase, then hands it to the subclass's
 * restoreKeyPair(Record) for the algorithm-specific fields. Subclasses supply getAlgorithm and
 * that hook. Each instance fills its own cipher factory in the constructor, and all marker and
 * header strings come from the static table built at class load.
 */
package com.elrorio.inet.ssh.util.keyreader.openssh;

import com.elrorio.inet.ssh.util.keyreader.CipherFactory;
import com.elrorio.inet.ssh.util.keyreader.FormatException;
import com.elrorio.inet.ssh.util.keyreader.KeyPairFormat;
import com.elrorio.inet.ssh.util.keyreader.KeyPairSpec;
import com.elrorio.inet.util.Base64;
import com.elrorio.util.ArgChecks;
import com.elrorio.util.StringTools;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.util.ArrayList;
import java.util.List;

public abstract class OpenSSHFormat implements KeyPairFormat {

    private static final String dekInfoKey;

    private static final String keyTypeHeader;

    private static final String endMarkerSuffix;

    private static final String delimiter = "";

    private static final String procTypeKey;

    private static final String beginMarkerSuffix;

    private static final String emptyValue = "";

    protected abstract String getAlgorithm();

    protected abstract KeyPairSpec restoreKeyPair(Record record) throws IOException;

    private final Base64 base64 = new Base64();

    private final CipherFactory cipherFactory = new CipherFactory();

    protected OpenSSHFormat() {
        // Both cipher entries are registered per instance before any call, so Record.decrypt in
        // restoreKeyPair receives a factory that already holds them.
        cipherFactory.add(stringTable[14], stringTable[11], 24);
        cipherFactory.add(stringTable[0], stringTable[16], 16);
    }

    @Override
    public KeyPair restoreKeyPair(byte[] keyPairBytes, String passphrase) throws FormatException {
        ArgChecks.checkNotNull(keyPairBytes);
        // The cast picks the Object overload of checkNotNull; a null passphrase is rejected even
        // for unencrypted keys, since the check runs before parsing.
        ArgChecks.checkNotNull((Object) passphrase);

        // Parsing sits outside the try, so malformed text surfaces as IllegalArgumentException
        // from parseRecord rather than as FormatException.
        Record record = parseRecord(keyPairBytes);
        try {
            if (record.isEncrypted()) {
                KeyFactory keyFactory = new KeyFactory(passphrase, record.getIv());
                // The decrypted record replaces the parsed one, so the subclass is handed the
                // decrypted data whenever the record was encrypted.
                record = record.decrypt(cipherFactory, keyFactory);
            }

            return restoreKeyPair(record).toKeyPair();
        } catch (IOException e) {
            // Only the message is kept; the original exception is not attached as the cause.
            throw new FormatException(e.getMessage());
        } catch (GeneralSecurityException e) {
            throw new FormatException(e.getMessage());
        }
    }

    private Record parseRecord(byte[] keyPairBytes) {
        try {
            String[] bodyLines = readBodyLines(new String(keyPairBytes, StandardCharsets.US_ASCII));
            String[] procTypeValues = StringTools.split(findValueWithPrefix(stringTable[4], bodyLines), delimiter, false);
            // A header value needs at least two fields; otherwise the fallback is used instead of
            // indexing past the array.
            String algorithm = procTypeValues.length < 2 ? delimiter : procTypeValues[0];
            String[] dekInfoValues = StringTools.split(findValueWithPrefix(stringTable[2], bodyLines), delimiter, false);
            // The DEK info value gives the cipher name in its first field and the hex IV in its
            // second; with fewer than two fields, a default name from the table and an empty IV
            // are used.
            String encryptionAlgorithm = dekInfoValues.length < 2 ? stringTable[6] : dekInfoValues[0];
            byte[] iv = dekInfoValues.length < 2 ? new byte[0] : hexToBytes(dekInfoValues[1].trim());
            byte[] keyPairData = decodeBase64Lines(bodyLines);
            return new Record(getAlgorithm(), algorithm, encryptionAlgorithm, iv, keyPairData);
        } catch (Exception e) {
            throw new IllegalArgumentException(stringTable[15]);
        }
    }

    private String[] readBodyLines(String text) throws IOException {
        BufferedReader reader = new BufferedReader(new StringReader(text));
        String firstLine = reader.readLine();
        // The first line must begin with a marker built as prefix, algorithm name and suffix, so a
        // key for another subclass's algorithm fails this check.
        ArgChecks.checkArgument(firstLine != null
                && firstLine.startsWith(stringTable[12] + getAlgorithm() + stringTable[9]), stringTable[13]);
        String line;
        List<String> lines = new ArrayList<>();
        while ((line = reader.readLine()) != null) {
            lines.add(line);
        }

        // The last line is removed and must carry the end marker; with no lines after the first,
        // remove(-1) throws, which parseRecord turns into IllegalArgumentException.
        line = lines.remove(lines.size() - 1);
        ArgChecks.checkArgument(line.startsWith(stringTable[8] + getAlgorithm() + stringTable[10]), stringTable[17]);
        return lines.toArray(new String[0]);
    }

    private String findValueWithPrefix(String prefix, String[] lines) {
        for (String line : lines) {
            if (line.startsWith(prefix)) {
                // Only the first line with the prefix counts; its remainder is trimmed.
                return line.substring(prefix.length()).trim();
            }
        }
        return "";
    }

    private byte[] hexToBytes(String hex) {
        // Two hex digits make one byte, e.g. "0A1F" gives {0x0A, 0x1F}; with odd length the last
        // substring runs past the end and throws.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < hex.length(); i += 2) {
            bytes[i / 2] = (byte) Integer.parseInt(hex.substring(i, i + 2), 16);
        }
        return bytes;
    }

    private byte[] decodeBase64Lines(String[] bodyLines) {
        StringBuffer data = new StringBuffer();
        int i = 0;
        // Skip the leading header lines, then join the remaining encoded lines
        while (i < bodyLines.length && bodyLines[i].indexOf(delimiter) >= 0) {
            i++;
        }
        for (; i < bodyLines.length; i++) {
            // Lines are joined with no separator, so the base64 text is decoded as one continuous
            // block.
            data.append(bodyLines[i]);
        }
        return base64.decode(data.toString().toCharArray());
    }

    @Override
    public boolean equals(Object o) {
        // Equality depends only on the concrete class, so any two instances of one subclass are
        // equal.
        return this == o || o != null && getClass().equals(o.getClass());
    }

    private static final String[] stringTable;
    static {
        String[] table = new String[18];
        // Filling first leaves unused slots as empty strings rather than null.
        java.util.Arrays.fill(table, "");
        int index = 0;
        String rawString = "";
        int pointer = 11;
        int key = 96;
        boolean lastSegment = false;
        // The table is stored as two segments of length-prefixed entries, each with its own key
        for (int i = -1; ; ) {
            String substring = rawString.substring(++i, Math.min(i + pointer, rawString.length()));
            char[] charArray = substring.toCharArray();
            for (int j = 0; j < charArray.length; ++j) {
                char c = charArray[j];
                // The mask for each character cycles every seven positions and is combined with
                // the segment key; for example position 8 gives 8 % 7 = 1 and uses key ^ 57.
                int cipherCharValueAbsoluteValue = j % 7;
                char decodedChar;
                switch (cipherCharValueAbsoluteValue) {
                    case 0:
                        decodedChar = (char) (c ^ key ^ 28);
                        break;
                    case 1:
                        decodedChar = (char) (c ^ key ^ 57);
                        break;
                    case 2:
                        decodedChar = (char) (c ^ key ^ 112);
                        break;
                    case 3:
                        decodedChar = (char) (c ^ key ^ 113);
                        break;
                    case 4:
                        decodedChar = (char) (c ^ key ^ 119);
                        break;
                    case 5:
                        decodedChar = (char) (c ^ key ^ 107);
                        break;
                    default:
                        decodedChar = (char) (c ^ key ^ 97);
                }
                charArray[j] = decodedChar;
            }
            table[index++] = new String(charArray).intern();
            i += pointer;
            if (i < rawString.length()) {
                // The character right after an entry is read as the length of the next entry.
                pointer = rawString.charAt(i);
                continue;
            }
            if (lastSegment) {
                break;
            }
            // Once the first segment is used up, the loop restarts on the second with a new key
            // and first-entry length, and lastSegment ends the loop after that one.
            rawString = "";
            pointer = 17;
            i = -1;
            key = 75;
            lastSegment = true;
        }
        stringTable = table;
        // Named constants are taken from fixed slots of the finished table.
        beginMarkerSuffix = table[1];
        dekInfoKey = table[3];
        keyTypeHeader = table[7];
        procTypeKey = table[5];
        endMarkerSuffix = table[10];
    }
}
