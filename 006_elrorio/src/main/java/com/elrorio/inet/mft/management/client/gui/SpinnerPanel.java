/*
 * A panel with a labelled integer spinner, a unit label and a button driven by RunAndSetAction
 * above a scrollable text area that setText fills. The constructor creates every component, then
 * loadLabels fills the label texts through StringResource, then layoutComponents arranges them.
 * The action receives this panel, and getValue reads the spinner's current integer.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.StandardPanel;
import com.elrorio.util.gui.elements.IntegerSpinner;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.resources.StringResource;

import java.awt.BorderLayout;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

final class SpinnerPanel extends JPanel {
    private static final String spinnerTitle;
    private static final String unitTitle;
    private static final String[] labels;
    private final EventContext eventContext;
    private final JLabel spinnerLabel;
    private final IntegerSpinner spinner;
    private final JLabel unitLabel;
    private final Action action;
    private final JButton button;
    private final JTextArea textArea;

    public SpinnerPanel(EventContext eventContext, String buttonText) {
        super();
        Assert.notNull(eventContext);
        this.eventContext = eventContext;
        spinnerLabel = new JLabel();
        spinner = new IntegerSpinner(1L, 1000L, 10L, 10L);
        unitLabel = new JLabel();
        // The panel passes itself to the action, so the action can reach getValue and setText.
        action = new RunAndSetAction(this.eventContext, buttonText, this);
        button = new JButton(action);
        textArea = new JTextArea();
        // Both steps must follow component creation: loadLabels sets text on the labels, and
        // layoutComponents adds the spinner, button and text area.
        loadLabels();
        layoutComponents();
        if (Event.flag) {
            Event.flag = !Event.flag;
        }
    }

    public int getValue() {
        return spinner.getIntValue();
    }

    public void setText(String value) {
        textArea.setText(value);
    }

    /**
     * Every instance returns the same labels[0] text.
     */
    public String toString() {
        return labels[0];
    }

    private void loadLabels() {
        spinnerLabel.setText(new StringResource(eventContext, spinnerTitle).toString());
        unitLabel.setText(new StringResource(eventContext, unitTitle).toString());
    }

    private void layoutComponents() {
        // BorderLayout with a 12-pixel vertical gap between the spinner row and the text area.
        setLayout(new BorderLayout(0, 12));
        // labels[1] and labels[2] are the layout constraints placing the spinner row and the
        // scrolled text area.
        add(createSpinnerRow(), labels[1]);
        add(new JScrollPane(textArea), labels[2]);
        setBorder(UITools.createRecommendedBorder());
    }

    private JComponent createSpinnerRow() {
        StandardPanel panel = new StandardPanel();
        panel.addSpinner(spinnerLabel, spinner, unitLabel, button);
        // finish is called only after addSpinner has placed all four components in the row.
        panel.finish();
        return panel;
    }

    // Decodes an obfuscated string constant.
    private static char[] decodeChars(String input) {
        char[] chars = input.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 0x24);
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        int length = chars.length;
        for (int i = 0; length > i; i++) {
            chars[i] = (char) (chars[i] ^ (i % 5 == 0 ? 30 : i % 5 == 1 ? '~' : i % 5 == 2 ? 1 : i % 5 == 3 ? 'I' : '$'));
        }
        return new String(chars).intern();
    }
    static {
        unitTitle = decodeString(decodeChars(""));
        spinnerTitle = decodeString(decodeChars(""));
        // The strings go into a local array first, and labels is assigned once at the end, as a
        // static final field must be.
        String[] strings = new String[3];
        strings[0] = decodeString(decodeChars(""));
        strings[1] = decodeString(decodeChars(""));
        strings[2] = decodeString(decodeChars(""));
        labels = strings;
    }
}
