package com.elrorio.inet.http;

import com.elrorio.util.events.EventListener2;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import javax.activation.MimeType;
import javax.activation.MimeTypeParseException;
import javax.activation.MimetypesFileTypeMap;

import com.elrorio.inet.header.HeaderException;
import com.elrorio.inet.header.HeaderField;
import com.elrorio.inet.header.MimeHeader;
import com.elrorio.inet.header.StringUtil;

/**
 * <p><code>MailSender</code>  Request that queues named fields and file
 * attachments as separate parts. </p>
 */
public class MailSender extends HttpRequest {

    private static final String [] lookupStrings;

    static {
        lookupStrings = new String [] {
                decryptString(stringToChars("")),
                decryptString(stringToChars("")),
                decryptString(stringToChars("")),
                decryptString(stringToChars("")),
                decryptString(stringToChars("")),
                decryptString(stringToChars("")),
                decryptString(stringToChars("")),
                decryptString(stringToChars("")),
                decryptString(stringToChars("")),
                decryptString(stringToChars("")),
                decryptString(stringToChars("")),
                decryptString(stringToChars("")),
                decryptString(stringToChars("")),
                decryptString(stringToChars(""))
        };
    }

    /**
     * <code>MailSender</code> -- create the object
     *
     * @param      sUrl    the url of the request
     * @exception  HttpException
     *                     thrown if there is a problem.
     */
    public MailSender (String sUrl) throws HttpException {
        super(sUrl, lookupStrings[11]);

        try {
            setContentType(lookupStrings[10]);
        } catch (HeaderException ex) {
            throw new HttpException(ex.getMessage(), ex);
        }
    }

