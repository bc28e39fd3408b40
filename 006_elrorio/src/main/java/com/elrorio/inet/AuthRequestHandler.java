package com.elrorio.inet;

import com.elrorio.util.event.HandleException;

import java.io.ByteArrayOutputStream;
import java.security.PublicKey;

/**
 * Auth request handler.
 */
public class AuthRequestHandler extends AuthHandler {

    private static final String[] constants = new String[]{decodeString(toChars("")), decodeString(toChars("")), decodeString(toChars(""))};
    private static final String[] failureMessages = new String[]{decodeString(toChars("")), constants[1]};

    public AuthRequestHandler(String name) {
        super(name);
    }

    public void visit(ThreeFieldMessage command) {
        Session binding = command.getSession();
        beginRequest(binding);

        if (command instanceof CredentialsParameter) {
            handleLogin((CredentialsParameter) command);
        } else if (command instanceof PayloadCommand) {
            handleSecureLogin((PayloadCommand) command);
        } else {
            sendFailure(binding, failureMessages, false);
        }
        command.setHandled();
    }

    private void handleLogin(CredentialsParameter loginCommand) {
        Session binding = loginCommand.getSession();
        String userName = loginCommand.getUserName();
        String password = loginCommand.getPassword();
        try {
            // If there is an error in the message
            if (loginCommand.getNewPassword() != null) {
                rejectUser(binding, userName, failureMessages);
            } else {
                ExchangeEvent event = new ExchangeEvent(binding, userName, password);
                event.dispatch();
                boolean granted = authenticate(binding, userName, password, null);

                // If the auth fails
                if (!granted) {
                    sendError(binding, 11, constants[2]);
                } else {
                    acceptUser(binding, userName, loginCommand.getServiceName());
                }
            }
        } catch (Exception x) {
            rejectUser(binding, userName, failureMessages);
        } finally {
            loginCommand.setHandled();
        }
    }

    private void handleSecureLogin(PayloadCommand command) {
        Session binding = command.getSession();
        String userName = command.getUserName();
        String method = command.getServiceName();

        try {
            PublicKey publicKey = new PublicKeyDecodeEvent(binding, command.getPayloadString(), command.getSignature()).dispatch().getPublicKey();
            new KeyBindingEvent(binding, userName, publicKey).check();

            // Without a checksum only the envelope is sent back
            if (command.getChecksum() == null) {
                sendSecureRequest(binding, command);
            } else {
                byte[] request = buildAuthRequest(binding, userName, method, command.getPayload(), command.getSignature());
                new VerifyEvent(binding, request, command.getChecksum(), publicKey).verify();
                boolean granted = authenticate(binding, userName, null, publicKey);

                // If the auth fails
                if (!granted) {
                    sendError(binding, 11, constants[2]);
                } else {
                    acceptUser(binding, userName, command.getServiceName());
                }
            }
        } catch (HandleException e) {
            rejectUser(binding, userName, failureMessages);
        } catch (Throwable e) {
            sendError(binding, 11, constants[2]);
        } finally {
            command.setHandled();
        }
    }

    /**
     * Build the auth request as byte array.
     *
     * @param binding   the connection info
     * @param userName  the user name
     * @param method    the method name
     * @param payload   the payload bytes
     * @param signature the signature bytes
     *
     * @return the auth request bytes
     */
    private byte[] buildAuthRequest(Session binding, String userName, String method, byte[] payload, byte[] signature) throws Exception {
        ByteArrayOutputStream request = new ByteArrayOutputStream();

        // Session bytes of the binding
        BytesCodec2.write(SessionOptions.getThirdBytes(binding), request);

        UnsignedByte.writeRaw(50, request);

        // The user name
        BytesCodec2.write(userName, constants[0], request);
        // The method
        BytesCodec2.write(method, constants[0], request);
        BytesCodec2.write(constants[1], constants[0], request);
        BooleanWrapper.writeBoolean(true, request);
        // The payload
        BytesCodec2.write(payload, request);
        // The signature
        BytesCodec2.write(signature, request);

        return request.toByteArray();
    }

    /**
     * Reply with the envelope built from the command's payload string and signature.
     *
     * @param binding     the connection info
     * @param secureLogin the login command
     */
    private void sendSecureRequest(Session binding, PayloadCommand secureLogin) {
        new MessageEnvelope(binding, secureLogin.getPayloadString(), secureLogin.getSignature()).toPacket().send();
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        // Strings shorter than two characters get their first character masked once more
        if (chars.length == 1) {
            chars[0] ^= 0x14;
        }
        return chars;
    }

    private static String decodeString(char[] data) {
        for (int i = 0, len = data.length; i < len; i++) {
            char key;
            switch (i % 5) {
                case 1:
                    key = 0x41;
                    break;
                case 2:
                    key = 0x3E;
                    break;
                case 3:
                    key = 0x50;
                    break;
                case 4:
                    key = 0x14;
                    break;
                default:
                    key = 6;
            }
            data[i] ^= key;
        }
        return new String(data).intern();
    }

}
