/*
 * Reads and writes channel-request commands, choosing a PayloadCodec for each request. A
 * registered codec is put in one map under its request-type key and again under each class it
 * handles. write puts the channel, request type and want-reply flag on the stream, then finds the
 * codec by the command's key and lets it write the payload. read takes the same three fields and
 * looks up the codec by the request-type text. If no codec matches, read wraps the remaining bytes
 * in a HexDataEvent.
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

public final class PacketRegistry implements ProtocolCodecType {

    /**
     * Keys are mixed: request types from getRequestType and Class objects from getHandledClasses,
     * all mapped to their codec.
     */
    private final Map handlers;

    public PacketRegistry() {
        handlers = new HashMap();
    }

    /**
     * Registers in array order, so a later codec with the same key or class replaces an earlier
     * one.
     */
    public PacketRegistry(PayloadCodec[] actions) {
        this();
        for ( int action = 0; action < actions.length; action++ ) {
            register(actions[action]);
        }
    }

    public void register(PayloadCodec handler) {
        // Putting a key that is already present replaces the previous codec without any error.
        handlers.put(handler.getRequestType(), handler);
        Class classes[] = handler.getHandledClasses();
        for ( int cls = 0; cls < classes.length; cls++ ) {
            handlers.put(classes[cls], handler);
        }
    }

    public void unregister(PayloadCodec handler) {
        // Removes these keys whichever codec now holds them. Unregistering an earlier codec after
        // a later one took over its class drops that class entirely.
        handlers.remove(handler.getRequestType());
        Class classes[] = handler.getHandledClasses();
        for ( int cls = 0; cls < classes.length; cls++ ) {
            handlers.remove(classes[cls]);
        }
    }

    /**
     * Fixed type id 98 for this codec.
     */
    public int getTypeId() {
        return 98;
    }

    /**
     * Keeps only the Class keys and skips request-type keys; the result follows HashMap iteration
     * and has no set order.
     */
    public Class[] getClasses() {
        Collection keys = handlers.keySet();
        List classes = new ArrayList();
        for (Iterator iter = keys.iterator(); iter.hasNext(); ) {
            Object key = iter.next();
            if ( key instanceof Class ) {
                classes.add(key);
            }
        }
        Class result[] = (Class[]) classes.toArray(new Class[classes.size()]);
        return result;
    }

    public void write(Command command, OutputStream stream) throws IOException {
        // Throws ClassCastException if the command is not a ChannelRequest.
        ChannelRequest packet = (ChannelRequest) command;
        UnsignedInt.writeUInt(packet.getChannel(), stream);
        BytesCodec2.writeString(packet.getRequestType(), stream);
        BooleanWrapper.writeFlag(packet.isWantReply(), stream);
        // The header fields are already written if this lookup fails, so a failed write leaves a
        // partial record on the stream.
        PayloadCodec handler = (PayloadCodec) handlers.get(packet.getKey());
        if ( handler == null ) {
            throw new IOException(decoded[0]);
        }
        handler.writePayload(command, stream);
    }

    public Command read(Session session, InputStream stream) throws IOException {
        long id = UnsignedInt.readUInt(stream);
        byte msgAsBytes[] = BytesCodec2.readBytes(stream);
        boolean flag = BooleanWrapper.readFlag(stream);
        // The request-type bytes are turned into text with the charset named in decoded[1] before
        // the lookup.
        PayloadCodec handler = (PayloadCodec) handlers.get(StringTools.decode(msgAsBytes, decoded[1]));
        if ( handler != null ) {
            return handler.readPayload(session, id, flag, stream);    
        } else {
            // An unknown type is not an error: the remaining available bytes are kept raw together
            // with the id, the type bytes and the flag.
            byte hex_dump[] = new byte[stream.available()];
            IOTools.read(hex_dump, stream);
            return new HexDataEvent(session, id, msgAsBytes, flag, hex_dump);
        }
    }

    private static final String[] decoded = { xorDecode(xorPrepare("")), xorDecode(xorPrepare("")) };
    private static char[] xorPrepare(String s) {
        char chars[] = s.toCharArray();
        if ( chars.length == 1 ) {
            chars[0] = (char) (chars[0] ^ 0xf); 
        }
        return chars;
    }

    /**
     * Applies a position-keyed XOR with keys 95, 95, 71, 13 and 15, then interns the result.
     */
    private static String xorDecode(char[] chars) {
        for ( int index = 0; index < chars.length; index++ ) {
            switch ( index % 5 ) {
                case 0: {
                    chars[index] = (char) (chars[index]^95);
                    break;
                }
                case 1: {
                    chars[index] = (char) (chars[index]^95);
                    break;
                }
                case 2: {
                    chars[index] = (char) (chars[index]^71);
                    break;
                }
                case 3: {
                    chars[index] = (char) (chars[index]^13);
                    break;
                }
                default: {
                    chars[index] = (char) (chars[index]^15);
                    break;
                }
            }
        }
        return new String(chars).intern();
    }
    
}
