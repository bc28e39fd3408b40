/*
 * Runs a ServiceStartOperation for the named service through BaseTaskRunner, with its title taken
 * from a string resource. execute calls the inherited start and then assertSuccess.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.ServiceStartOperation;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.StringResource;

public final class ServiceStartTask5 extends BaseTaskRunner {

    private static final String titleKey = decodeString(toXorChars(""));

    public ServiceStartTask5(EventContext context, String serviceName) {
        super(context, (new StringResource(context, titleKey)).toString(), new ServiceStartOperation(context, serviceName));
    }

    public void execute() throws Throwable {
        // The operation must run before assertSuccess can check its outcome.
        start();
        assertSuccess();
    }

    // First step of decoding a string constant: single characters get an extra XOR
    private static char[] toXorChars(String input) {
        char[] chars = input.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 114;
        }
        return chars;
    }

    // Second step: XOR each character with a repeating five-value key
    private static String decodeString(char[] key) {
        char[] array = key;
        int arrayLength = array.length;
        for (int i = 0; i < arrayLength; i++) { 
            // The key cycles every five characters, so index 7 uses the value at position 2, which
            // is 30.
            array[i] ^= new int[]{50, 84, 30, 70, 114}[i % 5];
        }
        return new String(key).intern();
    }
    
}
