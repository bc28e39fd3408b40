/*
 * A singleton command that marks the cell under the cursor as a tab stop. HTCommand's execute then
 * halts on that cell. send always writes CANONICAL_FORM.
 */
package com.elrorio.inet.terminal.commands;

import com.elrorio.inet.terminal.Terminal;

public class HTSCommand implements ControlCommand{

    private static final HTSCommand instance=new HTSCommand();

    public static HTSCommand getInstance(){
        return instance;
    }

    private HTSCommand(){
    }

    public static final String CANONICAL_FORM=decode("");

    // Restores an XOR-masked string.
    private static String decode(String encoded){
        // Character i is XORed with key[i % 5], cycling the key every five characters.
        int[] key={37, 88, 49, 74, 106};
        char[] chars=encoded.toCharArray();
        for (int i=0;i<chars.length;i++){
            chars[i]=(char)(chars[i]^key[i%5]);
        }
        return new String(chars).intern();
    }

    public void execute(int[] args, Terminal terminal) {
        // Only sets the flag to true, so repeating it on the same cell has no further effect; the
        // arguments are ignored.
        terminal.getScreen().getCursor().getCell().setTabstop(true);
    }

    public void send(int[] args, Terminal terminal) {
        terminal.send(CANONICAL_FORM);
    }
}
