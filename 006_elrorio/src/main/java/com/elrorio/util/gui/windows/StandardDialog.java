/*
 * A modal, non-resizable dialog that wraps a content component with OK and Cancel actions. Callers
 * use confirm(), which shows the dialog, blocks until it is hidden, disposes it and reports
 * whether it was not canceled. The constructor stores the content, builds the overridable actions,
 * and binds Enter and Escape in the content's window-wide input map. It also routes the window
 * close box through cancelAction. The content pane is built lazily on the first setVisible(true).
 * OK and Cancel both only hide the dialog; the canceled flag carries the outcome.
 */
package com.elrorio.util.gui.windows;

import com.elrorio.util.gui.tools.UITools;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.Verifiable;
import com.elrorio.util.resources.StringResource;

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
import javax.swing.SwingConstants;

public class StandardDialog extends JDialog {

    /**
     * Resource keys for the OK/Cancel labels and mnemonics, decoded when the class loads.
     */
    protected static final String OK_ACTION = decodeChars(stringToChars(""));
    protected static final String OK_ACTION_MNEMONIC = decodeChars(stringToChars(""));
    protected static final String CANCEL_ACTION_MNEMONIC = decodeChars(stringToChars(""));
    protected static final String CANCEL_ACTION = decodeChars(stringToChars(""));
    /**
     * A decoded table used as BorderLayout constraints, action property keys and input-map keys.
     */
    private static final String[] decodedStrings = {decodeChars(stringToChars("")), decodeChars(stringToChars("")), decodeChars(stringToChars("")), decodeChars(stringToChars("")), decodeChars(stringToChars("")),};
    /**
     * Never null, as the constructor asserts; every StringResource lookup uses it.
     */
    protected EventContext context;
    protected JComponent content;
    protected Action okAction;
    protected Action cancelAction;
    /**
     * Becomes true once the content pane has been built, so later shows reuse it.
     */
    protected boolean composed;
    /**
     * Defaults to true in init; it is read only at the first composition, so changing it after the
     * first show has no effect.
     */
    protected boolean packed;
    /**
     * Stays true unless an OK path clears it, so closing the window or pressing Escape reports a
     * cancel.
     */
    protected boolean canceled;
    /**
     * Static and shared by every dialog instance; initCancelAction updates it.
     */
    public static int initCount = 0;

    public static int composeCount;

    /**
     * init calls overridable methods while subclass fields are still uninitialized.
     */
    public StandardDialog(Frame owner, String title, JComponent content, EventContext context) {
        super(owner, title);
        Assert.notNull(context);
        this.context = context;

        init(content);
    }

    public boolean isPacked() {
        return packed;
    }

    public void setPacked(boolean packed) {
        this.packed = packed;
    }

    /**
     * Because the dialog is modal, setVisible(true) returns only after OK or Cancel hides it; the
     * window is then disposed.
     */
    public boolean confirm() {
        setVisible(true);
        dispose();
        return !isCanceled();
    }

    /**
     * content must be set before initActions, because the actions register key bindings on it;
     * canceled is reset afterwards.
     */
    protected void init(JComponent content) {
        Assert.notNull(content);
        this.content = content;
        initActions();
        initWindowListener();
        composed = false;
        packed = true;
        canceled = true;
        setModal(true);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setResizable(false);
    }

    protected void initActions() {
        initOkAction();
        initCancelAction();
    }

    protected void initOkAction() {
        okAction = new AbstractAction(new StringResource(context, OK_ACTION).toString()) {
            public void actionPerformed(ActionEvent e) {
                onOKAction();
            }
        };

        okAction.putValue(decodedStrings[3], new Integer(new StringResource(context, OK_ACTION_MNEMONIC).toString().charAt(0)));

        // Enter pressed anywhere in the focused window fires okAction through the action map.
        content.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), decodedStrings[2]);

        content.getActionMap().put(decodedStrings[2], okAction);
    }

    /**
     * If a Verifiable content reports incorrect, the dialog stays open and canceled is left
     * unchanged.
     */
    protected void onOKAction() {
        JComponent content = getContent();
        if (!(content instanceof Verifiable) || ((Verifiable) content).isCorrect()) {
            setCanceled(false);
            setVisible(false);
        }
    }

    protected void initCancelAction() {
        int a = initCount;

        cancelAction = new AbstractAction(new StringResource(context, CANCEL_ACTION).toString()) {
            public void actionPerformed(ActionEvent e) {
                onCancelAction();
            }
        };

        cancelAction.putValue(decodedStrings[3], new Integer(new StringResource(context, CANCEL_ACTION_MNEMONIC).toString().charAt(0)));

        content.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), decodedStrings[4]);
        content.getActionMap().put(decodedStrings[4], cancelAction);
        // counts cancel actions created while the shared event flag is set
        if (Event.flag) {
            a++;
            initCount = a;
        }
    }

    /**
     * Hiding the dialog returns control to confirm(), which then disposes it.
     */
    protected void onCancelAction() {
        canceled = true;
        setVisible(false);
    }

    protected void initWindowListener() {
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                // The action ignores its event, so passing null is enough; closing the window
                // counts as a cancel.
                cancelAction.actionPerformed(null);
            }
        });
    }

    protected JPanel composeContentPane() {
        // The gaps are 12 pixels horizontal and 17 vertical.
        JPanel contentPane = new JPanel(new BorderLayout(12, 17));

        contentPane.add(content, decodedStrings[1]);
        contentPane.add(composeButtonsPanel(), decodedStrings[0]);
        contentPane.setBorder(UITools.createRecommendedBorder());

        return contentPane;
    }

    protected JPanel composeButtonsPanel() {
        JButton ok = new JButton(okAction);
        JButton cancel = new JButton(cancelAction);
        JPanel panel = UITools.createButtonsPanel(new JButton[]{ok, cancel}, SwingConstants.LEFT);

        panel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));

        return panel;
    }

    public void setVisible(boolean flag) {
        // Only the first show composes, packs (when packed is set) and centres the dialog on its
        // owner.
        if (flag && !composed) {
            setContentPane(composeContentPane());
            if (packed) pack();
            setLocationRelativeTo(getOwner());

            composed = true;
        }

        super.setVisible(flag);
    }

    public JComponent getContent() {
        return content;
    }

    public boolean isCanceled() {
        return canceled;
    }

    /**
     * Protected, so only subclasses such as the wizard's OK action can clear it.
     */
    protected void setCanceled(boolean canceled) {
        this.canceled = canceled;
    }

    // first decoding step: single-character strings get an extra XOR
    private static char[] stringToChars(String input) {
        // Gives one-character inputs an extra XOR with 32 on top of the shared key.
        char[] charArray = input.toCharArray();
        if (charArray.length == 1) {
            charArray[0] ^= 32;
        }
        return charArray;
    }

    // second decoding step: XOR with a repeating five-value key
    private static String decodeChars(char[] coded) {
        char[] charArray = coded;
        for (int i = 0, j = charArray.length; i < j; i++) {
            // Key by position: for example, i = 6 gives 6 % 5 = 1, so it uses 28.
            charArray[i] = (char) (charArray[i] ^ ((i % 5 == 0 ? 121 : (i % 5 == 1 ? 28 : (i % 5 == 2 ? 46 : (i % 5 == 3 ? 2 : 32))))));
        }
        return new String(charArray).intern();
    }
}
