/*
 * A remote scp command that reads the file at path, optionally keeping attributes. accept hands
 * it, with the channel, to a ReadFileCommand.Handler, so each command type reaches its own handle
 * method.
 */
package com.elrorio.inet.scp.protocol.messages;

import com.elrorio.util.net.channel.ByteChannel;

public class ReadFileCommand extends Command<ReadFileCommand.Handler> {

    public final String path;
    public final boolean preserveAttributes;

    public ReadFileCommand(String path, boolean preserveAttributes) {
        this.path = path;
        this.preserveAttributes = preserveAttributes;
    }

    @Override
    public void accept(Handler handler, ByteChannel channel) {
        handler.handle(this, channel);
    }

    public interface Handler extends HandlerBase {
        void handle(ReadFileCommand command, ByteChannel channel);
    }
}
