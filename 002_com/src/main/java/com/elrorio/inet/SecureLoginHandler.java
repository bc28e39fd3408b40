/*
 * Handles TripleBytesCommand events: an AuthRequest goes to handleLoginRequest, an AuthCommand to
 * handleKeyExchange, and any other command gets the default messages. The two flows can arrive in
 * either order, so they meet through two session options. A login request that comes before a key
 * leaves its username under pendingName, and a key exchange that comes before the request leaves
 * its PublicKey under publicKeyOption. Whichever arrives second takes the other's option, removes
 * it and calls loginWithKey, then either handleLogin or sendFailure with code 11.
 */
package com.elrorio.inet;

import com.elrorio.util.event.HandleException;

import java.io.ByteArrayOutputStream;
import java.security.PublicKey;

public class SecureLoginHandler
    extends AbstractSessionHandler2
{

    /**
     * Session option key for a PublicKey that is waiting for its login request. It is removed
     * whenever it is read, so each key is used once.
     */
    private static final String publicKeyOption = decodeString(toCharBuffer(""));

    /**
     * Session option key for a username that is waiting for a key exchange to finish.
     */
    private static final String pendingName = decodeString(toCharBuffer(""));

    private static final String strings[] = {
        decodeString(toCharBuffer("")), decodeString(toCharBuffer("")), decodeString(toCharBuffer(""))
    };

    /**
     * The second entry reuses strings[0], which encodeHandshake also writes into the signed data.
     */
    private static final String defaultMessages[] = {
        decodeString(toCharBuffer("")), strings[0]
    };

    public SecureLoginHandler(String s)
    {
        super(s);
    }

    public void handleEvent(TripleBytesCommand triplebytescommand)
    {
        Session session = triplebytescommand.getSession();
        // Called for every event before dispatch, whatever the command's subtype.
        notifyOnce(session);
        if(triplebytescommand instanceof AuthRequest)
            handleLoginRequest((AuthRequest)triplebytescommand);
        else
        if(triplebytescommand instanceof AuthCommand)
            handleKeyExchange((AuthCommand)triplebytescommand);
        else
            sendCommands(session, defaultMessages, false);
        // Every branch, including the default-message one, leaves the command marked handled.
        triplebytescommand.setHandled();
    }

    private void handleLoginRequest(AuthRequest authrequest)
    {
        Session session = authrequest.getSession();
        // A username left by an earlier request is cleared first, so only this request can be
        // paired with a later key.
        session.removeOption(pendingName);
        String s = authrequest.getFirstString();
        String s1 = authrequest.getUsernameText();
        try
        {
            // When password text is present, the key flow is skipped and processCommands handles
            // the request instead; the finally block still marks it handled.
            if(authrequest.getPasswordText() != null)
            {
                processCommands(session, s, defaultMessages);
                return;
            }
            (new ExchangeEvent(session, s, s1)).throwIfUnhandled();
            // With no stored key, the request waits for a key exchange by leaving its username in
            // the session.
            if(session.getOption(publicKeyOption) == null)
            {
                session.setOption(pendingName, s1);
                sendCommands(session, defaultMessages, true);
            } else
            {
                PublicKey publickey = (PublicKey)session.getOption(publicKeyOption);
                // The key is taken out of the session before the check, so it cannot be used again
                // whether the login succeeds or fails.
                session.removeOption(publicKeyOption);
                if(loginWithKey(session, s, s1, publickey))
                    handleLogin(session, s, authrequest.getSecondString());
                else
                    sendFailure(session, 11, strings[2]);
            }
        }
        catch(Exception _ex)
        {
            // Any exception, including one from throwIfUnhandled, sends the request to
            // processCommands instead of failing it.
            processCommands(session, s, defaultMessages);
        }
        finally
        {
            authrequest.setHandled();
        }
    }

    private void handleKeyExchange(AuthCommand authcommand)
    {
        Session session = authcommand.getSession();
        // Drops any key left by an earlier exchange before importing a new one.
        session.removeOption(publicKeyOption);
        String s = authcommand.getFirstString();
        String s1 = authcommand.getSecondString();
        try
        {
            PublicKey publickey = (new KeyImportRequest(session, authcommand.getUser(), authcommand.getPassword())).execute().getKey();
            (new ChallengeSender(session, s, publickey)).send();
            // Without a token only the envelope response is sent, and no key is stored for a later
            // login.
            if(authcommand.getToken() == null)
            {
                sendResponse(session, authcommand);
            } else
            {
                // The signed bytes are rebuilt here from the session and the command's strings,
                // user bytes and password, and then handed with the token and key to
                // SignatureSender.
                byte abyte0[] = encodeHandshake(session, s, s1, authcommand.getUserBytes(), authcommand.getPassword());
                (new SignatureSender(session, abyte0, authcommand.getToken(), publickey)).send();
                // No waiting username means the login request has not come yet, so the key is
                // stored for it.
                if(session.getOption(pendingName) == null)
                {
                    session.setOption(publicKeyOption, publickey);
                    sendCommands(session, defaultMessages, true);
                } else
                {
                    String s2 = (String)session.getOption(pendingName);
                    session.removeOption(pendingName);
                    if(loginWithKey(session, s, s2, publickey))
                        handleLogin(session, s, authcommand.getSecondString());
                    else
                        sendFailure(session, 11, strings[2]);
                }
            }
        }
        catch(HandleException _ex)
        {
            // A HandleException falls back to processCommands, while any other Throwable gives
            // failure code 11.
            processCommands(session, s, defaultMessages);
        }
        catch(Throwable _ex)
        {
            sendFailure(session, 11, strings[2]);
        }
        finally
        {
            authcommand.setHandled();
        }
    }

    // Builds the data that the received signature is checked against.
    private byte[] encodeHandshake(Session session, String s, String s1, byte abyte0[], byte abyte1[])
        throws Exception
    {
        // The bytes go out in this fixed order: session id, a single raw byte 50, the strings s
        // and s1, strings[0], a true flag, the user bytes, then the password bytes. Changing the
        // order or any piece changes the data the signature is checked against.
        ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
        BytesCodec2.writeBytes(SessionKeys.getSessionId(session), bytearrayoutputstream);
        UnsignedByte.writeRaw(50, bytearrayoutputstream);
        BytesCodec2.writeString(s, strings[1], bytearrayoutputstream);
        BytesCodec2.writeString(s1, strings[1], bytearrayoutputstream);
        BytesCodec2.writeString(strings[0], strings[1], bytearrayoutputstream);
        BooleanWrapper.writeFlag(true, bytearrayoutputstream);
        BytesCodec2.writeBytes(abyte0, bytearrayoutputstream);
        BytesCodec2.writeBytes(abyte1, bytearrayoutputstream);
        return bytearrayoutputstream.toByteArray();
    }

    /**
     * The command's user and password are wrapped in a PacketEnvelope and sent as one frame.
     */
    private void sendResponse(Session session, AuthCommand authcommand)
    {
        (new PacketEnvelope(session, authcommand.getUser(), authcommand.getPassword())).toFrame().send();
    }

    private static char[] toCharBuffer(String s)
    {
        char ac[] = s.toCharArray();
        if(ac.length == 1) {
        	ac[0] = (char)(ac[0] ^ 0x24);
        }
        return ac;
    }

    /**
     * Each char is XORed with one of five fixed values chosen by its index mod 5, and the result
     * is interned.
     */
    private static String decodeString(char ac[])
    {
        int j = ac.length;
        for(int k = 0; k < j; k++)
        {
        	int i = k % 5;
        	int i1 = i == 0 ? 23 : i == 1 ? 120 : i == 2 ? 37 : i == 3 ? 113 : 36;
        	ac[k] = (char)(ac[k] ^ i1);
        }
        return (new String(ac)).intern();
    }
}
