package com.elrorio.inet;

public interface ContextHandler {
}
