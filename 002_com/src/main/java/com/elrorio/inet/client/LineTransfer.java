/*
 * Copies text line by line between file channels opened in text mode. openInput and openOutput
 * open a channel on a FileEntry at a given offset and wrap it in a stream. transferLines wraps the
 * two streams in a LineReader and a LineWriter. The encodings for these come from createReader and
 * createWriter, which draw on the transfer mode, the session client, the session and a system
 * property. While it runs, transferLines updates the inherited byte count, start time and end
 * time.
 */
package com.elrorio.inet.client;

import com.elrorio.inet.StreamTransfer;
import com.elrorio.inet.serial.ProtocolException;

import com.elrorio.inet.fs.AccessMode;
import com.elrorio.inet.fs.Channel;
import com.elrorio.inet.fs.ChannelInputStream;
import com.elrorio.inet.fs.ChannelOutputStream;
import com.elrorio.inet.fs.FetchMode;
import com.elrorio.inet.fs.FileEntry;
import com.elrorio.inet.util.LineReader;
import com.elrorio.inet.util.LineWriter;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

final class LineTransfer extends StreamTransfer {

    /**
     * Fallback encoding that defaultEncoding returns when the system property is unset.
     */
    private static final String defaultDelimiter = decodeString(decodeChars(""));
    private static final int binaryMode = 1;

    private final Session owner;

    /**
     * strings[0] is the extension key looked up on the session client, and strings[1] is the
     * system property name read by defaultEncoding.
     */
    private static final String[] strings = {
        decodeString(decodeChars("")),
        decodeString(decodeChars(""))
    };

    public LineTransfer(Session owner){
        super(owner,binaryMode);
        this.owner = owner;
    }

    protected void transferLines(InputStream is, OutputStream os, byte buffer[])
        throws ProtocolException
    {
        // Both counters are reset so that progress and timing cover only this call.
        bytesTransferred = 0;
        startTime = System.currentTimeMillis();

        LineReader lr = createReader(is);
        LineWriter lw = createWriter(os);
        String s;
        try {
            // readLine runs before the cancel check, so a line read just as the session is
            // cancelled is dropped without being written.
            while((s = lr.readLine()) != null && !owner.isCancelled()){
                // hasDelimiter chooses between writeLine and write, so a last line that had no
                // terminator is copied without one.
                if(lr.hasDelimiter())
                    lw.writeLine(s);
                else
                    lw.write(s);
                bytesTransferred += s.length();
                notifyProgress();
            }
            // endTime is set on normal end or on cancel, but not when an IOException escapes.
            endTime = System.currentTimeMillis();
        } catch(IOException ioe) {
            throw new ProtocolException(ioe.getMessage(), ioe);
        } finally {
            // Both ends are closed in the finally block on success and failure alike.
            lr.safeClose();
            lw.safeClose();
        }
    }

    protected InputStream openInput(FileEntry file, long offset)
        throws IOException
    {
        AccessMode am = new AccessMode();
        am.setRead(true);
        FetchMode fm = new FetchMode();
        fm.setOpenExisting(true);
        fm.setReadMode(true);
        fm.setTextMode(true);
        Channel c = file.openChannel(fm,am);
        c.seek(offset);
        return new ChannelInputStream(c);
    }

    protected OutputStream openOutput(FileEntry file, long offset)
        throws IOException
    {
        AccessMode am = new AccessMode();
        am.setWrite(true);
        // A nonzero offset appends and does not truncate; zero truncates. For example, offset 0
        // rewrites the file, while offset 1024 opens in append mode and seeks to 1024.
        am.setAppend(offset != 0);
        FetchMode fm = new FetchMode();
        fm.setAppend(offset != 0);
        fm.setCreate(true);
        fm.setTruncate(offset == 0);
        fm.setWriteMode(true);
        fm.setTextMode(true);
        Channel c = file.openChannel(fm,am);
        c.seek(offset);
        return new ChannelOutputStream(c);
    }
    private String defaultEncoding(){
        // The system property wins; if it is null, defaultDelimiter is used.
        String encoding = System.getProperty(strings[1]);
        if(encoding != null)
            return encoding;
        return defaultDelimiter;
    }
    private LineReader createReader(InputStream is){
        // In mode 0 the reader uses defaultEncoding and the writer uses resolveEncoding; any other
        // mode swaps the two.
        String encoding = transferMode == 0 ? defaultEncoding()
                                            : resolveEncoding();
        return new LineReader(new BufferedInputStream(is),encoding);
    }

    /**
     * Order of precedence is the client extension, then the session encoding, then
     * defaultEncoding.
     */
    private String resolveEncoding(){
        SessionClient client = (SessionClient)Session.getClient(owner);
        String encoding = client.getExtensionString(strings[0]);

        if(encoding != null)
            return encoding;
        if(Session.getEncoding(owner) != null)
            return Session.getEncoding(owner);
        return defaultEncoding();
    }

    private LineWriter createWriter(OutputStream os){
        String encoding = transferMode == 0 ? resolveEncoding()
                                            : defaultEncoding();
        return new LineWriter(new BufferedOutputStream(os),encoding);
    }
    /**
     * Only a one-char array gets an extra XOR with 0xb; longer arrays pass through unchanged.
     */
    private static char[] decodeChars(String s){
        char c[] = s.toCharArray();
        if(c.length==1) c[0] ^= 0xb;
        return c;
    }
    /**
     * XORs each char with a key picked by index mod 5, then interns the result.
     */
    private static String decodeString(char[] c){
        for(int i = 0, j = c.length; i < j; i++){
            switch(i % 5){
                case 0: c[i]=(char)(c[i]^5);break;
                case 1: c[i]=(char)(c[i]^52);break;
                case 2: c[i]=(char)(c[i]^26);break;
                case 3: c[i]=(char)(c[i]^77);break;
                default: c[i]=(char)(c[i]^11);break;
            }
        }
        return (new String(c)).intern();
    }
}
