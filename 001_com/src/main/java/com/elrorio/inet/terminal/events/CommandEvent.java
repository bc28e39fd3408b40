package com.elrorio.inet.terminal.events;

import com.elrorio.inet.terminal.TerminalListener;
import com.elrorio.util.ArgChecks;

     public class CommandEvent
        implements TerminalEvent {
           public CommandEvent(String canonicalForm, String value) {
        if (null == canonicalForm) {
            throw new NullPointerException(nullMessage);
        }
        if (null == value) {
            throw new NullPointerException(nullMessage);
        }
        this.canonicalForm = canonicalForm;
        this.value = value;
        if (ExceptionEvent.flag != 0) {
            ArgChecks.state = !ArgChecks.state;
        }
    }

           public String getCanonicalForm() {
           return canonicalForm;
        }    

           public String getValue() {
           return value;
        }    

              public void accept(TerminalListener terminallistener) {
        terminallistener.onCommandEvent(this);
    }

    
     static {
        // decodes the XOR-masked error message
        char[] chars = "".toCharArray();
        int length = chars.length;
        for (int index = 0; length > index; index++) {
            chars[index] = (char) (chars[index] ^ "\u0013\u001c~\u0001\u0001".charAt(index % 5));
        }
        nullMessage = new String(chars).intern();
    }

               private final String canonicalForm;
    
               private final String value;
    
               private static String nullMessage;
    
}
