/*
 * Holds an ordered list of tasks and a delay in milliseconds, for subclasses that run the tasks
 * one after another over a shared connection. runTask gives each task this sequence's connection,
 * remote name and channel, runs it and copies its outcome back. pause waits the delay between
 * steps.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractTaskSequence extends AbstractTransferTask {
    private static final long DEFAULT_DELAY = 0L;
    protected final List tasks;
    protected long delay;
    private static final String messages = decodeString("");

    public AbstractTaskSequence() {
        tasks = new ArrayList();
        delay = 0L;
    }

    /**
     * The copy gets its own list holding the same Task objects, so adding or removing tasks on
     * either sequence leaves the other unchanged.
     */
    protected AbstractTaskSequence(AbstractTaskSequence ts) {
        super(ts);
        tasks = new ArrayList(ts.tasks);
        delay = ts.delay;
    }

    public void addTask(Task task) {
        Assert.notNull(task);
        tasks.add(task);
    }

    /**
     * An index outside the list makes ArrayList.set throw IndexOutOfBoundsException.
     */
    public void setTask(Task task, int idx) {
        Assert.notNull(task);
        tasks.set(idx, task);
    }

    public void removeTask(Task task) {
        tasks.remove(task);
    }

    public void removeTaskAt(int idx) {
        tasks.remove(idx);
    }

    public void clearTasks() {
        tasks.clear();
    }

    public long getDelay() {
        return delay;
    }

    public void setDelay(long delay) {
        // Negative delays fail the Assert; zero makes pause return at once.
        Assert.greaterOrEqual(delay, 0L, messages);
        this.delay = delay;
    }

    /**
     * A task's message replaces the sequence's only when non-empty, so earlier text survives a
     * silent task. Its error is copied even when null, so the last task run decides the error.
     */
    protected void runTask(Task task) {
        copyState(task);
        task.run();
        if (task.getMessage() != null && task.getMessage().length() > 0)
            message = task.getMessage();
        error = task.getError();
    }

    protected void copyState(Task task) {
        task.setConnection(connection);
        task.setRemoteName(remoteName);
        task.setChannel(channel);
    }

    protected void pause() {
        if (delay == 0L)
            return;
        try {
            Thread.sleep(delay);
        } catch (InterruptedException e) {
            // an interruption only cuts the pause short
        }
    }

    private static String decodeString(String str) {
        char cArray[] = str.toCharArray();
        if (cArray.length == 1)
            cArray[0] ^= 0x30;
        for (int caret = 0, len = cArray.length; len > caret; caret++) {
            short keys = 70;
            switch (caret % 5) {
                case 0:
                    keys = 70;
                    break;

                case 1:
                    keys = 56;
                    break;

                case 2:
                    keys = 56;
                    break;

                case 3:
                    keys = 75;
                    break;

                default:
                    keys = 48;
                    break;
            }
            cArray[caret] ^= keys;
        }

        String res = (new String(cArray)).intern();
        return res;
    }
}
