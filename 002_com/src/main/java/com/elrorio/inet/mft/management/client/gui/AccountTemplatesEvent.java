/*
 * Carries a name and an array of account templates through the event system. notifyHandlers walks
 * the registered handlers, and accept passes this event to each one as an AccountTemplateHandler.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class AccountTemplatesEvent extends Event {

    private final String name;
    private final AccountTemplate[] templates;

    public static int flag;

    public AccountTemplatesEvent(EventContext context, String name, AccountTemplate[] templates) {
        super(context);
        int originalFlag = flag;

        Assert.isValidString(name);
        this.name = name;

        Assert.notNull(templates);
        this.templates = templates;

        // flag is static, so every instance sees the same value. When it was nonzero on entry,
        // each construction flips switchFlag once.
        if (originalFlag != 0) {
            switchFlag = !switchFlag;
        }
    }

    public String getName() {
        return name;
    }

    public AccountTemplate[] getTemplates() {
        return templates;
    }

    public void notifyHandlers() {
        iterateHandlers();
    }

    /**
     * Every handler reaching this event must be an AccountTemplateHandler, or the cast throws
     * ClassCastException.
     */
    protected void accept(EventHandler eventhandler) {
        ((AccountTemplateHandler) eventhandler).handle(this);
    }
}
