/*
 * Handles a three-field request as a key-based login. visit opens the request and accepts only a
 * PayloadCommand; any other type gets sendFailure. For a PayloadCommand, a public key is decoded
 * from the payload and signature and checked against the claimed identity. With no checksum, the
 * request is forwarded as an envelope. With a checksum, it is verified over rebuilt bytes before
 * authenticate decides between acceptUser and error 11. A HandleException leads to rejectUser and
 * any other failure to error 11.
 */
package com.elrorio.inet;

import com.elrorio.util.event.HandleException;

import java.io.ByteArrayOutputStream;
import java.security.PublicKey;

public class SecureRequestHandler extends AuthHandler {

    private static final String[] strings = new String[] {
        unscrambleString(toScrambledChars("")),
        unscrambleString(toScrambledChars("")),
        unscrambleString(toScrambledChars(""))
    };

    /**
     * A one-element copy of strings[0], passed as the reason array to sendFailure and rejectUser.
     */
    private static final String [] fallbackStrings = new String[] {
        strings[0]
    };

    public SecureRequestHandler(String keyStore) {
        super(keyStore);
    }

    public void visit(ThreeFieldMessage base) {
        Session binding = base.getSession();
        // beginRequest runs on every path, before the type test picks between handleAuthenticated
        // and sendFailure.
        beginRequest(binding);
        if(base instanceof PayloadCommand) {
            handleAuthenticated((PayloadCommand) base);
        } else {
            sendFailure(binding, fallbackStrings, false);
        }
        // A PayloadCommand is also marked handled in the finally block of handleAuthenticated, so
        // on that path setHandled runs twice.
        base.setHandled();
    }

    private void handleAuthenticated(PayloadCommand base) {
        Session binding = base.getSession();
        String identity = base.getFirstString();
        String alias = base.getSecondString();
        try {
            PublicKeyDecodeEvent signature = new PublicKeyDecodeEvent(binding, base.getPayloadString(), base.getSignature());
            // The same key serves both the identity binding check and the checksum verification
            // below.
            PublicKey key = signature.dispatch().getPublicKey();
            new KeyBindingEvent(binding, identity, key).check();
            if (base.getChecksum() == null) {
                // With no checksum, the request is forwarded without calling authenticate here.
                sendRequest(binding, base);
            } else {
                // The checksum must have been made over exactly the bytes buildPayload writes, in
                // the same order.
                byte[] payload =buildPayload(binding, identity, alias, base.getPayload(), base.getSignature());
                new VerifyEvent(binding, payload, base.getChecksum(), key).verify();
                // Only the key is supplied; the third argument is passed as null.
                if(authenticate(binding, identity, null, key)) {
                    acceptUser(binding, identity, base.getSecondString());
                } else {
                    sendError(binding, 11, strings[2]);
                }
            }
        } catch (HandleException he) {
            rejectUser(binding, identity, fallbackStrings);
            // The return still runs the finally block, so the message is marked handled even on
            // failure.
            return;
        } catch (Throwable error) {
            sendError(binding, 11, strings[2]);
            return;
        } finally {
            base.setHandled();
        }
    }

    // Assembles the bytes that the checksum is verified against.
    private byte[] buildPayload(Session binding, String identity, String alias, byte[] payload, byte[] signature) throws Exception {
        // Layout: the session's bytes, the raw value 50, identity, alias, then strings[0] as
        // strings encoded with strings[1], a true flag, the payload and the signature. Changing
        // any field or its order breaks verification against checksums made over this layout.
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        BytesCodec2.writeBytes(SessionOptions.getThirdBytes(binding), stream);
        UnsignedByte.writeRaw(50, stream);
        BytesCodec2.writeString(identity, strings[1], stream);
        BytesCodec2.writeString(alias, strings[1], stream);
        BytesCodec2.writeString(strings[0], strings[1], stream);
        BooleanWrapper.writeBoolean(true, stream);
        BytesCodec2.writeBytes(payload, stream);
        BytesCodec2.writeBytes(signature, stream);
        return stream.toByteArray();
    }

    private void sendRequest(Session binding,PayloadCommand base) {
        // Sends the payload string and signature on unchanged, with no checksum step.
        MessageEnvelope envelope = new MessageEnvelope(binding, base.getPayloadString(), base.getSignature());
        envelope.toPacket().send();
    }

    /**
     * Flips only a single-character input with a fixed mask.
     */
    private static char[] toScrambledChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x32;
        }
        return chars;
    }

    // Reverses the XOR scrambling of an embedded string.
    private static String unscrambleString(char[] chars) {
        // The XOR key cycles with the index modulo 5; intern shares equal results.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 19;
                    break;
                case 1:
                    key = 119;
                    break;
                case 2:
                    key = 109;
                    break;
                case 3:
                    key = 108;
                    break;
                default:
                    key = 50;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
