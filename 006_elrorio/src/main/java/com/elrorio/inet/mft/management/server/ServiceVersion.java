package com.elrorio.inet.mft.management.server;

public class ServiceVersion {
}
