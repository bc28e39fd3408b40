/*
 * Carries a fatal error text as one line. read takes everything up to EOL and passes any failure
 * to IoUtils.toIOException, while write emits the text as UTF-8 followed by EOL.
 */
package com.elrorio.inet.scp.protocol.marshaling;

import com.elrorio.inet.scp.protocol.messages.FatalErrorMessage;
import com.elrorio.inet.scp.protocol.messages.Message;
import com.elrorio.util.IoUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class FatalErrorMessageCodec extends CodecBase {

    @Override
    public Message read(InputStream in) throws IOException {
        try {
            String message = readLine(in);
            return new FatalErrorMessage(message);
        } catch (Exception e) {
            throw IoUtils.toIOException(e);
        }
    }

    @Override
    public void write(Message message, OutputStream out) throws IOException {
        FatalErrorMessage errorMessage = (FatalErrorMessage) message;
        // If the text contains a newline, the line ends early, and a reader on the other side gets
        // only the part before it.
        out.write(errorMessage.message.getBytes(StandardCharsets.UTF_8));
        out.write(EOL);
    }
}
