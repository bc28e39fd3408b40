/*
 * Base class for reading PEM-armoured private keys. restoreKeyPair first decodes the text and
 * checks its begin and end lines, which are built from the subclass's getAlgorithm(). It then
 * reads two headers, decodes the base64 body into a Record, and, if the record is encrypted,
 * decrypts it with a KeyFactory built from the passphrase and the record IV. The subclass then
 * reads the key fields.
 */
package com.elrorio.inet.ssh.util.keyreader.openssh;

import com.elrorio.inet.ssh.util.keyreader.CipherFactory;
import com.elrorio.inet.ssh.util.keyreader.FormatException;
import com.elrorio.inet.ssh.util.keyreader.KeyPairFormat;
import com.elrorio.inet.ssh.util.keyreader.KeyPairSpec;
import com.elrorio.inet.util.Base64;
import com.elrorio.util.ArgChecks;
import com.elrorio.util.Wildcard;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.util.ArrayList;
import java.util.List;

public abstract class OpenSSHFormat implements KeyPairFormat {

    private final static String beginMarker = decode("");
    private final static String endMarker = decode("");
    private final static String markerSuffix = decode("");

    private final static String procTypeHeader = decode("");
    private final static String dekInfoHeader = decode("");

    private final static String charsetName = decode("");

    /**
     * literals[0] is the message for every parse failure. literals[1] and literals[2] are
     * registered with cipherFactory. literals[3] is the encryption info used when the second
     * header has fewer than two fields.
     */
    private static final String[] literals = {
        decode(""),
        decode(""),
        decode(""),
        decode("") };

    private final Base64 base64 = new Base64();
    private final CipherFactory cipherFactory = new CipherFactory();

    // strings are stored XOR-masked with a five-character key
    private static String decode(String text) {
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 83;
                    break;
                case 1:
                    key = 15;
                    break;
                case 2:
                    key = 59;
                    break;
                case 3:
                    key = 14;
                    break;
                default:
                    key = 102;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Registers one cipher entry, with 24 as its third argument, before any restore call.
     * Decryption in restoreKeyPair depends on this entry.
     */
    protected OpenSSHFormat() {
        cipherFactory.add(literals[1], literals[2], 24);
    }

    /**
     * Parse failures escape as IllegalArgumentException and are not wrapped in FormatException.
     * Only I/O and security exceptions become FormatException. For an unencrypted record the
     * passphrase is never used.
     */
    public KeyPair restoreKeyPair(byte[] data, String passphrase) throws FormatException {
        ArgChecks.checkNotNull(data);
        ArgChecks.checkNotNull((Object) passphrase);

        Record record = parseRecord(data);
        try {
            if(record.isEncrypted()) {
                // The IV read from the header is both the salt for key derivation and the source
                // that createIv copies from.
                KeyFactory factory = new KeyFactory(passphrase, record.getIv());
                record = record.decrypt(cipherFactory, factory);
            }

            return restoreKeyPair(record).toKeyPair();

        } catch (IOException e) {
            throw new FormatException(e.getMessage());
        } catch (GeneralSecurityException e) {
            throw new FormatException(e.getMessage());
        }
    }

    protected abstract String getAlgorithm();

    protected abstract KeyPairSpec restoreKeyPair(Record record) throws IOException;

    /**
     * Any exception, such as one from a missing marker or bad hex, becomes an
     * IllegalArgumentException with a single message, and the cause is dropped. If a header is
     * absent, findHeaderValue returns an empty string. When a header splits into fewer than two
     * fields, the version is empty, the info falls back to literals[3], and the IV is empty.
     */
    private Record parseRecord(byte[] data) {
        try {
            String[] pemLines = readBody(new String(data, charsetName));

            String hline = findHeaderValue(procTypeHeader, pemLines);
            String[] headers = Wildcard.split(hline, "", false);
            String encryptionVersion = (headers.length < 2) ? "" : headers[0];

            hline = findHeaderValue(dekInfoHeader, pemLines);
            headers = Wildcard.split(hline, "", false);
            String encryptionInfo = (headers.length < 2) ? OpenSSHFormat.literals[3] : headers[0];
            byte[] iv = (headers.length >= 2) ? hexToBytes(headers[1].trim()) : new byte[0];

            byte[] encryptedData = decodeBody(pemLines);

            return new Record(getAlgorithm(), encryptionVersion, encryptionInfo, iv, encryptedData);

        } catch (Exception e) {
            throw new IllegalArgumentException(OpenSSHFormat.literals[0]);
        }
    }

    private String[] readBody(String data) throws IOException {
        BufferedReader in = new BufferedReader(new StringReader(data));

        // If the input is empty, the first readLine returns null and the check throws, which
        // parseRecord catches. The last line must be the end marker, so a trailing blank line
        // after it fails this check.
        ArgChecks.checkArgument(in.readLine().startsWith(beginMarker + getAlgorithm() + markerSuffix), OpenSSHFormat.literals[0]);

        List lines = new ArrayList();
        String line = in.readLine();
        while(line != null) {
            lines.add(line);
            line = in.readLine();
        }

        ArgChecks.checkArgument(((String) lines.remove(lines.size() - 1)).startsWith(endMarker + getAlgorithm() + markerSuffix), OpenSSHFormat.literals[0]);

        return (String[]) lines.toArray(new String[lines.size()]);
    }

    /**
     * Returns the trimmed text after the first line that starts with the header, or an empty
     * string if no line does.
     */
    private String findHeaderValue(String header, String[] lines) {
        String value = "";
        for(int i = 0; i < lines.length; i++) {
            String line = lines[i];
            if(line.startsWith(header)) {
                value = line.substring(header.length()).trim();
                break;
            }
        }
        return value;
    }

    /**
     * Each pair of hex digits becomes one byte, so "0A1F" gives 0x0A and 0x1F, and digits above 7F
     * wrap to negative bytes. An odd-length string throws on the last pair, and parseRecord
     * catches that.
     */
    private byte[] hexToBytes(String hex) {
        byte[] dst = new byte[hex.length() / 2];
        for (int i = 0; i < hex.length(); i += 2) {
            dst[i / 2] = (byte) Integer.parseInt(hex.substring(i, i + 2), 16);
        }

        return dst;
    }

    // skips the leading header lines, then joins all remaining lines
    private byte[] decodeBody(String[] lines) {
        StringBuffer bodyText = new StringBuffer();
        for(int i = 0; i < lines.length; i++) {
            // The first line for which indexOf returns a negative value marks the start of the
            // body. From there on, every line is appended with no separator.
            int n = lines[i].indexOf("");
            if(n < 0) {
                for(int j = i; j < lines.length; j++) {
                    bodyText.append(lines[j]);
                }

                break;
            }
        }

        return base64.decode(bodyText.toString().toCharArray());
    }

    /**
     * Equality depends only on the concrete class, so two instances of the same subclass compare
     * equal whatever their state.
     */
    public boolean equals(Object obj) {
        if(this == obj) {
            return true;
        }

        if(obj == null) {
            return false;
        }

        return getClass().equals(obj.getClass());
    }
}
