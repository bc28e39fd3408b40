/*
 * A long-running management task that fetches statistics for a name through a StatisticsRequest
 * and makes them available afterwards. run calls start, then assertSuccess, and returns this task.
 * Callers can therefore chain run().getStatistics().
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.common.Statistics;
import com.elrorio.inet.mft.management.StatisticsRequest;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.StringResource;

public final class StatisticsTask extends ManagementLongTask {

    /**
     * Decoded once at class load and used as the StringResource key for the task title.
     */
    private static final String key = xorToString(xorBytes(""));

    public StatisticsTask(EventContext context, String name) {
        super(context,
                new StringResource(context, key).toString(),
                new StatisticsRequest(context, name)
        );
    }

    /**
     * Returns the statistics retrieved by the request.
     *
     * @return statistics instance
     */
    public Statistics getStatistics() {
        // The cast needs operation to hold a StatisticsRequest; any other type throws
        // ClassCastException.
        return ((StatisticsRequest) this.operation).getStatistics2();
    }

    public StatisticsTask run() throws Throwable {
        start();
        assertSuccess();
        return this;
    }
    // Prepares the characters of an encoded string constant.
    private static char[] xorBytes(String private_key) {
        final char[] ret = private_key.toCharArray();
        if (ret.length == 1) {
            // Only a one-character input gets this extra XOR before xorToString's position-0
            // value.
            ret[0] ^= 'o';
        }
        return ret;
    }
    // Decodes an encoded string constant with a repeating five-value XOR key.
    private static String xorToString(char[] g) {
        char[] input = g;
        int s = g.length;
        int values = 105;
        for (int i = 0; i < s; ++i) {
            switch (i % 5) {
                case 0: {
                    values = 90;
                    break;
                }
                case 1: {
                    values = 26;
                    break;
                }
                case 2: {
                    values = 102;
                    break;
                }
                case 3: {
                    values = 103;
                    break;
                }
                case 4: {
                    values = 111;
                    break;
                }
            }
            // Each char is XORed in place with the value for i % 5; index 9, for example, uses
            // 111. The starting value 105 is never applied.
            input[i] ^= values;
        }
        return new String(input).intern();
    }
}
