package com.elrorio.inet;

public abstract class Command {
}
