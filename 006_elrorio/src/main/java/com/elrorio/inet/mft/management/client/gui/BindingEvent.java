package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.GroupTask;
import com.elrorio.inet.vfs.Group;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.StringResource;

/**
 * Background task performing an operation on an account group.
 */
final class BindingEvent extends ManagementLongTask {
    
    /**
     * Task title resource.
     */
    private static final String TITLE_KEY = decode(prepare(""));

    /**
     * Creates a new BindingEvent.
     * 
     * @param context Context
     * @param owner Owner name
     * @param group Account group
     */
    public BindingEvent(EventContext context, String owner, Group group) {
        super(context, new StringResource(context, TITLE_KEY).toString(),
                new GroupTask(context, owner, group));
    }

    /**
     * Executes this task.
     * 
     * @exception Throwable If execution fails
     */
    public void execute() throws Throwable {
        super.start();
        super.assertSuccess(); 
    }

    /**
     * First step of decoding an encoded string constant.
     */
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x66;
        }
        return chars;
    }

    /**
     * Second step of decoding an encoded string constant.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 104;
                    break;
                case 1:
                    key = 38;
                    break;
                case 2:
                    key = 96;
                    break;
                case 3:
                    key = 66;
                    break;
                default:
                    key = 102;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
