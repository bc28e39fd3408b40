package com.elrorio.util.ssl;

class AccessMarker {
}
