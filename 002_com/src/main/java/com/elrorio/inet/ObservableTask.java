package com.elrorio.inet;

import com.elrorio.inet.j.TaskSettings;
import com.elrorio.util.task.AbstractTask;

/**
 * Provides a task that exposes various properties about its state as well as
 * its own observers.
 */
public class ObservableTask extends AbstractTask implements ManagedTask {

    private static final int[] strokPlus = { 93, 101, 30, 52, 88 };

    private static final String argumentKey = decodeString(toCharsForDecoding(""));

    private final TaskSupport delegate;
    protected Throwable failure;

    /**
     * Initializes a new instance.
     */
    public ObservableTask() {
        delegate = new TaskSupport();
    }

    /**
     * Initializes a new instance with the specified parameters.
     *
     * @param other the object to copy
     */
    public ObservableTask(final ObservableTask other) {
        delegate = new TaskSupport(other.delegate);        
    }

    /**
     * Returns the settings for this task.
     *
     * @return the settings
     */
    public TaskSettings getSettings() {
        return delegate.getSettings();
    }

    /**
     * Sets the settings for this task.
     *
     * @param settings the settings
     */
    public void setSettings(final TaskSettings settings) {
        delegate.setSettings(settings);
    }

    /**
     * Returns the name of this task
     *
     * @return the name of this task
     */
    public String getName3() {
        return delegate.getName();
    }

    /**
     * Sets the name of this task.
     *
     * @param value the name
     */
    public void setName(final String value) {
        delegate.setName(value);
    }

    /**
     * Returns the callback to use for this task.
     *
     * @return the callback to use for this task
     */
    public TaskCallback getCallback() {
        return delegate.getCallback();
    }

    /**
     * Sets the callback to use for this task.
     *
     * @param callback the callback to use for this task
     */
    public void setCallback(final TaskCallback callback) {
        delegate.setCallback(callback);
    }

    /**
     * Returns a value indicating whether or not the task is started.
     *
     * @return a value indicating whether or not the task is started
     */
    public boolean isStarted2() {
        return delegate.isStarted();
    }

    /**
     * Returns a value indicating whether or not the task was cancelled.
     *
     * @return a value indicating whether or not the task was cancelled
     */
    public boolean isCancelled() {
        return delegate.isCancelled();
    }

    /**
     * Returns a description of this task.
     *
     * @return a description of this task
     */
    public String getDescription() {
        return delegate.getDescription();
    }

    /**
     * Returns the timeout value for this task.
     *
     * @return the timeout value for this task
     */
    public long getTimeout() {
        return delegate.getTimeout();
    }

    /**
     * Sets the timeout value for this task.
     *
     * @param timeout the timeout value for this task
     */
    public void setTimeout(final long timeout) {
        delegate.setTimeout(timeout);
    }

    /**
     * Returns a clone of this task.
     *
     * @return a clone of this task
     * @see Object#clone()
     */
    public Object clone() {
        return new ObservableTask(this);
    }

    /**
     * Returns a value indicating whether or not this task is done.
     *
     * @return a value indicating whether or not this task is done
     */
    public boolean isDone() {
        return delegate.isDone();
    }

    /**
     * Cancels this task.
     */
    public void cancel() {
        delegate.cancel();
    }

    /**
     * Returns the error that caused this task to fail.
     *
     * @return the error that caused this task to fail
     */
    public Throwable getError() {
        return failure != null ? failure : delegate.getError();
    }

    /**
     * Performs task initialization.
     *
     */
    protected void onStart() {
        delegate.reset();

        if (this.getSettings().getKeyExchange() != null) {
            delegate.add(new KeyExchangeClient());
        }

        if (getSettings().getHeaderValue() != null) {
            delegate.add(new SendCommand2());
            final HeaderPromptList fac = new HeaderPromptList();
            fac.put(argumentKey, getSettings().getHeaderValue());

            delegate.add(fac);
        }
    }

    /**
     * Notification that an error has occurred.
     *
     * @param e the error that occurred
     */
    protected void onError(final Throwable e) {
        failure = e;
    }

    /**
     * Invoked from <code>run()</code> when it is time to run the task.
     *
     */
    protected void execute() {
        delegate.run();
    }

    private static char[] toCharsForDecoding(final String value) {
        final char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 88;
        }
        return chars;
    }

    private static String decodeString(final char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++) {
            chars[i] ^= strokPlus[i % 5];
        }
        return new String(chars).intern();
    }

}
