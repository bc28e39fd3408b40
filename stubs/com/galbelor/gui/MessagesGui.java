// Stand-in for the galbelor GUI's message bundle (the GUI is not in the repository): a key is its own text.
package com.galbelor.gui;

public class MessagesGui {

    public static String getString(String key) {
        return key;
    }
}
