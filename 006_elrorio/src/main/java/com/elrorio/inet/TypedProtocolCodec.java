/*
 * Encodes and decodes commands as three length-prefixed byte fields, then passes the rest of the
 * body to a TypedProtocolHandler chosen by the third field read as text. Handlers are mapped both
 * by their getType value and by each Class they list, and getClasses reports the Class keys. When
 * no handler matches a name, read returns a HexDataCommand holding all four raw parts, while write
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

public final class TypedProtocolCodec implements ProtocolCodecType {
    /**
     * A later registration under an existing key replaces the earlier handler.
     */
    private final Map<Object, TypedProtocolHandler> handlers = new HashMap<>();
    private static final String[] stringTable = {
            decodeChars(toDecodedChars("")),
            decodeChars(toDecodedChars(""))
    };

    public TypedProtocolCodec() {
    }

    public TypedProtocolCodec(TypedProtocolHandler[] handlers) {
        this();
        for (int i = 0; i < handlers.length; i++) {
            this.register(handlers[i]);
        }

    }

    public void register(TypedProtocolHandler handler) {
        this.handlers.put(handler.getType(), handler);
        Class[] types = handler.getClasses();

        for (int i = 0; i < types.length; ++i) {
            this.handlers.put(types[i], handler);
        }

    }

    /**
     * Drops every key this handler lists, even one that a later handler has since taken over.
     */
    public void unregister(TypedProtocolHandler handler) {
        this.handlers.remove(handler.getType());
        Class[] types = handler.getClasses();

        for (int i = 0; i < types.length; ++i) {
            this.handlers.remove(types[i]);
        }

    }

    /**
     * A fixed identifier for this codec kind, where ProtocolCodec reports 90.
     */
    public int getTypeId() {
        return 50;
    }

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
     * m must be a ThreeFieldMessage. All three fields go out before the lookup, so they are
     * already written when a missing handler raises the IOException.
     */
    public void write(Command m, OutputStream out) throws IOException {
        ThreeFieldMessage message = (ThreeFieldMessage) m;
        BytesCodec2.writeBytes(message.getFirstValue(), out);
        BytesCodec2.writeBytes(message.getSecondValue(), out);
        BytesCodec2.writeBytes(message.getThirdValue(), out);
        TypedProtocolHandler handler = (TypedProtocolHandler) this.handlers.get(message.getThirdString());
        if (handler == null) {
            throw new IOException(stringTable[1]);
        } else {
            handler.write(m, out);
        }
    }

    public Command read(Session session, InputStream in) throws IOException {
        byte[] firstValue = BytesCodec2.readBytes(in);
        byte[] secondValue = BytesCodec2.readBytes(in);
        byte[] data = BytesCodec2.readBytes(in);
        // Only the third field chooses the handler, and the first two are passed on as raw bytes.
        TypedProtocolHandler handler = (TypedProtocolHandler) this.handlers.get(StringTools.decode(data, stringTable[0]));
        if (handler != null) {
            return handler.read(session, firstValue, secondValue, in);
        } else {
            // in.available() is an estimate, so the leftover array holds only the bytes the stream
            // reports ready at that moment.
            byte[] remaining = new byte[in.available()];
            IOTools.read(remaining, in);
            return new HexDataCommand(session, firstValue, secondValue, data, remaining);
        }
    }

    private static char[] toDecodedChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // A one-char input is XORed with 107, the same key decodeChars uses at index 4, before
            // the full pass.
            chars[0] = (char) (chars[0] ^ 107);
        }

        return chars;
    }

    private static String decodeChars(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 56; // {"8"}
                    break;
                case 1:
                    key = 98; // {"b"}
                    break;
                case 2:
                    key = 20; // {"\u0014"}
                    break;
                case 3:
                    key = 90; // {"Z"}
                    break;
                default:
                    key = 107; // {"k"}
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
