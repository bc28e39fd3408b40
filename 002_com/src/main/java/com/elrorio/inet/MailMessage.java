/*
 * Models an email message on top of StringUtil's header and body handling. The constructors seed
 * default headers: a date stamp, a time-based value from newBoundary and a strings[10] header
 * carrying a default charset field. They then optionally add recipient, sender, subject and body.
 * The set and add methods pass one named header to setHeader, and the getters read one header's
 * quoted value. Multipart support appends parts to the body, collects qualifying parts into
 * MailPart objects and walks nested parts to find display text. The public static counter, which
 * the no-arg constructor increments, also selects between branches in several methods.
 */
package com.elrorio.inet;

import com.elrorio.inet.header.MailPart;

import com.elrorio.inet.header.HeaderException;
import com.elrorio.inet.header.HeaderField;
import com.elrorio.inet.header.MimeHeader;
import com.elrorio.inet.header.StringUtil;
import com.elrorio.util.event.Event;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;

/**
 * Class which models email message.
 *
 */
public class MailMessage extends StringUtil {

    /**
     * Header names and fixed values, each built once at class load by toXorChars then xorDecode;
     * the methods below refer to them only by index.
     */
    private static final String[] strings = {
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
    };

    private static final String EMPTY = "";

    private static final SimpleDateFormat dateFormat =
            new SimpleDateFormat(xorDecode(toXorChars("")),Locale.ENGLISH);
    private static final DecimalFormat numberFormat = new DecimalFormat(xorDecode(toXorChars("")));

    /**
     * Read once at class load and used for every date stamp afterwards.
     */
    private static final TimeZone timeZone = TimeZone.getDefault();

    /**
     * Shared by all messages and all threads; several methods take different branches depending on
     * whether it is zero.
     */
    public static int counter;

    /**
     * Creates a message with the default header fields set.
     *
     * @throws HeaderException
     */
    public MailMessage() throws HeaderException {
        super();
        // The increment uses the value read before the headers were added, so an exception from
        // addHeader leaves counter unchanged; while Event.enabled is false counter keeps its
        // value.
        int count = counter;
        addHeader(new MimeHeader(strings[3], buildDateStamp()));
        addHeader(new MimeHeader(strings[11], strings[4]));
        addHeader(new MimeHeader(strings[6], newBoundary()));
        addHeader(new MimeHeader(strings[7], strings[9]));

        // The strings[10] header carries a strings[5] field set to strings[8], the same pair
        // setContentType builds for a null charset.
        MimeHeader header = new MimeHeader(strings[10], strings[12]);
        HeaderField field = new HeaderField(strings[5], strings[8]);
        header.setField(field);
        addHeader(header);
        if (Event.enabled) {
            counter = count + 1;
        }
    }

    /**
     * Creates MailMessage object with the given recipient and sender.
     *
     * @throws HeaderException
     */
    public MailMessage(String to, String from) throws HeaderException {
        this();
        // After the default headers, the recipient goes under strings[1] and the sender under
        // strings[2] via addHeader, not setHeader.
        addHeader(new MimeHeader(strings[1], to));
        addHeader(new MimeHeader(strings[2], from));
    }

    /**
     * Creates MailMessage object with the given recipient, sender, subject and body.
     *
     * @throws HeaderException
     */
    public MailMessage(String to, String from, String subject, String body)
            throws HeaderException {
        this();
        addHeader(new MimeHeader(strings[1], to));
        addHeader(new MimeHeader(strings[2], from));

        addHeader(new MimeHeader(strings[0], subject));

        setBody(body);

    }

    /**
     * Creates a mail message instance from encoded bytes.
     *
     * @param rawBytes encoded message which will be used for a new object.
     * @throws HeaderException
     */
    public MailMessage(byte[] rawBytes) throws HeaderException {
        // Builds only from the raw bytes through StringUtil; none of the default headers of the
        // no-arg constructor are added and counter is not touched.
        super(rawBytes);
    }

