/*
 * Reads and writes a keyboard-interactive info request: name, instruction and language tag
 * strings, then a uint32 prompt count followed by that many prompt entries. Each entry is a UTF-8
 * string and an echo flag. read and write hand the list to readPrompts and writePrompts, which
 * pass each entry to readPrompt and writePrompt. The layout of one entry is therefore defined in a
 * single place for each direction.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.StringCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.Uint32Codec;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgUserAuthInfoRequest;
import com.elrorio.inet.ssh.protocol.v2.messages.UserAuthInfoRequestPrompt;
import com.elrorio.util.codec.BooleanCodec;
import com.elrorio.util.io.StreamCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Stream <> {@link SshMsgUserAuthInfoRequest} codec.
 *
 * @see SshMsgUserAuthInfoRequest
 */
public class SshMsgUserAuthInfoRequestCodec implements StreamCodec<Message> {

    @Override
    public Message read(InputStream stream) throws IOException {
        String name = StringCodec.readUtf8Value(stream);
        String instruction = StringCodec.readUtf8Value(stream);
        String languageTag = StringCodec.readUsAsciiValue(stream);
        List<UserAuthInfoRequestPrompt> prompts = readPrompts(stream);
        return new SshMsgUserAuthInfoRequest(name, instruction, languageTag, prompts);
    }

    @Override
    public void write(Message message, OutputStream stream) throws IOException {
        SshMsgUserAuthInfoRequest msg = (SshMsgUserAuthInfoRequest) message;
        StringCodec.writeUtf8Value(msg.name, stream);
        StringCodec.writeUtf8Value(msg.instruction, stream);
        StringCodec.writeUsAsciiValue(msg.languageTag, stream);
        writePrompts(msg.prompts, stream);
    }

    /**
     * Reads the uint32 count and rejects it if it does not fit in a non-negative int, then reads
     * exactly that many prompts in wire order; a count of zero gives an empty list.
     */
    public static List<UserAuthInfoRequestPrompt> readPrompts(InputStream stream) throws IOException {
        int size = Uint32Codec.readValue(stream);
        if (size < 0) {
            // The count is reported unsigned: a wire value of FF FF FF FF is read as -1 and shown
            // as 4294967295.
            throw new IOException("Invalid prompts count: " + (size & 0xFFFFFFFFL));
        }
        List<UserAuthInfoRequestPrompt> prompts = new ArrayList<UserAuthInfoRequestPrompt>();
        for (int i = 0; i < size; i++) {
            UserAuthInfoRequestPrompt prompt = readPrompt(stream);
            prompts.add(prompt);
        }
        return prompts;
    }

    private void writePrompts(List<UserAuthInfoRequestPrompt> prompts, OutputStream stream) throws IOException {
        // The count is taken from the list size, so it always matches the number of entries
        // written after it.
        Uint32Codec.writeValue(prompts.size(), stream);
        for (UserAuthInfoRequestPrompt prompt : prompts) {
            writePrompt(prompt, stream);
        }
    }

    private static UserAuthInfoRequestPrompt readPrompt(InputStream stream) throws IOException {
        String prompt = StringCodec.readUtf8Value(stream);
        boolean echo = BooleanCodec.readBoolean(stream);

        return new UserAuthInfoRequestPrompt(prompt, echo);
    }

    private void writePrompt(UserAuthInfoRequestPrompt prompt, OutputStream stream) throws IOException {
        // Text first and flag second, matching the order in which readPrompt reads them.
        StringCodec.writeUtf8Value(prompt.prompt, stream);
        BooleanCodec.writeBoolean(prompt.echo, stream);
    }
}
