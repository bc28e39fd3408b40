/*
 * Hooks public-key and credential checks into each session for one MftDomain. On a RequestEvent it
 * binds itself on the session for four event classes, loaded by name and cached statically.
 * onAuthenticate looks up the sender's account, fetches the domain keys once through KeysRequest,
 * and marks the sender handled when its offered key equals one bound to the account.
 * handle(ExchangeEvent) re-issues the username and password as a new ExchangeEvent against the
 * domain and records the outcome on the original, and fillSessionInfo copies all domain keys and
 * their names into a caller's KeysRequest.
 */
package com.elrorio.inet.mft.transport;


import com.elrorio.inet.ExchangeEventHandler;
import com.elrorio.inet.KeysRequestListener;
import com.elrorio.inet.HandlerException;
import com.elrorio.inet.RequestEventListener;
import com.elrorio.inet.ChallengeListener;
import com.elrorio.inet.KeysRequest;
import com.elrorio.inet.ExchangeEvent;
import com.elrorio.inet.RequestEvent;
import com.elrorio.inet.Session;
import com.elrorio.inet.ConnectionHandler2;
import com.elrorio.inet.ChallengeSender;
import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.inet.mft.datastore.AccountLookup;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;

import java.security.PublicKey;

public class PublicKeyEventHandler implements ConnectionHandler2, ExchangeEventHandler {

    private final MftDomain domain;

    public PublicKeyEventHandler(MftDomain domain){
        // Rejects a null domain, since every lookup below runs against it.
        Assert.notNull(domain);

        this.domain = domain;
    }

    public void handle(RequestEvent event) {
        Session session = event.getSession();
        // The same instance is bound once per event class on this session, so it receives all four
        // kinds of event.
        session.bind(firstEventClass
                == null ? (firstEventClass = loadClass(strings[2]))
                    : firstEventClass, this);
        session.bind(secondEventClass
                == null ? (secondEventClass = loadClass(strings[0]))
                    : secondEventClass, this);
        session.bind(thirdEventClass
                == null ? (thirdEventClass = loadClass(strings[1]))
                    : thirdEventClass, this);
        session.bind(fourthEventClass
                == null ? (fourthEventClass = loadClass(strings[3]))
                    : fourthEventClass, this);
    }

    public void handle(ExchangeEvent event) {
        try {
            // throwIfUnhandled raises HandlerException when nothing handled the new event, so
            // setHandled is reached only on success.
            new ExchangeEvent(domain, event.getUsername(), event.getPassword(), true).throwIfUnhandled();
            event.setHandled();
        } catch (HandlerException e) {
            // Records the failure on the original event instead of throwing it to the caller.
            event.setFailure(e);
        }
    }

    public void onAuthenticate(ChallengeSender sender) {
        int mode = TransportSettings.mode;
        Account account = new AccountLookup(domain, sender.getUsername()).execute().getAccount();
        // An unknown user returns without setHandled, which leaves the authentication unhandled.
        if (account == null) return;

        // Fetched once per attempt, before the loop, so every bound key is resolved against the
        // same key set.
        KeysRequest info = new KeysRequest(domain).execute();

        PublicKey pubKey = sender.getPublicKey();
        // A null bound-key array counts as zero keys, so the loop body never runs.
        for(int iLocs = 0, keysCount = account.getBindedKeys() == null ? 0 : account.getBindedKeys().length;
                iLocs < keysCount; iLocs++){
            PublicKey locPubKey = info.getPublicKey(account.getBindedKeys()[iLocs]);
            // PublicKey.equals compares keys as values; a match does not by itself end the loop.
            if(pubKey.equals(locPubKey)) {
                sender.setHandled();
            }
            if (mode != 0) {
                break;
            }
        }
    }

    public void fillSessionInfo(KeysRequest sessionInfo){
        KeysRequest info = new KeysRequest(domain).execute();
        // Replaces the caller's keys and names with a freshly executed domain request.
        sessionInfo.setKeys(info.getKeys(), info.getKeyNames());
    }

    static Class loadClass(String className)
    {
        try {
            return Class.forName(className);
        }
        catch(ClassNotFoundException ex) {
            // Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError that
            // keeps the original as its cause.
            throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(ex);
        }
    }

// --- <String Decryption>
	static Class firstEventClass;
	static Class secondEventClass;
	static Class thirdEventClass;
	static Class fourthEventClass;
	private static final String[] strings = {decodeString(toXorChars("")),
			decodeString(toXorChars("")),
			decodeString(toXorChars("")), decodeString(toXorChars(""))};

	/**
	 * A single-character input has that character XORed with '?' before decodeString.
	 */
	private static char[] toXorChars(String s)
	{
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			// strings shorter than two chars get an extra XOR on the first char
			chars[0] ^= '?';
		}
		return chars;
	}

	/**
	 * Key cycle by i % 5 is 116, 38, 117, 64, 63; for example, index 5 gives 0 and key 116.
	 */
	private static String decodeString(char[] chars)
	{
		for (int i = 0, charsLength = chars.length; i < charsLength; i++) {
			char c = chars[i];
			int letter;
			switch (i % 5) {
				case 0: letter = 116; break;
				case 1: letter = 38; break;
				case 2: letter = 117; break;
				case 3: letter = 64; break;
				default: letter = 63;
			}
			c ^= letter;
			chars[i] = c;
        }
		return new String(chars).intern();
	}
// --- </String Decryption>

}
