/*
 * A base for modal wizard dialogs that shows one step component at a time in a CardLayout panel,
 * with Previous/Next buttons beside the inherited OK and Cancel buttons. Subclasses register steps
 * with addStep, which adds each one both to the steps list and to the card panel, using its
 * toString() value as the card name. currentItem indexes steps. nextItem and previousItem move it
 * only within bounds and when the current step's WizardPanel checks allow, then setupView shows
 * the matching card and updates which buttons are enabled. The StandardDialog constructor builds
 * the actions, so they exist before composeButtonsPanel runs on first show.
 */
package com.elrorio.util.gui.windows;

import com.elrorio.util.gui.tools.WizardPanel;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.resources.StringResource;

import java.awt.CardLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public abstract class AbstractWizard extends StandardDialog {

    /**
     * Resource keys for the Next/Previous labels and mnemonics; they are decoded once, when the
     * class loads.
     */
    protected static final String NEXT_ACTION = decodeChars(stringToChars(""));
    protected static final String NEXT_ACTION_MNEMONIC = decodeChars(stringToChars(""));
    protected static final String PREVIOUS_ACTION = decodeChars(stringToChars(""));
    protected static final String PREVIOUS_ACTION_MNEMONIC = decodeChars(stringToChars(""));

    /**
     * Raw list of JComponent steps in display order, indexed by currentItem; it is assigned only
     * after the StandardDialog constructor returns, so code reached from that constructor, such as
     * initActions, must not read it.
     */
    protected List steps = new ArrayList();
    /**
     * Starts at 0, which matches CardLayout showing the first added card by default.
     */
    protected int currentItem;
    protected Action previousAction;
    protected Action nextAction;

    private static final String[] decodedStrings = {decodeChars(stringToChars("")), decodeChars(stringToChars("")), decodeChars(stringToChars("")),};

    /**
     * setupView casts the content's layout to CardLayout, so the content panel must keep that
     * layout.
     */
    protected AbstractWizard(Frame owner, String title, EventContext context) {
        super(owner, title, new JPanel(new CardLayout()), context);
    }

    /**
     * super.initActions runs this class's initOkAction plus the base cancel action; the navigation
     * actions come after them.
     */
    protected void initActions() {
        super.initActions();
        initPreviousAction();
        initNextAction();
    }

    /**
     * Unlike the base version, this does not consult Verifiable or bind a key; it closes only if
     * the current step allows moving on, so it needs at least one step.
     */
    protected void initOkAction() {
        okAction = new AbstractAction(new StringResource(context, decodedStrings[2]).toString()) {
            public void actionPerformed(ActionEvent e) {
                if (allowsNext()) {
                    setCanceled(false);
                    setVisible(false);
                }
            }
        };

        // charAt(0) needs non-empty resource text; that first character is stored as an Integer
        // under the decodedStrings[0] key.
        okAction.putValue(decodedStrings[0], new Integer(new StringResource(context, decodedStrings[1]).toString().charAt(0)));
    }

    protected void initNextAction() {
        nextAction = new AbstractAction(new StringResource(context, NEXT_ACTION).toString()) {
            public void actionPerformed(ActionEvent e) {
                nextItem();
            }
        };

        nextAction.putValue(decodedStrings[0], new Integer(new StringResource(context, NEXT_ACTION_MNEMONIC).toString().charAt(0)));
    }

    protected void initPreviousAction() {
        previousAction = new AbstractAction(new StringResource(context, PREVIOUS_ACTION).toString()) {
            public void actionPerformed(ActionEvent e) {
                previousItem();
            }
        };

        previousAction.putValue(decodedStrings[0], new Integer(new StringResource(context, PREVIOUS_ACTION_MNEMONIC).toString().charAt(0)));
    }

    /**
     * The card name must differ between steps, because setupView looks the card up by that same
     * toString() value.
     */
    protected void addStep(JComponent item) {
        Assert.notNull(item);
        steps.add(item);
        content.add(item, item.toString());
    }

    /**
     * Enablement is set before the buttons are built. The Previous/Next pair is placed to the left
     * of OK/Cancel, and a snapshots the shared initCount.
     */
    protected JPanel composeButtonsPanel() {
        int a = initCount;
        setButtonsAccess();

        JButton ok = new JButton(okAction);
        JButton cancel = new JButton(cancelAction);

        JPanel buttons = UITools.createButtonsPanel(new JButton[]{ok, cancel}, SwingConstants.LEFT);
        JButton previous = new JButton(previousAction);
        JButton next = new JButton(nextAction);

        JPanel nextPreviousButtons = UITools.createButtonsPanel(new JButton[]{previous, next}, SwingConstants.CENTER);
        JPanel panel = UITools.createHorizontalPanel(new JComponent[]{nextPreviousButtons, buttons}, GridBagConstraints.WEST, false);

        // flips the shared event flag once any cancel action was counted
        if (a != 0) {
            Event.flag = !Event.flag;
        }

        return panel;
    }

    /**
     * With 3 steps, currentItem 2 is the last one, so Next does nothing; the step's allowsNext can
     * also veto the move.
     */
    protected void nextItem() {
        if (isLastStep() || !allowsNext()) return;

        currentItem++;
        setupView();
    }

    protected void previousItem() {
        if (isFirstStep() || !allowsPrevious()) return;

        currentItem--;
        setupView();
    }

    /**
     * With no steps, size()-1 is -1, so this stays false at index 0.
     */
    protected boolean isLastStep() {
        return currentItem == steps.size() - 1;
    }

    protected boolean isFirstStep() {
        return currentItem == 0;
    }

    /**
     * Steps that are not WizardPanel never block navigation.
     */
    protected boolean allowsNext() {
        JComponent component = (JComponent) steps.get(currentItem);
        return !(component instanceof WizardPanel) || ((WizardPanel) component).allowsNext();
    }

    protected boolean allowsPrevious() {
        JComponent component = (JComponent) steps.get(currentItem);
        return !(component instanceof WizardPanel) || ((WizardPanel) component).allowsPrevious();
    }

    protected void setupView() {
        JComponent item = (JComponent) steps.get(currentItem);
        ((CardLayout) content.getLayout()).show(content, item.toString());
        setButtonsAccess();
        setTitle(getTitle());
    }

    /**
     * With a single step, Previous and Next are disabled and OK is enabled.
     */
    protected void setButtonsAccess() {
        previousAction.setEnabled(!isFirstStep());
        nextAction.setEnabled(!isLastStep());
        okAction.setEnabled(isLastStep());
    }


    // first decoding step: single-character strings get an extra XOR
    private static char[] stringToChars(String input) {
        // toCharArray returns a new array, so the in-place XOR below never touches the literal;
        // only one-character inputs get the extra XOR.
        char[] charArray = input.toCharArray();
        if (charArray.length == 1) {
            charArray[0] ^= 99;
        }
        return charArray;
    }


    // second decoding step: XOR with a repeating five-value key
    private static String decodeChars(char[] coded) {
        // The key cycles with i % 5; for example, i = 7 gives 7 % 5 = 2, so it uses 105.
        char[] charArray = coded;
        for (int i = 0, j = charArray.length; i < j; i++) {
            charArray[i] = (char) (charArray[i] ^ ((i % 5 == 0 ? 26 : (i % 5 == 1 ? 89 : (i % 5 == 2 ? 105 : (i % 5 == 3 ? 100 : 99))))));
        }
        // Interning returns the canonical shared instance of the decoded text.
        return new String(charArray).intern();
    }
}
