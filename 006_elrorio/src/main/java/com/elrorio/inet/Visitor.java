package com.elrorio.inet;

public interface Visitor {
}
