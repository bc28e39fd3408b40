package com.elrorio.inet;

public abstract class AbstractCommandBase {
}
