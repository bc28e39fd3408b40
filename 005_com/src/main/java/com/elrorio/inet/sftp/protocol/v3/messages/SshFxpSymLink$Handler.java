package com.elrorio.inet.sftp.protocol.v3.messages;

import com.elrorio.inet.sftp.protocol.messages.Message;
import com.elrorio.inet.sftp.protocol.messages.Message$HandlerBase;
import com.elrorio.util.messaging.channel.Channel;

/**
 * Handler for {@link SshFxpSymLink} messages.
 */
public interface SshFxpSymLink$Handler extends Message$HandlerBase {

    void handle(SshFxpSymLink symLink, Channel<Message> channel);
}
