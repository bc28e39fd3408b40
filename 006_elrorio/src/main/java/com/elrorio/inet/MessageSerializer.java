/*
 * Dispatching codec with type id 98 that writes a shared header of id, payload bytes and enabled
 * flag, then hands the rest of the message to a sub-codec. The sub-codec is chosen by the payload
 * read as a string. Sub-codecs are kept in one map, keyed both by their name and by each class
 * they report, so they can be found from a name when reading or from a class. When reading finds
 * no sub-codec, the unread remainder is kept in an ExtendedDataPacket instead of failing.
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class MessageSerializer implements ProtocolCodecType {

    public MessageSerializer() {
        // empty
    }

    /**
     * Handlers are registered in array order, so a later handler with the same name or class
     * replaces an earlier one.
     */
    public MessageSerializer(TypedMessageCodec[] handlers) {
        this();
        for (int i = 0; i < handlers.length; i++) {
            register(handlers[i]);
        }
    }

    public void register(TypedMessageCodec handler) {
        handlers.put(handler.getName(), handler);

        Class[] classes = handler.getClasses();
        for (int i = 0; i < classes.length; i++) {
            handlers.put(classes[i], handler);
        }
    }

    /**
     * Removes the keys this handler reports even when they now map to a different handler that was
     * registered later.
     */
    public void unregister(TypedMessageCodec handler) {
        handlers.remove(handler.getName());

        Class[] classes = handler.getClasses();
        for (int i = 0; i < classes.length; i++) {
            handlers.remove(classes[i]);
        }
    }

    public int getTypeId() {
        return 98;
    }

    public Class[] getClasses() {
        // Only Class keys are returned; the name keys in the same map are skipped.
        final Collection keyset = handlers.keySet();
        List classes = new ArrayList();
        for (Iterator i = keyset.iterator(); i.hasNext(); ) {
            Object key = i.next();
            if (key instanceof Class) {
                classes.add(key);
            }
        }

        return (Class[]) classes.toArray(new Class[classes.size()]);
    }

    public void write(Command message, OutputStream output) throws IOException {
        // Any command that is not an AbstractTimedDataCommand fails here with a
        // ClassCastException.
        AbstractTimedDataCommand command = (AbstractTimedDataCommand) message;
        UnsignedInt.writeUInt(command.getId(), output);
        BytesCodec2.writeBytes(command.getPayload(), output);
        BooleanWrapper.writeBoolean(command.isEnabled(), output);
        // The header has already been written when the lookup runs, so a missing codec leaves a
        // partial message on the stream.
        TypedMessageCodec codec = (TypedMessageCodec) handlers.get(command.getPayloadString());

        if (codec == null) {
            throw new IOException(STRINGS[1]);
        }

        codec.write(message, output);
    }

    /**
     * Reads the header in the same order as write, then picks the sub-codec by the payload decoded
     * with the STRINGS[0] charset.
     */
    public Command read(Session connection, InputStream input) throws IOException {
        long address = UnsignedInt.readUInt(input);
        byte[] payload = BytesCodec2.readBytes(input);
        boolean enabled = BooleanWrapper.readBoolean(input);
        TypedMessageCodec handler = (TypedMessageCodec) handlers
            .get(StringTools.decode(payload, STRINGS[0]));

        if (handler != null) {
            return handler.read(connection, address, enabled, input);

        }

        // Without a sub-codec, the remainder is as many bytes as input.available() reports.
        byte[] remaining = new byte[input.available()];
        IOTools.read(remaining, input);

        return new ExtendedDataPacket(connection, address, payload, enabled, remaining);
    }

    /**
     * Holds both String and Class keys that map to TypedMessageCodec values.
     */
    private final Map handlers = new HashMap();
    private static final String STRINGS[] = new String[]{decode(toXorChars("")),
        decode(toXorChars(""))
    };

    // decodes an obfuscated string constant
    private static final char[] toXorChars(String string) {
        char[] array = string.toCharArray();
        if (array.length == 1) {
            array[0] = (char) (array[0] ^ 'H');
        }
        return array;
    }

    /**
     * Cycles five XOR keys over the characters by index modulo 5 and interns the result.
     */
    private static final String decode(char[] array) {
        for (int len = array.length, i = 0; len > i; ++i) {
            char c = array[i];
            switch (i % 5) {
                case 0:
                    array[i] = (char) (c ^ 'L');
                    break;
                case 1:
                    array[i] = (char) (c ^ 19);
                    break;
                case 2:
                    array[i] = (char) (c ^ 22);
                    break;
                case 3:
                    array[i] = (char) (c ^ 'U');
                    break;
                default:
                    array[i] = (char) (c ^ 'H');
                    break;
            }
        }
        return new String(array).intern();
    }

}
