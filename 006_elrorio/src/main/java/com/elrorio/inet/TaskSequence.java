/*
 * An abstract base for a task that keeps an ordered list of ProtocolTask steps and a non-negative
 * delay used by pause. runStep copies the session, address and handler into a step, runs it, then
 * takes over the step's error and, when non-empty, its message. Subclasses decide the order of
 * steps and when to call pause. The copy constructor gives each copy its own list that refers to
 * the same step objects.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.util.ArrayList;
import java.util.List;

public abstract class TaskSequence extends AbstractProtocolTask {
    private static final long DEFAULT_DELAY = 0L;

    //~ Instance fields ------------------------------------------------------------------------------------------------

    protected final List steps;
    /**
     * Holds milliseconds for Thread.sleep, where 0 means no pause.
     */
    protected long delay;

    //~ Constructors ---------------------------------------------------------------------------------------------------

    public TaskSequence() {
        steps = new ArrayList();
        delay = 0;
    }

    protected TaskSequence(TaskSequence other) {
        super(other);
        // The new list holds the same step objects, so adding or removing steps in one copy leaves
        // the other copy unchanged.
        steps = new ArrayList(other.steps);
        delay = other.delay;
    }

    //~ Methods --------------------------------------------------------------------------------------------------------

    public void addStep(ProtocolTask step) {
        Assert.notNull(step);
        // Duplicates are allowed, so the same step may appear more than once.
        steps.add(step);
    }

    public void setStep(ProtocolTask step, int index) {
        Assert.notNull(step);
        // The index must already exist, or List.set throws IndexOutOfBoundsException.
        steps.set(index, step);
    }

    public void removeStep(ProtocolTask step) {
        // Removes only the first element equal to step. Nothing happens if the step is absent.
        steps.remove(step);
    }

    public void removeStepAt(int index) {
        // The int argument selects remove-by-index, and later steps shift down by one.
        steps.remove(index);
    }

    public void clearSteps() {
        steps.clear();
    }

    public long getDelay() {
        return delay;
    }

    public void setDelay(long delay) {
        // Negative delays are rejected, with label as the failure message. A delay of 0 turns
        // pause into a no-op.
        Assert.greaterOrEqual(delay, 0, label);
        this.delay = delay;
    }

    protected void runStep(ProtocolTask step) {
        // The step is prepared before it runs, so it sees this task's current session, address and
        // handler.
        prepareStep(step);
        step.run();
        // A null or empty step message leaves the earlier message in place.
        if (null != step.getMessage2() && step.getMessage2().length() > 0) {
            message = step.getMessage2();
        }
        // The error is always overwritten, even with null, so a step without an error clears one
        // recorded by an earlier step.
        error = step.getError();
    }

    protected void prepareStep(ProtocolTask task) {
        task.setSession(session);
        task.setAddress(address);
        task.setHandler(handler);
    }

    protected void pause() {
        // A zero delay returns without sleeping.
        if (0 == delay) {
            return;
        }
        try {
            // An interrupt ends the wait early. The catch block does not set the thread's
            // interrupt status again.
            Thread.sleep(delay);
        } catch (InterruptedException ee) {
            /* Ignored */
        }
    }

    //~ Static Fields/Initializers -------------------------------------------------------------------------------------

    private static final String label = charsToString(stringToChars(""));

    /**
     * Only a one-character input is pre-XORed, with 0x15.
     */
    private static char[] stringToChars(String string) {
        char[] temp = string.toCharArray();
        if (temp.length == 1) {
            temp[0] ^= 0x15;
        }
        return temp;
    }

    private static String charsToString(char[] temp) {
        for (int i = 0, n = temp.length; i < n; i++) {
            // The key is chosen by i % 5. For example, index 1 uses 0x0A.
            temp[i] ^= (i % 5 == 0) ?
                    0x0000002F :
                    (i % 5 == 1) ?
                            0x0000000A :
                            (i % 5 == 2) ?
                                    0x00000053 :
                                    (i % 5 == 3) ?
                                            0x0000003C :
                                            0x00000015;
        }
        return new String(temp).intern();
    }
}
