/*
 * Handles key-based authentication events for a session by forwarding them to the domain. When a
 * session request arrives, the instance registers itself on that session for four event classes.
 * Exchange events are dispatched again as domain events. Key-binding checks resolve the account
 * and compare the offered public key with each key bound to it in the domain key registry, and
 * key-map requests are filled from that registry. Outcomes are reported by marking the incoming
 * event handled or giving it an error.
 */
package com.elrorio.inet.mft.transport;


import com.elrorio.inet.ExchangeEventHandler;
import com.elrorio.inet.ApplyTask;
import com.elrorio.inet.ExchangeEvent;
import com.elrorio.inet.KeyBindingEvent;
import com.elrorio.inet.KeyMapsRequest;
import com.elrorio.inet.KeyMapsRequestHandler;
import com.elrorio.inet.ConnectionHandler2;
import com.elrorio.inet.RequestEvent;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.inet.mft.datastore.AccountGetRequest;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;

import java.security.PublicKey;

public class KeyAuthHandler implements ConnectionHandler2, ExchangeEventHandler, KeyBindingEvent.Handler, KeyMapsRequestHandler {

  private final MftDomain mftContext;

 private static final String[] encodedStrings = {
      decodeString(prepareChars("")),
      decodeString(prepareChars("")),
      decodeString(prepareChars("")),
      decodeString(prepareChars(""))
  };

  /**
   * Event classes loaded on first use and cached; each later session binding reuses them.
   */
  static Class boundClassOne;
  static Class boundClassTwo;
  static Class boundClassThree;
  static Class boundClassFour;

  public KeyAuthHandler(MftDomain domain) {
    Assert.notNull(domain);
    this.mftContext = domain;
  }

  public void handle(RequestEvent bindingEvent) {
    Session messageBinding = bindingEvent.getSession();
    messageBinding.bind(boundClassOne == null ? (boundClassOne = loadClass(encodedStrings[1])) : boundClassOne, this);
    messageBinding.bind(boundClassTwo == null ? (boundClassTwo = loadClass(encodedStrings[2])) : boundClassTwo, this);
    messageBinding.bind(boundClassThree == null ? (boundClassThree = loadClass(encodedStrings[0])) : boundClassThree, this);
    messageBinding.bind(boundClassFour == null ? (boundClassFour = loadClass(encodedStrings[3])) : boundClassFour, this);
  }

  public void handle(ExchangeEvent exchangeEvent) {
    try {
      // The copy keeps the primary and secondary values and is dispatched in the domain; the
      // original is marked handled only if that dispatch returns normally.
      new ExchangeEvent(mftContext, exchangeEvent.getPrimary(), exchangeEvent.getSecondary(), true).dispatch();
      exchangeEvent.setHandled();
    } catch (ApplyTask applyTask) {
      // An ApplyTask thrown by the domain is recorded on the original event instead of
      // propagating.
      exchangeEvent.setError(applyTask);
    }
  }

  public void checkKeyBinding(KeyBindingEvent keyBindingEvent) {
    boolean flag = com.elrorio.util.event.Event.breakEarly;
    AccountGetRequest request = new AccountGetRequest(mftContext, keyBindingEvent.getAccountName());
    Account account = request.fire().getAccount();
    // An unknown account returns without marking the event handled, so the key is not accepted
    // here.
    if (account == null) {
      return;
    }

    KeyMapsRequest keyRegistry = new KeyMapsRequest(mftContext).load();
    PublicKey key = keyBindingEvent.getPublicKey();
    String[] keyIDs = account.getBindedKeys();
    // An account with no bound keys is treated the same way as an unknown one.
    if (keyIDs == null) {
      return;
    }

    // Each bound key ID is looked up in the registry; an ID with no registered key gives null,
    // which never equals the offered key.
    for (int i = 0; i < keyIDs.length; i++) {
      PublicKey regKey = keyRegistry.getPublicKey(keyIDs[i]);
      if (key.equals(regKey)) {
        keyBindingEvent.setHandled();
      }

      if (flag) {
        break;
      }
    }
  }

  public void provideMaps(KeyMapsRequest keyRegistry) {
    KeyMapsRequest rootKeyRegistry = new KeyMapsRequest(mftContext).load();
    // The caller's request receives the certificates and public keys of a freshly loaded domain
    // registry.
    keyRegistry.setMaps(rootKeyRegistry.getCertificates(), rootKeyRegistry.getPublicKeys());
  }
  
  static Class loadClass(String s) {
    try {
      try {
        return Class.forName(s);
      } catch (ClassNotFoundException e) {
        throw new NoClassDefFoundError().initCause(e);
      }
    } catch (Throwable s2) {
      throw rethrow(s2);
    }
  }

  // First step of decoding a string table entry: single-char strings get an extra XOR.
  private static char[] prepareChars(String arg) {
    char[] chars = arg.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 0x38;
    }

    return chars;
  }

  // Second step: XOR every char with a repeating five-value key.
  private static String decodeString(char[] chars) {
    int len = chars.length;

    char[] encoded = chars;
    for (int i = 0; i < len; i++) {
      encoded[i] ^= new int[]{88, 104, 97, 8, 56}[i % 5];
    }

    return new String(chars).intern();
  }

  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
    throw (T)t;
  }
}
