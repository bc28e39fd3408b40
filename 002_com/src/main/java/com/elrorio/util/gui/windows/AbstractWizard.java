package com.elrorio.util.gui.windows;

import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.tools.WizardPanel;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.StringResource;

import java.awt.CardLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

public abstract class AbstractWizard extends StandardDialog {

    /** Resources keys. */
    protected static final String NEXT_ACTION =
        decode(toXorChars("")); //$NON-NLS-1$
    protected static final String NEXT_ACTION_MNEMONIC =
        decode(toXorChars("")); //$NON-NLS-1$
    protected static final String PREVIOUS_ACTION =
        decode(toXorChars("")); //$NON-NLS-1$
    protected static final String PREVIOUS_ACTION_MNEMONIC =
        decode(toXorChars("")); //$NON-NLS-1$

    /** Holds panels representing the steps of the wizard. */
    protected List steps = new ArrayList();

    /** Currently selected item. */
    protected int currentItem;

    /** Action which navigates to the previous step. */
    protected Action previousAction;

    /** Action which navigates to the next step. */
    protected Action nextAction;
    private static final String[] resourceKeys =
        new String[] {decode(toXorChars("")), //$NON-NLS-1$
                decode(toXorChars("")), //$NON-NLS-1$
                decode(toXorChars(""))}; //$NON-NLS-1$

    /**
     * Creates a new <code>AbstractWizard</code> instance.
     *
     * @param owner        the reference to the owner of this dialog.
     * @param title        the <code>String</code> representation of the title.
     * @param context      the <code>EventContext</code> which is used to register
     * <code>Event</code>s and retrieve <code>Locale</code>-specific messages.
     */
    protected AbstractWizard(Frame owner, String title, EventContext context) {
        super(owner, title, new JPanel(new CardLayout()), context);
    }

    /**
     * Initializes action listeners.
     *
     * @see #initOkAction()
     * @see #initPreviousAction()
     * @see #initNextAction()
     */
    protected void initActions() {
        super.initActions();
        initPreviousAction();
        initNextAction();
    }

    /**
     * Initilalize listener for Ok action.
     */
    protected void initOkAction() {
        okAction = new AbstractAction(new StringResource(context, resourceKeys[1]).toString()) {
            public void actionPerformed(ActionEvent e) {
                ok();
            }
        };
        okAction.
            putValue(resourceKeys[2], new Integer(new StringResource(context, resourceKeys[0]).toString().charAt(0)));
    }

    /**
     * Initilalize listener for Next action.
     *
     * @see #nextItem()
     * @see #setButtonsAccess()
     */
    @SuppressWarnings("serial")
    protected void initNextAction() {
        nextAction = new AbstractAction(new StringResource(context, NEXT_ACTION).toString()) {
            public void actionPerformed(ActionEvent e) {
                nextItem();
            }
        };
        nextAction.putValue(resourceKeys[2],
                new Integer(new StringResource(context, NEXT_ACTION_MNEMONIC).toString().charAt(0)));
    }

    /**
     * Initilalize listener for Previous action.
     *
     * @see #previousItem()
     * @see #setButtonsAccess()
     */
    @SuppressWarnings("serial")
    protected void initPreviousAction() {
        previousAction = new AbstractAction(new StringResource(context, PREVIOUS_ACTION).toString()) {
            public void actionPerformed(ActionEvent e) {
                previousItem();
            }
        };
        previousAction.putValue(
            resourceKeys[2], new Integer(new StringResource(context, PREVIOUS_ACTION_MNEMONIC).toString().charAt(0))
        );
    }

    /**
     * Adds component to the list of steps which are viewed in the dialog. The step also represents
     * a card in the card layout.
     *
     * @param component the <code>JComponent</code> instance which represents 1 step of the wizard,
     * must not be <tt>null</tt>.
     */
    protected void addStep(JComponent component) {
        Assert.notNull(component);
        steps.add(component);
        content.add(component, component.toString());
    }

