package com.elrorio.inet;

public interface Visitable {
}
