package com.elrorio.inet.session;

public abstract class Message {
}
