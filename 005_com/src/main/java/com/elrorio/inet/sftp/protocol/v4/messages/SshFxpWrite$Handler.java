package com.elrorio.inet.sftp.protocol.v4.messages;

import com.elrorio.inet.sftp.protocol.messages.Message;
import com.elrorio.inet.sftp.protocol.messages.Message$HandlerBase;
import com.elrorio.util.async.callback.Callback;

public interface SshFxpWrite$Handler extends Message$HandlerBase {

	void handle(SshFxpWrite write, Callback<Message> callback);
}
