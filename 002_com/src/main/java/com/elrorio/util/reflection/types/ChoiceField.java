package com.elrorio.util.reflection.types;

import com.elrorio.util.Assert;
import com.elrorio.util.reflection.FieldType;

import java.util.ArrayList;
import java.util.List;

/**
 * This class defines the representation of a choice field type.
 *<p>
 *<B>Example.</B>
 *<PRE>
 *class Point {
 *    private int orientation = 0;
 *
 *    public final static String[] ORIENTATIONS = { "top", "right", "bottom", "left"};
 *
 *    public String[] getOrientationChoice() {
 *        return ORIENTATIONS;
 *    }
 *    public int getOrientation() {
 *        return orientation;
 *    }
 *    public void setOrientation(int orientation) {
 *        this.orientation = orientation;
 *    }
 *}
 *</PRE>
*/

public final class ChoiceField implements FieldType {
    private String[] variants;
    private final boolean optional;
    public static boolean sharedFlag;

    public static ChoiceField createRangeChoice(int from, int to) { return createRangeChoice(from, to, false); }

    public static ChoiceField createRangeChoice(int from, int to, boolean optional) {
        Assert.isTrue(from <= to, rangeMessage);
        List range = new ArrayList();
        for(int i=from; i<=to; i++)
            range.add(String.valueOf(i));
        return new ChoiceField((String[])range.toArray(new String[range.size()]), optional);
    }

    private static final String rangeMessage = xorDecode(toChars(""));

    /**
     * Makes ChoiceField with specified variants and optionality.
     *
     * @param variants possible values of the field.
     * @param optional optionality of the field.
     */
    public ChoiceField(String[] variants, boolean optional) {
        setVariants(variants);
        this.optional = optional;
    }

    /**
     * Makes ChoiceField with specified variants.
     *
     * @param variants possible values of the field.
     */
    public ChoiceField(String[] variants) {
        this(variants, false);
    }

    /**
     * Creates an instance of FieldType with specified optionality.
     *
     * @param optional optionality of the field.
     */
    public ChoiceField(boolean optional) {
        this(new String[0], optional);
    }

    /**
     * Creates an instance of FieldType with default values.
     */
    public ChoiceField() {
        this(new String[0]);
    }

    /**
     * Retrieves possible values of the field.
     *
     * @return possible values of the field.
     */
    public String[] getVariants() {
        return variants;
    }

    /**
     * Sets new list of possible field values.
     *
     * @param variants new list of possible field values.
     */
    public void setVariants(String[] variants) {
        Assert.notNull(variants);
        this.variants = variants;
    }

    /**
     * Retrieves optionality of the field.
     *
     * @return optionality of the field.
     */
    public boolean isOptional() {
        return optional;
    }

	private static char[] toChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x6c;
		}
		return chars;
	}

	private static String xorDecode(char[] chars) {
		for (int i = 0, n = chars.length; i < n; i++) {
			chars[i] ^= ((i % 5 == 0) ? 6 : (i % 5 == 1) ? 20 : (i % 5 == 2) ? 23 : (i % 5 == 3) ? 121 : 108);
		}
		return new String(chars).intern();
	}

}// end of ChoiceField class
