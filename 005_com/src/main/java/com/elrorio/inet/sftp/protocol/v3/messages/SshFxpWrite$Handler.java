package com.elrorio.inet.sftp.protocol.v3.messages;

import com.elrorio.inet.sftp.protocol.messages.Message;
import com.elrorio.inet.sftp.protocol.messages.Message$HandlerBase;
import com.elrorio.util.messaging.channel.Channel;

public interface SshFxpWrite$Handler extends Message$HandlerBase {

    void handle(SshFxpWrite writeMessage, Channel<Message> channel);
}
