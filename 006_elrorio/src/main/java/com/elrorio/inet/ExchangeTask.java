package com.elrorio.inet;

import com.elrorio.inet.serial.ProtocolException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Protocol task which executes exchanges with the server.
 */
public abstract class ExchangeTask extends AbstractProtocolTask {

    private static final String[] messages = new String[]{decodeString(toChars("")), decodeString(toChars(""))};
    public static final String typeName = decodeString(toChars(""));
    protected static final String prefix = decodeString(toChars(""));

    // Cache of the class registered on start, loaded by name
    static Class registeredClass;

    /**
     * Create the task.
     */
    protected ExchangeTask() {
    }

    /**
     * Create the task based on parameters from another task.
     *
     * @param parameters the parameters
     */
    protected ExchangeTask(ExchangeTask parameters) {
        super(parameters);
    }

    protected void onStart() {
        super.onStart();
        handler.register(60, registeredClass == null ? (registeredClass = classForName(messages[0])) : registeredClass);
    }

    protected void execute() throws Exception {
        BaseMessage message = buildHandshake();
        handler.send(message);

        do {
            BaseMessage response = readResponse();
            if (response instanceof PromptRequest) {
                PromptRequest pcommand = (PromptRequest) response;
                BaseMessage reply = handleRequest(pcommand);
                handler.send(reply);
            } else {
                checkResponse(response);
                break;
            }
        } while (canceled.isFalse());
    }

    /**
     * Handle a particular request.
     *
     * @return the reply
     */
    protected abstract BaseMessage handleRequest(PromptRequest request) throws IOException;

    /**
     * Build an initial handshake.
     *
     * @return the handshake request
     */
    protected BaseMessage buildHandshake() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        BytesCodec2.write("", out);
        BytesCodec2.write("", out);
        UserAuthRequest request = new UserAuthRequest(session.getName(), address, typeName, out.toByteArray());
        return request;
    }

    /**
     * Ensure the command is a prompt request.
     *
     * @param command the server command
     *
     * @throws ProtocolException if there is an issue with the protocol
     */
    protected void validateResponse(BaseMessage command) throws ProtocolException {
        // If the response was PromptRequest
        if (command instanceof PromptRequest) {
            return;
        }
        throw new ProtocolException(new StringBuffer().append(messages[1]).append(command).toString());
    }

    static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            NoClassDefFoundError error = new NoClassDefFoundError();
            error.initCause(e);
            throw error;
        }
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        // Strings shorter than two characters get their first character masked once more
        if (chars.length == 1) {
            chars[0] ^= 8;
        }
        return chars;
    }

    private static String decodeString(char[] data) {
        for (int i = 0, len = data.length; i < len; i++) {
            char key;
            switch (i % 5) {
                case 1:
                    key = 0x59;
                    break;
                case 2:
                    key = 0x17;
                    break;
                case 3:
                    key = 0x2C;
                    break;
                case 4:
                    key = 0x08;
                    break;
                default:
                    key = 0x67;
            }
            data[i] ^= key;
        }
        return new String(data).intern();
    }

}
