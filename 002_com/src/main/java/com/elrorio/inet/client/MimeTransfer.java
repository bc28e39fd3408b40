/*
 * Chooses, for each operation, between line-based copying and the stream transfer, based on the
 * MIME type guessed from a file name, then delegates to it. Each of the four operations builds a
 * new delegate through selectTransfer, passing the session this object was built with.
 */
package com.elrorio.inet.client;

import com.elrorio.inet.StreamTransfer;
import com.elrorio.inet.mft.audit.logging.TransferQuotaListener;
import com.elrorio.inet.serial.ProtocolException;

import com.elrorio.inet.fs.FileEntry;

import java.io.InputStream;
import java.io.OutputStream;

import javax.activation.MimeType;
import javax.activation.MimeTypeParseException;
import javax.activation.MimetypesFileTypeMap;

final class MimeTransfer extends StreamTransfer {

    /**
     * Mode 0 is handed to the StreamTransfer constructor.
     */
    private static final int mode = 0;

    private final Session source;

    /**
     * The primary MIME type that isTextType matches to choose line-based copying.
     */
    private static final String primaryType = decodeString(decodeChars(""));

    public MimeTransfer(Session source){
        super(source,mode);
        this.source = source;
    }

    public void copyToFile(FileEntry source, FileEntry dest, long bytes)
        throws ProtocolException
    {
        // Here source is the FileEntry parameter, while selectTransfer reads the Session field of
        // the same name.
        StreamTransfer transfer = selectTransfer(fileName);
        transfer.copyToFile(source,dest,bytes);
    }

    public void copyToStream(FileEntry source, OutputStream os, long bytes)
        throws ProtocolException
    {
        StreamTransfer transfer = selectTransfer(fileName);
        transfer.copyToStream(source,os,bytes);
    }

    public void moveToFile(FileEntry source, FileEntry dest, long bytes)
        throws ProtocolException
    {
        StreamTransfer transfer = selectTransfer(fileName);
        transfer.moveToFile(source,dest,bytes);
    }

    public void copyFromStream(InputStream is, FileEntry dest, long bytes)
        throws ProtocolException
    {
        StreamTransfer transfer = selectTransfer(fileName);
        transfer.copyFromStream(is,dest,bytes);
    }

    private StreamTransfer selectTransfer(String fileName){
        // A text type gets a LineTransfer on the same session; every other type goes to
        // TransferQuotaListener.
        return isTextType(fileName) ? (StreamTransfer)(new LineTransfer(source))
                                    : (StreamTransfer)(new TransferQuotaListener(source));
    }

    private boolean isTextType(String fileName){
        // MimetypesFileTypeMap maps the name's extension to a type, giving its default type for
        // unknown extensions.
        String s = new MimetypesFileTypeMap().getContentType(fileName);
        boolean textType;
        try {
            MimeType mt = new MimeType(s);
            textType = mt.getPrimaryType().equals(primaryType);
        } catch(MimeTypeParseException e) {
            // A type string that cannot be parsed counts as not text.
            textType = false;
        }
        return textType;
    }
    private static char[] decodeChars(String s){
        char c[] = s.toCharArray();
        if(c.length==1) c[0] ^= 0x35;
        return c;
    }
    /**
     * Same per-index XOR scheme as the other classes, with this class's own keys.
     */
    private static String decodeString(char[] c){
        for(int i = 0, j = c.length; i < j; i++){
            switch(i % 5){
                case 0: c[i]=(char)(c[i]^9);break;
                case 1: c[i]=(char)(c[i]^22);break;
                case 2: c[i]=(char)(c[i]^15);break;
                case 3: c[i]=(char)(c[i]^48);break;
                default: c[i]=(char)(c[i]^53);break;
            }
        }
        return (new String(c)).intern();
    }
}
