/*
 * Shows a caller-supplied component above an OK/Cancel button row in a modal dialog and reports
 * whether the user confirmed. The constructor builds both button actions, lays out the content
 * pane, sizes and centres the window and installs a close listener. confirm() then blocks in
 * setVisible(true) until the dialog is hidden, disposes it, and throws CancelledException if the
 * shared canceled flag is true. That flag is written by OK (only when the content passes its
 * Verifiable check), by Cancel or Escape, and by the window's close box.
 */
package com.elrorio.util.gui.windows;

import com.elrorio.util.Assert;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.tools.Verifiable;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

public class InputDialog extends JDialog {

    private final JComponent content;
    private final JButton okButton;
    private final JButton cancelButton;
    private final Dimension size;
    /**
     * Starts false as a plain boolean default; only confirmDialog, cancelDialog and the
     * window-closing listener change it.
     */
    private boolean canceled;

    /**
     * Two BorderLayout constraint keys: index 0 places the content and index 1 places the button
     * row in composeContentPane. Each is built once at class initialisation by passing its literal
     * through toXorChars and then decode.
     */
    private static final String[] strings = {
            decode(toXorChars("")),
            decode(toXorChars(""))
    };

    public InputDialog(
            final String title, final JComponent content,
            final String okLabel, final char okMnemonic,
            final String cancelLabel, final char cancelMnemonic,
            final Dimension size) {
        // A null Frame owner makes Swing attach the dialog to its shared hidden owner frame.
        super((Frame) null, title);
        // Content must be non-null before the actions are built, because their constructors
        // register key bindings on it.
        Assert.notNull(content);
        this.content = content;
        // The buttons are created here, before compose(), because composeButtonsPanel lays out
        // these same instances.
        this.okButton = new JButton(new OkAction(okLabel, okMnemonic));
        this.cancelButton = new JButton(new CancelAction(cancelLabel, cancelMnemonic));
        // Size may be null, as the shorter constructor passes; compose() then packs to the
        // preferred size instead.
        this.size = size;
        compose();
        initWindowListener();
    }

    public InputDialog(
            final String title, final JComponent content,
            final String okLabel, final char okMnemonic,
            final String cancelLabel, final char cancelMnemonic) {
        this(title, content, okLabel, okMnemonic, cancelLabel, cancelMnemonic, null);
    }

    public boolean isCanceled() {
        return canceled;
    }

    public void confirm() throws CancelledException {
        // The dialog is modal, so this call returns only after an action or the close box hides
        // it.
        setVisible(true);
        dispose();
        // The exception is thrown after dispose(), so the window is gone whichever way it closed.
        if (canceled) {
            throw new CancelledException();
        }
    }

    private void compose() {
        setModal(true);
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        setResizable(false);
        setContentPane(composeContentPane());
        // An explicit size is applied first; the extra pack(), run when
        // StandardDialog.composeCount is non-zero, recomputes the bounds from preferred sizes and
        // replaces that size.
        if (size != null) {
            setSize(size);
            if (StandardDialog.composeCount != 0) {
                pack();
            }
        } else {
            pack();
        }
        // A null argument centres the dialog on the screen.
        setLocationRelativeTo(null);
    }

    private void initWindowListener() {
        addWindowListener(new WindowAdapter() {
            public void windowClosing(final WindowEvent e) {
                // The close box counts as a cancel; DISPOSE_ON_CLOSE then disposes the window and
                // the blocked setVisible(true) in confirm() returns.
                canceled = true;
            }
        });
    }

    private JPanel composeContentPane() {
        // Gaps are 12 pixels horizontally and 17 vertically between the content and the button
        // row.
        final JPanel panel = new JPanel(new BorderLayout(12, 17));
        panel.add(content, strings[0]);
        panel.add(composeButtonsPanel(), strings[1]);
        panel.setBorder(UITools.createRecommendedBorder());
        return panel;
    }

    private JPanel composeButtonsPanel() {
        final JPanel panel = UITools.createButtonsPanel(
                new JButton[] {okButton, cancelButton}, 2);
        // A zero-width empty border leaves the recommended border on the outer panel as the only
        // margin.
        panel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        return panel;
    }

    private void confirmDialog() {
        // Content that does not implement Verifiable is always accepted. If isCorrect() returns
        // false, nothing happens: the dialog stays open and canceled keeps its value.
        if (!(content instanceof Verifiable) || ((Verifiable) content).isCorrect()) {
            canceled = false;
            setVisible(false);
        }
    }

    private void cancelDialog() {
        canceled = true;
        setVisible(false);
    }

