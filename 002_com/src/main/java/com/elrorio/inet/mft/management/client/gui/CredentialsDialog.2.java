package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.StringResource;
import com.elrorio.util.gui.windows.StandardDialog;

public class CredentialsDialog extends StandardDialog {

    //--------------------------------------------------------------------
    // Fields
    //--------------------------------------------------------------------

    private static final String titleKey = decode(prepare(""));

    //--------------------------------------------------------------------
    // Constructor
    //--------------------------------------------------------------------

    /**
     * Constructor.
     *
     * @param context EventContext
     */
    public CredentialsDialog(EventContext context) {
    	super(null, new StringResource(context, titleKey).toString(),
    			new CredentialsPanel(context), context);
    }

    /**
     * Returns username.
     *
     * @return String
     */
    public String getFirstInput() {
        return ((CredentialsPanel) content).getUsername();
    }

    /**
     * Returns password.
     * 
     * @return String
     */
    public String getSecondInput() {
        return ((CredentialsPanel) content).getPassword();
    }

    //--------------------------------------------------------------------
    // String decoding
    //--------------------------------------------------------------------

    private static char[] prepare(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x52;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 12;
                    break;
                case 1:
                    key = 56;
                    break;
                case 2:
                    key = 117;
                    break;
                case 3:
                    key = 96;
                    break;
                default:
                    key = 82;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
