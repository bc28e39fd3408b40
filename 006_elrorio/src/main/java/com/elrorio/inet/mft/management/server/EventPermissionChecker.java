/*
 * Denies bind requests that target a class registered through a ConfigurationEvent. For each
 * BindRequest it fires a fresh ConfigurationEvent, to which service handlers add their component
 * classes in their configure methods. If the request's target class is not among the returned
 * classes, it does nothing. Otherwise it checks the registered classes and attaches a
 * PermissionException to the request for each one the request already holds a component of. The
 * constructor binds the checker on the context under a class resolved by name from the decoded
 * table s.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.Assert;
import com.elrorio.util.collections.EqualityCriterion;
import com.elrorio.util.a.Finder;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;

public class EventPermissionChecker implements PermissionListener {

    public EventPermissionChecker(EventContext context)
    {
        Assert.notNull(context);
        this.context = context;
        // The bound class is looked up by name on first construction and cached in the static
        // field clazz.
        this.context.bind(clazz != null ? clazz : (clazz = loadClass(s[0])), this);
    }

    public void onEvent(BindRequest action)
    {
        boolean flag = AccessGuard.debugFlag;
        ConfigurationEvent configurationEvent = new ConfigurationEvent(context);
        // execute fires the event synchronously and getClasses returns every class the handlers
        // added, such as the component class added in
        // AccountAuthenticationServiceHandler.configure.
        Class classes[] = configurationEvent.execute().getClasses();
        Finder finder = new Finder(new EqualityCriterion(action.getTargetClass()));
        // Finder with EqualityCriterion searches for the target class; a null result means it is
        // not registered, so the request is left as it is.
        if(finder.find(classes) == null)
            return;
        int j = 0;
        while(j < classes.length)
        {
            Class eventClass = classes[j];
            // setDenied can be called once for each registered class that has a component, and the
            // message is s[1] followed by the request's target.
            if(action.getComponent(eventClass) != null)
                action.setDenied(new PermissionException((new StringBuffer()).append(s[1]).append(action.getTarget()).append("").toString()));
            j++;
            if(flag)
                break;
        }
        if(Event.debugEnabled)
            AccessGuard.debugFlag = !flag;
    }

    static Class loadClass(String name)
    {
        try
        {
            try
            {
                return Class.forName(name);
            }
            catch(ClassNotFoundException e)
            {
                throw new NoClassDefFoundError().initCause(e);
            }
        }
        catch(Throwable undeclared)
        {
            throw rethrow(undeclared);
        }
    }

    /**
     * Only a one-character input has its character XORed with 0x7d.
     */
    private static char[] prepare(String value)
    {
        char[] chars = value.toCharArray();
        if(chars.length == 1)
            chars[0] ^= 0x7d;
        return chars;
    }

    // Reverses the XOR encoding of a string constant
    private static String decode(char[] chars)
    {
        // The key cycles every five characters through 118, 9, 100, 16 and 125; for example, index
        // 6 gives 6 % 5 = 1 and key 9. The result is interned.
        int length = chars.length;
        char[] buffer = chars;
        for(int index = 0; (length = length) > index; index++)
        {
            char[] target = buffer;
            int position = index;
            char current = target[position];
            int key;
            switch(index % 5)
            {
            case 0:
                key = 118;
                break;
            case 1:
                key = 9;
                break;
            case 2:
                key = 100;
                break;
            case 3:
                key = 16;
                break;
            default:
                key = 125;
                break;
            }
            target[position] = (char) (current ^ key);
        }
        return new String(buffer).intern();
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }

    private final EventContext context;
    static Class clazz;
    /**
     * Index 0 names the class the checker binds for, and index 1 is the prefix of the denial
     * message.
     */
    private static final String s[] = new String[]{
        decode(prepare("")),
        decode(prepare("")),
    };
}
