package com.elrorio.inet.mft.transport.web.common;

public abstract class WebMsg {
}