    public byte[] getBody() throws HeaderException {

        // if the header strings[35] is present, the body is taken from a copy without it
        if (getHeader(strings[35]) != null) {

            // The copy is made from this message's body, so the message itself keeps its
            // strings[35] header.
            StringUtil sumo = new StringUtil(super.getBody());
            sumo.removeHeader(strings[35]);
            return sumo.getBody();
        }
        return super.getBody();
    }

    /**
     * Sets the content type; a <code>null</code> charset uses the default one.
     *
     * @param contentType The contentType to set
     * @param charSet     The 'charset' to set
     * @throws HeaderException
     */
    public void setContentType(String contentType, String charSet) throws HeaderException {
        // A non-null charSet becomes the strings[5] field. A null one is replaced by the default
        // strings[8], and when counter is zero that header is stored and the method returns at
        // once.
        MimeHeader header = new MimeHeader(strings[10], contentType);
        if (charSet == null) {
            HeaderField f2 = new HeaderField(strings[5], strings[8]);
            header.setField(f2);
            if (counter ==0) {
                setHeader(header);
                return;
            }
        }
        HeaderField f1 = new HeaderField(strings[5], charSet);
        header.setField(f1);
        setHeader(header);
    }

    /**
     * Sets the content type with the default charset.
     *
     * @param contentType The contentType to set
     * @throws HeaderException
     */
    public void setContentTypeOnly(String contentType) throws HeaderException {
        setContentType(contentType, null);
    }

    /**
     * Returns the quoted value of strings[10], or null when the message has no such header.
     */
    public String getContentType2() {
        MimeHeader h = getHeader(strings[10]);
        if (h == null) {
            return null;
        }
        return h.getQuotedValue();
    }

    /**
     * Adds a new part to a multipart message.
     *
     * @throws HeaderException
     */
    public void addPart(MailPart p) throws HeaderException {
        addPart(p, true);
    }

    /**
     * Adds a part to the message.
     *
     * @param flag - set "true" to add the part separator first.
     */
    public void addPart(MailPart p, boolean flag) throws HeaderException {
        // With flag false the part is appended as is, with no separator and no wrapping of the
        // existing content.
        if (flag) {
            try {
                // the existing content becomes the first part
                if (!(getParts().hasMoreElements())) {
                    // The strings[10] and strings[7] headers and the current content are copied
                    // into a new StringUtil, so the original body survives as the first part
                    // before any separator is appended.
                    MimeHeader h1 = getHeader(strings[10]);
                    MimeHeader h2 = getHeader(strings[7]);
                    StringUtil h = new StringUtil();
                    h.addHeader(h1);
                    h.addHeader(h2);
                    h.appendBody(getContent());
                    addBodyPart(h);
                }
                // strings[36] is encoded with the charset named by strings[38]; an unsupported
                // charset becomes a HeaderException with text strings[37].
                appendBody(strings[36].getBytes(strings[38]));
            } catch (UnsupportedEncodingException _x) {
                throw new HeaderException(strings[37]);
            }
        }

        // The cast fails with ClassCastException unless p is a StringUtil at runtime.
        addBodyPart((StringUtil) p);
    }

    /**
     * Returns the MailPart instances found in the message.
     *
     * @throws HeaderException
     */
    public Enumeration getHeaders() throws HeaderException {
        // Locks on this message while the parts are collected into a Vector built for this call.
        synchronized (this) {
            return collectParts(this).elements();
        }
    }

    /**
     * While counter is zero, each sub part is parsed in turn, parts that parsePart rejects are
     * dropped, and the Vector is returned once the enumeration runs out. A source with no sub
     * parts is parsed as one part, giving zero or one entry.
     */
    private Vector collectParts(StringUtil source) throws HeaderException {

        Enumeration sumoParts = source.getParts();

        Vector parts = new Vector();
        if (sumoParts.hasMoreElements()) {
            do {
                if (!sumoParts.hasMoreElements()) {
                    return parts;
                }
                MailPart p = parsePart((StringUtil) sumoParts
                        .nextElement());
                if (p != null) {
                    parts.add(p);
                }

            } while (counter == 0);
        }
        // a message without sub parts is handled as a single part
        MailPart p = parsePart(source);
        if (p != null) {
            parts.add(p);
        }
        return parts;
    }

