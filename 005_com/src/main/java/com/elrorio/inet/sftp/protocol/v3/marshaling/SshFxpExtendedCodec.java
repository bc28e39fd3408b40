package com.elrorio.inet.sftp.protocol.v3.marshaling;

import com.elrorio.inet.sftp.protocol.messages.Message;
import com.elrorio.inet.sftp.protocol.v3.messages.SshFxpExtended;
import com.elrorio.inet.sftp.protocol.v3.messages.SshFxpExtendedUnknown;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.StringCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.Uint32Codec;
import com.elrorio.util.ArgChecks;
import com.elrorio.util.IoUtils;
import com.elrorio.util.io.StreamCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

public class SshFxpExtendedCodec implements StreamCodec<Message> {
    public static class Entry {

        public final String type;
        public final TypeCodec codec;
        public final Class messageClass;
        private static final String[] TO_STRING_PARTS;

        static {
            // Decode the packed toString fragments
            String[] decoded = new String[3];
            int count = 0;
            String packed = "";
            int packedLength = packed.length();
            char partLength = '\u000f';
            int offset = -1;
            while (true) {
                offset++;
                char[] chars = packed.substring(offset, Math.min(offset + partLength, packed.length())).toCharArray();
                for (int index = 0; index < chars.length; index++) {
                    int key;
                    switch (index % 7) {
                        case 0:
                            key = 118;
                            break;
                        case 1:
                            key = 75;
                            break;
                        case 2:
                            key = 112;
                            break;
                        case 3:
                            key = 81;
                            break;
                        case 4:
                            key = 23;
                            break;
                        case 5:
                            key = 11;
                            break;
                        default:
                            key = 55;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (125 ^ key));
                }
                decoded[count++] = new String(chars).intern();
                if ((offset += partLength) < packedLength) {
                    partLength = packed.charAt(offset);
                } else {
                    break;
                }
            }
            TO_STRING_PARTS = decoded;
        }

        @Override
        public String toString() {
            return (new StringBuilder()).append(TO_STRING_PARTS[2]).append(type).append('\'').append(TO_STRING_PARTS[1]).append(codec).append(TO_STRING_PARTS[0]).append(messageClass).append('}').toString();
        }

        public Entry(String type, TypeCodec codec, Class messageClass) {
            ArgChecks.checkNotNull((Object) type);
            this.type = type;
            ArgChecks.checkNotNull(codec);
            this.codec = codec;
            ArgChecks.checkNotNull(messageClass);
            this.messageClass = messageClass;
        }
    }

    public static interface TypeCodec {

        public abstract SshFxpExtended read(InputStream input, int id)
            throws IOException;

        public abstract void write(SshFxpExtended extended, OutputStream output)
            throws IOException;
    }


    private final Map<String, Entry> byType = new HashMap<>();
    private final Map<Class, Entry> byClass = new HashMap<>();
    private static final String[] ERROR_MESSAGES;

    static {
        // Decode the packed exception message prefixes
        String[] decoded = new String[2];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char partLength = '\u0014';
        int offset = -1;
        while (true) {
            offset++;
            char[] chars = packed.substring(offset, Math.min(offset + partLength, packed.length())).toCharArray();
            for (int index = 0; index < chars.length; index++) {
                int key;
                switch (index % 7) {
                    case 0:
                        key = 74;
                        break;
                    case 1:
                        key = 83;
                        break;
                    case 2:
                        key = 13;
                        break;
                    case 3:
                        key = 48;
                        break;
                    case 4:
                        key = 51;
                        break;
                    case 5:
                        key = 82;
                        break;
                    default:
                        key = 25;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (47 ^ key));
            }
            decoded[count++] = new String(chars).intern();
            if ((offset += partLength) < packedLength) {
                partLength = packed.charAt(offset);
            } else {
                break;
            }
        }
        ERROR_MESSAGES = decoded;
    }

    public SshFxpExtendedCodec(com.elrorio.inet.sftp.protocol.v3.marshaling.SshFxpExtendedCodec.Entry... entries) {
        set(entries);
    }

    public SshFxpExtendedCodec set(com.elrorio.inet.sftp.protocol.v3.marshaling.SshFxpExtendedCodec.Entry... entries) {
        int i = 0;
        do
        {
            if(i >= entries.length)
                break;
            com.elrorio.inet.sftp.protocol.v3.marshaling.SshFxpExtendedCodec.Entry entry = entries[i];
            byType.put(entry.type, entry);
            byClass.put(entry.messageClass, entry);
            i++;
        } while(true);
        return this;
    }

    @Override
    public Message read(InputStream input)
        throws IOException
    {
        int i = Uint32Codec.readValue(input);
        String s = StringCodec.readUsAsciiValue(input);
        try
        {
            SshFxpExtendedCodec.Entry entry = findByType(s);
            return entry.codec.read(input, i);
        }
        catch(IllegalArgumentException e)
        {
            byte bytes[] = IoUtils.toByteArray(input);
            return new SshFxpExtendedUnknown(i, s, bytes);
        }
    }

    @Override
    public void write(Message message, OutputStream output)
        throws IOException
    {
        SshFxpExtended extended = (SshFxpExtended)message;
        SshFxpExtendedCodec.Entry entry = findByMessage(extended);
        Uint32Codec.writeValue(extended.id, output);
        StringCodec.writeUsAsciiValue(entry.type, output);
        entry.codec.write(extended, output);
    }

    private SshFxpExtendedCodec.Entry findByType(String s) {
        com.elrorio.inet.ssh.protocol.messages.Message messages[] = FileAttributesCodec.getMessageTable();
        SshFxpExtendedCodec.Entry entry = (SshFxpExtendedCodec.Entry)byType.get(s);
        if(messages != null || entry != null)
            return entry;
        else
            throw new IllegalArgumentException(ERROR_MESSAGES[0] + s);
    }

    private SshFxpExtendedCodec.Entry findByMessage(SshFxpExtended extended) {
        com.elrorio.inet.ssh.protocol.messages.Message messages[] = FileAttributesCodec.getMessageTable();
        SshFxpExtendedCodec.Entry entry = (SshFxpExtendedCodec.Entry)byClass.get(extended.getClass());
        if(messages != null || entry != null)
            return entry;
        else
            throw new IllegalArgumentException(ERROR_MESSAGES[1] + extended.getClass());
    }
}
