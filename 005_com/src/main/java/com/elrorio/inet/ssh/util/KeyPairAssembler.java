package com.elrorio.inet.ssh.util;

import com.elrorio.inet.ssh.util.keyreader.FormatException;
import com.elrorio.inet.ssh.util.keyreader.KeyPairFormat;
import com.elrorio.inet.ssh.util.keyreader.KeyStoreKeyPairFormat;
import com.elrorio.inet.ssh.util.keyreader.Pkcs8KeyPairFormat;
import com.elrorio.inet.ssh.util.keyreader.openssh.DSAFormat;
import com.elrorio.inet.ssh.util.keyreader.openssh.OpenSshNewFormat;
import com.elrorio.inet.ssh.util.keyreader.openssh.RSAFormat;
import com.elrorio.util.ArgChecks;
import com.elrorio.util.ThrowableUtils;
import com.elrorio.util.security.SecurityProviders;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class KeyPairAssembler {
    private final List formats = new ArrayList();
    private static final String[] messages;

    // Decodes the packed message table.
    static {
        String[] decoded = {"", "", "", ""};
        int index = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\u0006';
        int offset = -1;
        outer:
        while (true) {
            int seed = 6;
            offset++;
            String chunk = packed.substring(offset, Math.min(offset + chunkLength, packed.length()));
            int stage = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int pos = 0;
                while (true) {
                    if (charCount <= pos) {
                        String value = new String(chars).intern();
                        switch (stage) {
                            case 0:
                                decoded[index++] = value;
                                if ((offset += chunkLength) < packedLength) {
                                    chunkLength = packed.charAt(offset);
                                    break;
                                }
                                messages = decoded;
                                break outer;
                            default:
                                decoded[index++] = value;
                                if ((offset += chunkLength) < packedLength) {
                                    chunkLength = packed.charAt(offset);
                                    continue outer;
                                }
                                packed = "";
                                packedLength = "".length();
                                chunkLength = '\u0003';
                                offset = -1;
                                break;
                        }
                        seed = 16;
                        offset++;
                        chunk = packed.substring(offset, Math.min(offset + chunkLength, packed.length()));
                        stage = 0;
                        break;
                    }
                    int mask;
                    switch (pos % 7) {
                        case 0:
                            mask = 107;
                            break;
                        case 1:
                            mask = 6;
                            break;
                        case 2:
                            mask = 21;
                            break;
                        case 3:
                            mask = 27;
                            break;
                        case 4:
                            mask = 117;
                            break;
                        case 5:
                            mask = 14;
                            break;
                        default:
                            mask = 106;
                            break;
                    }
                    chars[pos] = (char) (chars[pos] ^ (seed ^ mask));
                    pos++;
                }
            }
        }
    }

    public KeyPairAssembler() {
        addFormat(new RSAFormat());
        addFormat(new DSAFormat());
        addFormat(new OpenSshNewFormat());
        addFormat(new com.elrorio.inet.ssh.util.keyreader.putty.RSAFormat());
        addFormat(new com.elrorio.inet.ssh.util.keyreader.putty.DSAFormat());
        addFormat(new com.elrorio.inet.ssh.util.keyreader.sshcom.RSAFormat());
        addFormat(new com.elrorio.inet.ssh.util.keyreader.sshcom.DSAFormat());
        addFormat(new com.elrorio.inet.ssh.util.keyreader.vandyke.RSAFormat());
        addFormat(new com.elrorio.inet.ssh.util.keyreader.vandyke.DSAFormat());
        addFormat(new Pkcs8KeyPairFormat());
        addFormat(new KeyStoreKeyPairFormat(messages[2], null));
        addFormat(new KeyStoreKeyPairFormat(messages[0], SecurityProviders.getDefaultProvider()));
    }

    public boolean containsFormat(KeyPairFormat format) {
        ArgChecks.checkNotNull(format);
        return formats.contains(format);
    }

    public void addFormat(KeyPairFormat format) {
        ArgChecks.checkArgument(!containsFormat(format), messages[3]);
        formats.add(format);
    }

    public void removeFormat(KeyPairFormat format) {
        formats.remove(format);
    }

    public KeyPair restoreKeyPair(byte[] bytes, String password) throws FormatException {
        ArgChecks.checkNotNull(bytes);
        ArgChecks.checkNotNull((Object) password);
        FormatException ex = null;
        for (Iterator iterator = formats.iterator(); iterator.hasNext(); ) {
            KeyPairFormat format = (KeyPairFormat) iterator.next();
            try {
                return format.restoreKeyPair(bytes, password);
            } catch (FormatException e) {
                ex = e;
            } catch (Exception e) {
                ex = new FormatException(ThrowableUtils.toMessage(e), e);
            }
        }

        if (ex != null)
            throw ex;
        else
            throw new FormatException(messages[1]);
    }

    private static final int bufferSize = 128;

    public KeyPair restoreKeyPair(InputStream in, String password) throws FormatException, IOException {
        ArgChecks.checkNotNull(in);
        ArgChecks.checkNotNull((Object) password);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buffer = new byte[bufferSize];
        int amount = in.read(buffer);
        while (amount != -1) {
            baos.write(buffer, 0, amount);
            amount = in.read(buffer);
        }
        return restoreKeyPair(baos.toByteArray(), password);
    }

    public KeyPair restoreKeyPair(File file, String password) throws IOException {
        try (InputStream is = Files.newInputStream(file.toPath())) {
            return restoreKeyPair(is, password);
        }
    }

    public KeyPair restoreKeyPair(String str, String password) throws FormatException {
        return restoreKeyPair(str.getBytes(StandardCharsets.UTF_8), password);
    }
}
