package com.elrorio.util;

/** Marks a type or member that is part of the library's outward face. */
public @interface KeepAnnotation {
}