    /**
     * <code>appendHeader</code> -- Adds a Name/Value pair to the
     * request as a part
     *
     * @param      sName   name
     * @param      sData   value
     */
    public void appendHeader (String sName, String sData) {
        StringUtil    sbPart;
        MimeHeader    hdPart;

        try {
            sbPart = new StringUtil();

            hdPart = new MimeHeader(lookupStrings[4], lookupStrings[0]);
            hdPart.setQuoted(false);
            if (sName.length() > 0)
                hdPart.addParameter(
                        new HeaderField(lookupStrings[7], "" + sName + ""));
            sbPart.addHeader(hdPart);

            sbPart.appendText(sData);

            queuePart(sbPart);
        } catch (HeaderException ex) {
        } catch (HttpException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Adds the name and value of the given field as a part.
     *
     * @param      elData - the field to be added
     */
    public void addField (EventListener2 elData) {
        appendHeader(elData.getName(), elData.getValue());
    }

    /**
     * attach a file
     *
     * @param      Description - added to the part's header when not empty
     * @param      Disposition - if empty then the name of the file is used
     * @param      pFile - the file to attach
     * @exception  HttpException
     *                     thrown if there is a problem building the part
     */
    public void attachFile (String Description, String Disposition,
                            File pFile) throws HttpException {

        boolean enabled = HttpException.enabled;
        FileInputStream fis = null;
        byte[]          fileBuffer = null;
        StringUtil      sbPart  = null;
        MimeHeader      hdPart;

        try {

            //read the file into a byte array
            fis = new FileInputStream(pFile);
            byte[]             copyBuffer    = new byte[2048];
            ByteArrayOutputStream baos      = new ByteArrayOutputStream();

            int bytesRead;
            while ((bytesRead = fis.read(copyBuffer)) != -1) {
                baos.write(copyBuffer, 0, bytesRead);

                if (enabled)
                    break;
            }

            fileBuffer = baos.toByteArray();

            // create the part & add the headers
            sbPart = new StringUtil();

            hdPart = new MimeHeader(lookupStrings[4], lookupStrings[0]);
            hdPart.setQuoted(false);
            if (Description.length() > 0)
                hdPart.addParameter(new HeaderField(lookupStrings[7],
                                         "" + Description + ""));
            hdPart.addParameter(
                    new HeaderField(lookupStrings[1],
                                    (Disposition.length() == 0)
                                    ? "" + pFile.getName() + ""
                                    : "" + Disposition + ""));
            sbPart.addHeader(hdPart);

            // determine the type of file by the extension in the filename
            MimetypesFileTypeMap mimefiletypem    = new MimetypesFileTypeMap();
            String               sContentType    = mimefiletypem.getContentType(pFile.getName());

            if (sContentType == null) {
                sContentType = lookupStrings[5];
            }

            // add the content type of the file
            sbPart.addHeader(new MimeHeader(lookupStrings[6], sContentType));

            // text types get a different header value than other types
            MimeType mtCusMime = new MimeType(sContentType);
            String cus =   mtCusMime.getPrimaryType();
            if (cus != null && cus.equals(lookupStrings[3])) {
                sbPart.addHeader(new MimeHeader(lookupStrings[8], lookupStrings[2]));
                if (enabled)
                    sbPart.addHeader(new MimeHeader(lookupStrings[8], lookupStrings[9]));
            } else {
                sbPart.addHeader(new MimeHeader(lookupStrings[8], lookupStrings[9]));
            }
            } catch (MimeTypeParseException ex) {
                // an unparsable content type is handled like a text type
                    try {
                        sbPart.addHeader(new MimeHeader(lookupStrings[8], lookupStrings[2]));
                    } catch (HeaderException ex2) {
                        throw new HttpException(ex2.getMessage(), ex2);
                    }
            } catch (Exception ex) {
                throw new HttpException(ex.getMessage(), ex);
            } finally
            {
                 //ensure there are no extra file handles held
                if (fis != null)
                {
                    try {
                         fis.close();
                        } catch (IOException ioException) {
                        //what can you do?
                         }
                }
            }

        sbPart.setData(fileBuffer);

        queuePart(sbPart);
    }

    /**
     * attach an array of bytes
     *
     * @param      Description - added to the part's header when not empty
     * @param      Disposition - the name used for the part and its content type
     * @param      binaryData - the data to attach
     * @exception  HttpException
     *                     thrown if there is a problem building the part
     */
    public void attachBytes (String Description, String Disposition,
                             byte[] binaryData) throws HttpException {
        StringUtil      sbPart  = null;
        MimeHeader      hdPart;

        try {

            // create the part & add the headers
            sbPart = new StringUtil();

            hdPart = new MimeHeader(lookupStrings[4], lookupStrings[0]);
            hdPart.setQuoted(false);
            if (Description.length() > 0)
                hdPart.addParameter(new HeaderField(lookupStrings[7],
                                         "" + Description + ""));
            hdPart.addParameter(
                    new HeaderField(lookupStrings[1],
                                    "" + Disposition + ""));
            sbPart.addHeader(hdPart);

            // determine the type of data by the extension in the name
            MimetypesFileTypeMap mimefiletypem    = new MimetypesFileTypeMap();
            String               sContentType    = mimefiletypem.getContentType(Disposition);

            if (sContentType == null) {
                sContentType = lookupStrings[5];
            }

            // add the content type of the data
            sbPart.addHeader(new MimeHeader(lookupStrings[6], sContentType));

            // text types get a different header value than other types
            MimeType mtCusMime = new MimeType(sContentType);
            String cus =   mtCusMime.getPrimaryType();
            if (cus != null && cus.equals(lookupStrings[3])) {
                sbPart.addHeader(new MimeHeader(lookupStrings[8], lookupStrings[2]));
                if (HttpException.enabled)
                    sbPart.addHeader(new MimeHeader(lookupStrings[8], lookupStrings[9]));
            } else {
                sbPart.addHeader(new MimeHeader(lookupStrings[8], lookupStrings[9]));
            }
            } catch (MimeTypeParseException ex) {
                // an unparsable content type is handled like a text type
                    try {
                        sbPart.addHeader(new MimeHeader(lookupStrings[8], lookupStrings[2]));
                    } catch (HeaderException ex2) {
                        throw new HttpException(ex2.getMessage(), ex2);
                    }
            } catch (Exception ex) {
                throw new HttpException(ex.getMessage(), ex);
            }

        sbPart.setData(binaryData);

        queuePart(sbPart);
    }


    /**
     * <code>queuePart</code> -- Add a part to the list
     *
     * @param      iPart   the part to add.
     * @exception  HttpException
     *                     thrown if the request header cannot be built
     */
    private void queuePart (StringUtil iPart) throws HttpException {

        synchronized (this) {
            try {
                this.parts.addElement(iPart);

                // when no boundary is set yet, add a request header with a time-based one
                if (this.getBoundary() == null) {
                    String boundry =  new StringBuffer()
                    .append(new String(lookupStrings[12]))
                    .append(Long.toString(System.currentTimeMillis()))
                    .toString();

                    MimeHeader    hdItems = new MimeHeader(lookupStrings[6],
                               lookupStrings[10]);
                    hdItems.addParameter(
                            new HeaderField(lookupStrings[13], boundry));
                    addRequestHeader(hdItems);
                    this.contentType = new String(lookupStrings[10]);
                }
            } catch (HeaderException ex) {
                throw new HttpException(ex.getMessage(), ex);
            }
        }
    }

    private static char [] stringToChars(String s) {
        char [] returnChars = s.toCharArray();
        if (returnChars.length == 1) {
            returnChars[0] ^= 124;
        }

        return returnChars;
    }

    private static String decryptString(char cChars[]) {
        int jMax = cChars.length;
        for (int nThisIndex=0; nThisIndex<jMax; nThisIndex++) {
            int cThis = cChars[nThisIndex];
            int [] nNextXor = { 19, 102, 70, 125, 124 };
            cThis ^= nNextXor[nThisIndex % nNextXor.length];
            cChars[nThisIndex] = (char)cThis;
        }
        String sReturn = new String(cChars);
        return sReturn.intern();
    }
}
