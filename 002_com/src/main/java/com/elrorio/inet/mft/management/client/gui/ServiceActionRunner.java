/*
 * Fetches Statistics for one domain through a ServiceRequest when the action fires, and shows them
 * in a StatisticsView. Any failure in the request or the view becomes an ErrorEvent and is not
 * rethrown. Its label and description come from the same two-step xor routine as the other
 * actions, with its own key values.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.common.Statistics;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.event.ActionEvent;

public final class ServiceActionRunner extends ContextAction {

    /**
     * The domain to query, checked for null in the constructor and used both for the request and
     * for the view.
     */
    private final String domainName;
    private static final String label = xorToString(toXorChars(""));
    private static final String description = xorToString(toXorChars(""));
    public static int controlFlag;

    public ServiceActionRunner(EventContext context, String domainName) {
        super(context, label, description);
        Assert.notNull(domainName);
        this.domainName = domainName;
    }

    /**
     * If the request throws, no view is created. The statistics are shown only after execute has
     * returned successfully.
     */
    public void actionPerformed(ActionEvent e) {
        try {
            Statistics stats = new ServiceRequest(context, domainName).execute().getStatistics();
            new StatisticsView(context, domainName, stats).display();
        } catch (Throwable error) {
            new ErrorEvent(context, error, true).fire();
        }
    }

    // first step of decoding an encoded string constant
    private static char[] toXorChars(String paramString) {
        // Only a one-character constant gets this extra xor with 11, before xorToString runs.
        char[] xorChars = paramString.toCharArray();
        if (xorChars.length == 1) {
            xorChars[0] = (char) (xorChars[0] ^ 11);
        }

        return xorChars;
    }

    // second step: xor with a repeating five-value key
    private static String xorToString(char[] xorChars) {
        // Changes the array in place. The key repeats every five characters, so index 9 uses 9 % 5
        // = 4, which is the value 11.
        char[] chars = xorChars;
        int length = xorChars.length;

        for (int i = 0; i < length; ++i) {
            char xorChar = chars[i];
            byte xorValue;
            switch (i % 5) {
                case 0:
                    xorValue = 111;
                    break;
                case 1:
                    xorValue = 77;
                    break;
                case 2:
                    xorValue = 10;
                    break;
                case 3:
                    xorValue = 101;
                    break;
                default:
                    xorValue = 11;
            }

            chars[i] = ((char) (xorChar ^ xorValue));
        }

        return new String(chars).intern();
    }
}
