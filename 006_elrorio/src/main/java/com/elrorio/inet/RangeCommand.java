package com.elrorio.inet;

import com.elrorio.inet.command.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class RangeCommand extends Command {
    private final long offset;
    private final long length;
    private static final String[] strings;
    static {
        String string = "";
        String string2 = "";
        String string3 = "";
        String string4 = "";
        String string5 = "";
        strings = new String[]{RangeCommand.xorDecode(RangeCommand.toXorChars(string)),
                               RangeCommand.xorDecode(RangeCommand.toXorChars(string2)),
                               RangeCommand.xorDecode(RangeCommand.toXorChars(string3)),
                               RangeCommand.xorDecode(RangeCommand.toXorChars(string4)),
                               RangeCommand.xorDecode(RangeCommand.toXorChars(string5))};
    }

    public RangeCommand(Session ownerSession, long startOffset, long byteCount) {
        super(ownerSession);
        offset = startOffset;
        Assert.greaterOrEqual(byteCount, 0L, strings[3]);
        length = byteCount;
    }

    public long getOffset() {
        return offset;
    }

    public long getLength() {
        return length;
    }

    public String getName() {
        return strings[4];
    }

    public String getParametersString() {
        StringBuffer result = new StringBuffer();
        result.append(strings[1]).append(id).append(strings[2]).append(offset);
        result.append(strings[0]).append(length);
        return result.toString();
    }

    protected void accept(EventHandler handler) {
        ((RangeHandler) handler).handleRange(this);
    }

    private static char[] toXorChars(String source) {
        char[] chars = source.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0]^14);
        }
        return chars;
    }
    private static String xorDecode(char[] chars) {
        int i = 0;
        int j = chars.length; for (char[] cArr = chars; j > i; i++) {
            cArr[i] = (char) (cArr[i]^ "#\u0018\u001bv\u000e".charAt(i%5));
        }
        return new String(chars).intern();
    }
}
