package com.elrorio.inet.http;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import com.elrorio.inet.header.HeaderException;
import com.elrorio.inet.header.MimeHeader;
import com.elrorio.inet.header.StringUtil;

/**
 * <p><code>MimePart</code>  A parsed part with its headers, together with a
 * status code and a reason string.
 */
public class MimePart extends StringUtil implements Serializable {
    private final static String [] lookupStrings;
    private String sReason;
    private int iStatusCode;

    static {
        lookupStrings = new String [] {
                decodeString(decodeChars("")),
                decodeString(decodeChars("")),
                decodeString(decodeChars("")),
                decodeString(decodeChars("")),
                decodeString(decodeChars("")),
                decodeString(decodeChars("")),
                decodeString(decodeChars(""))
        };
    }

    /**
     * <code>MimePart</code> -- create the object
     *
     * @param      bBytes  is the array of bytes.
     * @exception  HeaderException
     *                     thrown if there is a problem parsing the bytes
     */
    public MimePart (byte bBytes []) throws HeaderException {
        super(bBytes);
    }

    /**
     * <code>getStatus</code> -- returns the status code.
     *
     * @return     the status code.
     */
    public int getStatus() {
        return this.iStatusCode;
    }

    /**
     * <code>setStatus</code> -- sets the status code.
     *
     * @param      iStatus the status code to set this to
     */
    protected void setStatus(int iStatus) {
        this.iStatusCode = iStatus;
    }

    /**
     * <code>getReason</code> -- returns the reason string
     *
     * @return     the reason string.
     */
    public String getReason() {
        return this.sReason;
    }

    /**
     * <code>setReason</code> -- sets the reason string
     *
     * @param      sReason   the reason string.
     */
    protected void setReason(String sReason) {
        this.sReason = sReason;
    }

    /**
     * <code>getNumericHeader</code> -- returns the value of a numeric header.
     *
     * @return     the header value, or -1 if the header is missing.
     */
    public int getNumericHeader() {
        int   iContentLength   = -1;
        MimeHeader    mhHeader    = getHeader(lookupStrings[6]);

        if (mhHeader != null) {
            iContentLength = Integer.parseInt(mhHeader.getQuotedValue());
        }

        return iContentLength;
    }

    /**
     * <code>getTextHeader</code> -- returns the value of a text header
     *
     * @return     the header value, or null if the header is missing
     */
    public String getTextHeader() {
        MimeHeader    mhHeader    = getHeader(lookupStrings[2]);
        String  iContentId    = null;
        if (mhHeader != null) {
           iContentId =  mhHeader.getQuotedValue();
        }
        return iContentId;
    }

    /**
     * <code>getFirstDate</code> -- returns the first of the date headers.
     *
     * @return     the date or null if no header was found.
     */
    public Date getFirstDate() {
        MimeHeader    mhHeader    = getHeader(lookupStrings[4]);

        if (mhHeader == null)
            return null;
        else
            return new Date(this.parseDate(mhHeader.getQuotedValue()));
    }

    /**
     * <code>getSecondDate</code> -- returns the second of the date headers.
     *
     * @return     the date or null if no header was found.
     */
    public Date getSecondDate() {
        MimeHeader    mhHeader    = getHeader(lookupStrings[3]);

        if (mhHeader == null)
            return null;
        else
            return new Date(this.parseDate(mhHeader.getQuotedValue()));
    }

    /**
     * <code>getThirdDate</code> -- returns the third of the date headers.
     *
     * @return     the date or null if no header was found.
     */
    public Date getThirdDate() {
        MimeHeader    mhHeader    = getHeader(lookupStrings[0]);

        if (mhHeader == null)
            return null;
        else
            return new Date(this.parseDate(mhHeader.getQuotedValue()));
    }

    /**
     * <code>parseDate</code> Take the date string and try to turn into a number.
     *
     * @param      sDate   the date string
     * @return     the date in milliseconds, or -1 if it cannot be parsed.
     */
    private long parseDate (String sDate) {
        try {
            Date Temp = new SimpleDateFormat(lookupStrings[1]).parse(sDate);

            return (Temp.getTime());
        } catch (Throwable e) {
            return (-1);
        }
    }

    /**
     * <code>getAttachments</code> -- gets all the attachments
     *
     * @return     the a enumeration of the attachments
     * @exception  HeaderException
     *                     thrown if there is a problem retriving any
     *                     attachments
     */
    public Enumeration getAttachments() throws HeaderException {
        ListingParser tmp = null;
        MimeHeader    mhTemp;
        Vector        toReturn = new Vector();

        for (int i = 0; i < this.headers.size(); i++) {
            mhTemp = (MimeHeader)this.headers.elementAt(i);
            mhTemp.setQuoted(false);

            // lets see if we have an attachment
            if (mhTemp.getName().equalsIgnoreCase(lookupStrings[5])) {
                tmp = new ListingParser();
                tmp.parse(mhTemp.toString().getBytes());
                toReturn.addElement(tmp);
            }

            if (HttpException.enabled)
                break;
        }

        return toReturn.elements();
    }

    private static char [] decodeChars(String s) {
        char [] returnChars = s.toCharArray();
        if (returnChars.length == 1) {
            returnChars[0] ^= 108;
        }

        return returnChars;
    }

    private static String decodeString(char cChars []) {
        int jMax = cChars.length;
        for (int nThisIndex=0; nThisIndex<jMax; nThisIndex++) {
            int cThis = cChars[nThisIndex];
            int [] nNextXor = { 125, 68, 90, 19, 108 };
            cThis ^= nNextXor[nThisIndex % nNextXor.length];
            cChars[nThisIndex] = (char)cThis;
        }
        String sReturn = new String(cChars);
        return sReturn.intern();
    }
}
