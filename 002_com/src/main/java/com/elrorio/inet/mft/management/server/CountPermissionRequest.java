/*
 * Carries a non-negative count through a permission check. The constructor validates and stores
 * the count. evaluate runs the handlers through iterateHandlers, hands each one the request via
 * accept as a CountPermissionListener, and then fails through assertNotDenied.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.event.PermissionRequest;

public class CountPermissionRequest extends PermissionRequest {
    private final int count;
    private static final String strings;

    static {
        strings = CountPermissionRequest.xorDecode(CountPermissionRequest.toKeyChars(""));
    }

    public CountPermissionRequest(EventContext eventContext, int n) {
        super(eventContext);
        // Negative counts are rejected at construction, so getCount never returns a negative
        // value; zero is allowed.
        Assert.greaterOrEqual(n, 0L, strings);
        this.count = n;
    }

    public int getCount() {
        return this.count;
    }

    /**
     * Returns this on success so a caller can chain getCount. assertNotDenied runs only after
     * every handler has been iterated, so all handlers see the request before a denial is raised.
     */
    public CountPermissionRequest evaluate() throws PermissionException {
        this.iterateHandlers();
        this.assertNotDenied();
        return this;
    }

    /**
     * Every handler reached here must implement CountPermissionListener; any other handler type
     * makes the cast throw ClassCastException.
     */
    protected void accept(EventHandler eventHandler) {
        ((CountPermissionListener)eventHandler).check(this);
    }

    private static char[] toKeyChars(String string) {
        char[] arrc = string.toCharArray();
        if (arrc.length == 1) {
            char[] arrc2 = arrc;
            // A one-character input is XORed with 19 here, and xorDecode then applies its index-0
            // key of 71 to the same character.
            arrc2[0] = (char)(arrc2[0] ^ 19);
        }
        return arrc;
    }

    // Decodes an encoded string constant with a repeating five-value XOR key.
    private static String xorDecode(char[] arrc) {
        int n;
        char[] arrc2 = arrc;
        char[] arrc3 = arrc2;
        int n2 = arrc3.length;
        int n3 = 0;
        while (n3 < (n = n2)) {
            char[] arrc4 = arrc2;
            int n4 = n3;
            // The key depends on the position modulo 5: 71, 9, 33, 6, then 19. For example, index
            // 7 gives 7 % 5 = 2, so key 33.
            arrc4[n4] = (char)(arrc4[n4] ^ (int)(switch(n3 % 5) {
                case 0: {
                    yield 71;
                }
                case 1: {
                    yield 9;
                }
                case 2: {
                    yield 33;
                }
                case 3: {
                    yield 6;
                }
                default: {
                    yield 19;
                }
            }));
            ++n3;
        }
        return new String(arrc2).intern();
    }
}
