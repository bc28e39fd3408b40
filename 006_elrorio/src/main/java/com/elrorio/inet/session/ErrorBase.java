package com.elrorio.inet.session;

public class ErrorBase {
}
