/*
 * Carries fatal error text as one line. read takes everything up to EOL through readLine, and
 * write encodes the message text and appends EOL.
 */
package com.elrorio.inet.scp.protocol.marshaling;

import com.elrorio.inet.scp.protocol.messages.FatalErrorMessage;
import com.elrorio.inet.scp.protocol.messages.Message;
import com.elrorio.util.StreamUtils;
import com.elrorio.util.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads / writes fatal error messages to / from streams.
 * 
 */
public class FatalErrorMessageCodec extends CodecBase {

    private static final String messages;

    @Override
    public Message read(InputStream in) throws IOException {
    	try {
            String msg = readLine(in);
    		return new FatalErrorMessage(msg);
    	}	catch (Exception e) {
    		// Whatever readLine or the constructor throws reaches the caller as an IOException.
    		throw StreamUtils.toIOException(e);
    	}
    }

    @Override
    public void write(Message message, OutputStream out) throws IOException {
        FatalErrorMessage m = (FatalErrorMessage) message;
        // The text is encoded with the charset name held in messages before the terminating EOL is
        // written.
        byte[] b = StringUtils.encode(m.message, messages);
    	out.write(b);
    	out.write(EOL);
    }

    static {
        messages = "".intern();
    }

}
