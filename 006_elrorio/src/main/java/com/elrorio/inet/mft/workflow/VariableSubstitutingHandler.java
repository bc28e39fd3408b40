/*
 * Replaces variable references inside a parameter's text with values from the parameter's variable
 * context. It then turns the final text into an object through the subclass hook lookupValue and
 * stores that object back. The constructor binds the handler to an event class on the given
 * EventContext. The class name and the logger name come from a string table filled in the static
 * initializer. substituteVariables is the entry point: it checks isSupported, gathers distinct
 * matches of substitutionPattern with findMatches, and replaces each one with the result of
 * resolveVariable. Any Throwable is logged at WARNING instead of being propagated. Subclasses
 * supply isSupported and lookupValue.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.util.workflow.Variable;

import com.elrorio.util.workflow.Context;

import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class VariableSubstitutingHandler implements TextTransformer {
    public static boolean controlFlag;
    protected final EventContext eventContext;
    protected final Logger logger;
    /**
     * The regular expression whose matches count as variable references. It is compiled again on
     * every substituteVariables call.
     */
    protected static final String substitutionPattern;
    static Class cachedClass;
    /**
     * Index 0 names the logger and 1 names the bound event class. Indices 3 and 2 are the pattern
     * and replacement applied to resolved values, and 4 is the warning message.
     */
    private static final String[] stringTable;

    static {
        // The table has to be complete before any constructor runs, because the constructor reads
        // entries 0 and 1.
        String[] table = new String[5];
        substitutionPattern = fromXorChars(toXorChars(""));
        table[0] = fromXorChars(toXorChars(""));
        table[1] = fromXorChars(toXorChars(""));
        table[2] = fromXorChars(toXorChars(""));
        table[3] = fromXorChars(toXorChars(""));
        table[4] = fromXorChars(toXorChars(""));
        stringTable = table;
    }

    protected VariableSubstitutingHandler(EventContext eventContext) {
        boolean flag = controlFlag;
        // Kept so that subclasses can reach the same context the handler is bound to.
        this.eventContext = eventContext;
        this.logger = Logger.getLogger(stringTable[0]);
        Class eventClass = (cachedClass != null) ? cachedClass : (cachedClass = loadClass(stringTable[1]));
        // The instance is bound before the subclass constructor body runs, so it can be reached
        // through the context while only partly built.
        eventContext.bind(eventClass, this);
        if (flag) {
            Event.controlFlag = !Event.controlFlag;
        }
    }

    public void substituteVariables(ParameterResolver parameterResolver) {
        boolean flag = controlFlag;
        // Parameters whose type the subclass does not support are left untouched.
        if (isSupported(parameterResolver.getParameterType())) {
            String parameterValue = parameterResolver.getParameterValue();

            try {
                // The matcher runs over the original value. Substitutions in the loop below do not
                // change which references are found.
                Matcher matcher = Pattern.compile(substitutionPattern).matcher(parameterValue);
                String[] match = findMatches(matcher);

                for (int index = 0; index < match.length; ++index) {
                    String tmp = match[index];
                    // strip the surrounding delimiters to get the variable name
                    parameterValue = parameterValue.replaceAll(tmp, resolveVariable(tmp.substring(1, tmp.length() - 1), parameterResolver.getVariables()).replaceAll(stringTable[3], stringTable[2]));
                    if (flag) {
                        break;
                    }
                }

                // Called only after every reference has been replaced, so the subclass converts
                // the fully substituted text.
                Object value = lookupValue(parameterValue);
                parameterResolver.setParameterValue(value);
            } catch (Throwable e) {
                // Reached for a failure in matching, resolution or lookupValue. setParameterValue
                // has not run yet, so the parameter keeps its previous value.
                logger.log(Level.WARNING, stringTable[4], e);
            }

        }
    }

    /**
     * Collects each distinct matched text once, in order of first appearance. For example, matches
     * a, b, a give the array [a, b]. The check with list.contains makes the cost grow with the
     * square of the number of distinct matches.
     */
    protected String[] findMatches(Matcher matcher) {
        boolean flag = controlFlag;
        List list = new ArrayList();

        while (matcher.find()) {
            String group = matcher.group();
            if (!list.contains(group)) {
                list.add(group);
            }
            if (flag) {
                break;
            }
        }

        String[] matches = (String[]) list.toArray(new String[list.size()]);
        if (Event.controlFlag) {
            controlFlag = !flag;
        }
        return matches;
    }

    /**
     * An unknown variable resolves to its own name, so an unresolved reference becomes its bare
     * name without delimiters. A variable that exists but holds null resolves to an empty string.
     */
    protected String resolveVariable(String variableName, Context context) {
        Variable variable = context.getVariable(variableName);
        if (variable == null) {
            return variableName;
        } else {
            Object value = variable.getValue();
            return (value != null) ? value.toString() : "";
        }
    }

    /**
     * Decides from the parameter type whether substitution applies at all.
     */
    protected abstract boolean isSupported(Class type);

    /**
     * Converts the substituted text into the value stored back on the parameter. Any exception it
     * throws is logged by substituteVariables.
     */
    protected abstract Object lookupValue(String text);

    /**
     * Wraps ClassNotFoundException in NoClassDefFoundError, so the constructor fails with an
     * unchecked error if the event class is missing.
     */
    static Class loadClass(java.lang.String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError)(new NoClassDefFoundError()).initCause(e);
        }
    }

    /**
     * XORs with 123 only when the input is a single character. Other inputs pass through
     * unchanged.
     */
    private static char[] toXorChars(java.lang.String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 123);
        }

        return chars;
    }

    // XORs each character with a key that repeats every five positions
    private static java.lang.String fromXorChars(char[] chars) {
        int length = chars.length;

        // The keys are 75, 74, 57, 108, 123 by index % 5. For example, index 9 uses 123. The chars
        // are replaced in place.
        for(int index = 0; length > index; ++index) {
            char current = chars[index];
            byte key;
            switch(index % 5) {
                case 0:
                    key = 75;
                    break;
                case 1:
                    key = 74;
                    break;
                case 2:
                    key = 57;
                    break;
                case 3:
                    key = 108;
                    break;
                default:
                    key = 123;
            }

            chars[index] = (char)(current ^ key);
        }

        // Interning returns the canonical pooled instance for each table entry.
        return (new java.lang.String(chars)).intern();
    }
}
