/*
 * A singleton command whose execute switches the terminal's character set to the SpecialGraphic
 * singleton through setCharSet, ignoring its arguments. send always writes CANONICAL_FORM, which
 * is decoded once at class load.
 */
package com.elrorio.inet.terminal.commands;

import com.elrorio.inet.terminal.SpecialGraphic;
import com.elrorio.inet.terminal.Terminal;

public class GMCommand implements ControlCommand{

    private static final GMCommand instance=new GMCommand();

    public static GMCommand getInstance(){
        return instance;
    }

    private GMCommand(){
    }

    public static final String CANONICAL_FORM=decode("");

    // Restores an XOR-masked string.
    private static String decode(String encoded){
        // The key repeats every five characters: character i is XORed with key[i % 5], and the
        // same XOR undoes it.
        int[] key={120, 15, 126, 106, 101};
        char[] chars=encoded.toCharArray();
        for (int i=0;i<chars.length;i++){
            chars[i]=(char)(chars[i]^key[i%5]);
        }
        return new String(chars).intern();
    }

    public void execute(int[] args, Terminal terminal) {
        terminal.setCharSet(SpecialGraphic.getInstance());
    }

    public void send(int[] args, Terminal terminal) {
        terminal.send(CANONICAL_FORM);
    }
}
