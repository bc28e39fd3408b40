/*
 * Runs two-step public key authentication in which the steps may arrive in either order. visit
 * passes CredentialsParameter messages to handleFirstPhase and PayloadCommand messages to
 * handleSecondPhase, and answers any other message with a failure. The steps share state through
 * two session options: the first step stores the key type under sessionKeyOption when no public
 * key is waiting, and the second stores the verified public key under publicKeyOption when no key
 * type is waiting. The step that arrives second finds the other's option, removes it and calls
 * authenticate, then accepts the user or sends error 11.
 */
package com.elrorio.inet;

import com.elrorio.util.event.HandleException;

import java.io.ByteArrayOutputStream;
import java.security.PublicKey;

public class PublicKeyAuthHandler extends AuthHandler implements RequestVisitor {

    /**
     * Passed to sendFailure and rejectUser; its second element is the same string as strings[1].
     */
    private static final String[] failureTargets;
    private static final String sessionKeyOption;
    private static final String publicKeyOption;
    private static final String[] strings;

    static {
        // strings is filled before failureTargets is built, because failureTargets reads
        // strings[1].
        String[] stringArray = new String[3];
        sessionKeyOption = decryptString(prepareKey(""));
        publicKeyOption = decryptString(prepareKey(""));
        stringArray[0] = decryptString(prepareKey(""));
        stringArray[1] = decryptString(prepareKey(""));
        stringArray[2] = decryptString(prepareKey(""));
        strings = stringArray;
        failureTargets =

        new String[]{
                decryptString(prepareKey("")),
                strings[1]
        };
    }

    public PublicKeyAuthHandler(String name) {
        super(name);
    }

    public void visit(ThreeFieldMessage e) {
        Session session = e.getSession();
        // beginRequest runs for every message type before dispatch.
        beginRequest(session);
        if (e instanceof CredentialsParameter)
            handleFirstPhase((CredentialsParameter)e);
        else
            if (e instanceof PayloadCommand)
                handleSecondPhase((PayloadCommand)e);
            else
                sendFailure(session, failureTargets, false);
        // Runs after every branch; each phase method also marks its own message handled in a
        // finally block.
        e.setHandled();
    }

    private void handleFirstPhase(CredentialsParameter credentials) {
        Session session = credentials.getSession();
        // Each first step starts with no stored key type, so a leftover value is never paired with
        // a new key.
        session.removeOption(sessionKeyOption);
        String username = credentials.getUserName();
        String keyType = credentials.getPassword();
        try {
            // A non-null new password means rejection straight away; the finally block still marks
            // the message handled.
            if (credentials.getNewPassword() != null) {
                rejectUser(session, username, failureTargets);
                return;
            }
            ExchangeEvent event = new ExchangeEvent(session, username, keyType);
            // The public key option is read after this dispatch, so a value stored during dispatch
            // is seen.
            event.dispatch();
            if (session.getOption(publicKeyOption) == null) {
                // No key is waiting yet: the key type is stored for the second step and
                // sendFailure is passed true.
                session.setOption(sessionKeyOption, keyType);
                sendFailure(session, failureTargets, true);
            } else {
                PublicKey publicKey = (PublicKey)session.getOption(publicKeyOption);
                // The key is removed before authenticate, so it is used in a single attempt.
                session.removeOption(publicKeyOption);
                if (authenticate(session, username, keyType, publicKey))
                    acceptUser(session, username, credentials.getServiceName());
                else
                    sendError(session, 11, strings[2]);
            }
        }
        catch (Exception e) {
            // Any exception in this step, including one from the event dispatch or authenticate,
            // leads to rejectUser.
            rejectUser(session, username, failureTargets);
            return;
        }
        finally {
            credentials.setHandled();
        }
    }

