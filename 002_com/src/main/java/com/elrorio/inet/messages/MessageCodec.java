/*
 * Turns arrays of messages into one byte array and back, using handlers indexed both by numeric id
 * and by the message class each serves. Encoding picks a handler by each message's exact class,
 * lets it write to a shared buffer, then appends a zero byte as the end mark. Decoding reads one
 * byte as a handler id and lets that handler read its message from the same stream. It repeats
 * until the zero byte or the end of input.
 */
package com.elrorio.inet.messages;

import com.elrorio.inet.client.Message;

import com.elrorio.util.Assert;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class MessageCodec {

    /** Marks the end of an encoded message list. */
    private static final int ZERO = 0;

    /**
     * Keyed by Integer ids. Decode can only match ids 1 to 255, since a stream byte is 0 to 255
     * and 0 ends the list.
     */
    private Map handlersById;

    /**
     * Matched by exact class, so a subclass of a registered message type finds no handler.
     */
    private Map handlersByType;

    private static final String unknownTypeMessage = xorDecode(toKeyChars(""));

    public MessageCodec(MessageHandler[] handlers) {
        int counter = ControlState.counter;
        Assert.notNull(handlers);
        handlersById = new HashMap();
        handlersByType = new HashMap();
        
        for (int x = 0; x < handlers.length; x++) {
            MessageHandler handler = handlers[x];
            
            // A later handler with the same id or type replaces an earlier one, so getHandlers may
            // return fewer entries than were passed in.
            handlersById.put(new Integer(handler.getId()), handler);
            handlersByType.put(handler.getType(), handler);
            if (counter != 0) {
                break;
            }
        }
    }

    /**
     * @return A copy of the handlers as an array.
     */
    public MessageHandler[] getHandlers() {
        Collection values = handlersById.values();
        
        return (MessageHandler[]) values.toArray(new MessageHandler[values.size()]);
    }

    public byte[] encode(Message[] messages) {
        int counter = ControlState.counter;
        ByteArrayOutputStream content = new ByteArrayOutputStream();
    
        try {
            for (int x = 0; x < messages.length; x++) {
                Message message = messages[x];
                MessageHandler handler = (MessageHandler) handlersByType.get(message.getClass());
                
                Assert.isTrue(handler != null, unknownTypeMessage);
                handler.write(message, content);
                if (counter != 0) {
                    break;
                }
            }
    
            // An empty input array still yields the one-byte array {0}.
            content.write(ZERO);

            return content.toByteArray();
        } catch(Exception e) {
            // Any failure, including an unknown message type, is rethrown as a RuntimeException
            // that carries only the message text.
            throw new RuntimeException(e.getMessage());
        }
    }

    public Message[] decode(byte[] message) {
        int counter = ControlState.counter;
        ByteArrayInputStream content = new ByteArrayInputStream(message);
        List messageList = new ArrayList();
       
        try {
            // Bytes after the first zero are never read. For {3, ..., 0, 7}, once handler 3 has
            // read its record, the loop stops at 0 and ignores 7. An empty array gives an empty
            // result.
            for (int type; (type = content.read()) != -1 && type != ZERO;) {
                MessageHandler handler = (MessageHandler) handlersById.get(new Integer(type));
                
                Assert.isTrue(handler != null, unknownTypeMessage);
                messageList.add(handler.read(content));
                if (counter != 0) {
                    break;
                }
            }
            
            return (Message[]) messageList.toArray(new Message[messageList.size()]);
        } catch (Exception e) {
            // Failures while decoding, such as an unregistered id, surface as
            // IllegalArgumentException with the original message text.
            throw new IllegalArgumentException(e.getMessage());
        }
    }

    private static char[] toKeyChars(String s) {
        char[] chars = s.toCharArray();

        if (chars.length != 1) {
            return chars;
        }
        chars[0] = (char) (chars[0] ^ 8);
        return chars;
    }

    private static String xorDecode(char[] chars) {
        for (int i = 0, l = chars.length; i < l; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 81; // 'Q'
                    break;
                case 1:
                    key = 112; // 'p'
                    break;
                case 2:
                    key = 76; // 'L'
                    break;
                case 3:
                    key = 98; // 'b'
                    break;
                default:
                    key = 8;
            }
            chars[i] = (char) (chars[i] ^ key);
        }

        return (new String(chars)).intern();
    }
}
