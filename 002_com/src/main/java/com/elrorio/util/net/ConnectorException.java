/*
 * Checked exception whose public static operationCount is a counter read by loops in other classes
 * of this package and incremented by PortRange.
 */
package com.elrorio.util.net;

public class ConnectorException extends Exception {
    public static int operationCount;

    public ConnectorException() {
    }

    public ConnectorException(String s) {
        super(s);
    }

    public ConnectorException(String s, Throwable throwable) {
        super(s, throwable);
    }

    public ConnectorException(Throwable throwable) {
        super(throwable);
    }

}
