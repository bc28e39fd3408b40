package com.elrorio.util.gui.tools;

import java.awt.BorderLayout;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.InvocationTargetException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/**
 * Work that takes a while: start() runs work() in its own thread while a modal progress dialog
 * (with a cancel button where allowed) shows the title, and returns when the work is done.
 * A failure is kept in error.
 */
public abstract class LongTask {

    private final String title;

    private final boolean cancelable;

    private volatile boolean canceled;

    protected Throwable error;

    private JDialog dialog;

    protected LongTask(String title, boolean cancelable) {
        this.title = title;
        this.cancelable = cancelable;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Blocks until the work is over. It may be called on the event thread, since the modal dialog
     * keeps events flowing.
     */
    public void start() {
        // Resetting both flags lets the same task be started again.
        error = null;
        canceled = false;
        final Thread worker = new Thread(new Runnable() {
            public void run() {
                try {
                    work();
                } catch (Throwable t) {
                    // Any Throwable, errors included, is kept for assertSuccess rather than ending
                    // the thread unreported.
                    error = t;
                } finally {
                    // Hiding is posted to the event thread, where Swing components belong; hiding
                    // the modal dialog ends setVisible(true) below.
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            if (dialog != null) dialog.setVisible(false);
                        }
                    });
                }
            }
        }, title);
        // Without a display the work runs on the calling thread and no dialog is made, so the hide
        // job finds nothing to hide.
        if (GraphicsEnvironment.isHeadless()) {
            worker.run();
        } else {
            dialog = createDialog();
            // The worker starts once the dialog is open, so its hide job cannot run before the dialog shows.
            dialog.addWindowListener(new WindowAdapter() {
                public void windowOpened(WindowEvent e) {
                    worker.start();
                }
            });
            try {
                if (SwingUtilities.isEventDispatchThread()) {
                    dialog.setVisible(true);
                } else {
                    // Shown from the event thread, so windowOpened runs inside the dialog's modal loop.
                    SwingUtilities.invokeAndWait(new Runnable() {
                        public void run() {
                            dialog.setVisible(true);
                        }
                    });
                }
                // The join waits for the worker's last steps and makes its write of error visible
                // here.
                worker.join();
            } catch (InterruptedException e) {
                // An interrupt of the caller counts as a cancel; work() sees it through
                // isCanceled().
                canceled = true;
            } catch (InvocationTargetException e) {
                // A failure while showing the dialog comes wrapped; its cause is kept as the
                // error.
                error = e.getCause();
            }
            dialog.dispose();
            dialog = null;
        }
        onDone();
    }

    /**
     * Only sets the flag; work() must poll isCanceled() to stop early.
     */
    public void cancel() {
        canceled = true;
    }

    public boolean isCanceled() {
        return canceled;
    }

    protected abstract void work() throws Exception;

    /** Throws the failure of the finished work, if any. */
    protected void assertSuccess() throws Throwable {
        if (error != null) {
            throw error;
        }
    }

    /** Called on the caller's thread once the work is over. */
    protected void onDone() {
    }

    private JDialog createDialog() {
        // Modal with no owner, so setVisible(true) blocks until the work hides it.
        JDialog d = new JDialog((java.awt.Frame) null, title, true);
        JProgressBar bar = new JProgressBar();
        bar.setIndeterminate(true);
        JPanel panel = new JPanel(new BorderLayout(0, 12));
        panel.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
        panel.add(bar, BorderLayout.CENTER);
        if (cancelable) {
            // The look and feel's own localized Cancel text.
            JButton cancel = new JButton(javax.swing.UIManager.getString("OptionPane.cancelButtonText"));
            cancel.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    cancel();
                }
            });
            JPanel buttons = new JPanel();
            buttons.add(cancel);
            panel.add(buttons, BorderLayout.SOUTH);
        }
        d.setContentPane(panel);
        // The close box does nothing, so the dialog closes only when the work ends.
        d.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        d.pack();
        d.setLocationRelativeTo(null);
        return d;
    }
}
