package com.elrorio.inet.mime;

import com.elrorio.util.ByteBuffer;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;

public class MimeHeaderAttr implements Serializable {

    private static final char[] specialChars;

    private static final String[] lookupStrings;

    // Decodes the string table in two passes, each with its own key
    static {
        String[] decoded = new String[4];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char partLength = '\u0002';
        int pos = -1;
        int key = 95;
        boolean lastData = false;
        while (true) {
            pos++;
            char[] chars = data.substring(pos, Math.min(pos + partLength, data.length())).toCharArray();
            for (int j = 0; j < chars.length; j++) {
                int mask;
                switch (j % 7) {
                    case 0:
                        mask = 19;
                        break;
                    case 1:
                        mask = 72;
                        break;
                    case 2:
                        mask = 89;
                        break;
                    case 3:
                        mask = 87;
                        break;
                    case 4:
                        mask = 75;
                        break;
                    case 5:
                        mask = 23;
                        break;
                    default:
                        mask = 41;
                        break;
                }
                chars[j] = (char) (chars[j] ^ (key ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            if ((pos += partLength) < dataLength) {
                partLength = data.charAt(pos);
                continue;
            }
            if (lastData) {
                break;
            }
            data = "";
            dataLength = "".length();
            partLength = '\b';
            pos = -1;
            key = 48;
            lastData = true;
        }
        lookupStrings = decoded;
        specialChars = new char[]{};
    }

    protected String name;
    protected String value;

    public MimeHeaderAttr() {
        this.name = "";
        this.value = "";
    }

    public MimeHeaderAttr(String data) throws MimeException {
        this();
        this.parse(data.getBytes(StandardCharsets.US_ASCII));
    }

    public MimeHeaderAttr(byte[] data) throws MimeException {
        this();
        this.parse(data);
    }

    public MimeHeaderAttr(String name, String value) throws MimeException {
        this(name, value, lookupStrings[2]);
    }

    public MimeHeaderAttr(String name, String value, String charset) throws MimeException {
        this.name = name;
        this.value = value;

        try {
            this.value = this.encodeValue(value, charset);
            boolean hasPrefix = value.startsWith("");
            if (hasPrefix)
                return;

            if (this.needsQuoting())
                this.value = "" + this.value + "";

        }
        catch (UnsupportedEncodingException e) {
            throw new MimeException(lookupStrings[1] + charset);
        }
    }

    private String encodeValue(String value, String enc) throws UnsupportedEncodingException {
        return RFC2047Encoder.encode(value, enc, 0);
    }


    protected void parse(byte[] data) throws MimeException {
        this.parse(new ByteBuffer(data));
    }

    protected void parse(ByteBuffer buffer) throws MimeException {
        try {
            String header = buffer.toString(StandardCharsets.US_ASCII).trim();
            int index = header.indexOf('=');
            String attrName = null;
            String attrValue = null;
            if (index == -1) {
                attrName = header;
            } else {
                attrName = header.substring(0, index);
                attrValue = header.substring(index + 1);
            }

            this.name = attrName;
            this.value = attrValue;
            if (this.name != null)
                this.name = this.name.trim();

            if (this.value == null)
                return;

            this.value = value.trim();

        } catch (StringIndexOutOfBoundsException e) {
            throw new MimeException(lookupStrings[3] + buffer.toString(), e);
        }
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() throws MimeException {
        String valueString = this.getValueString();
        valueString = valueString == null ? null : MimeMessage.removeChar(valueString, '"');
        return valueString;
    }

    public String getValueString() {
        return this.value == null || this.value.indexOf(lookupStrings[0]) == -1
                ? this.value
                : RFC2047Encoder.getDecodedValue(this.value);
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return this.value == null
                ? this.name
                : this.name + "" + this.value;
    }

    private boolean needsQuoting() {
        for (int i = 0; i < this.value.length(); i++) {
            char c = this.value.charAt(i);

            for (int j = 0; j < specialChars.length; j++) {
                if (c == specialChars[j])
                    return true;
            }
        }

        return false;

    }

}
