/*
 * Registers a task with the event context under three separate runtime-loaded classes and forwards
 * each ReverseProxyDeletedEvent to the inherited onEvent. The three names are built at class
 * initialization; each Class is loaded on first need and cached in its own static field. destroy
 * unbinds the same three in the same order, and construction may flip the global Event.stateFlag.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.inet.mft.resources.ReverseProxyDeletedEvent;
import com.elrorio.util.event.Event;

public class ReverseProxyDeletedWorkflow extends WorkflowTask implements ReverseProxyDeletedEvent.Handler {

    static Class classOne;
    static Class classTwo;
    static Class classThree;


    /**
     * Indices are not in field order: classOne loads from classNames[2], classTwo from [0] and
     * classThree from [1], here and in destroy alike.
     */
    private static final String[] classNames = {
            decodeString(prepareKey("")),
            decodeString(prepareKey("")),
            decodeString(prepareKey(""))
    };


    public ReverseProxyDeletedWorkflow(MftDomain domain) {
        super(domain);

        // Read before binding; when true, each construction toggles Event.stateFlag once, so two
        // constructions restore it, while destroy leaves it alone.
        boolean enabled = AbstractWorkflowListener.enabled;



            context.bind(classOne == null ? (classOne = loadClass(classNames[2])) : classOne, this);

            context.bind(classTwo == null ? (classTwo = loadClass(classNames[0])) : classTwo, this);
            context.bind(classThree == null ? (classThree = loadClass(classNames[1])) : classThree, this);
            if (enabled) Event.stateFlag = !Event.stateFlag;

    }


    public void destroy() {
            context.unbind(classOne == null ? (classOne = loadClass(classNames[2])) : classOne, this);
            context.unbind(classTwo == null ? (classTwo = loadClass(classNames[0])) : classTwo, this);


            context.unbind(classThree == null ? (classThree = loadClass(classNames[1])) : classThree, this);
    }


    public void handle(ReverseProxyDeletedEvent event) {
        onEvent(event);
    }

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) (new NoClassDefFoundError()).initCause(e);
        }
    }

    /**
     * Copies the input; a one-character name is XORed with 17.
     */
    private static char[] prepareKey(String className) {
        char[] charArray = className.toCharArray();
        if (charArray.length == 1)
            charArray[0] ^= 17;
        return charArray;
    }


    // XOR-decodes an obfuscated string with a five-character key
    private static String decodeString(char[] encryptedText) {
        int length = encryptedText.length;
        for (int i = 0; length > i; i++) {
            encryptedText[i] ^= i % 5 == 0 ? '[' : (i % 5 == 1 ? '=' : (i % 5 == 2 ? '\036' : (i % 5 == 3 ? '\020' : 17)));
        }

        return new String(encryptedText).intern();
    }

}
