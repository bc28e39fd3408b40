package com.elrorio.inet;

import com.elrorio.inet.command.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

import java.security.SecureRandom;

/**
 * The message command.
 */
public final class MultiPartMessage extends Command {

    public static final int packetSize = 16;

    private static final String[] strings = new String[]{decodeString(toChars("")), decodeString(toChars("")), decodeString(toChars("")), decodeString(toChars("")), decodeString(toChars("")), decodeString(toChars("")), decodeString(toChars("")), decodeString(toChars("")), decodeString(toChars("")), decodeString(toChars("")), decodeString(toChars("")), decodeString(toChars("")), decodeString(toChars("")), decodeString(toChars(""))};

    private final byte[] seed;

    private final byte[] firstPart;

    private final byte[] secondPart;

    private final byte[] thirdPart;

    private final byte[] fourthPart;

    private final byte[] fifthPart;

    private final byte[] sixthPart;

    private final byte[] seventhPart;

    private final byte[] eighthPart;

    private final byte[] ninthPart;

    private final byte[] tenthPart;

    private final boolean flag;

    private final long timestamp;

    private static byte[] generateSeed() {
        byte[] seed = new byte[packetSize];
        SecureRandom random = new SecureRandom();
        random.nextBytes(seed);
        return seed;
    }

    public MultiPartMessage(Session con, byte[] seed, byte[] firstPart, byte[] secondPart, byte[] thirdPart, byte[] fourthPart, byte[] fifthPart, byte[] sixthPart, byte[] seventhPart, byte[] eighthPart, byte[] ninthPart, byte[] tenthPart, boolean flag, long timestamp) {
        super(con);
        Assert.notNull(seed);
        this.seed = seed;
        Assert.notNull(firstPart);
        this.firstPart = firstPart;
        Assert.notNull(secondPart);
        this.secondPart = secondPart;
        Assert.notNull(thirdPart);
        this.thirdPart = thirdPart;
        Assert.notNull(fourthPart);
        this.fourthPart = fourthPart;
        Assert.notNull(fifthPart);
        this.fifthPart = fifthPart;
        Assert.notNull(sixthPart);
        this.sixthPart = sixthPart;
        Assert.notNull(seventhPart);
        this.seventhPart = seventhPart;
        Assert.notNull(eighthPart);
        this.eighthPart = eighthPart;
        Assert.notNull(ninthPart);
        this.ninthPart = ninthPart;
        Assert.notNull(tenthPart);
        this.tenthPart = tenthPart;
        this.flag = flag;
        this.timestamp = timestamp;
    }

    public MultiPartMessage(Session con, String[] firstPart, String[] secondPart, String[] thirdPart, String[] fourthPart, String[] fifthPart, String[] sixthPart, String[] seventhPart, String[] eighthPart, String[] ninthPart, String[] tenthPart, boolean flag, long timestamp) {
        this(con, generateSeed(), TokenList.encodeTokens(firstPart), TokenList.encodeTokens(secondPart), TokenList.encodeTokens(thirdPart), TokenList.encodeTokens(fourthPart), TokenList.encodeTokens(fifthPart), TokenList.encodeTokens(sixthPart), TokenList.encodeTokens(seventhPart), TokenList.encodeTokens(eighthPart), TokenList.encodeTokens(ninthPart), TokenList.encodeTokens(tenthPart), flag, timestamp);
    }

    public byte[] getSeed() {
        return seed;
    }

    /**
     * Get the command first part.
     *
     * @return the command first part
     */
    public byte[] getFirstPart() {
        return firstPart;
    }

    public String[] getFirstPartStrings() {
        return TokenList.splitTokens(firstPart);
    }

    /**
     * Get the command second part.
     *
     * @return the command second part
     */
    public byte[] getSecondPart() {
        return secondPart;
    }

    public String[] getSecondPartStrings() {
        return TokenList.splitTokens(secondPart);
    }

    /**
     * Get the command third part.
     *
     * @return the command third part
     */
    public byte[] getThirdPart() {
        return thirdPart;
    }

