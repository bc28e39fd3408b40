/*
 * Prints a configured message to standard output as a workflow step and reports that same message
 * as the step's result. Its descriptor list pairs one memo-field property with the log descriptor
 * inherited from AbstractAction.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.MemoField;

public class SystemOutAction
    extends AbstractAction
{

    private static final String DESCRIPTION = decodeString(encodeChars(""));

    private static final PropertyDescriptor[] DESCRIPTORS = new PropertyDescriptor[]{
        new PropertyDescriptor(decodeString(encodeChars("")), true, new MemoField()), LOG_ACTION_DESCRIPTOR
    };

    private String message;


    public PropertyDescriptor[] getPropertyDescriptors()
    {
        return DESCRIPTORS;
    }

    public String getDescription()
    {
        return DESCRIPTION;
    }

    public void setMessage(String message)
    {
        this.message = message;
    }


    protected void execute()
        throws Exception
    {
        // A message that was never set prints as the text null, and resultMessage then stays null.
        System.out.println(message);
        resultMessage = message;
    }

    private static char[] encodeChars(String s)
    {
        char chars[] = s.toCharArray();
        // Only a one-char input is altered here; decodeString then XORs it again with its index-0
        // key.
        if (chars.length == 1)
            chars[0] ^= 0x37;
        return chars;
    }

    // XORs each char in place with a key cycling over five values
    private static String decodeString(char chars[])
    {
        int i = 0;
        for (int length = chars.length; i < length; i++)
            chars[i] ^= ((i % 5 != 0) ? ((i % 5 != 1) ? ((i % 5 != 2) ? ((i % 5 != 3) ? 55 : 106) : 125) : 107) : 112);

        return (new String(chars)).intern();
    }

}