    /**
     * Returns a MailPart for a qualifying part, or null. For a strings[30] container, it returns
     * the first sub part whose strings[10] value is present and is not strings[34]. That part is
     * named by the strings[33] field of its strings[27] header, or else by the strings[26] field
     * of its strings[10] header. Other parts qualify by strings[10] value: strings[28],
     * strings[31], or a strings[29] prefix with a strings[26] field. Failing that, they qualify by
     * strings[27] value: strings[32], or strings[25] with a strings[33] field.
     */
    private MailPart parsePart(StringUtil part) throws HeaderException {

        MimeHeader contentTypeHeader = part.getHeader(strings[10]);

        contentTypeCheck:
        if (contentTypeHeader != null) {
            // The value is lowercased before comparing, while the strings entries are compared
            // exactly as stored.
            String mimeType = contentTypeHeader.getQuotedValue().toLowerCase();
            if (mimeType.equals(strings[30])) {
                Enumeration multiPartItems = part.getParts();
                while (multiPartItems.hasMoreElements()) {
                    StringUtil nextPart = (StringUtil) multiPartItems
                            .nextElement();
                    MimeHeader nextContentType = nextPart
                            .getHeader(strings[10]);
                    MimeHeader nextDisposition = nextPart
                            .getHeader(strings[27]);
                    if ((nextContentType != null)
                            && (!nextContentType.getQuotedValue().toLowerCase().
                            equals(strings[34]))
                            ) {

                        HeaderField filename = null;
                        String fileName = null;

                        if (nextDisposition != null) {
                            filename = nextDisposition
                                    .getField(strings[33]);
                        }

                        if (filename != null) {
                            fileName = filename.getQuotedValue();
                        } else {
                            filename = nextContentType
                                    .getField(strings[26]);
                            if (filename != null) {
                                fileName = filename.getQuotedValue();
                            }
                        }
                        // A part whose headers give no file name still becomes a MailPart, built
                        // from its content alone.
                        byte[] bodyStuff = nextPart.getContent();
                        if (fileName != null) {
                            return new MailPart(fileName,
                                    bodyStuff);
                        } else {
                            return new MailPart(bodyStuff);
                        }

                    }
                    // With counter non-zero only the first sub part is examined.
                    if (counter != 0)
                        break;
                }
                // When counter is zero and no sub part matched, the strings[10] type checks below
                // are skipped and control goes straight to the strings[27] test.
                if (counter ==0 ) {
                    break contentTypeCheck;
                }
            }
            if (mimeType.equals(strings[28])
                    || mimeType.equals(strings[31])
                    || (mimeType.startsWith(strings[29]) && contentTypeHeader
                    .getField(strings[26]) != null)) {
                return new MailPart(part);
            }
        }
        // otherwise the part is decided by the strings[27] header
        MimeHeader disposition = part.getHeader(strings[27]);
        // strings[25] alone is not enough here; the strings[33] field must also be present.
        if (disposition != null
                && (disposition.getQuotedValue().toLowerCase().equals(strings[32]) ||
                (disposition.getQuotedValue().toLowerCase().equals(strings[25]) && disposition.getField(strings[33]) != null))) {
            return new MailPart(part);
        }
        return null;

    }

    /**
     * Builds the strings[2] header from a display name and an address. Like every set and add
     * method below, it stores its header through setHeader rather than the addHeader the
     * constructors use.
     */
    public void addFrom(String personalName, String emailAddress)
            throws HeaderException {
        setHeader(new MimeHeader(strings[2], personalName, emailAddress));
    }

    public void setFrom(String from) throws HeaderException {
        setHeader(new MimeHeader(strings[2], from));
    }

    public void setTo(String _to) throws HeaderException {
        setHeader(new MimeHeader(strings[1], _to));
    }

    public void addTo(String person, String mail) throws HeaderException {
        setHeader(new MimeHeader(strings[1], person, mail));
    }

    public void setCc(String _cc) throws HeaderException {
        setHeader(new MimeHeader(strings[13], _cc));
    }

