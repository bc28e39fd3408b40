package com.elrorio.inet;

public interface ConnectionHandler2 {
}
