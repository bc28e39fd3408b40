/*
 * Base for long-running GUI tasks that wrap a ManagerRequestTask. work runs the operation and
 * copies the operation's error into the inherited error field, and onDone fires a localized status
 * event only when that error is null. Subclasses pass a caption, optionally a status flag, and the
 * operation, and they read results through the protected operation field. The done-message key is
 * decoded once when the class loads and is resolved through StringResource each time a task
 * succeeds.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.gui.containers.StatusEvent;

import com.elrorio.inet.mft.management.ManagerRequestTask;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.LongTask;
import com.elrorio.util.resources.StringResource;

public abstract class BaseTaskRunner extends LongTask {

    //--------------------------------------------------------------------
    // Fields
    //--------------------------------------------------------------------

    protected final ManagerRequestTask operation;
    /**
     * Used for the completion status event. getEventContext returns the operation's context, not
     * this field.
     */
    protected final EventContext eventContext;
    /**
     * Resource key, resolved against eventContext on each successful completion.
     */
    private static final String doneMessageKey = decode(prepare(""));

    public static boolean verbose;

    //--------------------------------------------------------------------
    // Constructor
    //--------------------------------------------------------------------

    /**
     * Constructor.
     *
     * @param eventContext EventContext
     * @param caption      String
     * @param showStatus   boolean
     * @param operation    ManagerRequestTask
     */
    protected BaseTaskRunner(EventContext eventContext, String caption, boolean showStatus, ManagerRequestTask operation) {
        // The caption and status flag go straight to LongTask.
        super(caption, showStatus);

        // Both constructors reject a null context and a null operation, so work and onDone can use
        // them unchecked.
        Assert.notNull(eventContext);
        this.eventContext = eventContext;
        Assert.notNull(operation);
        this.operation = operation;
    }

    protected BaseTaskRunner(EventContext eventContext, String caption, ManagerRequestTask operation) {
        // Same as the four-argument form, with showStatus fixed to true.
        super(caption, true);

        Assert.notNull(eventContext);
        this.eventContext = eventContext;
        Assert.notNull(operation);
        this.operation = operation;
    }

    //--------------------------------------------------------------------
    // LongTask super methods
    //--------------------------------------------------------------------

    /**
     * Cancels task.
     */
    @Override
    public void cancel() {
        // Delegates to LongTask only.
        super.cancel();
    }

    /**
     * Executes operation.
     *
     * @throws Exception
     */
    protected void work() throws Exception {
        // Errors are reported through getError. error is copied only after run returns, so if run
        // throws, error keeps its previous value and the exception goes to LongTask.
        operation.run();
        error = operation.getError();
    }

    /**
     * Processes after task execution.
     */
    protected void onDone() {
        // The superclass handling runs first. If error is non-null, no status event is fired.
        super.onDone();

        if (error == null) {
            new StatusEvent(eventContext, new StringResource(eventContext, doneMessageKey).toString()).fire();
        }
    }

    //--------------------------------------------------------------------
    // Protected methods
    //--------------------------------------------------------------------

    protected EventContext getEventContext() {
        // Returns the operation's context, not the eventContext field.
        return operation.getEventContext();
    }

    //--------------------------------------------------------------------
    // String decoding
    //--------------------------------------------------------------------

    private static char[] prepare(String value) {
        // Only a one-character input is changed before decoding.
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x7a;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        // Each character is XORed with the key for its index modulo 5, and the result is interned.
        // The array is changed in place.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 106;
                    break;
                case 1:
                    key = 22;
                    break;
                case 2:
                    key = 88;
                    break;
                case 3:
                    key = 63;
                    break;
                default:
                    key = 122;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
