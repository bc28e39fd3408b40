/*
 * Turns an action event into a configured action object. The constructor registers the dispatcher
 * with the event context for an event class loaded by name. execute creates an instance of the
 * context's action class and, for each parameter name, finds the one method whose name is a fixed
 * prefix plus that name. It resolves the parameter value through a SubstitutionEvent against that
 * method's single argument type and invokes the method with the result. The action then receives
 * the event's domain and is stored on the event; any failure is logged as a warning instead.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.reflection.MethodFinder;

import java.lang.reflect.Method;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ActionDispatcher implements ActionExecutor {
    private final EventContext eventContext;
    private final Logger logger;
    /**
     * Cached Class for the bound event type, loaded by name on first use and shared by every
     * instance.
     */
    static Class eventClass;
    /**
     * Slot 0 holds the event class name, 1 the logger name, 2 the warning text, 3 the method-name
     * prefix, and 4 and 5 the error texts for a bad argument count and a non-unique match.
     */
    private static final String[] strings = {decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))};

    public ActionDispatcher(EventContext eventContext) {
        Assert.notNull(eventContext);
        this.eventContext = eventContext;
        this.logger = Logger.getLogger(strings[1]);
        // Binding inside the constructor means the dispatcher can receive events as soon as it
        // exists; an unresolvable class name surfaces here as NoClassDefFoundError.
        eventContext.bind(eventClass == null ? (eventClass = loadClass(strings[0])) : eventClass, this);
    }

    public void execute(ActionEvent event) {
        // Read once per call; when true, only the first parameter is applied before the loop
        // stops.
        boolean singleStep = Workflow.singleStep;
        ActionContext context = event.getContext();
        Class actionClass = context.getActionClass();

        try {
            // newInstance needs an accessible no-argument constructor, and the cast fails for
            // classes that are not AbstractAction; both failures land in the catch below.
            AbstractAction action = (AbstractAction)actionClass.newInstance();
            String[] parameters = context.getParameters();
            int i = 0;

            while(i < parameters.length) {
                String parameter = parameters[i];
                MethodFinder finder = new MethodFinder();
                finder.setObjectClass(actionClass);
                // The pattern is the prefix followed by the raw parameter name, so a parameter
                // "path" is matched against the prefix immediately followed by "path".
                finder.setNamePattern(new StringBuffer().append(strings[3]).append(parameter).toString());
                Method method = this.findSingleMethod(finder);
                Class[] parameterTypes = method.getParameterTypes();
                // Only methods taking exactly one argument can receive a substituted value.
                if (parameterTypes.length != 1) {
                    throw new Exception(strings[4]);
                }

                // The raw parameter value is converted to the method's argument type by
                // substitution, with the event's source passed along, before the call.
                method.invoke(action, (new SubstitutionEvent(this.eventContext, parameterTypes[0], context.getParameter(parameter), event.getSource())).substitute().getValue());
                ++i;
                if (singleStep) {
                    break;
                }
            }

            // The domain and action are set only after every parameter method has succeeded; an
            // earlier exception skips both calls.
            action.setDomain(event.getDomain());
            event.setAction(action);
        } catch (Exception e) {
            this.logger.log(Level.WARNING, strings[2], e);
        }

    }

    /**
     * Zero matches and several matches (for example overloads) both throw, so each parameter must
     * map to exactly one method.
     */
    private Method findSingleMethod(MethodFinder finder) throws Exception {
        Method[] methods = finder.execute();
        if (methods.length != 1) {
            throw new Exception(strings[5]);
        } else {
            return methods[0];
        }
    }

    /**
     * Turns a missing class into an unchecked NoClassDefFoundError carrying the original exception
     * as cause, so static-cache expressions need no try block.
     */
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError)(new NoClassDefFoundError()).initCause(e);
        }
    }

    // Flips the first character of a one-character string before decoding
    private static char[] decodeChars(String s) {
        char[] chars = s.toCharArray();
        switch(chars.length) {
            case 1:
                // Case 1 falls through into default, so a one-character array is returned modified
                // and any other length is returned untouched.
                chars[0] ^= 4;
            default:
                return chars;
        }
    }

    // XOR-decodes an obfuscated string constant with a five-value key cycle
    private static String decodeString(char[] chars) {
        for(int i = 0; chars.length > i; ++i) {
            // The key is chosen by position modulo 5, so position 5 reuses the key of position 0.
            switch(i % 5) {
                case 0:
                    chars[i] = (char)(chars[i] ^ 101);
                    break;
                case 1:
                    chars[i] = (char)(chars[i] ^ 127);
                    break;
                case 2:
                    chars[i] = (char)(chars[i] ^ 2);
                    break;
                case 3:
                    chars[i] = (char)(chars[i] ^ 29);
                    break;
                default:
                    chars[i] = (char)(chars[i] ^ 4);
            }
        }

        // Interning makes equal decoded texts share one String instance.
        return (new String(chars)).intern();
    }
}
