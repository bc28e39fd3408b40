/*
 * A Callable whose call returns ProviderLoader.availableRegularProvider, so that lookup can be
 * passed to the callDaemon helpers.
 */
package com.elrorio.util.security;

import java.security.Provider;
import java.util.concurrent.Callable;

final class RegularProviderSupplier implements Callable<Provider> {
    @Override
    public Provider call() throws Exception {
        return ProviderLoader.availableRegularProvider();
    }
}
