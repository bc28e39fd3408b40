/*
 * Reads a text-armored private key into a java.security.KeyPair. parseBlock decodes the buffer
 * with charset. splitLines checks the header and footer lines and merges continued lines, and
 * parseHeaders collects the leading name/value lines. The remaining lines are joined,
 * Base64-decoded and read into a SealedMessage. If that message is encrypted, it is decrypted with
 * a PasswordKey built from the passphrase, using the CipherRegistry set up in the constructor.
 * Subclasses turn the result into a DsaKeyPair and supply the key type that the decoded type
 * string must contain.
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

public abstract class KeyPairParser implements KeyLoader {

    private static final String header = decode(toChars("")); //$NON-NLS-1$
    private static final String footer = decode(toChars("")); //$NON-NLS-1$

    /**
     * Used both to split a header line into name and value and to detect a line that continues
     * onto the next.
     */
    private static final String separator = ""; //$NON-NLS-1$
    /**
     * Value stored for a header whose separator is the last character of its line.
     */
    private static final String terminator = ""; //$NON-NLS-1$
    
    private final Base64 base64;
    private final CipherRegistry decryptor;

    private static final String charset = decode(toChars(""));
    /**
     * Read at the start of each parsing loop; any nonzero value makes those loops stop after their
     * first pass, and being public and static it affects every instance.
     */
    public static int loopBreak = 0;
    private static final String strings[] = {
    decode(toChars("")), decode(toChars("")), decode(toChars(""))
    };

    protected KeyPairParser() {
        base64 = new Base64();
        decryptor = new CipherRegistry();
        // Registers the one cipher that readKeyPair uses whenever a block is encrypted.
        decryptor.register(strings[1], strings[2], 24);
    }


    public KeyPair readKeyPair(byte buffer[], String passphrase) throws KeyException {
        Assert.notNull(buffer);
        Assert.notNull(passphrase);
        // Malformed input surfaces here as IllegalArgumentException, before the passphrase is
        // used; only the IO and security errors below become KeyException, carrying just the
        // message.
        SealedMessage message = parseBlock(buffer);
        KeyPair keyPair;
        try {
            if(message.isEncrypted()) {
                PasswordKey key = new PasswordKey(passphrase);
                message = message.decryptWith(decryptor, key);
            }
            // Subclass hook that receives the decrypted message when decryption took place, and
            // otherwise the message as parsed.
            DsaKeyPair pair = toKeyPair(message);
            keyPair = pair.getKeyPair();
        } catch(IOException e) {
            throw new KeyException(e.getMessage());
        } catch(GeneralSecurityException e) {
            throw new KeyException(e.getMessage());
        }
        return keyPair;
    }

    protected abstract DsaKeyPair toKeyPair(SealedMessage message) throws IOException;

    protected abstract String getKeyType();

    /**
     * Any failure inside, including failed assertions and decoding errors, is replaced by
     * IllegalArgumentException(strings[0]) without the original cause.
     */
    private SealedMessage parseBlock(byte buffer[]) {
        int skipCheck = loopBreak;
        try {
            String lines[] = splitLines(new String(buffer, charset));
            HashMap headers = new HashMap();
            int index = parseHeaders(lines, headers);
            StringBuffer blockBuffer = new StringBuffer();
            // The lines after the headers are concatenated with nothing between them before Base64
            // decoding; the footer was already removed by splitLines.
            while (index < lines.length) {
                blockBuffer.append(lines[index++]);
                if (skipCheck != 0)
                    break;
            }
            char block[] = blockBuffer.toString().toCharArray();
            byte decoded[] = base64.decode(block);
            DataReader2 reader = new DataReader2(new ByteArrayInputStream(decoded));
            // The first two ints of the decoded data are read and discarded; the type string,
            // cipher name and payload follow in that order.
            reader.readInt();
            reader.readInt();
            String type = reader.readString();
            // The type is upper-cased before indexOf, which is case-sensitive, so getKeyType has
            // to return upper-case text to match.
            Assert.isTrue(type.toUpperCase().indexOf(getKeyType()) != -1, strings[0]);
            String cipher = reader.readString();
            byte payload[] = reader.readBytes();
            return new SealedMessage(type, cipher, headers, payload);
        } catch(Exception e) {
            throw new IllegalArgumentException(strings[0]);
        }
    }

    /**
     * The first line has to start with header; for empty input readLine returns null, and the
     * resulting exception becomes IllegalArgumentException in parseBlock.
     */
    private String[] splitLines(String input) throws IOException {
        int skipCheck = loopBreak;
        BufferedReader reader = new BufferedReader(new StringReader(input));
        Assert.isTrue(reader.readLine().startsWith(header), strings[0]);
        List lines = new ArrayList();
        String lastLine = null;
        String line;
        for(line = reader.readLine(); line != null; line = reader.readLine()) {
            // When the previous line ends with separator, its entry is removed and replaced by
            // that line joined to the current one, so a run of such lines builds up into one
            // entry.
            if(lastLine != null && lastLine.endsWith(separator)) {
                lines.remove(lines.size() - 1);
                line = (new StringBuffer()).append(lastLine).append(line).toString();
            }
            lines.add(line);
            lastLine = line;
            if (skipCheck != 0)
            	break;
        }

        // The last collected line has to start with footer and is dropped; with no lines after the
        // header, remove(-1) throws, and parseBlock turns that into IllegalArgumentException.
        Assert.isTrue(((String)lines.remove(lines.size() - 1)).startsWith(footer), strings[0]); //$NON-NLS-1$
        return (String[])(String[]) lines.toArray(new String[lines.size()]);
    }
    
    /**
     * Reads leading lines while each contains separator and returns the index of the first line
     * that does not. For a 10-character line with the separator at position 4, the name is
     * characters 0 to 3 trimmed and the value is characters 5 to 9 trimmed.
     */
    private int parseHeaders(final String lines[], final Map headers) {
        int skipCheck = loopBreak;
        int index = 0;
        int separatorIndex = lines[index].indexOf(separator);
        while (index < lines.length && separatorIndex >= 0) {
            String name = lines[index].substring(0, separatorIndex).trim();
            String value = separatorIndex < lines[index].length() - 1 ? lines[index].substring(separatorIndex + 1).trim() : terminator;
            headers.put(name, value);
            index++;
            separatorIndex = lines[index].indexOf(separator);
            if(skipCheck != 0)
                break;
        }


        return index;
    }

    /**
     * Two parsers of the same concrete class are equal regardless of their state.
     */
    public boolean equals(Object obj) {
        if(this == obj)
            return true;
        if(obj == null)
            return false;
        return getClass().equals(obj.getClass());
    }

    /**
     * One-character inputs are XORed with 19 before decode.
     */
    private static char[] toChars(String value) {
        char chars[] = value.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 19;
        return chars;
    }

    // Reverses the XOR masking of an encoded string literal.
    private static String decode(char value[]) {
        // The mask is chosen by position modulo 5: position 3 uses 109, and position 8 uses 109
        // again.
        for (int i = 0; i < value.length; i++) {
            byte mask;
            char base;
            char achar[] = value;
            int j = i;
            base = achar[j];
            switch (i % 5) {
                case 0: // '\0'
                    mask = 89;
                    break;

                case 1: // '\001'
                    mask = 10;
                    break;

                case 2: // '\002'
                    mask = 32;
                    break;

                case 3: // '\003'
                    mask = 109;
                    break;

                default:
                    mask = 19;
                    break;
            }
            achar[j] = (char) (base ^ mask);
        }
        return (new String(value)).intern();
    }
}
