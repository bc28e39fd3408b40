/*
 * Decides whether bind requests on the event context are denied. For each request it asks the
 * context for the current class list through a ClassListEvent. If the request's target class is in
 * that list, it denies the request when the request returns a component for a listed class. The
 * guard binds itself to the context in its constructor and holds no other state.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.Assert;
import com.elrorio.util.collections.EqualityCriterion;
import com.elrorio.util.a.Finder;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;

public class PermissionGuard implements PermissionListener {

    private final EventContext context;
    /**
     * Class this guard binds to in the constructor, loaded by name on first use and then cached.
     */
    static Class contextListenerClass;
    private static final String[] strings = {unscrambleString(scrambleChars("")),
            unscrambleString(scrambleChars(""))};

    public PermissionGuard(EventContext eventcontext) {
        Assert.notNull(eventcontext);
        context = eventcontext;
        context.bind(contextListenerClass == null ? (contextListenerClass = loadClass(strings[1])) :
                contextListenerClass, this);
    }

    /**
     * Returns early when the target class is not found in the list, where matching is by equality.
     * Otherwise each listed class is tried, and any class for which getComponent returns non-null
     * sets a PermissionException whose message contains the request name. While
     * AccessGuard.debugFlag is set, only the first listed class is tried.
     */
    public void onEvent(BindRequest bindrequest) {
        boolean debug = AccessGuard.debugFlag;

        Class aclass[] = (new ClassListEvent(context)).execute().getClasses();
        if ((new Finder(new EqualityCriterion(bindrequest.getTargetClass()))).find(aclass) == null) {
            return;
        }

        for (int i = 0; i < aclass.length; i++) {
            if (bindrequest.getComponent(aclass[i]) != null) {
                bindrequest.setDenied(new PermissionException((new StringBuffer()).append(strings[0]).append(bindrequest.getName()).append("").toString()));
            }
            if (debug) {
                break;
            }
        }
    }

    /**
     * Wraps ClassNotFoundException in an unchecked NoClassDefFoundError that keeps it as the
     * cause.
     */
    static Class loadClass(String className) {
        Class class1;
        try {
            class1 = Class.forName(className);
        } catch (ClassNotFoundException classnotfoundexception) {
            throw (NoClassDefFoundError) (new NoClassDefFoundError()).initCause(classnotfoundexception);
        }
        return class1;
    }

    /**
     * A one-character input has its character XORed with a fixed value; other lengths are returned
     * unchanged.
     */
    private static char[] scrambleChars(String s) {
        char ac[];
        int i = (ac = s.toCharArray()).length;
        if (i == 1) {
            ac[0] = (char) (ac[0] ^ 7);
        }
        return ac;
    }

    /**
     * XORs each character in place with the key value picked by its position modulo 5, so
     * positions 2 and 7 share one value, and interns the result.
     */
    private static String unscrambleString(char ac[]) {
        int i = (ac = ac).length;
        for (int j = 0; (i = i) > j; j++) {
            char[] data;
            char c = (data = ac)[j];
            int i1 = j % 5;
            char c1;
            switch (i1) {
                case 0:
                    c1 = '\013';
                    break;

                case 1:
                    c1 = '\"';
                    break;

                case 2:
                    c1 = 'a';
                    break;

                case 3:
                    c1 = ']';
                    break;

                default:
                    c1 = '\007';
                    break;
            }
            data[j] = (char) (c ^ c1);
        }
        return (new String(ac)).intern();
    }

}
