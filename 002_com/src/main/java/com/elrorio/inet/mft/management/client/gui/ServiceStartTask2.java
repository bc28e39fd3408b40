package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.ServiceDescriptorContext;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.StringResource;

final class ServiceStartTask2 
        extends BaseTaskRunner {

    private static final String title;

    public ServiceStartTask2(EventContext context, ServiceDescriptor aDescriptor) {
        super(
            context, 
            new StringResource(context, title).toString(), 
            new ServiceDescriptorContext(
                context,
                aDescriptor
            )
        );
    }
        
    public void run() throws Throwable {
        start();
        assertSuccess();
    }
    // XOR decoding of the string constants

    private static String xorDecode(char[] s) {
        char[] result = new char[s.length];

        for(int i = 0; i < s.length; i++) {
            int key;

            switch(i % 5) {
                case 0:
                    key = '\n';
                    break;
                case 1:
                    key = '\u0006';
                    break;
                case 2:
                    key = '\u007f';
                    break;
                case 3:
                    key = 'C';
                    break;
                default:
                    key = 'B';
            }

            result[i] = (char)(s[i] ^ key);
        }

        return new String(result).intern();
    }

    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if(chars.length == 1) {
            chars[0] ^= 'B';
        }
        return chars;
    }

    static {
        title = xorDecode(toXorChars(""));
    }
}
