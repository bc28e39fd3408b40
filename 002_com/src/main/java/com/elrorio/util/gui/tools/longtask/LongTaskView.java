/*
 * Display contract for LongTask: setVisible receives the listener that is told about a cancel, and
 * setUnvisible hides the display.
 */
package com.elrorio.util.gui.tools.longtask;

public interface LongTaskView {
    void setVisible(Listener l);

    void setUnvisible();

    boolean isVisible();

    void setTaskTitle(String title);

    void setTaskProgress(int progress);

    void setIndeterminate();

    public static interface Listener {
        void onCancel();
    }
}
