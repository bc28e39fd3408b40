package com.elrorio.inet.ssh.protocol.v2.marshaling;

import com.elrorio.util.KeepAnnotation;

@KeepAnnotation
public interface MessageCodec$Factory {

    MessageCodec update(MessageCodec codec);
}
