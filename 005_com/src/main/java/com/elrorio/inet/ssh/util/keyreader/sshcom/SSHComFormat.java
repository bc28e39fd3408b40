/*
 * Reads an armoured key whose header lines are fields and whose body is a base64 envelope.
 * parseRecord splits the fields from the body and reads the decoded envelope into a Record.
 * restoreKeyPair checks the record's algorithm against the subclass prefix, decrypts it with the
 * passphrase and passes it to the subclass's restoreKeyPair(Record) for the key specs. Any failure
 * other than a FormatException is wrapped in one.
 */
package com.elrorio.inet.ssh.util.keyreader.sshcom;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.util.keyreader.CipherFactory;
import com.elrorio.inet.ssh.util.keyreader.FormatException;
import com.elrorio.inet.ssh.util.keyreader.KeyPairFormat;
import com.elrorio.inet.ssh.util.keyreader.KeyPairSpec;
import com.elrorio.inet.util.Base64;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base of the ssh.com (SECSH) private key formats: an armoured block whose header lines are
 * "name: value" fields and whose base64 body holds the magic, the key type, the cipher and the key data.
 */
public abstract class SSHComFormat implements KeyPairFormat {

    /**
     * The decoded body must start with this int.
     */
    private static final int MAGIC = 0x3f6ff9eb;

    /**
     * Static, so it is shared by all instances and subclasses through the accessors.
     */
    private static Message[] messages = new Message[0];

    public static Message[] getMessages() {
        return messages;
    }

    public static void setMessages(Message[] value) {
        messages = value;
    }

    protected abstract String getAlgorithm();

    protected abstract KeyPairSpec restoreKeyPair(Record record) throws IOException;

    @Override
    public KeyPair restoreKeyPair(byte[] keyPairData, String passphrase) throws FormatException {
        try {
            Record record = parseRecord(keyPairData);
            // The match is on a prefix: a subclass prefix of "ab" accepts the record algorithm
            // "ab-cd".
            if (!record.getAlgorithm().startsWith(getAlgorithm())) {
                throw new FormatException(record.getAlgorithm());
            }
            // Decryption comes after the algorithm check, so a file of the wrong type fails before
            // the passphrase is used.
            record = record.decrypt(CipherFactory.getGlobalInstance(), new KeyFactory(passphrase));
            return restoreKeyPair(record).toKeyPair();
        } catch (FormatException e) {
            throw e;
        } catch (Exception e) {
            throw new FormatException(e);
        }
    }

    private Record parseRecord(byte[] data) throws IOException {
        BufferedReader reader = new BufferedReader(new StringReader(new String(data, StandardCharsets.US_ASCII)));
        List<String> lines = new ArrayList<String>();
        for (String line = reader.readLine(); line != null; line = reader.readLine()) {
            lines.add(line);
        }
        if (lines.size() < 3) {
            throw new FormatException();
        }
        // the first and the last line frame the block; header fields come first, a trailing '\' continues one
        Map<String, String> comments = new HashMap<String, String>();
        int i = 1;
        int last = lines.size() - 1;
        // A header line needs a colon after at least one character; the first line without one
        // starts the body, and the last line is never read as header or body.
        while (i < last && lines.get(i).indexOf(':') > 0) {
            StringBuilder field = new StringBuilder(lines.get(i++));
            // A trailing backslash is dropped and the next line appended as it stands: "Subject:
            // ab\" followed by "cd" gives Subject = abcd.
            while (field.length() > 0 && field.charAt(field.length() - 1) == '\\' && i < last) {
                field.setLength(field.length() - 1);
                field.append(lines.get(i++));
            }
            int colon = field.indexOf(":");
            // Names and values are trimmed; a repeated name keeps its last value.
            comments.put(field.substring(0, colon).trim(), field.substring(colon + 1).trim());
        }
        StringBuilder body = new StringBuilder();
        while (i < last) {
            body.append(lines.get(i++).trim());
        }
        DataReader in = new DataReader(new ByteArrayInputStream(new Base64().decode(body.toString().toCharArray())));
        if (in.readInt() != MAGIC) {
            throw new FormatException();
        }
        // This int is read only to skip it.
        in.readInt();
        String algorithm = in.readString();
        String encryptionAlgorithm = in.readString();
        byte[] keyPairData = in.readStringAsByteArray();
        return new Record(algorithm, encryptionAlgorithm, comments, keyPairData);
    }

    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass();
    }

    @Override
    public int hashCode() {
        return getClass().hashCode();
    }
}