    public String[] getThirdPartStrings() {
        return TokenList.splitTokens(thirdPart);
    }

    /**
     * Get the command fourth part.
     *
     * @return the command fourth part
     */
    public byte[] getFourthPart() {
        return fourthPart;
    }

    public String[] getFourthPartStrings() {
        return TokenList.splitTokens(fourthPart);
    }

    /**
     * Get the command fifth part.
     *
     * @return the command fifth part
     */
    public byte[] getFifthPart() {
        return fifthPart;
    }

    public String[] getFifthPartStrings() {
        return TokenList.splitTokens(fifthPart);
    }

    /**
     * Get the command sixth part.
     *
     * @return the command sixth part
     */
    public byte[] getSixthPart() {
        return sixthPart;
    }

    public String[] getSixthPartStrings() {
        return TokenList.splitTokens(sixthPart);
    }

    /**
     * Get the command seventh part.
     *
     * @return the command seventh part
     */
    public byte[] getSeventhPart() {
        return seventhPart;
    }

    public String[] getSeventhPartStrings() {
        return TokenList.splitTokens(seventhPart);
    }

    /**
     * Get the command eighth part.
     *
     * @return the command eighth part
     */
    public byte[] getEighthPart() {
        return eighthPart;
    }

    public String[] getEighthPartStrings() {
        return TokenList.splitTokens(eighthPart);
    }

    /**
     * Get the command ninth part.
     *
     * @return the command ninth part
     */
    public byte[] getNinthPart() {
        return ninthPart;
    }

    public String[] getNinthPartStrings() {
        return TokenList.splitTokens(ninthPart);
    }

    /**
     * Get the command tenth part.
     *
     * @return the command tenth part
     */
    public byte[] getTenthPart() {
        return tenthPart;
    }

    public String[] getTenthPartStrings() {
        return TokenList.splitTokens(tenthPart);
    }

    public boolean isFlag() {
        return flag;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getName() {
        return strings[13];
    }

    public String getParametersString() {
        StringBuffer sb = new StringBuffer();
        sb.append(strings[4]);
        sb.append(id);
        sb.append(strings[0]);
        sb.append(TokenList.decodeBytes(firstPart));
        sb.append(strings[5]);
        sb.append(TokenList.decodeBytes(secondPart));
        sb.append(strings[11]);
        sb.append(TokenList.decodeBytes(thirdPart));
        sb.append(strings[1]);
        sb.append(TokenList.decodeBytes(fourthPart));
        sb.append(strings[6]);
        sb.append(TokenList.decodeBytes(fifthPart));
        sb.append(strings[8]);
        sb.append(TokenList.decodeBytes(sixthPart));
        sb.append(strings[12]);
        sb.append(TokenList.decodeBytes(seventhPart));
        sb.append(strings[3]);
        sb.append(TokenList.decodeBytes(eighthPart));
        sb.append(strings[9]);
        sb.append(TokenList.decodeBytes(ninthPart));
        sb.append(strings[7]);
        sb.append(TokenList.decodeBytes(tenthPart));
        sb.append(strings[2]);
        sb.append(flag);
        sb.append(strings[10]);
        sb.append(timestamp);
        return sb.toString();
    }

    protected void accept(EventHandler eventHandler) {
        ((Handler) eventHandler).handle(this);
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        // Strings shorter than two characters get their first character masked once more
        if (chars.length == 1) {
            chars[0] ^= 0x76;
        }
        return chars;
    }

    private static String decodeString(char[] data) {
        for (int i = 0, len = data.length; i < len; i++) {
            char key;
            switch (i % 5) {
                case 1:
                    key = 0x13;
                    break;
                case 2:
                    key = 0x73;
                    break;
                case 3:
                    key = 0x10;
                    break;
                case 4:
                    key = 0x76;
                    break;
                default:
                    key = 0x52;
            }
            data[i] ^= key;
        }
        return new String(data).intern();
    }

    public interface Handler extends EventHandler {
        void handle(MultiPartMessage event);
    }
}