    public void addCc(String personalName, String emailAddress)
            throws HeaderException {
        setHeader(new MimeHeader(strings[13], personalName, emailAddress));
    }

    public void setBcc(String _bcc) throws HeaderException {
        // Writes strings[35], the header that getBody strips from the returned body.
        setHeader(new MimeHeader(strings[35], _bcc));
    }

    public void addReplyTo(String personalName, String emailAddress)
            throws HeaderException {
        setHeader(new MimeHeader(strings[24], personalName, emailAddress));
    }

    public void setReplyTo(String _replyTo) throws HeaderException {
        setHeader(new MimeHeader(strings[24], _replyTo));
    }

    public void setSubject(String subject) throws HeaderException {
        setHeader(new MimeHeader(strings[0], subject));
    }

    public void addSubject(String personalComment, String subject)
            throws HeaderException {
        setHeader(new MimeHeader(strings[0], personalComment, subject));
    }

    /**
     * Each getter below returns the quoted value of its header, or null when the message lacks it.
     */
    public String getSubject() {
        MimeHeader h = getHeader(strings[0]);
        if (h == null) {
            return null;
        }
        return h.getQuotedValue();
    }

    public String getFrom() {
        MimeHeader h = getHeader(strings[2]);
        if (h == null) {
            return null;
        }
        return h.getQuotedValue();
    }

    public String getTo() {
        MimeHeader h = getHeader(strings[1]);
        if (h == null) {
            return null;
        }
        return h.getQuotedValue();
    }

    public String getCc() {
        MimeHeader h = getHeader(strings[13]);
        if (h == null) {
            return null;
        }
        return h.getQuotedValue();
    }

    public String getBcc() {
        MimeHeader h = getHeader(strings[35]);
        if (h == null) {
            return null;
        }
        return h.getQuotedValue();
    }

    public String getDate() {
        MimeHeader h = getHeader(strings[3]);
        if (h == null) {
            return null;
        }
        return h.getQuotedValue();
    }

    public String getReplyTo() {
        MimeHeader h = getHeader(strings[24]);
        if (h == null) {
            return null;
        }
        return h.getQuotedValue();
    }

    public String getDisplayText() throws HeaderException {

        // Only the three types strings[23], strings[22] and strings[21], compared ignoring case,
        // go through resolveText; any other or missing type uses StringUtil's own text.
        String ct = getContentType2();
        if (ct != null) {
            if (ct.equalsIgnoreCase(strings[23])
                    || ct.equalsIgnoreCase(strings[22])
                    || ct.equalsIgnoreCase(strings[21])) {
                return resolveText(this);
            }
        }
        return super.getDisplayText();
    }

    /**
     * Follows the first part of a container. A part with no type yields its own display text, and
     * a part of one of the three container types is resolved again recursively. Any other part
     * yields its display text.
     */
    private String resolveText(StringUtil source) throws HeaderException {

        Enumeration sumoParts = source.getParts();
        String rv = null;
        // With no sub parts, the inherited getDisplayText of this message supplies the text.
        if (!sumoParts.hasMoreElements()) {
            rv = super.getDisplayText();
        } else {
            // only the first part is used
            while (sumoParts.hasMoreElements()) {
                StringUtil nextPart = (StringUtil) sumoParts.nextElement();
                String mimeType = nextPart.getContentType2();
                if (mimeType == null) {
                    rv = nextPart.getDisplayText();
                    if (counter == 0) {
                        break;
                    }
                }
                if (mimeType.equalsIgnoreCase(strings[23])
                        || mimeType.equalsIgnoreCase(strings[22])
                        || mimeType.equalsIgnoreCase(strings[21])) {
                    rv = resolveText(nextPart);
                    if (counter == 0) {
                        break;
                    }
                }
                rv = nextPart.getDisplayText();
                break;

            }
        }
        return rv;
    }

    private String newBoundary() {

        // Joins strings[15], the current time in milliseconds and strings[14], so two messages
        // created in the same millisecond get the same value.
        return new StringBuffer().append(strings[15])
                .append(System.currentTimeMillis()).append(strings[14])
                .toString();
    }

