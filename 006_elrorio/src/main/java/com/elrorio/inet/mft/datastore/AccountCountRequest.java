/*
 * Asks the bound handlers for the number of stored accounts. Each handler gets the request through
 * accept and answers by calling setCount, which rejects negatives and marks the request handled.
 * fire runs every bound handler, then calls assertHandled before returning the request.
 */
package com.elrorio.inet.mft.datastore;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

public final class AccountCountRequest extends Event {

    /**
     * Stays 0 until a handler calls setCount.
     */
    private int count;

    /**
     * Assertion text for setCount, built once when the class initializes.
     */
    private static final String countMessage;

    static {
        char[] xorChars = toXorChars("");
        countMessage = decodeString(xorChars);
    }

    public AccountCountRequest(EventContext context) {
        super(context);
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        // The int is widened to long for the comparison, so -1 is rejected and 0 is accepted.
        Assert.greaterOrEqual(count, 0L, countMessage);
        this.count = count;
        // Storing the count and marking the request handled happen together, so a handler answers
        // with this one call.
        setHandled();
    }

    /**
     * Returns the request itself so the count can be read in one chain: new
     * AccountCountRequest(ctx).fire().getCount().
     */
    public AccountCountRequest fire() throws HandleException {
        iterateHandlers();
        assertHandled();
        return this;
    }

    /**
     * Every bound handler must implement AccountCountHandler; any other handler makes this cast
     * throw ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((AccountCountHandler)handler).getAccountCount(this);
    }


    // XOR-decodes an obfuscated string constant.
    private static String decodeString(char[] xorChars) {
        int i = 0;
        for (int j = xorChars.length; i < j; i++) {
            int k = i;
            char c = xorChars[k];
            int key;
            // The key repeats every five positions: index 7 gives 7 % 5 = 2, the third case.
            switch (i % 5) {
                case 0:
                    key = 114;
                    break;
                case 1:
                    key = 49;
                    break;
                case 2:
                    key = 86;
                    break;
                case 3:
                    key = 52;
                    break;
                default:
                    key = 33;
                    break;
            }
            xorChars[k] = (char)(c ^ key);
        }
        return new String(xorChars).intern();
    }


    /**
     * Only a one-character input is changed here; longer input reaches decodeString untouched.
     */
    private static char[] toXorChars(String toObfuscate) {
        char[] xorChars = toObfuscate.toCharArray();

        if (xorChars.length == 1)
            xorChars[0] ^= (char)ROT;

        return xorChars;
    }

    /**
     * A compile-time constant, so the static block above already sees 0x21 even though it comes
     * earlier in the text.
     */
    private static final int ROT = 0x21;
}
