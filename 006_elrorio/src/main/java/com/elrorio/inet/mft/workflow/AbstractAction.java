package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.ActionExecutedEvent;
import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.util.Assert;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.task.AbstractTask;

/**
 * Base class of actions executed by triggers.
 *
 * @see Trigger
 */
public abstract class AbstractAction extends AbstractTask {

    protected static final PropertyDescriptor LOG_ACTION_DESCRIPTOR = new PropertyDescriptor(decryptString(toXorChars("")), false, new BooleanField(true));

    protected MftDomain domain;
    protected String resultMessage = "";
    protected Throwable error;
    protected boolean logAction = true;
    public static boolean debugEnabled;

    protected AbstractAction() {
    }

    /**
     * Sets reference to domain.
     *
     * @param domain domain.
     */
    public void setDomain(MftDomain domain) {
        Assert.notNull(domain);
        this.domain = domain;
    }

    /**
     * Gets result message.
     *
     * @return result message.
     */
    public String getResultMessage() {
        return resultMessage;
    }

    /**
     * Gets error.
     *
     * @return error.
     */
    public Throwable getError() {
        return error;
    }

    /**
     * Gets flag indicating whether logging is enabled.
     *
     * @return <code>true</code> if logging is enabled, otherwise <code>false</code>.
     */
    public boolean getLogAction() {
        return logAction;
    }

    /**
     * Sets flag indicating whether logging is enabled.
     *
     * @param logAction flag indicating whether logging is enabled.
     */
    public void setLogAction(boolean logAction) {
        this.logAction = logAction;
    }

    /**
     * Returns flag indicating whether this task was canceled.
     *
     * @return <code>true</code> if task was canceled, otherwise <code>false</code>
     */
    public boolean isCanceled() {
        return canceled.isTrue();
    }

    /**
     * Gets description of task.
     *
     * @return description.
     */
    public abstract String getDescription();

    /**
     * Gets descriptors of the action's properties.
     *
     * @return property descriptors.
     */
    public abstract PropertyDescriptor[] getPropertyDescriptors();

    protected void onStart() {
        error = null;
    }

    protected void onError(Throwable error) {
        this.error = error;
    }

    protected void onDone() {
        super.onDone();

        boolean noError = error == null;
        if (!noError)
            resultMessage = createResultMessage();

        if (logAction)
            new ActionExecutedEvent(domain, getClass(), resultMessage, noError).fire();
    }

    private String createResultMessage() {
        if (isCanceled())
            return cancelMessage;
        else
            return error.getMessage() != null ? error.getMessage() : error.toString();
    }

    private static final String cancelMessage = decryptString(toXorChars(""));

    private static char[] toXorChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 0x66;
        return chars;
    }

    private static String decryptString(char[] encoded) {
        for (int i = 0, len = encoded.length; i < len; i++)
            encoded[i] ^= i % 5 == 0 ? 0x71 : i % 5 == 1 ? 0x01 : i % 5 == 2 ? 0x36 : i % 5 == 3 ? 0x3D : 0x66;

        return new String(encoded).intern();
    }
}
