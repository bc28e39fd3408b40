/*
 * Wraps a non-negative count in a permission request: requestPermission runs the inherited handler
 * pass and then the inherited denial check, and accept passes the request on to a handler cast to
 * ExpiryHandler.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.event.PermissionRequest;

public class CountPermissionRequest
  extends PermissionRequest
{
  private final int count;
    private static final String strings = xorDecode(toXorChars(""));

  public CountPermissionRequest(EventContext context, int count)
  {
    super(context);
    // Zero is accepted; a negative count fails here, before the field is assigned.
    Assert.greaterOrEqual(count, 0L, strings);
    this.count = count;
  }

  public int getCount()
  {
    return count;
  }

  public CountPermissionRequest requestPermission()
    throws PermissionException
  {
    iterateHandlers();
    assertNotDenied();
    return this;
  }

  protected void accept(EventHandler eventHandler)
  {
    ((ExpiryHandler)eventHandler).handle(this);
  }

    private static char[] toXorChars(String str)
    {
        char[] chars = str.toCharArray();
        // A one-character input gets this extra XOR before xorDecode applies its five-value key.
        if(chars.length == 1)
            chars[0] ^= 99;
        return chars;
    }

    private static String xorDecode(char[] chars)
    {
        for(int i = 0; i < chars.length; i++)
            chars[i] ^= (new int[] {
                75, 46, 125, 5, 99
            })[i % 5];

        return (new String(chars)).intern();
    }
}
