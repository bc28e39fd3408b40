package com.elrorio.inet.ssh.util.keyreader.sshcom;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.util.keyreader.CipherFactory;
import com.elrorio.inet.ssh.util.keyreader.FormatException;
import com.elrorio.inet.ssh.util.keyreader.IKeyFactory;
import com.elrorio.util.ArgChecks;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class Record {
    public static final String NO_ENCRYPTION;
    private final String algorithm;
    private final String encryptionAlgorithm;
    private final Map comments;
    private final byte[] keyPairData;
    static private final String[] strings;

    // Decodes the string table from two encoded sources.
    static {
        String[] decoded = new String[5];
        int index = 0;
        String encoded = "";
        int encodedLength = "".length();
        char chunkLength = '\t';
        int offset = -1;
        while ( true ) {
            offset++;
            char[] arr = encoded.substring(offset, Math.min(offset + chunkLength, encoded.length())).toCharArray();
            for ( int k = 0; k < arr.length; k++ ) {
                int mask;
                switch ( k % 7 ) {
                    case 0:
                        mask = 123;
                        break;
                    case 1:
                        mask = 19;
                        break;
                    case 2:
                        mask = 45;
                        break;
                    case 3:
                        mask = 55;
                        break;
                    case 4:
                        mask = 25;
                        break;
                    case 5:
                        mask = 60;
                        break;
                    default:
                        mask = 47;
                        break;
                }
                arr[k] = (char) (arr[k] ^ (17 ^ mask));
            }
            decoded[index++] = new String(arr).intern();
            if ( (offset += chunkLength) >= encodedLength ) {
                break;
            }
            chunkLength = encoded.charAt(offset);
        }

        encoded = "";
        encodedLength = "".length();
        chunkLength = '\u000b';
        offset = -1;
        while ( true ) {
            offset++;
            char[] arr = encoded.substring(offset, Math.min(offset + chunkLength, encoded.length())).toCharArray();
            for ( int k = 0; k < arr.length; k++ ) {
                int mask;
                switch ( k % 7 ) {
                    case 0:
                        mask = 123;
                        break;
                    case 1:
                        mask = 19;
                        break;
                    case 2:
                        mask = 45;
                        break;
                    case 3:
                        mask = 55;
                        break;
                    case 4:
                        mask = 25;
                        break;
                    case 5:
                        mask = 60;
                        break;
                    default:
                        mask = 47;
                        break;
                }
                arr[k] = (char) (arr[k] ^ (4 ^ mask));
            }
            decoded[index++] = new String(arr).intern();
            if ( (offset += chunkLength) >= encodedLength ) {
                break;
            }
            chunkLength = encoded.charAt(offset);
        }

        strings = decoded;
        NO_ENCRYPTION = strings[4];
    }

    public Record(String algorithm, String encryptionAlgorithm, Map comments, byte[] keyPairData) {
        ArgChecks.checkNotNull((Object) algorithm);
        ArgChecks.checkNotNull((Object) encryptionAlgorithm);
        ArgChecks.checkNotNull(comments);
        ArgChecks.checkNotNull(keyPairData);
        this.algorithm = algorithm;
        this.encryptionAlgorithm = encryptionAlgorithm;
        this.comments = new HashMap(comments);
        this.keyPairData = ((byte[]) keyPairData.clone());
    }

    public String getAlgorithm() {
        return this.algorithm;
    }

    public boolean isEncrypted() {
        Message[] messages = SSHComFormat.getMessages();

        boolean encrypted = this.encryptionAlgorithm.equalsIgnoreCase(NO_ENCRYPTION);

        if ( messages != null ) {
            encrypted = !encrypted;
        }

        return encrypted;
    }

    public String getEncryptionAlgorithm() {
        return this.encryptionAlgorithm;
    }

    public String getComment(String key) {
        return (String)this.comments.get(key);
    }

    public Iterator comments() {
        return this.comments.keySet().iterator();
    }

    public byte[] getKeyPairData() {
        return ((byte[]) this.keyPairData.clone());
    }

    public Record decrypt(CipherFactory cipherFactory, IKeyFactory keyFactory) throws FormatException {
        Message[] messages = SSHComFormat.getMessages();
        if ( messages != null ) {
            ArgChecks.checkNotNull(cipherFactory);
            ArgChecks.checkNotNull(keyFactory);
            if (!isEncrypted()) {
                return this;
            }
        }

        try {
            byte[] decryptedKeyPairData = cipherFactory.createDecipher(this.encryptionAlgorithm, keyFactory).doFinal(this.keyPairData);
            return new Record(this.algorithm, strings[1], this.comments, decryptedKeyPairData);
        }
        catch (Exception e) {
            throw new FormatException(e.getMessage());
        }
    }

    public Record encrypt(String encAlgorithm, CipherFactory cipherFactory, IKeyFactory keyFactory) throws FormatException {
        ArgChecks.checkNotNull(encAlgorithm);
        ArgChecks.checkNotNull(cipherFactory);
        ArgChecks.checkNotNull(keyFactory);
        try {
            byte[] encryptedKeyPairData = cipherFactory.createEncipher(encAlgorithm, keyFactory).doFinal(this.keyPairData);
            return new Record(this.algorithm, encAlgorithm, this.comments, encryptedKeyPairData);
        }
        catch (Exception e) {
            throw new FormatException(e.getMessage());
        }
    }

    @Override
    public String toString() {
        Message[] messages = SSHComFormat.getMessages();

        String str = this.algorithm + strings[3];

        if ( messages != null ) {
            str += isEncrypted() ? strings[0] : strings[2];
        }

        return str;
    }
}
