/*
 * An editor panel for a file-logging service with three parts: a directory field, a browse button
 * that lets the user pick only directories, and a choice of four rotation strategies. Only one
 * strategy can be selected at a time, and the size strategy has a megabyte spinner. getDescriptor
 * builds a FileLogServiceDescriptor from the field, the selected strategy name and the spinner
 * value converted to bytes, and setDescriptor does the reverse. Strategy names, layout constraints
 * and the panel's text form all come from the strategyNames table by position. The spinner starts
 * disabled, and an EnabledToggleListener is registered on the size button.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.FileLogServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.StandardPanel;
import com.elrorio.util.gui.elements.IntegerSpinner;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.tools.UIAssert;
import com.elrorio.util.gui.tools.GBC;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.resources.StringResource;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.tools.VerificationException;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

final class FileLogServicePanel extends JPanel implements ServiceEditor {

    private static final String noRotationText = decodeString(toXorChars(""));
    private static final String directoryLabelText = decodeString(toXorChars(""));
    private static final String browseButtonText = decodeString(toXorChars(""));
    private static final String browseMnemonic = decodeString(toXorChars(""));
    private static final String strategyLabelText = decodeString(toXorChars(""));
    private static final String dailyRotationText = decodeString(toXorChars(""));
    private static final String weeklyRotationText = decodeString(toXorChars(""));
    private static final String sizeRotationText = decodeString(toXorChars(""));
    private static final String sizeUnitText = decodeString(toXorChars(""));
    private static final String errorTitle = decodeString(toXorChars(""));
    private static final String chooserTitle = decodeString(toXorChars(""));
    private static final String directoryFieldName = decodeString(toXorChars(""));
    private static final String defaultDirectory = decodeString(toXorChars(""));

    /**
     * 1024 × 1024 bytes. It converts the spinner's megabytes to the descriptor's bytes and back.
     */
    private static final int bytesPerMegabyte = 1048576;

    /**
     * The spinner allows 1 to 4000 megabytes, moves by 1 per step and 10 per page, and is 5
     * columns wide.
     */
    private static final int spinnerMinimum = 1;
    private static final int spinnerMaximum = 4000;
    private static final int spinnerStep = 1;
    private static final int spinnerPageStep = 10;
    private static final int spinnerColumns = 5;

    private final EventContext eventContext;

    private final JLabel directoryLabel;
    private final JTextField directoryField;
    private final JButton browseButton;
    private final JLabel strategyLabel;
    private final JRadioButton noRotationButton;
    private final JRadioButton dailyRotationButton;
    private final JRadioButton weeklyRotationButton;
    private final JRadioButton sizeRotationButton;
    private final IntegerSpinner fileSizeSpinner;
    private final JLabel sizeUnitLabel;

    /**
     * Positions matter. Entry 0 is the panel's text form, and entries 1 to 4 are the strategy
     * names (1 no rotation, 2 size, 3 daily, 4 weekly). Entries 5 and 6 are the BorderLayout
     * constraints for the input and button panels, and entry 7 prefixes the size unit label.
     */
    private static final String[] strategyNames = {
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars(""))
    };

    public FileLogServicePanel(EventContext eventContext) {
    	int i=EditorFlags.sequence;

        Assert.notNull(eventContext);
        this.eventContext = eventContext;

        directoryLabel = new MarkedLabel();
        // The directory field starts out holding the default directory text.
        directoryField = new JTextField(defaultDirectory);

        // The mnemonic is the first character of the resolved mnemonic resource, so that resource
        // must not resolve to an empty string. The browse action gets the chooser and the field it
        // fills.
        browseButton = new JButton(new BrowseFileAction2(
            new StringResource(this.eventContext, browseButtonText).toString(),
            new StringResource(this.eventContext, browseMnemonic).toString().
            charAt(0),
            createFileChooser(),
            directoryField));

        strategyLabel = new JLabel();
        noRotationButton = new JRadioButton();
        dailyRotationButton = new JRadioButton();
        weeklyRotationButton = new JRadioButton();
        sizeRotationButton = new JRadioButton();
        fileSizeSpinner = new IntegerSpinner((long)spinnerMinimum, (long)spinnerMaximum,
            (long)spinnerStep, (long)
            spinnerPageStep);
        fileSizeSpinner.setColumns(spinnerColumns);
        sizeUnitLabel = new JLabel();

        applyLabels();
        initLayout();
        if(i!=0) Event.flag=!Event.flag;
    }

    /**
     * Builds the empty editor first, then loads the given descriptor into it.
     */
    public FileLogServicePanel(EventContext context,
                               FileLogServiceDescriptor descriptor) {
        this(context);
        setDescriptor(descriptor);
    }

    public boolean supports(ServiceDescriptor descriptor) {
        return descriptor instanceof FileLogServiceDescriptor;
    }

    public ServiceDescriptor getDescriptor() {
        // The spinner value is multiplied by bytesPerMegabyte as a long. For example, 10 MB
        // becomes 10 × 1048576 = 10485760 bytes.
        return new FileLogServiceDescriptor(directoryField.getText(),
                                            getStrategyName(),
                                            fileSizeSpinner.getLongValue() *
                                            bytesPerMegabyte);
    }

    public void setDescriptor(ServiceDescriptor descriptor) {
        // Callers should check supports first, because any other descriptor type makes this cast
        // throw ClassCastException.
        FileLogServiceDescriptor fsd = (FileLogServiceDescriptor) descriptor;
        directoryField.setText(fsd.getDirectory());
        selectStrategy(fsd.getStrategyName());
        // Integer division truncates to whole megabytes. For example, 5767168 bytes (5.5 MB) shows
        // as 5.
        fileSizeSpinner.setLongValue(fsd.getFileSize() / bytesPerMegabyte);
    }

    public void clear() {
    }

    /**
     * Only the directory field is validated. On failure the user is notified, focus moves to the
     * field, and false is returned.
     */
    public boolean isCorrect() {
        try {
            UIAssert.notEmpty(directoryField,
                                       new StringResource(eventContext,
                directoryFieldName).toString());
        } catch (VerificationException e) {
            Notification notification = new Notification(eventContext,
                                                         errorTitle, e.getMessage());
            notification.show();
            e.getComponent().requestFocus();
            return false;
        }

        return true;
    }

    /**
     * The panel's text form is the first entry of the strategy name table.
     */
    public String toString() {
        return strategyNames[0];
    }

    private JFileChooser createFileChooser() {
        JFileChooser chooser = new JFileChooser();

        chooser.setDialogTitle(new StringResource(eventContext, chooserTitle).
                               toString());
        // Restricts the chooser to directories, since the field holds a log directory and not a
        // file.
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

        return chooser;
    }

    private void applyLabels() {
        directoryLabel.setText(new StringResource(eventContext,
                                                  directoryLabelText).toString());
        strategyLabel.setText(new StringResource(eventContext,
                                                 strategyLabelText).toString());
        noRotationButton.setText(new StringResource(eventContext,
                                                    noRotationText).toString());
        dailyRotationButton.setText(new StringResource(eventContext,
                                                       dailyRotationText).toString());
        weeklyRotationButton.setText(new StringResource(eventContext,
                                                        weeklyRotationText).toString());
        sizeRotationButton.setText(new StringResource(eventContext,
                                                      sizeRotationText).toString());
        // The unit label is table entry 7 followed by the resolved unit text.
        sizeUnitLabel.setText(strategyNames[7] + new StringResource(eventContext,
            sizeUnitText).toString());
    }

    private void initLayout() {
        sizeRotationButton.addChangeListener(
            new EnabledToggleListener(this));

        ButtonGroup buttonGroup = new ButtonGroup();
        buttonGroup.add(noRotationButton);
        buttonGroup.add(dailyRotationButton);
        buttonGroup.add(weeklyRotationButton);
        buttonGroup.add(sizeRotationButton);
        // No rotation is the initial choice, which matches the spinner starting disabled.
        noRotationButton.setSelected(true);

        fileSizeSpinner.setEnabled(false);

        setLayout(new BorderLayout());
        // Table entries 5 and 6 serve as the BorderLayout position strings for the scrollable
        // inputs and the button row.
        add(new JScrollPane(createInputPanel()), strategyNames[5]);
        add(createButtonPanel(), strategyNames[6]);
    }

    private JPanel createInputPanel() {
        StandardPanel panel = new StandardPanel();

        // The directory row holds three components: the label, the field and the browse button.
        panel.addTextField(directoryLabel, directoryField, browseButton);

        JPanel sizePanel = new JPanel(new FlowLayout(FlowLayout.LEFT,
            0, 0));
        sizePanel.add(noRotationButton);
        sizePanel.add(dailyRotationButton);
        sizePanel.add(weeklyRotationButton);
        sizePanel.add(sizeRotationButton);
        sizePanel.add(fileSizeSpinner);
        sizePanel.add(sizeUnitLabel);
        // The strategy label sits in column 0 of the second row, with 12 pixels of space above it.
        panel.add(strategyLabel,
                  new GBC().setGridX(0).setGridY(1).setAnchor(18)
                  .setInsets(12, 0, 0, 0));
        // The rotation controls fill column 1 of that row. A horizontal weight of 1.0 gives them
        // the extra width.
        panel.add(sizePanel,
                  new GBC().setGridX(1).setGridY(1)
                  .setAnchor(18)
                  .setInsets(
                    12, 5,
                0, 0)
                  .setWeightX(1.0));

        panel.finish();

        panel.setBorder(UITools.createRecommendedBorder());

        return panel;
    }

    private JPanel createButtonPanel() {
        return UITools.createButtonsPanel(new JButton[0], 2);
    }

    /**
     * Tests the buttons in order and falls back to the size strategy (entry 2) when none of the
     * first three is selected.
     */
    private String getStrategyName() {
        if (noRotationButton.isSelected()) {
            return strategyNames[1];
        } else if (dailyRotationButton.isSelected()) {
            return strategyNames[3];
        } else if (weeklyRotationButton.isSelected()) {
            return strategyNames[4];
        }

        return strategyNames[2];
    }

    /**
     * Compares the name with the table entries and selects the matching button. A name matching
     * none of them leaves the selection as it was, and a null name throws NullPointerException.
     */
    private void selectStrategy(String aStrategyName) {
    	int q=EditorFlags.sequence;
        if (aStrategyName.equals(strategyNames[1])) {
            noRotationButton.setSelected(true);
            if(q==0) return;
        }
        if (aStrategyName.equals(strategyNames[3])) {
            dailyRotationButton.setSelected(true);
            if(q==0) return;
        }
        if (aStrategyName.equals(strategyNames[4])) {
            weeklyRotationButton.setSelected(true);
            if(q==0) return;
        }
        if (aStrategyName.equals(strategyNames[2]))
            sizeRotationButton.setSelected(true);
    }

    /**
     * Static accessors that expose the size button and the spinner of a given panel to code in
     * this package.
     */
    static JRadioButton getSizeRadioButton(FileLogServicePanel panel) {
        return panel.sizeRotationButton;
    }

    static IntegerSpinner getFileSizeSpinner(FileLogServicePanel panel) {
        return panel.fileSizeSpinner;
    }
    
    /**
     * Turns the text into a char array; only a one-character input has that character XORed with a
     * fixed constant.
     */
    private static char[] toXorChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) chars[0] ^= 35;
		return chars;
	}

	/**
	 * XORs each character in place with a key cycled by index modulo its length, then interns the
	 * result.
	 */
	private static String decodeString(char[] enc) {
		char[] key = {'7',20,127,'k','#'};
		for (int ii=0, kii=0, len=enc.length; ii<len; ii++, kii++)
			enc[ii] ^= key[kii%key.length];
		return new String(enc).intern();
	}    
}
