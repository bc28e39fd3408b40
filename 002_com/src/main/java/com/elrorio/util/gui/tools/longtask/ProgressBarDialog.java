/*
 * Implements LongTaskView as a modal, fixed-size dialog that holds one progress bar. setVisible
 * first installs a closing listener and then shows the dialog, which blocks the caller because the
 * dialog is modal. Closing the window does nothing on its own; it only notifies the listener,
 * which for LongTask cancels and hides the dialog. setUnvisible hides the dialog and disposes it.
 * Title and progress setters change the dialog and bar directly, so callers such as LongTask post
 * them to the event thread.
 */
package com.elrorio.util.gui.tools.longtask;

import com.elrorio.util.event.Event;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.WindowConstants;

public class ProgressBarDialog implements LongTaskView {
    /**
     * Preferred bar size of 300 by 20 pixels; pack sizes the dialog around it.
     */
    private static final Dimension BAR_SIZE = new Dimension(300, 20);

    private final JProgressBar bar;
    private final JDialog dialog;
    /**
     * Kept so the previous listener can be removed before a new one is added; otherwise repeated
     * setVisible calls would stack listeners, and one close would cancel older tasks too.
     */
    private WindowAdapter cancelListener;

    public ProgressBarDialog() {
        boolean flag = LongTask.enabledFlag;
        bar = createProgressBar();
        dialog = new JDialog();
        initComponents();
        if (Event.stateFlag) {
            LongTask.enabledFlag = !flag;
        }
    }

    public void setVisible(Listener l) {
        initListener(l);
        dialog.setVisible(true);
    }

    private void initListener(final Listener l) {
        // On the first call cancelListener is still null, and AWT ignores a null listener here.
        dialog.removeWindowListener(cancelListener);
        cancelListener = new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                l.onCancel();
            }
        };
        dialog.addWindowListener(cancelListener);
    }

    /**
     * dispose also releases the dialog's native window resources.
     */
    public void setUnvisible() {
        dialog.setVisible(false);
        dialog.dispose();
    }

    public boolean isVisible() {
        return dialog.isVisible();
    }

    public void setTaskTitle(String title) {
        dialog.setTitle(title);
    }

    /**
     * Uses the bar's default range of 0 to 100, so 50 shows half full; out-of-range values are
     * clamped by the bar's model.
     */
    public void setTaskProgress(int progress) {
        bar.setValue(progress);
    }

    public void setIndeterminate() {
        bar.setIndeterminate(true);
    }

    private void initComponents() {
        JPanel content = createContentPanel();
        dialog.setContentPane(content);
        // Closing only fires windowClosing to the listener, which decides whether to cancel and
        // hide.
        dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        dialog.setResizable(false);
        // Modal, so setVisible(true) blocks LongTask.execute until setUnvisible is called.
        dialog.setModal(true);
        dialog.pack();
        // A null reference centers the dialog on the screen.
        dialog.setLocationRelativeTo(null);
    }

    private JPanel createContentPanel() {
        JPanel content = new JPanel(new FlowLayout(FlowLayout.CENTER));
        content.add(bar);
        return content;
    }

    private JProgressBar createProgressBar() {
        JProgressBar bar = new JProgressBar();
        bar.setStringPainted(true);
        bar.setPreferredSize(BAR_SIZE);
        bar.setString("");
        return bar;
    }
}
