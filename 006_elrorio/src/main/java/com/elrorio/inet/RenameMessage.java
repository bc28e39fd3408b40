package com.elrorio.inet;

import com.elrorio.inet.session.Message;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class RenameMessage extends Message {
    public static final int typeCode = 18;
    private final String oldPath;
    private final String newPath;
    public static int debugCounter;
    private static final String[] strings;
    static {
        String string = "";
        String string2 = "";
        String string3 = "";
        strings = new String[]{RenameMessage.xorDecode(RenameMessage.toXorChars(string)),
                               RenameMessage.xorDecode(RenameMessage.toXorChars(string2)),
                               RenameMessage.xorDecode(RenameMessage.toXorChars(string3))};
    }

    public static Message readFrom(InputStream in) throws IOException {
        int v = debugCounter;
        long transactionId = UnsignedInt.readUIntStrict(in);
        Message m = new RenameMessage(BytesCodec2.readString(in), BytesCodec2.readString(in));
        m.setRequestId(transactionId);
        // the shared event flag bumps the counter
        if (Event.controlFlag) {
            debugCounter = v + 1;
        }
        return m;
    }

    /**
     * Creates a new RenameMessage.
     * @param oldPath the path of the object to rename
     * @param newPath the new path of the object
     */
    public RenameMessage(String oldPath, String newPath) {
        super(18);

        Assert.notNull(oldPath);
        Assert.notNull(newPath);

        this.oldPath = oldPath;
        this.newPath = newPath;
    }

    /**
     * Returns the old path.
     * @return the old path
     */
    public String getOldPath() {
        return oldPath;
    }

    /**
     * Returns the new path.
     * @return the new path
     */
    public String getNewPath() {
        return newPath;
    }

    /**
     * Writes this message into the specified stream.
     * @param out the stream to write message data to
     * @throws IOException if an error has occurred
     */
    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);

        BytesCodec2.writeString(oldPath, out);
        BytesCodec2.writeString(newPath, out);
    }

    /**
     * {@inheritDoc}
     */
    public Message accept(Visitor visitor) throws IOException {
        Assert.notNull(visitor);

        return ((RenameVisitor) visitor).visitRename(this);
    }

    /**
     * {@inheritDoc}
     */
    public String toString() {
        int v = debugCounter;

        StringBuffer result = new StringBuffer();

        result.append(strings[1]);
        result.append(strings[0]).append(oldPath);
        result.append(strings[2]).append(newPath);

        String r = result.toString();

        // a non-zero counter flips the shared event flag
        if (v != 0) {
            Event.controlFlag = !Event.controlFlag;
        }
        return r;
    }

    private static char[] toXorChars(String source) {
        char[] chars = source.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0]^74);
        }
        return chars;
    }
    private static String xorDecode(char[] chars) {
        int i = 0;
        int j = chars.length; for (char[] cArr = chars; j > i; i++) {
            cArr[i] = (char) (cArr[i]^ "!F\"\u0015J".charAt(i%5));
        }
        return new String(chars).intern();
    }
}
