/*
 * Provides an extensible modal OK/Cancel dialog whose button labels and mnemonics are looked up as
 * StringResource entries through an EventContext, with the layout built the first time the dialog
 * is shown. The constructor stores the context, then init() wires the actions, Enter and Escape
 * bindings, close listener and default flags. Subclasses can override the init steps, onOKAction,
 * onCancelAction or the compose methods. confirm() shows the dialog, disposes it and returns true
 * unless it was canceled. Because canceled starts true, every exit except an accepted OK counts as
 * a cancel.
 */
package com.elrorio.util.gui.windows;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.StringResource;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.tools.Verifiable;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

public class StandardDialog extends JDialog {

    /**
     * These static finals are assigned in the static block at the end of the class and are used as
     * StringResource keys.
     */
    protected static final String OK_ACTION, OK_ACTION_MNEMONIC, CANCEL_ACTION, CANCEL_ACTION_MNEMONIC;
    protected EventContext context;
    protected JComponent content;
    protected Action okAction;
    protected Action cancelAction;
    protected boolean composed;
    protected boolean packed;
    protected boolean canceled;
    /**
     * Increased by one in each initCancelAction while Event.enabled is true, and read by the
     * compose methods of InputDialog and MessageDialog.
     */
    public static int composeCount;

    /**
     * Index 0 is the mnemonic property key, indexes 4 and 1 are the action-map keys for Enter and
     * Escape, and indexes 2 and 3 are the layout constraints for the content and the buttons.
     */
    private static final String[] strings = {
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")),
    };

    public StandardDialog(
            final Frame owner,
            final String title,
            final JComponent content,
            final EventContext context) {
        super(owner, title);
        // The context is checked before init() because initOkAction and initCancelAction read
        // resources through it.
        Assert.notNull(context);
        this.context = context;
        init(content);
    }

    public boolean isPacked() {
        return packed;
    }

    public void setPacked(final boolean packed) {
        this.packed = packed;
    }

    public boolean confirm() {
        setVisible(true);
        dispose();
        return !isCanceled();
    }

    protected void init(final JComponent contentPane) {
        Assert.notNull(contentPane);
        content = contentPane;

        initActions();
        initWindowListener();

        // composed false defers the layout to the first setVisible(true); packed true sizes by
        // preferred size; canceled true makes closing the default outcome.
        composed = false;
        packed = true;
        canceled = true;
        setModal(true);
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        setResizable(false);
    }

    protected void initActions() {
        initOkAction();
        initCancelAction();
    }

    protected void initOkAction() {
        okAction = new AbstractAction(new StringResource(context, OK_ACTION).toString()) {
            public void actionPerformed(final ActionEvent e) {
                onOKAction();
            }
        };
        // The mnemonic is the first character of the resource text; an empty resource text would
        // make charAt(0) throw StringIndexOutOfBoundsException.
        okAction.putValue(strings[0], new Integer(new StringResource(context, OK_ACTION_MNEMONIC).toString().charAt(0)));
        content.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), strings[4]);
        content.getActionMap().put(strings[4], okAction);
    }

    protected void onOKAction() {
        // The content is read through getContent(), so a subclass override of it decides what gets
        // verified.
        final JComponent content = getContent();
        if (!(content instanceof Verifiable) || ((Verifiable) content).isCorrect()) {
            setCanceled(false);
            setVisible(false);
        }
    }

    protected void initCancelAction() {
        // The counter is copied first and written back only when Event.enabled is true; for
        // example, 0 becomes 1 after the first such dialog.
        int __count = composeCount;
        cancelAction = new AbstractAction(new StringResource(context, CANCEL_ACTION).toString()) {
            public void actionPerformed(final ActionEvent e) {
                onCancelAction();
            }
        };
        cancelAction.putValue(strings[0], new Integer(new StringResource(context, CANCEL_ACTION_MNEMONIC).toString().charAt(0)));
        content.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).
                put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), strings[1]);
        content.getActionMap().put(strings[1], cancelAction);
        if (Event.enabled) {
            __count++;
            composeCount = __count;
        }
    }

    protected void onCancelAction() {
        canceled = true;
        setVisible(false);
    }

    protected void initWindowListener() {
        addWindowListener(new WindowAdapter() {
            public void windowClosing(final WindowEvent e) {
                // The close box takes the same path as Cancel, so overriding onCancelAction also
                // covers closing the window.
                onCancelAction();
            }
        });
    }

    protected JPanel composeContentPane() {
        final JPanel panel = new JPanel(new BorderLayout(12, 17));
        panel.add(content, strings[2]);
        panel.add(composeButtonsPanel(), strings[3]);
        panel.setBorder(UITools.createRecommendedBorder());
        return panel;
    }

    protected JPanel composeButtonsPanel() {
        final JPanel panel = UITools.createButtonsPanel(
                new JButton[] {
                        new JButton(okAction), new JButton(cancelAction)},
                2);
        panel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        return panel;
    }

    public void setVisible(final boolean b) {
        // The content pane is composed on the first show only; calling setPacked(false) before
        // that keeps a size the caller has set. Hiding never composes.
        if (b && !composed) {
            setContentPane(composeContentPane());
            if (packed) {
                pack();
            }
            // The dialog is centred on its owner, or on the screen when the owner is null.
            setLocationRelativeTo(getOwner());
            composed = true;
        }
        super.setVisible(b);
    }

    public JComponent getContent() {
        return content;
    }

    public boolean isCanceled() {
        return canceled;
    }

    protected void setCanceled(final boolean canceled) {
        this.canceled = canceled;
    }

    private static char[] toXorChars(final String string) {
        final char[] chars = string.toCharArray();
        // Only a one-character literal is XORed with 101 before decode.
        if (chars.length == 1) {
            chars[0] ^= (char) 101;
        }
        return chars;
    }

    // XORs each character in place with a five-element repeating key
    private static String decode(final char[] chars) {
        int i = 0;
        int length = chars.length;
        char[] decoded = chars;
        while (length > i) {
            decoded[i] = (char) (
                    (char) (decoded[i] ^ (
                            i % 5 == 0 ? 83 :
                            i % 5 == 1 ? 20 :
                            i % 5 == 2 ? 18 :
                            i % 5 == 3 ? 49 :
                            101
                    )));
            i++;
        }
        return new String(decoded).intern();
    }

    static {
        // Runs after the strings array initializer because static initialisers run in textual
        // order; each resource key is decoded once here.
        OK_ACTION = StandardDialog.decode(toXorChars(""));
        OK_ACTION_MNEMONIC = StandardDialog.decode(toXorChars(""));
        CANCEL_ACTION = StandardDialog.decode(toXorChars(""));
        CANCEL_ACTION_MNEMONIC = StandardDialog.decode(toXorChars(""));
    }
}
