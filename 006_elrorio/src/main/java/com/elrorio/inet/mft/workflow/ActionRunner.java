/*
 * Builds actions for an ActionBuilder: runAction creates the action class named in the builder's
 * ActionContext, sets each named parameter through a one-argument method found by reflection, then
 * gives the action the domain and hands it back through builder.setAction. The constructor binds
 * the runner to its event context for an event class loaded by name.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.reflection.MethodFinder;

import java.lang.reflect.Method;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ActionRunner implements ActionListener2 {

    private final EventContext eventContext;
    private final Logger logger;

    public ActionRunner(EventContext eventContext) {
        Assert.notNull(eventContext);
        this.eventContext = eventContext;
        logger = Logger.getLogger(messages[1]);
        // The event class is loaded on first use and kept in the static eventClass, so later
        // instances skip Class.forName.
        eventContext.bind(eventClass == null ? (eventClass = loadClass(messages[0])) : eventClass, this);
    }

    public void runAction(ActionBuilder builder) {
        ActionContext context = builder.getActionContext();
        Class actionClass = context.getActionClass();
        try {
            // Needs an accessible no-argument constructor; a failure here falls into the catch
            // below.
            AbstractAction action = (AbstractAction) actionClass.newInstance();
            String[] parameters = context.getParameters();
            // each parameter is passed to the single-argument method found for its name
            for (int i = 0; i < parameters.length; i++) {
                String parameter = parameters[i];

                MethodFinder finder = new MethodFinder();
                finder.setObjectClass(actionClass);
                finder.setNamePattern(messages[5] + parameter);
                // Zero or several matches for the name both throw, which stops the whole action.
                Method method = findSingleMethod(finder);

                Class[] parameterTypes = method.getParameterTypes();
                if (parameterTypes.length != 1)
                    throw new Exception(messages[4]);

                // The value passed is what ParameterResolver produces from the method's parameter
                // type, the raw parameter value and the builder's variables.
                method.invoke(action, new ParameterResolver(eventContext, parameterTypes[0], context.getParameter(parameter), builder.getVariables()).execute().getValue());
            }

            action.setDomain(builder.getDomain());
            builder.setAction(action);
        } catch (Exception e) {
            logger.log(Level.WARNING, messages[3], e);
        }
    }

    private Method findSingleMethod(MethodFinder finder) throws Exception {
        Method[] methods = finder.execute();
        if (methods.length != 1)
            throw new Exception(messages[2]);
        else
            return methods[0];
    }

    private static final String[] messages = {decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars(""))};

    /**
     * Wraps ClassNotFoundException in NoClassDefFoundError with the original as cause, so a
     * missing class surfaces as an Error.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    private static char[] toXorChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 0x10;
        return chars;
    }

    private static String decryptString(char[] encoded) {
        // Each char is XORed with one of five keys picked by its index modulo 5; for example,
        // index 7 uses the third key, 0x0d.
        for (int i = 0, len = encoded.length; i < len; i++)
            encoded[i] ^= i % 5 == 0 ? 0x77 : i % 5 == 1 ? 0x18 : i % 5 == 2 ? 0x0d : i % 5 == 3 ? 0x48 : 0x10;

        return new String(encoded).intern();
    }

    static Class eventClass;
}
