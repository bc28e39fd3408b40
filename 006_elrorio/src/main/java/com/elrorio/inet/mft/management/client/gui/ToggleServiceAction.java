/*
 * Action that stops or starts the service at one endpoint and then shows its statistics.
 * setRunning records the current state and stores the matching label text under valueKey.
 * actionPerformed uses that flag to choose which task to run, and any error is fired as an
 * ErrorEvent.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.gui.containers.ErrorEvent;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.resources.StringResource;

import java.awt.event.ActionEvent;

public final class ToggleServiceAction extends ContextAction {

    private static final String valueKey = xorToString(xorBytes(""));
    private static final String inactiveLabelKey;
    private static final String activeLabelKey;
    private static final String description;
    private final String endpoint;
    /**
     * actionPerformed never updates this flag, so callers must call setRunning to keep the branch
     * choice and the label in step.
     */
    private boolean running;

    static {
        activeLabelKey = xorToString(xorBytes(""));
        description = xorToString(xorBytes(""));
        inactiveLabelKey = xorToString(xorBytes(""));
    }

    public ToggleServiceAction(EventContext eventContext, String endpoint) {
        super(eventContext, inactiveLabelKey, description);

        Assert.notNull(endpoint);
        this.endpoint = endpoint;
    }

    public void setRunning(boolean running) {
        String labelKey = (running) ? activeLabelKey : inactiveLabelKey;
        // The text resolved through the context is stored, not the key itself.
        putValue(valueKey, new StringResource(context, labelKey).toString());
        this.running = running;
    }

    public void actionPerformed(ActionEvent actionEvent) {
        try {
            // With running true and singleStep false, only SingleServiceTask runs. With running
            // false, only StartServiceTask2 runs. With both true, both run in that order.
            toggle:
            {
                if (running) {
                    new SingleServiceTask(context, endpoint).execute();

                    if (!ShowStatisticsAction.singleStep)
                        break toggle;
                }
                new StartServiceTask2(context, endpoint).startAndAwait();
            }
            // the statistics are only shown when no error occurred
            new ShowStatisticsAction(context, endpoint).actionPerformed(actionEvent);
        } catch (Throwable e) {
            // Any Throwable from either task or from the statistics step is reported here, so the
            // statistics are skipped after a failure.
            new ErrorEvent(context, e, true).fire();
        }
    }

    private static char[] xorBytes(String bArray) {
        char[] bytes = bArray.toCharArray();

        if (bytes.length == 1)
            bytes[0] ^= (char) 108;

        return bytes;
    }

    /**
     * Each char is XORed with the key at its index mod 5 (19, 87, 30, 27, 108), and the result is
     * interned.
     */
    private static String xorToString(char[] bytes) {

        for (int i = 0, len = bytes.length; i < len; ++i) {
            bytes[i] = ((char) (bytes[i] ^ (i % 5 == 0 ? (char) 19 :
                    (i % 5 == 1 ? (char) 87 :
                            (i % 5 == 2 ? (char) 30 :
                                    (i % 5 == 3 ? (char) 27
                                            : (char) 108))))));
        }

        return new String(bytes).intern();
    }

}
