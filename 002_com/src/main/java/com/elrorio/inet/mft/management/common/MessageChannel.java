/*
 * Frames manager messages on a session's connection: a 4-byte unsigned length, then a type byte, a
 * 4-byte unsigned id and the payload the type's assembler writes. Writing finds the assembler
 * through the session option keyed by the message class; reading uses the option keyed by the type
 * code as an Integer and falls back to ManagerMsgUnknown. Each direction reuses one buffer and
 * locks on it, so a read and a write can run at the same time, but two reads or two writes cannot.
 */
package com.elrorio.inet.mft.management.common;

import com.elrorio.inet.Session;
import com.elrorio.inet.UnsignedByte;
import com.elrorio.inet.UnsignedInt;
import com.elrorio.util.Buffer;
import com.elrorio.util.BufferInputStream;
import com.elrorio.util.BufferOutputStream;
import com.elrorio.util.IOTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MessageChannel
{

    private static final int HEADER_SIZE = 4;
    private static final int DEFAULT_BUFFER_SIZE = 256;
    /**
     * Largest accepted frame body, 2^30 bytes.
     */
    private static final int MAX_PACKET_LENGTH = 0x40000000;
    private final Buffer incomingBuffer = new Buffer(256);
    private final Buffer outgoingBuffer = new Buffer(256);
    private final BufferInputStream incomingBufferIn;
    private final BufferOutputStream outgoingBufferOut;
    private static final String strings[] = {
        unmaskToString(toCharArrayMasked("")), unmaskToString(toCharArrayMasked(""))
    };

    public MessageChannel()
    {
        incomingBufferIn = new BufferInputStream(incomingBuffer);
        outgoingBufferOut = new BufferOutputStream(outgoingBuffer);
    }

    public void writeMessage(ManagerMsg managermsg)
        throws IOException
    {
        // Holding the lock through encoding and the socket write stops frames from different
        // threads from mixing and keeps the shared buffer from being overwritten mid-frame.
        synchronized(outgoingBuffer)
        {
            ManagerMsgAssembler managermsgassembler = (ManagerMsgAssembler)managermsg.getSession().getOption(managermsg.getClass());
            if(managermsgassembler == null)
                throw new IOException(strings[0]);
            // Keeps the first 4 bytes free for the length, which is known only after the payload
            // is stored, and starts writing at index 4.
            outgoingBuffer.reset();
            outgoingBuffer.setLength(4);
            outgoingBufferOut.setIndex(4);
            UnsignedByte.writeRaw(managermsgassembler.getMessageType(), outgoingBufferOut);
            UnsignedInt.writeUInt(managermsg.getId(), outgoingBufferOut);
            managermsgassembler.store(managermsg, outgoingBufferOut);
            // Goes back to the start of the buffer so that the length fills the 4 reserved header
            // bytes.
            outgoingBufferOut.reset();
            // Length prefix covers everything after the 4-byte header.
            UnsignedInt.writeUInt((long)(outgoingBuffer.getLength() - 4), (OutputStream)outgoingBufferOut);
            OutputStream outputstream = managermsg.getSession().getConnection().getOutputStream();
            // For example, a hello frame has a 5-byte body, the type byte plus the id, so the
            // length field is 5 and 9 bytes are sent.
            outputstream.write(outgoingBuffer.getBuffer(), 0, outgoingBuffer.getLength());
            outputstream.flush();
        }
    }

    public ManagerMsg readMessage(Session session)
        throws IOException
    {
        ManagerMsg managermsg;
        synchronized(incomingBuffer)
        {
            InputStream inputstream = session.getConnection().getInputStream();
            // Values above Integer.MAX_VALUE become negative in the int cast and fail the check
            // below.
            int length = (int)UnsignedInt.readUInt(inputstream);
            // Every message carries at least the type byte and the 4-byte id.
            if(length < 5 || length > 0x40000000)
                throw new IOException((new StringBuffer()).append(strings[1]).append(length).toString());
            incomingBuffer.reset();
            // Fills the reused buffer with exactly length bytes of frame body.
            IOTools.read(incomingBuffer, length, inputstream);
            // Rewinds the input stream to the start of the new body, so type and id are parsed
            // from this frame.
            incomingBufferIn.reset();
            int type = UnsignedByte.readRaw(incomingBufferIn);
            long id = UnsignedInt.readUInt(incomingBufferIn);
            // Type codes are registered as Integer options, unlike the class keys used for
            // writing.
            ManagerMsgAssembler managermsgassembler = (ManagerMsgAssembler)session.getOption(new Integer(type));
            // The raw payload of an unknown message starts after the type byte and the 4-byte id.
            managermsg = managermsgassembler == null ? new ManagerMsgUnknown(session, id, type, incomingBuffer.getBuffer(), 5, incomingBuffer.getLength() - 5) : managermsgassembler.restore(session, id, incomingBufferIn);
        }
        // Returned after the lock is released; an unknown message already holds its own copy of
        // the payload.
        return managermsg;
    }

    // Single-character strings carry an extra mask on their only character.
    private static char[] toCharArrayMasked(String text)
    {
        char chars[] = text.toCharArray();
        if(chars.length == 1)
            chars[0] ^= '0';
        return chars;
    }

    // Removes the repeating five-character XOR mask from a string constant.
    private static String unmaskToString(char chars[])
    {
        for(int i = 0; i < (chars = chars).length; i++)
            chars[i] ^= "DnOG0".charAt(i % 5);

        return (new String(chars)).intern();
    }

}
