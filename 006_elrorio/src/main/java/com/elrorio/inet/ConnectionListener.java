package com.elrorio.inet;

public interface ConnectionListener {
}
