package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.Workflow;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.StringResource;

final class ServiceStartRequest extends BaseTaskRunner {
    private static final String titleKey = fromChars(toChars(""));

    private static char[] toChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ '~');
        }
        return chars;
    }

    private static String fromChars(char[] chars) {
        for (int index = 0; chars.length > index; index++) {
            chars[index] = (char) (chars[index] ^
                    (char) (index % 5 == 0 ? 'm' :
                            index % 5 == 1 ? 'Y' :
                                    index % 5 == 2 ? 'g' :
                                            index % 5 == 3 ? '\u000b' : '~'));
        }
        return new String(chars).intern();
    }

    public ServiceStartRequest(EventContext eventContext, String firstValue, String secondValue) {
        super(eventContext, new StringResource(eventContext, titleKey).toString(), new Workflow(eventContext, firstValue, secondValue));
    }

    public void runAndWait() throws Throwable {
        this.start();
        this.assertSuccess();
    }
}
