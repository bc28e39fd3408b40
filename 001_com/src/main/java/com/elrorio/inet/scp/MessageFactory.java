package com.elrorio.inet.scp;

import com.elrorio.inet.scp.assemblers.MessageAssembler;
import com.elrorio.inet.scp.messages.Message;
import com.elrorio.util.ArgChecks;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * A factory of the {@code Message}s.
 *
 * @see Message
 * @see MessageAssembler
 */
public final class MessageFactory {

    private Map assemblersByCode;
    private Map assemblersByClass;
    private static String missingAssemblerMessage;

    static {
        missingAssemblerMessage = decode("");
    }

    /**
     * Create a new factory.
     *
     * @param assemblers the {@code MessageAssembler}s
     */
    public MessageFactory(MessageAssembler[] assemblers) {
        ArgChecks.checkNotNull(assemblers);

        this.assemblersByCode = new HashMap();
        this.assemblersByClass = new HashMap();
        for (int i = 0; i < assemblers.length; i++) {
            MessageAssembler assembler = assemblers[i];
            assemblersByCode.put(new Byte(assembler.getMessageCode()), assembler);
            assemblersByClass.put(assembler.getMessageClass(), assembler);
        }
    }

    /**
     * Get the assemblers.
     *
     * @return the assemblers
     */
    public MessageAssembler[] getAssemblers() {
        Collection values = assemblersByCode.values();
        return (MessageAssembler[])values.toArray(new MessageAssembler[values.size()]);
    }

    /**
     * Restore a message from the given stream.
     *
     * @param in an input stream
     * @return the restored message
     * @throws IOException on I/O error
     */
    public Message restoreMessage(InputStream in)
            throws IOException {
        ArgChecks.checkNotNull(in);

        int code = in.read();
        if (code == -1) {
            return null;
        }
        MessageAssembler assembler = (MessageAssembler)assemblersByCode.get(new Byte((byte)code));
        if (assembler == null) {
            throw new IOException(missingAssemblerMessage);
        }

        return assembler.restoreMessage(in);
    }

    /**
     * Store the given message into the given stream.
     *
     * @param message a message
     * @param out an output stream
     * @throws IOException on I/O error
     */
    public void storeMessage(Message message, OutputStream out)
            throws IOException {
        ArgChecks.checkNotNull(message);
        ArgChecks.checkNotNull(out);

        MessageAssembler assembler = (MessageAssembler)assemblersByClass.get(message.getClass());
        ArgChecks.checkArgument(assembler != null, missingAssemblerMessage);

        assembler.storeMessage(message, out);
    }

    // Reverses the XOR obfuscation of the string constants.
    private static String decode(String value) {
        char[] chars = value.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 87;
                    break;
                case 1:
                    key = 83;
                    break;
                case 2:
                    key = 51;
                    break;
                case 3:
                    key = 45;
                    break;
                default:
                    key = 23;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
