/*
 * Encodes and decodes commands as a length-prefixed byte field followed by three unsigned ints,
 * then passes the rest of the body to a ProtocolHandler chosen by that byte field read as text.
 * Handlers live in one map under two kinds of key, their getType value and each Class they list.
 * write finds its handler by the message's data string, and getClasses reports the Class keys.
 * When no handler matches a name, read returns a HexDigestEvent holding the raw parts, while write
 * throws an IOException.
 */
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
import java.util.List;
import java.util.Map;

public final class ProtocolCodec implements ProtocolCodecType {
    /**
     * Holds mixed keys, both handler type values and Class objects, and registering a key a second
     * time replaces the earlier handler.
     */
    private final Map<Object, ProtocolHandler> handlers = new HashMap<>();
    private static final String[] stringTable = {
            decodeChars(toDecodedChars("")),
            decodeChars(toDecodedChars(""))
    };

    public ProtocolCodec() {
    }

    public ProtocolCodec(ProtocolHandler[] handlers) {
        this();
        for (int i = 0; i < handlers.length; i++) {
            this.register(handlers[i]);
        }

    }

    public void register(ProtocolHandler handler) {
        this.handlers.put(handler.getType(), handler);
        Class[] types = handler.getClasses();

        for (int i = 0; i < types.length; ++i) {
            this.handlers.put(types[i], handler);
        }

    }

    /**
     * Removes every key this handler lists, even one that a later registration has since bound to
     * another handler.
     */
    public void unregister(ProtocolHandler handler) {
        this.handlers.remove(handler.getType());
        Class[] types = handler.getClasses();

        for (int i = 0; i < types.length; ++i) {
            this.handlers.remove(types[i]);
        }

    }

    public int getTypeId() {
        return 90;
    }

    /**
     * Returns only the Class keys and skips the type-value keys.
     */
    public Class[] getClasses() {
        Collection keys = this.handlers.keySet();
        List types = new ArrayList();

        for (Object key : keys) {
            if (key instanceof Class) {
                types.add(key);
            }
        }

        return (Class[]) ((Class[]) types.toArray(new Class[types.size()]));
    }

    /**
     * The cast requires m to be an AbstractTransferCommand. The four header fields go out before
     * the handler lookup, so they are already in out when a missing handler raises the
     * IOException.
     */
    public void write(Command m, OutputStream out) throws IOException {
        AbstractTransferCommand message = (AbstractTransferCommand) m;
        BytesCodec2.writeBytes(message.getData(), out);
        UnsignedInt.writeUInt(message.getOffset(), out);
        UnsignedInt.writeUInt(message.getPosition(), out);
        UnsignedInt.writeUInt(message.getLength(), out);
        ProtocolHandler handler = (ProtocolHandler) this.handlers.get(message.getDataString());
        if (handler == null) {
            throw new IOException(stringTable[1]);
        } else {
            handler.write(m, out);
        }
    }

    /**
     * Reads the fields in the order write emits them: the data bytes, then offset, position and
     * length.
     */
    public Command read(Session session, InputStream in) throws IOException {
        byte[] data = BytesCodec2.readBytes(in);
        long offset = UnsignedInt.readUInt(in);
        long position = UnsignedInt.readUInt(in);
        long length = UnsignedInt.readUInt(in);
        ProtocolHandler handler = (ProtocolHandler) this.handlers.get(StringTools.decode(data, stringTable[0]));
        if (handler != null) {
            return handler.read(session, offset, position, length, in);
        } else {
            // in.available() is an estimate, so the leftover array holds only as many bytes as the
            // stream reports ready at that moment.
            byte[] remaining = new byte[in.available()];
            IOTools.read(remaining, in);
            return new HexDigestEvent(session, data, offset, position, length, remaining);
        }
    }

    private static char[] toDecodedChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 94); // {"^"}
        }
        return chars;
    }

    private static String decodeChars(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 63; // {"?"}
                    break;
                case 1:
                    key = 48; // {"0"}
                    break;
                case 2:
                    key = 88; // {"X"}
                    break;
                case 3:
                    key = 26; // {"\u001A"}
                    break;
                default:
                    key = 94; // {"^"}
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
