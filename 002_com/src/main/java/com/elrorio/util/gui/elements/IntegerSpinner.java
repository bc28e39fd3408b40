package com.elrorio.util.gui.elements;

import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * Spinner for integer values between <code>low</code> and <code>high</code>,
 * changed by the <code>step</code> value.
 */
public class IntegerSpinner extends JSpinner {

	private static final int DEFAULT_STEP = 1;

	public static int state;

	public IntegerSpinner(long low, long high) {
		this(low, high, DEFAULT_STEP);
	}

	public IntegerSpinner(long low, long high, long step) {
		super(new RolloverNumberModel(new Long(low), new Long(low), new Long(high), new Long(step)));
		setEditor(new JSpinner.NumberEditor(this, "0"));
	}

	public IntegerSpinner(long low, long high, long step, long value) {
		super(new RolloverNumberModel(new Long(value), new Long(low), new Long(high), new Long(step)));
		setEditor(new JSpinner.NumberEditor(this, "0"));
	}

	/**
	 * Returns the current value as int.
	 */
	public int getIntValue() {
		return ((Long)getValue()).intValue();
	}

	public void setIntValue(int value) {
		setValue(new Long(value));
	}

	public long getLongValue() {
		return ((Long)getValue()).longValue();
	}

	public void setLongValue(long value) {
		setValue(new Long(value));
	}


	public void setColumns(int value) {
		((JSpinner.NumberEditor)getEditor()).getTextField().setColumns(value);
	}

	/**
	 * Long values from low to high; stepping past one end starts again at the other.
	 */
	static class RolloverNumberModel extends SpinnerNumberModel {

		RolloverNumberModel(Long value, Long low, Long high, Long step) {
			super(value, low, high, step);
		}

		public Object getNextValue() {
			Object next = super.getNextValue();
			return next != null ? next : getMinimum();
		}

		public Object getPreviousValue() {
			Object previous = super.getPreviousValue();
			return previous != null ? previous : getMaximum();
		}
	}
}
