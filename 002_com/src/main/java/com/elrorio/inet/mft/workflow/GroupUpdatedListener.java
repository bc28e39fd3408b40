/*
 * Workflow listener for GroupUpdatedEvent that binds itself through the inherited context field
 * during construction and sends each update to processEvent. Its registration key is a class
 * resolved by name from a string decoded once at class initialisation and cached in handlerClass.
 * Both the constructor and destroy resolve the key in the same way, so bind and unbind are
 * symmetric for each instance.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.inet.mft.datastore.GroupUpdatedEvent;
import com.elrorio.inet.mft.datastore.GroupUpdatedHandler;

public class GroupUpdatedListener extends WorkflowEventHandler implements GroupUpdatedHandler {

    private static final String encodedName = decodeString(prepareKey(""));
    /**
     * Lazily filled Class that serves as the registration key.
     */
    static Class handlerClass;


    public GroupUpdatedListener(MftDomain domain) {
        super(domain);
        // A failed lookup throws NoClassDefFoundError here, before any binding takes place.
        context.bind(handlerClass == null ? (handlerClass = classForName(encodedName)) : handlerClass, this);
    }

    public void onGroupUpdated(GroupUpdatedEvent event) {
        // Forwards every update to processEvent unchanged.
        processEvent(event);
    }

    public void destroy() {
        // Unbinds this instance under the key used at construction.
        context.unbind(handlerClass == null ? (handlerClass = classForName(encodedName)) : handlerClass, this);
    }

    static Class classForName(String string){
        try {
            return Class.forName(string);
        } catch (ClassNotFoundException classNotFoundException) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(classNotFoundException);
        }
    }

    private static char[] prepareKey(String s) {
        char[] chars = ((s).toCharArray());
        // The XOR with 42 is applied only to single-character input.
        if (chars.length == 1)
            chars[0] ^= 42;
        return chars;
    }

    // XOR-decodes the characters with a rotating five-value key
    private static String decodeString(char[] chars){
        int length = chars.length;
        char[] decoded = chars;
        for (int index = 0; length > index; index++) {
            char[] target = decoded;
            int position = index;
            char current = target[position];
            int key;
            // Index 12 gives 12 % 5 = 2, so the key is 55.
            switch (index % 5) {
                case 0:
                    key = 66;
                    break;
                case 1:
                    key = 122;
                    break;
                case 2:
                    key = 55;
                    break;
                case 3:
                    key = 11;
                    break;
                default:
                    key = 42;
                    break;
            }
            target[position] = (char)(current ^ key);
        }
        return new String(decoded).intern();
    }


}
