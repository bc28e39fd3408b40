package com.elrorio.util;

public class Sequence {
}
