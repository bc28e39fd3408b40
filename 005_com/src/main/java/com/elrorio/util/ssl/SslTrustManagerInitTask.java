/*
 * Wraps TrustManagerFactory.init in a Callable that returns null. The stored key store is passed
 * as given, and any exception from init propagates to whoever runs the task.
 */
package com.elrorio.util.ssl;

import java.security.KeyStore;
import java.util.concurrent.Callable;

import javax.net.ssl.TrustManagerFactory;

final class SslTrustManagerInitTask implements Callable<Void> {

    final TrustManagerFactory managerFactory;
    final KeyStore keyStore;

    SslTrustManagerInitTask(TrustManagerFactory managerFactory, KeyStore keyStore) {
        this.managerFactory = managerFactory;
        this.keyStore = keyStore;
    }

    @Override
    public Void call() throws Exception {
        managerFactory.init(keyStore);
        return null;
    }

}
