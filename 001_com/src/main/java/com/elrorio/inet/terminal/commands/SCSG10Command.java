package com.elrorio.inet.terminal.commands;

import com.elrorio.inet.terminal.SpecialGraphic;
import com.elrorio.inet.terminal.Terminal;

     public class SCSG10Command
        implements ControlCommand {
               public static final String CANONICAL_FORM;
    
               private static final SCSG10Command instance;
    
                 
          public static SCSG10Command getInstance() {
           return instance;
        }    

                 private SCSG10Command () {
    }

              public void execute(int[] arguments, Terminal terminal) {
        terminal.setG1(SpecialGraphic.getInstance());
    }

              public void send(int[] arguments, Terminal terminal) {
        terminal.send(CANONICAL_FORM);
    }

    
     static {
        // decodes the XOR-masked canonical form
        char[] chars = "".toCharArray();
        int length = chars.length;
        for (int index = 0; length > index; index++) {
            chars[index] = (char) (chars[index] ^ "\bEe\u0006=".charAt(index % 5));
        }
        CANONICAL_FORM = new String(chars).intern();
        instance = new SCSG10Command();
    }

    
}
