package com.elrorio.inet.terminal.commands;

import com.elrorio.inet.terminal.Terminal;

     public class TBCCommand
        implements ControlCommand {
               public static final String CANONICAL_FORM;
    
               private static final TBCCommand instance;
    
                 
          public static TBCCommand getInstance() {
           return instance;
        }    

                 private TBCCommand () {
    }

              public void execute(int[] arguments, Terminal terminal) {
        if (!RICommand.enabled) {
            if (arguments == null || arguments.length == 0) {
                clearTabulation(0, terminal);
                return;
            }
        }
        int index = RICommand.enabled ? arguments.length : 0;
        for (; index < arguments.length; index++) {
            clearTabulation(arguments[index], terminal);
            if (RICommand.enabled) {
                break;
            }
        }
    }

              public void send(int[] arguments, Terminal terminal) {
        if (!RICommand.enabled) {
            if (arguments == null || arguments.length == 0) {
                terminal.send(CANONICAL_FORM);
                return;
            }
        } else if (arguments.length == 0) {
            terminal.send(CANONICAL_FORM);
        }
        StringBuffer stringbuffer = new StringBuffer(prefix);
        int index = 0;
        for (; index < arguments.length; index++) {
            stringbuffer.append(arguments[index]);
            if (RICommand.enabled) {
                break;
            }
            if (index < arguments.length - 1) {
                stringbuffer.append(';');
            }
        }
        // the terminator is only added when every argument was written
        if (index >= arguments.length) {
            stringbuffer.append('g');
        }
        terminal.send(stringbuffer.toString());
    }

              private void clearTabulation(int i, Terminal terminal) {
        switch (i) {
            case 0:
                terminal.getScreen().getCursor().getCell().setTabstop(false);
                if (!RICommand.enabled) {
                    return;
                }
                // fall through
            case 3:
                terminal.getScreen().clearTabs();
                return;
            default:
                return;
        }
    }

    
     static {
        // decodes the XOR-masked prefix and canonical form
        char[] chars = "".toCharArray();
        int length = chars.length;
        for (int index = 0; length > index; index++) {
            chars[index] = (char) (chars[index] ^ "y6\u0004z\b".charAt(index % 5));
        }
        prefix = new String(chars).intern();
        chars = "".toCharArray();
        length = chars.length;
        for (int index = 0; length > index; index++) {
            chars[index] = (char) (chars[index] ^ "y6\u0004z\b".charAt(index % 5));
        }
        CANONICAL_FORM = new String(chars).intern();
        instance = new TBCCommand();
    }

               private static String prefix;
    
}
