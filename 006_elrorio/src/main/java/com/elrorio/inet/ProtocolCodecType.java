package com.elrorio.inet;

public interface ProtocolCodecType {
}
