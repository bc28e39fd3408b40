/*
 * Contract for loading and saving a single License.
 */
package com.elrorio.inet.mft.management.licensing;

import java.io.IOException;

public interface LicenseStore {
    License load() throws IOException;

    void save(License license) throws IOException;
}