    /**
     * Composes buttons panel.
     *
     * @return references to the composed buttons panel.
     * @see #previousAction
     * @see #nextAction
     * @see #okAction
     * @see #cancelAction
     */
    protected JPanel composeButtonsPanel() {
        boolean flag = StandardDialog.composeCount != 0;
        setButtonsAccess();
        JPanel leftButtons =
            UITools.createButtonsPanel(new JButton[] {new JButton(okAction), new JButton(cancelAction)}, 2);
        JPanel rightButtons =
            UITools.createButtonsPanel(new JButton[] {new JButton(previousAction), new JButton(nextAction)}, 0);
        JPanel buttonsPanel =
            UITools.createHorizontalPanel(new JComponent[] {rightButtons, leftButtons}, 17, false);
        if (flag) Event.stateFlag = !Event.stateFlag;
        return buttonsPanel;
    }

    /**
     * Performs navigation to the next item (step).
     *
     * @see #currentItem
     * @see #isLastStep()
     * @see #setupView()
     */
    protected void nextItem() {
        if (isLastStep() || !allowsNext()) return;
        currentItem++;
        setupView();
    }

    /**
     * Performs navigation to the previous item (step).
     *
     * @see #currentItem
     * @see #isFirstStep()
     * @see #setupView()
     */
    protected void previousItem() {
        if (isFirstStep() || !allowsPrevious()) return;
        currentItem--;
        setupView();
    }

    /**
     * Determines if currently selected item is of the last step.
     *
     * @return <tt>true</tt> if wizard is on the last step, <tt>false</tt> otherwise.
     * @see #currentItem
     */
    protected boolean isLastStep() {
        return currentItem == steps.size() - 1;
    }

    /**
     * Determines if currently selected item is of the first step.
     *
     * @return <tt>true</tt> if wizard is on the first step, <tt>false</tt> otherwise.
     * @see #currentItem
     */
    protected boolean isFirstStep() {
        return currentItem == 0;
    }

    /**
     * Allows navigation to the next step unless currently displayed step
     * is an instance of <code>WizardPanel</code> which forbids switching the view to next step.
     *
     * @return <tt>true</tt> if switching to next step is allowed, <tt>false</tt> otherwise.
     * @see WizardPanel
     */
    protected boolean allowsNext() {
        JComponent component = (JComponent) steps.get(currentItem);
        return !(component instanceof WizardPanel) || ((WizardPanel) component).allowsNext();
    }

    /**
     * Allows navigation to the previous step unless currently displayed step
     * is an instance of <code>WizardPanel</code> which forbids switching the view to previous step.
     *
     * @return <tt>true</tt> if switching to previous step is allowed, <tt>false</tt> otherwise.
     * @see WizardPanel
     */
    protected boolean allowsPrevious() {
        JComponent component = (JComponent) steps.get(currentItem);
        return !(component instanceof WizardPanel) || ((WizardPanel) component).allowsPrevious();
    }

    /**
     * Show card corresponding to the selected step, and update title and state of
     * the wizard buttons.
     *
     * @see CardLayout#show(Container, String)
     * @see #setButtonsAccess()
     * @see #setTitle(String)
     * @see #getTitle()
     */
    protected void setupView() {
        JComponent component = (JComponent) steps.get(currentItem);
        CardLayout layout = (CardLayout) content.getLayout();
        layout.show(content, component.toString());
        setButtonsAccess();
        setTitle(getTitle());
    }

    /**
     * Enables appropriate buttons in appropriate states.
     *
     * @see #previousAction
     * @see #isFirstStep()
     * @see #nextAction
     * @see #isLastStep()
     * @see #okAction
     */
    protected void setButtonsAccess() {
        previousAction.setEnabled(!isFirstStep());
        nextAction.setEnabled(!isLastStep());
        okAction.setEnabled(isLastStep());
    }

    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 0x69);
        }
        return chars;
    }

    private static String decode(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            switch (i % 5) {
            case 0: {
                chars[i] = (char) (chars[i] ^ 32);
                break;
            }
            case 1: {
                chars[i] = (char) (chars[i] ^ 60);
                break;
            }
            case 2: {
                chars[i] = (char) (chars[i] ^ 101);
                break;
            }
            case 3: {
                chars[i] = (char) (chars[i] ^ 34);
                break;
            }
            default: {
                chars[i] = (char) (chars[i] ^ 105);
                break;
            }
            }
        }
        return new String(chars).intern();
    }
}
