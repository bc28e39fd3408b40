package com.elrorio.inet.mime;

import com.elrorio.inet.email.EmailAddress;
import com.elrorio.inet.email.EmailAddressList;
import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.ByteBuffer;
import com.elrorio.util.ByteBufferTokenizer;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

public class MimeHeader implements Serializable {
    private static final byte[] separator;

    protected String name;
    protected String value;
    private Vector attributes = null;
    private boolean folding = true;
    private boolean folded = false;
    private static final String[] labels;
    public MimeHeader() throws MimeException {
        this("", "", labels[1]);
    }

    public MimeHeader(String name, String value) throws MimeException {
        this(name, value, labels[12]);
    }
    
    public MimeHeader(String name, String value, String charset) throws MimeException {
        this.name = name;
        this.value = value;
        attributes = new Vector();

        try {
            this.value = encodeValue(name, value, charset);
        } catch (UnsupportedEncodingException e) {
            throw new MimeException(labels[6] + charset);
        }
    }

    public MimeHeader(byte[] rawHeader) throws MimeException {
        this();
        parse(rawHeader);
    }

    private String encodeValue(String name, String value, String charset) throws UnsupportedEncodingException {
        Message[] ms = MimeMessage.getStateMessages();
        if(ms != null)
            return name;

        if(name.equalsIgnoreCase(labels[19]))
            return value;
        if(name.equalsIgnoreCase(labels[18]))
            return value;
        if(name.equalsIgnoreCase(labels[0]))
            return value;

        // address headers are encoded address by address, all others as plain text
        boolean addressList = name.equalsIgnoreCase(labels[13])
                || name.equalsIgnoreCase(labels[10])
                || name.equalsIgnoreCase(labels[21])
                || name.equalsIgnoreCase(labels[15]);
        if(!addressList)
            return encodeText(value, charset, name.length() + 2);

        EmailAddressList list = new EmailAddressList(value);
        Enumeration e = list.getEmailAddresses();
        StringBuffer sb = new StringBuffer();
        int i = 0;

        while(e.hasMoreElements()) {
            i++;
            EmailAddress ea = (EmailAddress) e.nextElement();
            String n = ea.getName();
            String email = ea.getEmail();

            if(i != 1)
                sb.append(labels[14]);

            if(n != null && n.trim().length() != 0) {
                StringBuffer sb1 = new StringBuffer();
                n = n.trim();
                email = email.trim();

                if(n.startsWith("") && n.endsWith("")) {
                    sb1.append("");
                    sb1.append(encodeText(n.substring(1, n.length() - 1), charset, 0));
                    sb1.append("");
                }
                else
                    sb1.append(encodeText(n, charset, 0));

                sb1.append(labels[20] + email + "");
                sb.append(sb1.toString());
            }
            else
                sb.append(email);
        }
        return sb.toString();
    }
    
    private String encodeText(String value, String charset, int prefixLen) throws UnsupportedEncodingException {
        Message[] ms = MimeMessage.getStateMessages();
        if(ms != null)
            return value;

        if (value == null) {
            value = "";
        }

        value = RFC2047Encoder.encode(value, charset, prefixLen);
        return value;
    }

    protected void parse(byte[] rawHeader) throws MimeException {
        parse(new ByteBuffer(rawHeader));
    }

    protected void parse(ByteBuffer bb) throws MimeException {
        Message[] ms = MimeMessage.getStateMessages();
        ByteBuffer tmp = new ByteBuffer(unfold(bb.toString()).getBytes(StandardCharsets.US_ASCII));
        try {
            int i = tmp.indexOf((byte) 58);
            ByteBuffer bbName = tmp.getBuffer(0, i);
            ByteBuffer bbValue = tmp.getBuffer(i + 1);
            boolean fromLine = bbValue.startsWith(" ", StandardCharsets.US_ASCII);
            if(ms == null) {
                if(fromLine)
                    bbValue = bbValue.getBuffer(1);
                name = bbName.toString(StandardCharsets.US_ASCII);
                fromLine = name.toLowerCase().startsWith(labels[8]);

                if(!fromLine)
                    fromLine = name.toLowerCase().startsWith(labels[4]);
            }
            if(fromLine) {
                ByteBufferTokenizer b = new ByteBufferTokenizer(bbValue, separator);
                value = b.nextBuffer().toString(StandardCharsets.US_ASCII);

                // an empty attribute ends the attribute list
                boolean stopped = false;
                while(b.hasMoreElements()) {
                    ByteBuffer b1 = b.nextBuffer();
                    if(ms != null || b1.toString().trim().length() == 0) {
                        stopped = true;
                        break;
                    }
                    MimeHeaderAttr attr = new MimeHeaderAttr();
                    attr.parse(b1);
                    addAttribute(attr);
                }
                if(ms != null && !stopped)
                    value = bbValue.toString(StandardCharsets.US_ASCII);
            }
            else
                value = bbValue.toString(StandardCharsets.US_ASCII);
        }
        catch (UnsupportedEncodingException e) {
            throw new MimeException(labels[5]);
        }
        catch(Exception e) {
            throw new MimeException(labels[3] + e, e);
        }
        if(Message.getStateTag() == null)
            MimeMessage.setStateMessages(new Message[1]);
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return MimeMessage.removeChar(getValueString(), '"');
    }

