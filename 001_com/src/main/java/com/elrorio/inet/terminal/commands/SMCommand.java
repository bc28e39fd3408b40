package com.elrorio.inet.terminal.commands;

import com.elrorio.inet.terminal.Terminal;

     public class SMCommand
        implements ControlCommand {
               public static final String CANONICAL_FORM;
    
               private static final SMCommand instance;
    
                 
           public static SMCommand getInstance() {
           return instance;
        }    

                 private SMCommand () {
    }

              public void execute(int[] arguments, Terminal terminal) {
        if (!RICommand.enabled) {
            if (arguments == null) {
                return;
            }
            if (arguments.length <= 0) {
                return;
            }
        }
        int index = RICommand.enabled ? arguments.length : 0;
        for (; index < arguments.length; index++) {
            applyMode(arguments[index], terminal);
            if (RICommand.enabled) {
                break;
            }
        }
    }

              public void send(int[] arguments,  Terminal terminal) {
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
            stringbuffer.append('h');
        }
        terminal.send(stringbuffer.toString());
    }

              private void applyMode(int i, Terminal terminal) {
        switch (i) {
            case 6:
                terminal.getScreen().setOriginMode(true);
                if (!RICommand.enabled) {
                    return;
                }
                // fall through
            case 7:
                terminal.setAutoWrapMode(true);
                if (!RICommand.enabled) {
                    return;
                }
                terminal.setLNMMode(true);
                return;
            case 20:
                terminal.setLNMMode(true);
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
            chars[index] = (char) (chars[index] ^ "\u0006\u0006X \u000b".charAt(index % 5));
        }
        prefix = new String(chars).intern();
        chars = "".toCharArray();
        length = chars.length;
        for (int index = 0; length > index; index++) {
            chars[index] = (char) (chars[index] ^ "\u0006\u0006X \u000b".charAt(index % 5));
        }
        CANONICAL_FORM = new String(chars).intern();
        instance = new SMCommand();
    }

               private static String prefix;
    
}
