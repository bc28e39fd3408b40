/*
 * Holds a MIME header attribute as a name and a value, with the value kept in its encoded,
 * possibly quoted form. An attribute is built either from a name and value, where the value passes
 * through RFC2047Encoder.encode and may then be wrapped when it holds a listed special character,
 * or from raw bytes, which parse splits at the first '=' and trims. getValueString reverses the
 * encoding through RFC2047Encoder.decode, and getValue also strips double quotes from that result.
 * The setters replace the fields directly without encoding or quoting.
 */
package com.elrorio.inet.mime;

import com.elrorio.util.ByteBuffer;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;

/**
 * Defines an attribute for a certain MIME header.
 *
 <pre>
 MimeHeaderAttr hdrAttr = null;

 try {
     hdrAttr = new MimeHeaderAttr ("attrName", "attrValue");
 } catch (MimeException e) {
     e.printStackTrace();
 }
 </pre>

 * @see MimeMessage
 * @see MimeBodyPart
 */
public class MimeHeaderAttr implements MimeConstants, Serializable
{
    /**
     * Characters that cause a value to be quoted.
     */
    private static final char [] tspecials = "".toCharArray ();

    protected String name;

    /**
     * Stores the encoded form. It is null after parsing text that has no '=', and toString and
     * getValue treat null as meaning there is no value.
     */
    protected String value;

    public MimeHeaderAttr ()
    {
        this.name = "";
        this.value = "";
    }

    public MimeHeaderAttr (String fullAttributeString)
        throws MimeException
    {
        this ();
        // getBytes uses the platform default charset, and parse then reads the bytes back with the
        // charset it names.
        this.parse (fullAttributeString.getBytes ());
    }

    public MimeHeaderAttr (byte [] fullAttributeBytes)
        throws MimeException
    {
        this ();
        this.parse (fullAttributeBytes);
    }

    public MimeHeaderAttr (String name, String value)
        throws MimeException
    {
        this (name, value, "");
    }

    public MimeHeaderAttr (String name, String value, String charset)
        throws MimeException
    {
        this.name = name;
        this.value = value;

        try {
            // A fixedSpaceCount of 0 gives encode the full 75-character word budget before it
            // splits the value into several words.
            this.value = this.encodeValue (value, charset);

            // Quote values that contain special characters.
            if (!value.startsWith ("")
                && this.containsTspecial ()) {

                // The startsWith test looks at the raw argument, while containsTspecial scans the
                // already encoded this.value.
                this.value = new StringBuffer ().
                    append ("").
                    append (this.value).
                    append ("").toString ();
            }
        }
        catch (UnsupportedEncodingException ue) {
            // Reached when encode or the getBytes call inside it rejects the charset, or when
            // encode cannot split the value.
            throw new MimeException (""+charset);
        }
    }

    private String encodeValue (String value, String charset)
        throws UnsupportedEncodingException
    {
        return RFC2047Encoder.encode (value, charset, 0);
    }


    protected void parse (byte [] fullAttributeBytes)
        throws MimeException
    {
        this.parse (new ByteBuffer (fullAttributeBytes));
    }

    protected void parse (ByteBuffer buf)
        throws MimeException
    {
        try {
            // Trimming first means leading and trailing blanks never reach the name or value.
            String fullAttribute =
                buf.toString ("").trim ();


            // Only the first '=' splits the text. "a = b=c" gives name "a" and value "b=c" after
            // trimming, and "flag" gives name "flag" and a null value.
            int equalSignPos = fullAttribute.indexOf ('=');

            String name = null;
            String value = null;

            if (equalSignPos == -1)
                name = fullAttribute;
            else {
                name = fullAttribute.substring (0, equalSignPos);
                value = fullAttribute.substring (equalSignPos + 1);
            }

            this.name = name;

            this.value = value;

            if (this.name != null)
                this.name = this.name.trim ();

            if (this.value != null)
                this.value = this.value.trim ();

        }
        catch (UnsupportedEncodingException ue) {
            throw new MimeException ("", ue);
        } catch (StringIndexOutOfBoundsException s) {

            // The message carries the buffer's text so the failing input can be seen.
            throw new MimeException (
                ""+buf.toString (), s);

        }
    }

    public String getName ()
    {
        return this.name;
    }

    public void setName (String name)
    {
        this.name = name;
    }

    public String getValue ()
        throws MimeException
    {
        // Every '"' is removed from the decoded string, wherever it appears, not only at the ends.
        return this.value == null ? null : MimeMessage.removeChar (this.getValueString (), '"');
    }

    public String getValueString ()
        throws MimeException
    {
        // Decoding is tried only when the stored value passes this substring test. Otherwise the
        // stored text is returned as it is.
        if (this.value != null && this.value.indexOf ("") != -1)
            try {
                return RFC2047Encoder.decode (this.value);
            }
            catch (UnsupportedEncodingException ue) {
                throw new MimeException (
                    ue.getMessage (), ue);
            }
        else
            return this.value;
    }

    public void setValue (String value)
    {
        this.value = value;
    }

    public String toString ()
    {
        // With a null value only the name is written, matching an attribute that was parsed
        // without '='.
        if (this.value != null)
            return new StringBuffer ().append (
                this.name).append ("").append (this.value).
                    toString ();
        else
            return this.name;
    }

    private boolean containsTspecial ()
    {
        // Compares each value character with each special character and returns on the first
        // match. The cost is the value length times the table length.
        char [] c = this.value.toCharArray ();

        for (int j = 0; j < c.length; j++) {
            for (int i = 0; i < MimeHeaderAttr.tspecials.length; i++)
                if (c [j] == MimeHeaderAttr.tspecials [i])
                    return true;
        }

        return false;
    }
}
