/*
 * Workflow listener for GroupDeletedEvent that registers itself with the inherited context field
 * in its constructor and routes each event to processEvent. It uses context rather than
 * eventContext, and bind and unbind go through that same field. The key is a class named by a
 * string decoded at class initialisation, resolved once with Class.forName and cached in
 * handlerClass. destroy undoes the constructor's bind for the same instance and key.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.inet.mft.datastore.GroupDeletedEvent;
import com.elrorio.inet.mft.datastore.GroupDeletedHandler;

public class GroupDeletedListener extends WorkflowEventHandler implements GroupDeletedHandler {

    private static final String encodedName = decodeString(prepareKey(""));
    /**
     * Resolved on first use; later calls reuse the cached Class.
     */
    static Class handlerClass;

    public GroupDeletedListener(MftDomain domain) {
        super(domain);
        // Binding uses the context field that the superclass constructor has already set.
        context.bind(handlerClass == null ? (handlerClass = classForName(encodedName)) : handlerClass, this);
    }

    public void onGroupDeleted(GroupDeletedEvent event) {
        // Delegates the group deletion to the shared workflow processing.
        processEvent(event);
    }

    public void destroy() {
        // Pairs with the constructor: same field, same key and same instance.
        context.unbind(handlerClass == null ? (handlerClass = classForName(encodedName)) : handlerClass, this);
    }

    static Class classForName(String string){
        try {
            return Class.forName(string);
        } catch (ClassNotFoundException classNotFoundException) {
            // Rethrows as an unchecked error that carries the lookup failure as its cause.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(classNotFoundException);
        }
    }

    private static char[] prepareKey(String s) {
        char[] chars = ((s).toCharArray());
        // Only a one-character input is XORed, with 62.
        if (chars.length == 1)
            chars[0] ^= 62;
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
            // Index 1 gives 1 % 5 = 1, so the key is 5.
            switch (index % 5) {
                case 0:
                    key = 22;
                    break;
                case 1:
                    key = 5;
                    break;
                case 2:
                    key = 20;
                    break;
                case 3:
                    key = 121;
                    break;
                default:
                    key = 62;
                    break;
            }
            target[position] = (char)(current ^ key);
        }
        return new String(decoded).intern();
    }


}
