/*
 * A singleton command whose execute sets the terminal's G0 slot to the SpecialGraphic singleton,
 * ignoring its arguments. GMCommand instead passes that singleton to setCharSet. send always
 * writes CANONICAL_FORM, decoded once at class load.
 */
package com.elrorio.inet.terminal.commands;

import com.elrorio.inet.terminal.SpecialGraphic;
import com.elrorio.inet.terminal.Terminal;

public class SCSG00Command implements ControlCommand{

    private static final SCSG00Command instance=new SCSG00Command();

    public static SCSG00Command getInstance(){
        return instance;
    }

    private SCSG00Command(){
    }

    public static final String CANONICAL_FORM=decode("");

    // Restores an XOR-masked string.
    private static String decode(String encoded){
        // Character i is XORed with key[i % 5]; the key repeats every five characters and the XOR
        // reverses itself.
        int[] key={48, 72, 121, 109, 98};
        char[] chars=encoded.toCharArray();
        for (int i=0;i<chars.length;i++){
            chars[i]=(char)(chars[i]^key[i%5]);
        }
        return new String(chars).intern();
    }

    public void execute(int[] args, Terminal terminal) {
        terminal.setG0(SpecialGraphic.getInstance());
    }

    public void send(int[] args, Terminal terminal) {
        terminal.send(CANONICAL_FORM);
    }
}
