package com.elrorio.inet;

import com.elrorio.inet.command.Command;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class MessageRegistry implements ProtocolCodecType {

    private final Map codecs = new HashMap();
    private static final String[] messages = {xorString(xorChars("")), xorString(xorChars(""))};

    public MessageRegistry() {
    }

    public MessageRegistry(MessageType[] codecs) {
        this();
        for (int i = 0; i < codecs.length; i++) {
            register(codecs[i]);
        }
    }

    public void register(MessageType codec) {
        codecs.put(codec.getName(), codec);
        Class[] include = codec.getMessageClasses();
        for (int i = 0; i < include.length; i++) {
            codecs.put(include[i], codec);
        }
    }

    public void unregister(MessageType codec) {
        codecs.remove(codec.getName());
        Class[] include = codec.getMessageClasses();
        for (int i = 0; i < include.length; i++) {
            codecs.remove(include[i]);
        }
    }

    public int getTypeId() {
        return 0x50;
    }

    public Class[] getClasses() {
        Collection types = codecs.keySet();
        List classes = new ArrayList();
        for (Iterator it = types.iterator(); it.hasNext(); ) {
            Object key = it.next();
            if (key instanceof Class) {
                classes.add(key);
            }
        }
        return (Class[]) classes.toArray(new Class[classes.size()]);
    }

    public void write(Command message, OutputStream out) throws IOException {
        AbstractDataCommand command = (AbstractDataCommand) message;
        BytesCodec2.writeBytes(command.getData(), out);
        BooleanWrapper.writeBoolean(command.isFlag(), out);
        MessageType codec = (MessageType) codecs.get(command.getText());
        if (codec == null) {
            throw new IOException(messages[0]);
        }
        codec.write(message, out);
    }

    public Command read(Session binding, InputStream in) throws IOException {
        byte[] data = BytesCodec2.readBytes(in);
        boolean flag = BooleanWrapper.readBoolean(in);
        MessageType codec = (MessageType) codecs.get(StringTools.decode(data, messages[1]));
        if (codec != null) {
            return codec.read(binding, data, flag, in);
        }
        // Unknown name: keep the remaining bytes as a raw payload
        byte[] payload = new byte[in.available()];
        IOTools.read(payload, in);
        return new BytePayloadMessage(binding, data, flag, payload);
    }

    private static char[] xorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 6;
        }
        return chars;
    }

    private static String xorString(char[] ca) {
        for (int i = 0; i < ca.length; i++) {
            ca[i] ^= i % 5 == 0 ? 31 : i % 5 == 1 ? 88 : i % 5 == 2 ? 84 : i % 5 == 3 ? 108 : 6;
        }
        return new String(ca).intern();
    }
}
