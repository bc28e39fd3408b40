/*
 * Matches one event type and produces a new UserLogoutListener for a domain when asked. accepts
 * compares the incoming type by identity with a Class resolved by name on first use and kept in a
 * static field. createTask builds a fresh task for every call. The name is computed by prepare
 * then decode at class initialisation.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.util.event.EventContext;

public class UserLogoutTaskFactory extends AbstractWorkflowListener {

    public UserLogoutTaskFactory(EventContext context) {
        super(context);
    }

    protected boolean accepts(Class eventType) {
        // Because == compares exact Class objects, subclasses and null never match. The first call
        // resolves the class, and a missing one throws NoClassDefFoundError here.
        return eventType == (eventClass == null ? (eventClass = classForName(eventClassName)) : eventClass);
    }

    protected WorkflowTask createTask(MftDomain domain) {
        // Each call returns a separate listener bound to the given domain.
        return new UserLogoutListener(domain);
    }

    
    static  Class eventClass;
private static final String eventClassName = decode(prepare(""));

    
    static Class classForName (String classname)
    {
        try
        {
            Class class_ = Class.forName(classname);

            return class_;
        }
        catch (ClassNotFoundException e)
        {
            // Changes the checked lookup failure into an unchecked Error that keeps the original
            // cause.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    
    // Reverses the XOR mask applied to the stored class name.
    private static String decode (char[] chars)
    {
        for (int i = 0, len = chars.length; i < len; i++)
        {
            // Each position uses one of five XOR values; index 7 gives 7 % 5 == 2, so it is XORed
            // with 'c'.
            switch (i % 5)
            {
                case 0:
                {
                    chars[i] ^= 'Y';
                    continue;
                }
                case 1:
                {
                    chars[i] ^= '\013';
                    continue;
                }
                case 2:
                {
                    chars[i] ^= 'c';
                    continue;
                }
                case 3:
                {
                    chars[i] ^= 'i';
                    continue;
                }
                default:
                {
                    chars[i] ^= '"';
                    continue;
                }
            }
        }

        return new String(chars).intern();
    }

    
    private static  char[] prepare (String str)
    {
        char[] chars = str.toCharArray();

        // Only a one-character array is altered, XORed with 34, matching the default-case value in
        // decode.
        if (chars.length == 1)
        {
            chars[0] ^= 34;
        }

        return chars;
    }

}
