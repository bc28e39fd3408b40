/*
 * Defers SSLContext initialisation into a Callable so that whatever runs the task does the work.
 * call passes the stored key managers, trust managers and random source to SSLContext.init and
 * returns null, letting any exception reach the caller.
 */
package com.elrorio.util.ssl;

import java.security.SecureRandom;
import java.util.concurrent.Callable;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

final class SslContextInitTask implements Callable<Void> {

    final SSLContext context;
    final KeyManager[] keyManagers;
    final TrustManager[] trustManagers;
    final SecureRandom secureRandom;

    SslContextInitTask(SSLContext context, KeyManager[] keyManagers, TrustManager[] trustManagers, SecureRandom secureRandom) {
        this.context = context;
        this.keyManagers = keyManagers;
        this.trustManagers = trustManagers;
        this.secureRandom = secureRandom;
    }

    @Override
    public Void call() throws Exception {
        context.init(keyManagers, trustManagers, secureRandom);
        return null;
    }

}
