/*
 * Runs a DomainOperation on the given domain descriptor as a ManagementLongTask whose dialog title
 * comes from a string resource. runValidation runs it and passes any failure on to the caller.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.DomainOperation;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.StringResource;

public final class DomainValidationAction extends ManagementLongTask {

    private static final String dialogTitle = decode(prepare(""));

    public DomainValidationAction(EventContext context, DomainDescriptor descriptor) {
        super(
            context,
            new StringResource(context, dialogTitle).toString(),
            new DomainOperation(context, descriptor));
    }

    /**
     * start launches the task, then assertSuccess checks its result; any Throwable is passed on to
     * the caller.
     */
    public void runValidation() throws Throwable {
        start();
        assertSuccess();
    }

    /**
     * A one-character input is XORed with the last key value before decode runs.
     */
    private static char[] prepare(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= '\035';
        }
        return chars;
    }

    // Restores a protected string constant with a repeating five-key XOR.
    private static String decode(char[] chars) {
        // The key cycles every five positions; for example, index 6 gives mod 1 and uses 'U'.
        for (int i = 0; i < chars.length; i++) {
            int mod = i % 5;
            chars[i] = (char) (chars[i] ^
                (mod == 0 ? 'A' :
                    mod == 1 ? 'U' :
                        mod == 2 ? 'R' :
                            mod == 3 ? '\b' :
                                '\035'));
        }
        return new String(chars).intern();
    }

}