    private String buildDateStamp() {
        // Cleared on each call, so positive offsets print with no positive prefix.
        numberFormat.setPositivePrefix(EMPTY);
        Calendar c = Calendar.getInstance(Locale.ENGLISH);
        // The zone offset in milliseconds is divided by 36000. A one-hour offset of 3600000 ms
        // gives 100 and a minus-two-hour offset gives -200; numberFormat then formats that number.
        String n = numberFormat.format(timeZone.getOffset(c.get(Calendar.ERA),
                                c.get(Calendar.YEAR), c.get(Calendar.MONTH),
                                c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.DAY_OF_WEEK),
                                c.get(Calendar.MILLISECOND)) / 36000);
        // The result is dateFormat applied to the current time, one space, then the formatted
        // offset.
        return new StringBuffer().append(dateFormat.format(new Date()))
                .append(" ").append(n).toString();
    }

    /**
     * Priority comes from strings[20] when present: its first whitespace-separated token is parsed
     * as an int, so a value starting with 2 followed by a space yields 2. An unparsable or empty
     * value yields 3. Otherwise strings[19] maps strings[18] to 1, strings[17] to 3 and
     * strings[16] to 5, ignoring case. No header or any other value gives 3.
     */
    public int getPriority() throws HeaderException {
        int ret = 3;
        MimeHeader mimePriority = getHeader(strings[20]);
        if (mimePriority == null) {
            MimeHeader mimeImportance = getHeader(strings[19]);
            if (mimeImportance == null) {
                ret = 3;
            } else {
                String sz = mimeImportance.getQuotedValue();
                ret = sz.equalsIgnoreCase(strings[18]) ? 1 : sz
                        .equalsIgnoreCase(strings[17]) ? 3 : sz.equalsIgnoreCase(strings[16])
                        ? 5 : 3;
                // A non-zero counter forces 3 whatever strings[19] says.
                if (counter != 0) {
                    ret = 3;
                }
            }
        } else {
            try {
                ret = Integer.parseInt(new StringTokenizer(mimePriority
                        .getQuotedValue()).nextToken());
            } catch (Exception e) {
                ret = 3;

            }
        }

        return ret;
    }

    /**
     * Only 1, 3 and 5 change headers, and any other value returns without effect. Each of them
     * sets strings[20] to EMPTY and strings[19] to strings[18], strings[17] or strings[16]
     * respectively.
     */
    public void setPriority(int prior) throws HeaderException {
        switch (prior) {
            case 1:
                setHeaderValue(strings[20], EMPTY);
                setHeaderValue(strings[19], strings[18]);
                if (counter != 0) {
                    break;
                }
                return;
            case 3:
                break;
            case 5:
                setHeaderValue(strings[20], EMPTY);
                setHeaderValue(strings[19], strings[16]);
                return;
            default:
                return;
        }
        // Reached for 3, and for 1 when counter is non-zero.
        setHeaderValue(strings[20], EMPTY);
        setHeaderValue(strings[19], strings[17]);
        if (counter == 0) {
            return;
        }
        setHeaderValue(strings[20], EMPTY);
        setHeaderValue(strings[19], strings[16]);
    }

    /**
     * A one-char input gets 0x3E here and 0x7D at index 0 in xorDecode, a net XOR of 0x43.
     */
    private static char[] toXorChars(String s) {
        char[] result = s.toCharArray();
        if (result.length == 1) {
            result[0] = (char) (result[0] ^ 0x3E);
        }
        return result;
    }

    /**
     * XORs each char in place with one of five key values chosen by index modulo 5 and returns the
     * interned String.
     */
    private static String xorDecode(char[] key) {
        char[] decoded = key;
        for (int i = 0, len = decoded.length; i < len; i++) {
            switch (i % 5) {
                case 0:
                    decoded[i] ^= 0x7D;
                    break;
                case 1:
                    decoded[i] ^= 0x7;
                    break;
                case 2:
                    decoded[i] ^= 0x72;
                    break;
                case 3:
                    decoded[i] ^= 0x77;
                    break;
                default:
                    decoded[i] ^= 0x3E;
            }
        }
        return new String(decoded).intern();
    }
}
