package com.elrorio.inet.mft.transport.web.storage.webdav.messages;

public abstract class WebDavMsg {
}