    private static char[] toXorChars(final String string) {
        // Only a one-character string has its character XORed with 3; empty or longer strings pass
        // through unchanged to decode.
        final char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= (char) 3;
        }
        return chars;
    }

    // XORs each character in place with a five-element repeating key
    private static String decode(final char[] chars) {
        // The key is chosen by i % 5; for example, index 7 gives 7 % 5 = 2 and so uses 48. The
        // result is interned, so equal strings share one instance.
        int i = 0;
        int length = chars.length;
        char[] decoded = chars;
        while (length > i) {
            decoded[i] = (char) (
                    (char) (decoded[i] ^ (
                            i % 5 == 0 ? 20 :
                            i % 5 == 1 ? 69 :
                            i % 5 == 2 ? 48 :
                            i % 5 == 3 ? 85 :
                            3
                    )));
            i++;
        }
        return new String(decoded).intern();
    }

    /**
     * Holds the OK label and mnemonic as action properties and also serves as the Enter-key
     * action, so the button and the key both reach confirmDialog.
     */
    private class OkAction extends AbstractAction {

        /**
         * This table shadows the outer strings, and the nested toXorChars and decode shadow the
         * outer helpers, using 26 for single characters and the key 102, 121, 88, 99, 26. Index 0
         * keys the label, index 1 the mnemonic, and index 2 the action-map entry.
         */
        private static final String[] strings = {
                decode(toXorChars("")),
                decode(toXorChars("")),
                decode(toXorChars(""))
        };

        private OkAction(final String label, final char mnemonic) {
            initLabels(label, mnemonic);
            initKeyStroke();
        }

        public void actionPerformed(final ActionEvent e) {
            confirmDialog();
        }

        private void initLabels(final String label, final char mnemonic) {
            putValue(strings[0], label);
            // The mnemonic is stored as the boxed character code, for example 'O' as 79.
            putValue(strings[1], new Integer(mnemonic));
        }

        private void initKeyStroke() {
            final KeyStroke enter = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
            // WHEN_IN_FOCUSED_WINDOW fires Enter while any component in the dialog has focus. The
            // shared strings[2] key links the input-map entry to this action in the action map.
            content.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).
                    put(enter, strings[2]);
            content.getActionMap().put(strings[2], this);
        }

        private static char[] toXorChars(final String string) {
            final char[] chars = string.toCharArray();
            if (chars.length == 1) {
                chars[0] ^= (char) 26;
            }
            return chars;
        }

        private static String decode(final char[] chars) {
            int i = 0;
            int length = chars.length;
            char[] decoded = chars;
            while (length > i) {
                decoded[i] = (char) (
                        (char) (decoded[i] ^ (
                                i % 5 == 0 ? 102 :
                                i % 5 == 1 ? 121 :
                                i % 5 == 2 ? 88 :
                                i % 5 == 3 ? 99 :
                                26
                        )));
                i++;
            }
            return new String(decoded).intern();
        }
    }

    /**
     * Mirrors OkAction for Escape and cancelDialog, but its own table puts the mnemonic key at
     * index 0 and the label key at index 1.
     */
    private class CancelAction extends AbstractAction {

        private static final String[] strings = {
                decode(toXorChars("")),
                decode(toXorChars("")),
                decode(toXorChars(""))
        };

        private CancelAction(final String label, final char mnemonic) {
            initLabels(label, mnemonic);
            initKeyStroke();
        }

        public void actionPerformed(final ActionEvent e) {
            cancelDialog();
        }

        private void initLabels(final String label, final char mnemonic) {
            putValue(strings[1], label);
            putValue(strings[0], new Integer(mnemonic));
        }

        private void initKeyStroke() {
            final KeyStroke escape = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
            // Escape, like Enter, is bound at the focused-window level, so it cancels from any
            // focused component.
            content.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(escape, strings[2]);
            content.getActionMap().put(strings[2], this);
        }

        private static char[] toXorChars(final String string) {
            // Single characters are XORed with 17 here; decode below uses the key 121, 20, 46,
            // 101, 17.
            final char[] chars = string.toCharArray();
            if (chars.length == 1) {
                chars[0] ^= (char) 17;
            }
            return chars;
        }

        private static String decode(final char[] chars) {
            int i = 0;
            int length = chars.length;
            char[] decoded = chars;
            while (length > i) {
                decoded[i] = (char) (
                        (char) (decoded[i] ^ (
                                i % 5 == 0 ? 121 :
                                i % 5 == 1 ? 20 :
                                i % 5 == 2 ? 46 :
                                i % 5 == 3 ? 101 :
                                17
                        )));
                i++;
            }
            return new String(decoded).intern();
        }
    }
}
