package com.elrorio.inet.mime;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import javax.activation.MimeType;
import javax.activation.MimeTypeParseException;
import javax.activation.MimetypesFileTypeMap;

/**
 * Represents a file attached to a MIME message.
 *
 * <p>This class is a wrapper for a disk file. It's used to make it easy
 * to include files in MIME messages and to retrieve the same from them.
 *
 */
public class FilePart
extends MimePart {
    private String fileName = null, charset;
    private static final String[] strings = {
                                                decryptString(decodeChars("")), decryptString(decodeChars("")), decryptString(decodeChars("")), decryptString(decodeChars("")),
                                                decryptString(decodeChars("")), decryptString(decodeChars("")), decryptString(decodeChars("")), decryptString(decodeChars("")),
                                                decryptString(decodeChars("")), decryptString(decodeChars("")), decryptString(decodeChars("")), decryptString(decodeChars("")),
                                                decryptString(decodeChars(""))
                                            };

    /** Create a MIME part representing a disk file. */
    public FilePart(File f, String charset)
    throws IOException, MimeException {
        super();

        fileName = f.getName();
        this.charset = charset;

        DataInputStream in = new DataInputStream(new FileInputStream(f));
        byte[] data = new byte[(int) f.length()];
        in.readFully(data);
        in.close();

        initialize(data);
    }

    /** Create a MIME part representing a disk file. */
    public FilePart(File f)
    throws IOException, MimeException {
        this(f, strings[12]);
    }

    /** Create a MIME part representing a file whose name is f and whose contents are represented by data. */
    public FilePart(String f, byte[] data, String charset)
    throws MimeException {
        super();

        fileName = new String(f);
        this.charset = charset;

        initialize(data);
    }

    /** Create a MIME part representing a file whose name is f and whose contents are represented by data. */
    public FilePart(String f, byte[] data)
    throws MimeException {
        this(f, data, strings[12]);
    }

    /** Create a file part without a file name whose contents are represented by buf. */
    public FilePart(byte buf[])
    throws MimeException {
        super();
        initialize(buf);
    }

    /** Create a MIME part from a MIME part. */
    public FilePart(MimePart part)
    throws MimeException {
        super(part.toBytes());
    }

    private void initialize(byte[] data)
    throws MimeException {
        MimetypesFileTypeMap mimeMap = new MimetypesFileTypeMap();
        String mimeType = null;

        if (fileName != null) {
            mimeType = mimeMap.getContentType(fileName);
        }

        if (mimeType == null) {
            mimeType = strings[2];
        }

        setMimeType(mimeType);

        MimeHeader contentDepositionHeader = new MimeHeader(strings[3], strings[1]);

        if (fileName != null) {
            contentDepositionHeader.addAttribute(new MimeHeaderAttr(strings[0], fileName, charset));
        }

        setHeader(contentDepositionHeader);

        setData(data);
    }

    /** Get this file part's MIME type. */
    public String getMimeType() {
        return super.getMimeType();
    }

    /** Set this file part's MIME type. */
    public void setMimeType(String type)
    throws MimeException {
        MimeHeader contentIDHeader = null;
        MimeType parsedType = null;

        try {
            parsedType = new MimeType(type);

            String baseType = parsedType.getBaseType();

            if ((baseType != null) && baseType.equalsIgnoreCase(strings[7])) {
                contentIDHeader = new MimeHeader(strings[6], strings[4]);
            } else {
                contentIDHeader = new MimeHeader(strings[6], strings[5]);
            }
        } catch (MimeTypeParseException ex) {
            contentIDHeader = new MimeHeader(strings[6], strings[5]);
        }

        setHeader(contentIDHeader);

        super.setMimeType(type);
    }

    /**
     * Get the content location of this file part.
     *
     * @return a string containing this file part's content location, or <b>null</b>.
     */
    public String getContentLocation() {
        MimeHeader h = getHeader(strings[6]);

        if (h == null) {
            return null;
        }

        return h.getValue();
    }

    /**
     * Set the file part's content location.
     *
     * @param loc The location this file part should have.
     */
    public void setContentLocation(String loc)
    throws MimeException {
        setHeader(new MimeHeader(strings[6], loc));
    }

    /**
     * Get the filename of the part.
     *
     * <p>The name is taken from the disposition header, then from the content type header,
     * and finally from a further header if neither holds one.
     *
     * @return a string containing the file's MIME file name.
     */
    public String getFileName() {
        String retVal = null;

        try {
            MimeHeader disposition = getHeader(strings[3]);
            MimeHeaderAttr fileName = null;

            if (disposition != null) {
                fileName = disposition.getAttribute(strings[0]);
            }

            if (fileName != null) {
                retVal = fileName.getValue();
            } else {
                MimeHeader contentType = getHeader(strings[10]);

                if (contentType != null) {
                    MimeHeaderAttr nameParameter = contentType.getAttribute(strings[9]);

                    if (nameParameter != null) {
                        retVal = nameParameter.getValue();
                    }
                }

                if ((retVal == null) && disposition.value.equals(strings[11])) {
                    contentType = getHeader(strings[8]);

                    if (contentType != null) {
                        retVal = contentType.getValue();
                    }
                }
            }
        } catch (Exception ex) {
        }

        return retVal;
    }

    /**
     * The file part's contents (decoded).
     *
     * @return a byte array containing the file part's (decoded) contents.
     */
    public byte[] getDecodedBytes()
    throws Exception {
        return super.getData();
    }

private static char[] decodeChars(String value) {
    int len = value.length();
    char[] buf = value.toCharArray();
    if (len == 1) {
        buf[0] ^= 'Y';
    }
    return buf;
}
private static String decryptString(char[] buf) {
    for (int i = 0; i < buf.length; i++) {
        int key;
        switch (i % 5) {
            case 0: key = 117; break;
            case 1: key = 23; break;
            case 2: key = 29; break;
            case 3: key = 7; break;
            default: key = 89;
        }
        buf[i] = (char) (buf[i] ^ key);
    }
    return (new String(buf)).intern();
}
}
