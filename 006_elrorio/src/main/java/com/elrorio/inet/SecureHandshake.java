/*
 * Runs a two-round public-key authentication exchange. execute first sends a request that holds
 * the public key with a false flag and requires a PublicKeyMessage in reply. It then sends the
 * same fields with a true flag plus a signature made with the private key, and passes the second
 * reply to checkResponse. onStart registers message type 60 with the handler so the first reply
 * can be decoded. Every packet builder creates a new signature helper from the key pair's
 * algorithm name.
 */
package com.elrorio.inet;

import com.elrorio.inet.serial.ProtocolException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class SecureHandshake extends AbstractProtocolTask {


    /**
     * Sent in both requests and also included in the signed block.
     */
    public static final String sessionLabel = charsToString(stringToChars(""));
    private static final String charsetName = charsToString(stringToChars(""));


    public SecureHandshake() {

    }

    public SecureHandshake(SecureHandshake obj) {
        super(obj);
    }

    /**
     * The copy goes through the copy constructor, so what it copies is decided by
     * AbstractProtocolTask.
     */
    public Object clone() {
        return new SecureHandshake(this);
    }

    protected void onStart() {
        super.onStart();
        // Registration happens in onStart so that the handler can map message number 60 to a class
        // before execute reads replies. The class is looked up by name on first start and kept in
        // the static cachedClass.
        handler.register(60, cachedClass == null ? cachedClass = loadClass(strings[0]) : cachedClass);
    }

    protected void execute() throws Exception {
        BaseMessage      baseMessage;
        baseMessage = buildSessionPacket();
        handler.send(baseMessage);
        baseMessage = readResponse();
        // validateResponse throws unless the key was answered with a PublicKeyMessage, so the
        // signed request is sent only after that reply.
        validateResponse(baseMessage);

        baseMessage = buildVerificationPacket();
        handler.send(baseMessage);
        baseMessage = readResponse();
        checkResponse(baseMessage);

    }

    private BaseMessage buildSessionPacket() throws IOException{
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The false flag marks a request without a signature. The algorithm name and the encoded
        // public key follow, each written through BytesCodec2.writeBytes.
        BooleanIO.FALSE.write(baos);
        KeyCodecBase signatureHelper = createSignatureHelper();

        byte[] commandLine = signatureHelper.getAlgorithm().getBytes(charsetName);
        BytesCodec2.writeBytes(commandLine, baos);

        byte[] key = signatureHelper.encode(session.getKeyPair().getPublic());
        BytesCodec2.writeBytes(key, baos);

        return new UserAuthRequest(session.getUsername(), address, sessionLabel, baos.toByteArray());

    }

    private BaseMessage buildVerificationPacket() throws IOException{
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Same layout as the session packet, but with a true flag and a signature block at the
        // end.
        BooleanIO.TRUE.write(baos);
        KeyCodecBase signatureHelper = createSignatureHelper();

        byte[] commandLine = signatureHelper.getAlgorithm().getBytes(charsetName);
        BytesCodec2.writeBytes(commandLine, baos);

        byte[] key = signatureHelper.encode(session.getKeyPair().getPublic());
        BytesCodec2.writeBytes(key, baos);

        byte[] signedData = buildSignedBlock();
        BytesCodec2.writeBytes(signedData, baos);
        return new UserAuthRequest(session.getUsername(), address, sessionLabel, baos.toByteArray());

    }

    private KeyCodecBase createSignatureHelper() throws CipherException {
        CipherProvider kmUtil = new CipherProvider();
        // The helper is chosen by the public key's algorithm name. A handshake calls this three
        // times, and each call creates a new CipherProvider.
        return kmUtil.createHostKeyFromAlias(session.getKeyPair().getPublic().getAlgorithm());
    }

    private byte[] buildSignedBlock() throws IOException{
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The signed block starts with the handler's session id and the byte 50, then repeats the
        // verification request's fields in the same order with the flag set; reordering fields
        // here changes the bytes that get signed.
        BytesCodec2.writeBytes(handler.getSessionId(), baos);
        UnsignedByte.writeByte(50, baos);
        BytesCodec2.writeBytes(session.getUsername().getBytes(charsetName), baos);
        BytesCodec2.writeBytes(address.getBytes(charsetName), baos);
        BytesCodec2.writeBytes(sessionLabel.getBytes(charsetName), baos);
        BooleanIO.writeFlag(true, baos);
        KeyCodecBase signatureHelper = createSignatureHelper();

        byte[] commandLine = signatureHelper.getAlgorithm().getBytes(charsetName);
        BytesCodec2.writeBytes(commandLine, baos);

        byte[] key = signatureHelper.encode(session.getKeyPair().getPublic());
        BytesCodec2.writeBytes(key, baos);
        // The signature covers the whole buffer and is made with the private half of the session
        // key pair.
        return signatureHelper.sign(baos.toByteArray(), session.getKeyPair().getPrivate());

    }

    private void validateResponse(BaseMessage baseMessage) throws ProtocolException{
        // A null reply also fails, because instanceof is false for null, and the message then ends
        // in "null".
        if (!(baseMessage instanceof PublicKeyMessage))
            throw new ProtocolException(new StringBuffer().append(strings[1]).append(baseMessage).toString());
    }


    static Class cachedClass;


/**
 * Rethrows a lookup failure as NoClassDefFoundError and keeps the cause.
 */
static Class loadClass(String s) {
    try {
        return Class.forName(s);
    } catch (ClassNotFoundException classnotfoundexception) {
        throw (NoClassDefFoundError) new NoClassDefFoundError().
initCause(classnotfoundexception);
    }
}




private static final String[] strings = {
    charsToString(stringToChars("")),
    charsToString(stringToChars(""))};

private static char[] stringToChars(String str) {
    char[] chars = str.toCharArray();
    if (chars.length == 1) {
        chars[0] ^= 115;
    }
    return chars;
}

// Decodes a string literal kept in obfuscated form.
private static String charsToString(char[] buffer) {
    for (int i = 0, len = buffer.length; len > i; i++) {
       int key;
       switch (i % 5) {
       case 0:
           key = 21;
           break;
       case 1:
           key = 43;
           break;
       case 2:
           key = 78;
           break;
       case 3:
           key = 45;
           break;
       default:
           key = 115;
           break;
       }
       buffer[i] = (char) (buffer[i] ^ key);
    }

    return new String(buffer).intern();
}
}
