package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventHandler;

/**
 * An authentication service editor that offers the domain's account templates.
 */
interface AccountTemplateListener extends EventHandler {

    /**
     * Receives the domain's account templates for an authentication service editor.
     */
    void handleAccountTemplates(AccountTemplatesEvent event);
}
