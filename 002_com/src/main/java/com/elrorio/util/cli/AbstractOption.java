/*
 * Base matching logic for a named command-line option. parse() chooses by position:
 * Integer.MAX_VALUE makes a free option searched for from the first argument onward, and any other
 * value fixes the single argument index to inspect. A match marks the Argument parsed, so options
 * sharing one ListIterator skip a word already taken; subclasses change matching through found(),
 * what is consumed through optionFound() and rendering through getOptionString(). A missing
 * required option throws IllegalArgumentException, while a missing optional one yields null.
 */
package com.elrorio.util.cli;

import com.elrorio.util.Assert;
import com.elrorio.util.ListIterator;
import com.elrorio.util.event.Event;

public abstract class AbstractOption implements Option {

    protected static final String OPEN_BRACE = "";

    protected static final String CLOSE_BRACE = "";

    protected static final String OPEN_PARAMETER_BRACE = "";

    protected static final String CLOSE_PARAMETER_BRACE = "";

    protected String name;

    protected boolean required;

    protected int position;

    public static int counter;

    /**
     * Positions run from 0 up to Integer.MAX_VALUE, and that top value marks a free option.
     */
    protected AbstractOption(String name, boolean required, int position) {
        Assert.isValidString(name);
        Assert.inRangeInclusive(position, 0L, 2147483647L, strings[0]);

        this.name = name;
        this.required = required;
        this.position = position;
    }

    public String getName() {
        return name;
    }

    public boolean isRequired() {
        return required;
    }

    public int getPosition() {
        return position;
    }

    public String parse(ListIterator arguments) {
        Assert.notNull(arguments);
        return position != Integer.MAX_VALUE ? parsePositionedOption(arguments) : parseFreeOption(arguments);
    }

    /**
     * Orders by position alone, so free options at Integer.MAX_VALUE sort after every positioned
     * one.
     */
    public int compareTo(Option option) {
        return new Integer(getPosition()).compareTo(new Integer(option.getPosition()));
    }

    public int compareTo(Object object) {
        return compareTo((Option)object);
    }

    /**
     * Equality covers class, position, required flag and name, and hashCode combines the name,
     * required flag and position so equal options hash alike.
     */
    public boolean equals(Object that) {
        if (this == that) {
            return true;
        }

        if (that == null || getClass() != that.getClass()) {
            return false;
        }

        AbstractOption other = (AbstractOption)that;

        if (position != other.position) {
            return false;
        }
        if (required != other.required) {
            return false;
        }
        if (!name.equals(other.name)) {
            return false;
        }

        return true;
    }

    public int hashCode() {
        int counter = AbstractOption.counter;
        int result;
        // With name hash h, required true and position 2, the result is 29 * (29 * h + 1) + 2.
        result = 29 * name.hashCode() + (required ? 1 : 0);
        result = 29 * result + position;
        if (counter != 0) {
            Event.toggle = !Event.toggle;
        }
        return result;
    }

    public String toString() {
        // Optional options are wrapped in OPEN_BRACE and CLOSE_BRACE, while required ones are
        // shown bare.
        return required
                ? getOptionString()
                : new StringBuffer().append(OPEN_BRACE).append(getOptionString()).append(CLOSE_BRACE).toString();
    }

    protected String parseFreeOption(ListIterator arguments) {
        int counter = AbstractOption.counter;
        // Rewinds the shared iterator so each free option starts from the first argument, skipping
        // words that earlier options have already marked parsed.
        arguments.reset();
        for (; arguments.hasNext();) {
            Argument argument = (Argument)arguments.next();
            if (found(argument.getValue()) && !argument.isParsed()) {
                return optionFound(argument, arguments);
            }
            if (counter != 0) {
                break;
            }
        }
        return optionMissed();
    }

    protected String parsePositionedOption(ListIterator arguments) {
        try {
            arguments.setPosition(position);
            Argument argument = (Argument)arguments.value();
            if (found(argument.getValue()) && !argument.isParsed()) {
                return optionFound(argument, arguments);
            } else {
                return optionMissed();
            }
        } catch (Exception e) {
            return optionMissed();
        }
    }

    protected boolean found(String argument) {
        return name.equals(argument);
    }

    /**
     * Marks the matched argument so later options skip it; subclasses may go on to consume further
     * arguments from the iterator.
     */
    protected String optionFound(Argument argument, ListIterator arguments) {
        argument.setParsed(true);
        return argument.getValue();
    }

    protected String optionMissed() {
        if (required) {
            throw new IllegalArgumentException(strings[1]);
        }
        // This null is what CommandLine stores and reads back as not set.
        return null;
    }

    protected String getOptionString() {
        return getName();
    }

    private static final String[] strings = new String[]{
            decodeString(decodeChars("")),
            decodeString(decodeChars(""))
    };

    // XOR-decodes the obfuscated string constants
    private static char[] decodeChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x53;
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 112;
                    break;
                case 1:
                    key = 112;
                    break;
                case 2:
                    key = 42;
                    break;
                case 3:
                    key = 24;
                    break;
                default:
                    key = 83;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
