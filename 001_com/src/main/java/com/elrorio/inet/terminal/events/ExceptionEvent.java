package com.elrorio.inet.terminal.events;

import com.elrorio.inet.terminal.TerminalListener;

     public class ExceptionEvent
        implements TerminalEvent {
           public ExceptionEvent(Exception exception) {
        if (flag == 0) {
            if (exception == null) {
                throw new NullPointerException(nullMessage);
            }
            this.exception = exception;
        }
    }

           public Exception getException() {
           return exception;
        }    

              public void accept(TerminalListener terminallistener) {
        terminallistener.onExceptionEvent(this);
    }

    
     static {
        // decodes the XOR-masked error message
        char[] chars = "".toCharArray();
        int length = chars.length;
        for (int index = 0; length > index; index++) {
            chars[index] = (char) (chars[index] ^ "g\u000e\b p".charAt(index % 5));
        }
        nullMessage = new String(chars).intern();
    }

               public static int flag;
    
               private Exception exception;
    
               private static String nullMessage;
    
}
