/*
 * A remote scp command that reads the directory at path, optionally keeping attributes. accept
 * hands it, with the channel, to a ReadDirectoryCommand.Handler, so each command type reaches its
 * own handle method.
 */
package com.elrorio.inet.scp.protocol.messages;

import com.elrorio.util.net.channel.ByteChannel;

public class ReadDirectoryCommand extends Command<ReadDirectoryCommand.Handler> {

    public final String path;
    public final boolean preserveAttributes;

    public ReadDirectoryCommand(String path, boolean preserveAttributes) {
        this.path = path;
        this.preserveAttributes = preserveAttributes;
    }

    @Override
    public void accept(Handler handler, ByteChannel channel) {
        handler.handle(this, channel);
    }

    public interface Handler extends HandlerBase {
        void handle(ReadDirectoryCommand command, ByteChannel channel);
    }
}