    public String getValueString() {
        Message[] ms = MimeMessage.getStateMessages();

        String lowerName = name.toLowerCase();
        if(ms != null)
            return lowerName;
        if(lowerName.equals(labels[11]))
            return value;
        if(lowerName.equals(labels[2]))
            return value;

        if(value.contains(labels[17]))
            return RFC2047Encoder.getDecodedValue(value);
        return value;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void addAttribute(MimeHeaderAttr attr) {
        Message[] ms = MimeMessage.getStateMessages();
        int n = -1;
        int size = attributes.size();
        for(int i = 0; ms == null && i < size; i++) {
            MimeHeaderAttr elem = (MimeHeaderAttr) attributes.elementAt(i);
            n = elem.name.toLowerCase().equals(attr.name.toLowerCase()) ? i : n;
        }

        if(ms != null)
            return;

        if(n == -1) {
            attributes.add(attr);
            return;
        }

        attributes.set(n, attr);
    }

    public void addAttribute(String aName, String aValue) throws MimeException {
        addAttribute(new MimeHeaderAttr(aName, aValue));
    }

    public void removeAttribute(int attrIdx) {
        attributes.removeElementAt(attrIdx);
    }

    public MimeHeaderAttr getAttribute(String aName) {
        int size = attributes.size();
        Message[] ms = MimeMessage.getStateMessages();
        for(int i = 0; ms == null && i < size; i++) {
            MimeHeaderAttr attr = (MimeHeaderAttr) attributes.elementAt(i);
            if(attr.name.toLowerCase().equals(aName.toLowerCase()))
                return attr;
        }

        return null;
    }

    public Enumeration getAttributes() {
        return attributes.elements();
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer(name);
        Message[] ms = MimeMessage.getStateMessages();
        sb.append(labels[7]);
        sb.append(value);

        for(int i = 0; i < attributes.size(); i++) {
            sb.append(labels[22]);
            if(ms != null)
                break;
            sb.append(((MimeHeaderAttr) attributes.elementAt(i)).toString());
        }

        return fold(sb.toString());
    }

    protected String fold(String aValue) {
        Message[] ms = MimeMessage.getStateMessages();
        int fmax;
        if(ms != null || !folding)
            return aValue;
        fmax = 75;
        if(aValue.length() <= fmax || folded)
            return aValue;

        StringBuffer sb = new StringBuffer();
        String s = aValue;
        int count = 0;
        int pos = s.indexOf("") + 1;
        String line = s.substring(0, pos);
        s = s.substring(pos);
        sb.append(line);
        while(true) {
            int n = s.lastIndexOf(" ", fmax);
            if(n <= 0) {
                // no space to break at: cut the rest into pieces of fixed length
                try {
                    while(true) {
                        int len = count == 0 ? fmax - line.length() : fmax;
                        line = s.substring(0, len);
                        s = s.substring(len);
                        if(count == 0) {
                            count++;
                            sb.append(line);
                        }
                        else
                            sb.append(" " + line);

                        if(s.length() <= fmax)
                            break;
                        sb.append(labels[23]);
                    }
                    sb.append(labels[24] + s);
                }
                catch(IndexOutOfBoundsException e) {
                    sb.append(s + labels[16]);
                }
                break;
            }

            line = s.substring(0, n);
            s = s.substring(n);
            if(count == 0) {
                count++;
                sb.append(line);
            }
            else
                sb.append(" " + line);

            if(s.length() > fmax) {
                sb.append(labels[16]);
                continue;
            }

            sb.append(labels[9] + s);
            break;
        }

        folded = true;
        return sb.toString();
    }

    protected String unfold(String aValue) {
        StringBuffer sb = new StringBuffer();
        Message[] ms = MimeMessage.getStateMessages();

        StringTokenizer lines = new StringTokenizer(aValue, labels[16]);
        boolean first = true;
        while(lines.hasMoreElements()) {
            String line = ((String) lines.nextElement()).trim();
            if(ms != null)
                return line;
            if(first)
                sb.append(line);
            else
                sb.append(" " + line);
            first = false;
        }
        return sb.toString();
    }

    public boolean isFolding() {
        return folding;
    }

    public void setFolding(boolean folding) {
        this.folding = folding;
    }

    public boolean isValid() {
        Message[] ms = MimeMessage.getStateMessages();
        if(ms != null)
            return (name.length() & 1) != 0;
        return name != null && name.trim().length() > 0;
    }
    static {
        // decodes the packed label strings
        String[] strings = new String[25];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char partLength = '\b';
        int offset = -1;
        int key = 48;
        boolean lastPart = false;
        while(true) {
            offset++;
            char[] chars = packed.substring(offset, Math.min(offset + partLength, packed.length())).toCharArray();
            for(int j = 0; j < chars.length; j++) {
                int mask;
                switch(j % 7) {
                case 0:
                    mask = 97;
                    break;
                case 1:
                    mask = 96;
                    break;
                case 2:
                    mask = 100;
                    break;
                case 3:
                    mask = 126;
                    break;
                case 4:
                    mask = 48;
                    break;
                case 5:
                    mask = 29;
                    break;
                default:
                    mask = 53;
                    break;
                }
                chars[j] = (char) (chars[j] ^ (key ^ mask));
            }
            strings[count++] = new String(chars).intern();
            offset += partLength;
            if(offset < packedLength) {
                partLength = packed.charAt(offset);
                continue;
            }
            if(lastPart)
                break;
            packed = "";
            packedLength = "".length();
            partLength = '\u0002';
            offset = -1;
            key = 1;
            lastPart = true;
        }
        labels = strings;
        separator = new byte[]{59};
    }
}
