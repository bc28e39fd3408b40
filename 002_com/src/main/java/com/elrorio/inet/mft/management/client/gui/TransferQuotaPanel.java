/*
 * Wizard step that collects a day count from a bounded spinner and six free-text values: source,
 * email, comment, root directory, quota and limit. The constructor lays the rows out in a
 * GridBagPanel, labelling each row through a StringResource key, and registers the step's
 * localized title with TitleRegistry. The getters return the raw field contents. isCorrect
 * validates only the day count and reports a failure with a notification and focus on the
 * offending component.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.gui.tools.UIAssert;

import com.elrorio.util.gui.containers.GridBagPanel;
import com.elrorio.util.gui.tools.Notification;

import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.IntegerSpinner;
import com.elrorio.util.resources.StringResource;
import com.elrorio.util.gui.tools.VerificationException;

import javax.swing.JLabel;
import javax.swing.JTextField;

//-----------------------------------------------------------------------------
public final class TransferQuotaPanel extends WizardStepPanel
{
	//---------------------------------------------------------------------------
	public static final String title;
	/**
	 * Resource key for the title registered with TitleRegistry; title, by contrast, is the key
	 * that toString resolves.
	 */
	public static final String registrationTitle;

	private static final String emailLabelKey;
	private static final String quotaLabelKey;
	private static final String sourceLabelKey;
	private static final String errorTitle;
	private static final String daysLabelKey;
	private static final String daysErrorMessage;
	private static final String rootLabelKey;
	private static final String commentLabelKey;
	private static final String limitLabelKey;

	static
	{
		title = decodeChars(xorChars(""));

		registrationTitle = decodeChars(xorChars(""));

		emailLabelKey = decodeChars(xorChars(""));

		quotaLabelKey = decodeChars(xorChars(""));

		sourceLabelKey = decodeChars(xorChars(""));

		errorTitle = decodeChars(xorChars(""));

		daysLabelKey = decodeChars(xorChars(""));

		daysErrorMessage = decodeChars(xorChars(""));

		rootLabelKey = decodeChars(xorChars(""));

		commentLabelKey = decodeChars(xorChars(""));

		limitLabelKey = decodeChars(xorChars(""));

	}

	//---------------------------------------------------------------------------
	private static final int DEFAULT_DAYS = 365;
	/**
	 * Text field widths are column counts; SHORT_FIELD_WIDTH is used only for the limit field.
	 */
	private static final int FIELD_WIDTH = 15;
	private static final int SHORT_FIELD_WIDTH = 3;
	private static final int MAX_DAYS = 10000;

	//---------------------------------------------------------------------------
	private final IntegerSpinner daysSpinner;
	private final JTextField sourceField;
	private final JTextField emailField;
	private final JTextField commentField;
	private final JTextField rootField;
	private final JTextField quotaField;
	private final JTextField limitField;

	/**
	 * Public and mutable; the constructor reads it once, at the end.
	 */
	public static boolean debugFlag;

	//---------------------------------------------------------------------------
	public TransferQuotaPanel(EventContext context)
	{
		super(context, new GridBagPanel());

		// The body handed to the superclass is the GridBagPanel created in the super call,
		// recovered here by a cast.
		GridBagPanel panel = (GridBagPanel) this.body;

		daysSpinner = new IntegerSpinner(1L, MAX_DAYS);
		daysSpinner.setIntValue(DEFAULT_DAYS);
		// Fill is off for the spinner row so the spinner keeps its preferred width, then on for
		// the full-width text rows.
		panel.setUseFill(false);
		panel.addLine(new JLabel(new StringResource(this.context, daysLabelKey).toString()), daysSpinner);
		panel.setUseFill(true);

		sourceField = new JTextField(FIELD_WIDTH);
		panel.addLine(new JLabel(new StringResource(this.context, sourceLabelKey).toString()), sourceField);

		emailField = new JTextField(FIELD_WIDTH);
		panel.addLine(new JLabel(new StringResource(this.context, emailLabelKey).toString()), emailField);

		commentField = new JTextField(FIELD_WIDTH);
		panel.addLine(new JLabel(new StringResource(this.context, commentLabelKey).toString()), commentField);

		rootField = new JTextField(FIELD_WIDTH);
		panel.addLine(new JLabel(new StringResource(this.context, rootLabelKey).toString()), rootField);

		quotaField = new JTextField(FIELD_WIDTH);
		panel.addLine(new JLabel(new StringResource(this.context, quotaLabelKey).toString()), quotaField);

		limitField = new JTextField(SHORT_FIELD_WIDTH);
		// Fill is switched off again so the three-column limit field is not stretched.
		panel.setUseFill(false);
		panel.addLine(new JLabel(new StringResource(this.context, limitLabelKey).toString()), limitField);

		// The registration key is this step's toString, which is a localized title, so the key
		// follows the current resource strings.
		TitleRegistry.register(this.toString(), new StringResource(this.context, registrationTitle).toString());

		if (debugFlag) Event.a = !Event.a;
	}

	//---------------------------------------------------------------------------
	public int getDays()
	{
		// Returns the spinner's current value as an int; the spinner range is 1 to MAX_DAYS.
		return daysSpinner.getIntValue();
	}

	//---------------------------------------------------------------------------
	public String getSource()
	{
		// Like the other text getters, this returns the field text untrimmed and unvalidated, so
		// an empty field yields an empty string.
		return sourceField.getText();
	}

	//---------------------------------------------------------------------------
	public String getEmail()
	{
		return emailField.getText();
	}

	//-----------------------------------------------------------------------------
	public String getComment()
	{
		return commentField.getText();
	}

	//---------------------------------------------------------------------------
	public String getRootDirectory()
	{
		return rootField.getText();
	}

	//---------------------------------------------------------------------------
	public String getQuota()
	{
		return quotaField.getText();
	}

	//---------------------------------------------------------------------------
	public String getLimit()
	{
		return limitField.getText();
	}

	//---------------------------------------------------------------------------
	public boolean isCorrect()
	{
		try
		{
			// Only the day count is checked; none of the text fields is validated here.
			UIAssert.isTrue(getDays() > 0, daysSpinner, daysErrorMessage);

			return true;
		}
		catch (VerificationException e)
		{
			// On failure, the message from the exception is shown, focus moves to the component it
			// names, and false tells the wizard to stay on this step.
			new Notification(context, errorTitle, e.getMessage()).show();
			e.getComponent().requestFocus();

			return false;
		}
	}

	//---------------------------------------------------------------------------
	public String toString()
	{
		// Resolved on each call, so the text depends on the context's current resources.
		return new StringResource(context, title).toString();
	}

	//---------------------------------------------------------------------------


	// Decodes an embedded string constant.
	private static char[] xorChars(String in)
	{
		final char[] chars = in.toCharArray();

		if (chars.length == 1)
		{
			// One-character inputs receive an extra XOR before decodeChars.
			chars[0] = (char) (chars[0] ^ 'n');
		}

		return chars;
	}

	private static String decodeChars(char[] _chars)
	{
		for (int i = 0, len = _chars.length; i < len; ++i)
		{
			// The key is chosen by position modulo 5 and repeats every five characters; the result
			// is interned.
			_chars[i] = (char) (_chars[i] ^ ((i % 5) != 0 ? (i % 5) != 1 ? (i % 5) != 2 ? (i % 5) != 3 ? 110 : 48 : 67 : 92 : 73));
		}

		return (new String(_chars)).intern();
	}

	//---------------------------------------------------------------------------
}
//-----------------------------------------------------------------------------
