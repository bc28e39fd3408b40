package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class UserAuthFailure extends AbstractMessage {
    public static final int MESSAGE_CODE = 51;
    private final String[] authenticationList;
    private final boolean partialSuccessFlag;
    private static final String[] stringTable = {
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars(""))
    };

    public static UserAuthFailure readFrom(InputStream in) throws IOException {
        Assert.notNull(in);
        String[] authenticationList = TokenList.readTokens(in);
        boolean partialSuccessFlag = BooleanValue.readFlag(in);

        return new UserAuthFailure(authenticationList, partialSuccessFlag);
    }

    public UserAuthFailure(String[] authenticationList, boolean partialSuccessFlag) {
        super(51);
        Assert.notNull(authenticationList);
        this.authenticationList = authenticationList;
        this.partialSuccessFlag = partialSuccessFlag;
    }

    public String[] getAuthenticationList() {
        return this.authenticationList;
    }

    public boolean partialSuccess() {
        return this.partialSuccessFlag;
    }

    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);
        TokenList.writeTokens(this.authenticationList, out);
        BooleanValue.writeFlag(this.partialSuccessFlag, out);
    }

    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(stringTable[2]);
        buffer.append(stringTable[0]).append(new TokenList(this.authenticationList));
        buffer.append(stringTable[1]).append(this.partialSuccessFlag);
        return buffer.toString();
    }

    private static char[] toXorChars(String s) {
        char[] mask = s.toCharArray();
        if (mask.length == 1) {
            mask[0] = (char) (mask[0] ^ 7);
        }
        return mask;
    }

    private static String xorDecode(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 14; // {"\u000E"}
                    break;
                case 1:
                    key = 4; // {"\u0004"}
                    break;
                case 2:
                    key = 48; // {"0"}
                    break;
                case 3:
                    key = 74; // {"J"}
                    break;
                default:
                    key = 7; // {"\u0007"}
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
