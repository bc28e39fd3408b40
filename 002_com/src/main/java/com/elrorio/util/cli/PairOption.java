package com.elrorio.util.cli;

import com.elrorio.util.Assert;
import com.elrorio.util.ListIterator;

/**
 * Expects option and value combination, where option must be defined as valid option name and
 * value being the option's parameter. <br>
 * If this option is marked as required then it's mandatory for the option to be defined
 * in the command line, otherwise this is just optional.<br>
 * <br>
 * For example usage of an optional option is as follows:<br>
 * <code>java Main -a A_Param_Value</code>. This must be defined as:<br>
 * <code>PairOption( "a", "A_Param", false, Integer.MAX_VALUE )</code><br>
 */
public class PairOption extends AbstractOption {

    private String parameter;

    public static int pairCount;

    public PairOption(String name, boolean required, int position) {
        this(name, "", required, position);
    }

    public PairOption(String name, String parameter, boolean required, int position) {
        super(name, required, position);
        Assert.notNull(parameter);
        this.parameter = parameter;
    }

    public String getParameter() {
        return parameter;
    }

    protected String getOptionString() {
        return new StringBuffer().append(name)
                .append(" ")
                .append(OPEN_PARAMETER_BRACE)
                .append(parameter)
                .append(CLOSE_PARAMETER_BRACE)
                .toString();
    }

    protected String optionFound(Argument argument, ListIterator arguments) {
        super.optionFound(argument, arguments);
        Argument parameterArgument = (Argument)arguments.next();
        Assert.isFalse(parameterArgument.isParsed(), errorMessage);
        parameterArgument.setParsed(true);
        return parameterArgument.getValue();
    }

    private static final String errorMessage = decodeString(decodeChars(""));

    // XOR-decodes the obfuscated string constants
    private static char[] decodeChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x73;
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 56;
                    break;
                case 1:
                    key = 90;
                    break;
                case 2:
                    key = 80;
                    break;
                case 3:
                    key = 6;
                    break;
                default:
                    key = 115;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
