/*
 * Called through ActionBuilder.accept; an implementation answers by calling setAction on the
 * builder.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.util.event.EventHandler;

/** Builds trigger actions (ActionRunner). */
public interface ActionListener2 extends EventHandler {

    void runAction(ActionBuilder builder);
}
