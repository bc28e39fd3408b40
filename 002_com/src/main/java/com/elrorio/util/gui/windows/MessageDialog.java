/*
 * Offers two ways to show a message. Static helpers forward to JOptionPane.showMessageDialog with
 * a fixed message type, and a modal dialog instance shows a given component with a single OK
 * button. The instance constructor builds the OK action, which binds Enter on the content and
 * hides and disposes the dialog, then lays out, sizes and centres the window. The instance keeps
 * no cancel state and returns no result; the caller shows it with setVisible(true), which blocks
 * because the dialog is modal.
 */
package com.elrorio.util.gui.windows;

import com.elrorio.util.Assert;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

public class MessageDialog extends JDialog {

    private final JComponent content;
    private final JButton okButton;
    private final Dimension size;

    private static final String[] strings = {
            decode(toXorChars("")),
            decode(toXorChars(""))
    };

    /**
     * Type is a JOptionPane message-type constant; the error, warning and information wrappers
     * below fix it to ERROR_MESSAGE, WARNING_MESSAGE or INFORMATION_MESSAGE.
     */
    public static void show(final Component parent, final String title, final String message, final int type) {
        JOptionPane.showMessageDialog(parent, message, title, type);
    }

    public static void show(final String title, final String message, final int type) {
        show(null, title, message, type);
    }

    /**
     * The parentless overloads pass a null parent, so JOptionPane uses its default frame and
     * centres the message on the screen.
     */
    public static void showError(final String title, final String message) {
        showError(null, title, message);
    }

    public static void showWarning(final String title, final String message) {
        showWarning(null, title, message);
    }

    public static void showInformation(final String title, final String message) {
        showInformation(null, title, message);
    }

    public static void showError(final Component parent, final String title, final String message) {
        show(parent, title, message, JOptionPane.ERROR_MESSAGE);
    }

    public static void showWarning(final Component parent, final String title, final String message) {
        show(parent, title, message, JOptionPane.WARNING_MESSAGE);
    }

    public static void showInformation(final Component parent, final String title, final String message) {
        show(parent, title, message, JOptionPane.INFORMATION_MESSAGE);
    }

    public MessageDialog(final String title, final JComponent content,
                         final String okLabel, final char okMnemonic, final Dimension size) {
        super((Frame) null, title);
        // Content must be non-null because OkAction registers Enter on its input and action maps.
        Assert.notNull(content);
        this.content = content;
        // The button exists before compose(), which places it in the button row.
        okButton = new JButton(new OkAction(okLabel, okMnemonic));
        this.size = size;
        compose();
    }

    public MessageDialog(final String title, final JComponent content, final String okLabel, final char okMnemonic) {
        this(title, content, okLabel, okMnemonic, null);
    }

    private void compose() {
        setModal(true);
        // There is no window listener; closing just disposes, since the dialog has no outcome to
        // record.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setResizable(false);
        setContentPane(composeContentPane());
        // With a size, setSize applies it, and the further pack() run when
        // StandardDialog.composeCount is non-zero replaces it with the preferred size. Without a
        // size, the dialog is only packed.
        if(size != null) {
            setSize(size);
            if (StandardDialog.composeCount != 0) {
                pack();
            }
        } else {
            pack();
        }
        setLocationRelativeTo(null);
    }

    private JPanel composeContentPane() {
        final JPanel panel = new JPanel(new BorderLayout(12, 17));
        // Index 0 is the constraint for the content and index 1 for the button row, both decoded
        // once at class initialisation.
        panel.add(content, strings[0]);
        panel.add(composeButtonsPanel(), strings[1]);
        panel.setBorder(UITools.createRecommendedBorder());
        return panel;
    }

    private JPanel composeButtonsPanel() {
        final JPanel panel = UITools.createButtonsPanel(
                new JButton[] {okButton}, 2);
        panel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        return panel;
    }

    private static char[] toXorChars(final String string) {
        final char[] chars = string.toCharArray();
        if (chars.length == 1) {
            // Only a one-character literal has its character XORed with 111 before decode.
            chars[0] ^= (char) 111;
        }
        return chars;
    }

    // XORs each character in place with a five-element repeating key
    private static String decode(final char[] chars) {
        // For example, index 4 uses 111 and index 5 wraps back to 45.
        int i = 0;
        int length = chars.length;
        char[] decoded = chars;
        while (length > i) {
            decoded[i] = (char) (
                    (char) (decoded[i] ^ (
                            i % 5 == 0 ? 45 :
                            i % 5 == 1 ? 41 :
                            i % 5 == 2 ? 91 :
                            i % 5 == 3 ? 93 :
                            111
                    )));
            i++;
        }
        return new String(decoded).intern();
    }

    /**
     * The only action: the button, and Enter through the content's key binding, both close the
     * dialog.
     */
    private class OkAction extends AbstractAction {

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
            // Hiding first ends the modal wait in the caller's setVisible(true); dispose then
            // releases the window.
            setVisible(false);
            dispose();
        }

        private void initLabels(final String label, final char mnemonic) {
            // In this table, index 1 keys the label, index 0 the mnemonic (stored as the character
            // code) and index 2 the action-map entry.
            putValue(strings[1], label);
            putValue(strings[0], new Integer(mnemonic));
        }

        private void initKeyStroke() {
            final KeyStroke enter = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
            // The binding applies while any component in the dialog has focus, not only the
            // content.
            content.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(enter, strings[2]);
            content.getActionMap().put(strings[2], this);
        }

        private static char[] toXorChars(final String string) {
            final char[] chars = string.toCharArray();
            if (chars.length == 1) {
                // Single characters are XORed with 80; decode below uses the key 122, 95, 36, 2,
                // 80.
                chars[0] ^= (char) 80;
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
                                i % 5 == 0 ? 122 :
                                i % 5 == 1 ? 95 :
                                i % 5 == 2 ? 36 :
                                i % 5 == 3 ? 2 :
                                80
                        )));
                i++;
            }
            return new String(decoded).intern();
        }
    }
}
