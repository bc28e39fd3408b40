/*
 * A panel that pairs a labelled integer spinner and an apply button with a scrollable text area
 * for messages. The button's ApplyValueAction receives the property name and this panel, and the
 * panel exposes getCount for the spinner value and setMessage for the text area. Label texts come
 * from string resources looked up through the event context. The spinner row and the message area
 * sit in a BorderLayout with a 12-pixel vertical gap.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.StandardPanel;
import com.elrorio.util.gui.elements.IntegerSpinner;
import com.elrorio.util.resources.StringResource;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

final class CountPanel extends JPanel {

    /**
     * Class-level keys and captions are computed once; captions holds the two layout constraints
     * used in buildLayout and the name returned by toString.
     */
    private static final String unitKey = xorDecode(toXorChars(""));
    private static final String labelTitleKey = xorDecode(toXorChars(""));
    private static final String[] captions = {
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars(""))
    };

    private final EventContext context;
    private final JLabel spinnerLabel;
    private final IntegerSpinner countSpinner;
    private final JLabel unitLabel;
    private final Action action;
    private final JButton button;
    private final JTextArea messageArea;

    public CountPanel(EventContext context, String propertyName) {
        super();
        // The shared counter is copied to a local first and written back only when Event.flag is
        // set, so a panel created with the flag clear leaves it unchanged.
        int counter = GuiState.counter;
        Assert.notNull(context);
        this.context = context;
        spinnerLabel = new JLabel();
        countSpinner = new IntegerSpinner(1L, 1000L, 10L, 10L);
        unitLabel = new JLabel();
        // The action is created before the button because a JButton built from an Action takes its
        // text and enabled state from it.
        action = new ApplyValueAction(this.context, propertyName, this);
        button = new JButton(action);
        messageArea = new JTextArea();
        // Labels and layout come last because the layout adds the components created above.
        applyLabels();
        buildLayout();
        if (Event.flag) {
            counter++;
            GuiState.counter = counter;
        }
    }

    public int getCount() {
        return countSpinner.getIntValue();
    }

    public void setMessage(String m) {
        messageArea.setText(m);
    }

    public String toString() {
        return captions[2];
    }

    private void applyLabels() {
        spinnerLabel.setText(new StringResource(context, labelTitleKey).toString());
        unitLabel.setText(new StringResource(context, unitKey).toString());
    }

    private void buildLayout() {
        setLayout(new BorderLayout(0, 12));
        add(createSpinnerPanel(), captions[1]);
        add(new JScrollPane(messageArea), captions[0]);
        setBorder(UITools.createRecommendedBorder());
    }

    private JComponent createSpinnerPanel() {
        StandardPanel spinnerPanel = new StandardPanel();
        // finish is called after the row is added, completing the StandardPanel before it is
        // returned.
        spinnerPanel.addSpinner(spinnerLabel, countSpinner, unitLabel, button);
        spinnerPanel.finish();
        return spinnerPanel;
    }

    /**
     * A single char is XORed with 109 here and then again with key 54 at index 0 in xorDecode.
     */
    private static char[] toXorChars(String s) {
        char[] buf = s.toCharArray();
        if (buf.length == 1) {
            buf[0] ^= 109;
        }
        return buf;
    }

    /**
     * Cycles five keys by index modulo 5, XORs each char in place and interns the result.
     */
    private static String xorDecode(char[] buf) {
        for (int index = 0, length = buf.length; length > index; index++) {
            int key = 0;
            switch (index % 5) {
                case 0:
                    key = 54;
                    break;
                case 1:
                    key = 1;
                    break;
                case 2:
                    key = 59;
                    break;
                case 3:
                    key = 114;
                    break;
                default:
                    key = 109;
                    break;
            }
            buf[index] ^= key;
        }
        return new String(buf).intern();
    }
}
