package com.elrorio.inet.mft.management.server;

public interface Handler {
}
