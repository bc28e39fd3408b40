package com.elrorio.inet;

public interface ServiceListener {
}
