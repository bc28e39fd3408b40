/*
 * Frames commands on a session's connection as a 4-byte unsigned length, then a type byte, then
 * the codec body. send finds the codec by the message class in the session options and encodes
 * into a reusable buffer after a reserved header. It then fills in the length and writes the whole
 * frame at once. receive reads the length, rejects anything over 65536, loads the body and picks a
 * codec by type number; unknown types become a ChunkEvent over the raw bytes. Each direction locks
 * its own buffer, so one send and one receive can run at the same time.
 */
package com.elrorio.inet;

import com.elrorio.util.Buffer;
import com.elrorio.util.BufferInputStream;
import com.elrorio.util.BufferOutputStream;
import com.elrorio.util.IOTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MessageChannel {

    private final static String[] strings =
    	{
    			xorDecode(toXorChars("")),
    			xorDecode(toXorChars("")),
    	};
    private final static int HEADER_SIZE = 4;
    private final static int BUFFER_SIZE = 256;
    private final static int MAX_MESSAGE_SIZE = 65536;

    private final Buffer readBuffer = new Buffer(BUFFER_SIZE);
    private final Buffer writeBuffer = new Buffer(BUFFER_SIZE);
    private final BufferInputStream readStream = new BufferInputStream(readBuffer);
    private final BufferOutputStream writeStream = new BufferOutputStream(writeBuffer);

    public MessageChannel() {
    }

    public void send(AbstractCommand msg) throws IOException {
        synchronized(writeBuffer) {
            MessageCodec7 codec = (MessageCodec7)msg.getSession().getOption(msg.getClass());
            // Fails before the shared buffer is touched, so a missing codec leaves no partial
            // frame behind.
            if (codec == null) throw new IOException(strings[1]);

            // leave room for the length prefix, written once the body is known
            writeBuffer.reset();
            writeBuffer.setLength(HEADER_SIZE);
            writeStream.setIndex(HEADER_SIZE);

            UnsignedByte.writeRaw(codec.getType(), writeStream);
            codec.write(msg, writeStream);
            // Moves the stream back so the length written next fills the four reserved header
            // bytes.
            writeStream.reset();

            // The length counts the type byte and the body but not the header; for example, a type
            // byte plus 10 body bytes gives 11.
            UnsignedInt.writeUInt(writeBuffer.getLength() - HEADER_SIZE, (OutputStream) writeStream);

            OutputStream out = msg.getSession().getConnection().getOutputStream();
            out.write(writeBuffer.getBuffer(), 0, writeBuffer.getLength());
            out.flush();
        }
    }

    public AbstractCommand receive(Session session) throws IOException {
        synchronized(readBuffer) {
            InputStream in = session.getConnection().getInputStream();

            int size = (int)UnsignedInt.readUInt(in);
            // The cast to int can turn large unsigned values negative, so both bounds are checked
            // before the body is read.
            if (size < 0 || size > MAX_MESSAGE_SIZE) {
                throw new IOException(new StringBuffer().append(strings[0]).append(size).toString());
            }

            readBuffer.reset();
            IOTools.read(readBuffer, size, in);
            readStream.reset();

            int type = UnsignedByte.readRaw(readStream);
            // Lookup here uses an Integer key, while send uses a Class key, so the session options
            // hold codecs under both kinds of key.
            MessageCodec7 codec = (MessageCodec7)session.getOption(new Integer(type));
            if (codec != null) {
                return codec.read(session, readStream);
            } else {
                // no codec for this type: keep the raw body after the type byte and id
                int messageId = (int)UnsignedInt.readUInt(readStream);
                // Offset 5 skips the type byte plus a 4-byte id; the length is the bytes left
                // after them.
                return new ChunkEvent(session, messageId, type, readBuffer.getBuffer(), 5, readBuffer.getLength() - 5);
            }
        }
    }

    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 35;
        }
        return chars;
    }

    private static String xorDecode(char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++) {
            // XORs each char in place with a key chosen by the index mod 5, then interns the
            // result.
            chars[i] ^= (i % 5 == 0 ? 30 : i % 5 == 1 ? 27 : i % 5 == 2 ? 60 : i % 5 == 3 ? 29 : 35);
        }
        return new String(chars).intern();
    }
}
