package com.elrorio.inet;

public abstract class Message3 {
}
