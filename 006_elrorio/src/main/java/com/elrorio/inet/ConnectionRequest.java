package com.elrorio.inet;

public class ConnectionRequest {
}
