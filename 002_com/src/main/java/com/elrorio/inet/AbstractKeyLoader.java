/*
 * Loads a key pair from a text key file. parseDocument decodes the bytes with a fixed charset, and
 * splitLines checks and removes the first and last lines. parseHeaders collects the leading
 * name/value lines, and the remaining lines are joined, Base64-decoded and read field by field
 * into a KeyDocument. loadKeyPair then refuses unsupported documents and asks the subclass's
 * extractor from openExtractor for the key pair. Parse failures surface as
 * IllegalArgumentException, while IO and security failures are rewrapped as KeyException.
 */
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
import java.util.List;
import java.util.Map;

public abstract class AbstractKeyLoader {

    private final static String headerPrefix;
    private final static String empty = "";
    private final static String charsetName;
    /**
     * One decoder per loader instance, used by parseDocument on the joined body lines.
     */
    private final Base64 decoder = new Base64();
    private final static String trailerPrefix;
    private static final String[] strings;

    static {
        // The header and trailer prefixes, the charset name and both messages are computed once at
        // class load, before any instance exists.
        trailerPrefix = decodeString(decodeChars(""));
        charsetName = decodeString(decodeChars(""));
        headerPrefix = decodeString(decodeChars(""));
        String decoded[] = new String[2];
        decoded[0] = decodeString(decodeChars(""));
        decoded[1] = decodeString(decodeChars(""));
        strings = decoded;
    }

    /**
     * Both arguments must be non-null. Parsing runs before the try, so a malformed document comes
     * out as IllegalArgumentException from parseDocument, not as KeyException.
     */
    public KeyPair loadKeyPair(byte keyData[], String keyId) throws KeyException {
        Assert.notNull(keyData);
        Assert.notNull(keyId);
        KeyDocument document = parseDocument(keyData);
        try {
            // Unsupported documents are refused before an extractor is opened, so openExtractor
            // only ever receives supported ones.
            if (document.isUnsupported()) {
                throw new KeyException(strings[0]);
            }
            KeyExtractor extractor = openExtractor(document);
            KeyPair keyPair = extractor.extractKeyPair();
            return keyPair;
        } catch (IOException e) {
            throw new KeyException(e.getMessage());
        } catch (GeneralSecurityException gse) {
            throw new KeyException(gse.getMessage());
        }
    }

    /**
     * Builds the format-specific extractor for a parsed document; an IOException thrown here
     * becomes KeyException in loadKeyPair.
     */
    protected abstract KeyExtractor openExtractor(KeyDocument keydocument)
            throws IOException;

    /**
     * Stored as the format name in every KeyDocument this loader builds.
     */
    protected abstract String getFormatName();

    private KeyDocument parseDocument(byte keyData[]) {
        // When loopGuard is nonzero, the body loop below takes at most one line.
        boolean flag = loopGuard != 0;
        Assert.notNull(keyData);
        try {
            // The text is decoded with the charset name fixed at class load; splitLines has
            // already dropped the first and last lines from what comes back.
            String lines[] = splitLines(new String(keyData, charsetName));
            HashMap properties = new HashMap();
            // Headers go into properties, and lineIndex comes back pointing at the first body
            // line.
            int lineIndex = parseHeaders(lines, properties);
            StringBuffer encodedKey = new StringBuffer();
            do {
                if (lineIndex >= lines.length) {
                    break;
                }
                // Body lines are concatenated with no separator before decoding.
                encodedKey.append(lines[lineIndex]);
                lineIndex++;
                if (flag) {
                    break;
                }
            } while (true);
            byte data[] = decoder.decode(encodedKey.toString().toCharArray());
            // Fields are read in a fixed order: a leading int that is read and not kept, the
            // public key bytes, the type string, the extra data and the key bytes.
            DataReader3 in = new DataReader3(new ByteArrayInputStream(data));
            in.readInt();
            byte publicKey[] = in.readByteArray();
            String type = in.readString();
            byte extraData[] = in.readByteArray();
            byte key[] = in.readByteArray();
            return new KeyDocument(getFormatName(), type, properties, publicKey, extraData, key);
        } catch (Exception e) {
            // Any Exception thrown while parsing, such as a short or corrupt body, becomes this
            // IllegalArgumentException with one fixed message.
            throw new IllegalArgumentException(strings[1]);
        }
    }

    // Checks the first and last lines and returns the lines between them.
    private String[] splitLines(String keyText) throws IOException {
        boolean flag = loopGuard != 0;
        BufferedReader reader = new BufferedReader(new StringReader(keyText));
        String headerLine = reader.readLine();
        // The first line must start with headerPrefix; once checked, it is not kept.
        Assert.isTrue(headerLine.startsWith(headerPrefix), strings[1]);
        List lines = new ArrayList();
        String line = reader.readLine();
        do {
            if (line == null) {
                break;
            }
            lines.add(line);
            line = reader.readLine();
            if (flag) {
                break;
            }
        } while (true);
        // The last line read is taken as the trailer and removed, so the returned array holds only
        // the lines between the first and the last.
        String trailerLine = (String) lines
                .remove(lines.size() - 1);
        Assert.isTrue(trailerLine.startsWith(trailerPrefix), strings[1]);
        return (String[]) (String[]) lines
                .toArray(new String[lines.size()]);
    }

    // Puts the leading name/value lines into headers and returns the index of the first other line.
    private int parseHeaders(String lines[], Map headers) {
        // Reads from index 0 until a line lacks the separator, trimming each name and value. If a
        // name repeats, the later value replaces the earlier one in the map.
        boolean flag = loopGuard != 0;
        int lineNumber = 0;
        String line = lines[lineNumber];
        int separatorIndex = line.indexOf("");
        do {
            if (lineNumber >= lines.length || separatorIndex < 0) {
                break;
            }
            String name = lines[lineNumber].substring(0, separatorIndex).trim();
            String value;
            // A separator in the last position gives an empty value instead of calling substring
            // past the end.
            if (separatorIndex < lines[lineNumber].length() - 1) {
                value = lines[lineNumber].substring(separatorIndex + 1).trim();
            } else {
                value = empty;
            }
            headers.put(name, value);
            lineNumber++;
            line = lines[lineNumber];
            separatorIndex = line.indexOf("");
            if (flag) {
                break;
            }
        } while (true);
        // This is the count of header lines consumed, which is also the index of the first body
        // line.
        return lineNumber;
    }

    /**
     * Equality ignores state: any two loaders of the same concrete class compare equal.
     */
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null) {
            return false;
        } else {
            return getClass().equals(o.getClass());
        }
    }

    /**
     * Shared by every instance; when nonzero, each loop in this class stops after its first pass.
     */
    public static int loopGuard;

    private static char[] decodeChars(String s) {
        char chars[] = s.toCharArray();
        // Only single-character input gets this extra XOR with 79; longer input comes back
        // unchanged as a new char array.
        if (chars.length == 1)
            chars[0] ^= 79;
        return chars;
    }

    // Reverses the XOR string obfuscation with a five-value key.
    private static String decodeString(char chars[]) {
        int length = chars.length;
        // The value XORed in is chosen by i % 5: 0 gives 57, 1 gives 120, 2 gives 8, 3 gives 109
        // and 4 gives 79. Interning makes equal results share one instance.
        for (int i = 0; i < length; i++)
            chars[i] ^= i % 5 <= 1 ? i % 5 != 0 ? 120 : 57 : i % 5 <= 2 ? 8 : i % 5 != 3 ? 79 : 109;
        return (new String(chars)).intern();
    }
}
