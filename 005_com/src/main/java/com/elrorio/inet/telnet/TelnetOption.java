package com.elrorio.inet.telnet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * This class represents a basic Telnet option.  It is used internally by the
 * <code>Telnet</code> class.
 * <p>
 * This class can be extended to allow additional Telnet options to be
 * handled by this implementation.
 */
public class TelnetOption implements Cloneable {

    /**
     * Stores the option code associated with this TelnetOption.
     */
    protected int optionCode = -1;

    /**
     * Option names indexed by option code.
     */
    private static final String[] optionNames;

    // Decodes the packed option names: each chunk is prefixed by its length
    // and XOR-masked with a rotating key.
    static {
        String[] decoded = new String[27];
        int count = 0;
        String[] packedParts = { "", "" };
        int[] seeds = { 49, 27 };
        for (int part = 0; part < packedParts.length; part++) {
            String packed = packedParts[part];
            int packedLength = packed.length();
            char chunkLength = '\u0006';
            int pos = -1;
            while (true) {
                pos++;
                char[] chars = packed.substring(pos, Math.min(pos + chunkLength, packed.length())).toCharArray();
                for (int k = 0; k < chars.length; k++) {
                    int key;
                    switch (k % 7) {
                        case 0:
                            key = 10;
                            break;
                        case 1:
                            key = 21;
                            break;
                        case 2:
                            key = 38;
                            break;
                        case 3:
                            key = 85;
                            break;
                        case 4:
                            key = 32;
                            break;
                        case 5:
                            key = 91;
                            break;
                        default:
                            key = 121;
                            break;
                    }
                    chars[k] = (char) (chars[k] ^ (seeds[part] ^ key));
                }
                decoded[count++] = new String(chars).intern();
                if ((pos += chunkLength) < packedLength) {
                    chunkLength = packed.charAt(pos);
                } else {
                    break;
                }
            }
        }
        optionNames = new String[256];
        optionNames[0] = decoded[21];
        optionNames[1] = decoded[3];
        optionNames[3] = decoded[17];
        optionNames[5] = decoded[5];
        optionNames[6] = decoded[26];
        optionNames[7] = decoded[23];
        optionNames[17] = decoded[19];
        optionNames[18] = decoded[12];
        optionNames[19] = decoded[18];
        optionNames[21] = decoded[0];
        optionNames[22] = decoded[16];
        optionNames[23] = decoded[8];
        optionNames[24] = decoded[14];
        optionNames[25] = decoded[24];
        optionNames[26] = decoded[11];
        optionNames[27] = decoded[1];
        optionNames[28] = decoded[25];
        optionNames[29] = decoded[6];
        optionNames[30] = decoded[2];
        optionNames[31] = decoded[4];
        optionNames[32] = decoded[13];
        optionNames[33] = decoded[10];
        optionNames[34] = decoded[9];
        optionNames[35] = decoded[7];
        optionNames[36] = decoded[15];
        optionNames[37] = decoded[22];
        optionNames[39] = decoded[20];
    }

    /**
     * Constructor empty of arguments for subclasses.
     */
    protected TelnetOption() {
    }
    /**
     * Constructor.
     * <p>
     * @param option The option code to hold.
     */
    public TelnetOption(int option) {
        optionCode = option;
    }

    /**
     * Retrieve the option code associated with this object.
     * <p>
     * @return The option code for this <code>TelnetOption</code>.
     */
    public int getOptionCode() {
        return optionCode;
    }

    /**
     * This method writes the supplied data to the output stream as a 
     * subcommand.
     * <p>
     * @param tos Output stream to write subnegotiation commands to.
     * <p>
     * @throws IOException Thrown if we are not able to write to the output
     * stream.
     */
    public void writeSubnegotiation(OutputStream tos) throws IOException {
    }

    /**
     * Read subnegotiation data from the input stream.
     * <p>
     * @param tis Input stream to read the additional data from.
     * <p>
     * @throws IOException Thrown if we are not able to read from the input
     * stream.
     */
    public void readSubnegotiation(InputStream tis) throws IOException {
    }

    /**
     * Retrieve the name of the option code held by this object.
     * <p>
     * @return The option name, or null if the code has no known name.
     */
    public String getOptionName() {
        return optionNames[optionCode];
    }
}
