package com.elrorio.util;

public interface ExceptionWrapper {

    /**
     * Возвращает обёрнутое исключение.
     * @return Исключение.
     */
    Throwable getException();

}
