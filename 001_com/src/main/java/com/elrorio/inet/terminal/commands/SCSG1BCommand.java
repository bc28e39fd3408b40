/*
 * Singleton control command that, when executed, makes the US ASCII character set the terminal's
 * G1 set, and when sent, writes its fixed canonical form to the terminal. Both methods ignore
 * their arguments. The static block fills CANONICAL_FORM before it creates the single instance.
 */
package com.elrorio.inet.terminal.commands;

import com.elrorio.inet.terminal.Terminal;
import com.elrorio.inet.terminal.USAscii;

     public class SCSG1BCommand
        implements ControlCommand {
               public static final String CANONICAL_FORM;
    
               private static final SCSG1BCommand instance;
    
                 
             public static SCSG1BCommand getInstance() {
           return instance;
        }    

                 private SCSG1BCommand () {
    }

              public void execute(int[] arguments, Terminal terminal) {
        terminal.setG1(USAscii.getInstance());
    }

              public void send(int[] arguments, Terminal terminal) {
        terminal.send(CANONICAL_FORM);
    }

    
     static {
        // decodes the XOR-masked canonical form
        char[] chars = "".toCharArray();
        int length = chars.length;
        for (int index = 0; length > index; index++) {
            chars[index] = (char) (chars[index] ^ "\raHiD".charAt(index % 5));
        }
        CANONICAL_FORM = new String(chars).intern();
        // Created after CANONICAL_FORM is set, so send on this instance always has its form ready.
        instance = new SCSG1BCommand();
    }

    
}
