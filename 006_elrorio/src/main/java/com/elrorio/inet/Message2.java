package com.elrorio.inet;

public abstract class Message2 {
}
