/*
 * Data block event that also carries a digest. Its parameter string extends the block's own with a
 * label and the digest in hex, cut to the length limitLength allows. accept dispatches it to a
 * HexVisitor.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;
import com.elrorio.util.event.EventHandler;

/**
 * Data block event carrying a digest.
 *
 */
public final class HexDataCommand extends AbstractDataBlock {

    /**
     * Stored as passed in, without a copy, so getDigest returns the same array and changes to it
     * are seen here.
     */
    private final byte[] digest;

    /**
     * Constructor.
     *
     * @param session Session instance.
     * @param digest Digest bytes.
     */
    public HexDataCommand(Session session, byte[] data, long offset, long length, long endOfStream, byte[] digest) {
        super(session, data, offset, length, endOfStream);
        // The block fields are set by super first, but a null digest still fails construction.
        Assert.notNull(digest);
        this.digest = digest;
    }

    /**
     * Get the digest.
     *
     * @return digest.
     */
    public byte[] getDigest() {
        return digest;
    }

    public String getParametersString() {
        // Only the first limitLength(digest.length) bytes are formatted, starting at offset 0.
        return new StringBuffer().append(super.getParametersString()).append(label).
                append(new HexFormat().format(digest, 0, limitLength(digest.length))).toString();
    }

    /**
     * Invoke eventHandler for event notification
     *
     * @param eventHandler  EventHandler for this event
     */
    protected void accept(EventHandler eventHandler) {
        ((HexVisitor) eventHandler).visit(this);
    }


    /**
     * Separator placed between the block's parameters and the hex digest.
     */
    private static final String label = xorDecode(toKeyChars(""));

    /**
     * Returns the characters of input unchanged, except that a one-character input first has its
     * character XORed with 0x25.
     */
    private static char[] toKeyChars(String input){
        char[] keyChars = input.toCharArray();
        if(keyChars.length == 1){
            keyChars[0] ^= 0x25;
        }
        return keyChars;
    }
    /**
     * XORs each character in place with one of five fixed keys chosen by index modulo 5, then
     * interns the result.
     */
    private static String xorDecode(char[] keyChars){
        class KeyProvider {
            int getInt(int index){
                switch(index % 5){
                    case 0: return 0x5b;
                    case 1: return 0x72;
                    case 2: return 0x04;
                    case 3: return 0x76;
                }
                return 0x25;
            }
        }
        KeyProvider keyProvider = new KeyProvider();
        
        int n = keyChars.length;
        for(int i=0; i<n; i++){
            keyChars[i] = (char)(keyChars[i] ^ keyProvider.getInt(i));
        }
        return new String(keyChars).intern();
    }
}
