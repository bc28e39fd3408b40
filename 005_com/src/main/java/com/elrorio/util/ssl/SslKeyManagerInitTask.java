/*
 * Wraps KeyManagerFactory.init in a Callable. The key store is opened with an empty password
 * array, and call returns null, passing any failure to whoever runs the task.
 */
package com.elrorio.util.ssl;

import java.security.KeyStore;
import java.util.concurrent.Callable;

import javax.net.ssl.KeyManagerFactory;

final class SslKeyManagerInitTask implements Callable<Void> {

    final KeyManagerFactory managerFactory;
    final KeyStore keyStore;

    SslKeyManagerInitTask(KeyManagerFactory managerFactory, KeyStore keyStore) {
        this.managerFactory = managerFactory;
        this.keyStore = keyStore;
    }

    @Override
    public Void call() throws Exception {
        managerFactory.init(keyStore, new char[0]);
        return null;
    }

}
