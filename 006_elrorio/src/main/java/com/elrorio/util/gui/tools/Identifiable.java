package com.elrorio.util.gui.tools;

/**
 * A view with an id unique in the client (from GetIdRequest).
 */
public interface Identifiable {

    /**
     * The id in text form.
     */
    String getId();
}
