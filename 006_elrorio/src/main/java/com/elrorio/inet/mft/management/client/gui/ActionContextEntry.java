package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.workflow.ActionContext;

/**
 * One row of ActionContextTableModel: an action context and its action's description; rows are equal when their contexts are.
 */
final class ActionContextEntry {

    final ActionContext context;
    final String description;

    ActionContextEntry(ActionContext context, String description) {
        this.context = context;
        this.description = description;
    }

    /**
     * Only the context counts: entries with the same context but different descriptions are equal,
     * and context must not be null.
     */
    public boolean equals(Object o) {
        return o instanceof ActionContextEntry && context.equals(((ActionContextEntry) o).context);
    }

    public int hashCode() {
        return context.hashCode();
    }
}
