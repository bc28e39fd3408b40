/*
 * Tracks the flow-control credit for one connection. consume subtracts what was used, and once the
 * credit is at or below lowWatermark, replenish sends a WindowAdjustMessage and resets the credit
 * to maxWindow. getWindow and consume are synchronized on the instance, so the subtraction and the
 * check-and-reset in replenish run under one lock. replenish is private and only called from
 * consume, so it never runs without that lock.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.IOException;

public class FlowWindow {

    private final AccountList connection;

    /**
     * The remaining credit. It starts at the constructor value and goes back to maxWindow after a
     * successful transmit.
     */
    private int window;

    private static final int maxWindow = 129472;

    private static final int lowWatermark = 32368;

    private static final String strings = xorDecode(toXorSeed(""));

    public FlowWindow(AccountList connection, long window) {
        Assert.notNull(connection);
        this.connection = connection;
        Assert.greaterOrEqual(window, 0L, strings);
        this.window = (int) window;
    }

    public synchronized int getWindow() {
        return window;
    }

    public synchronized void consume(int amount) {
        Assert.greaterOrEqual(amount, 0L, strings);
        window -= amount;
        replenish();
    }

    private void replenish() {
        // Above the watermark nothing is sent. At exactly 32368 the refill still happens.
        if (window > lowWatermark) {
            return;
        }
        // The increment is what brings the credit back to full: with 30000 left it is 129472 -
        // 30000 = 99472.
        int increment = maxWindow - window;
        try {
            connection.transmit(new WindowAdjustMessage(connection.getDelay(), increment));
            // The credit is reset only after transmit returns. If transmit throws, window keeps
            // its low value and the next consume tries the refill again.
            window = maxWindow;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * A one-character seed is XORed with 0x20; longer seeds are returned as they are.
     */
    private static char[] toXorSeed(String encoded) {
        char[] seed = encoded.toCharArray();
        if (seed.length == 1) {
            seed[0] = (char) (seed[0] ^ 0x20);
        }
        return seed;
    }

    // Decodes an obfuscated string constant.
    private static String xorDecode(char[] chars) {
        // XORs each char in place with a key chosen by index modulo 5, then interns the string.
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 59;
                    break;
                case 1:
                    key = 38;
                    break;
                case 2:
                    key = 98;
                    break;
                case 3:
                    key = 62;
                    break;
                default:
                    key = 32;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }
}
