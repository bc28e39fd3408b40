/*
 * Carries a single account count between requester and listener. dispatch offers the event to each
 * registered handler, each AccountCountListener answers through setCount, which also marks the
 * event handled, and assertHandled then checks that status once every handler has run.
 */
package com.elrorio.inet.mft.datastore;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

/**
 * Account count request
 */
public final class CountEvent extends Event {

  private int count;

  private static final String countMessage =
  decodeChars(decodeString(""));

  /**
   * Create Account Count Request object
   *
   * @param eventContext event context
   */
  public CountEvent(EventContext eventContext) {
    super(eventContext);
  }

  /**
   * Gets count
   *
   * @return number of accounts
   */
  public int getCount() {
    return count;
  }

  /**
   * Sets count
   *
   * @param count number of accounts
   */
  public void setCount(int count) {
    // A negative count fails the assertion before any state changes.
    Assert.greaterOrEqual(count, 0L, countMessage);
    this.count = count;
    // Supplying a count is what counts as handling, so a single listener call is enough.
    setHandled();
  }

  public CountEvent dispatch() throws HandleException {
    // Handlers run before the check, so the handled flag reflects the whole dispatch.
    iterateHandlers();
    assertHandled();
    return this;    
  }

  /**
   * {@inheritDoc}
   */
  protected void accept(EventHandler handler) {
    ((AccountCountListener) handler).onAccountCountRequest(this);
  }  

  /**
   * Same scheme as in the data store but with a different single-character key.
   */
  private static char[] decodeString(final String s) {
    
    final char[] result = s.toCharArray();
    
    if( result.length == 1 ) {
      result[0] ^= 0x1;
    }

    return result;
  }

  /**
   * Same cycle of five keys by index as the data store's version, using this class's own key
   * values.
   */
  private static String decodeChars(final char[] decoded) {
  
    int i = 0;
    for( final int len = decoded.length; i < len; ++i ) {
      int value = 0x1;
      switch( i % 5 ) {
        case 0: value = 0x7;
        break;
        case 1: value = 0x5e;
        break;
        case 2: value = 0x13;
        break;
        case 3: value = 0x62;
        break;
      }
      decoded[i] ^= value;
    }
    return new String(decoded).intern();
  }
}