    private void handleSecondPhase(PayloadCommand payloadMessage)
    {
        Session session = payloadMessage.getSession();
        // Clears any stored public key before this step computes a new one.
        session.removeOption(publicKeyOption);
        String username = payloadMessage.getUserName();
        String service = payloadMessage.getServiceName();

        try {
            // The key is produced by a decode event built from the payload string and the
            // signature.
            PublicKey publicKey = new PublicKeyDecodeEvent(session, payloadMessage.getPayloadString(), payloadMessage.getSignature()).dispatch().getPublicKey();

            // The key binding check throws on failure, which the HandleException catch turns into
            // rejectUser.
            new KeyBindingEvent(session, username, publicKey).check();

            // Without a checksum the step only sends back the payload string and signature and
            // returns; nothing is verified or stored, and finally still marks the message handled.
            if (payloadMessage.getChecksum() == null) {
                sendAuthorization(session, payloadMessage);
                return;
            }

            // The checksum is verified over these rebuilt bytes, so the field order in
            // buildAuthData decides whether verification succeeds.
            byte[] authData = buildAuthData(session, username, service, payloadMessage.getPayload(), payloadMessage.getSignature());
            new VerifyEvent(session, authData, payloadMessage.getChecksum(), publicKey).verify();

            // With no key type waiting, the verified key is stored and a failure with true is
            // sent.
            if (session.getOption(sessionKeyOption) == null) {
                session.setOption(publicKeyOption, publicKey);
                sendFailure(session, failureTargets, true);
            }
            else {
                String keyType = (String)session.getOption(sessionKeyOption);
                session.removeOption(sessionKeyOption);
                if (authenticate(session, username, keyType, publicKey))
                    acceptUser(session, username, payloadMessage.getServiceName());
                else
                    sendError(session, 11, strings[2]);
            }
        }
        catch (HandleException e) {
            // HandleException leads to rejectUser; every other Throwable is answered with error 11
            // instead.
            rejectUser(session, username, failureTargets);
            return;
        }
        catch (Throwable t) {
            sendError(session, 11, strings[2]);
            return;
        }
        finally {
            payloadMessage.setHandled();
        }
    }

    /**
     * Writes, in order, the session bytes from SessionOptions.getThirdBytes, a raw byte 50, the
     * username, the service and strings[1], each string written with strings[0], then a true
     * boolean, the payload and the signature.
     */
    private byte[] buildAuthData(Session session, String username,
                                 String service, byte[] payload, byte[] signature)
            throws Exception
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        BytesCodec2.writeBytes(
                SessionOptions.getThirdBytes(session),
                out
        );
        // Written as a single raw byte with no length prefix.
        UnsignedByte.writeRaw(50, out);
        BytesCodec2.writeString(username, strings[0], out);
        BytesCodec2.writeString(service, strings[0], out);
        BytesCodec2.writeString(strings[1], strings[0], out);

        BooleanWrapper.writeBoolean(true, out);

        BytesCodec2.writeBytes(payload, out);
        BytesCodec2.writeBytes(signature, out);
        return out.toByteArray();
    }
    private void sendAuthorization(Session session, PayloadCommand authorization) {
        // The envelope repeats the payload string and signature from the request and is sent as a
        // packet.
        new MessageEnvelope(
                session,
                authorization.getPayloadString(),
                authorization.getSignature()
        ).toPacket().send();
    }

    // Decodes the XOR-masked string constants.
    private static char[] prepareKey(final String str) {
        final char[] strChars = str.toCharArray();
        if (strChars.length == 1) {
            // Only a one-character input is changed here, XORed with 88.
            strChars[0] ^= 88;
        }
        return strChars;
    }

    private static String decryptString(final char[] strChars) {
        int length = strChars.length;
        for (int i = 0; i < length; i++) {
            int mask;
            // The mask is chosen by position modulo 5; for example, index 4 gives 88.
            switch (i % 5) {
                case 0:
                    mask = 111;
                    break;
                case 1:
                    mask = 38;
                    break;
                case 2:
                    mask = 81;
                    break;
                case 3:
                    mask = 14;
                    break;
                default:
                    mask = 88;
                    break;
            }
            strChars[i] = (char) (strChars[i] ^ mask);
        }
        return new String(strChars).intern();
    }
}
