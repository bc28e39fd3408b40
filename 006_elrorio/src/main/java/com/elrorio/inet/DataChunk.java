package com.elrorio.inet;


import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;
import com.elrorio.util.event.EventHandler;

/**
 * A <code>DataChunk</code> is a command that contains a block of binary data.
 * The file offset where this block of data is located is also provided.
 */
public class DataChunk extends AbstractCommand {
    private final byte[] data;
    private final long offset;
    private final byte[] checksum;
    private static final String[] strings = {
        xorToString(toXorChars("")),
        xorToString(toXorChars("")),
        xorToString(toXorChars("")),
        xorToString(toXorChars("")),
        xorToString(toXorChars("")),
        xorToString(toXorChars("")),
        xorToString(toXorChars("")),
        xorToString(toXorChars(""))
    };

    /**
     * Creates a <code>DataChunk</code> object with the specified messageId,
     * data block and file offset.
     *
     * @param binding a Session
     * @param messageId a messageId
     * @param data a data block
     * @param offset a file offset
     * @param checksum a checksum
     */
    public DataChunk(Session binding, long messageId, byte[] data,
        long offset, byte[] checksum) {
        super(binding, messageId);
        Assert.notNull(data);
        this.data = data;
        Assert.greaterOrEqual(offset, 0L, strings[7]);
        this.offset = offset;
        Assert.notNull(checksum);
        this.checksum = checksum;
    }

    /**
     * Creates a <code>DataChunk</code> object with the specified data block
     * and file offset, taking its messageId from the binding.
     *
     * @param binding a Session
     * @param data a data block
     * @param offset a file offset
     * @param checksum a checksum
     */
    public DataChunk(Session binding, byte[] data, long offset,
        byte[] checksum) {
        this(binding, nextId(binding), data, offset, checksum);
    }

    /**
     * Returns the data block contained in this <code>DataChunk</code>.
     *
     * @return a data block
     */
    public byte[] getData() {
        return data;
    }

    /**
     * Returns the file offset of the data block.
     *
     * @return a file offset
     */
    public long getOffset() {
        return offset;
    }
    
    public byte[] getChecksum() {
    	return checksum;
    }

    public String getName() {
        return strings[6];
    }

    public String getParametersString() {
        return (new StringBuffer()).append(strings[5]).append(id)
            .append(strings[3]).append(HexFormat.formatData(data))
            .append(strings[4]).append(offset).append(strings[2])
            .append(checksum.length).append(strings[1])
            .append(HexFormat.formatData(checksum,0,limitLength(checksum.length)))
            .append(strings[0]).toString();
    }

    /**
     * Invoke {@link DataChunkHandler#onDataChunk(DataChunk)} with this object.
     */
    protected void accept(com.elrorio.util.event.EventHandler eventhandler) {
        ((DataChunkHandler) eventhandler).onDataChunk(this);
    }

    // Decodes an encoded string constant.
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x2c;
        }
        return chars;
    }

    private static String xorToString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 104;
                    break;
                case 1:
                    key = 49;
                    break;
                case 2:
                    key = 13;
                    break;
                case 3:
                    key = 70;
                    break;
                default:
                    key = 44;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
