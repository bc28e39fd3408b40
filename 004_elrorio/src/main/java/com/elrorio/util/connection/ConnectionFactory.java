package com.elrorio.util.connection;

public interface ConnectionFactory<C extends Connection> {

    C open() throws ConnectionException;

}
