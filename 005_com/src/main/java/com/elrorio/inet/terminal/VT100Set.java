/*
 * Builds the single VT100 command set by registering command handlers under name strings with the
 * CommandSet base. The 27 names are decoded at class load from two packed strings, each with its
 * own key, into one shared array. The constructor passes one name to the superclass and registers
 * 25 handlers under the others. CUBCommand and CUPCommand are each registered under two names. The
 * static block creates the instance last, because the constructor reads the name array.
 */
package com.elrorio.inet.terminal;

import com.elrorio.inet.terminal.commands.CUBCommand;
import com.elrorio.inet.terminal.commands.CUFCommand;
import com.elrorio.inet.terminal.commands.CUPCommand;
import com.elrorio.inet.terminal.commands.CUUCommand;
import com.elrorio.inet.terminal.commands.DACommand;
import com.elrorio.inet.terminal.commands.DECIDCommand;
import com.elrorio.inet.terminal.commands.DECSTBMCommand;
import com.elrorio.inet.terminal.commands.DECTSTCommand;
import com.elrorio.inet.terminal.commands.DSRCommand;
import com.elrorio.inet.terminal.commands.EDCommand;
import com.elrorio.inet.terminal.commands.ELCommand;
import com.elrorio.inet.terminal.commands.HTSCommand;
import com.elrorio.inet.terminal.commands.INDCommand;
import com.elrorio.inet.terminal.commands.NELCommand;
import com.elrorio.inet.terminal.commands.RICommand;
import com.elrorio.inet.terminal.commands.RMCommand;
import com.elrorio.inet.terminal.commands.SCSG00Command;
import com.elrorio.inet.terminal.commands.SCSG0BCommand;
import com.elrorio.inet.terminal.commands.SCSG10Command;
import com.elrorio.inet.terminal.commands.SCSG1BCommand;
import com.elrorio.inet.terminal.commands.SGRCommand;
import com.elrorio.inet.terminal.commands.SMCommand;
import com.elrorio.inet.terminal.commands.TBCCommand;

public class VT100Set extends CommandSet {

    //Encoded command names, decoded from two packed strings.
    static private final String[] commandNames;
    static private final String name;
    static private final VT100Set instance;

    static {
        // Both strings fill one array; the second unpack starts at the index the first returns, so
        // entries never overlap. More than 27 chunks in total would throw
        // ArrayIndexOutOfBoundsException during class loading.
        String[] names = new String[27];
        int next = unpack("", 79, names, 0);
        unpack("", 123, names, next);
        commandNames = names;
        // Index 10 is not passed to any addCommand call.
        name = commandNames[10];
        // Must stay after commandNames is assigned; constructing earlier would have the
        // constructor index a null array.
        instance = new VT100Set();
    }
    
    /**
     * The instance already exists from class loading, so this only returns it.
     */
    public static synchronized VT100Set getInstance() {
        return instance;
    }

    private VT100Set() {
        // Index 13 becomes the set's own name in CommandSet.
        super(commandNames[13]);

        // This handler is registered again on the next line under a second name.
        addCommand(commandNames[19], CUBCommand.getInstance());
        addCommand(commandNames[7], CUBCommand.getInstance());
        addCommand(commandNames[15], CUFCommand.getInstance());
        addCommand(commandNames[11], CUPCommand.getInstance());
        addCommand(commandNames[16], CUUCommand.getInstance());
        addCommand(commandNames[18], SGRCommand.getInstance());
        addCommand(commandNames[1], ELCommand.getInstance());
        addCommand(commandNames[26], EDCommand.getInstance());
        addCommand(commandNames[23], SCSG0BCommand.getInstance());
        addCommand(commandNames[14], SCSG1BCommand.getInstance());
        addCommand(commandNames[17], SCSG00Command.getInstance());
        addCommand(commandNames[8], SCSG10Command.getInstance());
        addCommand(commandNames[4], DACommand.getInstance());
        addCommand(commandNames[20], HTSCommand.getInstance());
        // Second name for the same CUPCommand registered above.
        addCommand(commandNames[12], CUPCommand.getInstance());
        addCommand(commandNames[25], INDCommand.getInstance());
        addCommand(commandNames[5], NELCommand.getInstance());
        addCommand(commandNames[0], RICommand.getInstance());
        addCommand(commandNames[2], TBCCommand.getInstance());
        addCommand(commandNames[9], DSRCommand.getInstance());
        addCommand(commandNames[21], DECIDCommand.getInstance());
        addCommand(commandNames[24], DECTSTCommand.getInstance());
        addCommand(commandNames[3], SMCommand.getInstance());
        addCommand(commandNames[22], RMCommand.getInstance());
        addCommand(commandNames[6], DECSTBMCommand.getInstance());
    }

    //Splits a packed string of length-prefixed encoded names into target,
    //starting at offset; returns the next free index.
    static private int unpack(String packed, int key, String[] target, int offset) {
        int position = 0;
        // The first chunk is 2 chars. Each later length is read from the char after a chunk.
        // Example: for a 6-char string, chunk 0..2 is followed by charAt(2) = 3, giving chunk
        // 3..6. Position 6 then returns offset + 2.
        int length = 2;
        while (true) {
            target[offset++] = decode(packed.substring(position, Math.min(position + length, packed.length())), key);
            position += length;
            if (position >= packed.length()) {
                return offset;
            }
            length = packed.charAt(position++);
        }
    }

    //Decodes an encoded name string.
    static private String decode(String encoded, int key) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; ++i) {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 36;
                    break;
                case 1:
                    mask = 72;
                    break;
                case 2:
                    mask = 121;
                    break;
                case 3:
                    mask = 14;
                    break;
                case 4:
                    mask = 73;
                    break;
                case 5:
                    mask = 63;
                    break;
                default:
                    mask = 120;
                    break;
            }
            // The caller's key is XORed with the positional mask, so the two packed strings use
            // different values at the same index.
            chars[i] = (char) (chars[i] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }
}
